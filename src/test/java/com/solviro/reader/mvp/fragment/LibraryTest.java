/*
 * Drives the library screens end to end through AppDriver and UserSteps: the home tab's category
 * grid, a category's list with its status filters and sort tabs, the library opened with a preset
 * filter and its filter drawer, and the retry view shown while offline. Views are found by id and
 * tapped by their visible text. Each read of text that arrives from the server is preceded by an
 * await on a title expected to appear. The titles, ids and counts asserted are those served by the
 * server that launch or startServer brings up.
 */
package com.solviro.reader.mvp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.bookLibrary.BookLibraryActivity;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.home.UserSteps;
import com.solviro.reader.mvp.activity.BookLibraryDetialActivity;
import com.solviro.reader.widget.TabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void theCategoryGridOpensACategorysListWhoseFiltersAndEndOfPagesApplyAndABookOpensItsDetailAndItsWeeksPopularityPutsTheMoreOpenedFirst() {
        Activity home = AppDriver.launch();
        // The third tab (index 2) shows the category grid, which is then read from
        // book_recycler_view.
        AppDriver.click(((TabView) home.findViewById(R.id.tab_layout)).getChildAt(2));
        View grid = home.findViewById(R.id.book_recycler_view);
        // The grid shows category names together with book counts such as "1册".
        assertTrue(AppDriver.texts(grid).containsAll(Arrays.asList("玄幻", "1册", "都市", "悬疑", "科幻", "古言")));

        UserSteps.tap(grid, "都市");
        // The tap on a category starts the category list activity, which next() returns.
        Activity category = AppDriver.next();
        assertTrue(category instanceof BookLibraryDetialActivity);
        View screen = category.getWindow().getDecorView();
        UserSteps.await(screen, "山城少年");
        // "没有更多了" on the first load shows that the list has already reached its end.
        assertTrue(AppDriver.texts(screen).containsAll(Arrays.asList("都市", "山城少年", "何川", "没有更多了")));

        // The "完结" filter hides the only listed book and shows the empty view; "连载" brings the
        // book back and hides the empty view.
        UserSteps.tap(screen, "完结");
        assertFalse(AppDriver.texts(screen).contains("山城少年"));
        assertTrue(category.findViewById(R.id.empty).isShown());
        UserSteps.tap(screen, "连载");
        UserSteps.await(screen, "山城少年");
        assertFalse(category.findViewById(R.id.empty).isShown());

        UserSteps.tap(screen, "山城少年");
        // Tapping a book starts the detail activity with the book's id (104) as the "bookId"
        // extra.
        Intent detail = shadowOf(category).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(104, detail.getIntExtra("bookId", 0));

        // 周人气 puts the book opened more often first, though 月面列车 was updated later
        UserSteps.tap(grid, "科幻");
        // The sci-fi category list whose week-popularity sort is checked below.
        View scifi = AppDriver.next().getWindow().getDecorView();
        // Opening 星河邮差's detail once counts as a visit; next() takes that started activity so the
        // list stays current.
        UserSteps.tap(UserSteps.await(scifi, "星河邮差"), "星河邮差");
        AppDriver.next();
        // Switches the list to the week-popularity sort before reading the order.
        UserSteps.tap(scifi, "周人气");
        UserSteps.await(scifi, "月面列车");
        List<String> popular = AppDriver.texts(scifi);
        // Only the relative positions of the two titles are compared.
        assertTrue(popular.indexOf("星河邮差") < popular.indexOf("月面列车"));
    }

    /** The library with its filter drawer, opened as the store's 完本佳作 shelf opens it. */
    @Test
    public void theLibraryListsByItsPresetFilterAndByWhatTheDrawerChooses() {
        // Unlike the first test, the app is not launched from home; the activity is built directly
        // with its intent.
        AppDriver.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookLibraryActivity.class);
        // The preset filter is passed as the string "true", not as a boolean.
        intent.putExtra("finish", "true");
        Activity library = AppDriver.open(Robolectric.buildActivity(BookLibraryActivity.class, intent));
        View list = library.findViewById(R.id.fragment_library);
        UserSteps.await(list, "星河邮差");
        List<String> finished = AppDriver.texts(list);
        assertTrue(finished.containsAll(Arrays.asList("星河邮差", "竹林茶话")));
        // The finished filter leaves out the serialized 雾港灯塔.
        assertFalse(finished.contains("雾港灯塔"));

        // The filter icon opens the right-hand drawer; animate() lets the drawer finish opening
        // before isDrawerOpen is checked.
        AppDriver.click(library.findViewById(R.id.img_filter));
        UserSteps.animate(library);
        DrawerLayout drawer = library.findViewById(R.id.drawer_main);
        assertTrue(drawer.isDrawerOpen(library.findViewById(R.id.right_drawer_layout)));
        // Picks the serialized status in the drawer and applies it with the OK button.
        UserSteps.tap(library.findViewById(R.id.right_drawer_layout), "连载中");
        AppDriver.click(library.findViewById(R.id.btn_ok));
        UserSteps.animate(library);
        UserSteps.await(list, "雾港灯塔");
        List<String> serial = AppDriver.texts(list);
        assertTrue(serial.containsAll(Arrays.asList("雾港灯塔", "山城少年", "云上书院")));
        assertFalse(serial.contains("星河邮差"));

        AppDriver.click(library.findViewById(R.id.img_filter));
        UserSteps.animate(library);
        // Adds the 玄幻 category on top of the serialized status. Of the three serialized titles,
        // only 云上书院 is expected to remain.
        UserSteps.tap(library.findViewById(R.id.right_drawer_layout), "玄幻");
        AppDriver.click(library.findViewById(R.id.btn_ok));
        List<String> fantasy = AppDriver.texts(list);
        assertTrue(fantasy.contains("云上书院"));
        assertFalse(fantasy.contains("雾港灯塔") || fantasy.contains("山城少年"));
    }

    @Test
    public void offlineACategoryShowsTheRetryViewWhichLoadsOnceTheNetworkIsBack() {
        AppDriver.startServer();
        // The current network info is kept so it can be restored later; setting null makes the
        // activity start with no active network.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookLibraryDetialActivity.class);
        // The category id and name are passed as string extras.
        intent.putExtra("sortId", "6");
        intent.putExtra("sortName", "玄幻");
        Activity category = AppDriver.open(Robolectric.buildActivity(BookLibraryDetialActivity.class, intent));
        // With no network, the retry view is shown instead of a list.
        assertTrue(category.findViewById(R.id.error_view).isShown());

        // The network is restored before the tap, so the retry loads the list and the error view
        // is hidden again.
        shadowOf(network).setActiveNetworkInfo(online);
        UserSteps.tap(category.findViewById(R.id.error_view), "网络不给力，点击屏幕重试");
        UserSteps.await(category.getWindow().getDecorView(), "云上书院");
        assertFalse(category.findViewById(R.id.error_view).isShown());
        assertTrue(AppDriver.texts(category.getWindow().getDecorView()).contains("云上书院"));
    }
}
