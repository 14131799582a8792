/*
 * Supplies guide overlay content inflated from guide_mine_1 and reports ANCHOR_BOTTOM, FIT_END, an
 * x offset of 0 and a y offset of 20.
 */
package com.solviro.reader.view.guideComponent;

import android.view.LayoutInflater;
import android.view.View;

import com.blog.www.guideview.Component;
import com.solviro.reader.R;

public class MineComp implements Component {

    @Override
    public View getView(LayoutInflater inflater) {
            // With a null root, the layout's own root layout parameters are not applied.
            return inflater.inflate(R.layout.guide_mine_1,null);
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
        return 20;
    }
}
