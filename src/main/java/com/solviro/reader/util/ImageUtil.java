package com.solviro.reader.util;

import android.graphics.Bitmap;

/**
 * Image helpers for the blurred cover backgrounds.
 */
public class ImageUtil {

    /**
     * Blurs the bitmap with a box blur of the given radius (a horizontal, then a vertical pass;
     * alpha is kept). Writes into the bitmap itself when canReuseInBitmap is true, else into a copy.
     * A radius below 1 returns the bitmap as it is (or its copy).
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
                : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        blurLines(pix, tmp, w, h, 1, w, radius);
        blurLines(tmp, pix, h, w, w, 1, radius);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours within radius along lines of length len (step apart
     * in the array); count lines start lineStep apart. Edges repeat the outermost pixel.
     */
    private static void blurLines(int[] in, int[] out, int len, int count, int step, int lineStep, int radius) {
        int div = radius * 2 + 1;
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            int r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[base + Math.min(Math.max(i, 0), len - 1) * step];
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                int index = base + i * step;
                out[index] = (in[index] & 0xff000000) | (r / div) << 16 | (g / div) << 8 | b / div;
                int add = in[base + Math.min(i + radius + 1, len - 1) * step];
                int sub = in[base + Math.max(i - radius, 0) * step];
                r += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                b += (add & 0xff) - (sub & 0xff);
            }
        }
    }
}
