package com.solviro.reader.application.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Alipay's payment screen (the Alipay SDK can't be had): takes no payment and answers
 * the caller at once, unpaid (the "resultCode" extra "cancel").
 */
public class AlipayPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("resultCode", "cancel"));
        finish();
    }
}
