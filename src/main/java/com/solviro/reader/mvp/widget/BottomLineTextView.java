/*
 * TextView that paints a solid bar 2dp high across its full width at the bottom edge. The paint
 * starts with colour 0, which is fully transparent, so the bar stays invisible until
 * setBottomLineColor sets a colour and redraws.
 */
package com.solviro.reader.mvp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with a coloured line along its bottom edge (a tab's selection mark).
 */
public class BottomLineTextView extends TextView {

    private final Paint linePaint = new Paint();
    private final float lineHeight;

    public BottomLineTextView(Context context) {
        this(context, null);
    }

    public BottomLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 2dp converted to pixels: on a screen of density 3 the bar is 6 pixels high.
        lineHeight = 2 * getResources().getDisplayMetrics().density;
        linePaint.setColor(0);
    }

    public void setBottomLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw, so the bar lies on top of the text and the background.
        canvas.drawRect(0, getHeight() - lineHeight, getWidth(), getHeight(), linePaint);
    }
}
