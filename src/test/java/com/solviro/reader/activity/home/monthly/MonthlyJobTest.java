/*
 * Robolectric tests of the monthly VIP screens. They cover buying a plan with coins, a purchase
 * made with an ended session, and the reader's offer strip on a paid chapter, which leads either
 * to the plans or to a sale price for a finished book. They also cover the channel list with its
 * search and the sort screen's filters. buy taps a price and confirms the dialog. tapOffer walks
 * from a book's detail screen into the reader and taps a button on the offer strip. texts and
 * vipBooks read what the screen shows. Server-side balances are set through HttpUtils and
 * TestPayments and read back through ReaderAccounts. Each test logs in with its own mobile number.
 */
package com.solviro.reader.activity.home.monthly;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.home.UserSteps;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.activity.read.ReaderTest;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.HttpUtils;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.ReaderAccounts;
import server.TestPayments;

import static com.solviro.reader.activity.home.mine.MineJobTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The monthly VIP screen's plans, bought with coins, reached from the reader's offer strip on a
 * paid chapter; an ended session answered ac-62.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthlyJobTest {

    static List<String> texts(Activity activity) {
        // Collects the texts of the whole window, dialogs and toasts aside, in the order
        // AppDriver.texts walks the view tree.
        return AppDriver.texts(activity.getWindow().getDecorView());
    }

    /** Taps a plan's price and confirms the purchase in the dialog that asks. */
    static void buy(Activity vip, String price) {
        // The view is found by its visible price text, so this works for any plan whose price is
        // on screen.
        AppDriver.click(AppDriver.withText(vip.getWindow().getDecorView(), price));
        // The cast assumes that the latest dialog is the support AlertDialog asking for
        // confirmation. Any other dialog type makes the cast throw.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        AppDriver.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // Running pending work lets the purchase request finish, so the caller can check the toast
        // and the refreshed texts.
        AppDriver.idle();
    }

    @Test
    public void aPlanIsBoughtWithCoinsAndTheVipDaysShow() {
        String mobile = "13900025001";
        AppDriver.launch();
        AppDriver.login(mobile);
        // Posts an order of amount 30 to the payment endpoint. The next line marks it paid, which
        // gives the account enough coins for the 1500 plan.
        HttpUtils.doPost(Constants.SERVER + "/pay/accounts/alipay4client", Collections.<String, Object>singletonMap("amount", 30), false);
        TestPayments.paid(mobile);
        Activity vip = AppDriver.open(Robolectric.buildActivity(MonthlyDetailActivity.class));
        // Before the purchase, the screen must show the not-yet-VIP status, both plans, the
        // recommended tag and the 1500 price.
        assertTrue(texts(vip).containsAll(java.util.Arrays.asList("您还不是包月用户", "包月一个月", "包月三个月", "推荐", "1500柠檬币")));
        buy(vip, "1500柠檬币");
        assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
        // Runs the status refresh after the purchase, so the remaining-days text shows 30.
        AppDriver.idle();
        assertTrue(texts(vip).contains("包月剩余30天"));
        // After the 1500 purchase, the remaining balance is below the 4000 plan, so the second
        // purchase gets the insufficient-balance toast instead.
        buy(vip, "4000柠檬币");
        assertEquals("余额不足，请充值", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEndedSessionAnswersAc62AndTheScreenLogsOutToLogin() {
        AppDriver.launch();
        AppDriver.login("13900025002");
        Activity vip = AppDriver.open(Robolectric.buildActivity(MonthlyDetailActivity.class));
        // The cookie is replaced after the screen opened, so only the purchase request carries the
        // ended session. The checks below expect the screen to log the user out and start the
        // login screen.
        ReaderApplication.getInstance().setCookiesStr("sid=ended");
        buy(vip, "1500柠檬币");
        assertFalse(ReaderApplication.getInstance().userIsLogin());
        assertEquals(UserLoginActivity.class.getName(), started().getComponent().getClassName());
    }

    /**
     * The reader's purchase page of a book's paid chapter, opened from the book's detail screen,
     * and a tap on the offer strip's button.
     */
    static ReadActivity tapOffer(String mobile, int bookId, int button) throws Exception {
        // Sets up a logged-in user with 100 coins, opens BookDetailActivity with the given bookId,
        // and waits for its read button before clicking it.
        AppDriver.launch();
        ReaderTest.login(mobile);
        TestPayments.credit(mobile, 100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bookId", bookId);
        Activity detail = AppDriver.open(Robolectric.buildActivity(BookDetailActivity.class, intent));
        AppDriver.waitFor(() -> detail.findViewById(R.id.read_button).isShown());
        AppDriver.click(detail.findViewById(R.id.read_button));
        // The reader is expected to be the next activity started by the read button.
        ReadActivity read = (ReadActivity) AppDriver.next();
        // A tap at 0.9, followed by the wait for book_act_layout, brings up the paid chapter's
        // purchase page with its offer strip.
        ReaderTest.tap(read, 0.9f);
        AppDriver.waitFor(() -> ReaderTest.page(read).findViewById(R.id.book_act_layout).isShown());
        View offer = ReaderTest.page(read).findViewById(button);
        // The chosen button must be visible before it is clicked, so a hidden offer fails here
        // instead of the click silently doing nothing.
        assertTrue(offer.isShown());
        AppDriver.click(offer);
        // Returns the reader so the caller can check the page it shows after the offer.
        return read;
    }

    @Test
    public void theReadersMonthlyOfferLeadsToAPlanThatOpensThePaidChapter() throws Exception {
        String mobile = "13900025003";
        // The book_act_baoyue button leads to the plans screen, which must be the next activity.
        ReadActivity read = tapOffer(mobile, 104, R.id.book_act_baoyue);
        Activity vip = AppDriver.next();
        assertEquals(MonthlyDetailActivity.class, vip.getClass());
        // tapOffer credited only 100 coins. That is less than 1500, so this first purchase is
        // refused.
        buy(vip, "1500柠檬币");
        assertEquals("余额不足，请充值", ShadowToast.getTextOfLatestToast());
        // 100 + 1500 = 1600 coins is enough. After the plan costs 1500, 100 remain.
        TestPayments.credit(mobile, 1500);
        buy(vip, "1500柠檬币");
        assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
        // Closing the plans screen returns to the reader. There, error_button loads the paid
        // chapter again, now as a VIP.
        vip.finish();
        AppDriver.click(ReaderTest.page(read).findViewById(R.id.error_button));
        // Reaching chapter 10402 and page 1/1 shows that the paid chapter opened.
        assertEquals(10402, BookmarkService.getBookmark(104).getChapterId());
        assertEquals("1/1", ReaderTest.page(read).getNumText().getText().toString());
        // The balance stays at 100 because the VIP read the chapter without paying for it.
        assertEquals("read free as a VIP", 100, ReaderAccounts.money(mobile));
    }

    @Test
    public void aFinishedBooksSaleOfferBuysTheRestOfTheBookAtTheSalePrice() throws Exception {
        String mobile = "13900025004";
        ReadActivity read = tapOffer(mobile, 102, R.id.book_act_dazhe);
        assertEquals("完本打折购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals(10202, BookmarkService.getBookmark(102).getChapterId());
        assertEquals("1/1", ReaderTest.page(read).getNumText().getText().toString());
        // The sale price here is 18 coins, so 100 - 18 = 82 remain.
        assertEquals(100 - 18, ReaderAccounts.money(mobile));
    }

    @Test
    public void theChannelListsTheVipBooksASearchFindsOneByWordAndABookOpensItsDetail() {
        AppDriver.launch();
        Activity channel = AppDriver.open(Robolectric.buildActivity(MonthlyActivity.class));
        // The channel lists only VIP books, which is why the book that is not VIP must be absent.
        assertTrue(texts(channel).containsAll(Arrays.asList("包月书库", "山城少年", "何川", "月面列车")));
        assertFalse(texts(channel).contains("雾港灯塔"));

        AppDriver.click(channel.findViewById(R.id.layout_monthly_search));
        Activity search = AppDriver.next();
        EditText box = search.findViewById(R.id.edit_text);
        box.setText("月面"); // the search runs as the user types
        AppDriver.idle();
        assertTrue(texts(search).contains("月面列车"));
        assertFalse(texts(search).contains("山城少年"));
        box.setText("没有这本");
        AppDriver.idle();
        assertTrue(texts(search).contains("没有找到相关书籍"));

        // The tap goes to the channel, which is still alive under the search screen. So the next
        // started intent is read from the channel's shadow.
        UserSteps.tap(channel.getWindow().getDecorView(), "山城少年");
        Intent detail = shadowOf(channel).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // bookId is read as a Serializable and compared as an Integer, so the extra must have been
        // put as an int.
        assertEquals(104, detail.getSerializableExtra("bookId"));
    }

    /** The seed's two VIP books as the sort screen lists them, in its order. */
    static List<String> vipBooks(Activity sort) {
        // retainAll keeps the screen's order and drops every other text. For example, [header,
        // 月面列车, author, 山城少年] becomes [月面列车, 山城少年].
        List<String> shown = new ArrayList<>(texts(sort));
        shown.retainAll(Arrays.asList("山城少年", "月面列车"));
        return shown;
    }

    @Test
    public void theSortScreenFiltersByWordsAndOrdersByThemAndItsBuyButtonOpensThePlans() {
        AppDriver.launch();
        AppDriver.login("13900025005");
        Activity sort = AppDriver.open(Robolectric.buildActivity(MonthlySortActivity.class));
        // With no filter, the two books show in the screen's default order.
        assertEquals(Arrays.asList("山城少年", "月面列车"), vipBooks(sort));
        AppDriver.click(sort.findViewById(R.id.rbtn_words_2)); // 30-50万字: none so long
        assertEquals(Collections.emptyList(), vipBooks(sort));
        // Switching back to rbtn_words_1 brings both books back, so the order button has two books
        // to sort.
        AppDriver.click(sort.findViewById(R.id.rbtn_words_1));
        AppDriver.click(sort.findViewById(R.id.rbtn_order_6)); // by words, the longer first
        assertEquals(Arrays.asList("月面列车", "山城少年"), vipBooks(sort));

        // The toolbar's buy button must open the plans screen.
        AppDriver.click(sort.findViewById(R.id.text_toolbar_buyMonthly));
        assertEquals(MonthlyDetailActivity.class.getName(), shadowOf(sort).getNextStartedActivity().getComponent().getClassName());
    }
}
