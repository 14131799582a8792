package com.solviro.reader.application;

import android.content.Context;
import android.util.Log;

import com.solviro.reader.common.cache.LocalLogHelper;

/**
 * Writes an uncaught exception to the day's log file, then hands it on to the handler that was
 * installed before (which ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			LocalLogHelper.saveLog(TAG, thread.getName() + " " + Log.getStackTraceString(ex));
		} catch (Throwable ignored) {
			// the crash itself must still reach the default handler
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
