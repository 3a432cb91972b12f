package com.DorlaLin.desandro;

/**
 * Receives clicks on the photo index entries
 */
public interface ItemClickListener {

    void openPhotoDetail(int itemPosition);
}
