/*
 * Keeps each book's chapter catalog (volumes holding chapters) as one serialized ChapterProto blob
 * inside a BookContent row, and turns server JSON into that form. Catalogs are built by one of
 * three paths: parseContent and parseContentDownloadList read a flat list, catalogAppend and
 * insertCatalogByVolumeChapter read volumes with nested chapter lists, and the remaining update
 * methods edit a stored catalog. Every edit follows the same order: load the row through
 * BookContentDao, parse the blob, build a new or changed ChapterProto, then write the bytes back.
 * Several edits also update the Book's last chapter or notifications through BookService, or
 * delete cached chapter files through ChapterService. The read helpers flatten a catalog into
 * lists or position maps.
 */
package com.solviro.reader.model.service;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.solviro.reader.dic.EnumChapterType;
import com.solviro.reader.model.dao.BookContentDao;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.BookContent;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.vo.ChapterProto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookContentService {
	private static final String TAG = "BookContentService";

	public static BookContent getBookContent(int bookId) {
		return BookContentDao.getBookContent(bookId);
	}

	public static void setBookContent(BookContent bookContent) {
		BookContentDao.setBookContent(bookContent);
	}

	/**
	 * Holds one BookContent and writes it through the DAO on its own thread, so the caller does
	 * not wait for the write.
	 */
	private static class SaveChapterThread extends Thread {
		BookContent bookContent;

		SaveChapterThread(BookContent bookContent) {
			this.bookContent = bookContent;
		}

		public void run() {
			BookContentDao.setBookContent(bookContent);
		}
	}

	/**
	 * Returns as soon as the thread starts, so the data may not be saved yet when the caller goes
	 * on; the order of two async saves for the same book is not fixed.
	 */
	public static void setBookContentAsync(BookContent bookContent) {
		new SaveChapterThread(bookContent).start();
	}

	public static void delBookContentAll() {
		BookContentDao.delBookContentAll();
	}

	/**
	 * Reads a flat JSON array in which volume entries and chapter entries are mixed in reading
	 * order. Each volume entry opens a new volume, and the chapters after it go into that volume
	 * until the next volume entry. Returns null on empty or missing input or on a JSONException,
	 * so callers get either a full catalog or null.
	 */
	public static ChapterProto parseContent(String jsonstr) {
		ChapterProto proto = null;
		try {
			JSONArray jsonArray = JsonUtil.getJSONArray(jsonstr);
			if (jsonArray == null || jsonArray.length() == 0) {
				return null;
			} else {
				ChapterProto.Volume volume = null;
				ChapterProto cb = ChapterProto.newBuilder();
				for (int i = 0; i < jsonArray.length(); i++) {
					// id, name, free and volume are read with the throwing getters, so a missing
					// key aborts the whole parse. The optional fields below use JsonUtil.
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					int chapterId = jsonObject.getInt("id");
					String title = jsonObject.getString("name");
					Boolean free = jsonObject.getBoolean("free");

					// Before a new volume is opened, the one being filled is added to the catalog.
					// The last open volume is added after the loop.
					if (jsonObject.getBoolean("volume")) {
						if (volume != null) {
							cb.addVolume(volume);
						}
						volume = ChapterProto.Volume.newBuilder();
						volume.setVolumeId(chapterId);
						volume.setTitle(title);
					} else {
						ChapterProto.Chapter c = ChapterProto.Chapter
								.newBuilder();
						c.setChapterId(chapterId);
						c.setName(title);
						c.setFree(free);
						c.setPrice(JsonUtil.getInt(jsonObject, "price"));
						c.setExtName(JsonUtil.getString(jsonObject, "extName"));
						c.setType(JsonUtil.getInt(jsonObject, "type"));
						c.setHongBao(JsonUtil.getInt(jsonObject, "hongbao"));
						c.setShowTime(JsonUtil.getString(jsonObject, "showTime"));
						// Chapters that come before the first volume entry have no volume to join,
						// so they are dropped from the result.
						if (volume != null) {
							volume.addChapter(c);
						}
					}
				}

				if (volume != null) {
					cb.addVolume(volume);
				}
				proto = cb.build();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return proto;
	}

	/**
	 * Builds a catalog for the download list. Real volume entries are skipped, and the chapters
	 * are cut into pseudo-volumes of 20 by their count, not by their ids. Null and error handling
	 * work as in parseContent.
	 */
	public static ChapterProto parseContentDownloadList(String jsonstr) {
		ChapterProto proto = null;
		try {
			JSONArray jsonArray = JsonUtil.getJSONArray(jsonstr);
			if (jsonArray == null || jsonArray.length() == 0) {
				return null;
			} else {
				ChapterProto.Volume volume = null;
				ChapterProto cb = ChapterProto.newBuilder();
				// pos counts only chapters kept so far. Volume entries do not advance it, so each
				// group holds exactly 20 chapters, except the last.
				int pos = 0;
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if (jsonObject.getBoolean("volume")) {
						continue;
					}
					int chapterId = jsonObject.getInt("id");
					String title = jsonObject.getString("name");
					Boolean free = jsonObject.getBoolean("free");

					// group every 20 chapters into one pseudo-volume
					if (pos % 20 == 0) {
						if (volume != null) {
							cb.addVolume(volume);
						}
						volume = ChapterProto.Volume.newBuilder();
						// The pseudo-volume takes the id of the first chapter in its group.
						volume.setVolumeId(chapterId);
						String volumeTitle = "第" + (pos + 1) + "章-第" + (pos + 20)
								+ "章";
						volume.setTitle(volumeTitle);
					}
					ChapterProto.Chapter c = ChapterProto.Chapter.newBuilder();
					c.setChapterId(chapterId);
					c.setName(title);
					c.setFree(free);
					// Unlike parseContent, extName here comes from the throwing getter, and price
					// is not set.
					c.setExtName(jsonObject.getString("extName"));
					c.setType(JsonUtil.getInt(jsonObject, "type"));
					c.setHongBao(JsonUtil.getInt(jsonObject, "hongbao"));
					c.setShowTime(JsonUtil.getString(jsonObject, "showTime"));
					if (volume != null) {
						volume.addChapter(c);
					}
					pos++;
				}

				if (volume != null) {
					cb.addVolume(volume);
				}
				proto = cb.build();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return proto;
	}

	/**
	 * Builds a whole catalog from an array of volume objects, each with a nested list of chapters.
	 * It then stores that catalog as the book's content, replacing whatever was stored, and
	 * returns it. Any missing key throws a JSONException, which is caught, so the method returns
	 * null and nothing is saved.
	 */
	public static ChapterProto catalogAppend(int bookId, JSONArray jsonArray) {
		ChapterProto cb = null;
		try {
			if (jsonArray == null || jsonArray.length() == 0) {
				return null;
			} else {
				cb = ChapterProto.newBuilder();
				int volumeCount = jsonArray.length();
				for (int v = 0; v < volumeCount; v++) {
					ChapterProto.Volume volume = ChapterProto.Volume
							.newBuilder();
					JSONObject volumeJSONObj = jsonArray.getJSONObject(v);
					int volumeId = volumeJSONObj.getInt("id");
					String volumeName = volumeJSONObj.getString("name");
					// The value is thrown away, but the throwing getter still makes a missing free
					// key abort the call.
					volumeJSONObj.getBoolean("free");
					volume.setVolumeId(volumeId);
					volume.setTitle(volumeName);

					JSONArray chapterJSONArray = volumeJSONObj
							.getJSONArray("list");
					int chapterCount = chapterJSONArray.length();
					LogUtil.logd("updateCatalog", "chapterCount="
							+ chapterCount);
					for (int c = 0; c < chapterCount; c++) {
						JSONObject ChapterJSONObj = chapterJSONArray
								.getJSONObject(c);
						int chapterId = ChapterJSONObj.getInt("id");
						String chapterName = ChapterJSONObj.getString("name");
						Boolean chaterFree = ChapterJSONObj.getBoolean("free");
						String chapterExeName = ChapterJSONObj
								.getString("extName");
						int chaperType = ChapterJSONObj.getInt("type");

						ChapterProto.Chapter chapterProto = ChapterProto.Chapter
								.newBuilder();
						chapterProto.setChapterId(chapterId);
						chapterProto.setName(chapterName);
						chapterProto.setFree(chaterFree);
						chapterProto.setExtName(chapterExeName);
						chapterProto.setType(chaperType);
						volume.addChapter(chapterProto);
					}
					cb.addVolume(volume);
				}
				ChapterProto chapterProto = cb.build();

				BookContent bookContent = new BookContent();
				bookContent.setBookId(bookId);
				bookContent.setContent(chapterProto.toByteArray());
				BookContentDao.setBookContent(bookContent);
				return chapterProto;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Reloads and parses the stored catalog on every call and scans all chapters. So it reports
	 * what is persisted now, not any copy being edited in memory, and it returns false when
	 * nothing is stored.
	 */
	private static boolean isChpaterInLocal(int bookId, int chapterId) {
		BookContent bookContent = BookContentDao.getBookContent(bookId);
		if (bookContent == null || bookContent.getContent() == null)
			return false;

		ChapterProto chapterProtoLocal = ChapterProto.parseFrom(bookContent
				.getContent());
		if (chapterProtoLocal != null) {
			int volumeCount = chapterProtoLocal.getVolumeCount();
			for (int j = 0; j < volumeCount; j++) {
				int chapterCount = chapterProtoLocal.getVolume(j)
						.getChapterCount();
				for (int t = 0; t < chapterCount; t++) {
					ChapterProto.Volume volume = chapterProtoLocal.getVolume(j);
					if (volume != null) {
						ChapterProto.Chapter chapter = volume.getChapter(t);
						if (chapter != null) {
							if (chapter.getChapterId() == chapterId)
								return true;
						}
					}
				}
			}

		}

		return false;
	}

	/**
	 * Merges extra volumes and chapters into the stored catalog and saves it. Nothing happens if
	 * the array is empty or no catalog is stored. Each appended chapter also gets a notification
	 * record, marked 1 when the chapter was not already in the stored catalog.
	 */
	public static void appendToCatalog(int bookId, JSONArray jsonArray) {

		try {
			if (jsonArray == null || jsonArray.length() == 0) {
				return;
			} else {

				BookContent bookContent = BookContentDao
						.getBookContent(bookId);
				if (bookContent == null || bookContent.getContent() == null)
					return;

				ChapterProto chapterProtoLocal = ChapterProto
						.parseFrom(bookContent.getContent());
				if (chapterProtoLocal == null) {
					return;
				}

				int volumeCount = jsonArray.length();
				LogUtil.logd("appendToCatalog", "volumeCount=" + volumeCount);
				for (int v = 0; v < volumeCount; v++) {
					LogUtil.logd("appendToCatalog", "volume=" + v);
					JSONObject volumeJSONObj = jsonArray.getJSONObject(v);
					int volumeId = JsonUtil.getInt(volumeJSONObj, "id");
					String volumeName = JsonUtil
							.getString(volumeJSONObj, "name");

					ChapterProto.Volume volume = ChapterProto.Volume
							.newBuilder();
					volume.setVolumeId(volumeId);
					volume.setTitle(volumeName);
					// Only the first incoming volume may continue the catalog. If the last local
					// volume has the same id, no new volume is added, so its chapters land in that
					// existing volume. Every later incoming volume is always added as new.
					if(v==0)
					{
						// the first volume may continue the last local volume
						ChapterProto.Volume lastVolume = chapterProtoLocal.getVolumeCount() > 0 ? chapterProtoLocal.getVolume(chapterProtoLocal.getVolumeCount()-1) : null;
						if(lastVolume == null || lastVolume.getVolumeId()!=volumeId)
							chapterProtoLocal.getVolumeList().add(volume);
					}else 
					{
						chapterProtoLocal.getVolumeList().add(volume);
					}
					int localVolumeCount = chapterProtoLocal.getVolumeCount();
					JSONArray chapterJSONArray = volumeJSONObj
							.getJSONArray("list");
					int chapterCount = chapterJSONArray.length();
					// Chapters are added to each local volume whose id matches. If ids repeat, the
					// same chapters go into each of those volumes.
					for (int j = 0; j < localVolumeCount; j++) {
						ChapterProto.Volume localVolume = chapterProtoLocal.getVolume(j);
						if(localVolume.getVolumeId()!=volumeId)
							continue;
						for (int c = 0; c < chapterCount; c++) {
							JSONObject ChapterJSONObj = chapterJSONArray
									.getJSONObject(c);
							LogUtil.logd("updateCatalog",
									"chapter=" + ChapterJSONObj.getString("name"));
							int chapterId = ChapterJSONObj.getInt("id");
							String chapterName = ChapterJSONObj
									.getString("name");
							Boolean chaterFree = ChapterJSONObj
									.getBoolean("free");
							String chapterExeName = ChapterJSONObj
									.getString("extName");
							int chaperType = ChapterJSONObj.getInt("type");

							ChapterProto.Chapter chapterProto = ChapterProto.Chapter
									.newBuilder();
							chapterProto.setChapterId(chapterId);
							chapterProto.setName(chapterName);
							chapterProto.setFree(chaterFree);
							chapterProto.setExtName(chapterExeName);
							chapterProto.setType(chaperType);
							localVolume.getChapterList().add(
									chapterProto.build());
							int notify = 0;
							// isChpaterInLocal reads the copy still in the DAO, which is not saved
							// until after the loop, so chapters added in this call do not count as
							// local.
							if (!isChpaterInLocal(bookId, chapterId)){
								notify++;
								LogUtil.logd("BookService", "addBookNotify...chapterName="+chapterName);
							}
							BookService.addBookNotify(bookId, chapterId, notify);
						}
					}
				}
				// The in-memory catalog is written back only once, after all volumes, so a
				// JSONException partway through leaves the stored catalog unchanged.
				bookContent.setContent(chapterProtoLocal.toByteArray());
				BookContentDao.setBookContent(bookContent);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Because the method is static synchronized, two updateCatalog calls run one after the other
	 * on the class lock. Direct calls to the two methods it dispatches to are not covered by that
	 * lock.
	 */
	public synchronized static void updateCatalog(final int booId,
			final JSONArray jsonArray, final boolean isNewChapterList) {
		if (isNewChapterList)
			updateCatalogByChapter(booId, jsonArray);
		else
			insertCatalogByVolumeChapter(booId, jsonArray);
	}

	/**
	 * Treats each JSON item as a change to an existing id and leaves the catalog's structure
	 * alone. An item whose id matches a volume renames that volume. An item whose id matches a
	 * chapter overwrites that chapter's name, extName, free and type, and deletes its cached file
	 * so it is fetched again. Unmatched items are ignored, but the catalog is saved anyway.
	 */
	public static void updateCatalogByChapter(final int bookId, JSONArray jsonArray) {
			LogUtil.logd(TAG, "updateCatalogByChapter...bookId=" + bookId);
			if (jsonArray == null || jsonArray.length() == 0) {
				return;
			}
			BookContent bookContent = getBookContent(bookId);
			if(bookContent == null){
				return;
			}
			ChapterProto chapterProto = ChapterProto.parseFrom(bookContent.getContent());
			if(chapterProto == null){
				return;
			}
			List<ChapterProto.Volume> volumeList = chapterProto.getVolumeList();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = JsonUtil.getJSONObject(jsonArray, i);
				for(ChapterProto.Volume volume : volumeList){
					LogUtil.logd(TAG, "updateCatalogByChapter...checkVolumeName=" + volume.getTitle());
					// The same item is checked against volume ids and chapter ids in turn, so one
					// id can rename a volume and also update a chapter.
					if(volume.getVolumeId() == JsonUtil.getInt(jsonObj, "id")){
						volume.setTitle(JsonUtil.getString(jsonObj, "name"));
						LogUtil.logd(TAG, "updateCatalogByChapter...updateVolumeName=" + volume.getTitle());
					}
					List<ChapterProto.Chapter> chapterList = volume.getChapterList();
					for(ChapterProto.Chapter chapter : chapterList){
						LogUtil.logd(TAG, "updateCatalogByChapter...checkchapterName=" + chapter.getName());
						if(chapter.getChapterId() == JsonUtil.getInt(jsonObj, "id")){
							LogUtil.logd(TAG, "updateCatalogByChapter...updatechapterName=" + chapter.getName());
							chapter.setName(JsonUtil.getString(jsonObj, "name"));
							chapter.setExtName(JsonUtil.getString(jsonObj, "extName"));
							chapter.setFree(JsonUtil.getBoolean(jsonObj, "free"));
							chapter.setType(JsonUtil.getInt(jsonObj, "type"));
							ChapterService.delChapterFile(bookId,
									chapter.getChapterId());
							// The break only ends this volume's chapter scan; the other volumes
							// are still checked for the same id.
							break;
						}
					}
				}
			}
			bookContent.setContent(chapterProto.toByteArray());
			BookContentDao.setBookContent(bookContent);
	}

	/**
	 * Rebuilds the whole catalog from an array of volumes with nested chapter lists and overwrites
	 * the stored one. Fields are read through JsonUtil, but a volume's list is read with the
	 * throwing getter, so a missing list aborts the call with nothing saved.
	 */
	public static void insertCatalogByVolumeChapter(int bookId, JSONArray jsonArray) {

		try {
			if (jsonArray == null || jsonArray.length() == 0) {
				return;
			} else {

				ChapterProto cb = ChapterProto.newBuilder();
				int volumeCount = jsonArray.length();
				for (int v = 0; v < volumeCount; v++) {
					ChapterProto.Volume volume = ChapterProto.Volume
							.newBuilder();
					JSONObject volumeJSONObj = jsonArray.getJSONObject(v);
					int volumeId = JsonUtil.getInt(volumeJSONObj, "id");
					String volumeName = JsonUtil
							.getString(volumeJSONObj, "name");

					volume.setVolumeId(volumeId);
					volume.setTitle(volumeName);

					JSONArray chapterJSONArray = volumeJSONObj
							.getJSONArray("list");
					int chapterCount = chapterJSONArray.length();
					for (int c = 0; c < chapterCount; c++) {
						JSONObject ChapterJSONObj = chapterJSONArray
								.getJSONObject(c);
						int chapterId = JsonUtil.getInt(ChapterJSONObj, "id");
						String chapterName = JsonUtil.getString(
								ChapterJSONObj, "name");
						Boolean chaterFree = JsonUtil.getBoolean(
								ChapterJSONObj, "free");
						String chapterExeName = JsonUtil.getString(
								ChapterJSONObj, "extName");
						int chaperType = JsonUtil
								.getInt(ChapterJSONObj, "type");

						ChapterProto.Chapter chapterProto = ChapterProto.Chapter
								.newBuilder();
						chapterProto.setChapterId(chapterId);
						chapterProto.setName(chapterName);
						chapterProto.setFree(chaterFree);
						chapterProto.setExtName(chapterExeName);
						chapterProto.setType(chaperType);
						volume.addChapter(chapterProto);
						
						int notify = 0;
						// The new catalog is saved only after the loop, so this check compares
						// against the old stored catalog. A value of 1 therefore means the chapter
						// is new to this book.
						if (!isChpaterInLocal(bookId, chapterId)){
							notify++;
						}
						BookService.addBookNotify(bookId, chapterId, notify);
					}
					cb.addVolume(volume);

				}

				ChapterProto chapterProto = cb.build();

				BookContent bookContent = new BookContent();
				bookContent.setBookId(bookId);
				bookContent.setContent(chapterProto.toByteArray());
				BookContentDao.setBookContent(bookContent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses a flat chapter list and stores it as the book's catalog. The result is saved and
	 * returned only when the parse gives a catalog whose string form is not empty; otherwise, or
	 * on any exception, it returns null.
	 */
	public static ChapterProto updateChapterList(String jsonstr, int bookId) {
		ChapterProto chapterProto = null;
		try {
			chapterProto = parseContent(jsonstr);
			if (chapterProto != null
					&& StringUtil.strNotNull(chapterProto.toString())) {
				BookContent bookContent = new BookContent();
				bookContent.setBookId(bookId);
				bookContent.setContent(chapterProto.toByteArray());
				BookContentDao.setBookContent(bookContent);
				return chapterProto;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns a list of two items: a SparseIntArray mapping reading position to chapter id, and a
	 * SparseArray mapping chapter id to {volume title, chapter name, extName}. For example,
	 * volumes with 2 and 1 chapters give positions 0, 1 and 2. If the blob does not parse, the
	 * list is empty, so callers must check its size before reading index 0 or 1.
	 */
	public static List<Object> getChapterArrayList(byte[] content) {
		List<Object> list = new ArrayList<Object>(2);

		SparseIntArray chapterListArray = new SparseIntArray();
		SparseArray<String[]> chapterVolArray = new SparseArray<String[]>();
		ChapterProto chapterProto = ChapterProto.parseFrom(content);
		if (chapterProto != null) {
			int currentPost = 0;
			for (ChapterProto.Volume v : chapterProto.getVolumeList()) {
				for (ChapterProto.Chapter c : v.getChapterList()) {
					chapterListArray.put(currentPost++, c.getChapterId());
					String[] volTitleAndChapterName = { v.getTitle(),
							c.getName(), c.getExtName() };
					// If a chapter id appears twice, the later chapter's titles replace the
					// earlier entry in this map, while the position map keeps both.
					chapterVolArray.put(c.getChapterId(),
							volTitleAndChapterName);
				}
			}
			list.add(chapterListArray);
			list.add(chapterVolArray);
		}

		return list;
	}

	public static boolean hasChapter(List<ChapterProto.Chapter> chapterList,
			int chapterId) {
		if (chapterList == null || chapterList.size() == 0)
			return false;

		for (ChapterProto.Chapter chapter : chapterList) {
			if (chapter.getChapterId() == chapterId)
				return true;
		}
		return false;
	}

	/**
	 * Returns the id of the first chapter whose type is not THANKS, or 0 when the list is null,
	 * empty or holds only THANKS chapters.
	 */
	public static int getFirstChapterId(List<ChapterProto.Chapter> chapterList) {
		int firstChapterId = 0;

		if (chapterList == null || chapterList.size() == 0)
			return firstChapterId;

		for (ChapterProto.Chapter chapter : chapterList) {
			if (chapter.getType() == EnumChapterType.THANKS.getValue())
				continue;
			firstChapterId = chapter.getChapterId();
			break;
		}
		return firstChapterId;
	}

	public static int getBookFirstChapterId(int bookId) {
		int firstChapterId = 0;
		BookContent bookContent = getBookContent(bookId);
		if (bookContent == null)
			return firstChapterId;
		List<ChapterProto.Chapter> chapterOnly = BookContentService.getChapterListOnly(bookContent.getContent());
		firstChapterId = getFirstChapterId(chapterOnly);
		return firstChapterId;
	}

	/**
	 * Reads a cached catalog response shaped as an object whose list object carries the flat
	 * catalog in its content string, parses it with parseContent, and then picks the first
	 * non-THANKS chapter. Returns 0 if the content does not parse.
	 */
	public static int getBookFirstChapterId(String bookCatalogCache) {
		int firstChapterId = 0;
		JSONObject volumeJSONObj = JsonUtil.getJSONObject(bookCatalogCache);
		JSONObject listObj = JsonUtil.getJSONObject(volumeJSONObj, "list");
		String bContent = JsonUtil.getString(listObj, "content");
		ChapterProto chapterProto = BookContentService.parseContent(bContent);
		if (chapterProto == null)
			return firstChapterId;
		
		// The catalog is serialized and parsed again here only so that getChapterListOnly, which
		// takes bytes, can flatten it.
		List<ChapterProto.Chapter> chapterOnly = BookContentService.getChapterListOnly(chapterProto.toByteArray());
		firstChapterId = getFirstChapterId(chapterOnly);
		return firstChapterId;
	}

	public static ChapterProto.Chapter getFirstChapterObj(
			List<ChapterProto.Chapter> list) {
		if (list == null || list.size() == 0)
			return null;

		for (ChapterProto.Chapter chapter : list) {
			if (chapter.getType() == EnumChapterType.THANKS.getValue())
				continue;
			return chapter;
		}

		return null;
	}

	/**
	 * Returns the chapter whose id equals chapterId, or null when chapterId is 0 or no chapter
	 * matches.
	 */
	public static ChapterProto.Chapter getFirstChapter(
			List<ChapterProto.Chapter> chapterList, int chapterId) {
		if (chapterId == 0)
			return null;

		for (ChapterProto.Chapter chapter : chapterList) {
			if (chapter.getChapterId() == chapterId)
				return chapter;
		}
		return null;
	}

	/**
	 * Walks the volumes in order and returns the id of the first chapter that is not null and not
	 * THANKS, or 0 when none exists.
	 */
	public static int getBookFirstChapterId(ChapterProto chapterProto) {
		int firstChapterId = 0;
		if (chapterProto == null || chapterProto.getVolumeCount() == 0) {
			return firstChapterId;
		}

		int volumeCount = chapterProto.getVolumeCount();

		for (int j = 0; j < volumeCount; j++) {
			ChapterProto.Volume volume = chapterProto.getVolume(j);
			if (volume != null) {
				int chapterCount = volume.getChapterCount();
				for (int t = 0; t < chapterCount; t++) {
					ChapterProto.Chapter chapter = volume.getChapter(t);
					 if (chapter != null) {
						 if(chapter.getType() == EnumChapterType.THANKS.getValue())
							 continue;
						 firstChapterId = chapter.getChapterId();
						 return firstChapterId;
					 }
				}
			}
		}

		return firstChapterId;
	}

	/**
	 * Flattens the catalog into one mixed list: each volume is followed by its own chapters, for
	 * example V1, C1, C2, V2, C3. Callers tell the entries apart with instanceof. Returns an empty
	 * list if the blob does not parse.
	 */
	public static List<Object> getChapterList(byte[] content) {
		List<Object> list = new ArrayList<Object>();
		ChapterProto chapterProto = ChapterProto.parseFrom(content);
		if (chapterProto != null) {
			for (ChapterProto.Volume v : chapterProto.getVolumeList()) {
				list.add(v);
				for (ChapterProto.Chapter c : v.getChapterList()) {
					list.add(c);
				}
			}
		}

		return list;
	}

	public static List<ChapterProto.Chapter> getChapterListOnly(byte[] content) {
		List<ChapterProto.Chapter> list = new ArrayList<ChapterProto.Chapter>();
		ChapterProto chapterProto = ChapterProto.parseFrom(content);
		if (chapterProto != null) {
			for (ChapterProto.Volume v : chapterProto.getVolumeList()) {

				for (ChapterProto.Chapter c : v.getChapterList()) {
					list.add(c);
				}
			}
		}

		return list;
	}
	
	/**
	 * Keeps only chapters whose free flag is set, in reading order across all volumes.
	 */
	public static List<ChapterProto.Chapter> getChapterFreeListOnly(byte[] content) {
		List<ChapterProto.Chapter> list = new ArrayList<ChapterProto.Chapter>();
		ChapterProto chapterProto = ChapterProto.parseFrom(content);
		if (chapterProto != null) {
			for (ChapterProto.Volume v : chapterProto.getVolumeList()) {

				for (ChapterProto.Chapter c : v.getChapterList()) {
					if(c.getFree())
						list.add(c);
				}
			}
		}

		return list;
	}
	
	/**
	 * Positions count free chapters only, so they run without gaps. For example, chapters A
	 * (free), B (paid) and C (free) give 0 to A and 1 to C.
	 */
	public static SparseIntArray getChapterListFreeArray(byte[] content) {
		SparseIntArray chapterListArray = new SparseIntArray(10);

		ChapterProto chapterProto = ChapterProto.parseFrom(content);
		if (chapterProto != null) {
			int currentPost = 0;
			for (ChapterProto.Volume v : chapterProto.getVolumeList()) {
				for (ChapterProto.Chapter c : v.getChapterList()) {
					if(c.getFree()){
						chapterListArray.put(currentPost++, c.getChapterId());
					}
				}
			}
		}

		return chapterListArray;
	}

	/**
	 * Removes a volume only when its id matches and it has no chapters left. A matching volume
	 * that still holds chapters is kept. A volumeId of 0, or no stored content, makes this a
	 * no-op.
	 */
	public static void delVolume(int bookId, JSONObject data) {
		BookContent bookContent = BookContentDao.getBookContent(bookId);
		int volumeId = JsonUtil.getInt(data, "volumeId");
		if (volumeId == 0 || bookContent == null)
			return;
		ChapterProto cb = ChapterProto.newBuilder();
		ChapterProto chapterProto = ChapterProto.parseFrom(bookContent
				.getContent());
		if (chapterProto == null)
			return;

		for (ChapterProto.Volume v : chapterProto.getVolumeList()) {
			if (v.getVolumeId() == volumeId
					&& v.getChapterCount() == 0)
				continue;
			cb.addVolume(v);
		}

		bookContent.setContent(cb.build().toByteArray());
		BookContentDao.setBookContent(bookContent);
	}

	/**
	 * For each volume in data's list, either replaces the stored volume with the same id, keeping
	 * its chapters but taking the new title, or appends a new empty volume at the end. It then
	 * saves the catalog and feeds that volume's chapters one by one to addOrUpdateChapter.
	 */
	public static void addOrUpdateVolume(int bookId, JSONObject data) {

		BookContent bookContent = BookContentDao.getBookContent(bookId);
		if (bookContent == null) {
			LogUtil.logd("addOrUpdateVolume",
					String.format("%d content is null", bookId));
			return;
		}

		try {
			JSONArray volumeJSONArray = JsonUtil.getJSONArray(data, "list");
			if (volumeJSONArray != null) {
				int volumeCount = volumeJSONArray.length();
				for (int v = 0; v < volumeCount; v++) {
					JSONObject volumeJsonObj = volumeJSONArray.getJSONObject(v);
					int volumeId = volumeJsonObj.getInt("id");
					// A volume id of 0 ends the whole method. Volumes handled before it have
					// already been saved.
					if (volumeId == 0)
						return;
					String volumeName = volumeJsonObj.getString("name");
					ChapterProto cb = ChapterProto.newBuilder();
					// The blob is parsed again for each volume because bookContent is reloaded at
					// the bottom of the loop after the chapter updates.
					ChapterProto chapterProto = ChapterProto
							.parseFrom(bookContent.getContent());
					if (chapterProto == null)
						continue;

					ChapterProto.Volume volume = ChapterProto.Volume
							.newBuilder();
					volume.setVolumeId(volumeId);
					volume.setTitle(volumeName);

					if (hasVolume(bookContent.getContent(), volumeId)) {

						for (ChapterProto.Volume v1 : chapterProto
								.getVolumeList()) {

							if (v1.getVolumeId() == volumeId) {
								cb.addVolume(volume);
								for (ChapterProto.Chapter c : v1
										.getChapterList()) {
									volume.addChapter(c);
								}
							} else {
								cb.addVolume(v1);
							}
						}
					} else {

						for (ChapterProto.Volume v1 : chapterProto
								.getVolumeList()) {
							cb.addVolume(v1);
						}
						cb.addVolume(volume);
					}

					JSONArray chapterJSONArray = volumeJsonObj
							.getJSONArray("list");
					int chapterCount = chapterJSONArray.length();
					// The catalog must be saved before the chapter loop, because
					// addOrUpdateChapter reads the stored copy itself and would not see this
					// volume otherwise.
					bookContent.setContent(cb.build().toByteArray());
					BookContentDao.setBookContent(bookContent);
					for (int c = 0; c < chapterCount; c++) {
						JSONObject ChapterJSONObj = chapterJSONArray
								.getJSONObject(c);
						// Chapters not yet in the catalog are appended by addOrUpdateChapter to
						// the last volume, which is this volume only when it is the one just
						// appended at the end.
						addOrUpdateChapter(bookId, false, ChapterJSONObj);
					}
					// The content is reloaded so the next volume starts from the catalog as
					// changed by addOrUpdateChapter.
					bookContent = BookContentDao.getBookContent(bookId);
					if (bookContent == null)
						return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static boolean hasVolume(byte[] content, int volumeId) {
		List<Object> list = getChapterList(content);
		for (Object object : list) {
			if (object instanceof ChapterProto.Volume) {
				ChapterProto.Volume v = (ChapterProto.Volume) object;
				if (v.getVolumeId() == volumeId)
					return true;
			}
		}
		return false;
	}

	public static void delBookContent(int bookId) {
		BookContentDao.delBookContent(bookId);
	}

	/**
	 * Removes one chapter id from the stored catalog and deletes its cached file. If the book's
	 * last chapter is the one being removed, the book is first pointed at the lastChapterId,
	 * lastChapterName and updateTime given in data. It returns true once the catalog is rewritten,
	 * even if the id was not in it, and false for id 0, an unknown book, no content, or an
	 * exception.
	 */
	public static boolean delChapter(int bookId, JSONObject data) {
		boolean delChapter = false;
		int chapterId = JsonUtil.getInt(data, "chapterId");

		if (chapterId == 0)
			return delChapter;

		Book book = BookService.getBook(bookId);
		if (book == null)
			return delChapter;

		if (book.getLastChapterId() == chapterId) {
			BookService.updateBook(bookId,
					JsonUtil.getInt(data, "lastChapterId"),
					JsonUtil.getString(data, "lastChapterName"),
					JsonUtil.getLong(data, "updateTime"));
		}

		BookContent bookContent = BookContentDao.getBookContent(bookId);
		if (bookContent == null)
			return delChapter;

		try {
			ChapterProto cb = ChapterProto.newBuilder();
			ChapterProto chapterProto = ChapterProto.parseFrom(bookContent
					.getContent());
			if (chapterProto == null)
				return delChapter;

			for (ChapterProto.Volume v : chapterProto.getVolumeList()) {
				boolean isAdd = false;
				for (ChapterProto.Chapter c : v.getChapterList()) {
					if (c.getChapterId() == chapterId) {
						isAdd = true;
					}
				}
				// Only volumes that hold the chapter are rebuilt without it. A volume left with no
				// chapters is still kept; delVolume is what removes empty volumes.
				if (isAdd) {
					ChapterProto.Volume volume = ChapterProto.Volume
							.newBuilder();
					volume.setTitle(v.getTitle());
					volume.setVolumeId(v.getVolumeId());
					for (ChapterProto.Chapter c : v.getChapterList()) {
						if (c.getChapterId() == chapterId)
							continue;
						volume.addChapter(c);
					}
					cb.addVolume(volume);
				} else {
					cb.addVolume(v);
				}
			}

			bookContent.setContent(cb.build().toByteArray());
			BookContentDao.setBookContent(bookContent);
			ChapterService.delChapterFile(bookId, chapterId);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Applies one chapter from data. With no stored catalog, it only updates the book: always when
	 * addChapter is true, otherwise only when the chapter is the book's last chapter. With a
	 * catalog, an existing id is replaced in place, and a new id is appended to the last volume
	 * and made the book's last chapter. Returns true only when the catalog was saved; any
	 * exception inside the catalog branch is caught and leaves it false.
	 */
	public static boolean addOrUpdateChapter(int bookId, boolean addChapter,
			JSONObject data) {
		boolean chpterUpdate = false;
		BookContent bookContent = BookContentDao.getBookContent(bookId);
		int chapterId = JsonUtil.getInt(data, "id");
		if (chapterId == 0)
			return chpterUpdate;
		String name = JsonUtil.getString(data, "name");
		boolean free = JsonUtil.getBoolean(data, "free");
		String extName = JsonUtil.getString(data, "extName");
		String publishDate = JsonUtil.getString(data, "publishDate");
		// An empty publishDate becomes "0" so that Long.parseLong below gets a number.
		if (StringUtil.strIsNull(publishDate)) {
			publishDate = "0";
		}
		int type = JsonUtil.getInt(data, "type");

		if (bookContent == null) {
			LogUtil.logd("addOrUpdateChapter", "没有章节目录");
			if (addChapter) {
				BookService.addBookNotify(bookId, chapterId);
				BookService.updateBook(bookId, chapterId, name,
						Long.parseLong(publishDate));
			} else {
				Book book = BookService.getBook(bookId);
				if (book != null
						&& book.getLastChapterId() == chapterId) {
					BookService.updateBook(bookId, chapterId, name,
							Long.parseLong(publishDate));
				}
			}
		} else {
			try {
				ChapterProto cb = ChapterProto.newBuilder();
				ChapterProto chapterProto = ChapterProto
						.parseFrom(bookContent.getContent());
				if (chapterProto == null)
					return chpterUpdate;

				if (hasChapter(bookContent.getContent(), chapterId)) {
					LogUtil.logd("addOrUpdateChapter", "存在章节修改");
					for (ChapterProto.Volume v : chapterProto.getVolumeList()) {
						boolean find_chapter = false;
						for (ChapterProto.Chapter c : v.getChapterList()) {
							if (c.getChapterId() == chapterId) {
								find_chapter = true;
							}
						}

						if (find_chapter) {
							ChapterProto.Volume volume = ChapterProto.Volume.newBuilder();
							volume.setTitle(v.getTitle());
							volume.setVolumeId(v.getVolumeId());
							for (ChapterProto.Chapter c : v.getChapterList()) {
								if (c.getChapterId() == chapterId) {
									// The replacement chapter is built fresh from data, so only
									// id, name, free, extName and type are set on it.
									ChapterProto.Chapter cbChapter = ChapterProto.Chapter.newBuilder();
									cbChapter.setChapterId(chapterId);
									cbChapter.setName(name);
									cbChapter.setFree(free);
									cbChapter.setExtName(extName);
									cbChapter.setType(type);
									volume.addChapter(cbChapter);
								}else {
									volume.addChapter(c);
								}
							}
							cb.addVolume(volume);
						} else {
							cb.addVolume(v);
						}

						// This check runs inside the volume loop, once for each volume, so the
						// book update can happen more than once for the same chapter.
						Book book = BookService.getBook(bookId);
						if (book != null
								&& book.getLastChapterId() == chapterId) {
							BookService.updateBook(bookId, chapterId, name,
									Long.parseLong(publishDate));
						}
					}
					bookContent.setContent(cb.build().toByteArray());
					BookContentDao.setBookContent(bookContent);
					chpterUpdate = true;
				} else {
					LogUtil.logd("addOrUpdateChapter", "章节目录添加");
					// Volumes before the last are copied unchanged, and the last one is rebuilt
					// with the new chapter after its existing chapters. A catalog with no volumes
					// makes getVolume(-1) throw, which is caught, so the call returns false.
					int volumeCount = chapterProto.getVolumeCount();
					for (int i = 0; i < volumeCount - 1; i++) {
						ChapterProto.Volume v = chapterProto.getVolume(i);
						cb.addVolume(v);
					}
					ChapterProto.Volume v = chapterProto
							.getVolume(volumeCount - 1);
					ChapterProto.Volume volume = ChapterProto.Volume
							.newBuilder();
					volume.setVolumeId(v.getVolumeId());
					volume.setTitle(v.getTitle());
					// the last volume keeps its chapters; the new one goes after them
					volume.getChapterList().addAll(v.getChapterList());
					ChapterProto.Chapter c = ChapterProto.Chapter
							.newBuilder();
					c.setChapterId(chapterId);
					c.setName(name);
					c.setFree(free);
					c.setExtName(extName);
					c.setType(type);
					volume.addChapter(c);
					cb.addVolume(volume);
					bookContent.setContent(cb.build().toByteArray());
					BookContentDao.setBookContent(bookContent);
					chpterUpdate = true;

					if (publishDate == null) {
						publishDate = "0";
					}
					BookService.updateBook(bookId, chapterId, name,
							Long.parseLong(publishDate));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return chpterUpdate;
	}

	/**
	 * Scans the flattened catalog from getChapterList and looks only at chapter entries, so a
	 * volume with the same id does not count as a match.
	 */
	private static boolean hasChapter(byte[] content, int chapterId) {
		List<Object> list = getChapterList(content);
		for (Object object : list) {
			if (object instanceof ChapterProto.Chapter) {
				ChapterProto.Chapter c = (ChapterProto.Chapter) object;
				if (c.getChapterId() == chapterId) {
					return true;
				}
			}
		}
		return false;
	}
}
