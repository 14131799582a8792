/*
 * Tests donations to a book from two screens against the test server, each with a fresh account
 * credited through TestPayments. RewardActivity, opened for book 103, shows the balance, lets a
 * gift be chosen, charges its price once and lists the donor. Logged out, its donate tap leads to
 * login; with a zero balance it leads to recharge. MoreActivity, opened for book 101, shows its
 * preselected gift, donates a typed count and lists the donor. The helpers wait for a condition
 * and then assert it, open the reward screen by book id, and read a shown view's text.
 */
package com.solviro.reader.activity.donate;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TestPayments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Donate: the screen as the book detail opens it, and the older donate page by its own intent,
 * with the test's own fresh accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    /** Lets the screen run until the answer the user waits for is shown (the server may be slow). */
    private static void await(BooleanSupplier shown) {
        AppDriver.waitFor(shown);
        // The condition is asserted again after waiting, so a condition that never became true
        // fails the test at this point.
        assertTrue(shown.getAsBoolean());
    }

    private static Activity open(int bookId) {
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), RewardActivity.class).putExtra("bookId", bookId);
        return AppDriver.open(Robolectric.buildActivity(RewardActivity.class, detail));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) AppDriver.shown(screen.getWindow().getDecorView(), id)).getText().toString();
    }

    @Test
    public void aGiftIsDonatedChargedOnceAndListed() {
        AppDriver.startServer();
        AppDriver.login("13900001501");
        // 600 is credited so that the 500 gift chosen below fits and leaves exactly 100.
        TestPayments.credit("13900001501", 600);
        Activity reward = open(103);
        await(() -> "600".equals(text(reward, R.id.tv_balance)));
        // The second gift icon selects the gift priced 500, whose name and price the screen then
        // shows.
        AppDriver.click(AppDriver.shown(reward.getWindow().getDecorView(), R.id.imageView_donate_2));
        assertEquals("毛笔", text(reward, R.id.donate_name));
        assertEquals("500", text(reward, R.id.tv_money));

        AppDriver.click(AppDriver.shown(reward.getWindow().getDecorView(), R.id.do_donate));
        // 600 minus 500 is 100, the balance after a single charge; a second charge would not land
        // on 100.
        await(() -> "100".equals(text(reward, R.id.tv_balance)));
        RecyclerView list = reward.findViewById(R.id.rv_list);
        // The donor list lies below the screen; each try scrolls it to its end and lays it out
        // before looking for the account's display name.
        await(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1); // the user scrolls down to the list
            AppDriver.idle();
            return AppDriver.texts(list).contains("读者1501");
        });
        // The listed row must show the gift's name, the count 1 and its unit.
        assertTrue(AppDriver.texts(list).containsAll(java.util.Arrays.asList("毛笔", "1", "支")));
    }

    @Test
    public void loggedOutLeadsToLoginAndTooLowABalanceToRecharge() {
        AppDriver.startServer();
        Activity reward = open(103);
        // Logged out, the donate tap must start the login screen.
        AppDriver.click(AppDriver.shown(reward.getWindow().getDecorView(), R.id.do_donate));
        assertEquals(UserLoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        AppDriver.login("13900001502");
        Activity fresh = open(103);
        // The fresh account's balance shows 0, so the donate tap below must lead to recharge.
        await(() -> "0".equals(text(fresh, R.id.tv_balance)));
        AppDriver.click(AppDriver.shown(fresh.getWindow().getDecorView(), R.id.do_donate));
        // MoneyActivity is started only after the server answers, so the test waits until a
        // started activity is queued.
        await(() -> shadowOf(fresh).peekNextStartedActivity() != null);
        assertEquals(MoneyActivity.class.getName(), shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOldDonatePageShowsTheChosenGiftDonatesAndListsTheDonor() {
        AppDriver.startServer();
        AppDriver.login("13900001503");
        // 100 is credited before a donation with a count of one.
        TestPayments.credit("13900001503", 100);
        Activity more = AppDriver.open(Robolectric.buildActivity(MoreActivity.class, new Intent().putExtra("bookId", 101)));
        assertEquals(1f, more.findViewById(R.id.imageView_donate_1).getAlpha(), 0f); // the chosen gift stands out
        assertEquals("宣纸", text(more, R.id.donate_name));
        ((EditText) more.findViewById(R.id.edit_text)).setText("1");
        // The count typed into the field, 1, is what this tap donates.
        AppDriver.click(more.findViewById(R.id.do_donate));
        ListView list = more.findViewById(R.id.list_view);
        // Each try scrolls the list to its last row and lays it out until the donor's name
        // appears; await asserts it, so no separate check follows.
        await(() -> {
            list.setSelection(list.getCount() - 1); // the user scrolls down to the list
            AppDriver.idle();
            return AppDriver.texts(list).contains("读者1503");
        });
    }
}
