package com.DorlaLin.desandro;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the entries of a grid evenly
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Half of the spacing in pixels, given to each side of an entry
     */
    private final int halfSpacing;

    /**
     * @param spacingDp
     *            Spacing between entries in dp
     */
    public GridSpacingDecoration(Context context, float spacingDp) {
        halfSpacing = Math.round(spacingDp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
