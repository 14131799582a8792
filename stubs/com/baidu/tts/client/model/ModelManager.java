// Stand-in for the Baidu speech synthesis SDK's ModelManager: the device's engine has no downloaded Baidu voice models.
package com.baidu.tts.client.model;

import android.content.Context;

public class ModelManager {

    public ModelManager(Context context) {
    }

    /** The models on the device that match the conditions: none are installed here. */
    public BasicHandler<ModelBags> getLocalModels(Conditions conditions) {
        return new BasicHandler<ModelBags>(new ModelBags());
    }
}
