/*
 * ViewGroup holding one content view and a RefreshHeader placed just above its top edge. Touch
 * events decide when a downward drag at the content's top becomes a pull. moveTo is the single
 * place that turns the offset into header and content translation and reports progress to the
 * header. Releasing at or past the header's height sets refreshing and tells the header and the
 * listener. The header then stays at its height until finishRefresh animates it back to 0.
 */
package com.solviro.reader.widget.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.solviro.reader.widget.smartrefresh.header.MaterialHeader;
import com.solviro.reader.widget.smartrefresh.layout.api.RefreshHeader;
import com.solviro.reader.widget.smartrefresh.layout.api.RefreshLayout;
import com.solviro.reader.widget.smartrefresh.layout.listener.SimpleMultiPurposeListener;

/**
 * Pull-to-refresh layout: holds one content view and a header (a RefreshHeader child, else a
 * MaterialHeader). Pulling the content down from its top shows the header; released past the
 * header's height it refreshes until finishRefresh.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /**
     * The offset grows by half the finger's travel.
     */
    private static final float DRAG_RATE = 0.5f;

    private RefreshHeader header;
    private View content;
    private SimpleMultiPurposeListener listener;
    private boolean refreshing;
    private boolean disableContentWhenRefresh = true;
    private boolean enableHeaderTranslationContent = true;
    /**
     * Current pull distance in pixels; 0 when the header is hidden.
     */
    private float offset;
    private float downY;
    private boolean dragging;
    private ValueAnimator animator;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first RefreshHeader child becomes the header. The first child not taken as header
        // becomes the content.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (header == null && child instanceof RefreshHeader) {
                header = (RefreshHeader) child;
            } else if (content == null) {
                content = child;
            }
        }
        if (header == null) {
            // With no header child, a MaterialHeader is created. Adding it passes through
            // onViewAdded, which skips it because it is a RefreshHeader.
            header = new MaterialHeader(getContext());
            addView(header.getView());
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Also picks up content added in code after inflation, as long as none was set.
        if (content == null && !(child instanceof RefreshHeader)) {
            content = child;
        }
    }

    public RefreshHeader getRefreshHeader() {
        return header;
    }

    public void setOnMultiPurposeListener(SimpleMultiPurposeListener listener) {
        this.listener = listener;
    }

    /** Whether the content ignores touches while refreshing. */
    public void setDisableContentWhenRefresh(boolean disable) {
        disableContentWhenRefresh = disable;
    }

    /** Whether the content moves down with the header, or the header slides over it. */
    public void setEnableHeaderTranslationContent(boolean enable) {
        enableHeaderTranslationContent = enable;
        // Reapplies the current offset so the change shows at once.
        moveTo(offset);
    }

    /** This layout has no over-scroll bounce; the content's own edge effect applies. */
    public void setEnableOverScrollBounce(boolean enable) {
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public void finishRefresh() {
        if (refreshing) {
            refreshing = false;
            // The header leaves its refreshing state before the slide back, which runs even when
            // no refresh was active.
            if (header != null) header.onRefreshing(false);
        }
        animateTo(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec), height = 0;
        if (content != null) {
            // The layout takes the content's measured size; without content it reports zero
            // height.
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        if (header != null) {
            // An unspecified height lets the header take its own preferred height, which is also
            // the pull distance that triggers a refresh.
            measureChild(header.getView(), widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (content != null) {
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        }
        if (header != null) {
            View view = header.getView();
            // Laid out from minus its height to 0, fully above the layout, so it shows only once
            // translated down by the offset. bringToFront keeps it drawn over the content.
            view.layout(0, -view.getMeasuredHeight(), r - l, 0);
            view.bringToFront();
        }
    }

    private int headerHeight() {
        // At least 1, so the percent divisions in moveTo and onTouchEvent never divide by zero.
        return header == null ? 0 : Math.max(1, header.getView().getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            // While refreshing, every touch is intercepted and eaten when the content is disabled;
            // otherwise none are intercepted.
            return disableContentWhenRefresh;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull starts only for a downward move beyond the touch slop while the content
                // cannot scroll further up. downY is reset there so the offset starts from 0
                // instead of jumping by the slop.
                if (header != null && ev.getY() - downY > touchSlop && content != null && !content.canScrollVertically(-1)) {
                    dragging = true;
                    downY = ev.getY();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return disableContentWhenRefresh;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Pulls are capped at two and a half header heights, in integer pixels. Example:
                // header 160 px gives max 400. Then 300 px of finger travel gives offset 150,
                // percent 0.9375 and an extend height of 240.
                int max = headerHeight() * 5 / 2;
                moveTo(Math.min(max, Math.max(0, (ev.getY() - downY) * DRAG_RATE)));
                if (listener != null) {
                    listener.onHeaderPulling(header, offset / headerHeight(), (int) offset, headerHeight(), max - headerHeight());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Released at or past the header's height, the refresh starts and the header
                // settles at exactly its height. Shorter pulls slide back to 0.
                if (header != null && offset >= headerHeight()) {
                    refreshing = true;
                    header.onRefreshing(true);
                    animateTo(headerHeight());
                    if (listener != null) listener.onRefresh(this);
                } else {
                    animateTo(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void moveTo(float value) {
        offset = value;
        if (header != null) {
            header.getView().setTranslationY(value);
            header.onPulling(value / headerHeight());
        }
        if (content != null) {
            // With translation off, the content stays put and the header slides over it.
            content.setTranslationY(enableHeaderTranslationContent ? value : 0);
        }
    }

    private void animateTo(float target) {
        // Cancelling the running animation keeps two from driving the offset at once. Each frame
        // goes through moveTo, so the header keeps getting onPulling during the slide.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(offset, target).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
