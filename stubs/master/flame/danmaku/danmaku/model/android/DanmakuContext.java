// Stand-in for DanmakuFlameMaster's DanmakuContext: the settings a DanmakuView draws with.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

public class DanmakuContext {

    /** Shown time of a danmaku at scroll speed factor 1. */
    public static final long BASE_DURATION = 4000;

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    public int style;
    public float styleValue;
    public boolean duplicateMerging;
    /** Scroll time multiplier: above 1 is slower. */
    public float scrollSpeedFactor = 1f;
    public float scaleTextSize = 1f;
    public BaseCacheStuffer cacheStuffer = new SpannedCacheStuffer();
    /** Rows per danmaku type. */
    public Map<Integer, Integer> maximumLines = new HashMap<Integer, Integer>();
    /** Types that wait for a free row rather than overlap. */
    public Map<Integer, Boolean> preventOverlapping = new HashMap<Integer, Boolean>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /** style 1: a shadow of the given radius in the danmaku's textShadowColor. */
    public DanmakuContext setDanmakuStyle(int style, float value) {
        this.style = style;
        this.styleValue = value;
        return this;
    }

    /** When on, a text already waiting or on screen is not added again. */
    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        duplicateMerging = enabled;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer stuffer, BaseCacheStuffer.Proxy proxy) {
        cacheStuffer = stuffer;
        stuffer.setProxy(proxy);
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> pairs) {
        maximumLines = pairs;
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
        preventOverlapping = pairs;
        return this;
    }
}
