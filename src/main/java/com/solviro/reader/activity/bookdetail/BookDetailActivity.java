/*
 * Hosts a single BookDetailFragment and passes the back key to it first, so the fragment can
 * consume back before the activity's default handling runs.
 */
package com.solviro.reader.activity.bookdetail;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

public class BookDetailActivity extends BaseFragmentActivity {

    private BookDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_book_detail);
        // A fragment already attached to the container is reused, so a second copy is not added on
        // top of it.
        fragment = (BookDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_book_detail);
        if (fragment == null) {
            fragment = new BookDetailFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_book_detail, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Both save overrides are empty and skip super, so nothing is written to the outgoing state
     * bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the fragment exists and its onBack returns true; otherwise
        // the activity handles the key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && fragment != null && fragment.onBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
