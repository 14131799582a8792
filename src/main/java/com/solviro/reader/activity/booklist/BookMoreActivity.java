/*
 * Hosts the "see more" list screen. It titles the screen from the intent's title extra, falling
 * back to the default list title. It adds a BookMoreFragment only when none was restored, and
 * offers the Back key to that fragment before the default handling.
 */
package com.solviro.reader.activity.booklist;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.util.StringUtil;

public class BookMoreActivity extends BaseFragmentActivity {
    private BookMoreFragment listFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_book_more_list);
        View root = findViewById(R.id.root);
        View toolBar = findViewById(R.id.toolbar);
        String title = getIntent().getStringExtra("title");
        if(StringUtil.strIsNull(title)){
            setTitle(R.string.book_list);
        }else{
            setTitle(title);
        }

        setToolBarHeight(root, toolBar, title);

        // After recreation the existing fragment is reused, so only one instance sits in the
        // container.
        listFrame = (BookMoreFragment) getSupportFragmentManager().findFragmentById(R.id.book_list);
        if(listFrame == null){
            listFrame = new BookMoreFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.book_list, listFrame).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // && binds tighter than ||, so Back is consumed here only when the fragment's onBack
        // returns true.
        return keyCode == KeyEvent.KEYCODE_BACK && listFrame != null && listFrame.onBack() || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }
}
