/*
 * Builds Universal Image Loader display presets, one per kind of picture shown in the app. Each
 * static method returns a freshly built DisplayImageOptions. Every preset decodes without scaling,
 * uses RGB_565, and caches in memory and on disc. Presets differ only in the placeholder drawable
 * and the displayer. That one drawable serves for the loading stub, an empty URI and a failed
 * load. The header and feedback presets round corners with a 360 px radius; the rest draw the
 * bitmap unchanged.
 */
package com.solviro.reader.util;

import android.graphics.Bitmap;

import com.solviro.reader.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class ImageLoaderOptUtils {

    /**
     * Avatar preset using head_pic as placeholder. The 360 px corner radius means a square image
     * up to 720 px across has its corners meet, so it is drawn as a circle.
     */
    public static DisplayImageOptions getHeaderOpt() {
        return new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.head_pic)
                .showImageForEmptyUri(R.drawable.head_pic)
                .imageScaleType(ImageScaleType.NONE)
                .showImageOnFail(R.drawable.head_pic)
                .displayer(new RoundedBitmapDisplayer(360))
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).build();
    }

    /**
     * Book cover preset with default_cover as placeholder and a plain displayer.
     */
    public static DisplayImageOptions getBookCoverOpt() {
        return new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_cover)
                .showImageForEmptyUri(R.drawable.default_cover)
                .imageScaleType(ImageScaleType.NONE)
                .showImageOnFail(R.drawable.default_cover)
                .displayer(new SimpleBitmapDisplayer())
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).build();
    }

    /**
     * Same settings as getBookCoverOpt, but with layout_0_img as the placeholder.
     */
    public static DisplayImageOptions getBookCoverOptH() {
        return new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.layout_0_img)
                .showImageForEmptyUri(R.drawable.layout_0_img)
                .imageScaleType(ImageScaleType.NONE)
                .showImageOnFail(R.drawable.layout_0_img)
                .displayer(new SimpleBitmapDisplayer())
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).build();
    }

    /**
     * Comic cover preset with comic_default_cover as the placeholder.
     */
    public static DisplayImageOptions getComicCoverOpt() {
        return new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.comic_default_cover)
                .showImageForEmptyUri(R.drawable.comic_default_cover)
                .imageScaleType(ImageScaleType.NONE)
                .showImageOnFail(R.drawable.comic_default_cover)
                .displayer(new SimpleBitmapDisplayer())
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).build();
    }

    /**
     * Same as getComicCoverOpt except the placeholder is comic_default_cover_h.
     */
    public static DisplayImageOptions getComicCoverOptH() {
        return new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.comic_default_cover_h)
                .showImageForEmptyUri(R.drawable.comic_default_cover_h)
                .imageScaleType(ImageScaleType.NONE)
                .showImageOnFail(R.drawable.comic_default_cover_h)
                .displayer(new SimpleBitmapDisplayer())
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).build();
    }

    /**
     * Comic chapter image preset with comic_default_img as the placeholder.
     */
    public static DisplayImageOptions getComicChapterOpt() {
        return new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.comic_default_img)
                .showImageForEmptyUri(R.drawable.comic_default_img)
                .imageScaleType(ImageScaleType.NONE)
                .showImageOnFail(R.drawable.comic_default_img)
                .displayer(new SimpleBitmapDisplayer())
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).build();
    }

    /**
     * Same as getComicChapterOpt except the placeholder is comic_default_img_h.
     */
    public static DisplayImageOptions getComicChapterOptH() {
        return new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.comic_default_img_h)
                .showImageForEmptyUri(R.drawable.comic_default_img_h)
                .imageScaleType(ImageScaleType.NONE)
                .showImageOnFail(R.drawable.comic_default_img_h)
                .displayer(new SimpleBitmapDisplayer())
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).build();
    }

    /**
     * App icon preset with default_app as the placeholder.
     */
    public static DisplayImageOptions getAppOpt() {
        return new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_app)
                .showImageForEmptyUri(R.drawable.default_app)
                .imageScaleType(ImageScaleType.NONE)
                .showImageOnFail(R.drawable.default_app)
                .displayer(new SimpleBitmapDisplayer())
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).build();
    }

    /**
     * Uses the same rounded 360 px displayer as getHeaderOpt, with img_admin as the placeholder.
     */
    public static DisplayImageOptions getFeedBackOpt(){
        return new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.img_admin)
                .showImageForEmptyUri(R.drawable.img_admin)
                .imageScaleType(ImageScaleType.NONE)
                .showImageOnFail(R.drawable.img_admin)
                .displayer(new RoundedBitmapDisplayer(360))
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).build();
    }
}
