/*
 * Inflates read_pop_font_view_1 as one page of the reading font pop-up and keeps its root in
 * rootView. The theme, brightness, seek bar, spacing and listener fields hold no values in this
 * code.
 */
package com.solviro.reader.activity.read;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.solviro.reader.R;
import com.solviro.reader.widget.ReadFontView;

public class ReadFontFragmentFirst extends Fragment {

    private View rootView;

    private RadioButton theme0, theme1, theme2, theme3;
    private ToggleButton systemBrightnessButton;
    private SeekBar seekBar;
    private ImageView spacing0, spacing1, spacing2, spacing3;

    private ReadFontView.IReadFontViewListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent ignores the layout_* attributes on the XML root, so the
        // container decides this view's size.
        rootView = inflater.inflate(R.layout.read_pop_font_view_1, null);
        return rootView;
    }

}
