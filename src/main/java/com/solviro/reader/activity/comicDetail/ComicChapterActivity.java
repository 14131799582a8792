/*
 * Hosts the chapter-list screen. It applies the status bar setting and inflates the layout. It
 * adds a ComicChapterFragment to R.id.fragment_chapter only when none is already there, so a
 * re-created activity keeps its restored fragment instead of stacking a second one.
 */
package com.solviro.reader.activity.comicDetail;

import android.os.Bundle;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

public class ComicChapterActivity extends BaseFragmentActivity {

    private ComicChapterFragment comicChapterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_comic_chapter);

        comicChapterFragment = (ComicChapterFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chapter);
        if (comicChapterFragment == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_chapter, new ComicChapterFragment()).commitAllowingStateLoss();
        }
        setupGoback();
    }

}
