/*
 * Hosts BookConfigFragment in the activity_book_config layout, adding it only when the fragment
 * manager holds none in that container, so a recreated activity keeps the restored fragment
 * instead of stacking a second one.
 */
package com.solviro.reader.activity.bookconfig;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

public class BookConfigActivity extends BaseFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_book_config);
		
		Fragment bookConfigFragment = this.getSupportFragmentManager().findFragmentById(R.id.fragment_book_config);
		if (bookConfigFragment == null) {
			this.getSupportFragmentManager().beginTransaction().add(R.id.fragment_book_config, new BookConfigFragment()).commit();
		}
	}
	
}
