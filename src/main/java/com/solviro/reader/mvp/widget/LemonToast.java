/*
 * Shows short toasts on the main thread from any thread, reusing a single Toast object across
 * calls. Each showToast variant records in a static flag whether to center and posts a Toaster.
 * The Toaster copies that flag while being constructed, so the position is fixed at post time even
 * if another call changes the flag before the runnable runs. The first run creates the Toast and
 * saves its default gravity and offsets, so a later bottom toast can be restored after a centered
 * one.
 */
package com.solviro.reader.mvp.widget;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.widget.Toast;

import com.solviro.reader.application.ReaderApplication;

/**
 * Toast操作
 */
public class LemonToast {

    private static boolean isCenter = false;
    private static Toast toast = null;
    private static int defaultGravity, defaultXOffset, defaultYOffset;
    /**
     * Bound to the main looper, so every Toaster runs on the UI thread whatever thread posted it.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 封装一下Toast
     *
     * @param msgResId 文字资源id
     */
    public static void showToast(@StringRes int msgResId) {
        String result = ReaderApplication.getContext().getString(msgResId);
        showToast(result);
    }

    /**
     * 封装一下Toast
     *
     * @param msg 文字资源String
     */
    public static void showToast(String msg) {
        isCenter = false;
        handler.post(new Toaster(msg));
    }

    /**
     * 封装一下Toast到中间
     *
     * @param msgResId 文字资源id
     */
    public static void showToastCenter(@StringRes int msgResId) {
        String result = ReaderApplication.getContext().getString(msgResId);
        showToastCenter(result);
    }

    /**
     * 封装一下Toast到中间
     *
     * @param msg 文字资源String
     */
    public static void showToastCenter(String msg) {
        isCenter = true;
        handler.post(new Toaster(msg));
    }

    private static class Toaster implements Runnable {
        private String msg;
        /**
         * The field initializer runs in the posting thread, right after showToast or
         * showToastCenter set isCenter.
         */
        private boolean center = isCenter;

        private Toaster(String message) {
            msg = message;
        }

        @Override
        public void run() {
            if (toast == null) {
                toast = Toast.makeText(ReaderApplication.getContext(), msg, Toast.LENGTH_SHORT);
                // Defaults are captured before any setGravity call, so they hold the toast's own
                // initial position.
                defaultGravity = toast.getGravity();
                defaultXOffset = toast.getXOffset();
                defaultYOffset = toast.getYOffset();
            } else {
                // Later messages reuse the existing toast and change only its text.
                toast.setText(msg);
            }
            if (center) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            } else {
                // Undoes a previous centered call by restoring the saved defaults.
                toast.setGravity(defaultGravity, defaultXOffset, defaultYOffset);
            }
            toast.show();
        }
    }
}
