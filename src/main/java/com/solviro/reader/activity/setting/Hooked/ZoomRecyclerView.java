/*
 * Zooms and pans the list by drawing children through an offset and scale and mapping each touch
 * back through the inverse. dispatchTouchEvent gives every raw event to a pinch detector and a
 * tap/scroll detector, which change the shared scale, transX and transY via zoomTo and
 * clampAndInvalidate; a transformed copy of the event then goes to the list. A set
 * OnGestureListener can block the built-in zoom.
 */
package com.solviro.reader.activity.setting.Hooked;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * RecyclerView that can be zoomed (pinch, or double tap between 1x and 2x) and panned while
 * zoomed; rows still scroll and take taps at their zoomed place. The gesture listener hears
 * pinches and taps first: returning true from onScale or onDoubleTap keeps the zoom unchanged.
 */
public class ZoomRecyclerView extends RecyclerView {

    public interface OnGestureListener {
        boolean onScale(ScaleGestureDetector detector);

        boolean onSingleTapConfirmed(MotionEvent e);

        boolean onDoubleTap(MotionEvent e);
    }

    private static final float MAX_SCALE = 3f;

    private OnGestureListener listener;
    private float scale = 1f, transX, transY;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomRecyclerView(Context context) {
        this(context, null);
    }

    public ZoomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (listener == null || !listener.onScale(detector)) {
                    zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                }
                // Returning true consumes the factor, so each getScaleFactor is relative to the
                // previous event and the running product stays right.
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener != null && listener.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener == null || !listener.onDoubleTap(e)) {
                    // Above 1x a double tap resets to 1x; at 1x it zooms to 2x around the tap.
                    zoomTo(scale > 1f ? 1f : 2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // One pointer only, so a pinch does not also pan; distanceX is previous minus
                // current x, hence the subtraction.
                if (scale > 1f && e2.getPointerCount() == 1) {
                    transX -= distanceX;
                    clampAndInvalidate();
                }
                return false;
            }
        });
    }

    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    /** Zooms to the scale, keeping the content under the focus point in place. */
    private void zoomTo(float newScale, float focusX, float focusY) {
        newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        // The content point under the focus is (focus - trans) / scale; solving for the new trans
        // keeps it there. Example: scale 1, trans 0, focus 100, newScale 2 gives transX = 100 -
        // 100 * 2 = -100.
        transX = focusX - (focusX - transX) / scale * newScale;
        transY = focusY - (focusY - transY) / scale * newScale;
        scale = newScale;
        clampAndInvalidate();
    }

    private void clampAndInvalidate() {
        // Keeps the content covering the view; at scale 1 both bounds are 0. A width of 1000 at
        // scale 2 allows transX from -1000 to 0.
        transX = Math.min(0, Math.max(getWidth() * (1 - scale), transX));
        transY = Math.min(0, Math.max(getHeight() * (1 - scale), transY));
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detectors see view coordinates, which zoomTo expects; their results are ignored, so
        // every event still reaches the list.
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        // The rows see the touch where it lands on the zoomed content.
        matrix.setScale(1 / scale, 1 / scale);
        // With the scale this maps a view point p to (p - trans) / scale, inverting dispatchDraw.
        matrix.preTranslate(-transX, -transY);
        MotionEvent event = MotionEvent.obtain(ev);
        event.transform(matrix);
        boolean handled = super.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(transX, transY);
        canvas.scale(scale, scale);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
