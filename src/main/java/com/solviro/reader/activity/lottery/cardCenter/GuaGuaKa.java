/*
 * Draws an opaque grey bitmap over the view and clears it along the finger's path, then measures
 * how much has been cleared. onSizeChanged makes the bitmap and calls resetCanvas to paint it;
 * onTouchEvent draws each drag into it with a clearing paint; ACTION_UP calls checkArea, which
 * copies the pixels and counts them on a new thread. The volatile complete flag is shared between
 * that thread and the UI thread: once it is set, touches are ignored until resetCanvas clears it
 * again.
 */
package com.solviro.reader.activity.lottery.cardCenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Scratch card: a grey coat over whatever lies behind the view, scratched off by the finger.
 * Once more than 60% is off, the listener is told (from a worker thread) to hide the card.
 */
public class GuaGuaKa extends View {

    public interface OnCompleteAreaListener {
        void setGuaGuaViewGone();
    }

    private static final int COAT_COLOR = 0xffc0c0c0;
    private static final int COMPLETE_PERCENT = 60;

    private OnCompleteAreaListener listener;
    private Bitmap coat;
    private Canvas coatCanvas;
    private final Path path = new Path();
    /**
     * Draws with PorterDuff CLEAR, so every pixel under the round 24dp stroke becomes fully
     * transparent (value 0), which is what checkArea counts; at density 3 the stroke is 72 px
     * wide.
     */
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String smallText = "";
    /**
     * Written by the counting thread and read by the UI thread, hence volatile; while true,
     * touches are not handled.
     */
    private volatile boolean complete;

    public GuaGuaKa(Context context) {
        this(context, null);
    }

    public GuaGuaKa(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeWidth(24 * density);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20 * density);
    }

    public void setOnCompleteAreaListener(OnCompleteAreaListener listener) {
        this.listener = listener;
    }

    /** A short text on the coat, under the "scratch here" line. */
    public void setSmallText(String smallText) {
        this.smallText = smallText == null ? "" : smallText;
        resetCanvas();
    }

    /** Lays a fresh coat over the card. */
    public void resetCanvas() {
        complete = false;
        path.reset();
        // Before the first layout there is no bitmap yet; onSizeChanged calls this again once it
        // has one, so text set earlier still gets drawn.
        if (coatCanvas == null) {
            return;
        }
        // SRC replaces every pixel, cleared ones included, so the coat becomes fully opaque again.
        coatCanvas.drawColor(COAT_COLOR, PorterDuff.Mode.SRC);
        float textSize = textPaint.getTextSize();
        coatCanvas.drawText("刮开涂层", getWidth() / 2f, getHeight() / 2f, textPaint);
        // The small text is drawn at 0.6 of the size, one full text size below the centre, and the
        // size is then restored so the next reset starts from it.
        textPaint.setTextSize(textSize * 0.6f);
        coatCanvas.drawText(smallText, getWidth() / 2f, getHeight() / 2f + textSize, textPaint);
        textPaint.setTextSize(textSize);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            // Each size change makes a new bitmap, dropping any scratching done so far; a width or
            // height of 0 is skipped because a bitmap needs both sides above 0.
            coat = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            coatCanvas = new Canvas(coat);
            resetCanvas();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (coat != null) {
            canvas.drawBitmap(coat, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (coatCanvas == null || complete) {
            // Returning false lets touches pass on to views below once the card is done, or while
            // it has no bitmap.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                // The whole path since ACTION_DOWN is drawn again on each move; clearing the same
                // pixels twice changes nothing.
                coatCanvas.drawPath(path, erasePaint);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                checkArea();
                break;
        }
        // Consuming ACTION_DOWN is what makes the view receive the MOVE and UP events that follow.
        return true;
    }

    /** Counts the scratched share of the coat off the main thread. */
    private void checkArea() {
        // The pixels are copied on the UI thread, so the worker counts a fixed snapshot and never
        // reads the live bitmap.
        final int[] pixels = new int[coat.getWidth() * coat.getHeight()];
        coat.getPixels(pixels, 0, coat.getWidth(), 0, 0, coat.getWidth(), coat.getHeight());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int cleared = 0;
                for (int pixel : pixels) {
                    if (pixel == 0) cleared++;
                }
                // More than 60% must be clear: a 100x50 coat of 5000 pixels needs 3001 or more
                // cleared, since 3000 gives exactly 300000 on both sides. The long products keep
                // large bitmaps from overflowing int, and the complete check stops a later lift
                // from calling the listener again.
                if (!complete && cleared * 100L > pixels.length * (long) COMPLETE_PERCENT) {
                    complete = true;
                    if (listener != null) listener.setGuaGuaViewGone();
                }
            }
        }).start();
    }
}
