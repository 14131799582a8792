// Stand-in for DanmakuFlameMaster's DrawHandler: the play clock of a DanmakuView and its callback.
package master.flame.danmaku.controller;

import android.os.SystemClock;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }

    private final DanmakuTimer timer = new DanmakuTimer();
    /** Uptime at play time 0 while running. */
    private long base;
    private boolean running;

    public void start() {
        base = SystemClock.uptimeMillis();
        timer.update(0);
        running = true;
    }

    public void pause() {
        if (running) {
            timer.update(getCurrentTime());
            running = false;
        }
    }

    /** Goes on from the time it was paused at. */
    public void resume() {
        if (!running) {
            base = SystemClock.uptimeMillis() - timer.currMillisecond;
            running = true;
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** Play time in ms: 0 before start, frozen while paused. */
    public long getCurrentTime() {
        return running ? SystemClock.uptimeMillis() - base : timer.currMillisecond;
    }

    /** Moves the timer to the current time and tells the callback. */
    public long tick(Callback callback) {
        timer.update(getCurrentTime());
        if (callback != null) {
            callback.updateTimer(timer);
        }
        return timer.currMillisecond;
    }
}
