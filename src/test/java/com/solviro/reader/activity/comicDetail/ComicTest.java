/*
 * Walks through the comic features in the running app: collecting a comic from a store rank onto
 * the comic shelf and back, reversing a chapter list and buying a locked chapter, browsing a store
 * category, donating, and the comic channel's rows. Screens are reached either by tapping through
 * the store with storeEntry and row, or by opening an activity with a comicId extra. Between
 * steps, background work is run through AppDriver's idle, advance and next. await polls the shelf,
 * since its refresh does not finish with the tap. openRow keeps the reader's controller so a test
 * can pause or destroy it and then read what the reader stored.
 */
package com.solviro.reader.activity.comicDetail;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.home.comic.ComicActivity;
import com.solviro.reader.activity.setting.message.MessageTest;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.dic.EnumBookType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookHistoryService;
import com.solviro.reader.model.service.ComicMarkService;
import com.solviro.reader.model.service.ComicService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.widget.TabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Comics: from the store's comic shelf to a comic's detail, collecting it onto the comic shelf,
 * its chapter list, reading and buying a paid chapter, donating, ranks and categories.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicTest {

    @Test
    public void fromTheStoreRankADetailIsCollectedOntoTheComicShelfAndUncollected() {
        Activity home = AppDriver.launch();
        // The rank entry's row for the comic opens its detail; the like button found there is
        // clicked three times in this test.
        View like = storeEntryToDetail(home, R.id.comic_fragment_rank, "纸鹤旅行团").findViewById(R.id.detail_like_btn);
        AppDriver.click(like);
        // Logged out, the like button only toasts and starts the login screen; nothing is
        // collected yet.
        assertEquals("请先登录再追书", ShadowToast.getTextOfLatestToast());
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        AppDriver.login("13900011601");
        // The same button, now logged in, collects the comic, which must then be stored locally as
        // comic 201.
        AppDriver.click(like);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("纸鹤旅行团", ComicService.getComic(201).getComicName());
        AppDriver.click(((TabView) home.findViewById(R.id.tab_layout)).getChildAt(0));
        ViewPager shelf = home.findViewById(R.id.viewPager_shelf);
        shelf.setCurrentItem(1, false); // the comic shelf is the second page
        AppDriver.idle();
        // await gives the shelf up to ten 200-step advances to show the newly collected comic.
        assertTrue(await(shelf, "纸鹤旅行团", true));

        // A second click on the same button toggles the collection off, removing it from the store
        // and, once the shelf reloads, from view.
        AppDriver.click(like);
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertNull(ComicService.getComic(201));
        // Here await waits for the text to go away, so false means it is no longer shown.
        assertFalse(await(shelf, "纸鹤旅行团", false));
    }

    @Test
    public void theChapterListReversesAndAPaidChapterIsBoughtThenBookmarkedAndInTheHistory() {
        AppDriver.launch();
        AppDriver.login("13900011602");
        Activity detail = AppDriver.open(Robolectric.buildActivity(ComicDetailActivity.class,
                new Intent().putExtra("comicId", 201)));
        AppDriver.click(detail.findViewById(R.id.comic_chapter_list));
        Activity chapters = AppDriver.next();
        ListView list = chapters.findViewById(R.id.listview);
        // The list opens oldest first; the reverse button flips it, so row 0 becomes chapter 3,
        // the locked one opened below.
        assertEquals(Arrays.asList("第1话 折纸城", "第2话 风筝桥", "第3话 纸船港"), texts(list));
        AppDriver.click(chapters.findViewById(R.id.chapterlist_reverse_btn));
        assertEquals(Arrays.asList("第3话 纸船港", "第2话 风筝桥", "第1话 折纸城"), texts(list));

        // no coins yet: the locked chapter offers to recharge
        ActivityController<?> reader = openRow(list, 0);
        View screen = reader.get().getWindow().getDecorView();
        // With no coins the locked chapter shows the recharge text and offers no buy button.
        assertNotNull(AppDriver.withText(screen, "余额不足，去充值"));
        assertNull(AppDriver.shown(screen, R.id.comic_read_buy_buyBtn));
        // The first reader is taken to its end of life so the next open of the same row starts a
        // fresh reader.
        reader.pause().stop().destroy();

        MessageTest.post(Constants.ANDROID_URL_SIGN_IN); // the sign-in page's button: the day's 10 shell
        // Row 0 is still chapter 3; with the sign-in reward credited, the buy button is now
        // offered.
        reader = openRow(list, 0);
        screen = reader.get().getWindow().getDecorView();
        AppDriver.click(AppDriver.shown(screen, R.id.comic_read_buy_buyBtn));
        // After the purchase the buy button is gone and the chapter's pages fill the reader's
        // list, five items here.
        assertNull(AppDriver.shown(screen, R.id.comic_read_buy_buyBtn));
        assertEquals(5, ((RecyclerView) screen.findViewById(R.id.comic_read_recyclerView)).getAdapter().getItemCount());
        // Pausing the reader is the point at which the bookmark and history are checked; idle lets
        // their writes finish first.
        reader.pause();
        AppDriver.idle();
        // 20103 is the bought chapter, the third of comic 201.
        assertEquals(20103, ComicMarkService.getBookmark(201).getChapterId());
        Book history = BookHistoryService.getBook(201, EnumBookType.COMIC.getValue());
        assertEquals("纸鹤旅行团", history.getBookName());
    }

    @Test
    public void theStoreCategoriesOpenASortWithItsComics() {
        Activity home = AppDriver.launch();
        Activity library = storeEntry(home, R.id.comic_fragment_store);
        RecyclerView sorts = library.findViewById(R.id.comic_liberary_recyview);
        assertTrue(AppDriver.texts(sorts).containsAll(Arrays.asList("冒险", "日常")));
        // row climbs from the matching text to the RecyclerView's direct child, the category entry
        // that opens its sort.
        AppDriver.click(row(sorts, "日常"));
        Activity sort = AppDriver.next();
        List<String> shown = AppDriver.texts(sort.getWindow().getDecorView());
        assertTrue(shown.contains("猫咖日常"));
        // The sort lists only its own category's comics, so the comic from the other category must
        // be absent.
        assertFalse(shown.contains("纸鹤旅行团"));
    }

    @Test
    public void aDonationFromTheDetailPutsTheDonorOnTheFanRank() throws Exception {
        AppDriver.launch();
        // login returns the account's JSON; its name is what the fan rank must show in first
        // place.
        String name = AppDriver.login("13800000001").getString("name");
        Intent intent = new Intent().putExtra("comicId", 202);
        Activity detail = AppDriver.open(Robolectric.buildActivity(ComicDetailActivity.class, intent));
        AppDriver.click(detail.findViewById(R.id.detail_donate_btn));
        // The donate choices appear in a popup window, not among the activity's views, so the
        // popup is fetched from the application's shadow.
        PopupWindow donate = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppDriver.click(AppDriver.withText(donate.getContentView(), "打赏"));
        assertTrue(detail.findViewById(R.id.donate_result_view).isShown());

        // The fan rank is opened with the same comicId intent, and its first place must be the
        // donor.
        Activity fans = AppDriver.open(Robolectric.buildActivity(ComicDonateActivity.class, intent));
        assertEquals(name, ((android.widget.TextView) fans.findViewById(R.id.comic_fans_name1)).getText().toString());
    }

    @Test
    public void theComicChannelShowsItsRowsAndTodaysUpdateAndAPopularComicOpenTheirComics() {
        AppDriver.launch();
        Activity channel = AppDriver.open(Robolectric.buildActivity(ComicActivity.class));
        List<String> shown = AppDriver.texts(channel.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("漫画", "排行", "人气漫画")));
        assertFalse(shown.contains("今日更新")); // the line alone, no shelf under that name
        ViewFlipper updates = channel.findViewById(R.id.flipper);
        assertTrue(updates.isShown());
        // Today's updates run in a ViewFlipper; its first child is one line naming the comic and
        // its latest chapter.
        TextView first = (TextView) updates.getChildAt(0);
        assertEquals("今日更新 《纸鹤旅行团》 更至 第3话 纸船港", first.getText().toString());
        // Tapping that line must open the updated comic, 201.
        AppDriver.click(first);
        Intent detail = shadowOf(channel).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(201, detail.getIntExtra("comicId", 0));

        RecyclerView rows = channel.findViewById(R.id.recyclerView_home);
        // The popular shelf is the channel's last row, so the list is scrolled to its end and laid
        // out before its comic is tapped.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        AppDriver.idle();
        AppDriver.click(row(rows, "猫咖日常"));
        detail = shadowOf(channel).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(202, detail.getIntExtra("comicId", 0));
    }

    /** Scrolls the store to its comic shelf and taps one of its entries; returns the screen it opens. */
    static Activity storeEntry(Activity home, int entry) {
        RecyclerView store = home.findViewById(R.id.recyclerView_home);
        // The store's list can keep growing as it is scrolled, so scrolling to the current last
        // item and idling is repeated, at most 20 times, until the entry view is shown.
        for (int i = 0; i < 20 && AppDriver.shown(store, entry) == null; i++) {
            store.scrollToPosition(store.getAdapter().getItemCount() - 1);
            AppDriver.idle();
        }
        AppDriver.click(AppDriver.shown(store, entry));
        return AppDriver.next();
    }

    private static Activity storeEntryToDetail(Activity home, int entry, String comic) {
        Activity list = storeEntry(home, entry);
        // The entry screen lists comics in a RecyclerView; row finds the child showing the comic's
        // name.
        AppDriver.click(row((ViewGroup) list.findViewById(R.id.comic_sort_recyview), comic));
        return AppDriver.next();
    }

    /** Whether the text is shown, once the shelf's background loading has had its time to put it there or take it away. */
    private static boolean await(View root, String text, boolean expected) {
        // The loop stops as soon as the shown state equals expected, or after ten 200-step
        // advances; the result reports what is shown either way, so the caller compares it with
        // expected.
        for (int i = 0; i < 10 && (AppDriver.withText(root, text) != null) != expected; i++) {
            AppDriver.advance(200);
        }
        return AppDriver.withText(root, text) != null;
    }

    /** The list row that shows the given text. */
    static View row(ViewGroup list, String text) {
        View view = AppDriver.withText(list, text);
        // Climbing parents until the list is the direct parent gives the row; the text must be
        // shown inside the list for the climb to stop there.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static List<String> texts(ListView list) {
        List<String> names = new java.util.ArrayList<>();
        // Only laid-out children are read, so this covers the rows on screen; the three-chapter
        // list checked above fits.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.textView)).getText().toString());
        }
        return names;
    }

    /** Taps a chapter row and opens the reader it starts, keeping its lifecycle at hand. */
    private static ActivityController<?> openRow(ListView list, int position) {
        // position serves as both the item position and its id in this click.
        list.performItemClick(list.getChildAt(position), position, position);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ComicReadActivity> reader = Robolectric.buildActivity(ComicReadActivity.class, intent);
        // The controller itself is returned, not only the activity, so a test can later pause,
        // stop or destroy the reader.
        AppDriver.open(reader);
        return reader;
    }
}
