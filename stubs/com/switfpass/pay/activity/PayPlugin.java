// Stand-in for the SwiftPass payment SDK's PayPlugin: a billing stand-in that never takes a payment and answers unpaid.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {

    /** Request code of the payment result. */
    public static final int REQUEST_CODE_PAY = 0x5750;

    /**
     * Opens the stand-in payment screen for the activity's result; that screen answers at once
     * with the "resultCode" extra "cancel": nothing was paid.
     */
    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        activity.startActivityForResult(new Intent(activity, StandInPayActivity.class), REQUEST_CODE_PAY);
    }
}
