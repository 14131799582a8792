package com.solviro.reader;

import com.facebook.soloader.SoLoader;
import com.solviro.reader.application.ReaderApplication;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * The app's Application for Robolectric, which starts it once per test in one process: Fresco
 * needs SoLoader's test mode on a host without native libraries, and Picasso's process-wide
 * singleton is cleared so that onCreate may set it again.
 */
public class TestReaderApplication extends ReaderApplication {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		try {
			Field singleton = Picasso.class.getDeclaredField("singleton");
			singleton.setAccessible(true);
			singleton.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
