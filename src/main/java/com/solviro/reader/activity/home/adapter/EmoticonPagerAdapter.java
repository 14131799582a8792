package com.solviro.reader.activity.home.adapter;

import android.view.View;

import com.solviro.reader.activity.common.ViewPagerAdapterView;

import java.util.List;

/**
 * The pages of the emoticon panel: one grid of emoticons a page.
 */
public class EmoticonPagerAdapter extends ViewPagerAdapterView {

    public EmoticonPagerAdapter(List<View> views) {
        super(views);
    }
}
