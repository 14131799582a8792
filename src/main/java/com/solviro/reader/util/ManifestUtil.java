package com.solviro.reader.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.solviro.reader.model.service.ConfigService;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ManifestUtil {

	public static final String START_FLAG = "META-INF/channel_";

	private static final String SP_KEY = "device_channel";

	/**
	 * Resolves the distribution channel. A stored config_channel value wins; otherwise the
	 * installed APK is scanned for the first entry whose name contains START_FLAG. The result is
	 * never null: "" is returned when neither source yields a value.
	 */
	public static String getChannel(Context context) {
		String value = ConfigService.getStringValue("config_channel");
		if(TextUtils.isEmpty(value)){
			// fall back to the channel marker entry inside the installed APK
			ApplicationInfo appinfo = context.getApplicationInfo();
			String sourceDir = appinfo.sourceDir;
			ZipFile zipfile = null;
			try {
				zipfile = new ZipFile(sourceDir);
				Enumeration<?> entries = zipfile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = ((ZipEntry) entries.nextElement());
					String entryName = entry.getName();
					if (entryName.contains(START_FLAG)) {
						// replaceAll treats START_FLAG as a regex, but none of its characters are
						// special outside a character class. So an entry named
						// META-INF/channel_abc yields abc.
						value = entryName.replaceAll(START_FLAG, "");
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (zipfile != null) {
					try {
						zipfile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if(TextUtils.isEmpty(value)){
			return"";
		}
		return value;
	}
}
