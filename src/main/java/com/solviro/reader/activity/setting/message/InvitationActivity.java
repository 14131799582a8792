/*
 * Shows the invitation screen: it applies the status-bar setting, inflates the invitation layout
 * and passes the root and toolbar views to the base class with the title "邀请".
 */
package com.solviro.reader.activity.setting.message;

import android.os.Bundle;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

/**
 * 邀请页面
 */
public class InvitationActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);

        final View rootView = findViewById(R.id.root);
        View toolBarView = findViewById(R.id.toolbar);

        setToolBarHeight(rootView, toolBarView, "邀请");
    }

}
