/*
 * Turns one chapter into pages by feeding a PageWorker a fixed sequence of rows: the title, a
 * blank spacer, each paragraph of content, an optional author's note, a comment-entry view, an
 * optional end ad, and then page cutting. A linefeed follows each block. The worker is cleared
 * first and its page list is returned.
 */
package com.solviro.reader.page;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.service.ADService;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ReadFontView;

import java.util.ArrayList;
import java.util.List;

public class PageManager {
	
	/**
	 * Loaded once when the class initialises, so ReaderApplication.getInstance() must already be
	 * available by then.
	 */
	public final static Typeface fzlthTypeface = Typeface.createFromAsset(
			ReaderApplication.getInstance().getAssets(),
			"font/fzlth.ttf");

	public static List<Page> newDealContent(PageWorker mPageWorker ,String title, int replyCount, String content, String authorWord, int width,	int pageHeight, 
			ReadFontView.EnumReadVerticalSpacing spacing, int fontSize,
			Bitmap adBitmap, int textColor, ReadFontView.EnumReadTheme theme) {
		// Because the worker is cleared first, empty or null content returns the worker's list
		// straight after the clear, with no title or trailer rows.
		mPageWorker.clear();

		if (content == null || "".equals(content)) {
			System.out.println("---->空的章节内容，return pageList， size="
					+ mPageWorker.getPageList().size());
			return mPageWorker.getPageList();
		}
		
		// Title text is six size units larger than body text.
		Paint titlePaint = mPageWorker.getPaint(fzlthTypeface, fontSize + 6, textColor, true, 0);
		Paint paint = mPageWorker.getPaint(fzlthTypeface, fontSize, textColor, false, 0);
		
		mPageWorker.cutLines(title, titlePaint, width, false, false);
		mPageWorker.linefeed();
		mPageWorker.cutLines("\n", paint, width, false, false);
		mPageWorker.linefeed();
		
		// Each line break starts a new paragraph that is cut on its own; split keeps empty strings
		// between breaks but drops trailing ones.
		String[] c = content.split("\n");
		long s = System.currentTimeMillis();
		for (int i = 0; i < c.length; i++) {
			mPageWorker.cutLines(c[i], paint, width, true, false);
			mPageWorker.linefeed();
		}
		long e = System.currentTimeMillis();
		System.out.println("--->分段耗时=" + (e - s));

		Paint paint2;
		// The author's note is framed by addLine rows before and after it, and gets an orange
		// heading followed by its lines in a grey paint eight units smaller than the body.
		if (StringUtil.strNotNull(authorWord)) {// 有作者的话
			String[] contents = authorWord.split("\n");
			mPageWorker.addLine(width);
			mPageWorker.linefeed();
			mPageWorker.addLine(width, 20);
			mPageWorker.linefeed();
			paint2 = mPageWorker.getPaint(fzlthTypeface, fontSize, Color.parseColor("#e37300"),	false, 0);
			mPageWorker.cutLines("作者的话：", paint2, width, false, false);
			mPageWorker.linefeed();
			paint2 = mPageWorker.getPaint(fzlthTypeface, fontSize - 8, Color.parseColor("#b2b2b2"), false, 0);
			for (int i = 0; i < contents.length; i++) {
				mPageWorker.cutLines(contents[i], paint2, width, true, true);
				mPageWorker.linefeed();
			}
			mPageWorker.addLine(width, 20);
			mPageWorker.linefeed();
			mPageWorker.addLine(width);
			mPageWorker.linefeed();
		} else {
			mPageWorker.addLine(width, 20);
			mPageWorker.linefeed();
		}
		
		mPageWorker.addLine(width, 40);
		mPageWorker.linefeed();
		//添加分割线和评论框
		List<Image> imageList = new ArrayList<Image>();
		int bmpSpace = DensityUtil.dip2px(ReaderApplication.getInstance(), 50);
		List<View> visList = new ArrayList<View>();
		View view = LayoutInflater.from(ReaderApplication.getInstance().getApplicationContext()).inflate(R.layout.pager_chapter_end_layout, null);
		TextView textView = (TextView)view.findViewById(R.id.pager_chapter_end_text);
		// A reply count of 0 shows the plain label and a positive count adds it in brackets, so 5
		// gives 点击评论（5）>>; a negative count leaves the layout's own text.
		if(replyCount == 0) {
			textView.setText("点击评论 >>");
		} else if(replyCount > 0) {
			textView.setText("点击评论（" + replyCount + "）>>");
		}
		visList.add(view);
		// View-list rows are one of the two row types that Page.checkBitmapClick tests by id.
		mPageWorker.addViewLine(width, visList, bmpSpace, 1);
		mPageWorker.linefeed();
		
		//结尾处的广告图
		if(ADService.isReadPageEndADEnable()) {
			 String desc = JsonUtil.getString(ADService.getReadPageEndAD(), "desc");
			 mPageWorker.addLine(width, 20);
			 mPageWorker.linefeed();
			 paint2 = mPageWorker.getPaint(PageManager.fzlthTypeface, fontSize - 8, Color.parseColor("#909090"),	false, 0);
			 mPageWorker.cutLines(desc, paint2, width, false, false);
			 mPageWorker.linefeed();
			 
			int arrowSpace = DensityUtil.dip2px(ReaderApplication.getInstance(), 1);
			Bitmap arrowBitmap = BitmapFactory.decodeResource(ReaderApplication.getInstance().getResources(), R.drawable.icon_arrow_down);
			List<Image> arrowImageList = new ArrayList<Image>();
			// These are three copies of the same arrow bitmap, all sharing one id and spaced 1 dp
			// apart.
			arrowImageList.add(new Image(arrowBitmap, R.drawable.icon_arrow_down));
			arrowImageList.add(new Image(arrowBitmap, R.drawable.icon_arrow_down));
			arrowImageList.add(new Image(arrowBitmap, R.drawable.icon_arrow_down));
			mPageWorker.addBitmapListLine(width, arrowImageList, arrowSpace, 1);
			mPageWorker.linefeed();
			
			 List<Image> adImageList = new ArrayList<Image>();
			// The ad image takes R.id.layout_read_ad as its id, so a click check on that id tests
			// this image.
			adImageList.add(new Image(adBitmap, R.id.layout_read_ad));
			mPageWorker.addBitmapListLine(width, adImageList, arrowSpace, 1);
			mPageWorker.linefeed();
		}
		
		// Without a spacing setting, the worker's single-argument cutPages is used.
		if (spacing != null) {
			mPageWorker.cutPages(pageHeight, spacing);
		} else {
			mPageWorker.cutPages(pageHeight);
		}
		return mPageWorker.getPageList();
	}
}
