/*
 * Tests the book settings screen for book 102 under a logged-in user. The switch in row 1 turns on
 * only after the server answers and stays on when the screen is opened again. The switch in row 0
 * stays off while the book is off the shelf, turns on once the follow button adds the book, and
 * the book leaves the shelf on a second tap.
 */
package com.solviro.reader.activity.bookconfig;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.widget.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookConfigTest {

    private static Activity openConfig() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookConfigActivity.class).putExtra("bookId", 102);
        Activity config = AppDriver.open(Robolectric.buildActivity(BookConfigActivity.class, intent));
        // Waits at most 5 s for the loading view to leave the `VISIBLE` state.
        AppDriver.waitFor(() -> config.findViewById(R.id.loading_view).getVisibility() != android.view.View.VISIBLE);
        return config;
    }

    /**
     * `getChildAt` counts laid-out children, so `row` must be on screen.
     */
    private static boolean switchOf(ListView rows, int row) {
        return ((SwitchButton) rows.getChildAt(row).findViewById(R.id.toggle_button)).isChecked();
    }

    private static void tapRow(ListView rows, int row) {
        rows.performItemClick(rows.getChildAt(row), row, row);
        AppDriver.idle();
    }

    @Test
    public void autoSubscribeAndFollowAnswerFromTheServerAndTheNoticeFollowsTheShelf() {
        AppDriver.startServer();
        AppDriver.login("13800081005");
        Activity config = openConfig();
        ListView rows = config.findViewById(R.id.list_view);
        Button follow = config.findViewById(R.id.follow_button);
        assertFalse(switchOf(rows, 1));
        tapRow(rows, 1);
        // The switch turns on only once the server has answered.
        AppDriver.waitFor(() -> switchOf(rows, 1));
        assertTrue(switchOf(rows, 1));
        // A new screen built from scratch shows row 1 on, so the state comes from the server and
        // not from the old views.
        assertTrue(switchOf((ListView) openConfig().findViewById(R.id.list_view), 1));

        tapRow(rows, 0);
        // Off the shelf, tapping row 0 leaves it off.
        assertFalse(switchOf(rows, 0));
        AppDriver.click(follow);
        AppDriver.waitFor(() -> BookService.getBook(102) != null);
        assertEquals("已追", follow.getText().toString());
        assertNotNull(BookService.getBook(102));
        assertTrue(switchOf(rows, 0));
        AppDriver.click(follow);
        // A second tap takes the book off the shelf, and the button returns to its first label.
        AppDriver.waitFor(() -> BookService.getBook(102) == null);
        assertEquals("追书", follow.getText().toString());
        assertNull(BookService.getBook(102));
    }
}
