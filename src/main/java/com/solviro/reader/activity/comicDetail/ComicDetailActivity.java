/*
 * Hosts ComicDetailFragment in R.id.fragment_comic_detail, adding a new one only when the fragment
 * manager holds none. The back key goes to the fragment first: if its onBack returns true, the key
 * is consumed here; otherwise default handling runs.
 */
package com.solviro.reader.activity.comicDetail;

import android.os.Bundle;
import android.view.KeyEvent;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

public class ComicDetailActivity extends BaseFragmentActivity {

	ComicDetailFragment comicDetailFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(true);
		setContentView(R.layout.activity_comic_detail);

		// After re-creation this points at the restored fragment, so onKeyDown still reaches it.
		comicDetailFragment = (ComicDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_comic_detail);
		if (comicDetailFragment == null) {
			comicDetailFragment = new ComicDetailFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_comic_detail, comicDetailFragment).commitAllowingStateLoss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && comicDetailFragment != null && comicDetailFragment.onBack()) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


}
