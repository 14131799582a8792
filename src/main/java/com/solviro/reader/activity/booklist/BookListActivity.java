/*
 * Hosts a book list screen whose title and list kind come from the launching intent. The showTop
 * extra selects the ranking list fragment. Otherwise the activity uses a paged sort list of type
 * FROM_OTHER with no preset URL, whose page URLs are built from the intent's bookListUrl. The Back
 * key is offered to the fragment first.
 */
package com.solviro.reader.activity.booklist;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.util.StringUtil;

public class BookListActivity extends BaseFragmentActivity implements View.OnClickListener {
    private BaseNetListFragment listFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);

        setContentView(R.layout.activity_book_list);
        View root = findViewById(R.id.root);
        View toolBar = findViewById(R.id.toolbar);
        String title = getIntent().getStringExtra("title");
        // A null or empty title extra falls back to the default list title.
        if(StringUtil.strIsNull(title)){
            title = getString(R.string.book_list);
        }
        setToolBarHeight(root, toolBar, title);

        boolean showTop = getIntent().getBooleanExtra("showTop", false);

        listFrame = (BaseNetListFragment) getSupportFragmentManager().findFragmentById(R.id.book_list);
        if(listFrame == null){
            listFrame = showTop ? new BookListTopFrame() :  BookListSortFrame.newInstance(BookListSortFrame.FROM_OTHER, null);
            getSupportFragmentManager().beginTransaction().add(R.id.book_list, listFrame).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // && binds tighter than ||, so the key is consumed here only when it is Back and the
        // fragment's onBack returns true. Every other case goes to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK && listFrame != null && listFrame.onBack() || super.onKeyDown(keyCode, event);
    }
}
