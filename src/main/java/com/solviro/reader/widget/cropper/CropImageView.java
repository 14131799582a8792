/*
 * Displays a bitmap scaled to fit the view and keeps a crop window in view coordinates that
 * touches move or resize inside the image's drawn rectangle. The window is built lazily in onDraw
 * from the image's current placement. It is emptied whenever the image, size or aspect ratio
 * changes, so the next draw rebuilds it. A down event picks a drag mode, then each move shifts or
 * resizes the window, clamped to the drawn image. getCroppedImage maps the window back through the
 * view-to-bitmap scale to cut the matching pixels out of the bitmap.
 */
package com.solviro.reader.widget.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows an image with a crop window over it: drag inside the window to move it, drag a corner
 * to resize it (keeping the aspect ratio when one is set). The rest of the image is dimmed.
 */
public class CropImageView extends ImageView {

    /** Whether the rule-of-thirds lines are drawn in the crop window. */
    public enum Guidelines {OFF, ON}

    private final Paint dimPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Where the bitmap is drawn, in view coordinates. initCrop sets it, and every move and resize
     * is clamped to it.
     */
    private final RectF imageRect = new RectF();
    private final RectF crop = new RectF();
    /**
     * touchRadius is how near a corner a down event must land to grab it. minSize is the smallest
     * width or height a resize asks for. Both are dp values converted to pixels.
     */
    private final float touchRadius, minSize;
    private Guidelines guidelines = Guidelines.ON;
    private int aspectX, aspectY;
    /** -1 none, 0 move, 1-4 corners: top-left, top-right, bottom-left, bottom-right. */
    private int dragMode = -1;
    /**
     * Pointer position of the previous event, so each move shifts the window by the finger's
     * travel since then.
     */
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getCroppedImage uses one scale factor for both axes, which holds because this scale type
        // keeps the image's aspect ratio.
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minSize = 48 * density;
        dimPaint.setColor(0x99000000);
        linePaint.setColor(0xffffffff);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** 0, 0 leaves the window free. */
    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        crop.setEmpty();
        invalidate();
    }

    private Bitmap bitmap() {
        return getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) getDrawable()).getBitmap() : null;
    }

    private void initCrop() {
        Bitmap bitmap = bitmap();
        if (bitmap == null) return;
        imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Mapping the bitmap bounds through the image matrix and adding the padding gives the
        // drawn image's rectangle in view coordinates.
        getImageMatrix().mapRect(imageRect);
        imageRect.offset(getPaddingLeft(), getPaddingTop());
        float w = imageRect.width() * 0.8f, h = imageRect.height() * 0.8f;
        // Starts at 80% of the drawn image and, with a ratio set, shrinks whichever side is too
        // long. Example: image drawn 1000 x 500, ratio 1:1: w 800, h 400, and 800 > 400, so w
        // becomes 400, giving a centred 400 x 400 window.
        if (aspectX > 0 && aspectY > 0) {
            if (w * aspectY > h * aspectX) w = h * aspectX / aspectY;
            else h = w * aspectY / aspectX;
        }
        crop.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2, imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        crop.setEmpty();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        crop.setEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Built here, once the image has its placement. It stays empty and nothing is drawn when
        // there is no BitmapDrawable.
        if (crop.isEmpty()) initCrop();
        if (crop.isEmpty()) return;
        // Four rectangles tile the view around the window: full-width bands above and below it,
        // then strips to its left and right.
        canvas.drawRect(0, 0, getWidth(), crop.top, dimPaint);
        canvas.drawRect(0, crop.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, dimPaint);
        canvas.drawRect(crop.right, crop.top, getWidth(), crop.bottom, dimPaint);
        canvas.drawRect(crop, linePaint);
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = crop.left + crop.width() * i / 3, y = crop.top + crop.height() * i / 3;
                canvas.drawLine(x, crop.top, x, crop.bottom, linePaint);
                canvas.drawLine(crop.left, y, crop.right, y, linePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = -1;
                // Corners are listed in dragMode order 1 to 4. When touch circles overlap on a
                // small window, the later corner wins because the loop keeps overwriting.
                float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.left, crop.bottom}, {crop.right, crop.bottom}};
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - corners[i][0], y - corners[i][1]) < touchRadius) dragMode = i + 1;
                }
                if (dragMode < 0 && crop.contains(x, y)) dragMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 0) {
                    // dx is clamped between the room on the left (zero or less) and the room on
                    // the right, so the window never leaves the image. Example: image left 100,
                    // window left 110, finger moves -30: dx = max(-10, -30) = -10.
                    float dx = Math.max(imageRect.left - crop.left, Math.min(imageRect.right - crop.right, x - lastX));
                    float dy = Math.max(imageRect.top - crop.top, Math.min(imageRect.bottom - crop.bottom, y - lastY));
                    crop.offset(dx, dy);
                } else if (dragMode > 0) {
                    resize(Math.max(imageRect.left, Math.min(imageRect.right, x)), Math.max(imageRect.top, Math.min(imageRect.bottom, y)));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = -1;
                break;
        }
        // Saved on every event, the down included, so the first move measures from the touch-down
        // point.
        lastX = x;
        lastY = y;
        // A down that hits neither a corner nor the window returns false, so this view gets no
        // more events of that gesture. Every other event is consumed.
        return dragMode >= 0 || event.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    /** Moves the dragged corner to x, y; the opposite corner stays. */
    private void resize(float x, float y) {
        boolean left = dragMode == 1 || dragMode == 3, top = dragMode == 1 || dragMode == 2;
        float anchorX = left ? crop.right : crop.left, anchorY = top ? crop.bottom : crop.top;
        // Distances use abs, so dragging a corner past the opposite one still grows the window on
        // the original side; the window never flips.
        float w = Math.max(minSize, Math.abs(anchorX - x)), h = Math.max(minSize, Math.abs(anchorY - y));
        if (aspectX > 0 && aspectY > 0) {
            // Shrinks the side that is too long for the ratio. Example 4:3 with w 200, h 300: w =
            // min(200, 400) = 200, h = 150.
            w = Math.min(w, h * aspectX / aspectY);
            h = w * aspectY / aspectX;
        }
        // This clamp to the image edge runs after minSize, so near an edge the window may end up
        // smaller than minSize. The ratio pass after it restores the ratio.
        w = Math.min(w, left ? anchorX - imageRect.left : imageRect.right - anchorX);
        h = Math.min(h, top ? anchorY - imageRect.top : imageRect.bottom - anchorY);
        if (aspectX > 0 && aspectY > 0) {
            w = Math.min(w, h * aspectX / aspectY);
            h = w * aspectY / aspectX;
        }
        crop.set(left ? anchorX - w : anchorX, top ? anchorY - h : anchorY, left ? anchorX : anchorX + w, top ? anchorY : anchorY + h);
    }

    /** The part of the image inside the crop window, at the image's own resolution. */
    public Bitmap getCroppedImage() {
        Bitmap bitmap = bitmap();
        if (bitmap == null) return null;
        if (crop.isEmpty()) initCrop();
        // Converts view pixels to bitmap pixels. Example: a 2000-wide bitmap drawn 1000 wide gives
        // scale 2, so a window 50 px right of the image's left edge starts at bitmap column 100.
        float scale = bitmap.getWidth() / imageRect.width();
        int left = Math.max(0, Math.round((crop.left - imageRect.left) * scale));
        int top = Math.max(0, Math.round((crop.top - imageRect.top) * scale));
        // Width and height are capped so the region stays inside the bitmap, and kept at least 1.
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(crop.width() * scale)));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(crop.height() * scale)));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }
}
