/*
 * Hosts the detail list screen. It uses the intent extra "desc" as the toolbar title. It adds a
 * DetailListFragment into fragment_content only on first creation, so a restored activity keeps
 * the fragment the manager recreates.
 */
package com.solviro.reader.activity.setting.detail;

import android.os.Bundle;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

public class DetailCheckActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setStatusBar(true);
		setContentView(R.layout.activity_detail_check);
		
		View rootView = findViewById(R.id.root);
		View toolBar = findViewById(R.id.toolbar);
		String title = getIntent().getStringExtra("desc");
		setToolBarHeight(rootView, toolBar, title);
		// A non-null bundle means the fragment manager is restoring the earlier fragment, and
		// adding another would stack a duplicate.
		if (savedInstanceState==null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, new DetailListFragment()).commitAllowingStateLoss();
		}
	}

}
