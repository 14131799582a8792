/*
 * Gathers Lines into one page, stacking each new line below the earlier ones and keeping a running
 * total of height and text length. addLine is the only method here that adds lines, and it sets
 * each line's baseline y from the running height before growing that height. checkBitmapClick
 * tests a tap position against the image-list and view-list lines on the page.
 */
package com.solviro.reader.page;

import android.view.View;

import com.solviro.reader.util.Constants;
import com.solviro.reader.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class Page {

	private List<Line> list;
	private int height;
	private int textLength;
	
	public Page() {
		list = new ArrayList<Line>();
		height = 0;
		textLength = 0;
	}
	
	@Override
	public String toString() {
		return "Page{list=" + list + ", height=" + height + ", textLength="
				+ textLength + "}";
	}

	public void init() {
		list.clear();
		height = 0;
		textLength = 0;
	}

	public List<Line> getList() {
		return list;
	}

	public String getPageString() {
		String pageString;

		// The constructor sets list and nothing here reassigns it, so this branch is not reached
		// from the shown code.
		if (list == null) {
			pageString = null;
		} else {
			pageString = "";
			// Joins the first-word content of each line and skips lines with no words; every line
			// is also printed to standard output.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getLineString() != null) {
					pageString += list.get(i).getLineString();
				}
				System.out.println("----->第" + i + "行内容="
						+ list.get(i).getLineString());
			}
		}

		return pageString;
	}

	public void addLine(Line line, int lineSpaceExtra) {
		list.add(line);
		// Order matters, because y uses the height from before this line. With height 0, a line of
		// height 38 and baseHeight 30, and lineSpaceExtra 10, y becomes 30 and height becomes 48,
		// so the next baseline sits at 48 plus that line's baseHeight.
		line.setY(height + line.getBaseHeight());
		height +=  line.getHeight() + lineSpaceExtra;
		textLength += line.getTextLength();
	}

	public int getTextLength() {
		return textLength;
	}

	public int getHeight() {
		return height;
	}

	public boolean isEmpty() {
		return list.size() == 0;
	}
	
	public boolean checkBitmapClick(float x, float y, int clickBitmapId) {
		boolean result = false;
		for (int i = 0; i < list.size(); i++) {
			Line line = list.get(i);
			if(line.getType() == Line.TYPE_IMAGE_LIST) {//图片类型
				if (line.getImageList() != null) {
					for (int j = 0, size = line.getImageList().size(); j < size; j++) { 
						Image image = line.getImageList().get(j);
						LogUtil.logd("click", String.format("x=%f, y=%f", x, y));
						LogUtil.logd("img", String.format("x=%f, y=%f", image.getX(), image.getY()));
						// Only elements whose id equals clickBitmapId are tested, with the box
						// shifted by Constants.offx/offy. The comparisons are strict, so a tap
						// exactly on an edge misses. The break leaves only the inner loop, but
						// once result is true it stays true.
						if (image.getId() == clickBitmapId) {
							float right = image.getX() + image.getWidth() + Constants.offx;
							float left = image.getX() +  Constants.offx;
							float top = image.getY() +Constants.offy;
							float bottom = image.getY()+ image.getHeight() + Constants.offy;
							LogUtil.logd("img", String.format("rightX=%f, leftX=%f, topY=%f, bottomY=%f", right, left, top, bottom));
							if (x > left && x< right && y > top && y< bottom) {
								result = true;
								break;
							}
						}
					}
				}
			} else if(line.getType() == Line.TYPE_VIEW_LIST) {
				if (line.getViewList() != null) {
					for (int j = 0, size = line.getViewList().size(); j < size; j++) { 
						View view = line.getViewList().get(j);
						if (view.getId() == clickBitmapId) {
							float right = view.getX() + view.getWidth() + Constants.offx;
							float left = view.getX() +  Constants.offx;
							float top = view.getY() +Constants.offy;
							float bottom = view.getY()+ view.getHeight() + Constants.offy;
							if (x > left && x< right && y > top && y< bottom) {
								result = true;
								break;
							}
						}
					}
				}
			}
		}
		return result;
	}

}
