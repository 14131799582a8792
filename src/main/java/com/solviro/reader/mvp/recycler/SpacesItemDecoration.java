/*
 * Adds spacing to each RecyclerView child: a bottom gap for every item, a left gap as well in grid
 * mode, and a top gap chosen by layout position.
 */
package com.solviro.reader.mvp.recycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private int topBottomSpace;
    private boolean isGridLayout;

    public SpacesItemDecoration(int space, int topBottomSpace, boolean isGridLayout) {
        this.space = space;
        this.topBottomSpace = topBottomSpace;
        this.isGridLayout = isGridLayout;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isGridLayout) {
            outRect.left = space;
            outRect.bottom = topBottomSpace;
        } else {
            //线性布局
            outRect.bottom = topBottomSpace;
        }

        //GridLayout下第一项以及任意布局下第二项不添加顶部的padding
        //LinearLayout下第一项顶部添加一半的间距
        if ((isGridLayout && parent.getChildLayoutPosition(view) == 0) || (parent.getChildLayoutPosition(view) == 1)) {
            // Position 1 in any mode, and position 0 in grid mode, get no top gap.
            outRect.top = 0;
        } else if (!isGridLayout && parent.getChildLayoutPosition(view) == 0) {
            // A linear list's first item gets half the gap, by integer division: 20 gives 10 and
            // 15 gives 7; the remaining positions leave top unset.
            outRect.top = topBottomSpace / 2;
        }

    }


}
