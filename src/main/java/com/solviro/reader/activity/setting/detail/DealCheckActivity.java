/*
 * Hosts the transaction-record screen: it sets the status bar, layout and toolbar title, then adds
 * DealCheckFragment only on a fresh start, because after recreation the fragment manager restores
 * the existing fragment.
 */
package com.solviro.reader.activity.setting.detail;

import android.os.Bundle;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

public class DealCheckActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(true);
		setContentView(R.layout.activity_deal_check);

		View root = findViewById(R.id.root);
		View toolBar = findViewById(R.id.toolbar);
		setToolBarHeight(root, toolBar, "交易记录查询");
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, new DealCheckFragment()).commitAllowingStateLoss();
		}
	}
}
