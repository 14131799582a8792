/*
 * Draws three pulsing balls, working out each ball's size from the uptime clock on every draw, and
 * schedules the next frame only while the view is shown.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.solviro.reader.R;

/**
 * Loading indicator: three balls that swell and shrink in turn while the view is shown.
 */
public class BallLoadingView extends View {

    private static final int BALLS = 3;
    private static final long PERIOD = 900;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BallLoadingView(Context context) {
        this(context, null);
    }

    public BallLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.orange_main));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        // Asks for 48dp wide and a third as tall, e.g. 144 by 48 px at density 3, unless the
        // parent's spec forces other sizes.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size / 3, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) BALLS;
        float maxRadius = Math.min(step, getHeight()) / 2f * 0.8f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < BALLS; i++) {
            // Each ball is offset by a third of the 900 ms period, and scale runs from 0.4 at
            // phase 0 to 1.0 at phase 0.5, so the balls peak 300 ms apart.
            double phase = ((now + i * PERIOD / BALLS) % PERIOD) / (double) PERIOD;
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.sin(Math.PI * phase));
            canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, maxRadius * scale, paint);
        }
        // Stopping here ends the frame loop once the view is hidden, and onVisibilityChanged
        // invalidates to start it again.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        invalidate();
    }
}
