/*
 * Covers author tasks and the card centre on the test server, with screens that load their data on
 * other threads. texts draws one frame before reading what the screen shows, so pager turns
 * finish. waitFor polls until a given text appears. scratch drags a finger across the card row by
 * row. The single test votes on a task, uses a scratch card, accepts either a win or a loss, and
 * checks that the card log records the same result.
 */
package com.solviro.reader.activity.lottery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.lottery.authorTask.AuthorTaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Author tasks and their detail with a vote; the card centre's lists, a scratch card used and scratched; the card log. */
@RunWith(RobolectricTestRunner.class)
public class CardTaskJobTest {

    /** The texts on screen once a frame is drawn (a pager's page turn ends in its drawing). */
    static List<String> texts(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so the view must already be laid out:
        // createBitmap throws IllegalArgumentException for a zero width or height.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return AppDriver.texts(screen);
    }

    /** Lets the screen load until it shows the text (answers come from the server's thread). */
    static void waitFor(Activity activity, String text) {
        AppDriver.waitFor(() -> texts(activity).contains(text));
        // If the wait ran out, the assertion message lists the texts actually shown.
        assertTrue(texts(activity).toString(), texts(activity).contains(text));
    }

    /** The finger goes over the card in rows, as a user scratches it. */
    static void scratch(View card) {
        long now = SystemClock.uptimeMillis();
        // Rows are spaced at a twelfth of the height, so a 240-px card is stroked at y = 0, 20, …,
        // 220.
        for (int y = 0; y < card.getHeight(); y += card.getHeight() / 12) {
            card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, y, 0));
            // Each row is one stroke from the left edge to the right edge, with all events on the
            // same timestamp.
            card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, card.getWidth(), y, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, card.getWidth(), y, 0));
        }
        // The 500 ms advance lets the card react to the strokes before its visibility is checked.
        AppDriver.advance(500);
    }

    @Test
    public void aTaskIsVotedForAndAScratchCardOfTheCardCentreShowsItsPrize() {
        AppDriver.launch();
        AppDriver.login("13800000001");
        Activity tasks = AppDriver.open(Robolectric.buildActivity(AuthorTaskActivity.class));
        AppDriver.advance(500);
        // The task list loads from the server, so the test waits until the book's name is on
        // screen.
        waitFor(tasks, "雾港灯塔");
        AppDriver.click(tasks.findViewById(R.id.author_task_button));
        Activity task = AppDriver.next();
        assertTrue(texts(task).containsAll(java.util.Arrays.asList("雾港灯塔追读季", "2张推荐票=1张刮刮卡")));
        AppDriver.click(task.findViewById(R.id.task_detail_vote));
        AppDriver.click(task.findViewById(R.id.task_detail_support));
        assertEquals("投票成功", ShadowToast.getTextOfLatestToast());

        AppDriver.click(task.findViewById(R.id.task_detail_card));
        Activity cards = AppDriver.next();
        // In the drawn text order, the label right after the expired tab must be the card's name.
        assertEquals("刮刮卡", texts(cards).get(texts(cards).indexOf("已失效") + 1));
        AppDriver.click(AppDriver.withText(cards.getWindow().getDecorView(), "使用"));
        // Using a card draws its result over the next 1500 ms of looper time.
        AppDriver.advance(1500);
        View won = cards.findViewById(R.id.card_result_true);
        String prize = ((TextView) cards.findViewById(R.id.card_result_number)).getText().toString();
        // The prize is random, so either the win view shows an amount ending in " 柠檬币" or the lose
        // view is visible.
        assertTrue(won.getVisibility() == View.VISIBLE ? prize.endsWith(" 柠檬币")
                : cards.findViewById(R.id.card_result_false).getVisibility() == View.VISIBLE);
        scratch(cards.findViewById(R.id.card_guaguaka));
        // A full scratch hides the scratch layer, leaving it INVISIBLE.
        assertEquals(View.INVISIBLE, cards.findViewById(R.id.card_guaguaka).getVisibility());
        AppDriver.click(cards.findViewById(R.id.card_used));
        AppDriver.advance(1000);
        assertTrue(texts(cards).toString(), texts(cards).contains("刮刮卡"));
        AppDriver.click(cards.findViewById(R.id.card_void));
        AppDriver.advance(1000);
        // After void is chosen, the list must show its empty text.
        assertTrue(texts(cards).contains("暂无卡券"));

        AppDriver.click(cards.findViewById(R.id.card_result_log));
        Activity log = AppDriver.next();
        // The log writes the prize without its space, so "5 柠檬币" appears as "5柠檬币"; a loss shows
        // 0.
        assertTrue(texts(log).contains((won.getVisibility() == View.VISIBLE ? prize.replace(" ", "") : "0柠檬币")));
    }
}
