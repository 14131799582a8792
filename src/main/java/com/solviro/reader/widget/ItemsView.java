package com.solviro.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row (or column) of items, its direct children; a tap on an item reports its position.
 */
public class ItemsView extends LinearLayout {

    public interface IItemsViewListener {
        void clickItem(int position, View view);
    }

    private IItemsViewListener listener;

    public ItemsView(Context context) {
        super(context);
    }

    public ItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(IItemsViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAdded(final View child) {
        super.onViewAdded(child);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickItem(indexOfChild(child), child);
                }
            }
        });
    }
}
