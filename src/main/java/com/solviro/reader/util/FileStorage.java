package com.solviro.reader.util;

import com.solviro.reader.application.ReaderApplication;

import java.io.File;

/**
 * Files the app hands to other apps (the camera's output for a new avatar).
 */
public class FileStorage {

	/**
	 * A new file under <base path>/icon/ for a camera picture.
	 */
	public File createIconFile() {
		File dir = new File(ReaderApplication.getInstance().getBaseFile(), "icon");
		dir.mkdirs();
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}
}
