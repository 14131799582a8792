// Stand-in for DanmakuFlameMaster's BaseDanmaku: one comment, its show time and look.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    /** Scrolls from the right edge to the left. */
    public static final int TYPE_SCROLL_RL = 1;
    /** Stands still at the top, centred. */
    public static final int TYPE_FIX_TOP = 5;

    private final int type;
    private long time;

    public CharSequence text;
    public int padding;
    public byte priority;
    public boolean isLive;
    public float textSize;
    public int textColor;
    /** 0 = no shadow. */
    public int textShadowColor;
    /** 0 = no underline. */
    public int underlineColor;
    /** Size measured by the cache stuffer; -1 until then. */
    public float paintWidth = -1;
    public float paintHeight = -1;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** Play time in ms at which it appears. */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
