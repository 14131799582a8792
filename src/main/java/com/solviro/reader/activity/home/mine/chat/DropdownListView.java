/*
 * Adds a pull-down refresh to a list view: the constructor adds a header holding a hidden loading
 * text. onTouchEvent shows it and calls the listener once when a drag starts at the very top.
 * onRefreshCompleteHeader hides it and allows the next pull; refreshing is the flag shared between
 * them.
 */
package com.solviro.reader.activity.home.mine.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solviro.reader.R;

/**
 * ListView whose top is pulled down to load older rows: the header shows "loading" and the
 * listener is asked to refresh, until onRefreshCompleteHeader.
 */
public class DropdownListView extends ListView {

    public interface OnRefreshListenerHeader {
        void onRefresh();
    }

    private OnRefreshListenerHeader listener;
    private final TextView headerText;
    private final int touchSlop;
    private boolean refreshing;
    private float downY;

    public DropdownListView(Context context) {
        this(context, null);
    }

    public DropdownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        FrameLayout header = new FrameLayout(context);
        headerText = new TextView(context);
        headerText.setText(R.string.loading_more);
        headerText.setGravity(Gravity.CENTER);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        headerText.setPadding(pad, pad, pad, pad);
        // The text starts GONE, so the header takes no height until a pull shows it.
        headerText.setVisibility(GONE);
        header.addView(headerText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListenerHead(OnRefreshListenerHeader listener) {
        this.listener = listener;
    }

    public void onRefreshCompleteHeader() {
        refreshing = false;
        headerText.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && listener != null
                && ev.getY() - downY > touchSlop * 2 && getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop())) {
            // Reached only when no refresh runs and a listener is set. The finger must also have
            // moved down more than twice the touch slop (with a slop of 8 pixels, over 16), with
            // the first row's top not above the top padding.
            refreshing = true;
            headerText.setVisibility(VISIBLE);
            // Posted so the listener runs after this touch event is handled, not inside it.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onRefresh();
                }
            });
        }
        return super.onTouchEvent(ev);
    }
}
