// Stand-in for the Baidu speech synthesis SDK's ModelBags (a list of voice models).
package com.baidu.tts.client.model;

import org.json.JSONArray;

public class ModelBags {

    /** One object per model, each with its "id"; the device's engine holds no Baidu models. */
    public JSONArray toJson() {
        return new JSONArray();
    }
}
