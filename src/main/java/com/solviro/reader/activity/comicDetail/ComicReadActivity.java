/*
 * Hosts the comic reading fragment and routes the back key through it. The first back press closes
 * the fragment's drawer if it is open. Otherwise it hides the end-of-chapter recommendation page
 * if that is showing. Otherwise it calls the fragment's clickBack and continues with the default
 * back handling.
 */
package com.solviro.reader.activity.comicDetail;

import android.os.Bundle;
import android.view.KeyEvent;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

public class ComicReadActivity extends BaseFragmentActivity {
    ComicReadFragment comicReadFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_read);
        comicReadFragment = (ComicReadFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_read_comic);

        // A fragment the manager already holds under this id is reused; only when none exists is a
        // new one added. commitAllowingStateLoss lets the add go through even after state has been
        // saved.
        if (null == comicReadFragment) {
            comicReadFragment = new ComicReadFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_read_comic, comicReadFragment)
                    .commitAllowingStateLoss();
        }
    }


    /**
     * The body is empty and super is not called, so nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled; repeats from a held key skip it. Returning false
        // for the drawer and recommendation cases skips super, so the activity is not finished.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (comicReadFragment != null) {
                if (comicReadFragment.isDrawerOpen()) {
                    comicReadFragment.closeDrawer();
                    return false;
                } else {
                    if (comicReadFragment.isChEndRecommedShow) {
                        comicReadFragment.hideEndRecommendPageLayout();
                        return false;
                    }
                    comicReadFragment.clickBack();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
