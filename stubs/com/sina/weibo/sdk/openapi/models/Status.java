// Stand-in for the old Weibo SDK's Status model: a posted status.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Status {

    public String created_at;
    public String id;
    public String text;

    /** null when the reply is not a status object. */
    public static Status parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Status status = new Status();
            status.created_at = object.optString("created_at", null);
            status.id = object.optString("id", null);
            status.text = object.optString("text", null);
            return status;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
