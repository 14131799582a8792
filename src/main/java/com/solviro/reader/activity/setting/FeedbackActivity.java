/*
 * Hosts the feedback list fragment under a toolbar and gives that fragment the first chance at the
 * back key. onCreate reuses a fragment already in the feedback_frame container or adds a new one.
 * onKeyDown asks the fragment whether it consumed back, for example to close its input panel,
 * before falling back to default handling.
 */
package com.solviro.reader.activity.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

public class FeedbackActivity extends BaseFragmentActivity {

    private FeedbackListFrame feedbackListFrame;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false);
        setContentView(R.layout.activity_feedback);
        View rootView = findViewById(R.id.root);
        View toolBarView = findViewById(R.id.toolbar);
        setToolBarHeight(rootView, toolBarView, getString(R.string.setting_feedback), false);

        // After the activity is recreated, the fragment manager restores the fragment on its own,
        // so looking it up first avoids adding a second copy.
        feedbackListFrame = (FeedbackListFrame) getSupportFragmentManager().findFragmentById(R.id.feedback_frame);
        if (feedbackListFrame == null) {
            feedbackListFrame = new FeedbackListFrame();
            getSupportFragmentManager().beginTransaction().add(R.id.feedback_frame, feedbackListFrame).commitAllowingStateLoss();
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			// When the fragment consumes the back press, returning true stops the activity from
			// handling it, so the screen stays open.
			boolean intercept = feedbackListFrame.interceptBackPress();
			if (intercept) {
				return true;
			}
			super.onKeyDown(keyCode,event);
		}
		return super.onKeyDown(keyCode,event);
	}

}
