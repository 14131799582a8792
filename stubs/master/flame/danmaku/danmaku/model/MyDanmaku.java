// The app's own danmaku type beside the DanmakuFlameMaster stand-in: a danmaku with its sender's avatar.
package master.flame.danmaku.danmaku.model;

public class MyDanmaku extends BaseDanmaku {

    /** Avatar address: absolute, or a path on the image server. */
    public String headerUrl;

    public MyDanmaku(int type) {
        super(type);
    }
}
