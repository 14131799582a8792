/*
 * Reports a Meizu device when the build display string starts with Flyme or the brand equals
 * Meizu, ignoring case.
 */
package com.solviro.reader.util;

import android.os.Build;

public class DeviceUtil {
	public static boolean isMeizu() {
		String brand = Build.BRAND;
		String propertyDisplay = Build.DISPLAY;// read ro.build.display.id
		if ((null != propertyDisplay && propertyDisplay.startsWith("Flyme"))
				||(null != brand && brand.equalsIgnoreCase("Meizu"))) {
			return true;
		} else {
			return false;
		}
	}

}
