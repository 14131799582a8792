// The app's own stuffer beside the DanmakuFlameMaster stand-in: lays out spanned text (images, emoticons) with StaticLayout.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.IdentityHashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SpannedCacheStuffer extends BaseCacheStuffer {

    /**
     * Layouts are held strongly until releaseResource, while the library keeps each one in a soft
     * reference on the danmaku.
     */
    private final Map<BaseDanmaku, StaticLayout> layouts = new IdentityHashMap<BaseDanmaku, StaticLayout>();

    private StaticLayout layout(BaseDanmaku danmaku, TextPaint paint) {
        StaticLayout layout = layouts.get(danmaku);
        // Every text gets a StaticLayout here, while the library's class does so only for Spanned
        // text.
        if (layout == null || layout.getText() != danmaku.text) {
            int width = (int) Math.ceil(Layout.getDesiredWidth(danmaku.text, paint));
            layout = new StaticLayout(danmaku.text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            layouts.put(danmaku, layout);
        }
        return layout;
    }

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        StaticLayout layout = layout(danmaku, paint);
        danmaku.paintWidth = layout.getWidth() + 2 * danmaku.padding;
        danmaku.paintHeight = layout.getHeight() + 2 * danmaku.padding;
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint) {
        drawBackground(danmaku, canvas, left, top);
        StaticLayout layout = layout(danmaku, paint);
        canvas.save();
        canvas.translate(left + danmaku.padding, top + danmaku.padding);
        layout.draw(canvas);
        canvas.restore();
        if (danmaku.underlineColor != 0) {
            int color = paint.getColor();
            paint.setColor(danmaku.underlineColor);
            canvas.drawLine(left, top + danmaku.paintHeight - 1, left + danmaku.paintWidth, top + danmaku.paintHeight - 1, paint);
            paint.setColor(color);
        }
    }

    @Override
    public void releaseResource(BaseDanmaku danmaku) {
        layouts.remove(danmaku);
        super.releaseResource(danmaku);
    }
}
