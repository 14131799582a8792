/*
 * Tests the chapter download screen for book 101 against the test server started through
 * AppDriver. One test logs in, picks two chapters, taps download, finds the ChapterDownloadService
 * intent among the started services and runs it by hand, then waits for the done label and checks
 * a downloaded chapter's text. The other checks that a logged-out open toasts, asks for login and
 * finishes when the login is cancelled. It also checks that selecting a whole volume shows its
 * price and sends the user to MoneyActivity. The helpers open the screen, tap a row by its text
 * and read the action button's label.
 */
package com.solviro.reader.activity.chapterDownload;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.model.service.ChapterService;
import com.solviro.reader.service.ChapterDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadTest {

    /** The download screen as the book detail opens it. */
    private static Activity openDownload() {
        // Starting the server here lets the helper stand alone; the second test calls it first
        // without starting the server itself.
        AppDriver.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterDownloadActivity.class).putExtra("bookId", 101);
        Activity screen = AppDriver.open(Robolectric.buildActivity(ChapterDownloadActivity.class, intent));
        // The catalogue arrives after the screen opens; waiting for the first volume's title means
        // the rows exist before any tap.
        AppDriver.waitFor(() -> AppDriver.withText(screen.getWindow().getDecorView(), "第一卷 潮声") != null);
        return screen;
    }

    /** Taps the list row that shows the given text. */
    private static void tapRow(Activity screen, String text) {
        ExpandableListView list = screen.findViewById(R.id.expandableListView);
        // getPositionForView gives the flat adapter position, and subtracting the first visible
        // position turns it into a child index, e.g. position 3 with first visible 1 is child 2.
        int row = list.getPositionForView(AppDriver.withText(list, text));
        AppDriver.click(list.getChildAt(row - list.getFirstVisiblePosition()));
    }

    private static String button(Activity screen) {
        return ((android.widget.TextView) screen.findViewById(R.id.textView_chapter_download)).getText().toString();
    }

    @Test
    public void pickedChaptersDownloadWithProgressAndReadOffline() {
        AppDriver.startServer();
        AppDriver.login("13800081003");
        Activity screen = openDownload();
        tapRow(screen, "第一章 夜雾");
        tapRow(screen, "第二章 旧信");
        assertEquals("免费下载", button(screen));
        AppDriver.click(screen.findViewById(R.id.textView_chapter_download));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other services may be started before the download one, so intents are drained until one
        // names ChapterDownloadService; an intent without a component is skipped.
        while (started.getComponent() == null || !started.getComponent().getClassName().equals(ChapterDownloadService.class.getName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Robolectric does not run started services on its own; building the service with that
        // intent and sending one start command is what performs the download.
        Robolectric.buildService(ChapterDownloadService.class, started).create().startCommand(0, 1);
        AppDriver.waitFor(() -> button(screen).equals("全部章节下载完成"));
        assertEquals("全部章节下载完成", button(screen));
        assertNotNull(AppDriver.withText(screen.getWindow().getDecorView(), "已下载"));
        // Chapter 10102 is the second chapter picked; its content must now contain a line of its
        // text.
        assertTrue(ChapterService.getChapterContent(101, 10102).getData().contains("邮局的柜台底下压着一封信"));
    }

    @Test
    public void downloadingAsksForTheLoginAndForMoneyWhenTheBalanceIsShort() {
        Activity loggedOut = openDownload();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult login = shadowOf(loggedOut).getNextStartedActivityForResult();
        assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Cancelling the login result is what must make the download screen finish.
        shadowOf(loggedOut).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(loggedOut.isFinishing());

        AppDriver.login("13800081004");
        Activity screen = openDownload();
        ExpandableListView list = screen.findViewById(R.id.expandableListView);
        View volume = list.getChildAt(list.getPositionForView(AppDriver.withText(list, "第二卷 回航")));
        // The group selector selects the whole second volume at once; the summed price shown
        // becomes 27 and the button offers recharge instead of download.
        AppDriver.click(volume.findViewById(R.id.layout_group_selector));
        assertEquals("27", ((android.widget.TextView) screen.findViewById(R.id.textView_chapter_download_money_count)).getText().toString());
        assertEquals("余额不足，去充值", button(screen));
        AppDriver.click(screen.findViewById(R.id.textView_chapter_download));
        // With the balance short, the download tap opens MoneyActivity for a result rather than
        // starting the service.
        assertEquals(MoneyActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
