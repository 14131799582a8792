package com.solviro.reader.activity.read;

import android.view.View;

import com.solviro.reader.activity.common.ViewPagerAdapterView;

import java.util.List;

/**
 * The pages of the reader's font panel (and the store's swiped shelf groups): one view a page.
 */
public class FontViewPagerAdapter extends ViewPagerAdapterView {

    public FontViewPagerAdapter(List<View> views) {
        super(views);
    }
}
