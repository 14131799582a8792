/*
 * Supplies guide overlay content inflated from guide_store_1 and reports ANCHOR_BOTTOM, FIT_END,
 * an x offset of 0 and a y offset of 30.
 */
package com.solviro.reader.view.guideComponent;

import android.view.LayoutInflater;
import android.view.View;

import com.blog.www.guideview.Component;
import com.solviro.reader.R;

public class StoreComp1 implements Component {

    @Override
    public View getView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.guide_store_1,null);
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
        return 0;
    }

    @Override
    public int getYOffset() {
        return 30;
    }
}
