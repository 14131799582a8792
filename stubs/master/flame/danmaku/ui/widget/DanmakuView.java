// Stand-in for DanmakuFlameMaster's DanmakuView: draws the danmakus as they come due, scrolling ones moving right to left in rows.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

    /** A danmaku with its place on the view. */
    private static class Item {
        final BaseDanmaku danmaku;
        boolean prepared;
        boolean measured;
        int row = -1;
        final RectF rect = new RectF();

        Item(BaseDanmaku danmaku) {
            this.danmaku = danmaku;
        }
    }

    private final List<Item> items = new ArrayList<Item>();
    private final DrawHandler clock = new DrawHandler();
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private DanmakuContext config;
    private DrawHandler.Callback callback;
    private OnDanmakuClickListener clickListener;
    private boolean prepared;
    private boolean started;
    private boolean showFps;
    private long lastFrame;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        clickListener = listener;
    }

    /** Takes the parser's danmakus (times from the start of play) and the settings. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        // Parsing and the prepared() call both happen here on the calling thread, before prepare
        // returns; DanmakuFlameMaster's DanmakuView hands them to its drawing thread, so there the
        // callback comes later and from that thread.
        for (BaseDanmaku danmaku : parser.setConfig(config).getDanmakus().getCollection()) {
            items.add(new Item(danmaku));
        }
        prepared = true;
        if (callback != null) {
            callback.prepared();
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void showFPS(boolean show) {
        showFps = show;
    }

    /** Each frame is drawn straight onto the canvas, so there is no cache to turn on. */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public void start() {
        started = true;
        clock.start();
        invalidate();
    }

    public void pause() {
        clock.pause();
    }

    public void resume() {
        if (started) {
            clock.resume();
            invalidate();
        }
    }

    public void release() {
        removeAllDanmakus(true);
        started = false;
        prepared = false;
        clock.pause();
    }

    /**
     * Showing and hiding change the view's visibility here, while DanmakuFlameMaster's DanmakuView
     * leaves the view's visibility alone and only stops or resumes drawing its danmakus.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    public long getCurrentTime() {
        return clock.getCurrentTime();
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        if (config != null && config.duplicateMerging) {
            for (Item item : items) {
                if (String.valueOf(item.danmaku.text).equals(String.valueOf(danmaku.text))) {
                    return;
                }
            }
        }
        items.add(new Item(danmaku));
        invalidate();
    }

    /** Redraws after the danmaku's text changed, measuring it again when asked. */
    public void invalidateDanmaku(BaseDanmaku danmaku, boolean remeasure) {
        for (Item item : items) {
            if (item.danmaku == danmaku && remeasure) {
                item.measured = false;
            }
        }
        invalidate();
    }

    /** All danmakus, or with false only those not on screen yet. */
    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        for (Item item : new ArrayList<Item>(items)) {
            if (isClearDanmakusOnScreen || item.row < 0) {
                items.remove(item);
                if (item.prepared && config != null) {
                    config.cacheStuffer.releaseResource(item.danmaku);
                }
            }
        }
        invalidate();
    }

    private long duration(BaseDanmaku danmaku) {
        return danmaku.getType() == BaseDanmaku.TYPE_SCROLL_RL
                ? (long) (DanmakuContext.BASE_DURATION * config.scrollSpeedFactor) : DanmakuContext.BASE_DURATION;
    }

    private void setPaint(BaseDanmaku danmaku) {
        paint.setTextSize(danmaku.textSize * config.scaleTextSize);
        paint.setColor(danmaku.textColor);
        if (config.style == 1 && danmaku.textShadowColor != 0) {
            paint.setShadowLayer(config.styleValue, 0, 0, danmaku.textShadowColor);
        } else {
            paint.clearShadowLayer();
        }
    }

    /** True once a scrolling danmaku's tail is on screen, so the next one may follow in its row. */
    private boolean rowClearOf(Item last, long now) {
        BaseDanmaku d = last.danmaku;
        return d.getType() == BaseDanmaku.TYPE_SCROLL_RL
                && now - d.getTime() >= duration(d) * d.paintWidth / (getWidth() + d.paintWidth);
    }

    /** Gives the item a free row, or the row used longest ago; false when it must wait. */
    private boolean place(Item item, long now) {
        BaseDanmaku d = item.danmaku;
        int rows = Math.max(1, (int) (getHeight() / Math.max(1, d.paintHeight)));
        Integer max = config.maximumLines.get(d.getType());
        if (max != null) {
            rows = Math.min(rows, max);
        }
        Item[] lastInRow = new Item[rows];
        for (Item other : items) {
            if (other.row >= 0 && other.row < rows && other.danmaku.getType() == d.getType()
                    && (lastInRow[other.row] == null || lastInRow[other.row].danmaku.getTime() < other.danmaku.getTime())) {
                lastInRow[other.row] = other;
            }
        }
        int oldest = 0;
        for (int row = 0; row < rows; row++) {
            if (lastInRow[row] == null || rowClearOf(lastInRow[row], now)) {
                item.row = row;
                return true;
            }
            if (lastInRow[row].danmaku.getTime() < lastInRow[oldest].danmaku.getTime()) {
                oldest = row;
            }
        }
        if (Boolean.TRUE.equals(config.preventOverlapping.get(d.getType()))) {
            return false;
        }
        item.row = oldest;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started || config == null) {
            return;
        }
        long now = clock.tick(callback);
        boolean hadItems = !items.isEmpty();
        for (Item item : new ArrayList<Item>(items)) {
            BaseDanmaku d = item.danmaku;
            long elapsed = now - d.getTime();
            if (elapsed > duration(d)) {
                items.remove(item);
                if (item.prepared) {
                    config.cacheStuffer.releaseResource(d);
                }
                continue;
            }
            if (elapsed < 0) {
                continue;
            }
            if (!item.prepared) {
                config.cacheStuffer.prepare(d);
                item.prepared = true;
            }
            setPaint(d);
            if (!item.measured) {
                config.cacheStuffer.measure(d, paint, false);
                item.measured = true;
            }
            if (item.row < 0) {
                if (!place(item, now)) {
                    d.setTime(now); // waits for a free row
                    continue;
                }
                if (callback != null) {
                    callback.danmakuShown(d);
                }
            }
            float left = d.getType() == BaseDanmaku.TYPE_SCROLL_RL
                    ? getWidth() - elapsed * (getWidth() + d.paintWidth) / duration(d)
                    : (getWidth() - d.paintWidth) / 2;
            item.rect.set(left, item.row * d.paintHeight, left + d.paintWidth, (item.row + 1) * d.paintHeight);
            config.cacheStuffer.drawDanmaku(d, canvas, left, item.rect.top, paint);
        }
        if (showFps) {
            long frame = SystemClock.uptimeMillis();
            paint.setTextSize(30);
            paint.setColor(Color.RED);
            paint.clearShadowLayer();
            canvas.drawText("fps " + 1000 / Math.max(1, frame - lastFrame), 10, getHeight() - 10, paint);
            lastFrame = frame;
        }
        if (hadItems && items.isEmpty() && callback != null) {
            callback.drawingFinished();
        }
        if (clock.isRunning() && !items.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }

    /** Reports a tap on danmakus: all of them, then the newest. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Danmakus hits = new Danmakus();
        BaseDanmaku latest = null;
        for (Item item : items) {
            if (item.row >= 0 && item.rect.contains(event.getX(), event.getY())) {
                hits.addItem(item.danmaku);
                if (latest == null || latest.getTime() < item.danmaku.getTime()) {
                    latest = item.danmaku;
                }
            }
        }
        if (clickListener == null || latest == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            clickListener.onDanmakuClick(hits);
            clickListener.onDanmakuClick(latest);
        }
        return true;
    }
}
