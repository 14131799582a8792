// Stand-in for DanmakuFlameMaster's DanmakuTimer.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {

    /** Current play time in ms. */
    public long currMillisecond;

    public long update(long curr) {
        long passed = curr - currMillisecond;
        currMillisecond = curr;
        return passed;
    }
}
