/*
 * Drives the dialogue-novel flow: a category is picked in the list screen, a book is opened, lines
 * are read by taps and by a long press, then the chapter is liked, its comments are opened and the
 * next chapter is loaded. touch dispatches one MotionEvent at a fixed point. tap pairs a down and
 * an up after a real sleep, then advances the clock. Reading progress is checked through the
 * bookmark BookmarkService keeps for chapter 30101.
 */
package com.solviro.reader.activity.setting.Hooked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.review.ChapterReviewActivity;
import com.solviro.reader.model.service.BookmarkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HookedTest {

    static void touch(View view, int action, long down) {
        // The event uses the given downTime, the current uptime as event time, the point (100,
        // 300) and metaState 0; it is recycled after dispatch because obtained events come from a
        // shared pool.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, 300, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view) throws InterruptedException {
        Thread.sleep(310); // the screen takes a tap only 300 ms of real time (new Date()) after the last one
        // The down and the up share one downTime, so the pair reads as a single quick press;
        // advancing 400 lets work posted by the tap run.
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down);
        touch(view, MotionEvent.ACTION_UP, down);
        AppDriver.advance(400);
    }

    @Test
    public void aDialogueNovelIsPickedByCategoryReadLineByLineAutoReadLikedAndCommented() throws Exception {
        AppDriver.startServer();
        AppDriver.login("13800000002");
        Activity list = AppDriver.open(Robolectric.buildActivity(HookedReadActivity.class));
        ListView types = list.findViewById(R.id.hooked_read_typeList);
        // Category item 1 shows the empty view; item 0 then brings back a list naming 悬疑 with two
        // books, and the second book is opened.
        AppDriver.click(list.findViewById(R.id.hooked_read_type));
        types.performItemClick(types.getChildAt(1), 1, 1);
        AppDriver.idle();
        assertTrue(list.findViewById(R.id.empty_view).isShown());
        AppDriver.click(list.findViewById(R.id.hooked_read_type));
        types.performItemClick(types.getChildAt(0), 0, 0);
        AppDriver.idle();
        assertTrue(AppDriver.texts(list.getWindow().getDecorView()).contains("悬疑"));
        RecyclerView books = list.findViewById(R.id.hookedReadList);
        assertEquals(2, books.getAdapter().getItemCount());
        AppDriver.click(books.getChildAt(1));

        Activity detail = AppDriver.next();
        RecyclerView lines = detail.findViewById(R.id.hooked_detail_rlist);
        // The toolbar shows chapter 1 of 2.
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains("第1章 | 共2章"));
        // the cover's chapter list marks the chapter never opened as unread
        AppDriver.click(detail.findViewById(R.id.hooked_toolbar_cover));
        assertTrue(AppDriver.texts(detail.findViewById(R.id.hooked_cover_list)).contains("未读"));
        AppDriver.click(detail.findViewById(R.id.hooked_cover_start));
        // After these two taps the line 那我明天再来。 is shown and the chapter's bookmark stands at 2.
        tap(lines);
        tap(lines);
        assertTrue(AppDriver.texts(lines).contains("那我明天再来。"));
        // both roles speak in chat rows that name them (the clerk as the reader's own side)
        assertTrue(AppDriver.texts(lines).containsAll(java.util.Arrays.asList("神秘客人", "店员小周")));
        assertEquals(2, BookmarkService.getHookedBookmark(30101).getPosition());
        // a long press reads on by itself to the chapter's end, then shows the footer and pauses
        long down = SystemClock.uptimeMillis();
        touch(lines, MotionEvent.ACTION_DOWN, down);
        AppDriver.advance(800);
        touch(lines, MotionEvent.ACTION_UP, down);
        for (int i = 0; i < 80 && AppDriver.shown(lines, R.id.hooked_footer_like) == null; i++) {
            AppDriver.advance(100);
        }
        // After reading on by itself, the bookmark stands at 3, the screen's index is 4 and the
        // pause control is hidden.
        assertEquals(3, BookmarkService.getHookedBookmark(30101).getPosition());
        assertTrue(((HookedDetailActivity) detail).index == 4 && !detail.findViewById(R.id.hooked_detail_pause).isShown());

        // The like sets the footer count to "1"; the comment button starts ChapterReviewActivity
        // with chapter id 30101, the same id the bookmark is kept under.
        AppDriver.click(AppDriver.shown(lines, R.id.hooked_footer_like));
        assertEquals("1", ((android.widget.TextView) AppDriver.shown(lines, R.id.footer_like_tv)).getText().toString());
        AppDriver.click(AppDriver.shown(lines, R.id.hooked_footer_comment));
        android.content.Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChapterReviewActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(30101, comments.getIntExtra("chapterId", 0));
        // the next chapter replaces the lines shown, and a tap reads on in it
        AppDriver.click(AppDriver.shown(lines, R.id.hooked_footer_nextChapter));
        assertEquals("第2章 | 共2章", ((android.widget.TextView) detail.findViewById(R.id.hooked_toolbar_chapter)).getText().toString());
        assertTrue(AppDriver.texts(lines).contains("我来买昨天的报纸。") && !AppDriver.texts(lines).contains("那我明天再来。"));
        tap(lines);
        assertTrue(AppDriver.texts(lines).contains("给您留着呢。"));
    }
}
