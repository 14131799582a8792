/*
 * Drives the reading-history screen under Robolectric. Two books are written into the history
 * through the service, and the screen is reached from the home tab bar's history entry. The test
 * then checks three things in turn: the newest-first order with both names shown, that tapping a
 * row starts the reader for that book, and that deleting one row and then confirming the clean
 * dialog empty both the list and the stored history.
 */
package com.solviro.reader.activity.bookhistory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookHistoryService;
import com.solviro.reader.widget.TabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookHistoryTest {

    /** A book as the reader writes it into the history when it shows a chapter. */
    private static void read(int bookId, String name) {
        Book book = new Book();
        book.setBookId(bookId);
        book.setBookName(name);
        BookHistoryService.addOrUpdateHistory(book);
        // The clock moves on by 1000 after each read, so successive reads get distinct times and
        // the book read later (102) is the one expected at position 0.
        AppDriver.advance(1000);
    }

    @Test
    public void booksReadShowNewestFirstReopenAndAreDeletedOneOrAll() {
        Activity home = AppDriver.launch();
        read(101, "雾港灯塔");
        read(102, "星河邮差");
        TabView tabs = home.findViewById(R.id.tab_layout);
        // Tabs are zero-based, so child 3 is the fourth tab, the page holding the mine_history
        // entry tapped next.
        AppDriver.click(tabs.getChildAt(3));
        AppDriver.click(home.findViewById(R.id.mine_history));
        Activity history = AppDriver.next();
        ListView list = history.findViewById(R.id.list_history);
        assertEquals(2, list.getCount());
        assertEquals("星河邮差", ((Book) list.getItemAtPosition(0)).getBookName());
        assertTrue(AppDriver.texts(history.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("阅读历史", "星河邮差", "雾港灯塔")));

        // Row 0 is the newest read, book 102, so the started reader must carry bookId 102.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(102, read.getIntExtra("bookId", 0));

        // Child 1 is the older book 101; removing it must shrink both the adapter and the stored
        // history to one entry.
        AppDriver.click(list.getChildAt(1).findViewById(R.id.layout_delete));
        assertEquals(1, list.getCount());
        assertEquals(1, BookHistoryService.listBookHistory().size());

        AppDriver.click(history.findViewById(R.id.img_clean));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The clean action only takes effect through the dialog's positive button; idle lets the
        // resulting work finish before the store and the empty view are checked.
        AppDriver.idle();
        assertEquals(0, BookHistoryService.listBookHistory().size());
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty).getVisibility());
    }
}
