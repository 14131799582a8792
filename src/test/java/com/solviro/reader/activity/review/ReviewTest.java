/*
 * Drives the book and chapter comment screens end to end under Robolectric, against a server that
 * is started before each test. Each test opens a screen from an intent, acts through its views,
 * and uses await to wait until a row with the expected text appears or disappears. The row helper
 * finds a shown row by its text. returnTo hands a finishing screen's result back to the screen
 * that started it. post sends text through the app's own StringSyncThread, so comments and replies
 * can be seeded without going through the UI. Because login runs before every test, each post and
 * each screen acts as the same signed-in account.
 */
package com.solviro.reader.activity.review;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.mvp.adapter.ReviewListAdapter;
import com.solviro.reader.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comments: a book's and a chapter's lists, opened with the intents the book detail, the reader and a push build. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    /**
     * Runs before every test: the server is started first and the account signs in after it, so
     * each test begins signed in.
     */
    @Before
    public void login() {
        AppDriver.startServer();
        AppDriver.login("13800000001");
    }

    /** Lets the screens run until the answer the user waits for is shown (the server may be slow). */
    private static void await(BooleanSupplier shown) {
        AppDriver.waitFor(shown);
        // Checking again after the wait means a wait that gives up without the condition fails the
        // test instead of letting it go on.
        assertTrue(shown.getAsBoolean());
    }

    /** The shown row holding the text, or null. */
    private static View row(ViewGroup list, String text) {
        // Only the list's current children are scanned, so a row that is scrolled away or not yet
        // laid out counts as absent; callers use both the null and the non-null result as wait
        // conditions.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The finished screen hands its result to the one that started it, as the system does. */
    private static void returnTo(Activity caller, Activity finished) {
        await(finished::isFinishing);
        // The result is handed over by hand: the finished screen's request intent, result code and
        // result intent go to the caller, and idle then lets the caller act on them.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppDriver.idle();
    }

    @Test
    public void aBookCommentIsWrittenOpenedRepliedToAndDeletedByItsAuthor() {
        // objectType 2 opens a book's list here; the chapter tests use 4 with a chapter id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewListActivity.class)
                .putExtra("objectId", 104).putExtra("objectType", 2).putExtra("name", "山城少年");
        Activity list = AppDriver.open(Robolectric.buildActivity(ReviewListActivity.class, intent));
        AppDriver.click(list.findViewById(R.id.img_edit_review));
        Activity edit = AppDriver.next();
        ((EditText) edit.findViewById(R.id.content)).setText("山城的台阶写得真好");
        AppDriver.click(edit.findViewById(R.id.button_send));
        // The list is checked for the new comment only after the editor has finished and its
        // result has reached the list.
        returnTo(list, edit);
        RecyclerView comments = list.findViewById(R.id.recycler_view);
        await(() -> row(comments, "山城的台阶写得真好") != null);

        // Tapping the comment row opens its detail screen, and the reply sent there shows in that
        // screen's own recycler.
        AppDriver.click(row(comments, "山城的台阶写得真好"));
        Activity detail = AppDriver.next();
        ((EditText) detail.findViewById(R.id.editText_comment)).setText("同感");
        AppDriver.click(detail.findViewById(R.id.button_send));
        await(() -> row((RecyclerView) detail.findViewById(R.id.recycler_view), "同感") != null);

        // shown searches the whole window for the delete control; the dialog's positive button
        // confirms, and the list then loses the comment row.
        AppDriver.click(AppDriver.shown(detail.getWindow().getDecorView(), R.id.review_delete));
        AppDriver.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        returnTo(list, detail);
        await(() -> row(comments, "山城的台阶写得真好") == null);
    }

    @Test
    public void aChapterCommentIsPostedLikedAndDeletedByItsAuthor() {
        // Only chapterId is put on the intent, as a push does.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), ChapterReviewActivity.class).putExtra("chapterId", 10102);
        ChapterReviewActivity screen = AppDriver.open(Robolectric.buildActivity(ChapterReviewActivity.class, push));
        ((EditText) screen.findViewById(R.id.editText_comment)).setText("信封上的邮戳好古老");
        AppDriver.click(screen.findViewById(R.id.button_send));
        ListView list = screen.findViewById(R.id.chapter_review_list);
        await(() -> row(list, "信封上的邮戳好古老") != null);

        // goodImg is the like checkbox; the count it leads to is read back from the server.
        AppDriver.click(row(list, "信封上的邮戳好古老").findViewById(R.id.goodImg));
        ChapterReviewFragment fragment = (ChapterReviewFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_chapter_review);
        // Each try refreshes and idles before reading the row again, so the wait sees fresh data;
        // it matches only when the row exists and its count text is exactly "1".
        await(() -> {
            fragment.chapterReplyCtrl.onRefresh(); // the user pulls the list down
            AppDriver.idle();
            View row = row(list, "信封上的邮戳好古老");
            return row != null && "1".contentEquals(((TextView) row.findViewById(R.id.goodCount)).getText());
        });
        View liked = row(list, "信封上的邮戳好古老");
        assertTrue(((CheckBox) liked.findViewById(R.id.goodImg)).isChecked());

        // The row's own delete control is confirmed through the dialog's positive button, the same
        // way as the book comment.
        AppDriver.click(liked.findViewById(R.id.chapter_review_delete));
        AppDriver.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        await(() -> row(list, "信封上的邮戳好古老") == null);
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditReviewActivity.class)
                .putExtra("objectId", 105).putExtra("objectType", 2);
        Activity edit = AppDriver.open(Robolectric.buildActivity(EditReviewActivity.class, intent));
        ((EditText) edit.findViewById(R.id.content)).setText("   ");
        View send = edit.findViewById(R.id.button_send);
        // Three spaces count as empty, so the send button stays disabled, and even a forced click
        // must open no dialog.
        assertFalse(send.isEnabled());
        send.performClick();
        AppDriver.idle();
        assertEquals("nothing is sent", null, ShadowDialog.getLatestDialog());
    }

    /** A comment sent as the chapter comment input sends it. */
    private static void comment(int chapterId, String content) {
        // objectType=4 goes in the query string, so chapterId names the chapter the comment
        // belongs to.
        post("/comment/add/" + chapterId + "?objectType=4", content);
    }

    /** What the server answers to a text posted as the app posts it. */
    private static JSONObject post(String url, String content) {
        // answer starts null; compareAndSet stores only the first message's obj, as a string, and
        // "|| true" makes the callback report the message as handled.
        final AtomicReference<Object> answer = new AtomicReference<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> answer.compareAndSet(null, String.valueOf(msg.obj)) || true);
        Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        new StringSyncThread(handler, url, 0, params).execute(EnumMethodType.POST);
        // The loop has no cap: it ends only when the handler has stored an answer, advancing the
        // clock by 16 on each pass.
        while (answer.get() == null) {
            AppDriver.advance(16);
        }
        // Callers read the new record's id from its "data" object.
        return JsonUtil.getJSONObject((String) answer.get());
    }

    @Test
    public void aReplyDeletedByItsAuthorLeavesItsComment() {
        // A book comment (objectType=2) and a reply to it are seeded over the network, and the new
        // comment's id from data.id opens the detail screen straight on it.
        int commentId = JsonUtil.getInt(JsonUtil.getJSONObject(post("/comment/add/103?objectType=2", "结尾很温暖"), "data"), "id");
        post("/reply/add/" + commentId, "我也这么想");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewDetailActivity.class)
                .putExtra("commentId", commentId).putExtra("name", "评论详情");
        Activity detail = AppDriver.open(Robolectric.buildActivity(ReviewDetailActivity.class, intent));
        RecyclerView replies = detail.findViewById(R.id.recycler_view);
        await(() -> row(replies, "我也这么想") != null);

        // Only the reply's own delete control is used, so the comment row must still be shown
        // afterwards.
        AppDriver.click(row(replies, "我也这么想").findViewById(R.id.review_delete));
        AppDriver.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        await(() -> row(replies, "我也这么想") == null);
        assertTrue(row(replies, "结尾很温暖") != null);
    }

    @Test
    public void aChapterListShowsFifteenAndTheNextPageAtItsEnd() {
        // Sixteen comments go to chapter 10502, posted in order from 第1条 to 第16条.
        for (int i = 1; i <= 16; i++) {
            comment(10502, "第" + i + "条");
        }
        Intent reader = new Intent(RuntimeEnvironment.getApplication(), ReviewListActivity.class)
                .putExtra("objectId", 10502).putExtra("objectType", 4).putExtra("name", "第二章");
        Activity list = AppDriver.open(Robolectric.buildActivity(ReviewListActivity.class, reader));
        RecyclerView comments = list.findViewById(R.id.recycler_view);
        ReviewListAdapter adapter = (ReviewListAdapter) comments.getAdapter();
        // The first page holds 15 items; scrolling to the last adapter position loads the next
        // page, which brings the total to 16.
        await(() -> adapter.getData().size() == 15);
        comments.scrollToPosition(adapter.getItemCount() - 1);
        await(() -> adapter.getData().size() == 16);
        // Index 15 holding 第1条, the first one posted, shows the list runs newest first: indices 0
        // to 14 hold 第16条 down to 第2条.
        assertEquals("第1条", adapter.getData().get(15).getContent());
    }
}
