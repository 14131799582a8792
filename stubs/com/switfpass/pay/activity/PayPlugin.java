// Stand-in for the SwiftPass payment SDK's PayPlugin: a billing stand-in that never takes a payment and answers unpaid.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {

    /** Request code of the payment result. */
    public static final int REQUEST_CODE_PAY = 0x5750;

    /**
     * Answers through the activity's onActivityResult, as the payment screen would, with the
     * "resultCode" extra "cancel": nothing was paid. Where the system gives no pending result
     * (a host without an activity manager), no answer comes.
     */
    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        Intent result = new Intent().putExtra("resultCode", "cancel");
        PendingIntent pending = activity.createPendingResult(REQUEST_CODE_PAY, result,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        try {
            if (pending != null) {
                pending.send(Activity.RESULT_CANCELED);
            }
        } catch (PendingIntent.CanceledException e) {
            // the activity is gone; nobody waits for the answer
        }
    }
}
