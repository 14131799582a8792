// Stand-in for DanmakuFlameMaster's AcFunDanmakuParser.
package master.flame.danmaku.danmaku.parser.android;

import org.json.JSONArray;
import org.json.JSONObject;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Reads AcFun comments: a JSON array (arrays may nest) of objects {"c": "time,color,mode,size",
 * "m": text}, time in seconds and mode the danmaku type. Malformed entries are skipped.
 */
public class AcFunDanmakuParser extends BaseDanmakuParser {

    @Override
    protected Danmakus parse() {
        Danmakus danmakus = new Danmakus();
        if (mDataSource != null && mDataSource.data() instanceof JSONArray) {
            add(danmakus, (JSONArray) mDataSource.data());
        }
        return danmakus;
    }

    private void add(Danmakus danmakus, JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            if (item instanceof JSONArray) {
                add(danmakus, (JSONArray) item);
            } else if (item instanceof JSONObject) {
                String[] c = ((JSONObject) item).optString("c").split(",");
                String text = ((JSONObject) item).optString("m", null);
                if (c.length < 4 || text == null) {
                    continue;
                }
                try {
                    BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(Integer.parseInt(c[2]));
                    danmaku.setTime((long) (Float.parseFloat(c[0]) * 1000));
                    danmaku.textColor = 0xff000000 | Integer.parseInt(c[1]);
                    // The size is used as given, and no shadow colour is set; DanmakuFlameMaster's
                    // AcFun parser scales the size by the display density and also sets a shadow
                    // colour.
                    danmaku.textSize = Float.parseFloat(c[3]);
                    danmaku.text = text;
                    danmakus.addItem(danmaku);
                } catch (NumberFormatException e) {
                    // skipped
                }
            }
        }
    }
}
