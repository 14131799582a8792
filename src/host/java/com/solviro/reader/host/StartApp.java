package com.solviro.reader.host;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's host on this machine: starts the stand-in server, then runs the app under Robolectric
 * from the manifest's launcher as a user would (the welcome pages on a first start, their enter
 * button, storage access allowed, home and its four tabs), printing the texts each screen shows
 * and drawing each screen into target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int shot;

    @Test
    public void start() throws Exception {
        Activity welcome = AppDriver.openLauncher();
        ViewPager pages = welcome.findViewById(R.id.viewPager_splash);
        for (int i = 0; pages.isShown() && i < pages.getAdapter().getCount(); i++) {
            pages.setCurrentItem(i);
            AppDriver.idle();
            show(welcome, "welcome page " + (i + 1));
        }
        if (pages.isShown()) {
            AppDriver.click(AppDriver.shown(pages, R.id.btn_splash_enter));
        }
        AppDriver.allowStorage(welcome);
        show(welcome, "welcome");
        AppDriver.advance(1500);
        Activity home = AppDriver.next();
        ViewGroup tabs = home.findViewById(R.id.tab_layout);
        show(home, "home");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            AppDriver.click(tabs.getChildAt(i));
            show(home, "home, tab " + AppDriver.texts(tabs.getChildAt(i)));
        }
    }

    private void show(Activity activity, String what) {
        shot++;
        System.out.println("== " + shot + " " + activity.getClass().getSimpleName() + " (" + what + ")");
        System.out.println("   " + AppDriver.texts(activity.getWindow().getDecorView()));
        File file = new File("target/screens/" + String.format("%02d", shot) + "-" + activity.getClass().getSimpleName() + ".png");
        try {
            AppDriver.screenshot(activity, file);
            System.out.println("   picture: " + file);
        } catch (Throwable e) {
            System.out.println("   (no picture: " + e + ")");
        }
    }
}
