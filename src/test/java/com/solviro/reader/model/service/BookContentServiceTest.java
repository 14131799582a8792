/*
 * Tests BookContentService's catalogue handling using JSON built by entry, which derives name,
 * price and extName from the id, so values like price 11 and "e11" trace back to chapter 11. A
 * flat list is grouped into ChapterProto volumes and stored per book id. A download list is
 * regrouped into blocks of twenty. Pushed chapter and volume edits change the stored catalogue and
 * the book's last chapter and notify count, which BookService keeps.
 */
package com.solviro.reader.model.service;

import android.util.SparseIntArray;

import com.solviro.reader.dic.EnumChapterType;
import com.solviro.reader.vo.ChapterProto;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;

/**
 * The catalogue: parsing the server's lists into ChapterProto, storing it in BookContent and the
 * edits that chapter and volume pushes make to it.
 */
@RunWith(RobolectricTestRunner.class)
public class BookContentServiceTest {
	private static String entry(int id, boolean volume, boolean free, int type) {
		// hongbao 2 and showTime "t" are the same for every entry.
		return "{\"id\":" + id + ",\"name\":\"n" + id + "\",\"free\":" + free + ",\"volume\":" + volume
				+ ",\"price\":" + id + ",\"extName\":\"e" + id + "\",\"type\":" + type + ",\"hongbao\":2,\"showTime\":\"t\"}";
	}

	private static List<ChapterProto.Chapter> storedChapters(int bookId) {
		// Reads the stored bytes back and flattens them into the chapters of every volume, in
		// order.
		return BookContentService.getChapterListOnly(BookContentService.getBookContent(bookId).getContent());
	}

	@Test
	public void flatCatalogueIsGroupedByVolumeAndStored() {
		int thanks = EnumChapterType.THANKS.getValue();
		// The order is chapter 5 before any volume, volume 1, thanks chapter 10, paid chapter 11,
		// volume 2, then chapter 12.
		String json = "[" + entry(5, false, true, 0) + "," + entry(1, true, true, 0) + "," + entry(10, false, true, thanks)
				+ "," + entry(11, false, false, 0) + "," + entry(2, true, true, 0) + "," + entry(12, false, true, 0) + "]";

		ChapterProto proto = BookContentService.updateChapterList(json, 7);

		// Chapter 5 has no volume and is dropped. Volume 1 keeps 10 and 11, and volume 2 keeps 12.
		assertEquals(2, proto.getVolumeCount());
		assertEquals("n1", proto.getVolume(0).getTitle());
		assertEquals("chapters before the first volume are dropped", 2, proto.getVolume(0).getChapterCount());
		List<ChapterProto.Chapter> chapters = storedChapters(7);
		// The three chapters are 10, 11 and 12, so index 1 is the paid chapter 11.
		assertEquals(3, chapters.size());
		ChapterProto.Chapter paid = chapters.get(1);
		assertEquals(11, paid.getChapterId());
		assertFalse(paid.getFree());
		assertEquals(11, paid.getPrice());
		assertEquals("e11", paid.getExtName());
		assertEquals("t", paid.getShowTime());
		// Chapter 10 is skipped for its thanks type, giving 11 even though 11 is not free.
		assertEquals("the author's thanks is not the first chapter", 11, BookContentService.getBookFirstChapterId(7));
		SparseIntArray free = BookContentService.getChapterListFreeArray(BookContentService.getBookContent(7).getContent());
		// Chapters 10 and 12 are the free ones, and key 1 maps to 12.
		assertEquals(2, free.size());
		assertEquals(12, free.get(1));

		// An empty list returns null and stores nothing for book 8.
		assertNull(BookContentService.updateChapterList("[]", 8));
		assertNull(BookContentService.getBookContent(8));
		// Bytes that do not parse return null instead of throwing.
		assertNull(ChapterProto.parseFrom(new byte[]{(byte) 0xff, 1}));
	}

	@Test
	public void downloadListGroupsTwentyChapters() {
		// One volume entry is followed by 45 chapters numbered 100 to 144, which regroup as 20, 20
		// and 5. Each group takes its first chapter's id, so the first is 100, and the third
		// group's title names the range 41 to 60 although it holds only 5.
		StringBuilder json = new StringBuilder("[" + entry(1, true, true, 0));
		for (int i = 0; i < 45; i++) {
			json.append(',').append(entry(100 + i, false, true, 0));
		}
		ChapterProto proto = BookContentService.parseContentDownloadList(json.append(']').toString());
		assertEquals(3, proto.getVolumeCount());
		assertEquals(100, proto.getVolume(0).getVolumeId());
		assertEquals("第41章-第60章", proto.getVolume(2).getTitle());
		assertEquals(5, proto.getVolume(2).getChapterCount());
	}

	@Test
	public void pushedChaptersAndVolumesEditTheStoredCatalogue() throws Exception {
		// The shelf is cleared and book 3 is added with chapter 11 as its last chapter.
		BookService.delBookAll(false);
		BookService.addBookToShelf(ShelfTablesTest.book(3));
		BookService.updateBook(3, 11, "n11", 0);
		BookContentService.catalogAppend(3, new JSONArray("[{\"id\":1,\"name\":\"v1\",\"free\":true,\"list\":["
				+ entry(10, false, true, 0) + "," + entry(11, false, true, 0) + "]}]"));

		// a new chapter goes to the last volume and becomes the book's last chapter
		BookContentService.addOrUpdateChapter(3, true, new JSONObject(entry(12, false, false, 0).replace("}", ",\"publishDate\":\"5000\"}")));
		// publishDate 5000 of the new chapter 12 becomes the book's update time.
		assertEquals(3, storedChapters(3).size());
		assertEquals(12, BookService.getBook(3).getLastChapterId());
		assertEquals(5000, BookService.getBook(3).getUpdateTime());

		// appended volumes: known chapters are not counted as news
		BookService.setBookNotify(3, 0);
		BookContentService.appendToCatalog(3, new JSONArray("[{\"id\":1,\"name\":\"v1\",\"list\":[" + entry(13, false, true, 0)
				+ "]},{\"id\":2,\"name\":\"v2\",\"list\":[" + entry(20, false, true, 0) + "," + entry(10, false, true, 0) + "]}]"));
		ChapterProto proto = ChapterProto.parseFrom(BookContentService.getBookContent(3).getContent());
		assertEquals(2, proto.getVolumeCount());
		// Volume 1 now holds 10, 11, 12 and 13. Volume 2 is new, and notify 2 counts chapters 13
		// and 20 but not 10, which was already known.
		assertEquals(4, proto.getVolume(0).getChapterCount());
		assertEquals(2, BookService.getBook(3).getNotifyNum());

		// deleting the last chapter moves the book's last chapter back
		assertTrue(BookContentService.delChapter(3, new JSONObject("{\"chapterId\":12,\"lastChapterId\":11,\"lastChapterName\":\"n11\",\"updateTime\":6000}")));
		assertFalse(BookContentService.hasChapter(storedChapters(3), 12));
		assertEquals(11, BookService.getBook(3).getLastChapterId());

		// only an empty volume is removed
		BookContentService.delVolume(3, new JSONObject("{\"volumeId\":2}"));
		// Volume 2 still holds chapters 20 and 10, so the count stays 2.
		assertEquals(2, ChapterProto.parseFrom(BookContentService.getBookContent(3).getContent()).getVolumeCount());
		// Volume 3 is added with an empty list, then deleted, leaving v1 and v2.
		BookContentService.addOrUpdateVolume(3, new JSONObject("{\"list\":[{\"id\":3,\"name\":\"v3\",\"list\":[]}]}"));
		BookContentService.delVolume(3, new JSONObject("{\"volumeId\":3}"));
		proto = ChapterProto.parseFrom(BookContentService.getBookContent(3).getContent());
		assertEquals(2, proto.getVolumeCount());
		assertEquals("v2", proto.getVolume(1).getTitle());
	}
}
