/*
 * Supplies guide overlay content inflated from guide_store_2 and reports ANCHOR_BOTTOM, FIT_END,
 * an x offset of -50 and a y offset of 50.
 */
package com.solviro.reader.view.guideComponent;

import android.view.LayoutInflater;
import android.view.View;

import com.blog.www.guideview.Component;
import com.solviro.reader.R;

public class StoreComp2 implements Component {

    @Override
    public View getView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.guide_store_2,null);
    }

    @Override
    public int getAnchor() {
        return ANCHOR_BOTTOM;
    }

    @Override
    public int getFitPosition() {
        return FIT_END;
    }

    @Override
    public int getXOffset() {
        return -50;
    }

    @Override
    public int getYOffset() {
        return 50;
    }
}
