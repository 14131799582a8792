/*
 * Draws an on/off switch as a rounded track with a round thumb. A single `progress` value from 0
 * to 1 sets both the thumb's position and the track's blend from the off colour to the app's
 * orange. `setChecked` animates `progress` toward the new state, while
 * `setCheckedImmediatelyNoEvent` snaps it there without calling the listener.
 */
package com.solviro.reader.widget.switchbutton;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.solviro.reader.R;

/**
 * On/off switch: a rounded track with a round thumb that slides across when it is toggled.
 */
public class SwitchButton extends CompoundButton {

    private static final int OFF_COLOR = 0xffdddddd;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    /**
     * A copy of the listener given to `setOnCheckedChangeListener`, so it can be put back after a
     * silent change.
     */
    private OnCheckedChangeListener listener;
    private ValueAnimator animator;
    /** Thumb position: 0 off, 1 on. */
    private float progress;
    /**
     * Stays false while the superclass constructor runs, so a `setChecked` call made from there
     * starts no animator.
     */
    private boolean ready;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setBackground(null);
        progress = isChecked() ? 1 : 0;
        ready = true;
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setChecked(boolean checked) {
        // Must be read before `super.setChecked`, which already makes `isChecked()` equal
        // `checked`.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (ready && changed) {
            if (animator != null) animator.cancel();
            // Starts from the current `progress`, so a toggle mid-slide reverses from where the
            // thumb is. For example, at 0.4 while turning off, it runs from 0.4 to 0 over 200 ms.
            animator = ValueAnimator.ofFloat(progress, checked ? 1 : 0).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }
    }

    /** Sets the state at once, without animation and without telling the listener. */
    public void setCheckedImmediatelyNoEvent(boolean checked) {
        // Goes through `super` so the `listener` field is kept and can be reattached below.
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
        // Cancels the animator that `setChecked` may have started, then jumps `progress` to its
        // end value.
        if (animator != null) animator.cancel();
        progress = checked ? 1 : 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float density = getResources().getDisplayMetrics().density;
        // Prefers 48×28 dp within the parent's limits. At density 2 that is 96×56 px.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec), resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The same 10% inset is used for the track's margin and for the gap around the thumb.
        float inset = getHeight() * 0.1f;
        track.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        float radius = track.height() / 2;
        int onColor = getResources().getColor(R.color.orange_main);
        // When disabled, the track is always drawn in the off colour, whatever the state.
        paint.setColor(isEnabled() ? (Integer) evaluator.evaluate(progress, OFF_COLOR, onColor) : OFF_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(0xffffffff);
        // The thumb's centre runs from `left + radius` to `right - radius`. With width 80 and
        // radius 20, progress 0.5 gives `left + 40`, the middle.
        float cx = track.left + radius + progress * (track.width() - 2 * radius);
        canvas.drawCircle(cx, track.centerY(), radius - inset, paint);
    }
}
