/*
 * Tests the local shelf, bookmark, reading-history and search-history services under Robolectric,
 * with every table emptied before each test. Shelf rows come either from JSON built by shelfEntry
 * or from the plain Book made by book(). The two shelf-sync calls take a server reply plus an
 * in-memory list, and they rewrite both the stored rows and that list. The short sleeps give each
 * saved row a later timestamp, so the newest-first ordering that the history assertions check does
 * not depend on timing luck.
 */
package com.solviro.reader.model.service;

import com.solviro.reader.dic.EnumBookType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.SearchHistory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The shelf (Book, Bookmark), reading history and search history tables. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTablesTest {
	/**
	 * Runs before every test, so rows left by one test cannot change counts or ordering in the
	 * next.
	 */
	@Before
	public void emptyTables() {
		BookService.delBookAll(false);
		BookHistoryService.delHistoryAll();
		SearchHistoryService.delSearchHistoryAll();
	}

	/**
	 * One element of a shelf reply, with fields derived from the id. For example, shelfEntry(2,
	 * 21) gives updateTime 1002, chapterId 20, position 7 and lastChapterName "第21章"; the bookmark
	 * assertions read back those last two values.
	 */
	private static String shelfEntry(int bookId, int lastChapterId) {
		return "{\"bookId\":" + bookId + ",\"name\":\"书" + bookId + "\",\"author\":\"作者\",\"lastChapterId\":"
				+ lastChapterId + ",\"lastChapterName\":\"第" + lastChapterId + "章\",\"updateTime\":" + (1000 + bookId)
				+ ",\"finished\":1,\"followStatus\":0,\"bookStatus\":2,\"chapterId\":" + (bookId * 10) + ",\"position\":7}";
	}

	@Test
	public void serverShelfReplacesTheLocalShelfAndSetsBookmarks() {
		// Book 99 is on the stored shelf and in the list before the reply arrives. The size and id
		// assertions below show that the reply replaces both rather than merging with them.
		BookService.addBookToShelf(book(99));
		List<Book> shelf = new ArrayList<Book>();
		shelf.add(book(99));
		BookService.updateBookShelf("[" + shelfEntry(1, 11) + "," + shelfEntry(2, 21) + "]", shelf);

		assertEquals(2, shelf.size());
		// The ids come back formatted like a Java List's toString, in shelf order.
		assertEquals("[1, 2]", BookService.getBookShelfIdsStr());
		assertEquals(1, shelf.get(0).getBookId());
		Book stored = BookService.getBook(2);
		assertEquals(21, stored.getLastChapterId());
		assertEquals(1, stored.getFinished());
		// The bookmark is taken from the entry's chapterId and position: 2 * 10 = 20 and 7.
		assertEquals(20, BookmarkService.getBookmark(2).getChapterId());
		assertEquals(7, BookmarkService.getBookmark(2).getPosition());
		// unparsable replies leave shelf and list alone
		BookService.updateBookShelf("not json", shelf);
		// After the unparsable reply, two books are still stored.
		assertEquals(2, BookService.listBookShelf().size());
	}

	@Test
	public void manualSyncUpdatesChangedBooksAndDropsRemovedOnes() throws Exception {
		List<Book> shelf = new ArrayList<Book>();
		BookService.updateBookShelf("[" + shelfEntry(1, 11) + "," + shelfEntry(2, 21) + "]", shelf);
		// Stores a catalogue for book 1 so that its removal can be observed after the sync.
		BookContentService.catalogAppend(1, new JSONArray("[{\"id\":1,\"name\":\"v\",\"free\":true,\"list\":[]}]"));
		assertNotNull(BookContentService.getBookContent(1));

		// Compared with the stored shelf, book 1's last chapter moves from 11 to 12, book 2 is
		// absent and book 3 is new. The assertions show that book 2's bookmark is dropped along
		// with it.
		BookService.updateBookShelfByManual("[" + shelfEntry(1, 12) + "," + shelfEntry(3, 31) + "]", shelf);

		assertEquals(2, shelf.size());
		assertEquals(12, BookService.getBook(1).getLastChapterId());
		assertNull("a new last chapter drops the stored catalogue", BookContentService.getBookContent(1));
		assertNull(BookService.getBook(2));
		assertNull(BookmarkService.getBookmark(2));
		assertNotNull(BookService.getBook(3));
	}

	@Test
	public void notifyCountsAndShelfOrder() throws Exception {
		Book a = book(1);
		// Book 1 gets an explicit shelf position of 5, yet the next assertion expects book 2 to be
		// listed first.
		a.setPositionInShelf(5);
		BookService.addBookToShelf(a);
		BookService.addBookToShelf(book(2)); // no position: sorts by its update time (1002)
		assertEquals(2, BookService.listBookShelf().get(0).getBookId());

		// Together, the three-argument call and the two-argument call raise book 1's count from 0
		// to 3.
		BookService.addBookNotify(1, 0, 2);
		BookService.addBookNotify(1, 0);
		assertEquals(3, BookService.getBook(1).getNotifyNum());
		BookService.addBookNotify(42, 0); // not on the shelf: nothing
		assertNull(BookService.getBook(42));
		BookService.clearBookNotifyNum(1);
		assertEquals(0, BookService.getBook(1).getNotifyNum());

		// the book-detail reply: id, nested author, icon fallbacks, boolean finished
		Book detail = BookService.getBook(new JSONObject(
				"{\"id\":5,\"name\":\"n\",\"author\":{\"id\":8,\"name\":\"a\"},\"iconUrlLarge\":\"/l.png\",\"finished\":true}"));
		assertEquals(8, detail.getAuthorId());
		// The reply has no iconUrlSmall, so the small icon takes the large icon's path.
		assertEquals("/l.png", detail.getIconUrlSmall());
		assertEquals(1, detail.getFinished());
	}

	@Test
	public void historyKeepsTheLastReadFirst() throws Exception {
		// A history row is parsed from a shelf entry extended with icon, introduce and authorId
		// fields, and it is typed as a novel.
		Book novel = BookHistoryService.getBook(new JSONObject(shelfEntry(1, 11)
				.replace("}", ",\"iconUrlSmall\":\"i\",\"introduce\":\"x\",\"authorId\":3}")));
		assertEquals(EnumBookType.BOOK.getValue(), novel.getBookType());
		BookHistoryService.addOrUpdateHistory(novel);
		// Makes the comic's save time strictly later than the novel's.
		Thread.sleep(5);
		// The comic is converted to a Book; its history row is later found under id 2 with the
		// comic type, and not under the novel type.
		Book comic = BookService.getBook(new com.solviro.reader.model.domain.Comic(2, "漫画", "c.png"));
		BookHistoryService.addOrUpdateHistory(comic);
		assertEquals(2, BookHistoryService.listBookHistory().get(0).getBookId());

		Thread.sleep(5);
		novel.setLastChapterId(12);
		// Saving the same novel again updates its row instead of adding one: the count stays at 2
		// and the row moves to the front with last chapter 12.
		BookHistoryService.addOrUpdateHistory(novel);
		List<Book> history = BookHistoryService.listBookHistory();
		assertEquals(2, history.size());
		assertEquals(1, history.get(0).getBookId());
		assertEquals(12, history.get(0).getLastChapterId());

		assertNull("rows are looked up by id and type", BookHistoryService.getBook(2, EnumBookType.BOOK.getValue()));
		BookHistoryService.delHistory(2, EnumBookType.COMIC.getValue());
		assertEquals(1, BookHistoryService.listBookHistory().size());
	}

	@Test
	public void searchHistoryKeepsOneRowPerNameNewestFirst() throws Exception {
		// Blank and null names are not saved.
		SearchHistoryService.addOrUpdateSearchHistory("  ");
		SearchHistoryService.addOrUpdateSearchHistory(null);
		assertTrue(SearchHistoryService.listSearchHistory().isEmpty());
		// Saves s0 to s12, 2 ms apart. Re-saving s5 moves it to the front without adding a row.
		// With 10 kept, the three oldest (s0, s1, s2) are gone and s3 is the oldest left.
		for (int i = 0; i < 13; i++) {
			SearchHistoryService.addOrUpdateSearchHistory("s" + i);
			Thread.sleep(2);
		}
		SearchHistoryService.addOrUpdateSearchHistory("s5");
		List<SearchHistory> list = SearchHistoryService.listSearchHistory();
		assertEquals("s5", list.get(0).getSearchName());
		assertEquals(10, list.size());
		assertNull("the oldest are dropped", SearchHistoryService.getSearchHistoryint("s2"));
		assertNotNull(SearchHistoryService.getSearchHistoryint("s3"));
	}

	/**
	 * Uses the same name and update-time scheme as shelfEntry, with no shelf position set.
	 */
	static Book book(int id) {
		Book book = new Book();
		book.setBookId(id);
		book.setBookName("书" + id);
		book.setUpdateTime(1000 + id);
		return book;
	}
}
