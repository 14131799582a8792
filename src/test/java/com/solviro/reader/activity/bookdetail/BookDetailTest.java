/*
 * Tests the book detail screen against the server that `openDetail` starts. One test checks the
 * loaded book's texts, then opens each linked screen and pops up the share window, checking each
 * screen's class and the book data it is given. The other adds book 103 while logged out: the
 * login screen opens for a result, and once that result comes back for a logged-in user, the book
 * is added to the shelf.
 */
package com.solviro.reader.activity.bookdetail;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.chapterDownload.ChapterDownloadActivity;
import com.solviro.reader.activity.chapterlist.ChapterListActivity;
import com.solviro.reader.activity.donate.RewardActivity;
import com.solviro.reader.activity.lottery.discount.DiscountActivity;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.activity.review.EditReviewActivity;
import com.solviro.reader.activity.review.ReviewListActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.util.JsonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {

    static Activity openDetail(int bookId) {
        AppDriver.startServer();
        // Touch mode is set before the screen is built.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bookId", bookId);
        Activity detail = AppDriver.open(Robolectric.buildActivity(BookDetailActivity.class, intent));
        // The list becomes shown once the book's data has loaded; `waitFor` gives up after 5 s.
        AppDriver.waitFor(() -> detail.findViewById(R.id.list_view).isShown());
        return detail;
    }

    /** Taps the first row of the detail list whose key has the given value. */
    private static void tapRow(Activity detail, String key, String value) {
        ListView list = detail.findViewById(R.id.list_view);
        ListAdapter rows = list.getAdapter();
        // Starts after the header views, because adapter positions count the headers first and
        // only the later rows hold the book's JSON items.
        for (int i = list.getHeaderViewsCount(); i < rows.getCount(); i++) {
            if (value.equals(JsonUtil.getString((JSONObject) rows.getItem(i), key))) {
                // `i` is an adapter position including the headers, which is what
                // `performItemClick` expects. No row view is needed.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails with the key when no row holds the value.
        throw new AssertionError("no row " + key);
    }

    private static Intent started(Class<?> type) {
        // Each call takes the next start from the application's queue, so the clicks below must
        // come in the same order as these checks.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void theDetailShowsItsBlocksAndOpensEachScreenWithTheBook() {
        Activity detail = openDetail(101);
        List<String> texts = AppDriver.texts(detail.getWindow().getDecorView());
        // On failure, the message lists every visible text.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("雾港灯塔", "林栖", "悬疑",
                "466字", "连载中", "第一章 夜雾", "加入书架", "免费试读")));
        // The author pager appears after the rest of the list, so it gets its own wait.
        AppDriver.waitFor(() -> detail.findViewById(R.id.authorTaskViewPager).isShown());
        assertTrue(detail.findViewById(R.id.authorTaskViewPager).isShown());

        AppDriver.click(detail.findViewById(R.id.read_button));
        Intent read = started(ReadActivity.class);
        assertEquals(101, read.getIntExtra("bookId", 0));
        assertNotNull(read.getSerializableExtra("book"));
        AppDriver.click(detail.findViewById(R.id.book_chapter_list));
        Intent catalogue = started(ChapterListActivity.class);
        assertEquals("雾港灯塔", catalogue.getStringExtra("bookName"));
        assertNotNull(catalogue.getSerializableExtra("book"));
        AppDriver.click(detail.findViewById(R.id.download_button));
        assertEquals(101, started(ChapterDownloadActivity.class).getIntExtra("bookId", 0));
        tapRow(detail, "donate_header", "true");
        assertEquals(101, started(RewardActivity.class).getIntExtra("bookId", 0));
        tapRow(detail, "comment_header", "true");
        Intent write = started(EditReviewActivity.class);
        // Writing and listing reviews both get object type 2 and book id 101.
        assertEquals(2, write.getIntExtra("objectType", 0));
        assertEquals(101, write.getIntExtra("objectId", 0));
        tapRow(detail, "type", "comment");
        Intent comments = started(ReviewListActivity.class);
        assertEquals(2, comments.getIntExtra("objectType", 0));
        assertEquals(101, comments.getIntExtra("objectId", 0));
        tapRow(detail, "bale", "true");
        // The bale row carries bale id 1.
        assertEquals(1, started(DiscountActivity.class).getIntExtra("baleId", 0));

        AppDriver.click(detail.findViewById(R.id.detail_share_btn));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void addingToTheShelfLoggedOutAsksForTheLoginFirstThenAdds() {
        Activity detail = openDetail(103);
        AppDriver.click(detail.findViewById(R.id.follow_button));
        // Logged out, the follow button opens the login screen for a result and adds nothing yet.
        ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertNull(BookService.getBook(103));

        // Logs in through the model and then returns result code 1 to the detail screen, as the
        // login screen would on success.
        AppDriver.login("13800081001");
        shadowOf(detail).receiveResult(login.intent, 1, new Intent());
        AppDriver.waitFor(() -> BookService.getBook(103) != null);
        assertNotNull(BookService.getBook(103));
        // The button's label changes once the book is on the shelf.
        assertNotNull(AppDriver.withText(detail.getWindow().getDecorView(), "已在书架"));
    }
}
