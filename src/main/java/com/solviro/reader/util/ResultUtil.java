package com.solviro.reader.util;

import org.json.JSONObject;

/**
 * 解析json的工具类
 */
public class ResultUtil {


    // 判断是否请求成功.
    public static boolean isSuccess(JSONObject json) {
        // Success is decided solely by the boolean "result" field of the response.
        return JsonUtil.getBoolean(json, "result");
    }

}
