/*
 * Applies a status bar tint colour to one activity, using either a colour the caller gives or the
 * app's status_bar_main resource.
 */
package com.solviro.reader.widget;

import android.app.Activity;
import android.content.res.Resources;

import com.solviro.reader.R;

public class MyStatusBarManager {
    /**
     * The activity passed to this manager when it was built.
     */
    private Activity activity;
    private SystemBarTintManager tintManager;

    public MyStatusBarManager(Activity activity) {
        this.activity = activity;
    }

    public void EnableImmersiveStatusBar(boolean enableActionBar) {
        Resources resource = activity.getResources();
        int color = resource.getColor(R.color.status_bar_main);
        EnableImmersiveStatusBar(enableActionBar, color);
    }

    /**
     * Each call builds a new tint manager for the activity and replaces the one held before, then
     * turns its status bar tint on and sets the colour.
     */
    public void EnableImmersiveStatusBar(boolean enableActionBar, int statusBarColor) {
        tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(statusBarColor);
    }
}
