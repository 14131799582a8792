/*
 * Robolectric tests of the home shelf tab at index 0. Shelf contents are set up on the server or
 * locally, and the tests check what the RecyclerView shows. Logged in, the shelf loads from the
 * server with an unread count, refreshes on a pull, opens the reader at the local bookmark, and
 * deletes both locally and on the server. Without a login, a pull and a delete only show toasts,
 * and a chosen list mode survives a new HomeActivity. A delete refused for an ended session keeps
 * the book, and after a new login a pull still loads the server's shelf. openShelf and post are
 * shared by all three tests.
 */
package com.solviro.reader.activity.home.shelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShelfLayoutManager;
import android.view.View;
import android.widget.PopupWindow;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.activity.home.UserSteps;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.HttpUtils;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.widget.TabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

    @Test
    public void theServersShelfShowsWithUpdateCountsRefreshesOpensAtTheBookmarkAndDeletesHereAndOnTheServer() throws Exception {
        AppDriver.startServer();
        AppDriver.login("13800082001");
        // added elsewhere (book detail, reader): on the shelf, read up to chapter 2 of 5
        post("/home/shelf/add", "bookId", 101);
        // Chapter 10102 is the second of the book's five chapters.
        post("/book/101/set/read/position", "chapterId", 10102);
        Activity home = AppDriver.launch();
        RecyclerView shelf = openShelf(home);
        // "3" is the unread count shown before the title, from 5 chapters minus the 2 read.
        assertEquals(Arrays.asList("3", "雾港灯塔"), AppDriver.texts(shelf));

        // The second book is added only on the server, so only the pull below can make it show.
        post("/home/shelf/add", "bookId", 102);
        UserSteps.pull(home.findViewById(R.id.layout_swipe));
        AppDriver.waitFor(() -> !AppDriver.checking()); // a check still ending would put back what is deleted next
        assertEquals(Arrays.asList("星河邮差", "3", "雾港灯塔"), AppDriver.texts(shelf));

        // The local bookmark is moved to 10103, ahead of the server's 10102. The intent below must
        // carry the local chapter.
        BookmarkService.updateBookmark(101, 10103, 0);
        AppDriver.click(UserSteps.row(shelf, "雾港灯塔"));
        Intent read = shadowOf(home).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(101, read.getIntExtra("bookId", 0));
        assertEquals(10103, read.getIntExtra("chapterId", 0));
        assertEquals("雾港灯塔", ((Book) read.getSerializableExtra("book")).getBookName());
        // Advancing 600 ms lets the shelf refresh after the reader opens. The book's unread count
        // is expected to disappear.
        AppDriver.advance(600);
        assertFalse(AppDriver.texts(shelf).contains("3"));

        // A long press opens the shelf's popup menu with this book selected, so the delete item
        // reads 删除(1).
        UserSteps.row(shelf, "雾港灯塔").performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        UserSteps.tap(menu.getContentView(), "删除(1)");
        AppDriver.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // After the confirm, the book must leave the list, the local shelf ids and the server's
        // shelf.
        assertEquals(Collections.singletonList("星河邮差"), AppDriver.texts(shelf));
        assertEquals(Collections.singletonList(102), BookService.listBookShelfIds());
        // The null is cast to Map to pick the doGet overload that takes a parameter map.
        String server = HttpUtils.doGet(Constants.SERVER + "/home/shelf", (Map<String, Object>) null);
        assertTrue(server.contains("星河邮差") && !server.contains("雾港灯塔"));
    }

    /** Without a user the shelf keeps its books: refresh and delete ask for a login; the list mode stays for the next start. */
    @Test
    public void withoutALoginRefreshAndDeleteAskForItAndTheListModeIsKept() throws Exception {
        Book book = new Book();
        book.setBookId(103);
        book.setBookName("竹林茶话");
        // The book is put on the local shelf only, with no user logged in.
        BookService.addBookToShelf(book);
        Activity home = AppDriver.launch();
        RecyclerView shelf = openShelf(home);

        // The pull asks for a login and leaves the list unchanged.
        UserSteps.pull(home.findViewById(R.id.layout_swipe));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        UserSteps.row(shelf, "竹林茶话").performLongClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        UserSteps.tap(menu, "删除(1)");
        AppDriver.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("您尚未登录", ShadowToast.getTextOfLatestToast());
        // The refused delete keeps the book in the local shelf ids.
        assertEquals(Collections.singletonList(103), BookService.listBookShelfIds());

        UserSteps.row(shelf, "竹林茶话").performLongClick();
        UserSteps.tap(menu, "列表");
        // Choosing 列表 switches the RecyclerView to a LinearLayoutManager.
        assertTrue(shelf.getLayoutManager() instanceof LinearLayoutManager);
        home.finish();

        // A fresh HomeActivity has to read the saved mode, so the list must not come back as the
        // shelf layout.
        Activity again = AppDriver.open(Robolectric.buildActivity(HomeActivity.class));
        RecyclerView list = openShelf(again);
        assertFalse(list.getLayoutManager() instanceof ShelfLayoutManager);
        assertEquals("竹林茶话", AppDriver.texts(list).get(0));
    }

    /** A delete the server refuses (the session had ended) keeps the book, and after a new login a pull still loads the server's shelf. */
    @Test
    public void aDeleteTheServerRefusesKeepsTheBookAndAfterANewLoginAPullStillLoadsTheShelf() throws Exception {
        AppDriver.startServer();
        AppDriver.login("13800082003");
        post("/home/shelf/add", "bookId", 101);
        post("/home/shelf/add", "bookId", 102);
        Activity home = AppDriver.launch();
        RecyclerView shelf = openShelf(home);
        // Only requests after this line carry the ended session, so the shelf itself loaded
        // normally.
        ReaderApplication.getInstance().setCookiesStr("sid=ended");
        UserSteps.row(shelf, "星河邮差").performLongClick();
        UserSteps.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除(1)");
        AppDriver.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // The server refused the delete, so the book is still listed.
        assertTrue(AppDriver.texts(shelf).contains("星河邮差"));

        // The new login restores a valid session.
        AppDriver.login("13800082003");
        AppDriver.advance(1500); // the login's own shelf check has started
        AppDriver.waitFor(() -> !AppDriver.checking());
        // 101 is removed on the server alone. The pull must bring the list down to 102, which
        // proves it loaded the server's shelf again.
        post("/home/shelf/del", "bookId", 101);
        UserSteps.pull(home.findViewById(R.id.layout_swipe));
        assertEquals(Collections.singletonList("星河邮差"), AppDriver.texts(shelf));
    }

    static RecyclerView openShelf(Activity home) {
        // Tab 0 is the shelf. The RecyclerView is looked up only after the click.
        AppDriver.click(((TabView) home.findViewById(R.id.tab_layout)).getChildAt(0));
        return home.findViewById(R.id.recyler_shelf);
    }

    static void post(String path, String name, Object value) {
        // Posts one form field to SERVER plus the path, using the session of the current login.
        HttpUtils.doPost(Constants.SERVER + path, Collections.<String, Object>singletonMap(name, value));
    }
}
