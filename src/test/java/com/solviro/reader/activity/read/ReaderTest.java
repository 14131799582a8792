/*
 * Tests the online reader (ReadActivity) against the test server for book 101 and some other
 * books. The shared helpers are also used by other reader tests. read opens a chapter with the
 * extras the book detail screen sends. login waits out the shelf checks a login sets off. until
 * polls a condition while the main looper and other threads run. tap and frames stand in for
 * touches and screen drawing. page and number read the pager's current page. The tests cover
 * paging across chapters, the drag edge, the drawer and the kept settings, paid chapters and
 * auto-buy, error pages, a tampered chapter, and the shelf prompts.
 */
package com.solviro.reader.activity.read;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.dic.EnumBookType;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.dic.EnumServiceType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookHistoryService;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.model.service.ChapterService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.widget.ReadFontView;
import com.solviro.reader.widget.ReadPageView;
import com.solviro.widget.pager.ReadViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ReaderAccounts;
import server.TestPayments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Several tests log in with accounts of their own, because reading moves an account's bookmark on
 * the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /** Opens the reader on a chapter of book 101 as the book detail screen does. */
    static ReadActivity read(int chapterId) {
        Book book = new Book();
        book.setBookId(101);
        book.setBookName("雾港灯塔");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class);
        intent.putExtra("bookId", 101);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("bookName", book.getBookName());
        // The Book goes in as an extra next to the plain ids and name, as the detail screen passes
        // them.
        intent.putExtra("book", book);
        return AppDriver.open(Robolectric.buildActivity(ReadActivity.class, intent));
    }

    /**
     * Logs in as AppDriver does, then lets the shelf checks that the login starts and restarts (300 ms
     * on) finish: finding the account's shelf empty on the server, each clears the stored chapters
     * on a thread of its own. A check that the restart cut short still ends its request, and clears.
     */
    public static void login(String mobile) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The broadcasts already sent are counted so that only those sent after this login are
        // scanned.
        int sent = app.getBroadcastIntents().size();
        AppDriver.login(mobile);
        File books = new File(ReaderApplication.getInstance().getBasePath(), "books");
        boolean cleared = false;
        // The loop runs at most 150 rounds of 20 ms. It goes on while a check is running, or until
        // a clear has been seen and the books folder is gone; it does not fail, so callers must
        // check the result themselves.
        for (int i = 0; i < 150 && (AppDriver.checking() || !(cleared && !books.exists())); i++) {
            AppDriver.advance(20);
            boolean restarted = false;
            // The list is scanned in order. restarted turns true at the first restart broadcast,
            // and a reload counts only after it: [RESTART, RELOAD] sets cleared, [RELOAD, RESTART]
            // does not yet. cleared keeps its value across rounds.
            for (Intent intent : app.getBroadcastIntents().subList(sent, app.getBroadcastIntents().size())) {
                restarted |= "intent_filter_service_check".equals(intent.getAction())
                        && intent.getIntExtra("type", 0) == EnumServiceType.RESTART.getValue();
                cleared |= restarted && intent.getIntExtra("type", 0) == EnumLocalTType.RELOAD_SHELF_FROM_DB.getValue()
                        && "local_notify".equals(intent.getAction());
            }
        }
    }

    /** Lets the app run until the condition holds (requests answered on other threads), 3 s at most. */
    static void until(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            // Each round moves the looper 20 ms and sleeps 10 ms of real time so answers on other
            // threads can arrive. At most 300 rounds, about 3 s of real sleep. It returns quietly
            // on timeout, so callers assert afterwards.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The sleep sits inside a BooleanSupplier loop that cannot throw checked
                // exceptions, so an interrupt is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
        AppDriver.idle();
    }

    /** A tap at a fraction of the page's width, in its middle height. */
    public static void tap(ReadActivity read, float x) {
        View view = read.findViewById(R.id.read_view);
        long t = SystemClock.uptimeMillis();
        // The width fraction chooses the action, e.g. 0.1 goes back, 0.5 opens the menus and 0.9
        // goes forward.
        float px = view.getWidth() * x;
        float py = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        // The UP follows 40 ms later at the same point, so the view reads a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, px, py, 0));
        AppDriver.idle();
    }

    /** Frames drawn on the screen as a phone draws them, so that drawer slides run to their end. */
    static void frames(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            // Each round draws and then moves the looper 16 ms, so 40 rounds give 640 ms of
            // animation.
            root.draw(canvas);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
        AppDriver.idle();
    }

    public static ReadPageView page(ReadActivity read) {
        // The pager's current view must be a ReadPageView, or the cast throws ClassCastException.
        return (ReadPageView) read.getReadFragment().readView.getReadViewPager().getCurrentView();
    }

    static String number(ReadActivity read) {
        // The page counter reads as page/total, e.g. "1/1" for a one-page chapter.
        return page(read).getNumText().getText().toString();
    }

    @Test
    public void aChapterIsLaidOutInPagesThatTurnIntoTheNextChapterAndTheBookmarkFollows() throws Exception {
        AppDriver.launch();
        login("13900000700"); // an account of its own: other tests' reading moves the seeded ones' bookmarks
        ReadActivity read = read(10101);
        assertEquals("1/1", number(read));
        // Chapter 10101 fits on one page, so a forward tap goes straight to the next chapter, and
        // the counter stays "1/1".
        tap(read, 0.9f);
        assertEquals("1/1", number(read));
        assertEquals("第二章 旧信", read.getReadFragment().chapterName);
        // The bookmark reaches the server on another thread, so the test waits for the server to
        // record chapter 10102.
        until(() -> Integer.valueOf(10102).equals(ReaderAccounts.readChapter("13900000700", 101)));
        assertEquals(10102, BookmarkService.getBookmark(101).getChapterId());
        assertEquals(Integer.valueOf(10102), ReaderAccounts.readChapter("13900000700", 101));
        assertNotNull(BookHistoryService.getBook(101, EnumBookType.BOOK.getValue()));
        tap(read, 0.1f);
        assertEquals("第一章 夜雾", read.getReadFragment().chapterName);
    }

    @Test
    public void aDragBackPastItsStartKeepsThePreviousPageOnTheLeft() throws Exception {
        AppDriver.launch();
        ReadActivity read = read(10102);
        View view = read.findViewById(R.id.read_view);
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x + 100, y, 0));
        // The finger goes 100 px right and then to 60 px left of its start, past where it began,
        // and the unused page must still lie left of the current one.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_MOVE, x - 60, y, 0));
        AppDriver.idle();
        ReadViewPager pager = read.getReadFragment().readView.getReadViewPager();
        assertTrue(pager.getUnUseView().getRight() <= pager.getCurrentView().getLeft());
    }

    @Test
    public void theCatalogueDrawerOpensAChapterAndTheSettingsAreAppliedAndKept() throws Exception {
        AppDriver.launch();
        ReadActivity read = read(10101);
        ReadFragment fragment = read.getReadFragment();
        tap(read, 0.5f);
        assertTrue(fragment.readView.getPopFooter().isShowing());
        View footer = fragment.readView.getPopFooterView();
        AppDriver.click(footer.findViewById(R.id.footer_chapter_list));
        frames(read);
        assertTrue(fragment.isDrawerOpen());
        ExpandableListView list = read.findViewById(R.id.list_view);
        View second = AppDriver.withText(list, "第二章 旧信");
        // ExpandableListView clicks need the flat position, which getPositionForView gives for the
        // row found by its text.
        list.performItemClick(second, list.getPositionForView(second), 0);
        frames(read);
        assertEquals("第二章 旧信", fragment.chapterName);

        tap(read, 0.5f);
        AppDriver.click(footer.findViewById(R.id.footer_font_config));
        View font = fragment.readView.getPopFontWindow().getContentView();
        AppDriver.click(font.findViewById(R.id.button2));
        // One press of button2 takes the size to 24.
        assertEquals("24", ((TextView) font.findViewById(R.id.text_fontSize)).getText().toString());
        AppDriver.click(font.findViewById(R.id.read_theme2));
        AppDriver.click(font.findViewById(R.id.font_view_spacing_0));
        AppDriver.click(font.findViewById(R.id.font_view_time_3));
        AppDriver.click(font.findViewById(R.id.font_view_effect_3));
        SeekBar brightness = font.findViewById(R.id.seekBar_brightness);
        shadowOf(brightness).getOnSeekBarChangeListener().onProgressChanged(brightness, 51, true);
        // A progress of 51 maps to 51 / 255 = 0.2 window brightness.
        assertEquals(0.2f, read.getWindow().getAttributes().screenBrightness, 0.001f);
        AppDriver.click(footer.findViewById(R.id.footer_mode));
        assertEquals(2, ConfigService.getIntValue("config_read_model"));
        read.finish();

        // A new reader must read every choice back from the stored config.
        ReadActivity again = read(10102);
        tap(again, 0.5f);
        AppDriver.click(again.getReadFragment().readView.getPopFooterView().findViewById(R.id.footer_font_config));
        View font2 = again.getReadFragment().readView.getPopFontWindow().getContentView();
        assertEquals("24", ((TextView) font2.findViewById(R.id.text_fontSize)).getText().toString());
        assertEquals(2, ConfigService.getIntValue("config_read_theme"));
        assertTrue(font2.findViewById(R.id.font_view_spacing_0).isSelected());
        assertTrue(font2.findViewById(R.id.font_view_effect_3).isSelected());
        assertTrue((again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(51, ((SeekBar) font2.findViewById(R.id.seekBar_brightness)).getProgress());
        assertEquals(ReadFontView.EnumReadTheme.THEME_NIGHT, again.getReadFragment().theme);
    }

    @Test
    public void aPaidChapterIsBoughtOnceAndAutoBuyCarriesOnToTheEndOfTheBookAndItsRecommendations() throws Exception {
        AppDriver.launch();
        login("13900000701");
        TestPayments.credit("13900000701", 100);
        // After a credit of 100, chapter 10103 shows a buy button instead of its text.
        ReadActivity read = read(10103);
        Button buy = page(read).findViewById(R.id.error_button);
        assertEquals("确认购买", buy.getText().toString());
        AppDriver.click(buy);
        assertEquals("1/1", number(read));
        // The purchase costs 100 − 88 = 12.
        assertEquals(88, ReaderAccounts.money("13900000701"));
        read.finish();
        read = read(10103);
        assertEquals("1/1", number(read));
        // Reopening the bought chapter shows it again without a second charge.
        assertEquals("charged once", 88, ReaderAccounts.money("13900000701"));

        read = read(10104);
        AppDriver.click(page(read).findViewById(R.id.error_button_2));
        // The second button asks to confirm auto-buy; accepting buys the chapter at once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals("第四章 失踪的船", read.getReadFragment().chapterName);
        tap(read, 0.9f);
        ReadFragment fragment = read.getReadFragment();
        until(() -> "第五章 雾散".equals(fragment.chapterName));
        assertEquals("第五章 雾散", fragment.chapterName);
        // Auto-buy charges 12 and 15 for two chapters, so the balance is 88 − 12 − 15 = 61.
        assertEquals(88 - 12 - 15, ReaderAccounts.money("13900000701"));
        tap(read, 0.9f);
        View end = read.findViewById(R.id.chapter_end_recommend);
        // A forward tap past the last chapter brings up the end-of-book recommendations, loaded
        // from the server.
        until(() -> end.isShown());
        assertTrue(end.isShown());
        assertTrue(AppDriver.texts(end).contains("星河邮差"));
    }

    @Test
    public void theNextChapterButtonStaysOnInTheChapterBeforeTheLast() throws Exception {
        AppDriver.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class);
        intent.putExtra("bookId", 105);
        intent.putExtra("chapterId", 10501);
        // Book 105 is opened with ids only, with no Book or name extra.
        ReadActivity read = AppDriver.open(Robolectric.buildActivity(ReadActivity.class, intent));
        ReadFragment fragment = read.getReadFragment();
        // The last chapter's id is fetched on another thread, so the test waits for 10502.
        until(() -> fragment.lastChapterId == 10502);
        assertEquals("the last chapter is fetched ahead", 10502, fragment.lastChapterId);
        tap(read, 0.5f);
        // Chapter 10501 comes just before the last, so the next-chapter button must stay enabled.
        assertTrue(fragment.readView.getPopFooterView().findViewById(R.id.footer_next_chapter).isEnabled());
    }

    @Test
    public void theServersErrorCodesLeadToLoginRechargeOrTheMissingChapterPage() throws Exception {
        AppDriver.launch();
        ReadActivity read = read(10103);
        // Without a login, the paid chapter asks the user to log in, and its button opens
        // UserLoginActivity.
        assertTrue(AppDriver.texts(page(read)).contains("本章为付费章节，请先登录"));
        AppDriver.click(page(read).findViewById(R.id.error_button));
        assertEquals(UserLoginActivity.class.getName(), shadowOf(read).getNextStartedActivity().getComponent().getClassName());

        login("13900000702");
        // After login, the same chapter offers a recharge instead, which opens MoneyActivity.
        read = read(10103);
        Button recharge = page(read).findViewById(R.id.error_button);
        assertEquals("去充值", recharge.getText().toString());
        AppDriver.click(recharge);
        assertEquals(MoneyActivity.class.getName(), shadowOf(read).getNextStartedActivity().getComponent().getClassName());

        // Chapter 10999 does not exist, so the reader shows its missing-chapter page.
        read = read(10999);
        assertTrue(AppDriver.texts(page(read)).contains("章节不存在"));
    }

    @Test
    public void aTamperedChapterFailsItsCheckAndIsFetchedAgain() throws Exception {
        AppDriver.launch();
        // Opening once stores the chapter and its extras file locally; finishing releases the
        // reader.
        read(10101).finish();
        File extras = new File(ChapterService.getChapterExtrasPath(ReaderApplication.getInstance().getBasePath(), 101, 10101));
        String json = new String(Files.readAllBytes(extras.toPath()), "UTF-8");
        // The stored "key" hex value is replaced by a different hex string, so the stored chapter
        // no longer passes its check.
        Files.write(extras.toPath(), json.replaceAll("\"key\":\"[0-9a-f]+\"", "\"key\":\"0123456789abcdef\"").getBytes("UTF-8"));
        ReadActivity read = read(10101);
        assertTrue(AppDriver.texts(page(read)).contains("章节内容校验失败"));
        // The retry button fetches the chapter again from the server and shows it.
        AppDriver.click(page(read).findViewById(R.id.error_button));
        assertEquals("1/1", number(read));
    }

    @Test
    public void followAndLeavingAskToAddTheBookToTheShelf() throws Exception {
        AppDriver.launch();
        login("13800000002");
        ReadActivity read = read(10101);
        ReadFragment fragment = read.getReadFragment();
        // A forward tap and then a middle tap show the top bar with the follow button.
        tap(read, 0.9f);
        tap(read, 0.5f);
        AppDriver.click(fragment.readView.getPopActionBarView().findViewById(R.id.read_top_btn_follow));
        assertEquals("加入书架成功", ShadowToast.getTextOfLatestToast());
        AppDriver.click(fragment.readView.getPopActionBarView().findViewById(R.id.read_top_btn_follow));
        // A second press of follow takes the book off the shelf again.
        assertNull(BookService.getBook(101));

        // After two back presses, the reader asks whether to add the book to the shelf instead of
        // closing.
        for (int i = 0; i < 2; i++) {
            read.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            AppDriver.idle();
        }
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // Accepting adds the book and finishes the reader.
        assertNotNull(BookService.getBook(101));
        assertTrue(read.isFinishing());
    }
}
