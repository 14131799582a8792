package com.solviro.reader.activity;

import android.app.Activity;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.widget.TabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherGoesThroughTheWelcomePagesToHomeWithItsFourTabs() {
        Activity home = AppDriver.launch();
        assertTrue(home instanceof HomeActivity);
        TabView tabs = home.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getChildCount());
        assertEquals(1, tabs.getTabSelected());
        for (int i = 0; i < 4; i++) {
            AppDriver.click(tabs.getChildAt(i));
            assertEquals(i, tabs.getTabSelected());
        }
        assertTrue(AppDriver.texts(home.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("书架", "书城", "书库", "我的")));
    }
}
