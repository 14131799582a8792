/*
 * Builds share actions for one piece of content (title, alternate timeline title, intro, icon URL
 * and link) across WeChat, QQ and Weibo. The constructor stores the content and then runs init,
 * which creates the QQ and WeChat helpers, registers with WeChat, and prepares a Weibo auth object
 * and a QQ result listener that only logs. The WeChat methods first fetch the icon asynchronously
 * through the shared ImageLoader and send the share from the load callback, so the share happens
 * after the call returns rather than inside it. The QQ methods pass the icon URL straight to
 * TencentUtil together with the shared listener.
 */
package com.solviro.reader.application.thirdpart.iml;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.application.thirdpart.IShareBookListener;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.util.TencentUtil;
import com.solviro.reader.util.WeiXinUtil;
import com.solviro.reader.util.WeiboUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class ShareListener implements IShareBookListener {

    private String TAG = ShareListener.class.getSimpleName();
    /**
     * Log tag for QQ share outcomes reported through uiListener.
     */
    private String TAG_QQ = "分享到QQ";
    private String TAG_WEIXIN = "分享到微信";
    private String TAG_SINA = "分享到新浪微博";

    private Activity mActivity;

    /**
     * Share content captured once in the constructor; every share method reads these fields, and
     * they are assigned before init runs.
     */
    private String title;
    private String titleTimeline;
    private String intro;
    private String iconUrl;
    private String url;

    private TencentUtil tencentUtil;
    private WeiboAuth weiboAuth;
    private WeiXinUtil weiXinUtil;

    /**
     * Shared QQ callback passed to both QQ share methods; it only logs completion, error or
     * cancellation and reports nothing back to the caller.
     */
    private IUiListener uiListener;

    private DisplayImageOptions imageLoaderOption;

    public ShareListener(Activity activity, String title, String titleTimeline, String intro, String iconUrl, String url) {
        LogUtil.logd(TAG, "分享初始化 ShareBookListener(Activity activity, Book book)");
        this.title = title;
        this.titleTimeline = titleTimeline;
        this.intro = intro;
        this.iconUrl = iconUrl;
        this.url = url;
        mActivity = activity;
        // init needs mActivity already assigned because the Weibo auth object is built from the
        // field, not from the parameter.
        init(mActivity);
    }

    private void init(Activity activity) {
        tencentUtil = new TencentUtil(activity);
        weiXinUtil = new WeiXinUtil(activity);
        // Registration happens once per listener, in the constructor path, before any WeChat share
        // method can run.
        weiXinUtil.regToWx();
        if (weiboAuth == null) {
            weiboAuth = new WeiboAuth(mActivity, WeiboUtil.getAppKey(), WeiboUtil.getRedirectUrl(), "");
        }
        uiListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                LogUtil.logd(TAG_QQ, "分享完成");
            }

            @Override
            public void onError(UiError uiError) {
                LogUtil.logd(TAG_QQ, "分享错误");
            }

            @Override
            public void onCancel() {
                LogUtil.logd(TAG_QQ, "取消分享");
            }
        };
    }

    @Override
    public void shareToWeiXinUser() {
        // The share is sent from the loader callback: a loaded bitmap becomes the thumbnail, and a
        // failed load still sends the same link with a null image; started and cancelled events
        // send nothing.
        ImageLoader.getInstance().loadImage(iconUrl, getImageLoaderOption(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                weiXinUtil.sendUrlToUser(title, intro, null, url);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                weiXinUtil.sendUrlToUser(title, intro, loadedImage, url);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

    }

    @Override
    public void shareToWeiXinFriendZone() {
        ImageLoader.getInstance().loadImage(iconUrl, getImageLoaderOption(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Moments shares prefer titleTimeline when StringUtil.strNotNull accepts it and
                // otherwise fall back to title; for example, an empty titleTimeline with title
                // "Book A" shares as "Book A".
                String shareTitle;
                if (StringUtil.strNotNull(titleTimeline)) {
                    shareTitle = titleTimeline;
                } else {
                    shareTitle = title;
                }
                weiXinUtil.sendUrlToFriendZone(shareTitle, intro, null, url);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                String shareTitle;
                if (StringUtil.strNotNull(titleTimeline)) {
                    shareTitle = titleTimeline;
                } else {
                    shareTitle = title;
                }
                weiXinUtil.sendUrlToFriendZone(shareTitle, intro, null, url);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    @Override
    public void shareToSinaWeiBo() {
    }

    @Override
    public void shareToQqZone() {
        // QQ shares pass iconUrl itself instead of a loaded bitmap, so this path makes no
        // ImageLoader round trip.
        tencentUtil.shareToQQZone(mActivity, uiListener, title, intro, iconUrl, url);
    }

    @Override
    public void shareToQqFriend() {
        tencentUtil.shareToQQFriend(mActivity, uiListener, title, intro, iconUrl, url);
    }

    /**
     * Builds the image options on first use and reuses them afterwards: default_cover for the
     * stub, empty URI and failure cases, no scaling, RGB_565 (16 bits per pixel instead of 32 for
     * ARGB_8888), and both memory and disk caching.
     */
    private DisplayImageOptions getImageLoaderOption() {
        if (imageLoaderOption == null) {
            imageLoaderOption = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.default_cover)
                    .showImageForEmptyUri(R.drawable.default_cover)
                    .imageScaleType(ImageScaleType.NONE)
                    .showImageOnFail(R.drawable.default_cover)
                    .displayer(new SimpleBitmapDisplayer())
                    .cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(true)
                    .build();
        }
        return imageLoaderOption;
    }

}
