package com.solviro.reader.widget;

import android.app.Activity;
import android.content.res.Resources;

import com.solviro.reader.R;

public class MyStatusBarManager {
    /**
     * This field is static, so every instance uses the activity passed to the most recently built
     * manager.
     */
    private static Activity activity;
    private SystemBarTintManager tintManager;

    public MyStatusBarManager(Activity activity) {
        MyStatusBarManager.activity = activity;
    }

    /**
     * Uses R.color.status_bar_main as the default tint colour.
     */
    public void EnableImmersiveStatusBar(boolean enableActionBar) {
        Resources resource = activity.getResources();
        int color = resource.getColor(R.color.status_bar_main);
        EnableImmersiveStatusBar(enableActionBar, color);
    }

    public void EnableImmersiveStatusBar(boolean enableActionBar, int statusBarColor) {
        // Each call builds a new SystemBarTintManager that replaces the previous one.
        tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(statusBarColor);
    }
}
