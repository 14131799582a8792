/*
 * Reads the system screen brightness setting and applies a brightness to a single activity's
 * window, optionally saving the raw value to the app config.
 */
package com.solviro.reader.application;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

import com.solviro.reader.model.service.ConfigService;

public class ScreenBrightnessManager {

    /**
     * Returns the system setting on its 0–255 scale, or 0 when the setting cannot be found.
     */
    public static int getScreenBrightness(Context context) {
        int nowBrightnessValue = 0;
        ContentResolver resolver = context.getContentResolver();
        try {
            nowBrightnessValue = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
        }
        return nowBrightnessValue;
    }

    public static void setBrightness(Activity activity, float brightness, boolean isNeedSaveConfig) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Maps a 0–255 value onto the window's 0.0–1.0 range; for example, 128 becomes 128 / 255 ≈
        // 0.502.
        lp.screenBrightness = Float.valueOf(brightness / 255.0f);
        activity.getWindow().setAttributes(lp);
        // The raw 0–255 value is saved, not the fraction, so a later caller can pass it straight
        // back into this method.
        if (isNeedSaveConfig)
            ConfigService.saveValue("config_read_brightness", brightness);
    }

}
