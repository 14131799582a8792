/*
 * Hosts the chapter download screen. It sets the status bar and layout, then looks for a fragment
 * already in the container, which the fragment manager restores after recreation. A new
 * ChapterDownloadFragment is added only when none is found, so recreation does not stack a second
 * copy.
 */
package com.solviro.reader.activity.chapterDownload;

import android.os.Bundle;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

public class ChapterDownloadActivity extends BaseFragmentActivity {
    private ChapterDownloadFragment chapterDownloadFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_chapter_download);

        chapterDownloadFragment = (ChapterDownloadFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chapter_download);
        if (chapterDownloadFragment == null) {
            chapterDownloadFragment = new ChapterDownloadFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_chapter_download, chapterDownloadFragment).commitAllowingStateLoss();
        }
    }
}
