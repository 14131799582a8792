/*
 * Serializable bean for a book on the shelf or in history, so it can travel in an Intent or
 * Bundle. Fields are plain values set and read through accessors with no checks; the int codes
 * follow EnumFollowStatus and EnumBookType, and getShowTime turns updateTime into display text via
 * StringUtil.
 */
package com.solviro.reader.model.domain;

import com.solviro.reader.util.StringUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 书架、浏览记录中的书（Book、BookHistory 表）
 */
public class Book implements Serializable {
	private int bookId;
	private String bookName;
	private int authorId;
	private String authorName;
	private String iconUrlSmall;
	private long updateTime;
	private int lastChapterId;
	private String lastChapterName;
	private String introduce;
	private int notifyNum;
	/**
	 * Stores EnumFollowStatus.getValue(): 0 for NORMAL, 1 for READED; any other int is kept as is.
	 */
	private int followStatus;	// EnumFollowStatus
	private int bookStatus;
	private int finished;
	private long positionInShelf;
	private long readIime;
	/**
	 * Stores EnumBookType.getValue(): 0 BOOK, 1 COMIC; EnumBookType.getEnum returns null for other
	 * codes.
	 */
	private int bookType;	// EnumBookType
	/**
	 * Not transient, so the selection is serialized along with the book.
	 */
	private boolean checked;	// 书架编辑时的选中状态
	private boolean recommend;
	private boolean showRecommend;

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public int getAuthorId() {
		return authorId;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getIconUrlSmall() {
		return iconUrlSmall;
	}

	public void setIconUrlSmall(String iconUrlSmall) {
		this.iconUrlSmall = iconUrlSmall;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getLastChapterId() {
		return lastChapterId;
	}

	public void setLastChapterId(int lastChapterId) {
		this.lastChapterId = lastChapterId;
	}

	public String getLastChapterName() {
		return lastChapterName;
	}

	public void setLastChapterName(String lastChapterName) {
		this.lastChapterName = lastChapterName;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public int getNotifyNum() {
		return notifyNum;
	}

	public void setNotifyNum(int notifyNum) {
		this.notifyNum = notifyNum;
	}

	public int getFollowStatus() {
		return followStatus;
	}

	public void setFollowStatus(int followStatus) {
		this.followStatus = followStatus;
	}

	public int getBookStatus() {
		return bookStatus;
	}

	public void setBookStatus(int bookStatus) {
		this.bookStatus = bookStatus;
	}

	public int getFinished() {
		return finished;
	}

	public void setFinished(int finished) {
		this.finished = finished;
	}

	public long getPositionInShelf() {
		return positionInShelf;
	}

	public void setPositionInShelf(long positionInShelf) {
		this.positionInShelf = positionInShelf;
	}

	public long getReadIime() {
		return readIime;
	}

	public void setReadIime(long readIime) {
		this.readIime = readIime;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isRecommend() {
		return recommend;
	}

	public void setRecommend(boolean recommend) {
		this.recommend = recommend;
	}

	public boolean isShowRecommend() {
		return showRecommend;
	}

	public void setShowRecommend(boolean showRecommend) {
		this.showRecommend = showRecommend;
	}

	/**
	 * How long ago the book was updated (updateTime in epoch milliseconds).
	 */
	public String getShowTime() {
		// An updateTime of 0 is passed on as the epoch date; the formatting and wording are up to
		// StringUtil.showTime.
		return StringUtil.showTime(new Date(updateTime));
	}
}
