/*
 * Dialog fragment for editing a nickname. The caller sets the current name and a listener before
 * showing it, the name is put into the text field once the activity exists, and the two buttons
 * send cancel or the new name back through IUserNameDialogListener.
 */
package com.solviro.reader.activity.userinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseDialog;
import com.solviro.reader.util.StringUtil;

public class UserNameDialog extends BaseDialog implements View.OnClickListener {
	
	private IUserNameDialogListener listener;
	private EditText editText;
	private String username;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_username, null);
		editText = (EditText) v.findViewById(R.id.edit_text);
		v.findViewById(R.id.btn1).setOnClickListener(this);
		v.findViewById(R.id.btn2).setOnClickListener(this);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Filled in here from whatever setUsername stored before this point, after onCreateView
		// has bound editText.
		editText.setText(username);
	}
	
	@Override
	public void onClick(View v) {
		// Without a listener both buttons do nothing, and nothing in this class dismisses the
		// dialog.
		if (listener == null) return;
		if (v.getId() == R.id.btn1) {
			listener.cancel();
		} else if (v.getId() == R.id.btn2) {
			String newName = editText.getText().toString();
			// An empty name brings up a toast, and the listener is not called.
			if (StringUtil.strIsNull(newName)) {
				makeText("请输入昵称");
				return;
			}
			listener.ok(newName);
		}
	}

	private void makeText(String str) {
		// Shows the toast only while the fragment is attached, because getActivity has no host
		// otherwise.
		if (isAdded()) {
			Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void setListener(IUserNameDialogListener listener) {
		this.listener = listener;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public static interface IUserNameDialogListener {
		void cancel();
		void ok(String newName);
	}
}
