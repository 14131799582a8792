/*
 * Hosts the chapter comment screen. It sets up the status bar and the toolbar, then places one
 * ChapterReviewFragment in its container, reusing one the fragment manager already holds. On
 * teardown and on the back key it hands off to that fragment's reply controller.
 */
package com.solviro.reader.activity.review;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.util.LogUtil;

/**
 * Description: 章节评论
 */
public class ChapterReviewActivity extends BaseFragmentActivity {
    private static final String TAG = "ChapterReviewActivity";
    private ChapterReviewFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置windows属性
        setStatusBar(false);
        setContentView(R.layout.activity_chapter_review);
        View rootView = findViewById(R.id.root);
        View toolBar = findViewById(R.id.toolbar);
        setToolBarHeight(rootView, toolBar, "章节评论", false);
        // After a recreation the fragment manager may already have restored the fragment, so it is
        // looked up first and added only when absent, which keeps two copies from stacking.
        fragment = (ChapterReviewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chapter_review);
        if (fragment == null) {
            fragment = new ChapterReviewFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_chapter_review, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.logd(TAG, "onDestroy");
        if (fragment != null) {
            // The controller is created in the fragment's onCreateView, so it can still be null if
            // that view was never built.
            if (fragment.chapterReplyCtrl != null) {
                fragment.chapterReplyCtrl.destory();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back is consumed when the fragment's controller reports that it handled it;
                    // otherwise normal back handling runs.
                    if (fragment.interceptBackPress()) {
                        return true;
                    } else {
                        super.onKeyDown(keyCode, event);
                    }
                }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
