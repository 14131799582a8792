// Stand-in for DanmakuFlameMaster's DanmakuFactory: makes the app's MyDanmaku.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.MyDanmaku;

public class DanmakuFactory {

    public BaseDanmaku createDanmaku(int type) {
        return new MyDanmaku(type);
    }
}
