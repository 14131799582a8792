/*
 * Runs one sync scenario through the launched app. A bookmark saved while logged out is uploaded
 * after login by UploadBookMarkAllService. A book that the same account adds to its shelf on the
 * server then appears on the local shelf after a connectivity broadcast, with its new-chapter
 * count worked out from the uploaded bookmark.
 */
package com.solviro.reader.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.solviro.reader.AppDriver;
import com.solviro.reader.common.thread.HttpUtils;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

    @Test
    public void bookmarksUploadAfterLoginAndTheShelfSyncsOnConnectivityChange() {
        AppDriver.launch();
        // read while logged out: chapter 2 of book 101
        BookmarkService.updateBookmark(101, 10102, 0);
        AppDriver.login("13800000934");
        Intent started;
        // Robolectric records started services without running them, so this loop empties that
        // queue and runs only the bookmark upload service by hand.
        while ((started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(UploadBookMarkAllService.class.getName())) {
                org.robolectric.Robolectric.buildService(UploadBookMarkAllService.class, started).create().startCommand(0, 1);
            }
        }
        // Lets the upload's queued work complete before the shelf is changed on the server.
        AppDriver.advance(500);
        // the same account puts the book on its shelf elsewhere
        HttpUtils.doPost(Constants.ANDROID_REQUEST_URL + "/home/shelf/add", Collections.<String, Object>singletonMap("bookId", 101));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        List<Book> shelf = null;
        // Polls at most 100 times, advancing AppDriver by 100 between tries, until the broadcast's
        // shelf sync has stored something.
        for (int i = 0; i < 100 && (shelf == null || shelf.isEmpty()); i++) {
            AppDriver.advance(100);
            shelf = BookService.listBookShelf();
        }
        assertEquals(1, shelf.size());
        assertEquals(101, shelf.get(0).getBookId());
        // 5 chapters, read up to the 2nd as the uploaded bookmark told the server: 3 new ones
        assertEquals(3, shelf.get(0).getNotifyNum());
    }
}
