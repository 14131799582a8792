package com.solviro.reader.application.alipay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the app's Alipay payment manager (the Alipay SDK can't be had): a plain billing
 * stand-in that takes no payment. Every order stays unpaid and no payment is ever reported as made.
 */
public class AlipayManager {

    /** Request code of the payment answer. */
    private static final int REQUEST_CODE_PAY = 0x4150;

    private final Activity activity;

    public AlipayManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Hands the order to no payment service: opens the stand-in payment screen for the activity's
     * result, which answers at once with the "resultCode" extra "cancel" (nothing was paid).
     */
    public void pay(String orderInfo, String payUrl) {
        activity.startActivityForResult(new Intent(activity, AlipayPayActivity.class), REQUEST_CODE_PAY);
    }
}
