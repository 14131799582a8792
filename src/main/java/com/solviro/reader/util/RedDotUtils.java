package com.solviro.reader.util;

import android.content.Intent;

import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.dic.EnumRedDotType;

public class RedDotUtils {

    /**
     * Sends an app-wide intent_filter_red_dot broadcast carrying the type's value under the key
     * "type". A null type sends nothing.
     */
    public static void setRedDotStatus(EnumRedDotType redDotType) {
        if (redDotType != null) {
            Intent intent = new Intent("intent_filter_red_dot");
            intent.putExtra("type", redDotType.getValue());
            ReaderApplication.getContext().sendBroadcast(intent);
        }
    }
}
