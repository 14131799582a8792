/*
 * Checks two rank screens. BookListActivity, opened with the extras a rank shelf header sends,
 * must show the passed title, number its first three rows from 1, and start BookDetailActivity
 * with the tapped row's bookId. RankActivity, opened with no extras, must show its slides' books
 * with authors and, once scrolled to its end, its last list's title and books.
 */
package com.solviro.reader.activity.booklist;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.home.rank.RankActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ranks: a store rank shelf's "more" opens its rank list, numbered, whose rows open the books; the
 * rank page, by its own intent, shows its slides and lists.
 */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

    @Test
    public void aStoreRankShelfListsItsBooksNumberedAndARowOpensTheBook() throws Exception {
        AppDriver.launch();
        // as the store's rank shelf header "人气榜" (type 1) opens its list
        Intent more = new Intent().putExtra("bookListUrl", "/rank/1").putExtra("title", "人气榜").putExtra("showTop", true);
        Activity rank = AppDriver.open(Robolectric.buildActivity(BookListActivity.class, more));
        assertEquals("人气榜", ((TextView) rank.findViewById(R.id.text_toolbar_title)).getText().toString());
        ListView list = rank.findViewById(R.id.list_view);
        // Rank numbers are one-based: child i shows i + 1, so the first three rows read 1, 2 and
        // 3.
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(i + 1), ((TextView) list.getChildAt(i).findViewById(R.id.rank_count_bg)).getText().toString());
        }
        // The expected name and bookId are taken from the adapter's own JSONObject rather than
        // fixed strings, so the checks hold whatever book the rank puts first.
        JSONObject first = (JSONObject) list.getAdapter().getItem(0);
        assertEquals(first.getString("name"), ((TextView) list.getChildAt(0).findViewById(R.id.book_name)).getText().toString());

        // A tap on row 0 must start the detail for that same JSON entry, matched by its bookId.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(rank).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.getInt("bookId"), detail.getIntExtra("bookId", 0));
    }

    @Test
    public void theRankPageShowsItsSlidesAndItsLists() {
        AppDriver.launch();
        Activity rank = AppDriver.open(Robolectric.buildActivity(RankActivity.class));
        // the two slides' first books, with their authors, then the first list
        assertTrue(AppDriver.texts(rank.getWindow().getDecorView()).containsAll(Arrays.asList("排行", "雾港灯塔", "林栖", "竹林茶话", "苏望", "人气榜")));
        RecyclerView lists = rank.findViewById(R.id.recyclerView_home);
        // texts only sees views the RecyclerView has laid out, so the list is scrolled to its last
        // adapter position and idled before the later lists' titles are searched.
        lists.scrollToPosition(lists.getAdapter().getItemCount() - 1);
        AppDriver.idle();
        assertTrue(AppDriver.texts(lists).containsAll(Arrays.asList("完本榜", "星河邮差", "竹林茶话")));
    }
}
