/*
 * Drives the app's start under Robolectric through `AppDriver`. The tests cover a first launch
 * from the welcome pages to home with its tabs, recommendation dialog and double-back exit. They
 * also cover a later start that waits for storage access and then shows the server's forced-update
 * dialog, a grant that arrives while the welcome screen is paused, and a denial that leads to the
 * app settings. Values saved through `ConfigService` before the welcome screen opens choose which
 * of these paths it takes.
 */
package com.solviro.reader.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.widget.TabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The fragment tags in tab order: index `j` is the tab at position `j`.
     */
    private static final String[] TAGS = {"shelfFragment", "bookStoreFragment", "bookLibraryFragment", "mineFragment"};

    @Test
    public void theLauncherGoesThroughTheWelcomePagesToHomeWithItsFourTabsItsDailyRecommendAndBackTwiceLeaves() {
        AppDriver.startServer();
        AppDriver.login("13800081001"); // the server recommends once per user or device: a user of this test alone
        // A first start, so `launch` swipes to the last welcome page and taps its button.
        Activity home = AppDriver.launch();
        assertTrue(home instanceof HomeActivity);

        // The dialog home opens with the day's recommendation.
        Dialog recommend = ShadowDialog.getLatestDialog();
        assertTrue(recommend.isShowing());
        AppDriver.click(AppDriver.withText(recommend.getWindow().getDecorView(), "去看看"));
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Book 101 is the one the server recommends.
        assertEquals(101, detail.getIntExtra("bookId", 0));
        assertFalse(recommend.isShowing());

        TabView tabs = home.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getChildCount());
        // Home opens on the second tab.
        assertEquals(1, tabs.getTabSelected());
        for (int i = 0; i < 4; i++) {
            AppDriver.click(tabs.getChildAt(i));
            assertEquals(i, tabs.getTabSelected());
            for (int j = 0; j < 4; j++) {
                // Only the clicked tab's fragment is visible. For `i = 2`, every tag but
                // `bookLibraryFragment` is hidden.
                assertEquals(i != j, ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(TAGS[j]).isHidden());
            }
        }
        assertTrue(AppDriver.texts(home.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("书架", "书城", "书库", "我的")));

        // The first back press only shows the toast; the second finishes home.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    /** A later start skips the welcome pages, asks for storage, and opens home only once it is allowed. */
    @Test
    public void aLaterStartAsksForStorageWaitsAndOpensHomeWhereTheServersVersionAnswerIsHeard() throws Exception {
        // Not a first start, so the welcome pages stay hidden.
        ConfigService.saveValue("config_is_first_start", false);
        // Places the last version check two hours, 2 × 3600000 ms, before now.
        ConfigService.saveValue("config_get_version_time_1", System.currentTimeMillis() - 2 * 3600000L);
        // this build is older than the lowest version the server still allows (1)
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Changes the package info that Robolectric's package manager returns, so the app reads
        // version code 0.
        shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;

        Activity welcome = AppDriver.openLauncher();
        assertFalse(welcome.findViewById(R.id.viewPager_splash).isShown());
        // Robolectric records a permission request as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(welcome).getNextStartedActivity().getAction());
        AppDriver.advance(1500);
        // Without the grant, 1.5 s passing opens nothing.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        AppDriver.allowStorage(welcome);
        AppDriver.advance(1500);
        assertTrue(welcome.isFinishing());
        // `next` opens the screen that the welcome screen started once it finished.
        Activity home = AppDriver.next();
        assertTrue(home instanceof HomeActivity);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        // The server's answer is heard as the forced-update dialog.
        assertEquals("当前版本已不可用，请升级新版本。", shadowOf(update).getMessage().toString());
    }

    /** The system's permission screen pauses the welcome screen; once storage is allowed, home opens once. */
    @Test
    public void allowingStorageOnTheSystemsPermissionScreenOpensHomeOnce() {
        ConfigService.saveValue("config_is_first_start", false);
        AppDriver.startServer();
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class);
        Activity welcome = AppDriver.open(controller);
        // Pausing stands for the system permission screen covering the welcome screen. The grant
        // lands while it is paused, and then it resumes.
        controller.pause();
        AppDriver.allowStorage(welcome);
        controller.resume();
        AppDriver.advance(1500);
        int homes = 0;
        // Drains every started intent, so that a second start of home, from the grant and then
        // again from the resume, would be counted.
        for (Intent started; (started = shadowOf(welcome).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(HomeActivity.class.getName())) {
                homes++;
            }
        }
        assertEquals(1, homes);
    }

    @Test
    public void storageDeniedLeavesTheUserOnADialogThatOpensTheAppsSettings() {
        ConfigService.saveValue("config_is_first_start", false);
        Activity welcome = AppDriver.openLauncher();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Answers the screen's last request code with both permissions denied, as the system
        // would.
        welcome.onRequestPermissionsResult(shadowOf(welcome).getLastRequestedPermission().requestCode, storage,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's positive button opens this app's details in the system settings.
        AppDriver.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent settings = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }
}
