package com.daimajia.slider.library.SliderTypes;

import android.content.Context;

/**
 * A slide of the discover banner: the image with its description line, as the library's text
 * slide draws it.
 */
public class DiscoverSliderView extends TextSliderView {

    public DiscoverSliderView(Context context) {
        super(context);
    }
}
