/*
 * Shows the frequently-asked-questions screen: status bar, the activity_faq layout and a toolbar
 * titled 常见问题, with no other logic.
 */
package com.solviro.reader.activity.setting;

import android.os.Bundle;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

/**
 * 常见问题: the questions and answers of R.string.faq_content.
 */
public class FAQActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_faq);
        setToolBarHeight(findViewById(R.id.root), findViewById(R.id.toolbar), "常见问题");
    }
}
