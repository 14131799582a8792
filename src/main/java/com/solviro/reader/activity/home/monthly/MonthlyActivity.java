/*
 * Hosts the monthly library screen. It sets the status bar and toolbar title, then adds a
 * MonthlyFragment to the container if no fragment is already attached there.
 */
package com.solviro.reader.activity.home.monthly;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

public class MonthlyActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setStatusBar(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monthly);
		View root = findViewById(R.id.root);
		View toolBar = findViewById(R.id.toolbar);
		setToolBarHeight(root, toolBar, "包月书库");
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentById(R.id.fragment);
		if (fragment == null) {
			fragmentManager.beginTransaction().add(R.id.fragment, new MonthlyFragment()).commitAllowingStateLoss();
		}
	}

	/**
	 * This override does not call super, so nothing is written to outState for this activity.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
}
