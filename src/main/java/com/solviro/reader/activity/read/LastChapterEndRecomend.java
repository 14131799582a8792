/*
 * Hosts the end-of-last-chapter recommendation screen: onCreate configures the status bar through
 * MyStatusBarManager, sets the layout, then places LastChapterEndRecomendFragment into the
 * chapter_end_recommend container.
 */
package com.solviro.reader.activity.read;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.widget.MyStatusBarManager;

public class LastChapterEndRecomend extends BaseFragmentActivity {

    private LastChapterEndRecomendFragment lastChapterEndRecomendFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyStatusBarManager statusBarManager = new MyStatusBarManager(this);
        statusBarManager.EnableImmersiveStatusBar(false);
        setContentView(R.layout.activity_last_chapter_end_recomend);

        // The fragment is looked up first because, after the activity is recreated, the fragment
        // manager restores it on its own; adding one unconditionally would stack a second copy in
        // the same container.
        FragmentManager fm = getSupportFragmentManager();
        lastChapterEndRecomendFragment =
                (LastChapterEndRecomendFragment)fm.findFragmentById(R.id.chapter_end_recommend);
        if(lastChapterEndRecomendFragment == null){
            lastChapterEndRecomendFragment = new LastChapterEndRecomendFragment();
            fm.beginTransaction().add(R.id.chapter_end_recommend,lastChapterEndRecomendFragment).commit();
        }
    }
}
