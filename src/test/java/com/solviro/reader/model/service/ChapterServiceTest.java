/*
 * Tests ChapterService's chapter files and local txt books. saveChapterWithExtras writes a content
 * file and an extras file from a server reply. checkChapterContent compares text against the
 * reply's key, and the download listing counts a chapter only when both files exist. The second
 * test writes a GBK txt file and reads it as a local book split at chapter title lines.
 */
package com.solviro.reader.model.service;

import android.net.Uri;

import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.domain.ChapterResultLocal;
import com.solviro.reader.util.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.*;

/**
 * The chapter store: downloaded chapters with their extras, the integrity check, deletion, and
 * local txt books.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterServiceTest {
	private static String reply(String text, String key) {
		// The text and key come from the caller. Title, neighbours, isFirst and additional are the
		// same in every reply.
		return "{\"result\":true,\"message\":\"" + text + "\",\"key\":\"" + key + "\",\"title\":\"第一章\","
				+ "\"preChapterId\":4,\"nextChapterId\":6,\"isFirst\":true,\"additional\":\"作者的话\"}";
	}

	@Test
	public void savedChaptersAreCheckedListedAndDeleted() throws Exception {
		String text = "正文内容";
		// The key is the first 16 characters of the text's MD5, so only the exact text passes the
		// check.
		assertTrue(ChapterService.saveChapterWithExtras(1, 5, reply(text, MD5.MD5(text).substring(0, 16))));
		ChapterService.saveChapterWithExtras(1, 7, reply("x", "0"));
		// Deleting chapter 7's extras file leaves only its content file, so the listing later
		// returns just chapter 5.
		new File(ChapterService.getChapterExtrasPath(ReaderApplication.getInstance().getBasePath(), 1, 7)).delete();

		assertTrue(ChapterService.hasChapter(1, 5));
		assertEquals("第一章", ChapterService.getChapterExtras(1, 5).getTitle());
		assertEquals(6, ChapterService.getChapterExtras(1, 5).getNextChapterId());
		assertTrue(ChapterService.getChapterExtras(1, 5).isFirst());
		assertTrue(ChapterService.checkChapterContent(1, 5, text));
		assertFalse("changed text fails the key", ChapterService.checkChapterContent(1, 5, text + "!"));
		assertTrue("no key: any text passes", ChapterService.checkChapterContent(1, 7, "any"));
		// Even with key "0", empty text fails.
		assertFalse(ChapterService.checkChapterContent(1, 7, ""));
		assertEquals("a chapter counts once both files exist", Arrays.asList(5), ChapterService.getAllDownloadedChapters(1));

		ChapterService.delChapterFile(1, 5);
		assertFalse(ChapterService.hasChapter(1, 5));
		assertNull(ChapterService.getChapterExtras(1, 5));
		ChapterService.saveChapterWithExtras(2, 9, reply("y", "0"));
		ChapterService.delBookAll();
		assertFalse(ChapterService.hasChapter(2, 9));
	}

	@Test
	public void localTxtBookIsSplitAtChapterTitles() throws Exception {
		File file = new File(ReaderApplication.getInstance().getBasePath(), "书.txt");
		FileOutputStream out = new FileOutputStream(file);
		// The file is encoded as GBK, so reading it depends on decoding that charset.
		out.write("序言\n第一章 开端\n甲\n乙\n第二章 结局\n丙".getBytes("GBK"));
		out.close();
		Uri uri = Uri.fromFile(file);

		assertEquals("书", ChapterService.getLocalBook(uri).getName());
		ChapterResultLocal prelude = ChapterService.getChapterContentLocal(uri, 0);
		assertEquals(1, prelude.getState());
		// Index 0 holds the text before the first title line, under a fixed name.
		assertEquals("开始", prelude.getName());
		assertEquals("序言", prelude.getData());
		ChapterResultLocal first = ChapterService.getChapterContentLocal(uri, 1);
		assertEquals("第一章 开端", first.getName());
		// The body lines are joined without their newlines.
		assertEquals("甲乙", first.getData());
		assertEquals(2, first.getLastChapterId());
		// Index 3 lies past the three sections 0 to 2 and answers state 3.
		assertEquals(3, ChapterService.getChapterContentLocal(uri, 3).getState());
		// A uri that is not a file yields null.
		assertNull(ChapterService.getLocalBook(Uri.parse("ftp://x/y.txt")));
	}
}
