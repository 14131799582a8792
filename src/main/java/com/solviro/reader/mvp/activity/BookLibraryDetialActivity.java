/*
 * Hosts a BookLibrarySortFragment in the book_sort_acticity container and passes the intent's
 * "sortId" and "sortName" extras to it as fragment arguments.
 */
package com.solviro.reader.mvp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.mvp.fragment.BookLibrarySortFragment;

public class BookLibraryDetialActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_sort_acticity);
        setStatusBar(true);
        // Looking the fragment up first means a recreated activity reuses the restored fragment
        // instead of adding a second copy. Arguments are set only on a newly made instance.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_book_config);
        if (fragment == null) {
            fragment = new BookLibrarySortFragment();
            if (getIntent() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("sortId", getIntent().getStringExtra("sortId"));
                bundle.putString("sortName", getIntent().getStringExtra("sortName"));
                fragment.setArguments(bundle);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_book_config, fragment).commit();
        }
    }
}
