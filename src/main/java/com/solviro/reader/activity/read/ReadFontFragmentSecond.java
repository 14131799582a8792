/*
 * Inflates the same read_pop_font_view_1 layout as ReadFontFragmentFirst and keeps its root view
 * in rootView.
 */
package com.solviro.reader.activity.read;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solviro.reader.R;

public class ReadFontFragmentSecond extends Fragment {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.read_pop_font_view_1, null);

        return rootView;
    }

}
