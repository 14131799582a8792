/*
 * Robolectric tests of the home store tab and the book lists it leads to. The store's RecyclerView
 * must show its banner first, then its shelves in a fixed order. Tapping a book opens its detail
 * screen, and a shelf's more link opens its ranked list. Other tests cover the older code-built
 * banner, the shelf more screen, and a list whose request fails and offers a retry. The helpers do
 * the scrolling and lookups. scrollThrough gathers texts while it scrolls, scrollTo scrolls until
 * a text shows, currentSlide finds the banner page in view, and detailOpened checks the started
 * intent.
 */
package com.solviro.reader.activity.home.recommend;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderLayout;
import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.home.UserSteps;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.booklist.BookListActivity;
import com.solviro.reader.activity.booklist.BookMoreActivity;
import com.solviro.reader.util.Book;
import com.solviro.reader.view.AdvertiseViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Test
    public void theStoreShowsTheTemplatesShelvesInTheirLayoutsABookOpensItsDetailAndAShelfsMoreItsRankedList() {
        Activity home = AppDriver.launch();
        // The store is on the home screen's default tab, so no tab click is needed.
        RecyclerView store = home.findViewById(R.id.recyclerView_home);

        // the first shelf is always the banner: one slide per book, a tap opens that book
        SliderLayout banner = store.getChildAt(0).findViewById(R.id.slider);
        // The indicator has one dot per slide, so 3 dots means three banner books.
        assertEquals(3, banner.getPagerIndicator().getChildCount());
        banner.stopAutoCycle(); // a user taps a slide that stands still: a slide moving in ends its move
        // Runs the pending animations, so the banner settles on one slide before it is read and
        // clicked.
        UserSteps.animate(home);
        // The book id is read from the current slide's bundle before the click. That gives the
        // expected value for the detail intent.
        int shown = ((Book) banner.getCurrentSlider().getBundle().getSerializable("book")).bookId;
        AppDriver.click(currentSlide(banner));
        assertEquals(shown, detailOpened(home));

        // Scrolling leaves the store at its end. The later steps call scrollTo, which starts again
        // from the top.
        List<String> seen = scrollThrough(store);
        List<String> shelves = Arrays.asList("猜你喜欢", "主编力荐", "新书速递", "人气榜", "今日一本", "完本精选", "新书榜", "大图推荐", "口碑之选", "限时免费");
        // The first index of each shelf title must be greater than the one before. A missing title
        // gives -1, which fails even for the first shelf, since last starts at -1.
        int last = -1;
        for (String shelf : shelves) {
            assertTrue(shelf, seen.indexOf(shelf) > last);
            last = seen.indexOf(shelf);
        }
        // the comic layouts (今日一本 to 大图推荐) show the template's comics
        assertTrue(seen.containsAll(Arrays.asList("纸鹤旅行团", "猫咖日常")));
        UserSteps.tap(scrollTo(store, "雾港灯塔"), "雾港灯塔"); // the first list shelf, 主编力荐
        assertEquals(101, detailOpened(home));

        UserSteps.tap(scrollTo(store, "更多 >"), "更多 >"); // the first shelf with a more, 人气榜
        Activity list = AppDriver.next();
        assertTrue(list instanceof BookListActivity);
        // The more link passes the shelf's ranked list as the bookListUrl extra.
        assertEquals("/rank/1", list.getIntent().getStringExtra("bookListUrl"));
        assertTrue(AppDriver.texts(list.getWindow().getDecorView()).containsAll(Arrays.asList("人气榜", "1", "雾港灯塔", "2", "星河邮差")));
    }

    /** The older banner of layout 4, built in code, shows a page and a dot for each book. */
    @Test
    public void theOlderBannerBuiltInCodeShowsAPageAndADotForEachBook() throws Exception {
        AdvertiseViewPager banner = new AdvertiseViewPager(RuntimeEnvironment.getApplication());
        // Each book is built from a JSON object that holds only its id, which is enough for the
        // banner to make a page.
        banner.addBooks(Arrays.asList(new Book(new JSONObject("{\"bookId\":101}")), new Book(new JSONObject("{\"bookId\":102}"))));
        // Two books give 2 pager pages and 2 dots.
        assertEquals(2, ((ViewPager) banner.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) banner.findViewById(R.id.layout_dot)).getChildCount());
    }

    /** A limited-free shelf's more (layout 7; the home template holds none) lists the shelf's books. */
    @Test
    public void aShelfsMoreListShowsTheShelfsBooks() {
        // This screen is opened directly rather than through the home tab, so the server is
        // started by hand.
        AppDriver.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookMoreActivity.class);
        // x_head is the shelf key sent in the query, and the screen is expected to list that
        // shelf's books.
        intent.putExtra("bookListUrl", "/recommend/shelfs?shelfs=x_head");
        intent.putExtra("title", "限免专区");
        intent.putExtra("showTop", true);
        Activity more = AppDriver.open(Robolectric.buildActivity(BookMoreActivity.class, intent));
        // Waits until the book's name appears before all texts are read, because the list loads
        // asynchronously.
        UserSteps.await(more.getWindow().getDecorView(), "云上书院");
        List<String> texts = AppDriver.texts(more.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("限免专区", "云上书院", "作者：陆遥")));
    }

    @Test
    public void aListWhoseRequestFailsShowsTheRetryViewWhichAsksAgain() {
        AppDriver.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookListActivity.class);
        // A path the server has no list for makes the request fail.
        intent.putExtra("bookListUrl", "/no/such/list");
        Activity list = AppDriver.open(Robolectric.buildActivity(BookListActivity.class, intent));
        View retry = UserSteps.await(list.getWindow().getDecorView(), "网络不给力，点击屏幕重试");
        // The retry text's parent is taken as the error view, and the click is made on that
        // parent.
        View errorView = (View) retry.getParent();
        assertTrue(errorView.isShown());

        // Right after the click, before any pending work runs, the error view hides and the
        // loading view shows.
        errorView.performClick();
        assertFalse(errorView.isShown());
        assertTrue(list.findViewById(R.id.loading_view).isShown());
        // Running the queued request fails again, so the error view comes back and the loading
        // view hides.
        AppDriver.idle();
        assertTrue(errorView.isShown());
        assertFalse(list.findViewById(R.id.loading_view).isShown());
    }

    static int detailOpened(Activity activity) {
        // Takes the next started intent from the given activity and fails unless it targets
        // BookDetailActivity. The id falls back to 0 if missing.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("bookId", 0);
    }

    static View currentSlide(SliderLayout banner) {
        // Inside the slider's ViewPager, the page in view is the child whose left edge equals the
        // pager's scrollX. For example, with 480-pixel pages scrolled to the second page, scrollX
        // 480 matches the child at left 480.
        ViewGroup pager = banner.findViewById(R.id.daimajia_slider_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // A pager caught mid-scroll has no child aligned with scrollX, so the lookup fails as an
        // assertion.
        throw new AssertionError("no slide shown");
    }

    /** The texts a user sees while scrolling the list to its end. */
    static List<String> scrollThrough(RecyclerView list) {
        List<String> seen = new ArrayList<>();
        // The first pass runs even when the list cannot scroll. Later passes continue while the
        // list can move down, up to 40 passes in all.
        for (int i = 0; i < 40 && (i == 0 || list.canScrollVertically(1)); i++) {
            for (String text : AppDriver.texts(list)) {
                // Only the first sighting of each text is kept, so the order of first appearance
                // stays as seen.
                if (!seen.contains(text)) {
                    seen.add(text);
                }
            }
            // Half-screen steps overlap, so every row is on screen in at least one pass.
            list.scrollBy(0, list.getHeight() / 2);
            AppDriver.idle();
        }
        // The texts at the final position are appended without that check, so seen can hold
        // repeats. indexOf still finds the first one.
        seen.addAll(AppDriver.texts(list));
        return seen;
    }

    /** Scrolls the list from its top until the given text shows; returns the list. */
    static View scrollTo(RecyclerView list, String text) {
        // Starts from the top every time, so the search does not depend on where an earlier scroll
        // left the list.
        list.scrollToPosition(0);
        AppDriver.idle();
        // Scrolls in steps of a third of the height, up to 40 times. It stops as soon as
        // AppDriver.withText finds the text.
        for (int i = 0; i < 40 && AppDriver.withText(list, text) == null; i++) {
            list.scrollBy(0, list.getHeight() / 3);
            AppDriver.idle();
        }
        // Returns the list even if the text was never found, in which case the caller's tap fails.
        return list;
    }
}
