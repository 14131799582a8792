package com.solviro.reader.activity.localBook;

import java.util.List;

/**
 * A local txt book: the file shown in the local book list and, once read, its chapters (titles
 * in chapterList, texts in chapterDataList at the same index).
 */
public class LocalBook {
	private int id;
	private String name;
	private String path;
	private long date;
	private long size;
	private List<LocalChapter> chapterList;
	private List<String> chapterDataList;

	/**
	 * True until chapters have been read in.
	 */
	public boolean isEmpty() {
		return chapterList == null || chapterList.isEmpty();
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public List<LocalChapter> getChapterList() {
		return chapterList;
	}

	public void setChapterList(List<LocalChapter> chapterList) {
		this.chapterList = chapterList;
	}

	public List<String> getChapterDataList() {
		return chapterDataList;
	}

	public void setChapterDataList(List<String> chapterDataList) {
		this.chapterDataList = chapterDataList;
	}
}
