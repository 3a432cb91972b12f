package com.DorlaLin.desandro;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Computes the photo grid's column count for this display
 */
public final class ColumnCalculator {

    /**
     * @return one column per 120dp of display width, at least 3
     */
    public static int calculate(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(3, (int)(metrics.widthPixels / metrics.density / 120));
    }
}
