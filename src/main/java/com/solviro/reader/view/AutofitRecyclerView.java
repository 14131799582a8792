package com.solviro.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView whose grid fits as many columns as its width allows when android:columnWidth is
 * set; without it, the grid keeps the span count it was given.
 */
public class AutofitRecyclerView extends RecyclerView {

    private int columnWidth;

    public AutofitRecyclerView(Context context) {
        this(context, null);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.columnWidth});
            columnWidth = array.getDimensionPixelSize(0, 0);
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0 && getLayoutManager() instanceof GridLayoutManager) {
            int span = Math.max(1, (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / columnWidth);
            ((GridLayoutManager) getLayoutManager()).setSpanCount(span);
        }
    }
}
