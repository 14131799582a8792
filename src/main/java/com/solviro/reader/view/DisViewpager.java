/*
 * Every touch event passes through dispatchTouchEvent, which feeds the tap detector and decides
 * for each gesture whether parents may intercept. Interception is blocked on touch down and
 * released once the drag turns mostly vertical. The pager's own paging still runs through the
 * superclass.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * ViewPager for carousels inside scrolling lists: a sideways drag keeps the parents from taking
 * the gesture, and a tap is reported as a single touch.
 */
public class DisViewpager extends ViewPager {

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }

    private OnSingleTouchListener onSingleTouchListener;
    /**
     * Where the current gesture started; the move check compares against this point.
     */
    private float downX, downY;
    private final GestureDetector tapDetector;

    public DisViewpager(Context context) {
        this(context, null);
    }

    public DisViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onSingleTouchListener != null) {
                    onSingleTouchListener.onSingleTouch();
                }
                // dispatchTouchEvent ignores the detector's result, so a tap still reaches the
                // pager and its children.
                return true;
            }
        });
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Fed before the switch and before the superclass, so the detector sees every event, even
        // one a child handles.
        tapDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Blocking from the first event keeps a scrolling parent from taking a sideways
                // swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A mostly vertical drag is handed back to the scrolling parent.
                if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
