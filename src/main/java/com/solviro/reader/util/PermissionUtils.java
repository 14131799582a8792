package com.solviro.reader.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.solviro.reader.application.ReaderApplication;

/**
 * Runtime permission checks.
 */
public class PermissionUtils {

	public static boolean lacksPermission(String permission) {
		return ContextCompat.checkSelfPermission(ReaderApplication.getContext(), permission) == PackageManager.PERMISSION_DENIED;
	}

	/**
	 * True when any of them is not granted.
	 */
	public static boolean lacksPermissions(String[] permissions) {
		for (String permission : permissions) {
			if (lacksPermission(permission)) {
				return true;
			}
		}
		return false;
	}

	public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	/**
	 * True when every result of a permission request is a grant.
	 */
	public static boolean isAllPermissionsGranted(int[] grantResults) {
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
