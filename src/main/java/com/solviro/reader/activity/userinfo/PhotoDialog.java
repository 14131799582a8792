/*
 * Dialog with three buttons that maps each click to a code and reports it to one listener.
 */
package com.solviro.reader.activity.userinfo;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solviro.reader.R;

/**
 * Dialog that asks where a new avatar comes from: the listener is told 0 for the gallery, 1 for
 * the camera and 2 for cancel.
 */
public class PhotoDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Held only by this instance; setListener must be called before clicks have any effect.
	 */
	private IPhotoDialogListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each button gets this fragment as its click handler, so onClick tells them apart by id.
		View v = inflater.inflate(R.layout.dialog_photo, container, false);
		v.findViewById(R.id.btn1).setOnClickListener(this);
		v.findViewById(R.id.btn2).setOnClickListener(this);
		v.findViewById(R.id.btn3).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		if (listener == null) return;
		if (v.getId() == R.id.btn1) {
			listener.click(0);
		} else if (v.getId() == R.id.btn2) {
			listener.click(1);
		} else {
			// Any view other than btn1 or btn2, here btn3, reports 2.
			listener.click(2);
		}
	}

	public void setListener(IPhotoDialogListener listener) {
		this.listener = listener;
	}

	public static interface IPhotoDialogListener {
		void click(int type);
	}
}
