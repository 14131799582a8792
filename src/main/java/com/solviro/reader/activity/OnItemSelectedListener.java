package com.solviro.reader.activity;

/**
 * TopGallery reports the child it snapped to.
 */
public interface OnItemSelectedListener {
    void onItemSeleted(int position);
}
