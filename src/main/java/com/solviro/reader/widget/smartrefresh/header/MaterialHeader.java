/*
 * Draws a shadowed disc with a coloured arc at its centre and serves as a RefreshHeader. While
 * pulled, onPulling sets how far the arc sweeps and turns. onRefreshing(true) starts an endless
 * one-second spinner that turns the full arc and steps to the next colour on each turn.
 * onRefreshing(false) or detaching stops it. The spinner field doubles as the refreshing flag that
 * onPulling and onDraw check.
 */
package com.solviro.reader.widget.smartrefresh.header;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.solviro.reader.widget.smartrefresh.layout.api.RefreshHeader;

/**
 * Material-style refresh header: a round disc with an arc that grows while pulled and spins,
 * cycling through the colour scheme, while refreshing.
 */
public class MaterialHeader extends View implements RefreshHeader {

    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Colour scheme: a single default until setColorSchemeColors replaces it.
     */
    private int[] colors = {0xff2196f3};
    private float percent;
    private float rotation;
    private int colorIndex;
    private ValueAnimator spinner;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        discPaint.setColor(0xfffafafa);
        discPaint.setShadowLayer(dp(2), 0, dp(1), 0x40000000);
        // The view gets a software layer so the disc's shadow layer is rendered.
        setLayerType(LAYER_TYPE_SOFTWARE, discPaint);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(dp(3));
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setColorSchemeColors(int... colors) {
        // An empty call is ignored and keeps the current colours; a new scheme restarts at its
        // first colour.
        if (colors.length > 0) {
            this.colors = colors;
            colorIndex = 0;
            invalidate();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPulling(float percent) {
        this.percent = percent;
        // While spinning, the animator owns rotation, so pulling only updates percent. Otherwise
        // the arc turns with the pull: percent 0.5 gives 90 degrees.
        if (spinner == null) {
            rotation = percent * 180;
        }
        invalidate();
    }

    @Override
    public void onRefreshing(boolean refreshing) {
        // Any running spinner is cancelled first, so repeated calls never run two animators.
        if (spinner != null) {
            spinner.cancel();
            spinner = null;
        }
        if (refreshing) {
            spinner = ValueAnimator.ofFloat(0, 360).setDuration(1000);
            spinner.setRepeatCount(ValueAnimator.INFINITE);
            spinner.setInterpolator(new LinearInterpolator());
            spinner.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rotation = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            spinner.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(android.animation.Animator animation) {
                    // One repeat is one full turn, so the colour changes once per second and wraps
                    // back to the first.
                    colorIndex = (colorIndex + 1) % colors.length;
                }
            });
            spinner.start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec; height asks for 64 dp, resolved against the spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) dp(64), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = dp(20);
        canvas.drawCircle(cx, cy, radius, discPaint);
        float inner = radius * 0.55f;
        arcRect.set(cx - inner, cy - inner, cx + inner, cy + inner);
        arcPaint.setColor(colors[colorIndex % colors.length]);
        // While spinning, the arc is a fixed 270 degrees. Otherwise it grows with the pull and
        // stops at 270. Example: percent 0.5 gives 135.
        float sweep = spinner != null ? 270 : 270 * Math.min(1f, percent);
        // Subtracting 90 starts the arc at the top of the disc when rotation is 0, since drawArc
        // measures angles from the right-hand side.
        canvas.drawArc(arcRect, rotation - 90, sweep, false, arcPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animator so it no longer updates a detached view.
        onRefreshing(false);
        super.onDetachedFromWindow();
    }
}
