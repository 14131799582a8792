/*
 * Builds its whole layout in code: an account line, a row of four gifts, a minus, count and plus
 * row, and a charge and donate row. Every TextView shares this view as its click listener. type
 * and count are the only state: onClick changes them, and update repaints the selected gift and
 * the count. Donate hands the current type and count to the listener, and charge asks the listener
 * to open recharging.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solviro.reader.R;

import java.util.Locale;

/**
 * The comic donate panel (shown in a popup): the account and its balance, the four gifts (type 1
 * fish, 2 carp, 3 whale, 4 seafood), a count to step, and buttons to recharge or to donate.
 */
public class ComicDonateView extends LinearLayout implements View.OnClickListener {

    public interface IComicDonateViewListener {
        void comicDonate(int type, int count);

        void comicGoCharge();
    }

    /**
     * Gift i here is type i + 1, so the names and the images must stay in the same order.
     */
    private static final String[] GIFT_NAMES = {"小鱼", "鲤鱼", "鲸鱼", "海鲜"};
    private static final int[] GIFT_IMAGES = {R.drawable.comic_donate_fish_b, R.drawable.comic_donate_crap_b,
            R.drawable.comic_donate_whale_b, R.drawable.comic_donate_seafood_b};
    /**
     * Background of the selected gift; the other gifts are transparent.
     */
    private static final int SELECTED_COLOR = 0xffffe0b2;

    private IComicDonateViewListener listener;
    private final TextView accountView, countView, minusView, plusView, chargeView, donateView;
    private final TextView[] giftViews = new TextView[GIFT_NAMES.length];
    /**
     * 1-based to match the gift types, and it starts on the first gift.
     */
    private int type = 1;
    /**
     * It never goes below 1, because minus stops at 1.
     */
    private int count = 1;

    public ComicDonateView(Context context) {
        this(context, null);
    }

    public ComicDonateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = dp(12);
        setPadding(pad, pad, pad, pad);
        accountView = text("", this);
        LinearLayout gifts = row();
        for (int i = 0; i < giftViews.length; i++) {
            giftViews[i] = text(GIFT_NAMES[i], gifts);
            giftViews[i].setCompoundDrawablesWithIntrinsicBounds(0, GIFT_IMAGES[i], 0, 0);
            ((LayoutParams) giftViews[i].getLayoutParams()).weight = 1;
        }
        LinearLayout counter = row();
        minusView = text("－", counter);
        countView = text("", counter);
        plusView = text("＋", counter);
        LinearLayout buttons = row();
        chargeView = text("充值", buttons);
        donateView = text("打赏", buttons);
        donateView.setTextColor(getResources().getColor(R.color.orange_main));
        // Paints the first selection and count before any click.
        update();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER);
        // Each row is added to this vertical layout in call order, so the order of calls in the
        // constructor is the order on screen.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView text(String text, LinearLayout parent) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(12), dp(8), dp(12), dp(8));
        // Every view built here, the account line included, reaches onClick, and views that match
        // no branch only cause a repaint.
        view.setOnClickListener(this);
        parent.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    private void update() {
        for (int i = 0; i < giftViews.length; i++) {
            giftViews[i].setBackgroundColor(i + 1 == type ? SELECTED_COLOR : Color.TRANSPARENT);
        }
        countView.setText(String.valueOf(count));
    }

    public void setComicDonateListener(IComicDonateViewListener listener) {
        this.listener = listener;
    }

    /** balance: in hundredths of the account's currency. */
    public void setDonateAccount(String name, int balance) {
        // A balance of 1250 shows as 12.50, and a null name shows as blank.
        accountView.setText(String.format(Locale.CHINA, "%s  余额：%.2f", name == null ? "" : name, balance / 100f));
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < giftViews.length; i++) {
            // A tap on the third gift sets type 3.
            if (v == giftViews[i]) type = i + 1;
        }
        if (v == minusView && count > 1) count--;
        if (v == plusView) count++;
        // Repaints on every click, before any listener call.
        update();
        if (listener != null && v == chargeView) listener.comicGoCharge();
        // The listener gets the values as they stand at the tap; the view does not reset them
        // after a donation.
        if (listener != null && v == donateView) listener.comicDonate(type, count);
    }
}
