// Stand-in for DanmakuFlameMaster's IDanmakuView.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public interface IDanmakuView {

    interface OnDanmakuClickListener {
        /** The newest danmaku under the touch. */
        void onDanmakuClick(BaseDanmaku latest);

        /** All danmakus under the touch. */
        void onDanmakuClick(IDanmakus danmakus);
    }
}
