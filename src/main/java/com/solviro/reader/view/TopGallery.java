/*
 * Shows adapter items as a horizontal strip of child views, one per item, separated by `space`
 * pixels, with child 0 centred 40dp from the left edge. Dragging scrolls the content, and on
 * release a fling or the scroll position picks an index. snapToScreen clamps that index, reports
 * it to the listener and starts the Scroller, which computeScroll steps frame by frame. On each
 * draw, getChildStaticTransformation fades and shrinks each child by its distance from the view
 * centre. The touch handlers share curChild, mScroller, mTouchState and the last touch x.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import com.solviro.reader.activity.OnItemSelectedListener;
import com.solviro.reader.activity.read.ChapterReplyCtrl;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.LogUtil;

public class TopGallery extends ViewGroup {
    /**
     * Sentinel for actionDistance: with this value, the full effect distance is half of the view
     * width plus the child width.
     */
    public static final int ACTION_DISTANCE_AUTO = Integer.MAX_VALUE;
    /**
     * Compared with velocities computed in pixels per second. It is static and not final, so
     * changing it affects every instance.
     */
    public static int SNAP_VELOCITY = 600;
    /**
     * state
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    private Context mContext;
    /**
     * Index of the item the strip is snapped to. snapToScreen keeps it in 0..childCount-3.
     */
    private int curChild = 0;
    private Scroller mScroller = null;
    /**
     * Written by both onInterceptTouchEvent and onTouchEvent; any state other than REST makes the
     * intercept step take the gesture.
     */
    private int mTouchState = TOUCH_STATE_REST;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * gesture
     */
    private int mTouchSlop = 0;
    /**
     * In onTouchEvent this advances only by the distance already scrolled, so leftover pixels
     * carry into the next move.
     */
    private float mLastionMotionX = 0.0f;
    private float mLastMotionY = 0.0f;
    /**
     * Obtained on the first touch event and recycled on ACTION_UP, so each gesture gets its own
     * tracker.
     */
    private VelocityTracker mVelocityTracker = null;
    private BaseAdapter mAdapter;
    /**
     * Gap in pixels between neighbours, used both in onLayout and in the snap offset math, so both
     * stay in step.
     */
    private int space = 1;
    /**
     * Distance from the view centre at which a child reaches the full fade and zoom. Nearer
     * children get a proportional share.
     */
    private int actionDistance = ACTION_DISTANCE_AUTO;
    /**
     * Scale of a child at the full effect distance. A value of 1 or more turns zooming off.
     */
    private float unSelectZoomScale = 0.8f;
    /**
     * Multiplied by the child height to give the y of the pivot that children shrink toward.
     */
    private float unSelectGravity = 0.5f; //除选中项以外向哪个方向，0：上，0.5：中点，1：下  缩放
    /**
     * Alpha of a child at the full effect distance. A value of exactly 1 turns fading off.
     */
    private float unselectedAlpha = 0.8f; //透明度
    /**
     * Children are rebuilt on every change, so edited items are shown even when the item count
     * stays the same.
     */
    private DataSetObserver mObserver = new DataSetObserver() {
        public void onChanged() {
            int adapterCount = mAdapter.getCount();
            // Every child is recreated with no convertView, so the whole strip is rebuilt from the
            // adapter on each change.
            removeAllViews();
            for (int i = 0; i < adapterCount; i++) {
                addView(mAdapter.getView(i, null, TopGallery.this));
            }
        }

        // Does nothing, so the current children stay on screen after invalidation.
        @Override
        public void onInvalidated() {
        }
    };

    public TopGallery(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TopGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * The listener is called from snapToScreen with the clamped index on every snap, even when the
     * index does not change.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Advances the animation started in snapToScreen. Each scrollTo plus postInvalidate asks for
     * another frame until the Scroller reports it is finished.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Always stops the parent from intercepting. A DOWN at rest returns false so children get it,
     * but the first MOVE sets SCROLLING and returns true whatever its distance, taking the gesture
     * from the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(true);
        final int action = ev.getAction();
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
            return true;
        }
        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.logd("MotionEvent", "ACTION_DOWN");
                mLastionMotionX = x;
                mLastMotionY = y;
                // A DOWN while a snap animation is still running starts in SCROLLING, so the
                // gesture is taken at once.
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtil.logd("MotionEvent", "ACTION_MOVE");
                final int xDiff = (int) Math.abs(mLastionMotionX - x);
                mTouchState = TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouchState = TOUCH_STATE_REST;
                break;
        }
        return mTouchState != TOUCH_STATE_REST;
    }


    /**
     * Feeds every event to the velocity tracker. Always returns true, so the view keeps getting
     * the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        super.onTouchEvent(event);

        final float x = event.getX();
        final float y = event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // Stops a running snap so the finger picks up the strip where it currently is.
                if (mScroller != null && !mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }

                mLastionMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:

                // Content moves a third of the finger distance; a 30 px drag scrolls 10 px. The
                // int division leaves a remainder under 3 px, which is kept in the last x so slow
                // moves still add up.
                int detaX = (int) (mLastionMotionX - x) / 3;
                scrollBy(detaX, 0);
                mLastionMotionX -= detaX * 3;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_UP:
                // The velocity is in pixels per second; a positive value means the finger moved
                // right, toward earlier items. Example: velocityX 800 with curChild 2 gives
                // snapToScreen(1). Slower releases fall back to the position-based
                // snapToDestination.
                final VelocityTracker velocityTracker = mVelocityTracker;
                velocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) velocityTracker.getXVelocity();
                if (velocityX > SNAP_VELOCITY && curChild > 0) {
                    // Fling enough to move left
                    snapToScreen(curChild - 1);
                } else if (velocityX < -SNAP_VELOCITY && curChild < getChildCount() - 1) {
                    // Fling enough to move right
                    snapToScreen(curChild + 1);
                } else {
                    snapToDestination();
                }

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }

                mTouchState = TOUCH_STATE_REST;
                break;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    // set adapter
    public void setAdapter(BaseAdapter adapter) {
        // Unregisters the observer from the old adapter and drops its views, then builds one child
        // per item of the new adapter. The observer is registered last so later changes rebuild
        // the strip. A null adapter throws at getCount.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            removeAllViews();
            mAdapter = adapter;
        }
        mAdapter = adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
        adapter.registerDataSetObserver(mObserver);
    }

    /**
     * Treats the current child's width plus space as the width of every slot. It needs at least
     * one child, because getChildAt would return null.
     */
    private void snapToDestination() {

        final int scrollX = getScrollX();
        final int scrollY = getScrollY();

        final View child = getChildAt(curChild);
        // compute the destination screen
        int destScreen = (scrollX + getWidth() / 6) / (child.getWidth() + space);
        snapToScreen(destScreen);
    }

    //center to index
    private void snapToScreen(int whichScreen) {

        // The upper clamp runs first, so with fewer than three children the negative bound is
        // lifted to 0. Example: 10 children and index 9 becomes 7.
        curChild = whichScreen;
        if (curChild > getChildCount() - (3)) {
            curChild = getChildCount() - (3);
        }
        if (curChild < 0) {
            curChild = 0;
        }

        // The listener is told before the scroll animation starts.
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSeleted(curChild);
        }

        final View child = getChildAt(curChild);

        // Target scroll is index times slot width. Example: curChild 3, child width 200, space 1
        // gives 603; from scrollX 500 the delta is 103.
        int delta = curChild * (child.getWidth() + space) - getScrollX();

        // The animation takes 2 ms per pixel, so a delta of 103 runs for 206 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        invalidate();

    }

    private void init() {
        setStaticTransformationsEnabled(true); // makes getChildStaticTransformation apply to the children
        // computeScroll needs this Scroller, so it must exist before any snap is started.
        mScroller = new Scroller(mContext);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wsize = MeasureSpec.getSize(widthMeasureSpec);
        int hsize = MeasureSpec.getSize(heightMeasureSpec);

        final int childCount = getChildCount();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            // Each child may take up to the full size given to this view.
            child.measure(MeasureSpec.makeMeasureSpec(wsize, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(hsize, MeasureSpec.AT_MOST));
            height = child.getHeight();
        }
        // The own height is fixed at 160dp whatever the children measure, and the width is the
        // size from the spec.
        setMeasuredDimension(width, ChapterReplyCtrl.DensityUtil.dip2px(mContext, 160)); // 设置布局最终的宽高
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centres child 0 at 40dp from the left edge. Nothing is laid out without children, and
        // on the first pass its width is still 0.
        if (getChildCount() == 0) {
            return;
        }
        int startLeft = DensityUtil.dip2px(mContext, 40) - (getChildAt(0).getWidth() / 2);
        // Every child is placed 10 px below the top.
        int startTop = 10;

        final int childCount = getChildCount();
        LogUtil.logd("onLayout", "childCount=" + childCount);
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            LogUtil.logd("onLayout", "startLeft=" + startLeft);
            // A GONE child is not laid out but still advances startLeft by its measured width.
            // Example: at 3x density a 200 px child 0 starts at 120-100 = 20, and the next child
            // at 20+200+1 = 221.
            if (child.getVisibility() != View.GONE) {
                child.layout(startLeft, startTop, (startLeft + child.getMeasuredWidth()), startTop + child.getMeasuredHeight());
            }
            startLeft = space + startLeft + child.getMeasuredWidth();

        }
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            child.invalidate();

        }

        final int coverFlowWidth = getWidth();
        final int coverFlowCenter = coverFlowWidth / 2;
        final int childWidth = child.getWidth();
        final int childHeight = child.getHeight();
        // Centre of the child in on-screen coordinates, because the scroll offset is subtracted.
        final int childCenter = child.getLeft() + childWidth / 2 - getScrollX();

        // Signed distance to the centre divided by the effect distance, clamped to [-1, 1].
        // Example: view 600, child 200, auto distance 400, child centre 500 gives (500-300)/400 =
        // 0.5.
        final float effectsAmount = Math.min(1.0f, Math.max(-1.0f, (1.0f / (actionDistance == ACTION_DISTANCE_AUTO ? (int) ((coverFlowWidth + childWidth) / 2f) : actionDistance)) * (childCenter - coverFlowCenter)));

        t.clear();
        // apply both the matrix and the alpha
        t.setTransformationType(Transformation.TYPE_BOTH);

        final Matrix imageMatrix = t.getMatrix();

        if (unselectedAlpha != 1) {
            // Falls linearly from 1 at the centre to unselectedAlpha at the full distance. With
            // 0.8 and effect 0.5 this gives 0.9.
            final float alphaAmount = (unselectedAlpha - 1) * Math.abs(effectsAmount) + 1;
            t.setAlpha(alphaAmount);

        }
        if (unSelectZoomScale < 1) {
            final float scale = (unSelectZoomScale - 1) * Math.abs(effectsAmount) + 1;

            final float translateX = child.getWidth() / 2.0f;
            final float translateY = child.getHeight() * unSelectGravity;

            // Moves the pivot (half the width, height times gravity) to the origin, scales, then
            // moves it back, so the child shrinks toward that point.
            imageMatrix.preTranslate(-translateX, -translateY);
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(translateX, translateY);
        }

        return true;
    }

    /**
     * Goes through snapToScreen's clamping, so at the last allowed index the strip stays put and
     * the listener still fires.
     */
    public void snapToNext() {
        snapToScreen(curChild + 1);
    }

    public void snapToLast() {
        snapToScreen(curChild - 1);
    }

    /**
     * No redraw is requested here; the new scale is read on the next draw.
     */
    public void setUnselectZoomScale(float scale) {
        this.unSelectZoomScale = scale;
    }

    public void setUnselectGravity(float gravity) {
        this.unSelectGravity = gravity;
    }

    /**
     * Neither layout nor redraw is requested here; the gap is used on the next layout and snap.
     */
    public void setItemSpace(int space) {
        this.space = space;
    }

}
