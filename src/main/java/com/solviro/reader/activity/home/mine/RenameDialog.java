/*
 * Nickname editing dialog that puts an edit field inside the base setting dialog and, when OK is
 * pressed, passes the trimmed text to a registered listener before closing. Both constructors run
 * init, so the field and the OK hook exist whichever constructor is used. setUserName fills in the
 * current name.
 */
package com.solviro.reader.activity.home.mine;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.solviro.reader.R;

/**
 * 修改昵称
 */
public class RenameDialog extends BaseSettingDialog implements BaseSettingDialog.OnOkClickListener {

	private OnRenameOkClickListenr onRenameOkClickListenr;
	private View customView;
	private EditText editText_name;

	public void setOnRenameOkClickListenr(OnRenameOkClickListenr onRenameOkClickListenr) {
		this.onRenameOkClickListenr = onRenameOkClickListenr;
	}

	protected RenameDialog(Context context) {
		super(context);
		init(context);
	}

	protected RenameDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	private void init(Context context) {
		customView = View.inflate(context, R.layout.dialog_custom_rename, null);
		editText_name = (EditText) customView.findViewById(R.id.editText_rename);
		setCustomView(customView);
		// Registers this dialog with the base class so that its OK button calls clickOk below.
		setOnOkClickListener(this);
		setTitle("修改昵称");
		setIcon(R.drawable.sn_rename_top);
	}

	@Override
	public void clickOk() {
		// With no listener set, the text is dropped but the dialog still closes. Input such as "
		// Amy " is passed on as "Amy", and blank input is passed on as "".
		if (onRenameOkClickListenr != null && editText_name != null) {
			String name = editText_name.getText().toString().trim();
			onRenameOkClickListenr.clickRenameOk(name);
		}
		dismiss();
	}

	public interface OnRenameOkClickListenr {
		public void clickRenameOk(String name);
	}

	public void setUserName(String username) {
		if (editText_name != null) {
			editText_name.setText(username);
		}
	}

}
