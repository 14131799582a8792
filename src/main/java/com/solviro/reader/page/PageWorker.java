/*
 * Lays out text into lines and pages and draws them on a Canvas. Callers first take paints from
 * getPaint, then feed content through cutLines, linefeed and the add*Line methods, which append to
 * lineList. cutPages then packs those lines into pages by height, and drawPage paints one page,
 * spreading text lines to full width. Word, Line and Page objects come from pools whose cursors
 * only move forward until clear rewinds them, so a new layout overwrites objects handed out
 * before. reset also drops the cached paints and the per-paint character width and bound tables
 * that the measuring methods share.
 */
package com.solviro.reader.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import com.solviro.reader.dic.EnumWordType;
import com.solviro.reader.util.BitmapUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.widget.ReadFontView;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理器，重复使用，每个页面解析完成以后都输出到这里，方便操作
 *
 */
public class PageWorker {

	private static final String TAG = "PageWorker";

	// 测量字符宽度存储
	private int [] wordWidths = new int [500];
	
	private ArrayList<Word> wordStore = new ArrayList<Word>(5000);			// 单词仓库
	private ArrayList<Line> lineStore = new ArrayList<Line>(500);			// 行仓库
	private ArrayList<Page> pageStore = new ArrayList<Page>(100);			// 页仓库
	
	/**
	 * Pool cursors: wordIndex, lineIndex and pageIndex count how many pooled objects the current
	 * layout has handed out; clear sets them back to zero so the same objects are reused.
	 */
	private int wordIndex = 0;
	private int lineIndex = 0;
	private int pageIndex = 0;
	
	private ArrayList<Word> wordList = new ArrayList<Word>();
	/**
	 * Lines of the current layout in order; cutLines and the add methods append here, and cutPages
	 * reads it to fill pages.
	 */
	private ArrayList<Line> lineList = new ArrayList<Line>();
	private ArrayList<Page> pageList = new ArrayList<Page>();
	
	// 临时存储
	private float [] temp = new float [1];			// 测量字符使用		
	/**
	 * Scratch rectangle for getTextBounds; getCharRect returns it directly for characters outside
	 * the cache, so that result is only valid until the next measurement.
	 */
	private Rect rect = new Rect();					// 获取矩形
	private char [] chTemp = new char [1];			// 测量字符使用
	
	// 缓存
	private ArrayList<Paint> paintArray = new ArrayList<Paint>();
	/**
	 * widthArray and boundArray run parallel to paintArray: entry i holds per-character widths and
	 * bounds for the paint at index i, each array bufferSize long and filled lazily.
	 */
	private ArrayList<Integer[]> widthArray = new ArrayList<Integer[]>();
	private ArrayList<Rect[]> boundArray = new ArrayList<Rect[]>();
	
	// 缓存长度，默认128
	private int bufferSize = 128;
	
	public PageWorker() {}
	/**
	 * Clamps the cache length to 128..65536, so 100 becomes 128 and 100000 becomes 65536;
	 * characters whose code is below this value get cached widths and bounds.
	 */
	public PageWorker(int bufferSize) {
		if (bufferSize < 128) this.bufferSize = 128;
		else if (bufferSize > 65536) this.bufferSize = 65536;
		else this.bufferSize = bufferSize;
	}

	/**
	 *  获得新的页
	 */
	private Page getPage(){
		Page page = null;
		// Reuses a pooled page when one exists past the cursor, otherwise grows the pool; init
		// runs in both cases so a reused page starts empty.
		if (pageIndex < pageStore.size()){
			page = pageStore.get(pageIndex);
		} else {
			page = new Page();
			pageStore.add(page);
		}
		pageIndex ++;
		page.init();
		return page;
	}
	
	/**
	 *  获得新的行
	 */
	private Line getLine(int maxWidth){
		Line line = null;
		// Same pooling as getPage; a reused line is reset before init(maxWidth), while a new one
		// only gets init.
		if (lineIndex < lineStore.size()){
			line = lineStore.get(lineIndex);
			line.reset();
		} else {
			line = new Line();
			lineStore.add(line);
		}
		lineIndex++;
		line.init(maxWidth);
		return line;
	}
	
	/**
	 * @param content 上下文
	 * @param start 开始位置
	 * @param length 长度
	 * @param paint 式样
	 * @param width 宽度
	 * @param leftSpace 左方空白
	 * @return 单词
	 */
	private Word getWord(String content, int start, int length, Paint paint, int width, int leftSpace){
		Word word = null;
		// Pooled like lines and pages; init overwrites every field except x and y, which drawPage
		// sets.
		if (wordIndex < wordStore.size()){
			word = wordStore.get(wordIndex);
		} else {
			word = new Word();
			wordStore.add(word);
		}
		wordIndex++;
		word.init(content, start, length, EnumWordType.TEXT, paint, width, leftSpace);
		return word;
	}
	
	/**
	 * 清空缓存
	 */
	public void clear(){
		// Rewinds the pools without discarding objects, so Pages, Lines and Words obtained before
		// this call are overwritten by the next layout; paints and their caches are kept.
		this.wordIndex = 0;
		this.lineIndex = 0;
		this.pageIndex = 0;
		
		this.wordList.clear();
		this.lineList.clear();
		this.pageList.clear();
	}
	
	public void reset(){
		this.clear();
		// Also drops cached paints; widthArray and boundArray are cleared with them so their
		// indexes stay aligned.
		this.paintArray.clear();
		this.widthArray.clear();
		this.boundArray.clear();
	}
	
	/**
	 * 获得画笔对象
	 * @param typeface 字体类型
	 * @param fontSize 字体大小
	 * @param color 颜色
	 * @param fakeBoldText 是否加粗
	 * @param skewX 字体靠向X轴的角度
	 * @return 返回画笔
	 */
	public Paint getPaint(Typeface typeface, float fontSize, int color, boolean fakeBoldText, float skewX){
		Paint paint = null;
		// Linear search for a paint with equal typeface (null matches only null), size, color,
		// bold flag and skew; returning the same instance matters because getPaintIndex finds
		// caches by reference.
		for (int i = 0; i < paintArray.size(); i++){
			paint = paintArray.get(i);
			if((typeface == null ? paint.getTypeface() == null : ( paint.getTypeface() == null ? false : typeface.equals(paint.getTypeface())))
					&& fontSize == paint.getTextSize()
					&& color == paint.getColor()
					&& fakeBoldText == paint.isFakeBoldText()
					&& skewX == paint.getTextSkewX())
				return paint;
		}
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(typeface);
		paint.setTextSize(fontSize);
		paint.setColor(color);
		paint.setFakeBoldText(fakeBoldText);
		paint.setTextSkewX(skewX);
		
		// 缓存
		paintArray.add(paint);
		// Adding to all three lists together keeps paint index i aligned with its width and bound
		// caches.
		widthArray.add(new Integer[bufferSize]);
		boundArray.add(new Rect[bufferSize]);
		
		return paint;
	}
	
	/**
	 * 换行
	 */
	public void linefeed()
	{
		// Marks the last line as ended, so the next cutLines without newline starts a fresh line
		// and drawPage leaves that line unjustified.
		if (lineList.size() > 0) lineList.get(lineList.size() - 1).setEnd(true);
	}
	
	/**
	 * @param content 上下文
	 * @param paint 画笔
	 * @param maxWidth 最大宽度
	 * @param newline 是否新段落（首行缩进）
	 * @param isAuthorTalk 是否作者的话
	 */
	public void cutLines(String content, Paint paint, int maxWidth, boolean newline, boolean isAuthorTalk){
		// 参数读取错误
		if (content == null || content.length() == 0) return;
		
		Line line = null;
		Word word = null;

		// 换行操作
		if(newline){
			// A new paragraph always starts a fresh line indented by two characters: text size 18
			// gives 36.
			line = this.getLine(maxWidth);
			// 缩进
			line.setIndent((int)paint.getTextSize() * 2);
		// 未换行操作
		} else {
			// 如果最后一行未结束，取出来继续操作
			if (lineList.size() > 0 && lineList.get(lineList.size() - 1).isEnd() == false )
			{
				// An unfinished last line is removed so it can be filled further and added back in
				// the loop below.
				line = lineList.remove(lineList.size() - 1);
			}
			else 
			{
				// 否则重新获取对象
				line = this.getLine(maxWidth);
			}
			
		}
		for (int offset = 0; offset < content.length();){
			// 获取可以放入的单词
			word = cutWord(content, offset, paint, maxWidth - line.getLineWidthWithoutTail(), line.isEmpty());
			// 如果未有可用的单词，换下一行
			if(word != null) {
				line.addWord(word);
				offset = offset + word.getTextLength();
			}
			if(isAuthorTalk){
				line.setType(Line.TYPE_AUTHOR_WORD);
			}
			
			// 加入到line中
			lineList.add(line);
			// 重新获取
			line = this.getLine(maxWidth);
		}
	}
	
	/**
	 * 添加图片
	 */
	public void addBitmapLine(int maxWidth, Bitmap bitmap, int bitmapAlign) {
		this.addBitmapLine(maxWidth, bitmap, bitmapAlign, 0);
	}
	public void addBitmapListLine(int maxWidth, List<Image> imageList,int margin, int bitmapAlign) {
		Line line = this.getLine(maxWidth);
		line.setGravity(bitmapAlign);
		line.setType(Line.TYPE_IMAGE_LIST);
		line.setBitmapMargin(margin);
		// Row height comes from the first image's bitmap, so imageList must not be empty.
		line.setHeight(imageList.get(0).getBitmap().getHeight());
		line.setImageList(imageList);
		lineList.add(line);
	}
	
	//添加view
	public void addViewLine(int maxWidth, List<View> viewList,int margin, int bitmapAlign) {
		Line line = this.getLine(maxWidth);
		line.setGravity(bitmapAlign);
		line.setType(Line.TYPE_VIEW_LIST);
		line.setBitmapMargin(margin);
		// Row height comes from the first view, so viewList must not be empty.
		line.setHeight(viewList.get(0).getHeight());
		line.setViewList(viewList);
		lineList.add(line);
	}
	public void addBitmapLine(int maxWidth, Bitmap bitmap, int bitmapAlign, int bitmapID) {
		Line line = this.getLine(maxWidth);
		line.setGravity(bitmapAlign);
		line.setId(bitmapID);
		line.setType(Line.TYPE_IMAGE);
		lineList.add(line);
	}
									

	/**
	 * 添加简单行
	 */
	public void addLine(int maxWidth)
	{
		Line line = this.getLine(maxWidth);
		line.setType(Line.TYPE_LINE);
		// Separator rows are 10 high; drawPage draws them as a grey rule.
		line.setHeight(10);
		lineList.add(line);
	}
	public void addLine(int maxWidth, int height)
	{
		Line line = this.getLine(maxWidth);
		// Blank spacer of the given height.
		line.setType(Line.TYPE_WORD);
		line.setHeight(height);
		lineList.add(line);
	}
	
	/**
	 * 添加注释的行
	 * @param text 注释的显示内容
	 */
	public void addLine(int maxWidth, String text, Paint paint)
	{
		Line line = this.getLine(maxWidth);
		Word word = new Word();
		word.setContent(text);
		// A copy is centred, as a paint from getPaint is shared with the body text.
		Paint centred = new Paint(paint);
		centred.setTextAlign(Paint.Align.CENTER);
		word.setPaint(centred);
		line.addWord(word);
		line.setType(Line.TYPE_CUSTOM_WORD);
		line.setGravity(1);	// 默认居中显示
		lineList.add(line);
	}
	
	/**
	 * @param paint 画笔
	 * @return 画笔的位置
	 */
	private int getPaintIndex(Paint paint){
		for (int i = 0; i < paintArray.size(); i++){
			// Matches by reference, so a paint not made by getPaint, such as the centred copy in
			// addLine, is never found and is measured on every call.
			if (paint == paintArray.get(i))
				return i;
		}
		return -1;
	}
	
	/**
	 * 获取字符的宽度
	 * @param paint 画笔
	 * @param ch 字符
	 * @return 宽度
	 */
	private int getCharWidth(Paint paint, char ch){
		int w = 0;
		chTemp[0] = ch;
		// 超出了范围的字符
		if (ch >= this.bufferSize){
			paint.getTextWidths(chTemp, 0, 1, temp);
			w = (int)temp[0];
		} else {
			// 从缓存中读取
			int index = this.getPaintIndex(paint);
			if (index != -1){
				Integer [] widths = widthArray.get(index);
				// 缓存没有，重新画笔
				if (widths[ch] == null){
					paint.getTextWidths(chTemp, 0, 1, temp);
					widths[ch] = (int)temp[0];
				}
				w = widths[ch];
			} else {
				// 画笔不在缓存中，直接测量
				paint.getTextWidths(chTemp, 0, 1, temp);
				w = (int)temp[0];
			}
		}

		return w;
	}
	
	/**
	 * 获取矩形
	 */
	private Rect getCharRect(Paint paint, char ch){
		Rect rect = null;
		chTemp[0] = ch;
		// 超出了范围的字符
		if (ch >= this.bufferSize){
			// Outside the cache the shared scratch rect is returned; callers must read it before
			// the next measurement.
			paint.getTextBounds(chTemp, 0, 1, this.rect);
			rect = this.rect;
		} else {
			// 从缓存中读取
			int index = this.getPaintIndex(paint);
			if (index == -1){
				paint.getTextBounds(chTemp, 0, 1, this.rect);
				// A paint without a cache gets a fresh copy, so the result survives later calls.
				rect = new Rect(this.rect.left, this.rect.top, this.rect.right, this.rect.bottom);
			} else {
				Rect [] rects = boundArray.get(index);
				// 缓存没有，重新画笔
				if (rects[ch] == null){
					paint.getTextBounds(chTemp, 0, 1, this.rect);
					// Cached bounds are copies, since this.rect is overwritten by every
					// measurement.
					rects[ch] = new Rect(this.rect.left, this.rect.top, this.rect.right, this.rect.bottom);
				}
				rect = rects[ch];
			}
		}
		return rect;
	}
	
	/**
	 * cutword
	 * @param content 上下文
	 * @param offset 开始位置
	 * @param paint 画笔
	 * @param maxWidth 最大宽度
	 * @param newline 当前行是否为空
	 * @return 返回word（当前行的数据）
	 */
	private Word cutWord(String content, int offset, Paint paint, int maxWidth, boolean newline){
		// Measures characters from offset until one no longer fits, returning a Word for the
		// fitting run, or null when nothing should go on this line.
		boolean left = newline;	// 是否仍处于行首
		int length = 0;			// 长度
		int width = 0;			// 宽度
		int leftSpace = 0;		// 左方空白
		int rightSpace = 0;		// 右方空白
		
		// Underscored values are candidate totals that include the current character; they are
		// committed only if it fits.
		int _width = 0;
		int _leftSpace = 0;
		int _rightSpace = 0;
		int textSize = (int)paint.getTextSize();
		Rect rect = null;
		
		// 开始处理
		for(int i = offset; i < content.length(); i++){
			char ch = content.charAt(i);
			
			// 中文
			if(0x4e00 <= ch && ch <= 0x9fbb){
				_width = width + textSize;
				_rightSpace = 0;
				
				left = false;
			} 
			// 其他符号
			else 
			{
				int w = this.getCharWidth(paint, ch);

				_width = width + w;
				
				// 空白的情况
				if (ch == ' ' || ch == '　') {
					// Blanks at the line start add to leftSpace and blanks after text add to
					// rightSpace; neither counts toward the fit test.
					if(left)
						_leftSpace = leftSpace + w;
					else
						_rightSpace = rightSpace + w;
				} 
				// 广义包围盒
				else {
					// For visible characters the glyph bounds trim side bearings: rect.left at the
					// line start and w - rect.right at the end.
					rect = this.getCharRect(paint, ch);
					
					// 左边的距离
					if(left) {
						_leftSpace = leftSpace + rect.left;
						left = false;
					}
					_rightSpace = w - rect.right;
				}
			}
			
			// 放得下则继续
			if(_width - _leftSpace - _rightSpace <= maxWidth){
				width = _width;
				leftSpace = _leftSpace;
				rightSpace = _rightSpace;
				length++;
				continue;
			}
			
			// 不是第一个字符
			if (length > 0) {
				// Walks the break back while PageConfig.fusion reports the pair across it as
				// joined; if a breakable point turns up earlier, the run is shortened to it and
				// width is set to maxWidth.
				int j = length;
				while (j > 0) {
					// 如果能够“结合”那么，再往前找 (比如 “it ”里面不能把t和space给分开)
					if (PageConfig.fusion(content.charAt(offset + j - 1), content.charAt(offset + j))) {
						j--;
						continue;
					}
					if (j < length) {
						length = j;
						width = maxWidth;
					}
					break;
				}
				// If every pair is joined (j reaches 0), a non-empty line gets null so the whole
				// run moves down, while an empty line keeps the full fitting run.
				return j == 0 && !newline ? null : this.getWord(content, offset, length, paint, width, leftSpace);
			}
			
			// 空行时至少放入一个字符
			if(!newline) return null;
			length = 1;
			break;
		}
		// Reached when content ends or one overflowing character is forced; the candidate totals
		// include the last character taken.
		return this.getWord(content, offset, length, paint, _width, _leftSpace);
	}
	
	/**
	 * cuePages
	 * @param maxHeight 最大高度	
	 */
	public void cutPages(int maxHeight){
		Page page = null;
		// Lines go to the current page until its height plus line height and bitmap margin would
		// exceed maxHeight; an empty page takes a too-tall line anyway, so the inner loop always
		// ends.
		for (int i = 0; i < lineList.size(); i++){
			Line line = lineList.get(i);
			
			// 创建新的page
			for(;;){
				if(page == null){
					page = this.getPage();
					pageList.add(page);
				}
				if(!(page.getHeight() + line.getHeight() + line.getBitmapMargin()> maxHeight)){
					break;
				}
				if (page.isEmpty()) break; // 空页时即使超高也放入
				page = null;
			}
			// Spacing passed with the line is half its height, or a tenth for author lines: height
			// 40 gives 20 or 4.
			int h = line.getHeight() / 2;
			
			if(line.getType()==Line.TYPE_AUTHOR_WORD){
				h = line.getHeight() / 10;
			}
			
			// 加页面
			page.addLine(line, h);
		}
	}
	
	/**
	 * cuePages
	 * @param maxHeight 最大高度	
	 */
	public void cutPages(int maxHeight,ReadFontView.EnumReadVerticalSpacing enumReadVSpacing)
	{
		// Same packing as cutPages(int), with spacing taken from the vertical spacing rate
		// instead.
		Page page = null;
		for (int i = 0; i < lineList.size(); i++)
		{
			Line line = lineList.get(i);
			// 创建新的page
			for(;;)
			{
				if(page == null)
				{
					page = this.getPage();
					pageList.add(page);
				}
				if(!(page.getHeight() + line.getHeight() + line.getBitmapMargin() > maxHeight))
				{
					break;
				}
				if (page.isEmpty()) break; // 空页时即使超高也放入
				page = null;
			}
			int h = getLineSpacing_1(line, enumReadVSpacing);
			if(line.getType()==Line.TYPE_AUTHOR_WORD){
				h = getLineSpacing_2(line, enumReadVSpacing);
			}
			// 加页面
			page.addLine(line,h);
		}
	}
	
	public int getLineSpacing_1(Line line, ReadFontView.EnumReadVerticalSpacing enumReadVSpacing)
	{
		int rate = enumReadVSpacing.getRate();
		// A non-positive rate falls back to 2, so division never hits zero; height 40 with rate 2
		// gives 20.
		if (rate <= 0)
		{
			LogUtil.logd(TAG, "错误，rate<=0， 重新矫正为2");
			rate = 2;
		}
		return line.getHeight() / rate;
	}
	
	public int getLineSpacing_2(Line line, ReadFontView.EnumReadVerticalSpacing enumReadVSpacing)
	{
		int h = this.getLineSpacing_1(line, enumReadVSpacing);
		// Author lines get a fifth of normal spacing: height 40 and rate 2 give 20, then 4.
		h /= 5;
		return h;
	}
	
	
	public ArrayList<Page> getPageList(){
		// Returns the live list, which changes on the next clear and layout.
		return pageList;
	}
	
	/**
	 * drawPage
	 * @param pageIndex 页的索引值
	 * @param canvas 画布
	 */
	public void drawPage(int pageIndex, Canvas canvas){
		// Out-of-range indexes draw nothing.
		if (pageIndex < 0 || pageIndex >= pageList.size()) return;
		Page page = pageList.get(pageIndex);
		drawPage(page, canvas);
	}
	
	/**
	 * drawPage
	 * @param page 页
	 * @param canvas 画布
	 */
	public void drawPage(Page page, Canvas canvas){
		Line line;
		
		for (int j = 0; j < page.getList().size(); j++){
			line = page.getList().get(j);

			switch(line.getType()){
			
			// 一张或多张图片
			case Line.TYPE_IMAGE_LIST:
				float lastX = 0;
				int imageOriginX = 0;
				int imageOriginY = 0;
				int totalWidth = 0;
				// Only gravity 1, 3 or 5 centres the row; other values leave the origin and
				// totalWidth at 0, so images start at x 0 and y 0.
				switch(line.getGravity()){
				
					case 1:
					case 3:
					case 5:
				
						//空间位置，图的宽加间隙
						for(int i=0;i<line.getImageList().size();i++){
							Bitmap bip = line.getImageList().get(i).getBitmap();
							totalWidth += bip.getWidth();
						
						}
						
						LogUtil.logd("margin", "margin="+line.getBitmapMargin());
						// Bitmaps 100 and 80 wide with margin 10 give 190; on a 400 wide canvas
						// the first image starts at 200 - 95 = 105.
						totalWidth += line.getBitmapMargin()*(line.getImageList().size()-1); //图片之间的间距
						
						LogUtil.logd("canvasWidth", "canvasWidth="+canvas.getWidth());
						LogUtil.logd("totalWidth", "totalWidth="+totalWidth);
						
						imageOriginX = canvas.getWidth()/2;
						imageOriginY = line.getY(); //第一个点
						break;
				}
				
				Paint bitmapPaint = new Paint();
				int bitmapMargin = line.getBitmapMargin();
				int linesize = line.getImageList().size();
				lastX = 0;
				for(int i=0;i<linesize;i++){
					Image im = line.getImageList().get(i);
					Bitmap bip = im.getBitmap();
					if(lastX == 0 ) {
						float X = imageOriginX - (totalWidth/2);
						canvas.drawBitmap(bip, X, imageOriginY,bitmapPaint);
						lastX = X;
					} else {
						// Later images follow the previous Image's getWidth plus the margin, and
						// each drawn position is stored on its Image.
						float X = lastX + line.getImageList().get(i-1).getWidth() + bitmapMargin;
						canvas.drawBitmap(bip, X, imageOriginY ,bitmapPaint);
						lastX = X;
					}
					im.setX(lastX);
					im.setY(imageOriginY);
					LogUtil.logd("lastX", "lastX="+lastX);
				}
				
				break;
				
			case Line.TYPE_VIEW_LIST:
				// 评论视图
				int viewOriginX = 0;
				int viewOriginY = 0;
				lastX = 0;
				totalWidth =0;
				int viewlinesize = line.getViewList().size();
				
				//循环计算出整个长度
				for(int i=0;i<viewlinesize;i++){
					// Each view is rendered to a bitmap here for its width and again below for
					// drawing.
					Bitmap viewBitmap = BitmapUtil.loadBitmapFromView(line.getViewList().get(i));
					totalWidth += viewBitmap.getWidth();
				}

				totalWidth += line.getBitmapMargin()*(line.getViewList().size()-1); //视图之间的间距
				
				viewOriginX = canvas.getWidth()/2;
				viewOriginY = line.getY();
				
				//逐个绘制评论视图
				Paint viewPaint = new Paint();
				int viewSize = line.getViewList().size();
				for(int i=0;i<viewSize;i++){
					View curView = line.getViewList().get(i);
					Bitmap viewBitmap = BitmapUtil.loadBitmapFromView(curView);
					if(lastX == 0 ) {
						// Views are centred the same way as images, and the drawn position is
						// written back with setX and setY.
						float X = viewOriginX - (totalWidth/2);
						canvas.drawBitmap(viewBitmap, X, viewOriginY,viewPaint);
						lastX = X;
					} else {
						float X = lastX + line.getViewList().get(i-1).getWidth() + line.getBitmapMargin();
						canvas.drawBitmap(viewBitmap, X, viewOriginY,viewPaint);
						lastX = X;
					}
					curView.setX(lastX);
					curView.setY(viewOriginY);
				 
				}
				
			break;
			case Line.TYPE_LINE:
				Paint paintLine = new Paint();
				paintLine.setStrokeWidth(1);
				paintLine.setColor(Color.parseColor("#b2b2b2"));
				// Full-width rule, 1 pixel wide, at the line's y.
				canvas.drawLine(0, line.getY(), canvas.getWidth(), line.getY(), paintLine);
				break;
			// 单词
			default:
				// wordWidths grows to the line's text length and never shrinks; it carries
				// per-character widths from the measuring pass to the drawing pass.
				if (wordWidths.length < line.getTextLength()){
					wordWidths = new int [line.getTextLength()];
				}
				
				float dis = 0;
				int leftSpace = 0;
				int rightSpace = 0;
				int width = 0;
				int length = 0;
				boolean newline = true;
				char lastc = ' ';
				
				Rect rect = null;
				Word word = null;
				
				// 字符宽度计算
				for (int i = 0, index = 0; i < line.getWlist().size(); i++)
				{
					word = line.getWlist().get(i);
					
					for (int k = 0; k < word.getTextLength(); k++)
					{
						char ch = word.getContent().charAt(word.getStart() + k);
			
						// Counts gaps where extra spacing may go: each word boundary and each pair
						// inside a word that is not joined, skipping the first character; ended
						// lines get no gaps.
						if(!line.isEnd() && index > 0){
							// 统计可以插入间距的位置（不能拆开的字符之间不计）
							if(k == 0 || PageConfig.fusion(lastc, ch) == false)
								length++;
						}
						lastc = ch;
						
						// 中文 
						if(0x4e00 <= ch && ch <= 0x9fbb){
							wordWidths[index] = (int)word.getPaint().getTextSize();
							newline = false;
							rightSpace = 0;
						} 
						else {
							wordWidths[index] = this.getCharWidth(word.getPaint(), ch);
							
							// 修剪空格 
							if (ch == ' ' ||  ch == '　') {
								if(newline)
									leftSpace += wordWidths[index];
								else
									rightSpace += wordWidths[index];
							} 
							// 广义包围盒
							else {
								rect = this.getCharRect(word.getPaint(), ch);
								
								// Same trimming as cutWord, so the visible width matches what
								// layout checked.
								if(newline) {
									leftSpace += rect.left;
									newline = false;
								}
								rightSpace = wordWidths[index] - rect.right;
							}
						}
						width += wordWidths[index];
						index++;
					}
				}
				
				// 调整行
				if(line.isEnd() == false && length > 0)
					dis = ((line.getMaxWidth() - line.getIndent() - (width - leftSpace - rightSpace)) / (float)length);
				
				// 逐字绘制
				float x = line.getIndent() - leftSpace;
				// Leftover width goes evenly into the counted gaps (maxWidth 300, no indent, 280
				// visible and 4 gaps give 5 each); drawing starts at indent minus leftSpace so
				// leading blank falls left of the indent.
				for (int i = 0, index = 0; i < line.getWlist().size(); i++){
					word = line.getWlist().get(i);
					
					for (int k = 0; k < word.getTextLength(); k++){
						char ch = word.getContent().charAt(word.getStart() + k);
			
						// 在可拆分的位置均匀加入间距
						if(!line.isEnd() && index > 0){
							if(k == 0 || PageConfig.fusion(lastc, ch) == false)
								x += dis;
						}
						// 改变计数
						lastc = ch;
						
						chTemp[0] = ch;
						
						// A word's x ends as the x of its last character drawn.
						word.setX(x);
						word.setY(line.getY());
						canvas.drawText(chTemp, 0, 1, x, line.getY(), word.getPaint());
						// Advances by the width measured in the first pass, indexed across the
						// whole line.
						x += wordWidths[index];
						index++;
					}
				}
				break;
			}
		
		}
	}
}
