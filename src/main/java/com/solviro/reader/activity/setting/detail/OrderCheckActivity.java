/*
 * Hosts the recharge order query screen. It sets the status bar and a fixed toolbar title. It adds
 * an OrderListFragment into fragment_balance_order only on first creation.
 */
package com.solviro.reader.activity.setting.detail;

import android.os.Bundle;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

public class OrderCheckActivity extends BaseFragmentActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBar(true);
        setContentView(R.layout.activity_balance_order);

        View rootView = findViewById(R.id.root);
        View toolBar = findViewById(R.id.toolbar);
        setToolBarHeight(rootView, toolBar, "充值订单查询");

        // A restored activity already has the fragment back from the manager, so adding again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_balance_order, new OrderListFragment())
                    .commitAllowingStateLoss();
        }
    }
}
