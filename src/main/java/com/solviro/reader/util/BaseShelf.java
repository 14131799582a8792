/*
 * Holds one shelf section parsed from a JSON object. It keeps the raw object plus its items, name,
 * id, layout, optional "more" link, time window and free time. Both constructors read the same
 * keys; the second also lets a caller override the layout id.
 */
package com.solviro.reader.util;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseShelf {
    public JSONObject shelf;
    public JSONArray list;
    public String shelfName;
    public String moreUrl;
    public JSONObject config;
    public String shelfId;
    public int layoutId;
    public Date startTime;
    public Date endTime;
    public long freeTime;
    /**
     * Shared date pattern that both constructors pass to DateUtils.parse for startTime and
     * endTime.
     */
    public static String pattern = "yyyy-MM-dd HH:mm:sss";

    @Override
    public String toString() {
        return "BaseShelf{" +
                "shelf=" + shelf +
                ", list=" + list +
                ", shelfName='" + shelfName + '\'' +
                ", moreUrl='" + moreUrl + '\'' +
                ", config=" + config +
                ", layoutId=" + layoutId +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }

    public BaseShelf(JSONObject shelf) {
        this.shelf = shelf;
        shelfId = JsonUtil.getString(shelf, "shelfId");
        // Items are read from "list" and, when that gives null, from "items".
        list = JsonUtil.getJSONArray(shelf, "list");
        if (list == null) {
            list = JsonUtil.getJSONArray(shelf, "items");
        }
        shelfName = JsonUtil.getString(shelf, "shelfName");
        // config arrives as a JSON string and is parsed again into an object.
        config = JsonUtil.getJSONObject(JsonUtil.getString(shelf, "config"));
        layoutId = JsonUtil.getInt(shelf, "layoutId");
        int type = JsonUtil.getInt(shelf, "type");
        // A positive type sets the more link to "/rank/" + type, e.g. type 3 gives "/rank/3"; zero
        // or a negative type leaves moreUrl null.
        if (type > 0) {
            moreUrl = "/rank/" + type;
        }
        String startStr = JsonUtil.getString(shelf, "startTime");
        String endStr = JsonUtil.getString(shelf, "endTime");
        startTime = DateUtils.parse(startStr, pattern);
        endTime = DateUtils.parse(endStr, pattern);
        freeTime = JsonUtil.getLong(shelf, "d_value");
    }

    /**
     * @param shelf
     * @param defautLayoutId 大于0时，或shelf中未设置layoutId时，作为layoutId
     */
    public BaseShelf(JSONObject shelf, int defautLayoutId) {
        this.shelf = shelf;
        shelfId = JsonUtil.getString(shelf, "shelfId");
        list = JsonUtil.getJSONArray(shelf, "list");
        if (list == null) {
            list = JsonUtil.getJSONArray(shelf, "items");
        }
        shelfName = JsonUtil.getString(shelf, "shelfName");
        config = JsonUtil.getJSONObject(JsonUtil.getString(shelf, "config"));
        layoutId = JsonUtil.getInt(shelf, "layoutId");
        // Example: a shelf layoutId of 3 stays 3 with default 0 and becomes 5 with default 5; a
        // shelf layoutId of 0 takes the default even when that default is 0 or negative.
        if (layoutId==0 || defautLayoutId > 0) {
            layoutId = defautLayoutId;
        }
        int type = JsonUtil.getInt(shelf, "type");
        if (type > 0) {
            moreUrl = "/rank/" + type;
        }
        String startStr = JsonUtil.getString(shelf, "startTime");
        String endStr = JsonUtil.getString(shelf, "endTime");
        startTime = DateUtils.parse(startStr, pattern);
        endTime = DateUtils.parse(endStr, pattern);
        freeTime = JsonUtil.getLong(shelf, "d_value");

    }

}
