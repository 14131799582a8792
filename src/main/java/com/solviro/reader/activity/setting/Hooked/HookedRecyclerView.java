/*
 * A RecyclerView that owns a GestureDetector with itself as the gesture listener, and turns
 * gestures into calls on three listeners. A single tap calls onSimpleClickListener, a scroll or
 * fling calls onScrollTopListener, and a long press calls onLongClickListener. No touch handling
 * is overridden here, so gestures are seen only when a caller forwards MotionEvents through
 * getmDetector().
 */
package com.solviro.reader.activity.setting.Hooked;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

public class HookedRecyclerView extends RecyclerView implements GestureDetector.OnGestureListener, AbsListView.OnScrollListener {

    /**
     * Created in every constructor, so it is never null once the view exists.
     */
    private GestureDetector mDetector;
    private onSimpleClickListener listener;
    private onScrollTopListener topListener;
    private onLongClickListener longListener;

    public HookedRecyclerView(Context context) {
        super(context);
        mDetector = new GestureDetector(context, this);
    }

    public HookedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, this);
    }

    public HookedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDetector = new GestureDetector(context, this);
    }

    /**
     * Exposed so that a caller can feed it touch events, for example from an OnTouchListener. That
     * is what triggers the callbacks below.
     */
    public GestureDetector getmDetector() {
        return mDetector;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Returning false reports that this listener did not consume the down event.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // The tap listener may be unset; the tap is still reported as consumed.
        if (listener != null)
            listener.updateListView();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // topListener is called without a null check, so it must be set before any scroll gesture
        // reaches the detector. The same holds for fling and for scroll-state changes.
        topListener.showTopBar();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        // longListener must likewise be set before a long press is detected.
        longListener.longClickAutoRead();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        topListener.showTopBar();
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Any state change, including becoming idle, asks for the top bar.
        topListener.showTopBar();
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0) {//判断第一个
            View firstVisibleItemView = this.getChildAt(0);
            if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
            }
        }
    }

    public interface onSimpleClickListener {
        void updateListView();
    }

    public void setOnSimpleClickListener(onSimpleClickListener listener) {
        this.listener = listener;
    }

    public void setonLongClickListener(onLongClickListener listener) {
        this.longListener = listener;
    }

    public interface onScrollTopListener {
        void showTopBar();
    }

    public void setOnScrollTopListener(onScrollTopListener listener) {
        this.topListener = listener;
    }

    public interface onLongClickListener {
        void longClickAutoRead();
    }
}
