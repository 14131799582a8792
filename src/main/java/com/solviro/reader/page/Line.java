/*
 * Holds one laid-out row of a page: its words with their measured height, baseline offset and text
 * length, or, for other row types, the images or views it shows. addWord grows height and
 * baseHeight to the tallest font seen, and Page.addLine later reads them to place the row. init
 * readies a row for reuse at a given width, while reset clears only the type-specific fields.
 */
package com.solviro.reader.page;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Line {
	public static final int TYPE_WORD   	 = 0;
	public static final int TYPE_LINE   	 = 1;
	public static final int TYPE_IMAGE  	 = 2;
	public static final int TYPE_AUTHOR_WORD = 3;
	public static final int TYPE_CUSTOM_WORD = 4;
	public static final int TYPE_IMAGE_LIST = 5;//图片列表
	public static final int TYPE_VIEW_LIST = 6;//自定义控件列表
	
	private List<Word> wlist = new ArrayList<Word>();

	private boolean end;

	//以下不一定要初始化
	private int height;
	private int baseHeight;
	private int maxWidth;
	private int textLength;
	
	private int indent;
	private int y;
	
	private int type;
	private int color;
	private int gravity;
	
	private int lineHeight;
	private int lineWidth;
	private int id;
	private int bitmapMargin;
	private List<Image> imageList;
	private List<View> viewList;
	
	@Override
	public String toString() {
		return "Line{wlist=" + wlist + ", end=" + end + ", lineHeight="
				+ lineHeight + ", lineWidth=" + lineWidth + ", height="
				+ height + ", textLength=" + textLength + "}";
	}

	/**
	 * Prepares the row for a new fill at the given width by dropping the words and zeroing the
	 * counters; lineHeight, lineWidth, color and viewList keep their old values.
	 */
	public void init(int width) {
		wlist.clear();
		textLength = indent = y = height = baseHeight = 0;
		maxWidth = width;
		end = false;
		type = TYPE_WORD;
		id = 0;
		gravity = 0;
		bitmapMargin = 0;
		imageList = null;
	}
	
	/**
	 * Unlike init, this keeps the words, height and text length, and clears only type, id,
	 * gravity, image list, bitmap margin and the explicit lineHeight/lineWidth.
	 */
	public void reset() {
		type = TYPE_WORD;
		id = 0;
		gravity = 0;
		lineHeight = 0;
		lineWidth = 0;
		bitmapMargin = 0;
		imageList = null;
	}

	public int getHeight() {
		return height;
	}
	
	public int getBaseHeight() {
		return baseHeight;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public List<Word> getWlist() {
		return wlist;
	}

	public String getLineString() {
		// Uses only the first word's content, and gives null when the row has no words.
		return (wlist == null||wlist.size() == 0) ? null : wlist.get(0).getRealContent();
	}

	public int getTextLength() {
		return textLength;
	}

	public int getIndent() {
		return indent;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	public void addWord(Word word) {
		// Each metric is cast separately, which truncates toward zero: ascent -30.2 and descent
		// 8.1 give ht = 8 - (-30) = 38 and bt = 30. Only the largest values are kept, so a row
		// with mixed font sizes takes the tallest.
		int ht = (int) word.getPaint().descent() - (int)word.getPaint().ascent();
		int bt = - (int) word.getPaint().ascent();
		if (height < ht) {
			height = ht;
		}
		if (baseHeight < bt) {
			baseHeight = bt;
		}
		wlist.add(word);
		textLength += word.getTextLength();
	}

	public void setHeight(int height) {
		this.height = height;
	}
	
	//计算lineWidth
	public int getLineWidthWithoutTail() {
		// This local shadows the field, so the stored lineWidth is not changed. For example, word
		// widths 20 and 30, a first left space of 4 and an indent of 10 give 20 - 4 + 30 + 10 =
		// 56.
		int lineWidth = 0;
		for (int j = 0, wlength = getWlist().size(); j < wlength; j++) {
			Word w = getWlist().get(j);
			lineWidth += w.getWordWidth();
			if (j == 0) {
				lineWidth -= w.getLeftSpace();
			}
		}
		lineWidth += indent;
		return lineWidth;
	}
	
	public boolean isEmpty() {
		return wlist.size() == 0;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}
	
	public int getGravity() {
		return gravity;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	public int getColor() {
		return color;
	}
	
	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}
	
	public int getLineWidth() {
		return lineWidth;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	public List<Image> getImageList() {
		return imageList;
	}

	public void setImageList(List<Image> imageList) {
		this.imageList = imageList;
	}

	public List<View> getViewList() {
		return viewList;
	}

	public void setViewList(List<View> viewList) {
		this.viewList = viewList;
	}

	public int getBitmapMargin() {
		return bitmapMargin;
	}

	public void setBitmapMargin(int bitmapMargin) {
		this.bitmapMargin = bitmapMargin;
	}

	
}
