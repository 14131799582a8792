/*
 * Opens the wallet from the Mine tab as a signed-in user and pays three ways, each answered unpaid
 * or cancelled, then checks the toasts and the balance; a second test marks the user a visitor and
 * expects to be asked to bind a phone first. openWallet launches, signs in, picks tab 3 and opens
 * the money screen. answer passes a payment screen's result back to the wallet.
 */
package com.solviro.reader.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.userinfo.BindPhoneActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.widget.TabView;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.solviro.reader.activity.home.mine.MineJobTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet's products and the three payment channels, each answering unpaid; the visitor's bind-phone ask. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobTest {

    static Activity openWallet(String mobile) {
        Activity home = AppDriver.launch();
        AppDriver.login(mobile);
        // The tab at index 3 holds the page with the wallet button.
        AppDriver.click(((TabView) home.findViewById(R.id.tab_layout)).getChildAt(3));
        AppDriver.click(home.findViewById(R.id.mine_money_btn));
        return AppDriver.next();
    }

    /** The payment screen the wallet opened answers, and its answer is handed back. */
    static void answer(Activity wallet) {
        // The pay screen is started for a result: its request is taken first, then the screen
        // itself, and its result code and data are handed to the wallet by hand.
        IntentForResult pay = shadowOf(wallet).getNextStartedActivityForResult();
        Activity screen = AppDriver.next();
        shadowOf(wallet).receiveResult(pay.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppDriver.idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachChannelMakesAServerOrderThatIsAnsweredUnpaidAndTheBalanceIsRefreshed() {
        Activity wallet = openWallet("13900020001");
        assertEquals("30元", text(wallet, R.id.tv_money_two));
        assertEquals("送300柠檬券", text(wallet, R.id.tv_coupon_two));
        // The second product (30元, with 300 coupons) is paid through the default channel first.
        AppDriver.click(wallet.findViewById(R.id.charge_btn_2));
        AppDriver.click(wallet.findViewById(R.id.pay_btn));
        answer(wallet);
        assertEquals("未支付", ShadowToast.getTextOfLatestToast());

        // WeChat is installed before it is picked; the started intent targets the com.tencent.mm
        // package and carries a prepay id beginning with "wx".
        AppDriver.installWeChat();
        AppDriver.click(wallet.findViewById(R.id.lemon_pay_wx));
        AppDriver.click(wallet.findViewById(R.id.pay_btn));
        Intent toWeChat = started();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertTrue(toWeChat.getStringExtra("_wxapi_payreq_prepayid").startsWith("wx"));
        // WeChat answers as its SDK does: the user left the payment
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        // The answer reuses the prepay id that was sent, so it matches the order; the entry screen
        // finishes, shows 充值取消, and the balance stays "0".
        resp.prepayId = toWeChat.getStringExtra("_wxapi_payreq_prepayid");
        AppDriver.weChatAnswers(wallet, "com.lemon.reader.wxapi.WXPayEntryActivity", resp);
        assertTrue(AppDriver.next().isFinishing());
        assertEquals("充值取消", ShadowToast.getTextOfLatestToast());
        AppDriver.idle();
        assertEquals("0", text(wallet, R.id.money_text_view));

        // With this flag set, the WeChat payment opens a pay screen started for a result, as the
        // first channel does, and it is again answered unpaid.
        ConfigService.saveValue("config_weixin_pay_use_wft", true);
        AppDriver.click(wallet.findViewById(R.id.pay_btn));
        answer(wallet);
        assertEquals("未支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVisitorIsAskedToBindAPhoneBeforePaying() {
        // The visitor-login flag is saved before the wallet opens, and setVisitor(true) comes
        // after openWallet's login, so the user counts as a visitor when paying.
        ConfigService.saveValue("visiterLogin", true);
        Activity wallet = openWallet("13900020002");
        ReaderApplication.getInstance().setVisitor(true);
        AppDriver.click(wallet.findViewById(R.id.pay_btn));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("游客充值", shadowOf(ask).getTitle().toString());
        // In the 游客充值 dialog, the negative button is the one that starts BindPhoneActivity.
        AppDriver.click(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(BindPhoneActivity.class.getName(), started().getComponent().getClassName());
    }
}
