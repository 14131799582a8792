/*
 * A RecyclerView item decoration that works out each item's column and a spacing value from the
 * left offset of the item's cover view.
 */
package com.solviro.reader.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solviro.reader.R;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private int edge = 0;

    /**
     * @param spanCount 列数
     **/
    public GridSpacingItemDecoration(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        // edge is measured once, from the first item whose cover reports a positive left offset;
        // until that happens it is retried on every call.
        if (edge <= 0) {
            View cover = view.findViewById(R.id.img_container);
            if (cover != null) {
                edge = cover.getLeft();
                System.out.println("--->edge="+edge);
            }
        }

        // Spreads twice the edge over spanCount+1 gaps, so 3 columns with edge 20 give 3*2*20/4 =
        // 30; integer division truncates.
        spacing = spanCount * 2 * edge / (spanCount + 1);
        System.out.println("--->spacing="+spacing);

        if (column == spanCount - 1) {
        }
    }
}
