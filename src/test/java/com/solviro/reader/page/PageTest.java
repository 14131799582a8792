/*
 * Checks Page.checkBitmapClick on an image-list line: a tap counts only for the asked-for image
 * id, only within that image's bounds shifted by Constants.offx and offy, only strictly inside
 * those bounds, and only while the line is of the image type.
 */
package com.solviro.reader.page;

import android.graphics.Bitmap;

import com.solviro.reader.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.*;

/** Taps on the images drawn at a chapter's end. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {
	@Test
	public void aTapHitsAnImageStrictlyInsideItsShiftedBounds() {
		Image ad = new Image(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), 7);
		ad.setX(200);
		ad.setY(300);
		Line line = new Line();
		line.init(600);
		line.setType(Line.TYPE_IMAGE_LIST);
		line.setImageList(Arrays.asList(new Image(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 3), ad));
		Page page = new Page();
		page.addLine(line, 0);
		// The offsets are static, so they stay set after this test. Here the 100×50 image at (200,
		// 300) spans x 220 to 320 and y 340 to 390: (250, 360) is inside, (210, 310) is outside,
		// and x = 220 lies on the edge.
		Constants.offx = 20;
		Constants.offy = 40;

		assertTrue(page.checkBitmapClick(250, 360, 7));
		assertFalse("another image id", page.checkBitmapClick(250, 360, 3));
		assertFalse("bounds are shifted by the page offsets", page.checkBitmapClick(210, 310, 7));
		assertFalse("the edge is outside", page.checkBitmapClick(220, 360, 7));
		line.setType(Line.TYPE_WORD);
		assertFalse(page.checkBitmapClick(250, 360, 7));
	}
}
