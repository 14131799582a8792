/*
 * Records where each gesture goes down and flags it as sideways once its horizontal travel passes
 * the touch slop and exceeds its vertical travel; a flagged gesture is never intercepted, and any
 * other event goes to SwipeRefreshLayout's own interception.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * SwipeRefreshLayout that leaves sideways drags to the pagers inside it: it only takes a drag
 * that is mostly vertical.
 */
public class FitViewPagerSwipRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private float downX, downY;
    /**
     * Set for the current gesture only; cleared on every ACTION_DOWN.
     */
    private boolean horizontalDrag;

    public FitViewPagerSwipRefreshLayout(Context context) {
        this(context, null);
    }

    public FitViewPagerSwipRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once sideways, the gesture stays with the child even if it later turns vertical.
                if (horizontalDrag) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - downX);
                // Example: slop 8, dx 20, dy 5 flags the drag; dx 20, dy 30 does not.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    horizontalDrag = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
