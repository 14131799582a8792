/*
 * Exercises the bundle (discount) screen against the test server. openBundles starts
 * DiscountActivity and finishes its header WebView load by hand. buy presses a button found by its
 * text and confirms the dialog if one is open. money reads the account balance over HTTP. Both
 * tests log in before opening bundles, because buying and coupons depend on the account. The first
 * test checks the refusal, the recharge, a single charge and opening a bought book; the second
 * checks the coupon picker inside the confirm dialog.
 */
package com.solviro.reader.activity.lottery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.lottery.discount.DiscountActivity;
import com.solviro.reader.activity.lottery.discount.DiscountFragment;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.common.thread.HttpUtils;
import com.solviro.reader.util.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import server.TestPayments;

import static com.solviro.reader.activity.home.mine.MineJobTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bundle list, its coupons, buying (charged once; too little money leads to recharge), bought bundles. */
@RunWith(RobolectricTestRunner.class)
public class BundleJobTest {

    /** The bundle screen as its callers open it; its header page loads, as a WebView reports it. */
    static Activity openBundles() throws Exception {
        Activity bundles = AppDriver.open(Robolectric.buildActivity(DiscountActivity.class));
        // The fragment's WebView is read from its private field "webView" by reflection. Renaming
        // that field makes getDeclaredField throw NoSuchFieldException.
        Field header = DiscountFragment.class.getDeclaredField("webView");
        header.setAccessible(true);
        WebView web = (WebView) header.get(((FragmentActivity) bundles).getSupportFragmentManager().findFragmentById(R.id.fragment_discount));
        // The header request must carry a key query parameter after the header URL.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(Constants.ANDROID_URL_BALE_HEADER + "?key="));
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand with the last
        // URL to run what the screen does once the header has loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        AppDriver.idle();
        return bundles;
    }

    static void buy(Activity bundles, String button) {
        AppDriver.click(AppDriver.withText(bundles.getWindow().getDecorView(), button));
        // getLatestDialog returns the last dialog shown, which may be an older one already closed,
        // so the OK button is pressed only while the dialog shows. At least one dialog must have
        // been shown before this call, or the result is null.
        Dialog confirm = ShadowDialog.getLatestDialog();
        if (confirm.isShowing()) {
            AppDriver.click(confirm.findViewById(R.id.textView_bale_ok));
            AppDriver.idle();
        }
    }

    static int money() throws Exception {
        // The balance comes from the "money" field of the account JSON; getInt throws
        // JSONException if that field is missing.
        return new JSONObject(HttpUtils.doGet(Constants.SERVER + "/accounts/people", false)).getInt("money");
    }

    @Test
    public void aBundleIsBoughtOnceAfterARechargeAndItsBooksOpenInTheReader() throws Exception {
        String mobile = "13900023001";
        AppDriver.launch();
        AppDriver.login(mobile);
        Activity bundles = openBundles();
        assertTrue(AppDriver.texts(bundles.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("雾与星套餐", "雾港灯塔", "星河邮差")));
        buy(bundles, "立即抢购");
        // With no money on the account, the purchase is refused with an alert that offers to
        // recharge; its positive button must start MoneyActivity.
        AlertDialog recharge = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("余额不足，是否去充值？", shadowOf(recharge).getMessage().toString());
        AppDriver.click(recharge.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(MoneyActivity.class.getName(), started().getComponent().getClassName());

        // A recharge of amount 6 is posted to the payment endpoint, and TestPayments.paid then
        // settles it for this account so the second purchase succeeds.
        HttpUtils.doPost(Constants.SERVER + "/pay/accounts/alipay4client", Collections.<String, Object>singletonMap("amount", 6), false);
        TestPayments.paid(mobile);
        buy(bundles, "立即抢购");
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        // One purchase leaves 600 minus 30, that is 570.
        assertEquals(600 - 30, money());
        buy(bundles, "已购买");
        // The button now carries the bought label, and pressing it leaves the balance at 570: the
        // bundle is charged once.
        assertEquals(600 - 30, money());

        AppDriver.click(bundles.findViewById(R.id.text_toolbar_discount_bought));
        Activity bought = AppDriver.next();
        GridView books = (GridView) AppDriver.shown(bought.getWindow().getDecorView(), R.id.gridView_discount);
        // The second book in the bought grid must open ReadActivity with bookId 102.
        books.performItemClick(books.getChildAt(1), 1, 1);
        Intent reader = started();
        assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(102, reader.getIntExtra("bookId", 0));
    }

    @Test
    public void theUsersCouponsAreOfferedAndOneIsChosenForThePrice() throws Exception {
        AppDriver.launch();
        AppDriver.login("13800000001");
        Activity bundles = openBundles();
        // The button is clicked directly, not through buy, because the confirm dialog must stay
        // open for the coupon checks.
        AppDriver.click(AppDriver.withText(bundles.getWindow().getDecorView(), "立即抢购"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains("1张优惠券可用"));
        AppDriver.click(confirm.findViewById(R.id.layout_coupon));
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView coupons = list.findViewById(R.id.listView_coupon);
        assertTrue(AppDriver.texts(coupons).containsAll(java.util.Arrays.asList("优惠券 ¥5", "满20元使用")));
        AppDriver.click(list.findViewById(R.id.textView_coupon_ok));
        // Confirming a coupon in the popup leaves the purchase dialog open, now showing the
        // coupon's value 5.
        assertTrue(confirm.isShowing());
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains("5"));
    }
}
