/*
 * Shows a page with a toolbar titled from the "titleName" extra and places one WebFragment into
 * R.id.web_view_fragment. A fragment that already exists under the class-name tag is reused
 * instead of adding a second one.
 */
package com.solviro.reader.activity.common;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.view.ScrollWebView;

public class WebActivity extends BaseFragmentActivity {

    protected ScrollWebView webView;

    private WebFragment webFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_web2);
        // The title may be null if the launching intent did not set "titleName"; it is passed on
        // as is.
        String title = getIntent().getStringExtra("titleName");
        View rootView = findViewById(R.id.root);
        View toolBar = rootView.findViewById(R.id.toolbar);
        setToolBarHeight(rootView, toolBar, title);

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager restores the earlier fragment
        // under this tag, so looking it up first keeps only one WebFragment in the container.
        webFragment = (WebFragment) supportFragmentManager.findFragmentByTag(WebFragment.class.getSimpleName());
        if (webFragment == null) {
            webFragment = new WebFragment();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.web_view_fragment, webFragment, WebFragment.class.getSimpleName());
            // The commit is allowed even if the state has already been saved, at the cost of the
            // transaction possibly being lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

}
