package com.DorlaLin.desandro;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Sets a loaded thumbnail on its view, unless the view has since been bound to another file
 */
public class ImageLoadCallback {

    private final ImageView imageView;

    private final String fileName;

    public ImageLoadCallback(ImageView imageView, String fileName) {
        this.imageView = imageView;
        this.fileName = fileName;
    }

    public void onImageLoaded(BitmapDrawable drawable) {
        if (fileName.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
