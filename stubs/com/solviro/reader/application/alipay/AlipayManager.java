package com.solviro.reader.application.alipay;

import android.app.Activity;
import android.widget.Toast;

/**
 * Stand-in for the app's Alipay payment manager (the Alipay SDK can't be had): a plain billing
 * stand-in that takes no payment. Every order stays unpaid and no payment is ever reported as made.
 */
public class AlipayManager {

    private final Activity activity;

    public AlipayManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Hands the order to no payment service: says so and leaves the order unpaid.
     */
    public void pay(String orderInfo, String payUrl) {
        Toast.makeText(activity, "支付宝支付不可用，订单未支付", Toast.LENGTH_SHORT).show();
    }
}
