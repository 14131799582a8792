/*
 * Robolectric tests of the home screen's tab at index 3. Logged in, the tab must show the user's
 * name and the balances that the server's /accounts/people returns, show the latest history book,
 * and open a screen for each entry. Logged out, some entries open the login screen, some show a
 * toast, and the sign entry still opens its page. Clearing the history must hide the recent row.
 * started() drains the application's queue of started intents. MonthlyJobTest imports it to check
 * which screen a click opened.
 */
package com.solviro.reader.activity.home.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.bookhistory.BookHistoryActivity;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.activity.setting.ConfigActivity;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.activity.setting.WebActivity;
import com.solviro.reader.activity.setting.detail.DealCheckActivity;
import com.solviro.reader.activity.setting.detail.OrderCheckActivity;
import com.solviro.reader.activity.setting.user.UserInfoActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.activity.shell.ShellDetailActivity;
import com.solviro.reader.common.thread.HttpUtils;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookHistoryService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.widget.TabView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.solviro.reader.activity.setting.user.LoginJobTest.comeBack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab (home tab 3) shows the user's balances from the server and opens each entry. */
@RunWith(RobolectricTestRunner.class)
public class MineJobTest {

    /** The next screen the app started (the system's permission screen aside). */
    public static Intent started() {
        // Each getNextStartedActivity call removes one intent from the queue. Intents with no
        // component are skipped, and the loop moves on to the next one. When the queue is empty
        // the result is null, and a test relies on that to assert that nothing was started.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    static Activity mineTab() {
        Activity home = AppDriver.launch();
        // Tabs count from 0, so child 3 is the fourth tab. Clicking it before the test logs in
        // means the tab first draws in a logged-out state.
        AppDriver.click(((TabView) home.findViewById(R.id.tab_layout)).getChildAt(3));
        return home;
    }

    @Test
    public void mineShowsTheServersBalancesAndEachEntryOpensItsScreen() throws Exception {
        Activity home = mineTab();
        // The login and the history entry below happen after the tab is already shown. The
        // assertions that follow depend on comeBack(home) making the tab show them.
        AppDriver.login("13800000001");
        Book read = new Book();
        read.setBookId(101);
        read.setBookName("雾港灯塔");
        BookHistoryService.addOrUpdateHistory(read);
        comeBack(home);
        // The expected balances come straight from the server's /accounts/people, so the test
        // compares the tab's text with whatever the server holds rather than with fixed numbers.
        JSONObject people = new JSONObject(HttpUtils.doGet(Constants.ANDROID_REQUEST_URL + "/accounts/people", false));
        assertEquals("青柠", ((TextView) home.findViewById(R.id.mine_user_name)).getText().toString());
        assertEquals(people.getString("money"), ((TextView) home.findViewById(R.id.account_baby)).getText().toString());
        assertEquals(people.getString("shell"), ((TextView) home.findViewById(R.id.account_shell)).getText().toString());

        // The recent row shows the added history book's name inside 《》.
        assertEquals("《雾港灯塔》", ((TextView) home.findViewById(R.id.textView_mine_recent)).getText().toString());
        AppDriver.click(home.findViewById(R.id.recent_read_layout));
        Intent reader = started();
        assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());
        // A missing bookId extra falls back to 0, so the assertion also fails when the extra is
        // absent.
        assertEquals(101, reader.getIntExtra("bookId", 0));
        // entries and screens are parallel arrays of 10 items each, and index i of one pairs with
        // index i of the other. For example, mine_btn_charge at index 2 maps to MoneyActivity, the
        // same screen as mine_money_btn at index 1.
        int[] entries = {R.id.mine_header, R.id.mine_money_btn, R.id.mine_btn_charge, R.id.mine_shell, R.id.mine_sign,
                R.id.mine_chargerecord, R.id.mine_dealrecord, R.id.mine_history, R.id.mine_edit, R.id.mine_settings};
        Class<?>[] screens = {UserInfoActivity.class, MoneyActivity.class, MoneyActivity.class, ShellDetailActivity.class,
                WebActivity.class, OrderCheckActivity.class, DealCheckActivity.class, BookHistoryActivity.class,
                WebActivity.class, ConfigActivity.class};
        // Each click has to start exactly one screen with a component. If started() returned null
        // here, the getComponent call would throw instead of failing the assertion cleanly.
        for (int i = 0; i < entries.length; i++) {
            AppDriver.click(home.findViewById(entries[i]));
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }
    }

    @Test
    public void loggedOutTheHeaderLeadsToLoginAndAccountEntriesAskForIt() {
        Activity home = mineTab();
        // With no login, the header opens the login screen instead of the user info screen.
        AppDriver.click(home.findViewById(R.id.mine_header));
        assertEquals(UserLoginActivity.class.getName(), started().getComponent().getClassName());
        // The next three entries show a toast and start nothing. Each assertion reads only the
        // latest toast, so each one is checked right after its own click.
        AppDriver.click(home.findViewById(R.id.mine_money_btn));
        assertEquals("请先登录再充值", ShadowToast.getTextOfLatestToast());
        AppDriver.click(home.findViewById(R.id.mine_chargerecord));
        assertEquals("请先登录再查看充值记录", ShadowToast.getTextOfLatestToast());
        AppDriver.click(home.findViewById(R.id.mine_dealrecord));
        assertEquals("请先登录再查看消费记录", ShadowToast.getTextOfLatestToast());
        // The header's intent was already taken by the check above. A null here shows that none of
        // the three account entries started a screen.
        assertNull(started());
        AppDriver.click(home.findViewById(R.id.mine_sign));
        // The sign entry works without a login and passes its page as the loadUrl extra, made of
        // SERVER plus /apk/sign.
        assertEquals(Constants.SERVER + "/apk/sign", started().getStringExtra("loadUrl"));
    }

    @Test
    public void aClearedHistoryLeavesNoRecentBook() {
        Activity home = mineTab();
        Book read = new Book();
        read.setBookId(101);
        read.setBookName("雾港灯塔");
        BookHistoryService.addOrUpdateHistory(read);
        comeBack(home);
        // The history is added first and shown through comeBack. Only then is it cleared and shown
        // again, so the test covers a row that goes from visible to hidden.
        BookHistoryService.delHistoryAll();
        comeBack(home);
        // GONE, not INVISIBLE, is the expected state, so the row takes up no space.
        assertEquals(View.GONE, home.findViewById(R.id.recent_read_layout).getVisibility());
    }
}
