package com.solviro.reader.activity.home.monthly;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.home.UserSteps;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.HttpUtils;
import com.solviro.reader.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.TestPayments;

import static com.solviro.reader.activity.home.mine.MineJobTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25: the monthly VIP screen's plans, bought with coins; an ended session answered ac-62 (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class MonthlyJobTest {

    static List<String> texts(Activity activity) {
        return AppDriver.texts(activity.getWindow().getDecorView());
    }

    /** Taps a plan's price and confirms the purchase in the dialog that asks. */
    static void buy(Activity vip, String price) {
        AppDriver.click(AppDriver.withText(vip.getWindow().getDecorView(), price));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        AppDriver.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        AppDriver.idle();
    }

    @Test
    public void aPlanIsBoughtWithCoinsAndTheVipDaysShow() {
        String mobile = "13900025001";
        AppDriver.launch();
        AppDriver.login(mobile);
        HttpUtils.doPost(Constants.SERVER + "/pay/accounts/alipay4client", Collections.<String, Object>singletonMap("amount", 30), false);
        TestPayments.paid(mobile);
        Activity vip = AppDriver.open(Robolectric.buildActivity(MonthlyDetailActivity.class));
        assertTrue(texts(vip).containsAll(java.util.Arrays.asList("您还不是包月用户", "包月一个月", "包月三个月", "推荐", "1500柠檬币")));
        buy(vip, "1500柠檬币");
        assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
        AppDriver.idle();
        assertTrue(texts(vip).contains("包月剩余30天"));
        buy(vip, "4000柠檬币");
        assertEquals("余额不足，请充值", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEndedSessionAnswersAc62AndTheScreenLogsOutToLogin() {
        AppDriver.launch();
        AppDriver.login("13900025002");
        Activity vip = AppDriver.open(Robolectric.buildActivity(MonthlyDetailActivity.class));
        ReaderApplication.getInstance().setCookiesStr("sid=ended");
        buy(vip, "1500柠檬币");
        assertFalse(ReaderApplication.getInstance().userIsLogin());
        assertEquals(UserLoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void theChannelListsTheVipBooksASearchFindsOneByWordAndABookOpensItsDetail() {
        AppDriver.launch();
        Activity channel = AppDriver.open(Robolectric.buildActivity(MonthlyActivity.class));
        assertTrue(texts(channel).containsAll(Arrays.asList("包月书库", "山城少年", "何川", "月面列车")));
        assertFalse(texts(channel).contains("雾港灯塔"));

        AppDriver.click(channel.findViewById(R.id.layout_monthly_search));
        Activity search = AppDriver.next();
        EditText box = search.findViewById(R.id.edit_text);
        box.setText("月面"); // the search runs as the user types
        AppDriver.idle();
        assertTrue(texts(search).contains("月面列车"));
        assertFalse(texts(search).contains("山城少年"));
        box.setText("没有这本");
        AppDriver.idle();
        assertTrue(texts(search).contains("没有找到相关书籍"));

        UserSteps.tap(channel.getWindow().getDecorView(), "山城少年");
        Intent detail = shadowOf(channel).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(104, detail.getSerializableExtra("bookId"));
    }

    /** The seed's two VIP books as the sort screen lists them, in its order. */
    static List<String> vipBooks(Activity sort) {
        List<String> shown = new ArrayList<>(texts(sort));
        shown.retainAll(Arrays.asList("山城少年", "月面列车"));
        return shown;
    }

    @Test
    public void theSortScreenFiltersByWordsAndOrdersByThemAndItsBuyButtonOpensThePlans() {
        AppDriver.launch();
        AppDriver.login("13900025003");
        Activity sort = AppDriver.open(Robolectric.buildActivity(MonthlySortActivity.class));
        assertEquals(Arrays.asList("山城少年", "月面列车"), vipBooks(sort));
        AppDriver.click(sort.findViewById(R.id.rbtn_words_2)); // 30-50万字: none so long
        assertEquals(Collections.emptyList(), vipBooks(sort));
        AppDriver.click(sort.findViewById(R.id.rbtn_words_1));
        AppDriver.click(sort.findViewById(R.id.rbtn_order_6)); // by words, the longer first
        assertEquals(Arrays.asList("月面列车", "山城少年"), vipBooks(sort));

        AppDriver.click(sort.findViewById(R.id.text_toolbar_buyMonthly));
        assertEquals(MonthlyDetailActivity.class.getName(), shadowOf(sort).getNextStartedActivity().getComponent().getClassName());
    }
}
