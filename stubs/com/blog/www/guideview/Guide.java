// Stand-in for the GuideView library's Guide: a dark mask over the activity with a hole at the target and the components' views beside it.
package com.blog.www.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A tap on the mask tells the mask click listener and takes the guide away; with outside touchable
 * set the touch also goes on to the screen below.
 */
public class Guide {

    private final GuideBuilder config;
    private boolean checkLocInWindow;
    private MaskView mask;

    Guide(GuideBuilder config) {
        this.config = config;
    }

    /** true: the target is found by its place in the window, else on the screen. */
    public void setShouldCheckLocInWindow(boolean check) {
        checkLocInWindow = check;
    }

    public void show(Activity activity) {
        if (mask != null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView();
        mask = new MaskView(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : config.components) {
            View view = component.getView(inflater);
            view.setTag(component);
            mask.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        content.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (config.visibilityListener != null) {
            config.visibilityListener.onShown();
        }
    }

    public void dismiss() {
        if (mask == null) {
            return;
        }
        ((ViewGroup) mask.getParent()).removeView(mask);
        mask = null;
        if (config.visibilityListener != null) {
            config.visibilityListener.onDismiss();
        }
    }

    private class MaskView extends FrameLayout {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF target = new RectF();
        private final float density;

        MaskView(Context context) {
            super(context);
            setWillNotDraw(false);
            density = context.getResources().getDisplayMetrics().density;
            paint.setColor(Color.argb(config.alpha, 0, 0, 0));
            path.setFillType(Path.FillType.EVEN_ODD);
        }

        private void findTarget() {
            int[] at = new int[2];
            int[] self = new int[2];
            View view = config.targetView;
            if (checkLocInWindow) {
                view.getLocationInWindow(at);
                getLocationInWindow(self);
            } else {
                view.getLocationOnScreen(at);
                getLocationOnScreen(self);
            }
            float padding = config.padding * density;
            float top = (config.paddingTop != null ? config.paddingTop : config.padding) * density;
            float bottom = (config.paddingBottom != null ? config.paddingBottom : config.padding) * density;
            float left = at[0] - self[0];
            float y = at[1] - self[1];
            target.set(left - padding, y - top, left + view.getWidth() + padding, y + view.getHeight() + bottom);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            findTarget();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Component c = (Component) child.getTag();
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                int anchor = c.getAnchor();
                int fit = c.getFitPosition();
                float x;
                float y;
                if (anchor == Component.ANCHOR_LEFT || anchor == Component.ANCHOR_RIGHT) {
                    x = anchor == Component.ANCHOR_LEFT ? target.left - w : target.right;
                    y = fit == Component.FIT_START ? target.top : fit == Component.FIT_END ? target.bottom - h : target.centerY() - h / 2f;
                } else {
                    y = anchor == Component.ANCHOR_TOP ? target.top - h : anchor == Component.ANCHOR_BOTTOM ? target.bottom : target.top;
                    x = fit == Component.FIT_START ? target.left : fit == Component.FIT_END ? target.right - w : target.centerX() - w / 2f;
                }
                int left = (int) (x + c.getXOffset() * density);
                int top = (int) (y + c.getYOffset() * density);
                child.layout(left, top, left + w, top + h);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!config.overlayTarget) {
                if (config.graphStyle == 1) {
                    path.addCircle(target.centerX(), target.centerY(), Math.max(target.width(), target.height()) / 2, Path.Direction.CW);
                } else {
                    float corner = config.corner * density;
                    path.addRoundRect(target, corner, corner, Path.Direction.CW);
                }
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (config.outsideTouchable || event.getAction() == MotionEvent.ACTION_UP) {
                if (config.maskClickListener != null) {
                    config.maskClickListener.onMaskClick();
                }
                dismiss();
            }
            return !config.outsideTouchable;
        }
    }
}
