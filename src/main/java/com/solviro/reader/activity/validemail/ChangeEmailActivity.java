/*
 * Shows the change-email layout and adds nothing to the behaviour it inherits.
 */
package com.solviro.reader.activity.validemail;

import android.os.Bundle;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

public class ChangeEmailActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_change_email);
	}

}
