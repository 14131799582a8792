package com.solviro.reader.application;

import com.facebook.soloader.SoLoader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;

/**
 * The app's Application under Robolectric (which takes Test + the manifest's application class
 * from the same package in its place) for tests and the start; Robolectric starts it once per
 * test in one process: Fresco needs SoLoader's test mode on a host without native libraries, and
 * Picasso's process-wide singleton is cleared so that onCreate may set it again.
 */
public class TestReaderApplication extends ReaderApplication {
	static {
		// Unless reader.server names one, each JVM's stand-in server takes a free port, so that
		// runs side by side on one machine don't meet.
		if (System.getProperty("reader.server") == null) {
			try (ServerSocket socket = new ServerSocket(0)) {
				System.setProperty("reader.server", "http://localhost:" + socket.getLocalPort());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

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
