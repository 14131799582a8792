/*
 * Tests PageWorker with a Paint whose metrics are fixed. cutLines splits text into lines of words
 * within a width, linefeed ends a paragraph, addLine adds a spacer or annotation line, and
 * cutPages groups the lines into pages by height. lines() turns the resulting pages back into one
 * string per line so that a whole layout can be compared in a single assertion.
 */
package com.solviro.reader.page;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The page layout engine: cutting text into justified lines and lines into pages. */
@RunWith(RobolectricTestRunner.class)
public class PageWorkerTest {
	/** Fixed metrics: 20px text, lines 20px high, every non-CJK glyph 10px wide. */
	private static final Paint PAINT = new Paint() {
		{ setTextSize(20); }
		@Override public float ascent() { return -16; }
		@Override public float descent() { return 4; }
		@Override public int getTextWidths(char[] text, int index, int count, float[] widths) { widths[0] = 10; return 1; }
		@Override public void getTextBounds(char[] text, int index, int count, Rect bounds) { bounds.set(0, -14, 10, 0); }
	};

	private static List<String> lines(PageWorker worker) {
		List<String> texts = new ArrayList<String>();
		for (Page page : worker.getPageList()) {
			for (Line line : page.getList()) {
				StringBuilder text = new StringBuilder();
				for (Word word : line.getWlist()) {
					text.append(word.getRealContent());
				}
				texts.add(text.toString());
			}
		}
		return texts;
	}

	@Test
	public void paragraphsWrapAtTheWidthWithAnIndentedFirstLine() {
		PageWorker worker = new PageWorker();
		// At width 200 the first line, indented by 40, holds (200 − 40) / 20 = 8 CJK characters,
		// and each later line holds 10. The 25 characters therefore break into lines of 8, 10 and
		// 7.
		worker.cutLines("一二三四五六七八九十一二三四五六七八九十一二三四五", PAINT, 200, true, false);
		worker.linefeed();
		worker.cutLines("甲乙", PAINT, 200, false, false);
		worker.cutLines("丙", PAINT, 200, false, false);
		worker.cutPages(1000);

		List<Line> list = worker.getPageList().get(0).getList();
		assertEquals(40, list.get(0).getIndent());
		assertEquals(0, list.get(1).getIndent());
		assertEquals("[一二三四五六七八, 九十一二三四五六七八, 九十一二三四五, 甲乙丙]", lines(worker).toString());
		assertEquals("text after an unfinished line continues it", 2, list.get(3).getWlist().size());
	}

	@Test
	public void closingPunctuationNeverStartsALine() {
		PageWorker worker = new PageWorker();
		// At width 100 a line holds five CJK characters, but "，" may not start a line, so "五"
		// moves down with it.
		worker.cutLines("一二三四五，六", PAINT, 100, false, false);
		worker.cutLines("ab cd", PAINT, 100, true, false);
		worker.cutPages(1000);
		assertEquals("[一二三四, 五，六, ab cd]", lines(worker).toString());
	}

	@Test
	public void linesAreCutIntoPagesByHeight() {
		PageWorker worker = new PageWorker();
		// 35 characters at five per line make 7 text lines. At 30 px each, three lines fit on a
		// 100 px page, giving pages of 3, 3 and 1 text line; the author's words and the spacer
		// join the last page.
		worker.cutLines("一二三四五一二三四五一二三四五一二三四五一二三四五一二三四五一二三四五", PAINT, 100, false, false);
		worker.linefeed();
		worker.cutLines("作者的话", PAINT, 100, false, true);
		// A 30 px spacer line, which takes 30 + 15 of the page height.
		worker.addLine(100, 30);
		worker.cutPages(100);

		List<Page> pages = worker.getPageList();
		// a 20px line takes 20 plus half of that as spacing: three lines fit in 100px
		assertEquals(3, pages.size());
		assertEquals(3, pages.get(0).getList().size());
		assertEquals(15, pages.get(0).getTextLength());
		// The second baseline is one 30 px step below the first: 16 + 30 = 46.
		assertEquals(16, pages.get(0).getList().get(0).getY());
		assertEquals(46, pages.get(0).getList().get(1).getY());
		// last page: a text line (20 + 10), the author's words (20 + a tenth) and the spacer (30 + 15)
		assertEquals(3, pages.get(2).getList().size());
		assertEquals(30 + 22 + 45, pages.get(2).getHeight());

		worker.clear();
		assertEquals(0, worker.getPageList().size());
	}

	@Test
	public void anAnnotationLineLeavesTheBodyTextsPaintLeftAligned() {
		PageWorker worker = new PageWorker();
		// addLine must leave the alignment of the body-text paint it is given at LEFT.
		Paint body = worker.getPaint(Typeface.DEFAULT, 20, Color.BLACK, false, 0);
		worker.addLine(200, "注", body);
		assertEquals(Paint.Align.LEFT, body.getTextAlign());
	}
}
