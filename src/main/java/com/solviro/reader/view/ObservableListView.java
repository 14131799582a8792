package com.solviro.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that reports how far its content is scrolled, in pixels from the top.
 */
public class ObservableListView extends ListView {

    public interface OnScrollChangedListener {
        void onScrollChanged(ObservableListView listView, int y);
    }

    public ObservableListView(Context context) {
        super(context);
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(final OnScrollChangedListener listener) {
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View first = getChildAt(0);
                if (first != null) {
                    // Rows above the first visible one are taken to be as tall as it.
                    listener.onScrollChanged(ObservableListView.this, firstVisibleItem * first.getHeight() - first.getTop());
                }
            }
        });
    }
}
