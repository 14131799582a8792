/*
 * Holds one comic as shown in lists and on the shelf: catalog data such as name, author, cover
 * images, update time and latest chapter, together with per-user state such as read time, shelf
 * position, follow and book status, notification count, selection and last chapter read. Equality
 * and hashing use comicId alone, so copies of the same comic with different field values count as
 * one in sets and maps. Serializable lets a whole Comic be written out with its fields.
 */
package com.solviro.reader.model.domain;

import com.solviro.reader.util.StringUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 漫画
 */
public class Comic implements Serializable {

	private int comicId;
	private String comicName;
	private int authorId;
	private String authorName;
	private String iconUrlSmall;	//图标(封面图)
	private String iconUrlHori;	//横图
	/**
	 * Milliseconds since the epoch, because getShowTime passes it straight to new Date(long).
	 */
	private long updateTime;    //最后更新时间
	private int lastChapterId;	//最后一话ID
	private String lastChapterName;	//最后一话名称
	private long readIime;	//读取时间
	private long positionInShelf;	//书架中的位置

	/**
	 * Not part of equals or hashCode, so toggling selection never changes how a Comic is found in
	 * a set.
	 */
	private boolean checked;	// 选中状态
	private int followStatus;	//	关注状态
	private int bookStatus;     //书籍状态
	private int notifyNum;      //推送消息数量
	private String introduce;    //漫画简介
	private int finished; //是否完结
	private boolean isRecommend;
	private boolean showRecommend;
	private int lastReadChapterId; //上次看到哪一话

	public Comic(){
		
	}
	
	/**
	 * Fills only id, name and cover; every other field keeps its Java default (0, null or false)
	 * until set.
	 */
	public Comic(int id, String name, String iconUrl){
		this.setComicId(id);
		this.setComicName(name);
		this.setIconUrlSmall(iconUrl);
	}
	
	public int getComicId() {
		return comicId;
	}

	public void setComicId(int bookId) {
		this.comicId = bookId;
	}

	public String getComicName() {
		return comicName;
	}

	public void setComicName(String bookName) {
		this.comicName = bookName;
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

	public void setIconUrlSmall(String iconUrl) {
		this.iconUrlSmall = iconUrl;
	}

	public String getIconUrlHori() {
		return iconUrlHori;
	}

	public void setIconUrlHori(String iconUrlHori) {
		this.iconUrlHori = iconUrlHori;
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
	
	public int getBookStatus() {
		return bookStatus;
	}

	public void setBookStatus(int bookStatus) {
		this.bookStatus = bookStatus;
	}

	/**
	 * Wraps updateTime in a Date and lets StringUtil.showTime build the text; an unset updateTime
	 * of 0 becomes the epoch instant before formatting.
	 */
	public String getShowTime()
	{
		Date d = new Date(updateTime);
		return StringUtil.showTime(d);
	}

	public int getFinished() {
		return finished;
	}

	public void setFinished(int finished) {
		this.finished = finished;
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

	public long getReadIime() {
		return readIime;
	}

	public void setReadIime(long readIime) {
		this.readIime = readIime;
	}

	public long getPositionInShelf() {
		return positionInShelf;
	}

	public void setPositionInShelf(long positionInShelf) {
		this.positionInShelf = positionInShelf;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isRecommend() {
		return isRecommend;
	}

	public void setRecommend(boolean recommend) {
		isRecommend = recommend;
	}

	public boolean isShowRecommend() {
		return showRecommend;
	}

	public void setShowRecommend(boolean showRecommend) {
		this.showRecommend = showRecommend;
	}

	/**
	 * Held apart from lastChapterId; nothing in this class keeps the two related.
	 */
	public int getLastReadChapterId() {
		return lastReadChapterId;
	}

	public void setLastReadChapterId(int lastReadChapterId) {
		this.lastReadChapterId = lastReadChapterId;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false, and a subclass instance
		// with the same id is equal.
		if (!(o instanceof Comic)) {
			return false;
		}
		// E.g. two Comics with comicId 42 but different names or read times are equal.
		return ((Comic) o).getComicId()==comicId;
	}

	@Override
	public int hashCode() {
		// Equal ids give equal hashes, which keeps HashSet and HashMap lookups in line with
		// equals.
		return comicId;
	}

	@Override
	public String toString() {
		// Lists most fields but leaves out isRecommend, showRecommend and lastReadChapterId.
		return "Comic{" +
				"comicId=" + comicId +
				", comicName='" + comicName + '\'' +
				", authorId=" + authorId +
				", authorName='" + authorName + '\'' +
				", iconUrlSmall='" + iconUrlSmall + '\'' +
				", iconUrlHori='" + iconUrlHori + '\'' +
				", updateTime=" + updateTime +
				", lastChapterId=" + lastChapterId +
				", lastChapterName='" + lastChapterName + '\'' +
				", readIime=" + readIime +
				", positionInShelf=" + positionInShelf +
				", checked=" + checked +
				", followStatus=" + followStatus +
				", bookStatus=" + bookStatus +
				", notifyNum=" + notifyNum +
				", introduce='" + introduce + '\'' +
				", finished=" + finished +
				'}';
	}
}
