/*
 * Tests the chapter catalogue screen opened with the extras the book detail sends. The first test
 * seeds a bookmark, then checks volumes, chapters and the current marker are shown, and that the
 * fetched catalogue is stored as a ChapterProto with two volumes. It also checks that tapping a
 * chapter starts the reader with book id, chapter id and the Book, and finishes the catalogue. The
 * second loads the catalogue once online, then drops the network: the stored copy still renders,
 * while a book never loaded shows the error view.
 */
package com.solviro.reader.activity.chapterlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListView;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookContentService;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.vo.ChapterProto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChapterListTest {

    /** The catalogue as the book detail opens it. */
    private static Activity openCatalogue(int bookId) {
        AppDriver.startServer();
        Book book = new Book();
        book.setBookId(bookId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterListActivity.class)
                .putExtra("bookName", "雾港灯塔").putExtra("bookId", bookId).putExtra("book", book);
        Activity list = AppDriver.open(Robolectric.buildActivity(ChapterListActivity.class, intent));
        // The catalogue counts as ready once the loading view is no longer visible, whether it
        // ended in a list or in the error view.
        AppDriver.waitFor(() -> list.findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
        return list;
    }

    @Test
    public void theCatalogueShowsVolumesAndTheReadPositionStoresItAndOpensTheTappedChapter() {
        // The bookmark on chapter 10104 (the fourth chapter) is what the catalogue marks as the
        // current read position.
        BookmarkService.updateBookmark(101, 10104, 0);
        Activity list = openCatalogue(101);
        List<String> texts = AppDriver.texts(list.getWindow().getDecorView());
        // The collected texts are passed as the message, so a failure prints what the screen did
        // show.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("雾港灯塔", "第一卷 潮声", "第二卷 回航", "第四章 失踪的船", "当前")));
        // Storing the catalogue can finish after it is shown, so the test waits for the stored
        // content before parsing it.
        AppDriver.waitFor(() -> BookContentService.getBookContent(101) != null);
        ChapterProto stored = ChapterProto.parseFrom(BookContentService.getBookContent(101).getContent());
        assertEquals(2, stored.getVolumeCount());
        // Index 1 is the second volume, and its chapter index 1 its second chapter, 10105, the
        // same id the tapped row must start the reader with.
        assertEquals(10105, stored.getVolume(1).getChapter(1).getChapterId());

        ExpandableListView chapters = list.findViewById(R.id.list_view);
        int row = chapters.getPositionForView(AppDriver.withText(chapters, "第五章 雾散"));
        // The row's real flat position and its item id are passed, as a user's tap would deliver
        // them.
        chapters.performItemClick(chapters.getChildAt(row - chapters.getFirstVisiblePosition()), row, chapters.getItemIdAtPosition(row));
        Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(101, read.getIntExtra("bookId", 0));
        assertEquals(10105, read.getIntExtra("chapterId", 0));
        assertNotNull(read.getSerializableExtra("book"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void offlineTheStoredCatalogueShowsAndWithoutOneTheErrorView() {
        // This first, online open stores book 101's catalogue, which the offline open below
        // depends on.
        openCatalogue(101);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the screen sees that it is offline.
        shadowOf(network).setActiveNetworkInfo(null);
        Activity offline = openCatalogue(101);
        assertNotNull(AppDriver.withText(offline.getWindow().getDecorView(), "第一章 夜雾"));
        // Book 104 was never opened, so offline there is no stored catalogue and the error view
        // must show.
        Activity none = openCatalogue(104);
        assertEquals(View.VISIBLE, none.findViewById(R.id.error_view).getVisibility());
    }
}
