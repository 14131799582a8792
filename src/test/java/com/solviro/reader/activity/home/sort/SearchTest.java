/*
 * Robolectric tests of the two search screens. On SearchActivity, typing lists matching books. A
 * search action saves the word as a history chip that searches again, clearing the history brings
 * back the empty notice, and empty searches are not saved. On the older SortActivity, the
 * categories while the box is empty open their book lists. Typing fills suggestions and results,
 * and the screen keeps searching after it is recreated. history() reads the saved searches
 * straight from SearchHistoryService, so the checks do not depend on the screen.
 */
package com.solviro.reader.activity.home.sort;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.booklist.BookListActivity;
import com.solviro.reader.activity.home.UserSteps;
import com.solviro.reader.model.domain.SearchHistory;
import com.solviro.reader.model.service.SearchHistoryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void aTypedWordListsItsBooksIsKeptInHistoryAsAChipThatSearchesAgainAndTheHistoryClears() {
        Activity home = AppDriver.launch();
        // AppDriver.shown finds the search button on the home toolbar.
        AppDriver.click(AppDriver.shown(home.getWindow().getDecorView(), R.id.btn_toolbar_search));
        Activity search = AppDriver.next();
        View screen = search.getWindow().getDecorView();
        EditText box = search.findViewById(R.id.edit_text);
        // A fresh install has no saved searches, so the empty notice shows first.
        assertTrue(AppDriver.texts(screen).contains("暂无搜索历史"));

        // Typing alone runs the search. UserSteps.await waits until the result appears.
        box.setText("灯塔");
        UserSteps.await(screen, "雾港灯塔");
        View results = search.findViewById(R.id.search_recycler);
        assertTrue(AppDriver.texts(results).containsAll(Arrays.asList("雾港灯塔", "林栖", "没有更多了")));
        // The word is saved only when the keyboard's search action fires, not while typing.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("灯塔", history());
        UserSteps.tap(results, "雾港灯塔");
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101, detail.getIntExtra("bookId", 0));

        // The button hides the results and shows the history, so the next step can tap the chip.
        AppDriver.click(search.findViewById(R.id.button));
        assertFalse(results.isShown());
        // Tapping the chip puts its word back in the box, and the results load again.
        UserSteps.tap(search.findViewById(R.id.flowLayout_search_history), "灯塔");
        assertEquals("灯塔", box.getText().toString());
        UserSteps.await(results, "雾港灯塔");

        // Hides the results again, so the clear-history icon is on screen.
        AppDriver.click(search.findViewById(R.id.button));
        AppDriver.click(search.findViewById(R.id.iv_clear_history));
        assertTrue(AppDriver.texts(screen).contains("暂无搜索历史"));
        assertEquals("", history());
    }

    @Test
    public void anEmptySearchIsNotKeptAndAWordWithoutBooksSaysSo() {
        AppDriver.startServer();
        Activity search = AppDriver.open(Robolectric.buildActivity(SearchActivity.class));
        EditText box = search.findViewById(R.id.edit_text);
        // An empty box searches nothing. The results stay hidden and the empty notice stays.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(search.findViewById(R.id.search_recycler).isShown());
        assertTrue(AppDriver.texts(search.getWindow().getDecorView()).contains("暂无搜索历史"));
        // A box of spaces alone is not saved either, so the history stays "" after these steps.
        box.setText("   ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.click(box);
        assertEquals("", history());

        // A word with no books shows the not-found notice instead of the results list.
        box.setText("无此书");
        assertTrue(UserSteps.await(search.getWindow().getDecorView(), "没有找到相关书籍").isShown());
        assertFalse(search.findViewById(R.id.search_recycler).isShown());
    }

    /** The older search screen: categories while the box is empty, results and suggestions while typing. */
    @Test
    public void theOlderSearchListsCategoriesThatOpenTheirBooksAndSuggestsBooksForATypedWord() {
        AppDriver.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SortActivity.class);
        ActivityController<SortActivity> controller = Robolectric.buildActivity(SortActivity.class, intent);
        Activity sort = AppDriver.open(controller);
        View screen = sort.getWindow().getDecorView();
        // Categories load asynchronously. Each one shows its name and its book count, such as 共1册.
        UserSteps.await(screen, "玄幻");
        assertTrue(AppDriver.texts(screen).containsAll(Arrays.asList("玄幻", "共1册", "都市")));
        // The category opens BookListActivity with its list path passed as the bookListUrl extra.
        UserSteps.tap(screen, "玄幻");
        Activity list = AppDriver.next();
        assertTrue(list instanceof BookListActivity);
        assertEquals("/sort/6", list.getIntent().getStringExtra("bookListUrl"));
        // The category's list must show one of its books, along with the category name somewhere
        // on that screen.
        assertTrue(AppDriver.texts(UserSteps.await(list.getWindow().getDecorView(), "云上书院").getRootView()).contains("玄幻"));

        ((EditText) sort.findViewById(R.id.edit_text)).setText("星");
        // Typing into the box fills the suggestion chips and the result list. The result list
        // shows each book's description.
        View suggestions = sort.findViewById(R.id.flowLayout_search_like);
        UserSteps.await(suggestions, "星河邮差");
        assertTrue(AppDriver.texts(sort.findViewById(R.id.list_view)).contains("在星际航线尽头，有一个只送手写信的邮差。"));
        // A suggestion chip opens the book's detail screen with its id.
        UserSteps.tap(suggestions, "星河邮差");
        Intent detail = shadowOf(sort).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(102, detail.getIntExtra("bookId", 0));

        // turned, the screen keeps its list and still searches as the user types
        Activity turned = controller.recreate().get();
        // recreate() gives a new activity. Its views are looked up again because the old ones
        // belong to the finished instance.
        AppDriver.idle();
        ((EditText) turned.findViewById(R.id.edit_text)).setText("竹");
        // The description text shows that the new search, for 竹, ran on the recreated screen.
        String found = "竹林深处的茶寮里，每位过客都留下一个故事。";
        UserSteps.await(turned.findViewById(R.id.list_view), found);
        assertTrue(AppDriver.texts(turned.findViewById(R.id.list_view)).contains(found));
    }

    /** The kept searches, newest first, joined by commas. */
    static String history() {
        // Joins the saved search names with commas, one per entry. For example, [灯塔, 星] gives
        // "灯塔,星".
        StringBuilder out = new StringBuilder();
        List<SearchHistory> all = SearchHistoryService.listSearchHistory();
        // A null list is treated like an empty one, so the result is "".
        for (int i = 0; all != null && i < all.size(); i++) {
            out.append(i > 0 ? "," : "").append(all.get(i).getSearchName());
        }
        return out.toString();
    }
}
