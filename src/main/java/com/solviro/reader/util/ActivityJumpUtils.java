/*
 * Turns a link string into an activity launch. A number after "book/" opens the book detail
 * screen. Otherwise the URL is tested for path fragments in a fixed order, and the first match
 * picks the screen; a link that matches nothing is passed to LotteryActivity with its URL and
 * title. The money, order and deal screens first require a logged-in user. activityJump returns
 * false only for a null URL; every other input is handled and returns true.
 */
package com.solviro.reader.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.bookLibrary.BookLibraryActivity;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.bookhistory.BookHistoryActivity;
import com.solviro.reader.activity.home.mine.chat.AutoChatActivity;
import com.solviro.reader.activity.home.sort.SortActivity;
import com.solviro.reader.activity.lottery.LotteryActivity;
import com.solviro.reader.activity.lottery.discount.DiscountActivity;
import com.solviro.reader.activity.setting.ConfigActivity;
import com.solviro.reader.activity.setting.FAQActivity;
import com.solviro.reader.activity.setting.FeedbackActivity;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.activity.setting.detail.DealCheckActivity;
import com.solviro.reader.activity.setting.detail.OrderCheckActivity;
import com.solviro.reader.activity.userinfo.BindPhoneActivity;
import com.solviro.reader.activity.userinfo.PasswordActivity;
import com.solviro.reader.application.ReaderApplication;

public class ActivityJumpUtils {


    /**
     * mContext must be able to start activities; bookName is used only as the title extra in the
     * fallback branch.
     */
    public static boolean activityJump(Context mContext, String url, String bookName) {
        int id;

        boolean bool = false;
        if (url != null) {
            String[] urls = url.split("book/");
            if (urls == null || urls.length < 2) {
                id = 0;
            } else {
                id = StringUtil.str2Int(urls[1]);
            }
            // A zero id, whether from no "book/" segment or from what StringUtil.str2Int returns,
            // falls through to the fragment checks below.
            if (id != 0) {
                Intent intent = new Intent(mContext, BookDetailActivity.class);
                intent.putExtra("bookId", id);
                mContext.startActivity(intent);
                bool = true;
            } else {
                // Order matters: contains() is tested branch by branch, so a URL holding several
                // fragments goes to the first listed one. "/package" and "/baleActivity" both open
                // DiscountActivity.
                if (url.contains("/package") || url.contains("/baleActivity")) {
                    Intent intent = new Intent(mContext, DiscountActivity.class);
                    mContext.startActivity(intent);
                    bool = true;
                } else if (url.contains("/orderActivity")) {
                    // Logged in: startActivities stacks OrderCheckActivity on top of
                    // MoneyActivity, so going back from the order screen returns to the money
                    // screen. Logged out: a toast asks the user to log in and logout(true) runs.
                    // Either way the result is true.
                    if (ReaderApplication.getInstance().userIsLogin()) {
                        Intent moneyActivity = new Intent(mContext, MoneyActivity.class);
                        Intent orderActivity = new Intent(mContext, OrderCheckActivity.class);
                        Intent[] it = {moneyActivity, orderActivity};
                        moneyActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        orderActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivities(it);
                    } else {
                        Toast.makeText(mContext, R.string.login_before_to_recharge, Toast.LENGTH_SHORT).show();
                        ReaderApplication.getInstance().logout(true);
                    }
                    bool = true;
                } else if (url.contains("/dealActivity")) {
                    // Same two-screen stack and login rule as the order branch, with
                    // DealCheckActivity on top.
                    if (ReaderApplication.getInstance().userIsLogin()) {
                        Intent moneyActivity = new Intent(mContext, MoneyActivity.class);
                        Intent dealActivity = new Intent(mContext, DealCheckActivity.class);
                        Intent[] it = {moneyActivity, dealActivity};
                        moneyActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        dealActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivities(it);
                    } else {
                        Toast.makeText(mContext, R.string.login_before_to_recharge, Toast.LENGTH_SHORT).show();
                        ReaderApplication.getInstance().logout(true);
                    }
                    bool = true;
                } else if (url.contains("/moneyActivity")) {
                    // Only the money screen is opened, still gated on login.
                    if (ReaderApplication.getInstance().userIsLogin()) {
                        Intent intent = new Intent(mContext, MoneyActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        Toast.makeText(mContext, R.string.login_before_to_recharge, Toast.LENGTH_SHORT).show();
                        ReaderApplication.getInstance().logout(true);
                    }
                    bool = true;
                } else if (url.contains("/historyActivity")) {
                    Intent intent = new Intent(mContext, BookHistoryActivity.class);
                    mContext.startActivity(intent);
                    bool = true;
                } else if (url.contains("/questionActivity")) {
                    Intent intent = new Intent(mContext, FAQActivity.class);
                    mContext.startActivity(intent);
                    bool = true;
                } else if (url.contains("/feedbackActivity")) {
                    Intent intent = new Intent(mContext, FeedbackActivity.class);
                    mContext.startActivity(intent);
                    bool = true;
                } else if (url.contains("/searchActivity")) {
                    // The search fragment maps to SortActivity.
                    Intent intent = new Intent(mContext, SortActivity.class);
                    mContext.startActivity(intent);
                    bool = true;
                } else if (url.contains("/libraryActivity")) {
                    Intent intent = new Intent(mContext, BookLibraryActivity.class);
                    mContext.startActivity(intent);
                    bool = true;
                } else if (url.contains("/settingActivity")) {
                    Intent intent = new Intent(mContext, ConfigActivity.class);
                    mContext.startActivity(intent);
                    bool = true;
                } else if (url.contains("/autoChatActivity")) {
                    Intent intent = new Intent(mContext, AutoChatActivity.class);
                    mContext.startActivity(intent);
                    bool = true;
                } else if (url.contains("/bindPhoneActivity")) {
                    Intent intent = new Intent(mContext, BindPhoneActivity.class);
                    mContext.startActivity(intent);
                    bool = true;
                }else if (url.contains("/passwordActivity")) {
                    Intent intent = new Intent(mContext, PasswordActivity.class);
                    mContext.startActivity(intent);
                    bool = true;
                }else if (url.contains("/passwordActivity")) {
                    Intent intent = new Intent(mContext, PasswordActivity.class);
                    mContext.startActivity(intent);
                    bool = true;
                } else {
                    // Fallback for any URL that matched nothing: LotteryActivity receives the raw
                    // URL as loadUrl and bookName, possibly null, as title.
                    Intent intent = new Intent(mContext, LotteryActivity.class);
                    intent.putExtra("loadUrl", url);
                    intent.putExtra("title", bookName);
                    mContext.startActivity(intent);
                    bool = true;
                }
            }

        }
        // False only when url was null, because every branch above sets bool to true.
        return bool;
    }
}
