/*
 * Robolectric tests of the message centre, feedback and chat bot screens. The first logs in as one
 * user to add a comment, as a second to reply to it, then as the first again, and checks the
 * centre's rows and unread counts, the clear-unread action, the notice list and the path from a
 * reply to the review detail. The feedback tests check when the send button is enabled, that a
 * sent entry survives a reopen and gets an answer, and that a logged-out user is sent to login.
 * The chat test checks an answer, a refused input and which lines a new chat screen shows again.
 */
package com.solviro.reader.activity.setting.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.home.mine.chat.AutoChatActivity;
import com.solviro.reader.activity.review.ReviewDetailActivity;
import com.solviro.reader.activity.setting.FeedbackActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages (the message centre as the settings screen opens it), feedback and the chat
 * bot.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Test
    public void theCentreCountsEachTypeReadsAllAndOpensNoticesAndARepliedComment() throws Exception {
        AppDriver.launch();
        AppDriver.login("13900012801");
        // The comment goes to id 102 with objectType 2; the id the server gives it is read from
        // data.id so that the reply and the later detail intent can refer to it.
        int comment = new JSONObject(post("/comment/add/102", "objectType", 2, "content", "想给小满寄一封信"))
                .getJSONObject("data").getInt("id");
        AppDriver.login("13900012802");
        // A reply from a second user is what puts an entry in the first user's centre, which shows
        // the replier as 读者2802, from the last four digits of that number.
        post("/reply/add/" + comment, "content", "我也想");
        AppDriver.login("13900012801");

        Activity centre = AppDriver.open(Robolectric.buildActivity(MessageCenterActivity.class));
        ListView types = centre.findViewById(R.id.listView_message);
        // Row 0 is the notice type with 2 unread, and row 1 shows the latest reply with a count of
        // 1; row reads the listed TextViews in the given order.
        assertEquals(Arrays.asList("通知", "2"), row(types, 0, R.id.textView_message_center_title, R.id.textView_message_center_num));
        assertEquals(Arrays.asList("读者2802 回复了您：我也想", "1"), row(types, 1, R.id.textView_message_center_content, R.id.textView_message_center_num));
        AppDriver.click(centre.findViewById(R.id.text_toolbar_message_center_clear_unread));
        // After clear-unread, the count view of row 0 is no longer shown.
        assertFalse(types.getChildAt(0).findViewById(R.id.textView_message_center_num).isShown());

        types.performItemClick(types.getChildAt(0), 0, 0);
        List<String> notices = AppDriver.texts(AppDriver.next().getWindow().getDecorView());
        assertTrue(notices.contains("欢迎来到柠檬阅读，新用户登录即送柠檬券。"));

        types.performItemClick(types.getChildAt(1), 1, 1);
        ListView replies = AppDriver.next().findViewById(R.id.listView_reply);
        assertTrue(AppDriver.texts(replies).contains("我也想"));
        replies.performItemClick(replies.getChildAt(0), 0, 0);
        // The detail intent is read from the application's queue and must carry the comment id
        // obtained above.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReviewDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(comment, detail.getIntExtra("commentId", 0));
        // the detail screen's title is the book's name
        Activity shown = AppDriver.open(Robolectric.buildActivity(ReviewDetailActivity.class, detail));
        assertEquals("星河邮差", ((android.widget.TextView) shown.findViewById(R.id.text_toolbar_title)).getText().toString());
    }

    @Test
    public void anEmptyFeedbackIsRefusedAndAWrittenOneIsSentAndAnswered() {
        AppDriver.launch();
        AppDriver.login("13900012901");
        Activity centre = AppDriver.open(Robolectric.buildActivity(MessageCenterActivity.class));
        ListView types = centre.findViewById(R.id.listView_message);
        // Row 2 of the type list opens the screen with the feedback input.
        types.performItemClick(types.getChildAt(2), 2, 2);
        Activity feedback = AppDriver.next();
        EditText input = feedback.findViewById(R.id.editText_comment);
        View send = feedback.findViewById(R.id.button_send);
        assertFalse(send.isEnabled());
        input.setText("好");
        // One character keeps send disabled, just as an empty field does.
        assertFalse(send.isEnabled());

        input.setText("找不到书架同步");
        AppDriver.click(send);
        assertTrue(AppDriver.texts(feedback.findViewById(R.id.listView_feedback)).contains("找不到书架同步"));
        // A fresh FeedbackActivity reloads the list, which now holds both the sent entry and the
        // answer to it.
        Activity again = AppDriver.open(Robolectric.buildActivity(FeedbackActivity.class));
        assertTrue(AppDriver.texts(again.findViewById(R.id.listView_feedback)).containsAll(
                Arrays.asList("找不到书架同步", "已收到您的反馈，我们会尽快处理。")));
    }

    @Test
    public void feedbackWithoutALoginSendsToTheLoginScreen() {
        AppDriver.launch();
        Activity feedback = AppDriver.open(Robolectric.buildActivity(FeedbackActivity.class));
        // Opening feedback while logged out shows this toast and starts the login screen.
        assertEquals("请先登录再反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(UserLoginActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theChatBotAnswersAndTheConversationIsKept() {
        AppDriver.launch();
        Activity chat = AppDriver.open(Robolectric.buildActivity(AutoChatActivity.class));
        say(chat, "你好");
        assertTrue(AppDriver.texts(chat.findViewById(R.id.message_chat_listview)).contains("你好呀，我是柠檬小助手，有什么可以帮你？"));
        // Input containing ## is refused with a toast and is not among the lines a new chat screen
        // shows.
        say(chat, "测试##");
        assertEquals("输入有误", ShadowToast.getTextOfLatestToast());

        Activity again = AppDriver.open(Robolectric.buildActivity(AutoChatActivity.class));
        List<String> shown = AppDriver.texts(again.findViewById(R.id.message_chat_listview));
        // The answer must come right after the question; if the question were missing, indexOf
        // would return -1 and get(0) would be checked instead.
        int question = shown.indexOf("你好");
        assertEquals("你好呀，我是柠檬小助手，有什么可以帮你？", shown.get(question + 1));
        assertFalse(shown.contains("测试##"));
    }

    private static void say(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.input_sms)).setText(text);
        AppDriver.click(chat.findViewById(R.id.send_sms));
    }

    /**
     * Reads the text of each given view id within the child at position, in the order of ids;
     * position counts visible children only.
     */
    private static List<String> row(ListView list, int position, int... ids) {
        List<String> texts = new java.util.ArrayList<>();
        for (int id : ids) {
            texts.add(((android.widget.TextView) list.getChildAt(position).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** A POST with the app's session, as the app's screens and web pages send it; its reply. */
    public static String post(String url, Object... params) {
        AtomicReference<String> reply = new AtomicReference<>();
        // The handler runs on the main looper and keeps the string form of msg.obj as the reply,
        // so a null object becomes "null".
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            reply.set(String.valueOf(msg.obj));
            return true;
        });
        Map<String, Object> map = new HashMap<>();
        // params alternate key and value; an odd count throws ArrayIndexOutOfBoundsException when
        // it reaches the last key.
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        new StringSyncThread(handler, url, 0, map).execute(EnumMethodType.POST);
        // Running the main looper until idle delivers the handler's message; without it
        // reply.get() would still be null.
        AppDriver.idle();
        return reply.get();
    }
}
