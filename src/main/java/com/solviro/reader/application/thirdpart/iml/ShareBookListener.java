/*
 * Shares a single item — a Book, a Comic, or a book described as JSON — to WeChat, QQ and Weibo.
 * Each constructor stores one source object, plus a chapterId where given, and then calls init.
 * init builds the platform helpers and copies the item's id, cover URL, title, author and intro
 * into shared fields. The WeChat paths load the cover through ImageLoader first and send with that
 * bitmap, or with null if loading fails. The QQ paths hand the source object straight to
 * TencentUtil. The Weibo path shows a share dialog when a stored token is valid and otherwise
 * starts authorization.
 */
package com.solviro.reader.application.thirdpart.iml;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.application.thirdpart.IShareBookListener;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.Comic;
import com.solviro.reader.util.AccessTokenKeeper;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.TencentUtil;
import com.solviro.reader.util.WeiXinUtil;
import com.solviro.reader.util.WeiboUtil;
import com.solviro.reader.view.SinaWeiboShareBookDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.models.Status;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class ShareBookListener implements IShareBookListener {

    /**
     * Set by init from whichever source is present; they stay 0 or null if no source was given.
     */
    private int bookId;
    private String iconUrl;
    private String title;
    private String authorName;
    private String intro;

    private Activity mActivity;
    private Book book;

    private TencentUtil tencentUtil;
    private Comic comic;
    private JSONObject jsonBook;
    private WeiXinUtil weiXinUtil;
    private String TAG = ShareBookListener.class.getSimpleName();
    private String TAG_QQ = "分享到QQ";
    private String TAG_WEIXIN = "分享到微信";

    private IUiListener uiListener;

    /**
     * chapterId is left at 0 for this constructor and for the single-argument JSON one.
     */
    public ShareBookListener(Activity mActivity, Book book) {
        LogUtil.logd(TAG, "分享初始化 ShareBookListener(Activity activity, Book book)");
        this.book = book;
        this.mActivity = mActivity;
        init(mActivity);

    }

    /**
     * Passed through to every share call and to MyWeiboAuthListener, where 0 selects the
     * redirect-URL setup.
     */
    private int chapterId;

    public ShareBookListener(Activity mActivity, Comic comic, int chapterId) {
        LogUtil.logd(TAG, "分享初始化 ShareBookListener(Activity activity, Book book)");
        this.comic = comic;
        this.mActivity = mActivity;
        this.chapterId = chapterId;
        init(mActivity);

    }

    public ShareBookListener(Activity mActivity, JSONObject jsonBook) {
        LogUtil.logd(TAG, "分享初始化 ShareBookListener(Activity activity,JSONObject jsonBook)");
        this.jsonBook = jsonBook;
        this.mActivity = mActivity;
        init(mActivity);
    }

    public ShareBookListener(Activity mActivity, JSONObject jsonBook, int chapterId) {
        LogUtil.logd(TAG, "分享初始化 ShareBookListener(Activity activity,JSONObject jsonBook,int chapterId)");
        this.jsonBook = jsonBook;
        this.mActivity = mActivity;
        this.chapterId = chapterId;
        init(mActivity);
    }

    /**
     * Built once, by the first init call on this instance, with an empty scope.
     */
    private WeiboAuth weiboAuth;

    /**
     * Reads book, jsonBook and comic, so each constructor assigns its source field before calling
     * this.
     */
    private void init(Activity activity) {

        tencentUtil = new TencentUtil(activity);

        weiXinUtil = new WeiXinUtil(activity);
        // Registers with WeChat up front so that later sendUrlTo* calls can go out.
        weiXinUtil.regToWx();

        if (weiboAuth == null) {
            weiboAuth = new WeiboAuth(mActivity, WeiboUtil.getAppKey(),
                    WeiboUtil.getRedirectUrl(), "");
        }

        // The QQ callbacks only log completion, error or cancel; they show nothing to the user.
        uiListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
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

        // Checks book first, then jsonBook, then comic; each constructor sets only one of them, so
        // exactly one branch runs per instance.
        if (book != null) {
            bookId = book.getBookId();
            iconUrl = book.getIconUrlSmall();
            title = book.getBookName();
            authorName = book.getAuthorName();
            intro = book.getIntroduce();

        } else if (jsonBook != null) {
            bookId = JsonUtil.getInt(jsonBook, "id");
            iconUrl = JsonUtil.getString(jsonBook, "iconUrlMedium");
            // The medium cover is preferred; the small one is used only when the medium key is
            // missing.
            if (iconUrl == null)
                iconUrl = JsonUtil.getString(jsonBook, "iconUrlSmall");
            title = JsonUtil.getString(jsonBook, "name");

            // The author's name is read from a nested "author" object.
            authorName = JsonUtil.getString(JsonUtil.getJSONObject(jsonBook, "author"), "name");
            intro = JsonUtil.getString(jsonBook, "introduce");
        } else if (comic != null) {
            bookId = comic.getComicId();
            iconUrl = comic.getIconUrlSmall();
            title = comic.getComicName();
            authorName = comic.getAuthorName();
            intro = comic.getIntroduce();
        }


    }

    @Override
    public void shareToWeiXinUser() {

        // The cover loads asynchronously, and a share goes out on both success and failure, so a
        // missing cover still sends the link without an image.
        ImageLoader.getInstance().loadImage(iconUrl, getImageLoaderOtion(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // The branch order differs from onLoadingComplete, but since only one source is
                // non-null the result is the same.
                if (book != null) {
                    // The Book variant takes no chapterId.
                    weiXinUtil.sendUrlToUser(bookId + "", null, book);
                } else if (jsonBook != null)
                    weiXinUtil.sendUrlToUser(bookId + "", null, jsonBook, chapterId);
                else if (comic != null)
                    weiXinUtil.sendUrlToUser(bookId + "", null, comic, chapterId);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (book != null)
                    weiXinUtil.sendUrlToUser(bookId + "", bitmap, book);
                else if (comic != null)
                    weiXinUtil.sendUrlToUser(bookId + "", bitmap, comic, chapterId);
                else if (jsonBook != null)
                    weiXinUtil.sendUrlToUser(bookId + "", bitmap, jsonBook, chapterId);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });


    }

    @Override
    public void shareToWeiXinFriendZone() {


        // Works like shareToWeiXinUser but posts to the WeChat timeline.
        ImageLoader.getInstance().loadImage(iconUrl, getImageLoaderOtion(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                if (book != null) {
                    weiXinUtil.sendUrlToFriendZone(bookId + "", null, book);
                } else if (comic != null)
                    weiXinUtil.sendUrlToFriendZone(bookId + "", null, comic, chapterId);
                else if (jsonBook != null)
                    weiXinUtil.sendUrlToFriendZone(bookId + "", null, jsonBook, chapterId);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (book != null)
                    weiXinUtil.sendUrlToFriendZone(bookId + "", bitmap, book);
                else if (comic != null)
                    weiXinUtil.sendUrlToFriendZone(bookId + "", bitmap, comic, chapterId);
                else if (jsonBook != null) {
                    weiXinUtil.sendUrlToFriendZone(bookId + "", bitmap, jsonBook, chapterId);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });


    }

    private DisplayImageOptions imageLoaderOption;
    private SinaWeiboShareBookDialog sinaWeiboShareBookDialog;

    @Override
    public void shareToSinaWeiBo() {

        // The dialog is built and filled only once per instance and reused on later calls; the
        // fields it copies do not change after init.
        if (sinaWeiboShareBookDialog == null) {
            sinaWeiboShareBookDialog = new SinaWeiboShareBookDialog();
            sinaWeiboShareBookDialog.setRequestListener(mListener);
            sinaWeiboShareBookDialog.setData(bookId, title, authorName, intro, iconUrl);
        }

        // The token is re-read from storage on every call, so a token saved by MyWeiboAuthListener
        // after authorizing is used the next time the user shares.
        mAccessToken = AccessTokenKeeper.readAccessToken(mActivity
                .getApplicationContext());
        // Without a valid token, only authorization starts; the dialog is not shown in this call.
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            sinaWeiboShareBookDialog.setOauth2AccessToken(mAccessToken);
            // Requires mActivity to be a FragmentActivity, or the cast throws ClassCastException.
            FragmentActivity fragmentActivity = (FragmentActivity) mActivity;
            sinaWeiboShareBookDialog.show(fragmentActivity.getSupportFragmentManager(),
                    "shareBook");
        } else {
            // 探测一个微博对象，是否已登陆微博，登陆就弹出分享对话框，否则先登陆微博
            weiboAuth.authorize(new MyWeiboAuthListener(mActivity, chapterId), 0);

        }
    }

    private Oauth2AccessToken mAccessToken;

    /**
     * Gets the Weibo API reply for a post sent from the share dialog.
     */
    private RequestListener mListener = new RequestListener() {

        @Override
        public void onComplete(String response) {
            LogUtil.logd(TAG, "response=" + response);
            if (!TextUtils.isEmpty(response)) {
                LogUtil.logd("BookDetailActivity", response);
                // A reply starting with a created_at field is parsed as a status; any other
                // non-empty reply dismisses the dialog. Both cases show the same success toast,
                // and an empty reply shows nothing.
                if (response.startsWith("{\"created_at\"")) {
                    Status.parse(response);
                    Toast.makeText(mActivity, "发送微博成功", Toast.LENGTH_SHORT).show();
                } else {
                    if (sinaWeiboShareBookDialog != null) {
                        sinaWeiboShareBookDialog.dismiss();
                    }

                    Toast.makeText(mActivity, "发送微博成功", Toast.LENGTH_SHORT).show();

                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // Only logs the exception; the user sees no message.
            LogUtil.logd(TAG_SINA, "分享异常" + e.getMessage());
        }

        private String TAG_SINA = "分享到新浪微博";


    };

    @Override
    public void shareToQqZone() {

        // Checks book, then comic, then jsonBook; since only one is set, the order has no effect.
        if (book != null) {
            tencentUtil.shareToQqZone(mActivity, book, uiListener, chapterId);
        } else if (comic != null) {
            tencentUtil.shareToQqZone(mActivity, comic, uiListener, chapterId);
        } else if (jsonBook != null) {
            tencentUtil.shareToQqZone(mActivity, jsonBook, uiListener, chapterId);
        }
    }


    @Override
    public void shareToQqFriend() {
        if (book != null) {
            // Passes the source object and chapterId to TencentUtil; uiListener gets the outcome.
            tencentUtil.shareToQqFriend(mActivity, book, uiListener, chapterId);
        } else if (jsonBook != null) {
            tencentUtil.shareToQqFriend(mActivity, jsonBook, uiListener, chapterId);
        } else if (comic != null) {
            tencentUtil.shareToQqFriend(mActivity, comic, uiListener, chapterId);
        }


    }

    /**
     * Built lazily once and reused by both WeChat paths. default_cover is used as the stub,
     * empty-URI and failure image. RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, and
     * results are cached both in memory and on disc.
     */
    private DisplayImageOptions getImageLoaderOtion() {
        if (imageLoaderOption == null) {
            imageLoaderOption = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.default_cover)
                    .showImageForEmptyUri(R.drawable.default_cover)
                    .imageScaleType(ImageScaleType.NONE)
                    .showImageOnFail(R.drawable.default_cover)
                    .displayer(new SimpleBitmapDisplayer()).cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                    .build();
        }
        return imageLoaderOption;
    }


}
