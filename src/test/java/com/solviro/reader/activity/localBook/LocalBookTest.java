/*
 * Drives the local-book flow under Robolectric. txt writes GBK-encoded text files straight into
 * external storage, and MediaStoreProvider, registered under the media store's authority "media",
 * lists those files back by path suffix. The first test walks from the shelf tab's add menu to the
 * local file list and into LocalReadActivity, then changes font and theme and jumps through the
 * chapter drawer. The second test resolves an ACTION_VIEW intent for a plain-text file to the home
 * screen, which hands it to the reader, and turns a page. The tap and frames helpers need a shown
 * reader, and both end by idling the app through AppDriver.
 */
package com.solviro.reader.activity.localBook;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.activity.read.LocalReadActivity;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.service.ShelfCheckService;
import com.solviro.reader.view.LocalReadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The helpers move the main looper themselves, through AppDriver or idleFor, so posted work and
 * animations run only when a helper or test step advances it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalBookTest {

    /** The phone's media store as the list queries it: the files on external storage, by path pattern. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds the values id, path, size and modified time, in that order.
            // MatrixCursor.addRow throws IllegalArgumentException when the value count differs
            // from the column count, so the caller's projection must name exactly four columns in
            // this order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the top level of external storage is scanned, not its subfolders. The directory
            // must exist, or listFiles gives null; txt creates it before any query.
            File[] files = Environment.getExternalStorageDirectory().listFiles();
            for (int i = 0; i < files.length; i++) {
                // Dropping the first character turns an argument such as "%.txt" into ".txt", so
                // only paths with that suffix match. This leaves "notes.doc" out, which is why the
                // list holds one book. The query needs at least one selection argument.
                if (files[i].getPath().endsWith(args[0].substring(1))) {
                    // The ids are 1-based, so the file at index 0 gets id 1. lastModified is in
                    // milliseconds and becomes seconds here, so 5123 ms becomes 5.
                    cursor.addRow(new Object[]{i + 1, files[i].getPath(), files[i].length(), files[i].lastModified() / 1000});
                }
            }
            return cursor;
        }

        /**
         * onCreate must return true for the provider to count as loaded. The write methods change
         * nothing and report null or zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The text is stored as GBK bytes, so the reader is exercised on a non-UTF-8 file; a common
     * Chinese character takes two bytes in GBK against three in UTF-8. A file with the same name
     * is overwritten.
     */
    private static File txt(String name, String text) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // The mkdirs result is ignored; if the folder still cannot be made, FileOutputStream
        // throws and fails the test.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("GBK"));
        }
        return file;
    }

    private static String pageText(LocalReadActivity reader) {
        // This reads the text of the page the read fragment shows now. Callers test with contains
        // because a page holds several lines.
        return reader.getReadFragment().getCurrentPage().getPageString();
    }

    /** A tap on the page at the given share of its width: the middle opens the menu, the right side turns the page. */
    private static LocalReadView tap(Activity reader, float across) {
        LocalReadView page = reader.findViewById(R.id.read_view);
        // x scales with the share: on a 480-px-wide view, 0.5 gives 240 (the middle) and 0.9 gives
        // 432 (the right side). y is always half the height.
        float x = page.getWidth() * across, y = page.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP arrives 50 ms after the DOWN at the same point, so the view sees a tap and not a
        // drag. The idle lets the popups it posts appear before the caller looks for them.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle();
        return page;
    }

    /** The frames a phone draws while the chapter drawer slides (it moves as it is drawn). */
    private static void frames(Activity activity) {
        // The bitmap is only a drawing target; its fixed 480x800 size just bounds what is drawn.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            // Each round moves the looper on 16 ms and then draws, so 40 rounds cover 640 ms of
            // animation, enough for the drawer's slide to end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
        AppDriver.idle();
    }

    @Test
    public void theShelfListsTheTxtFilesAndOneReadsByChaptersWithFontsAndThemes() throws Exception {
        // The text before the first heading becomes an entry of its own, so this file yields three
        // chapter entries: the preface and the two chapters checked at 138.
        txt("三体.txt", "序言文字\n第一章 科学边界\n汪淼看着倒计时。\n第二章 台球\n丁仪打出一球。\n");
        txt("notes.doc", "not a book");
        // "media" is the media store's authority, so the app's queries on media store URIs reach
        // MediaStoreProvider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        Activity home = AppDriver.launch();
        AppDriver.click(((ViewGroup) home.findViewById(R.id.tab_layout)).getChildAt(0));
        AppDriver.click(AppDriver.shown(home.getWindow().getDecorView(), R.id.btn_toolbar_add));
        // The add button opens a popup whose content is a ListView; its first item opens the local
        // file list.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Activity list = AppDriver.next();
        RecyclerView books = list.findViewById(R.id.recyclerView_local);
        assertEquals(1, books.getAdapter().getItemCount());
        assertTrue(AppDriver.texts(books).contains("三体"));

        AppDriver.click(books.getChildAt(0));
        LocalReadActivity reader = (LocalReadActivity) AppDriver.next();
        assertTrue(pageText(reader).contains("序言文字"));

        // The view is kept because its footer popup is used again for the chapter list buttons.
        LocalReadView page = tap(reader, 0.5f);
        AppDriver.click(page.getPopFooterView().findViewById(R.id.footer_font_config));
        View font = page.getPopFontWindow().getContentView();
        // The size is read before the click so the check is relative: whatever the stored size is,
        // one press of button2 must add exactly 3.
        int size = ConfigService.getIntValue("config_read_font_size");
        AppDriver.click(font.findViewById(R.id.button2));
        AppDriver.click(font.findViewById(R.id.read_theme2));
        assertEquals(size + 3, ConfigService.getIntValue("config_read_font_size"));
        assertEquals(2, ConfigService.getIntValue("config_read_theme"));
        // After relayout with the new size and theme, the page still starts at the preface, so the
        // reading position survived.
        assertTrue(pageText(reader).contains("序言文字"));

        tap(reader, 0.5f);
        tap(reader, 0.5f);
        AppDriver.click(page.getPopFooterView().findViewById(R.id.footer_chapter_list));
        frames(reader);
        ListView chapters = reader.findViewById(R.id.list_view);
        assertEquals(3, chapters.getAdapter().getCount());
        // Position 2 is the third entry, the second chapter, so its line must appear once the
        // drawer has closed.
        chapters.performItemClick(chapters.getChildAt(2), 2, 2);
        frames(reader);
        assertTrue(pageText(reader).contains("丁仪打出一球"));

        tap(reader, 0.5f);
        AppDriver.click(page.getPopFooterView().findViewById(R.id.footer_chapter_list));
        frames(reader);
        // Reversing makes the order second chapter, first chapter, preface, so the same position 2
        // now opens the preface.
        AppDriver.click(reader.findViewById(R.id.btn_chapter_list_reverse));
        chapters.performItemClick(chapters.getChildAt(2), 2, 2);
        frames(reader);
        assertTrue("the reversed list's last row is the first chapter", pageText(reader).contains("序言文字"));
    }

    /**
     * Text is measured as on a phone (native graphics), so that it fills pages. That runs in a
     * sandbox of its own, which starts no server of its own: the local book needs none.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTxtViewedFromAnotherAppOpensInTheReaderAndWithoutChapterMarksIsOneChapterOfPages() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 60; i++) {
            // With 60 numbered lines and no chapter heading, the whole file is one chapter that
            // spans several pages.
            text.append("没有标记的第").append(i).append("句话，一行接着一行地写下去。\n");
        }
        File file = txt("随笔.txt", text.toString());
        AppDriver.bindable(ShelfCheckService.class);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
        // The package manager picks the activity declared for viewing a text/plain file URI, and
        // the assertion requires it to be HomeActivity, which then opens the reader.
        view.setComponent(view.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        assertEquals(HomeActivity.class.getName(), view.getComponent().getClassName());
        AppDriver.open(Robolectric.buildActivity(HomeActivity.class, view));
        LocalReadActivity reader = (LocalReadActivity) AppDriver.next();
        ListView chapters = reader.findViewById(R.id.list_view);
        // No heading matched, so the chapter list has a single entry.
        assertEquals(1, chapters.getAdapter().getCount());
        assertTrue(pageText(reader).contains("没有标记的第1句话"));
        // A tap at 0.9 lands on the right side and turns the page; the 500 ms advance lets the
        // turn finish before the index is read.
        tap(reader, 0.9f);
        AppDriver.advance(500);
        assertEquals(1, ((LocalReadView) reader.findViewById(R.id.read_view)).getCurrentIndex());
        assertFalse(pageText(reader).contains("第1句话"));
    }
}
