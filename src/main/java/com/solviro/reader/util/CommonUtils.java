/*
 * Debounces taps using one static last-click time that both methods share.
 */
package com.solviro.reader.util;

public class CommonUtils {

    private static long lastClickTime;
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        LogUtil.logd("isFastDoubleClick",""+timeD);
        // Within 300 ms this returns true without updating lastClickTime; taps at 1000, 1200 and
        // 1350 give true, then false (350 ms after 1000).
        if ( 0<timeD && timeD < 300) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean isFastDoubleClickBetween(long betweenTime) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if ( 0<timeD && timeD < betweenTime) {
            lastClickTime = time;
            return true;
        }
        lastClickTime = time;
        return false;
    }


}
