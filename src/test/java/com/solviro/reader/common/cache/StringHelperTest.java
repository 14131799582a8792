/*
 * Drives StringHelper's response cache through one sequence of calls: save, load by relative or
 * absolute url, replace, expiry by file age, and clearing. The expiry step has to find the entry
 * on disk, which is named by the MD5 of the absolute url plus ".cach" under StringFileCache's
 * directory.
 */
package com.solviro.reader.common.cache;

import com.solviro.reader.util.Constants;
import com.solviro.reader.util.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.*;

/** The response cache: one file per absolute url, written once, fresh for a number of hours. */
@RunWith(RobolectricTestRunner.class)
public class StringHelperTest {
	@Test
	public void entriesAreSharedWrittenOnceAndExpire() {
		StringHelper.saveCacheString("{\"a\":1}", "/book/1");
		assertEquals("relative and absolute urls share the entry", "{\"a\":1}",
				StringHelper.loadCacheString(Constants.ANDROID_REQUEST_URL + "/book/1", 24));
		StringHelper.saveCacheString("{\"a\":2}", "/book/1");
		// saveCacheString leaves an existing entry alone, so the first value survives.
		// replaceCacheString on the next line overwrites it.
		assertEquals("{\"a\":1}", StringHelper.loadCacheString("/book/1"));
		StringHelper.replaceCacheString("{\"a\":3}", "/book/1");
		assertEquals("{\"a\":3}", StringHelper.loadCacheString("/book/1", 24));
		assertNull(StringHelper.loadCacheString("/book/2", 24));
		// An empty url answers an empty string, not null.
		assertEquals("", StringHelper.loadCacheString("", 24));

		File file = new File(StringFileCache.getDirectory() + MD5.MD5(Constants.ANDROID_REQUEST_URL + "/book/1") + ".cach");
		// Backdating the file by 3 hours makes it fresh under a 4-hour limit and expired under a
		// 2-hour limit.
		file.setLastModified(System.currentTimeMillis() - 3 * 3600 * 1000L);
		assertEquals("{\"a\":3}", StringHelper.loadCacheString("/book/1", 4));
		assertNull(StringHelper.loadCacheString("/book/1", 2));
		assertFalse("an expired entry is deleted", file.exists());

		StringHelper.saveCacheString("x", "/book/3");
		StringHelper.deleteCache();
		assertNull(StringHelper.loadCacheString("/book/3", 24));
	}
}
