/*
 * Robolectric tests of login, registration and password reset, started from home's Mine tab
 * through openLogin or by building UserLoginActivity directly. The phone test creates a user with
 * a shelf book, logs out, then logs in with the SMS code and checks the 60-second countdown, the
 * result code, the saved cookie, the shelf reload and the Mine header. Other tests cover QQ login,
 * a WeChat response delivered to the app's callback activity, a single login form after
 * recreation, the checks on numbers and codes, registration by phone, and a reset by phone.
 * ProfileJobTest also uses type.
 */
package com.solviro.reader.activity.setting.user;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.HttpUtils;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.widget.TabView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login by phone and SMS code, QQ and WeChat, register; the rules and the ended session. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /** From home's Mine tab to the login screen, as a logged-out user taps it. */
    public static Activity openLogin(Activity home) {
        // Child 3 of the tab bar is the Mine tab; tapping its header while logged out opens the
        // login screen, which AppDriver.next returns.
        AppDriver.click(((TabView) home.findViewById(R.id.tab_layout)).getChildAt(3));
        AppDriver.click(home.findViewById(R.id.mine_header));
        return AppDriver.next();
    }

    /** What the system does when the user comes back to a screen. */
    public static void comeBack(Activity activity) {
        // Pause comes before resume to keep a valid lifecycle order; idle then runs whatever
        // onResume posted.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        AppDriver.idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void phoneAndSmsCodeLogInKeepTheSessionReloadTheShelfAndMineShowsTheUser() {
        String mobile = "13900017001";
        AppDriver.startServer();
        AppDriver.login(mobile);
        // Book 102 is put on the server shelf before logout, so the later login must bring it back
        // into the local shelf.
        HttpUtils.doPost(Constants.ANDROID_REQUEST_URL + "/home/shelf/add", Collections.<String, Object>singletonMap("bookId", 102), false);
        ReaderApplication.getInstance().logout();

        Activity home = AppDriver.launch();
        Activity login = openLogin(home);
        type(login, R.id.email, mobile);
        AppDriver.click(login.findViewById(R.id.register_get_code));
        TextView countdown = login.findViewById(R.id.register_get_code);
        // Right after the tap the label shows a count in the fifties (50 to 59 seconds left) and
        // the button is not clickable.
        assertTrue(countdown.getText().toString().matches("还有5\\d秒") && !countdown.isClickable());
        // Sixty seconds end the countdown, and the button gets its label back.
        AppDriver.advance(60000);
        assertEquals("获取验证码", countdown.getText().toString());
        // StandInServer.sentCode gives the code recorded for the number, so the login uses the
        // right one.
        type(login, R.id.password, StandInServer.sentCode(mobile));
        AppDriver.click(login.findViewById(R.id.login_button));

        assertTrue(login.isFinishing());
        // 1 is the result code the caller receives on success.
        assertEquals(1, shadowOf(login).getResultCode());
        assertTrue(ConfigService.getStringValue("cookie").startsWith("sid="));
        // The shelf reloads after login; two seconds pass before its first id is read.
        AppDriver.advance(2000);
        assertEquals(102, (int) BookService.listBookShelfIds().get(0));
        comeBack(home);
        assertTrue(AppDriver.texts(home.findViewById(R.id.mine_header)).contains("读者7001"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.imageView_home_dote_mine).getVisibility());
    }

    @Test
    public void qqAndWeChatReachTheServersThirdPartyLogin() {
        Activity login = openLogin(AppDriver.launch());
        // The QQ button completes a login with no callback from the test and leaves a positive
        // user id.
        AppDriver.click(login.findViewById(R.id.tvQq));
        assertTrue(login.isFinishing());
        int qqUser = ReaderApplication.getInstance().getMyUserId();
        assertTrue(qqUser > 0);

        ReaderApplication.getInstance().logout();
        login = AppDriver.open(Robolectric.buildActivity(UserLoginActivity.class));
        AppDriver.click(login.findViewById(R.id.tvWx));
        // With no WeChat installed the button only shows a toast, so the response is then
        // delivered by hand.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // WeChat answers the sign-in to the app's callback activity, as its SDK sends it
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-17";
        AppDriver.weChatAnswers(login, "com.lemon.reader.wxapi.WXEntryActivity", resp);
        // The callback activity finishes once it has handled the response; idle then lets the
        // login screen finish too.
        assertTrue(AppDriver.next().isFinishing());
        AppDriver.idle();
        assertTrue(login.isFinishing());
        // The new user's name is 书友 followed by the first four characters of the code, wx-c from
        // wx-code-17.
        assertEquals("书友wx-c", ConfigService.getStringValue("userName"));
        assertNotEquals(qqUser, ReaderApplication.getInstance().getMyUserId());
    }

    @Test
    public void turningThePhoneKeepsOneLoginForm() {
        AppDriver.launch();
        ActivityController<UserLoginActivity> controller = Robolectric.buildActivity(UserLoginActivity.class);
        AppDriver.open(controller);
        // recreate rebuilds the activity as a rotation does; each login container must still hold
        // exactly one child, so neither form is added twice.
        controller.recreate();
        AppDriver.idle();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fly_solviro_login)).getChildCount());
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fly_third_login)).getChildCount());
    }

    @Test
    public void phoneNumbersAndCodesAreCheckedBeforeLogin() {
        Activity login = openLogin(AppDriver.launch());
        View getCode = login.findViewById(R.id.register_get_code);
        AppDriver.click(getCode);
        // An empty field gets the first toast; a 7-digit number gets the second, and no code is
        // recorded for it.
        assertEquals("请输入邮箱或手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.email, "1380000");
        AppDriver.click(getCode);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(null, StandInServer.sentCode("1380000"));

        type(login, R.id.email, "13900017003");
        AppDriver.click(getCode);
        // The wrong code is whichever of 000000 and 111111 differs from the code sent, so the
        // login fails whatever code was issued.
        type(login, R.id.password, "000000".equals(StandInServer.sentCode("13900017003")) ? "111111" : "000000");
        AppDriver.click(login.findViewById(R.id.login_button));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(ReaderApplication.getInstance().userIsLogin());
    }

    @Test
    public void registeringByPhoneLogsTheNewUserIn() {
        Activity login = openLogin(AppDriver.launch());
        AppDriver.click(login.findViewById(R.id.register_phone));
        Activity register = AppDriver.next();
        type(register, R.id.register_phone, "13900017004");
        AppDriver.click(register.findViewById(R.id.register_get_code));
        AppDriver.click(register.findViewById(R.id.layout_agreement));
        type(register, R.id.register_verify, StandInServer.sentCode("13900017004"));
        type(register, R.id.register_pass, "secret17");
        AppDriver.click(register.findViewById(R.id.register_btn));
        assertTrue(register.isFinishing());
        // The login screen started registration for a result; handing the register screen's result
        // code back to it, with no data, makes the login screen finish.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, shadowOf(register).getResultCode(), null);
        assertTrue(login.isFinishing());
        // The name 读者7004 comes from the last four digits of the registered number.
        assertEquals("读者7004", ConfigService.getStringValue("userName"));
    }

    @Test
    public void aForgottenPasswordIsResetByPhone() {
        Activity home = AppDriver.launch();
        AppDriver.login("13900017006");
        // The user exists on the server before logout, so the reset has an account to change.
        ReaderApplication.getInstance().logout();
        Activity login = openLogin(home);
        AppDriver.click(login.findViewById(R.id.text_password_forget));
        Activity forget = AppDriver.next();
        AppDriver.click(forget.findViewById(R.id.radio_btn_verify_phone));
        type(forget, R.id.ver_text_phone, "13900017006");
        AppDriver.click(forget.findViewById(R.id.ver_text_get_code));
        type(forget, R.id.ver_text_code, StandInServer.sentCode("13900017006"));
        type(forget, R.id.ver_text_pass, "reset176");
        AppDriver.click(forget.findViewById(R.id.ver_btn_send));
        assertEquals("密码已修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(forget.isFinishing());
    }
}
