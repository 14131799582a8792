/*
 * Hosts the comic home screen: it sets up the status bar and a toolbar titled with a fixed label,
 * then places one ComicBookFragment in the fragment container.
 */
package com.solviro.reader.activity.home.comic;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

public class ComicActivity extends BaseFragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the status bar setting is in place before the base
        // class sets up the window.
        setStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly);

        View rootView = findViewById(R.id.root);
        View toolBar = findViewById(R.id.toolbar);
        setToolBarHeight(rootView, toolBar, "漫画");

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only when none is found, which avoids stacking duplicates.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment,
                    new ComicBookFragment()).commitAllowingStateLoss();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        //不保存状态
    }
}
