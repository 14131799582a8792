/*
 * Hosts the reading-history screen. It sets up the status bar and layout, adds a
 * ReadHistoryFragment to the fragment_history container, and wires the back button through
 * setupGoback.
 */
package com.solviro.reader.activity.bookhistory;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.mvp.fragment.ReadHistoryFragment;

public class BookHistoryActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_book_history);
        findViewById(R.id.root);
        // After recreation the fragment manager may already hold the fragment, so a new one is
        // added only when none is found, which keeps a single copy in the container.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_history);
        if(fragment == null){
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_history, new ReadHistoryFragment()).commitAllowingStateLoss();
        }
        setupGoback();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

}
