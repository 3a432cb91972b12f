/*
 * Shows one photo full size, picked by the int extra "index_position" (0 when absent). The
 * position indexes the Gallery190728_photo_files string array, so it must lie within that array.
 * The name found there is opened from the assets under the fixed folder and decoded onto the photo
 * view. The base class's onCreate reads isParentReachable to decide the Up arrow, and the static
 * ParentChecker, shared by every instance, answers it.
 */
package com.DorlaLin.desandro;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Photo detail screen for Gallery190728 collection: the full photo at "index_position".
 */
public class Gallery190728_Content extends AndromoActivity {

    private static AndromoActivity.ParentChecker parentHelper = new AndromoActivity.ParentChecker();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery190728_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Detail";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_001_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // True when any class named in activity_001_classes can be loaded, which turns on the Up
        // arrow in the toolbar.
        return parentHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first: the base onCreate inflates photo_content, and findViewById(R.id.photo)
        // below needs that layout.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery190728_activity_title);

        final int position = getIntent().getIntExtra("index_position", 0);
        final String fileName = getResources().getStringArray(R.array.Gallery190728_photo_files)[position];
        // Example: position 1 with "candle2.jpg" at index 1 opens
        // Gallery190728/gallery_912448_656757_190728/candle2.jpg.
        try (InputStream in = getAssets().open("Gallery190728/gallery_912448_656757_190728/" + fileName)) {
            ((ImageView)findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // A missing or unreadable asset is only logged, and the photo view stays empty.
            e.printStackTrace();
        }
    }
}
