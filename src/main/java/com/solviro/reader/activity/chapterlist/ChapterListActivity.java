/*
 * Hosts the chapter list screen. It sets the status bar and layout, adds a ChapterListFragment to
 * the fragment_chapter_list container only when no fragment is already there, and then sets up the
 * back action.
 */
package com.solviro.reader.activity.chapterlist;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

public class ChapterListActivity extends BaseFragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStatusBar(true);
		setContentView(R.layout.activity_chapter_list);
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.fragment_chapter_list);
		if(fragment==null){
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_chapter_list, new ChapterListFragment()).commitAllowingStateLoss();
		}
		
		setupGoback();
	}
}
