/*
 * Tests the reader's share popup. The WeChat button's started intent is rebuilt into a
 * SendMessageToWX request and its scene, title and chapter link are checked. The QQ buttons are
 * only tapped. Weibo needs two taps before its own dialog fragment posts the typed words. Cancel
 * closes the popup. nextTo finds the activity started for a given package among the ones the
 * reader starts.
 */
package com.solviro.reader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.setting.Hooked.HookedDetailActivity;
import com.solviro.reader.util.Constants;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Tries at most 50 times, advancing AppDriver by 100 between tries. Started intents for other
     * packages are consumed and skipped, and null is returned if none matches.
     */
    static Intent nextTo(Activity activity, String pkg) {
        for (int i = 0; i < 50; i++) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && pkg.equals(intent.getComponent().getPackageName())) {
                return intent;
            }
            AppDriver.advance(100);
        }
        return null;
    }

    @Test
    public void theReaderSharesTheChapterLinkToWeChatAndTheOtherButtonsAnswer() {
        AppDriver.startServer();
        // Makes WeChat available so that sharing can start its activity.
        AppDriver.installWeChat();
        // The book id 301 and chapter id 30102 given here reappear in the shared link checked
        // below.
        Activity reader = AppDriver.open(Robolectric.buildActivity(HookedDetailActivity.class,
                new Intent().putExtra("bookId", 301).putExtra("bookName", "午夜便利店").putExtra("chapterId", 30102)));
        AppDriver.click(reader.findViewById(R.id.hooked_toolbar_share));
        // The popup is the latest PopupWindow recorded by the Robolectric application shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        AppDriver.click(popup.getContentView().findViewById(R.id.btn_share_weixin_friend));
        // Rebuilds the request from the extras of the intent started for com.tencent.mm; the
        // asserted scene is Timeline.
        SendMessageToWX.Req req = new SendMessageToWX.Req(nextTo(reader, "com.tencent.mm").getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("午夜便利店", req.message.title);
        assertEquals("http://m." + Constants.SITE_DOMAIN + "/dialogue/book/301/30102",
                ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // Nothing is asserted for the QQ buttons; the same popup is still used afterwards.
        for (int id : new int[]{R.id.btn_share_qq, R.id.btn_share_qq_zone}) {
            AppDriver.click(popup.getContentView().findViewById(id));
        }
        // Weibo: the first tap signs in and keeps the token, the next opens the app's own dialog
        AppDriver.click(popup.getContentView().findViewById(R.id.btn_share_sina));
        AppDriver.click(popup.getContentView().findViewById(R.id.btn_share_sina));
        // The Weibo dialog is found as the fragment tagged "shareBook" and shows the book name in
        // 《》.
        View weibo = ((FragmentActivity) reader).getSupportFragmentManager().findFragmentByTag("shareBook").getView();
        assertTrue(AppDriver.texts(weibo).contains("《午夜便利店》"));
        ((EditText) weibo.findViewById(R.id.say_words)).setText("深夜必读");
        AppDriver.click(weibo.findViewById(R.id.share_btn));
        assertEquals("发送微博成功", ShadowToast.getTextOfLatestToast());
        // the app logs Weibo's answer: the status posted with the user's words
        assertTrue(ShadowLog.getLogsForTag("ShareBookListener").stream().anyMatch(l -> l.msg.contains("-- 深夜必读 ")));
        AppDriver.click(popup.getContentView().findViewById(R.id.btn_share_cancel));
        // Cancel dismisses the popup.
        assertTrue(!popup.isShowing());
    }
}
