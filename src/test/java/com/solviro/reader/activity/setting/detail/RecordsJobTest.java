/*
 * Robolectric test of the account record screens reached from the Mine tab. It logs in, makes one
 * sign-in, one recharge order and one chapter purchase through direct HTTP calls, then checks that
 * the orders, deals, per-book consumption, purchase detail, sign-in and shell screens show them.
 * The helpers read all texts in a window, pick calendar days counted from today, and tap list rows
 * after 300 ms have passed. The date checks at the end reuse the deals screen: a start after today
 * is refused with a toast, and a range that ends yesterday shows the empty view.
 */
package com.solviro.reader.activity.setting.detail;

import android.app.Activity;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ListView;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.common.thread.HttpUtils;
import com.solviro.reader.util.Constants;
import com.solviro.reader.view.CalendarPopupWindow;
import com.solviro.reader.widget.TabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import server.TestPayments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Top-up orders, deals by type, per-book consumption and its detail, shell records, over a date range. */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobTest {

    /**
     * Returns every text in the activity's window in the order AppDriver.texts gives them; the
     * test uses that order to find which row holds a label.
     */
    static List<String> texts(Activity activity) {
        return AppDriver.texts(activity.getWindow().getDecorView());
    }

    /** Opens the calendar of a date field and taps the day the given number of days from today. */
    static void pickDay(Activity activity, int dateField, int daysFromToday) {
        AppDriver.click(activity.findViewById(dateField));
        // The date field opens a CalendarPopupWindow on the application, and the cast fails if the
        // latest popup is of any other kind.
        CalendarPopupWindow calendar = (CalendarPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year boundaries, so -40 from the 10th of a month lands
        // in an earlier month, with the year changed if needed.
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        // The listener is called directly with Calendar's zero-based month, as a CalendarView
        // would pass it.
        calendar.onSelectedDayChange((CalendarView) calendar.getContentView().findViewById(R.id.calendar_view),
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // One second passes so the screen can reload its records for the new range before the
        // caller asserts.
        AppDriver.advance(1000);
    }

    static void tapRow(Activity activity, int list, int row) {
        // the user reads the list first: the records screens drop a search within 300 ms of the last
        AppDriver.advance(300);
        ListView listView = activity.findViewById(list);
        // The row index is passed as both position and id; it counts visible children, so a footer
        // occupies a row of its own.
        listView.performItemClick(listView.getChildAt(row), row, row);
        AppDriver.idle();
    }

    @Test
    public void ordersDealsPerBookConsumptionAndShellRecordsShowForTheChosenDates() {
        String mobile = "13900021001";
        Activity home = AppDriver.launch();
        AppDriver.login(mobile);
        // a day's sign-in on the web page, a recharge paid, a chapter bought
        HttpUtils.doPost(Constants.SERVER + "/apk/sign", Collections.<String, Object>emptyMap(), false);
        // An amount of 6 shows as +600 on the orders screen below, a factor of 100.
        HttpUtils.doPost(Constants.SERVER + "/pay/accounts/alipay4client", Collections.<String, Object>singletonMap("amount", 6), false);
        TestPayments.paid(mobile);
        // Buying chapter 10105 of book 101 makes the deals screen list a chapter purchase and the
        // per-book screen count one chapter.
        HttpUtils.doGet(Constants.SERVER + "/book/chapter/content/101?chapterId=10105&pay=one", false);
        AppDriver.click(((TabView) home.findViewById(R.id.tab_layout)).getChildAt(3));

        AppDriver.click(home.findViewById(R.id.mine_chargerecord));
        Activity orders = AppDriver.next();
        assertTrue(texts(orders).toString(), texts(orders).containsAll(java.util.Arrays.asList("渠道：支付宝", "未支付", "+600 柠檬币")));

        AppDriver.click(home.findViewById(R.id.mine_dealrecord));
        Activity deals = AppDriver.next();
        assertTrue(texts(deals).toString(), texts(deals).containsAll(java.util.Arrays.asList("小说章节购买", "签到奖励")));
        // The order of the two deal types is not fixed here, so the row comes from the texts: if
        // the purchase label comes after the sign-in label it is row 1, else row 0. The tap
        // further down uses the same rule with the labels swapped.
        tapRow(deals, R.id.list_view, texts(deals).indexOf("小说章节购买") > texts(deals).indexOf("签到奖励") ? 1 : 0);
        Activity perBook = AppDriver.next();
        assertTrue(texts(perBook).toString(), texts(perBook).containsAll(java.util.Arrays.asList("《雾港灯塔》", "共购买1章")));
        // the footer row under the one book ("no more") opens no book's detail
        tapRow(perBook, R.id.listview, 1);
        android.content.Intent opened = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // Either nothing was started or the intent has no component; a component would mean the
        // footer opened a screen.
        assertTrue(String.valueOf(opened), opened == null || opened.getComponent() == null);
        tapRow(perBook, R.id.listview, 0);
        Activity detail = AppDriver.next();
        assertTrue(texts(detail).toString(), texts(detail).contains("购买《雾港灯塔》第五章 雾散"));
        tapRow(deals, R.id.list_view, texts(deals).indexOf("签到奖励") > texts(deals).indexOf("小说章节购买") ? 1 : 0);
        Activity signs = AppDriver.next();
        assertTrue(texts(signs).toString(), texts(signs).contains("每日签到奖励10柠檬券"));

        // A start date one day after today is refused with the toast checked below.
        pickDay(deals, R.id.text_date_start, 1);
        assertEquals("起始日期不能大于今天", ShadowToast.getTextOfLatestToast());
        // Starting 40 days ago and ending yesterday leaves out today's records, so the empty view
        // shows.
        pickDay(deals, R.id.text_date_start, -40);
        pickDay(deals, R.id.text_date_end, -1);
        assertEquals(View.VISIBLE, deals.findViewById(R.id.empty_view).getVisibility());

        AppDriver.click(home.findViewById(R.id.mine_shell));
        Activity shell = AppDriver.next();
        // The shell screen gives the daily sign-in reward as the source of its record.
        assertTrue(texts(shell).toString(), texts(shell).contains("来源：每日签到奖励10柠檬券"));
    }
}
