/*
 * Drives the reading screen by splitting chapter text into Page lists through PageManager and
 * drawing them on the two recycled ReadPageView pages of a ReadViewPager, while tracking the
 * previous, current and next chapter ids. ReadView asks hasNext or hasPrev whether a turn may
 * happen, calls drawOnView to lay out the target page into tempPageList, then calls
 * pageShownAtIndex, which rotates the chapter ids and makes tempPageList the new pageList. Network
 * replies and forwarded speech-engine callbacks all arrive as Messages on the inherited handler
 * and are dispatched in handleMessage. Around this core it runs read-aloud with an ongoing
 * notification, scrolling danmaku with avatars, paragraph comment badges, the chapter drawer,
 * votes, follow and auto-subscribe requests, and a chapter-end recommendation page. The broadcast
 * receivers registered in onAttach are unregistered in onDestroy.
 */
package com.solviro.reader.activity.read;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.SynthesizerTool;
import com.baidu.tts.client.TtsMode;
import com.baidu.tts.client.model.BasicHandler;
import com.baidu.tts.client.model.Conditions;
import com.baidu.tts.client.model.ModelBags;
import com.baidu.tts.client.model.ModelManager;
import com.solviro.reader.R;
import com.solviro.reader.activity.barrage.BarrageDetailActivity;
import com.solviro.reader.activity.barrage.SendBarrageActivity;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.chapterDownload.ChapterDownloadActivity;
import com.solviro.reader.activity.chapterlist.MyExpandableListAdapter;
import com.solviro.reader.activity.donate.RewardActivity;
import com.solviro.reader.activity.home.monthly.MonthlyDetailActivity;
import com.solviro.reader.activity.lottery.discount.DiscountActivity;
import com.solviro.reader.activity.review.ReviewListActivity;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.application.ScreenBrightnessManager;
import com.solviro.reader.application.thirdpart.iml.ShareBookListener;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumBookVoteType;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.BookContent;
import com.solviro.reader.model.domain.ChapterCacheExtras;
import com.solviro.reader.model.domain.ChapterResult;
import com.solviro.reader.model.domain.DanmakuCountInfo;
import com.solviro.reader.model.domain.ParagraphEndInfo;
import com.solviro.reader.model.service.BookContentService;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.ChapterService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.page.Line;
import com.solviro.reader.page.Page;
import com.solviro.reader.page.PageManager;
import com.solviro.reader.page.PageWorker;
import com.solviro.reader.page.TTSParagraph;
import com.solviro.reader.page.Word;
import com.solviro.reader.service.ADService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.GestureDirection;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.MD5;
import com.solviro.reader.util.NetUtil;
import com.solviro.reader.util.SiteTypeUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.AutoReadView;
import com.solviro.reader.view.BatteryView;
import com.solviro.reader.view.BookFinishSaleView;
import com.solviro.reader.view.ShareBookDialog;
import com.solviro.reader.view.TTSView;
import com.solviro.reader.vo.ChapterProto;
import com.solviro.reader.widget.ChapterDrawerLayout;
import com.solviro.reader.widget.ReadFontView;
import com.solviro.reader.widget.ReadFooterView;
import com.solviro.reader.widget.ReadPageView;
import com.solviro.reader.widget.ReadSendDanmakuView;
import com.solviro.reader.widget.ReadTopView;
import com.solviro.reader.widget.read.ReadMoreView;
import com.solviro.widget.pager.ReadView;
import com.solviro.widget.pager.ReadViewPager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.CircleDrawable;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.MyDanmaku;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.AcFunDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 阅读内容fragment
 */
public class ReadFragment extends BaseReadFragment implements View.OnTouchListener, ReadView.IReadViewAdapter,
        ReadPageView.IReadPageViewListener, ReadTopView.IReadTopViewListener, ReadMoreView.IReadMoreViewListener,
        ReadFontView.IReadFontViewListener, ReadFooterView.IReadFooterViewListener, AutoReadView.IAutoReadViewListener,
        TTSView.ITTSViewListener, LayoutFactory.IOpenBookHolder, View.OnClickListener, SpeechSynthesizerListener,
        ReadSendDanmakuView.IReadSendDanmakuViewListener, BookFinishSaleView.IFinishSaleListener {
    private static final String TAG = "ReadFragment";
    /**
     * Message what codes for the shared handler, dispatched in handleMessage. One handler receives
     * all of them, so each value must stay distinct from the others here and from the speech and
     * download codes declared further down.
     */
    private static final int WHAT_BOOK_AUTO_BUY_CHANGE = 1001;
    private static final int WHAT_BOOK_AUTO_BUY_STATUS = 1002;
    public static final int WHAT_BOOK_FOLLOW = 5;
    public static final int WHAT_BOOK_DEL_FOLLOW = 19;
    public static final int WHAT_CHAPTER_END_RECOMMEDN_SYNC = 4;
    public static final int WHAT_BOOK_VOTE_DIAMOND = 6;
    public static final int WHAT_BOOK_VOTE_RECOMMEDN = 7;
    protected static final int WHAT_BOOK_PRE_LOAD = -100;//预加载
    /**
     * WHAT_SHOW_PAGE carries its direction in arg1 as SHOW_NEXT_PAGE or SHOW_PRE_PAGE, and
     * WHAT_SHOW_CHAPTER uses SHOW_NEXT_CHAPTER or SHOW_PRE_CHAPTER the same way.
     */
    private static final int WHAT_SHOW_PAGE = 11003;//显示当前页
    private static final int SHOW_NEXT_PAGE = 11004;//显示下一页
    private static final int SHOW_PRE_PAGE = 11005;//显示上一页
    protected static final int WHAT_SHOW_CHAPTER = 84;//显示章节
    protected static final int SHOW_NEXT_CHAPTER = 82;//显示下一章
    protected static final int SHOW_PRE_CHAPTER = 83;//显示上一章
    /**
     * Request codes for login and download screens. onActivityResult acts on
     * REQUEST_CODE_CHAPTER_DOWNLOAD, and on resultCode 1 whatever the request.
     */
    public static final int REQUEST_CODE_LOGIN_AUTO_BUY = 220;
    public static final int REQUEST_CODE_LOGIN_VOTE_DIAMOND = 221;
    public static final int REQUEST_CODE_LOGIN_VOTE_RECOMMEND = 222;
    public static final int REQUEST_CODE_LOGIN_FOLLOW = 223;
    public static final int REQUEST_CODE_CHAPTER_DOWNLOAD = 224;

    /**
     * Set from SiteTypeUtil in onCreateView. It is both the request URL and the cache key under
     * which handleMessage saves the recommendation reply and getChapterEndRecommandLocalData loads
     * it.
     */
    private static String chapterEndRecommandUrl;
    private static boolean useCache = true;//章节末推荐位

    /**
     * Broadcast action sent by the notification's play button. ttsNotificationReceiver, registered
     * in onAttach, filters on it and reads the button id from the INTENT_BUTTONID_TAG extra.
     */
    public static final String ACTION_BUTTON = "com.solviro.reader.NotificationButtonClick";
    public static final String INTENT_BUTTONID_TAG = "ButtonId";

    /**
     * States passed to setStatusText for the pull-up hint about chapter comments shown in
     * openStatusView.
     */
    public static final int REPLY_STATUS_ERROR = -1;
    public static final int REPLY_STATUS_CLOSE = 0;
    public static final int REPLY_STATUS_OPEN = 1;
    public static final int REPLY_STATUS_LOADING = 2;
    public static final int REPLY_STATUS_COMPLETE = 3;

    protected StringSyncThread syncThread;
    protected StringSyncThread bookThread;

    private View view;
    private LayoutFactory layoutFactory;
    private BatteryView batteryView;
    private TextView timeTextView;
    private PopupWindow popSendDanmaku;
    /**
     * Wrappers that expose a view's margins as animatable properties. closeComment animates
     * readViewWrap's margins back to 0.
     */
    private ViewWrap readViewWrap;
    private ViewWrap openStatusViewWrap;
    public TextView openStatusView;
    /**
     * Pixel values used by changeReadViewPosition. openStatusHeight centres the hint in the gap
     * the drag opens, and noticeOpenHeight is the scaled drag at which the hint switches from the
     * close text to the open text.
     */
    private int openStatusHeight = 80;
    private int noticeOpenHeight = 120;
    private TextView chapter_reply_nofity;
    public RelativeLayout comments;
    /**
     * Last press and release positions for the swipe test in onTouch. hideEndRecommendPageLayout
     * overwrites them all with 10000.
     */
    public float downX, upX;
    public float downY, upY;
    /**
     * Fraction of the raw drag applied to the read view in changeReadViewPosition, so the page
     * moves 60 percent as far as the finger.
     */
    private float ratio = 0.6f;

    private View chapterEndRecommendLayOut;
    private ListView chapterEndRecommendListView;

    public TextView chEndBack;
    private TextView chEndTextView;
    private TextView chEndShare;

    private ReadTopView toolbarView;
    private PopupWindow finishSaleWindow;
    private ShareBookDialog shareBookDialog;

    private View bottomInfoView;

    /**
     * True while the recommendation layout covers the read view. clickPreChapter and onTouch check
     * it to route a backward move through hideEndRecommendPageLayout.
     */
    private boolean isChEndRecommedShow = false;

    /**
     * Ids of chapters the reader turned away from, added by hasNext and hasPrev. The set drops
     * repeats, and clickBack adds its size to a stored read count and checks it before offering
     * the follow dialog.
     */
    public HashSet<Integer> chapterIds = new HashSet<Integer>();

    /**
     * Whether the neighbouring chapter has no cached content. hasNext, hasPrev and drawOnView set
     * these flags, and pageShownAtIndex reads them before it rotates chapter ids.
     */
    private boolean isNoNextCache = true;
    private boolean isNoPreCache = true;

    //********************* 弹幕 *******************************
    private DanmakuView mDanmakuView;
    /**
     * Parser and context prepared once in initDanmaku. Danmaku are added later one at a time
     * through mContext's factory, not parsed from a stream.
     */
    private BaseDanmakuParser mParser;
    private DanmakuContext mContext;
    private long danmakuPosition;
    /**
     * One StringSyncThread field per request kind keeps the latest instance, so
     * cancelThread(voteSyncThread) can stop a pending vote before a new one starts.
     */
    private StringSyncThread voteSyncThread, followSyncThread, autoSyncThread, autoStatusSyncThread;
    /**
     * Progress dialog shared by the vote, follow and auto-subscribe requests. The matching result
     * handler dismisses it.
     */
    private ProgressDialog pd;
    /**
     * Avatar and bubble sizes start in dp. setSize converts each field to pixels in place, so it
     * must run exactly once per instance, or the values would be scaled twice.
     */
    private int BITMAP_WIDTH = 26;
    private int BITMAP_HEIGHT = 26;
    private int DANMU_TEXT_SIZE = 18;
    private int DANMU_PADDING = 5;
    private int DANMU_PADDING_INNER_LEFT = 4;
    private int DANMU_PADDING_INNER_TOP = 9;
    private int DANMU_PADDING_INNER_RIGHT = 5;
    private int DANMU_PADDING_INNER_BOTTOM = 4;
    private int DANMU_RADIUS = 15;
    private int DANMU_IMG_MARGIN_R = 2;

    // 章节列表反转标示
    private boolean isChapterReversed = false;
    /**
     * Code posted by GetDownloadedChapterThread once downloadedChapterList has been filled.
     */
    private final int WHAT_GET_DOWNLOADED_CHAPTER = 457703;//获取已下载的章节
    /**
     * Latest auto-subscribe reply, from either the status check or a change. clickAutoBuy uses it
     * to choose between cancelling, confirming and enabling, sending the user to log in, or an
     * error toast.
     */
    private JSONObject autoBuyJson;

    // 自动阅读速度
    int speed = 6;
    private int count = 9;


    /**
     * Returns true when an equal MyDanmaku is already in the list. Otherwise it appends the
     * danmaku and returns false, so one call both checks and records. With a null list or null
     * danmaku nothing is added and the result is false.
     */
    private boolean containsDanmaku(List<MyDanmaku> list, MyDanmaku myDanmaku) {
        if (list != null && myDanmaku != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(myDanmaku)) {
                    return true;
                }
            }
            list.add(myDanmaku);
        }
        return false;
    }

    /**
     * Overwrites each dimension field with its pixel value from DensityUtil.dip2px. initDanmaku
     * calls it before any danmaku is built, so the drawing code reads pixels.
     */
    private void setSize(Context context) {
        BITMAP_WIDTH = DensityUtil.dip2px(context, BITMAP_HEIGHT);
        BITMAP_HEIGHT = DensityUtil.dip2px(context, BITMAP_HEIGHT);
        DANMU_PADDING = DensityUtil.dip2px(context, DANMU_PADDING);
        DANMU_PADDING_INNER_LEFT = DensityUtil.dip2px(context, DANMU_PADDING_INNER_LEFT);
        DANMU_PADDING_INNER_TOP = DensityUtil.dip2px(context, DANMU_PADDING_INNER_TOP);
        DANMU_PADDING_INNER_RIGHT = DensityUtil.dip2px(context, DANMU_PADDING_INNER_RIGHT);
        DANMU_PADDING_INNER_BOTTOM = DensityUtil.dip2px(context, DANMU_PADDING_INNER_BOTTOM);
        DANMU_RADIUS = DensityUtil.dip2px(context, DANMU_RADIUS);
        DANMU_TEXT_SIZE = DensityUtil.dip2px(context, DANMU_TEXT_SIZE);
        DANMU_IMG_MARGIN_R = DensityUtil.dip2px(context, DANMU_IMG_MARGIN_R);
    }

    /**
     * Proxy handed to the danmaku cache stuffer. prepareDrawing swaps the default avatar for the
     * sender's downloaded image, and releaseResource drops the spans when a danmaku is released.
     */
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {
        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
            if (danmaku == null || danmaku.text == null) {
                return;
            }
            // Only spanned text carries the avatar placeholder built by the two span helpers
            // below, and such danmaku are cast to MyDanmaku to reach headerUrl.
            if (danmaku.text instanceof Spanned) {
                final MyDanmaku myDanmaku = (MyDanmaku) danmaku;
                String img;
                // A URL starting with http is used as is. Any other value is treated as a path on
                // IMG_SERVER_DOMAIN.
                if (StringUtil.strNotNull(myDanmaku.headerUrl) && myDanmaku.headerUrl.startsWith("http")) {
                    img = myDanmaku.headerUrl;
                } else {
                    img = Constants.IMG_SERVER_DOMAIN + myDanmaku.headerUrl;
                }
                ImageLoader.getInstance().loadImage(img, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // getCircleDrawable falls back to the bundled head picture when the loader
                        // hands back no bitmap.
                        CircleDrawable drawable = getCircleDrawable(loadedImage);

                        // The extra DANMU_IMG_MARGIN_R widens the image bounds, so the avatar
                        // keeps a gap before the text.
                        drawable.setBounds(0, 0, BITMAP_WIDTH + DANMU_IMG_MARGIN_R, BITMAP_HEIGHT);
                        // Cuts off the six-character placeholder that carried the old image span
                        // and rebuilds the text around the new avatar. Keeping the same
                        // placeholder length lets any later rebuild cut it the same way.
                        myDanmaku.text = createSpannableWithHeader(drawable, myDanmaku.text.subSequence("bitmap".length(), myDanmaku.text.length()));
                        if (mDanmakuView != null) {
                            // Redraws just this danmaku so its cached drawing picks up the new
                            // avatar.
                            mDanmakuView.invalidateDanmaku(myDanmaku, false);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failed load leaves the default avatar that addDanmaKuShowTextAndImage
                        // put in place.
                        super.onLoadingFailed(imageUri, view, failReason);
                    }
                });
            }
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // Every text this class assigns to a danmaku is a SpannableStringBuilder, which this
            // cast depends on.
            SpannableStringBuilder ssb = (SpannableStringBuilder) danmaku.text;
            ssb.clearSpans();
        }
    };

    /**
     * Builds a round avatar. A non-null bitmap is scaled separately on each axis to BITMAP_WIDTH
     * by BITMAP_HEIGHT pixels: a 120x80 image with a 39x39 target gets factors 0.325 and 0.4875. A
     * null bitmap gives the bundled head picture, unscaled.
     */
    @NonNull
    private CircleDrawable getCircleDrawable(Bitmap loadedImage) {
        CircleDrawable drawable;
        if (loadedImage == null) {
            drawable = new CircleDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.head_pic));
        } else {
            float width = loadedImage.getWidth();
            float height = loadedImage.getHeight();

            Matrix matrix = new Matrix();
            matrix.postScale(BITMAP_WIDTH / width, BITMAP_HEIGHT / height);

            Bitmap scaledBitmap = Bitmap.createBitmap(loadedImage, 0, 0, (int) width, (int) height, matrix, true);

            drawable = new CircleDrawable(scaledBitmap);
        }
        return drawable;
    }

    /**
     * Puts an ImageSpan over a fixed six-character placeholder and appends the content after it.
     * prepareDrawing relies on that placeholder length when it swaps avatars.
     */
    private SpannableStringBuilder createSpannableWithHeader(Drawable drawable, CharSequence content) {
        String text = "bitmap";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        ImageSpan imageSpan;

        imageSpan = new ImageSpan(drawable);

        spannableStringBuilder.setSpan(imageSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(content);
        // 透明色的背景，目的是只是为了不和ImageSpan的图发生重叠
        spannableStringBuilder.setSpan(new BackgroundColorSpan(0), 0, spannableStringBuilder.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Same layout as createSpannableWithHeader, with fallbacks: a null drawable becomes the round
     * bundled head picture and null content becomes empty text. Emoticon codes in the content are
     * turned into images through EnumEmoticon.
     */
    private SpannableStringBuilder createSpannableWithDefaultHeaderAndEmoticon(Drawable drawable, String content) {
        if (drawable == null) {
            drawable = getCircleDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.head_pic));
        }
        if (content == null) {
            content = "";
        }
        String text = "bitmap";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        ImageSpan imageSpan;

        imageSpan = new ImageSpan(drawable);

        spannableStringBuilder.setSpan(imageSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(EnumEmoticon.textToEmotion(content, getActivity()));
        // 透明色的背景，目的是只是为了不和ImageSpan的图发生重叠
        spannableStringBuilder.setSpan(new BackgroundColorSpan(0), 0, spannableStringBuilder.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Close button of the popup that sends danmaku.
     */
    @Override
    public void clickClose() {
        if (popSendDanmaku != null) {
            popSendDanmaku.dismiss();
        }
    }

    /**
     * Empty input only shows a toast. Otherwise the text is sent for the current chapter, and the
     * loading view shows the sending label until onSendDanmakuCompleted hides it.
     */
    @Override
    public void clickSend(String s) {
        if (StringUtil.strNotNull(s)) {
            this.sendDanmaku(currChapterId, s);
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                TextView textView = (TextView) loadingView.findViewById(R.id.text_view);
                if (textView != null) {
                    textView.setText(R.string.sending);
                }
            }
        } else {
            LemonToast.showToast("请输入内容");
        }
    }

    /**
     * Moves the auto-read speed one step and hands it to the auto-read view. Starting from the
     * default 6, one slow-down gives 5. No bound is applied here.
     */
    @Override
    public void onClickAutoSlowDown() {
        readView.getAutoReadView().setSpeed(--speed);
    }

    @Override
    public void onClickAutoSpeedUp() {
        readView.getAutoReadView().setSpeed(++speed);
    }

    /**
     * Leaves auto-read: clears the flag, closes the control popup and tells the read view to stop.
     */
    @Override
    public void onClickAutoQuit() {
        isAutoRead = false;
        hideAutoReadWindow();
        readView.closeAutoReadMode();
    }

    public void hideAutoReadWindow() {
        PopupWindow window = readView.getPopAutoReadWindow();
        if (window != null) {
            window.dismiss();
        }
    }

    @Override
    public void clickAutoRead() {
        LogUtil.logd(TAG, "--->clickAutoRead");
    }


    //************************* TTS语音相关 *******************************//
    private static final String SAMPLE_DIR_NAME = "baiduTTS";
    private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
    private static final String SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male.dat";
    private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
    private String mSampleDirPath;
    private NotificationManager mNotificationManager;
    private RemoteViews mRemoteViews;
    private NotificationCompat.Builder mBuilder;


    /**
     * Starts read-aloud only when the current chapter has pages and paging is available. Order
     * matters: initialEnv copies the model files that initialTts points the engine at, and speak
     * needs both the initialised engine and the page list.
     */
    @Override
    public void clickTTS() {
        StatService.onEvent(getActivity(), "clickTTS", "点击TTS", 1);
        if (!isNoPageList() && isPagingAvailable()) {
            mModelManager = new ModelManager(getContext());
            initialEnv();
            initialTts();
            printEngineInfo();
            speak();

            // With isTTSOpened set, drawView prepares each new page's paragraphs as pages turn,
            // and pageShownAtIndex updates the notification on chapter changes.
            isTTSOpened = true;
            readView.dismiss();
            showTTSNotification(currentBook, chapterName, true);
            StatService.onEvent(getActivity(), "openTTS", "开启TTS", 1);
        } else {
            LemonToast.showToast("语音朗读暂时不可用");
        }
    }

    @Override
    public void clickSale() {
        showfinishSaleView(true);
    }

    @Override
    public void clickPageVolume(boolean volumeMode) {
        LogUtil.logd(TAG, "--->clickPageVolume");
        ConfigService.saveValue("config_read_volume_turn_page", volumeMode);
    }

    @Override
    public void clickReadFullScreen(boolean isFullScreen) {
        LogUtil.logd(TAG, "--->clickReadFullScreen");
        setFullScreen(isFullScreen);
        ConfigService.saveValue("config_read_fullscreen", isFullScreen);
    }

    /**
     * The bookmark is stored first, so the position is saved before setHorizScreen changes
     * orientation.
     */
    @Override
    public void clickReadHorizScreen(boolean isHorizScreen) {
        LogUtil.logd(TAG, "--->clickReadHorizScreen");
        updateBookMark();
        setHorizScreen(isHorizScreen);
        ConfigService.saveValue("config_read_horizscreen", isHorizScreen);
    }


    /**
     * Shows the auto-read control popup at the bottom of the read view. hideAutoReadWindow
     * dismisses the same popup instance.
     */
    public void showAutoReadWindow() {
        PopupWindow autoReadWindow = readView.getPopAutoReadWindow();
        autoReadWindow.showAtLocation(readView, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Prepares the speech model directory. The path is built once from the application's TTS path,
     * the directory is created when missing, and each of the three model files is copied out of
     * assets only if it is not already on disk.
     */
    private void initialEnv() {
        if (mSampleDirPath == null) {
            String sdcardPath = ReaderApplication.getInstance().getTTSPath();
            mSampleDirPath = sdcardPath + File.separator + SAMPLE_DIR_NAME;
        }
        makeDir(mSampleDirPath);
        copyFromAssetsToSdcard(false, SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + "/"
                + SPEECH_FEMALE_MODEL_NAME);
        copyFromAssetsToSdcard(false, SPEECH_MALE_MODEL_NAME, mSampleDirPath + "/"
                + SPEECH_MALE_MODEL_NAME);
        copyFromAssetsToSdcard(false, TEXT_MODEL_NAME, mSampleDirPath + "/"
                + TEXT_MODEL_NAME);
    }

    /**
     * Creates the directory and any missing parents. The outcome is only printed, so a failed
     * mkdirs shows up later when the copy into it fails.
     */
    private void makeDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            System.out.println(("--->文件夹创建成功=" + mkdirs) + ",path=" + dirPath);
        } else {
            System.out.println(("--->文件夹已存在=") + ",path=" + dirPath);
        }
    }

    /**
     * Writes an asset to dest when isCover is true or when dest does not exist yet. Failures are
     * printed and the partly written file is removed; they are not reported to the caller.
     */
    private void copyFromAssetsToSdcard(boolean isCover, String source, String dest) {
        // The condition reduces to isCover or a missing file, so an existing file is kept unless
        // overwriting is requested.
        File file = new File(dest);
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = getResources().getAssets().open(source);
                fos = new FileOutputStream(dest);
                byte[] buffer = new byte[1024];
                int size = 0;
                // read returns -1 at end of stream, which ends the loop. Each chunk of up to 1024
                // bytes is written as soon as it is read.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Configures the shared synthesizer singleton: listener, credentials from SiteTypeUtil,
     * speaker, model files, audio encoding and speed. All parameters are set before
     * initTts(TtsMode.MIX), so the engine starts with them.
     */
    private void initialTts() {
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(getContext());
        mSpeechSynthesizer.setSpeechSynthesizerListener(this);
        mSpeechSynthesizer.setAppId(SiteTypeUtil.getBDTTSAppId());
        mSpeechSynthesizer.setApiKey(SiteTypeUtil.getBDTTSApiKey(), SiteTypeUtil.getBDTTSSecretKey());
        // 发音人
        int voiceId = ConfigService.getIntValue("config_tts_voice", EnumTTSVoice.VOICE_0.getId());
        // The stored voice id defaults to VOICE_0. VOICE_0 and VOICE_4 load the female speech
        // model and every other voice the male one, the same split onClickTTSVoice uses.
        EnumTTSVoice voice = EnumTTSVoice.getEnum(voiceId);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, voice.getVoiceId());
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, mSampleDirPath + "/"
                + TEXT_MODEL_NAME);
        if (voice == EnumTTSVoice.VOICE_0 || voice == EnumTTSVoice.VOICE_4) {
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, mSampleDirPath + "/"
                    + SPEECH_FEMALE_MODEL_NAME);
        } else {
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, mSampleDirPath + "/"
                    + SPEECH_MALE_MODEL_NAME);
        }
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_ENCODE, SpeechSynthesizer.AUDIO_ENCODE_AMR);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_RATE, SpeechSynthesizer.AUDIO_BITRATE_AMR_18K25);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOCODER_OPTIM_LEVEL, "1");
        // 语速
        int speed = ConfigService.getIntValue("config_tts_speed", 5);
        // Speed comes from config_tts_speed, default 5, and is passed to the engine as a string.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, speed + "");

        this.mSpeechSynthesizer.initTts(TtsMode.MIX);
        printEngineInfo();
    }


    private void toPrint(String str) {
        LogUtil.logd(TAG, "--->百度语音 :" + str);
    }

    /**
     * Logs engine and model details. The speech model it reports is always the female file,
     * whichever voice is active.
     */
    private void printEngineInfo() {
        toPrint("EngineVersioin=" + SynthesizerTool.getEngineVersion());
        toPrint("EngineInfo=" + SynthesizerTool.getEngineInfo());
        String modelInfo_text_model = SynthesizerTool.getModelInfo(mSampleDirPath + "/"
                + TEXT_MODEL_NAME);
        toPrint("textModelInfo=" + modelInfo_text_model);
        String modelInfo_speech_model = SynthesizerTool.getModelInfo(mSampleDirPath + "/"
                + SPEECH_FEMALE_MODEL_NAME);
        toPrint("speechModelInfo=" + modelInfo_speech_model);
    }

    /**
     * 注意，调用此方法的时候，请确认mModelManager对象已经完成初始化（调用了new ModelManager()）
     */
    private List<EnumTTSVoice> checkLocalTTSModels() {
        // Collects the online voices whose offline id is not among the locally installed Chinese
        // models. With an empty local list it returns the whole online list. When the model query
        // gives no result it returns an empty list.
        List<EnumTTSVoice> unDownloadedVoices = new ArrayList<EnumTTSVoice>();
        Conditions localModelCondition = new Conditions();
        localModelCondition.appendLanguage("chn");
        BasicHandler<ModelBags> basicHandler = mModelManager.getLocalModels(localModelCondition);
        ModelBags localModelBags = basicHandler.get();
        if (localModelBags != null) {
            String localModel = localModelBags.toJson().toString();
            toPrint("本地语音库=" + localModel);
            // Each local model entry is matched on its id field against the voice's
            // getVoiceIdOffLine value.
            JSONArray array = JsonUtil.getJSONArray(localModel);

            List<EnumTTSVoice> voiceList = EnumTTSVoice.getOnlineVoice();
            if (voiceList != null) {
                if (array == null || array.length() == 0) {
                    //所有都没有下载
                    unDownloadedVoices = voiceList;
                } else {
                    for (int i = 0; i < voiceList.size(); i++) {
                        EnumTTSVoice voice = voiceList.get(i);
                        boolean downloaded = false;
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject o = JsonUtil.getJSONObject(array, j);
                            String id = JsonUtil.getString(o, "id");
                            if (voice.getVoiceIdOffLine().equals(id)) {
                                //此音已经下载
                                downloaded = true;
                                break;
                            }
                        }
                        if (!downloaded) {
                            unDownloadedVoices.add(voice);
                        }
                    }
                }
            }
        }
        return unDownloadedVoices;
    }

    /**
     * Restarts reading at the top of the current page with utterance id 0.
     */
    private void speak() {
        speak(0);
    }

    /**
     * Rebuilds paragraphList from the current page and speaks its first paragraph. The index
     * string is the utterance id, so the engine callbacks map back to paragraphList entries. A
     * page without text instead marks a paragraph end and posts a next-page message.
     */
    private void speak(int index) {
        List<TTSParagraph> paragraphList = getTTSParagraph(readView.getCurrentIndex());
        if (paragraphList.size() > 0) {
            this.paragraphList.clear();
            this.paragraphList.addAll(paragraphList);
            speak(this.paragraphList.get(0).getContent(), "" + index);
        } else {
            isFullParagraphEnd = true;
            turnToNextPageHandle();
        }
    }

    /**
     * Splits a page into speech paragraphs. Lines are joined until one ends a paragraph, which
     * becomes a full paragraph whose lastWord is its text length. Text left after the last line
     * becomes a trailing partial paragraph flagged as last. Example: lines "ab", "cd" (end) and
     * "ef" give "abcd" (full, lastWord 4) and a partial entry with lastWord 2.
     */
    private List<TTSParagraph> getTTSParagraph(int currentIndex) {
        List<TTSParagraph> paragraphList = new ArrayList<TTSParagraph>();
        // currentIndex must be a valid index into tempPageList.
        Page page = tempPageList.get(currentIndex);
        paragraphList.clear();
        String str = "";
        boolean hasEndPara = false;
        for (int i = 0; i < page.getList().size(); i++) {
            Line line = page.getList().get(i);
            if (line.getLineString() != null) {
                if (line.isEnd()) {
                    str = str + line.getLineString();
                    TTSParagraph ttsParagraph = new TTSParagraph();
                    ttsParagraph.setContent(str);
                    ttsParagraph.setFullParagraph(true);
                    ttsParagraph.setLast(false);
                    ttsParagraph.setLastWord(str.length());
                    paragraphList.add(ttsParagraph);
                    str = "";
                    hasEndPara = true;
                } else {
                    str = str + line.getLineString();
                }
            }
            if (i == page.getList().size() - 1) {
                if (!"".equals(str)) {
                    TTSParagraph ttsParagraph = new TTSParagraph();
                    // The partial paragraph's spoken text comes from a Word, not from str. With no
                    // finished paragraph on the page it is the first line's first word's rest
                    // content; otherwise it is the last line's first word's content. lastWord
                    // still counts only this page's characters, and handleSpeechProgressChanged
                    // turns the page at that point.
                    if (!hasEndPara) {
                        Line firstLine = page.getList().get(0);
                        String restContent = firstLine.getWlist().get(0).getRestContent();
                        ttsParagraph.setContent(restContent);
                    } else {
                        ttsParagraph.setContent(line.getWlist().get(0).getContent());
                    }
                    ttsParagraph.setFullParagraph(false);
                    ttsParagraph.setLast(true);
                    ttsParagraph.setLastWord(str.length());
                    paragraphList.add(ttsParagraph);
                    str = "";
                }
            }
        }
        // The final entry is always flagged as last. When it is a full paragraph, its lastWord
        // becomes its whole length.
        int length = paragraphList.size();
        if (length >= 1) {
            TTSParagraph ttsParagraph = paragraphList.get(length - 1);
            if (!ttsParagraph.isLast()) {
                ttsParagraph.setLast(true);
                ttsParagraph.setLastWord(ttsParagraph.getCountentLength());
            }
        }
        return paragraphList;
    }

    /**
     * A negative return means the engine rejected the request. The user sees a toast and nothing
     * is retried.
     */
    private void speak(String str) {
        int result = mSpeechSynthesizer.speak(str);
        if (result < 0) {
            toPrint("error,please look up error code in doc or URL:http://yuyin.baidu.com/docs/tts/122 ");
            LemonToast.showToast("语音初始化失败");
        }
    }

    /**
     * Same as speak(String), but tags the utterance so the callbacks carry the paragraph index.
     */
    private void speak(String text, String utteranceId) {
        int result = mSpeechSynthesizer.speak(text, utteranceId);
        if (result < 0) {
            toPrint("error,please look up error code in doc or URL:http://yuyin.baidu.com/docs/tts/122 ");
            LemonToast.showToast("语音初始化失败");
        }
    }

    /**
     * The speech-event callbacks below turn the utterance id back into a paragraph index and post
     * it to handler. All paragraph bookkeeping then runs in handleMessage rather than inside the
     * engine callback.
     */
    @Override
    public void onSynthesizeStart(String utteranceId) {
        toPrint("初始化开始" + utteranceId);
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] bytes, int i) {
        /*
        合成数据和进度的回调接口，分多次回调
         */
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        /*
        合成正常结束，每句合成正常结束都会回调，如果过程中出错，则回调onError，不再回调此接口
         */
        toPrint("初始化结束" + utteranceId);
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        /*
        播放开始，每句播放开始都会回调
         */
        int index = StringUtil.str2Int(utteranceId);
        Message message = handler.obtainMessage();
        message.what = WHAT_TTS_START;
        message.arg1 = index;
        handler.sendMessage(message);
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
        /*
        播放进度回调接口，分多次回调
         */
        int index = StringUtil.str2Int(utteranceId);
        Message message = handler.obtainMessage();
        message.what = WHAT_TTS_PROGRESS_CHANGE;
        message.arg1 = index;
        message.arg2 = progress;
        handler.sendMessage(message);

    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        /*
        播放正常结束，每句播放正常结束都会回调，如果过程中出错，则回调onError,不再回调此接口
         */
        int index = StringUtil.str2Int(utteranceId);
        Message message = handler.obtainMessage();
        message.what = WHAT_TTS_FINISH;
        message.arg1 = index;
        handler.sendMessage(message);
    }

    /**
     * The error text travels in message.obj. handleMessage passes it to handleSpeechError, which
     * shuts read-aloud down.
     */
    @Override
    public void onError(String utteranceId, SpeechError speechError) {
        /*
          当合成或者播放过程中出错时回调此接口
         */
        toPrint("错误" + speechError);
        int index = StringUtil.str2Int(utteranceId);
        Message message = handler.obtainMessage();
        message.what = WHAT_TTS_ERROR;
        message.arg1 = index;
        message.obj = speechError.toString();
        handler.sendMessage(message);


    }

    /**
     * Codes for the forwarded speech callbacks. arg1 carries the paragraph index and arg2 the
     * progress.
     */
    private static final int WHAT_TTS_START = 2540;
    private static final int WHAT_TTS_FINISH = 2541;
    private static final int WHAT_TTS_PROGRESS_CHANGE = 2542;
    private static final int WHAT_TTS_ERROR = 2543;
    /**
     * paragraphList holds the paragraphs being spoken, indexed by utterance id. tempParagraphList
     * holds the next page's paragraphs, built by getTempTTSParagraph when that page is drawn.
     */
    private List<TTSParagraph> paragraphList = new ArrayList<TTSParagraph>();
    private List<TTSParagraph> tempParagraphList = new ArrayList<TTSParagraph>();

    /**
     * Lets one partial paragraph turn the page only once. It is reset when a paragraph finishes,
     * or when a continued paragraph has nothing after it on the new page.
     */
    private boolean canTurnPage = true;//是否可以翻页
    /**
     * Set when the spoken page ended on a whole paragraph. getTempTTSParagraph then starts
     * speaking the freshly drawn page at once and clears the flag.
     */
    private boolean isFullParagraphEnd = false;

    /**
     * Turns the page mid-sentence once playback of the page's trailing partial paragraph reaches
     * the characters visible on this page. With lastWord 12, progress 12 calls turnToNextPage but
     * progress 11 does not. canTurnPage blocks repeats from later progress events.
     */
    private void handleSpeechProgressChanged(int index, int progress) {
        if (index < paragraphList.size()) {
            TTSParagraph ttsParagraph = paragraphList.get(index);
            if (ttsParagraph.isLast() && !ttsParagraph.isFullParagraph() && ttsParagraph.getLastWord() <= progress && canTurnPage) {
                canTurnPage = false;
                System.out.println("---->本页结束， 翻页 progress=" + progress + ",lastWord=" + ttsParagraph.getLastWord());
                turnToNextPage();
            }
        }
    }

    /**
     * Receivers registered in onAttach and unregistered in onDestroy; each must appear in both
     * places.
     */
    private ReadTimeReceiver timeReceiver = new ReadTimeReceiver();
    private PhoneListenerReceiver phoneReceiver = new PhoneListenerReceiver();
    private ReadBatteryReceiver batteryReceiver = new ReadBatteryReceiver();
    private SendDanmakuReceiver sendDanmakuReceiver = new SendDanmakuReceiver();
    private ReadLocalReceiver localReceiver = new ReadLocalReceiver();

    private void handleSpeechStart(int index) {
        if (index < paragraphList.size()) {
            toPrint("第" + index + "句开始:" + String.valueOf(paragraphList.get(index)));
        }
    }

    /**
     * Chains paragraphs: a finished paragraph that is not the last starts the next one, with its
     * index as utterance id. After the last one, three cases follow. A full paragraph turns the
     * page and lets the new page start itself. A partial one continues with tempParagraphList,
     * built when the mid-paragraph turn happened. With nothing queued, the page turns again.
     */
    private void handleSpeechFinish(int index) {
        toPrint("第" + index + "句结束:");
        canTurnPage = true;
        if (index < paragraphList.size() - 1) {
            int newIndex = index + 1;
            speak(paragraphList.get(newIndex).getContent(), "" + newIndex);
        } else {
            //本页朗读结束
            toPrint("本页段落结束");
            TTSParagraph ttsParagraph = paragraphList.get(index);
            if (ttsParagraph.isFullParagraph()) {
                isFullParagraphEnd = true;
                turnToNextPage();
                System.out.println("---->本页结束， 翻页");
            } else if (tempParagraphList.size() > 0) {
                for (int i = 0; i < tempParagraphList.size(); i++) {
                    System.out.println("--->接下来段落" + i + "=" + String.valueOf(tempParagraphList.get(i)));
                }
                paragraphList.clear();
                paragraphList.addAll(tempParagraphList);
                speak(paragraphList.get(0).getContent(), "" + 0);
            } else {
                isFullParagraphEnd = true;
                turnToNextPage();
                System.out.println("---->本页结束， 下页内容为空，翻页");
            }
        }
    }


    /**
     * Any engine error ends read-aloud entirely through onClickTTSQuit.
     */
    private void handleSpeechError(String message) {
        LemonToast.showToast("遇到异常:" + message);
        toPrint("遇到异常：" + message);
        onClickTTSQuit();
    }

    /**
     * Turns at once on the calling thread. turnToNextPageHandle posts the same turn through
     * handler, so it runs after the current message has finished.
     */
    public void turnToNextPage() {
        System.out.println("--->开始执行turnToNextPage");
        readView.showPage(true, false, false);
        System.out.println("--->结束执行turnToNextPage");
    }

    public void turnToNextPageHandle() {
        System.out.println("--->turnToNextPageHandle");
        Message message = handler.obtainMessage();
        message.what = WHAT_SHOW_PAGE;
        message.arg1 = SHOW_NEXT_PAGE;
        handler.sendMessage(message);
    }

    /**
     * Stops playback, applies the new speed, restarts from the top of the current page and then
     * saves the value.
     */
    @Override
    public void onChangeTTSSpeed(int speed) {
        System.out.println("--->speed=" + speed);
        mSpeechSynthesizer.stop();
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, speed + "");
        speak();
        ConfigService.saveValue("config_tts_speed", speed);
    }

    /**
     * Switches speaker and reloads the matching model files, with the same female/male split as
     * initialTts. It then restarts the page, saves the choice and updates the voice shown in the
     * read view.
     */
    @Override
    public void onClickTTSVoice(EnumTTSVoice enumTTSVoice) {
        mSpeechSynthesizer.stop();
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, enumTTSVoice.getVoiceId());
        if (enumTTSVoice == EnumTTSVoice.VOICE_0 || enumTTSVoice == EnumTTSVoice.VOICE_4) {
            mSpeechSynthesizer.loadModel(mSampleDirPath + "/"
                    + SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + "/"
                    + TEXT_MODEL_NAME);
        } else {
            mSpeechSynthesizer.loadModel(mSampleDirPath + "/"
                    + SPEECH_MALE_MODEL_NAME, mSampleDirPath + "/"
                    + TEXT_MODEL_NAME);
        }
        speak();
        ConfigService.saveValue("config_tts_voice", enumTTSVoice.getId());
        readView.setTTSVoice(enumTTSVoice);
    }

    /**
     * Tears read-aloud down: closes its popup, releases and drops the engine, clears the flag and
     * removes the notification.
     */
    @Override
    public void onClickTTSQuit() {
        readView.getPopTTSWindow().dismiss();
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.release();
        }
        mSpeechSynthesizer = null;
        isTTSOpened = false;
        clearControlNotification();
    }

    /**
     * Builds the ongoing read-aloud notification with id 5, the id that changeTTSNotification and
     * clearControlNotification also use. The play button broadcasts ACTION_BUTTON with button id
     * 1, and tapping the body relaunches ReadActivity. The builder, RemoteViews and manager stay
     * in fields for later updates.
     */
    public void showTTSNotification(Book book, String chapterName, boolean playing) {
        mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(getContext());
        if (mRemoteViews == null) {
            mRemoteViews = new RemoteViews(getActivity().getPackageName(), R.layout.tts_notification);
        }
        mRemoteViews.setTextViewText(R.id.textView_tts_notification_content, chapterName);
        if (playing) {
            mRemoteViews.setImageViewResource(R.id.imageView_tts_notification_play, R.drawable.icon_notification_pause);
        } else {
            mRemoteViews.setImageViewResource(R.id.imageView_tts_notification_play, R.drawable.icon_notification_play);
        }
        Intent buttonIntent = new Intent(ACTION_BUTTON);
        buttonIntent.putExtra(INTENT_BUTTONID_TAG, 1);
        // FLAG_UPDATE_CURRENT keeps a single PendingIntent for request code 2 and replaces its
        // extras on each rebuild.
        PendingIntent intent_play = PendingIntent.getBroadcast(getActivity(), 2, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.imageView_tts_notification_play, intent_play);
        Intent appIntent = new Intent(Intent.ACTION_MAIN);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        appIntent.setComponent(new ComponentName(getActivity(), ReadActivity.class));
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, appIntent, 0);
        mBuilder.setContent(mRemoteViews)
                .setWhen(System.currentTimeMillis())
                .setTicker("正在朗读")
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_launcher_1);
        // When currentBook is set, posting waits for the cover image. Success, failure and cancel
        // all post the notification, and only success adds the cover.
        if (currentBook != null) {
            mRemoteViews.setTextViewText(R.id.textView_tts_notification_title, book.getBookName());
            ImageLoader.getInstance().loadImage(book.getIconUrlSmall(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    mRemoteViews.setImageViewBitmap(R.id.imageView_tts_notification_icon, loadedImage);
                    mNotificationManager.notify(5, mBuilder.build());
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    mNotificationManager.notify(5, mBuilder.build());
                    super.onLoadingFailed(imageUri, view, failReason);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    mNotificationManager.notify(5, mBuilder.build());
                    super.onLoadingCancelled(imageUri, view);
                }
            });
        } else {
            mRemoteViews.setTextViewText(R.id.textView_tts_notification_title, bookName);
            mNotificationManager.notify(5, mBuilder.build());
        }
    }

    /**
     * Updates the chapter text and the play/pause icon on the existing notification.
     * showTTSNotification must have run first to create the RemoteViews, builder and manager.
     */
    public void changeTTSNotification(String chapterName, boolean playing) {
        mRemoteViews.setTextViewText(R.id.textView_tts_notification_content, chapterName);
        if (playing) {
            mRemoteViews.setImageViewResource(R.id.imageView_tts_notification_play, R.drawable.icon_notification_pause);
        } else {
            mRemoteViews.setImageViewResource(R.id.imageView_tts_notification_play, R.drawable.icon_notification_play);
        }
        mNotificationManager.notify(5, mBuilder.build());
    }

    public void clearControlNotification() {
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(5);
    }

    /**
     * 广播接收器-播放控制
     */
    public BroadcastReceiver ttsNotificationReceiver = new BroadcastReceiver() {

        // Button id 1 toggles between pause and resume and swaps the icon to match. isTTSPaused
        // flips on every click.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_BUTTON)) {
                //通过传递过来的ID判断按钮
                int buttonId = intent.getIntExtra(INTENT_BUTTONID_TAG, 0);

                switch (buttonId) {
                    case 1:
                        if (isTTSPaused) {
                            if (mSpeechSynthesizer != null) {
                                mSpeechSynthesizer.resume();
                                changeTTSNotification(chapterName, true);
                            }
                        } else {
                            if (mSpeechSynthesizer != null) {
                                mSpeechSynthesizer.pause();
                                changeTTSNotification(chapterName, false);
                            }
                        }
                        isTTSPaused = !isTTSPaused;
                        break;

                }
            }
        }
    };

    @Override
    public void onCancelClick() {
        showfinishSaleView(false);
    }

    /**
     * Closes the sale popup, shows loading and requests the finish-sale purchase with argument 1;
     * clickDazhe uses 0.
     */
    @Override
    public void onBuyClick() {
        //立即购买
        showfinishSaleView(false);
        loading();
        buyFinishSaleBook(1);
    }


    /**
     * A null stream gives a parser that yields an empty danmaku list, which is how initDanmaku
     * prepares the view. Otherwise the stream goes through DanmakuLoaderFactory's TAG_ACFUN
     * loader. A data error is printed, and parsing goes on with whatever the loader holds.
     */
    private BaseDanmakuParser createParser(InputStream stream) {

        if (stream == null) {
            return new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }

        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_ACFUN);

        try {
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new AcFunDanmakuParser();
        IDataSource<?> dataSource = loader.getDataSource();
        parser.load(dataSource);
        return parser;

    }

    /**
     * Creates a right-to-left scrolling danmaku that shows the default avatar, and stores
     * headerUrl so prepareDrawing can later swap in the real image. time is a delay in
     * milliseconds added to the view's current time. Nothing is added while the fragment is
     * detached, because the avatar needs resources.
     */
    private void addDanmaKuShowTextAndImage(boolean islive, String content, String headerUrl, int time, int color) {
        MyDanmaku danmaku = (MyDanmaku) mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (this.isAdded()) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head_pic);
            if (bitmap != null) {
                CircleDrawable drawable = getCircleDrawable(bitmap);

                drawable.setBounds(0, 0, BITMAP_WIDTH + DANMU_IMG_MARGIN_R, BITMAP_HEIGHT);
                SpannableStringBuilder spannable = createSpannableWithDefaultHeaderAndEmoticon(drawable, content);
                danmaku.text = spannable;
                danmaku.headerUrl = headerUrl;
                danmaku.padding = DANMU_PADDING;
                danmaku.priority = 0;
                danmaku.isLive = islive;
                danmaku.setTime(mDanmakuView.getCurrentTime() + time);
                System.out.println("--->弹幕时间=" + (mDanmakuView.getCurrentTime() + time));
                danmaku.textSize = DANMU_TEXT_SIZE;
                danmaku.textColor = color;
                danmaku.textShadowColor = 0;
                danmaku.underlineColor = 0;
                mDanmakuView.addDanmaku(danmaku);
            }
        }

    }

    /**
     * Wires the screen after the base class inflates it: pager listeners, status bar,
     * recommendation page, drawer, chapter list, theme colours and the finish-sale popup. The
     * chapter list comes from the stored copy when offline and from the network otherwise.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.logd(TAG, "--->readfragment-create");
        chapterEndRecommandUrl = SiteTypeUtil.getChapterEndRecommendUrl();
        readView.setAdapter(this);
        ReadViewPager viewPager = readView.getReadViewPager();
        readViewWrap = new ViewWrap(readView);
        comments = (RelativeLayout) view.findViewById(R.id.comments);
        chapter_reply_nofity = (TextView) view.findViewById(R.id.chapter_reply_nofity);
        openStatusView = (TextView) view.findViewById(R.id.open_status);
        openStatusViewWrap = new ViewWrap(openStatusView);
        // Fills screenHeight, which changeReadViewPosition uses to place the hint text.
        getScreenHeight();
        // The pager alternates between these two pages, so both need this fragment as listener.
        ReadPageView unUseView = (ReadPageView) viewPager.getUnUseView();
        unUseView.setIReadPageViewListener(this);
        ReadPageView currentView = (ReadPageView) viewPager.getCurrentView();
        currentView.setIReadPageViewListener(this);
        batteryView = (BatteryView) view.findViewById(R.id.batteryView);
        timeTextView = (TextView) view.findViewById(R.id.text_time);
        timeTextView.setTypeface(PageManager.fzlthTypeface);
        timeTextView.setTextColor(fontColor);
        batteryView.setColor(fontColor);

        bottomInfoView = view.findViewById(R.id.layout_read_info);
        // Shows the clock at once; ReadTimeReceiver refreshes it on each minute tick.
        setTime(getNowTime());
        initChaperEndRecommend(view);
        initBookFollowStatus();
        this.layout_sendDanmaku.setOnClickListener(this);
        this.imageView_closeDanmaku.setOnClickListener(this);

        loadingView = view.findViewById(R.id.loading_view);

        initShowDanmaku();

        View btn_refresh = view.findViewById(R.id.btn_chapter_list_refresh);
        if (btn_refresh != null) {
            btn_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadChapterList();
                }
            });
        }
        chapterListErrorView = view.findViewById(R.id.error_view_chapter_list);
        if (chapterListErrorView != null) {
            chapterListErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadChapterList();
                }
            });
        }

        textView_name = (TextView) view.findViewById(R.id.textView_book_name);
        if (textView_name != null && currentBook != null) {
            textView_name.setText(String.valueOf("《" + currentBook.getBookName() + "》"));
        }

        drawerLayout = (ChapterDrawerLayout) view.findViewById(R.id.root);
        // The drawer opens only from code. onDrawerOpened unlocks it so it can be swiped shut, and
        // onDrawerClosed locks it again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (readView.isShowing()) {
                    readView.dismiss();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // clickChapter is set by a chapter tap below, so content reloads only after a
                // selection, not on a plain close.
                if (clickChapter) {
                    reloadContent();
                }
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        expandableListView = (ExpandableListView) view.findViewById(R.id.list_view);
        epListAdapter = new MyExpandableListAdapter(getActivity(), null, currChapterId, true);
        expandableListView.setAdapter(epListAdapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (epListAdapter != null) {
                    ChapterProto chapterProto = epListAdapter.getChapterProto();
                    if (chapterProto != null) {
                        ChapterProto.Volume volume = chapterProto.getVolume(groupPosition);
                        if (volume != null && volume.getChapter(childPosition) != null) {
                            int chapterId = volume.getChapter(childPosition).getChapterId();
                            epListAdapter.setCurrChapterId(chapterId);
                            epListAdapter.notifyDataSetChanged();
                            drawerLayout.closeDrawer(Gravity.LEFT);
                            // The neighbour ids are zeroed so they are worked out again for the
                            // chosen chapter rather than kept from the old one.
                            currChapterId = chapterId;
                            nextChapterId = 0;//这里必须把nextChapterId 设置
                            preChapterId = 0;
                            isFirstLoad = true;
                            clickChapter = true;
                            isChapterSelectedByDrawer = true;
                            // The visible page shows its loading state until reloadContent runs
                            // when the drawer finishes closing.
                            showLoading((ReadPageView) readView.getViewPager().getCurrentView(), true);
                        }
                    }
                }
                return true;
            }
        });
        // Offline, the list is parsed from the copy stored by onLoadChapterListCompleted. With no
        // stored copy the error view is shown.
        if (!isNetworkConnected()) {
            BookContent bc = BookContentService.getBookContent(bookId);
            if (bc != null) {
                content = bc.getContent();
            }
            if (content != null) {
                ChapterProto chapterProto = ChapterProto.parseFrom(content);
                hideChapterListErrorView();
                epListAdapter.setChapterProto(chapterProto);
                epListAdapter.notifyDataSetChanged();
                dealChapterListPosition(true);
            } else {
                showChapterListErrorView();
            }
        } else {
            loadChapterList();
        }
        button_reverse = (ImageView) view.findViewById(R.id.btn_chapter_list_reverse);
        button_reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reverseChapterList(epListAdapter.getChapterProto());
                epListAdapter.notifyDataSetChanged();
                dealChapterListPosition(false);
                // The flag flips after the list is reversed. onLoadChapterListCompleted reads it
                // to reverse freshly loaded lists the same way.
                isChapterReversed = !isChapterReversed;
                if (isChapterReversed) {
                    button_reverse.setImageResource(R.drawable.chapter_list_desc2);
                } else {
                    button_reverse.setImageResource(R.drawable.chapter_list_desc);
                }
            }
        });
        // 0 means no mode was ever stored, so day mode and THEME1 are saved as defaults.
        int readMode = ConfigService.getIntValue("config_read_model");
        if (readMode == 0) {
            readMode = DAY_MODEL_DAY;
            ConfigService.saveValue("config_read_model", readMode);
            ConfigService.saveValue("config_read_theme", ReadFontView.EnumReadTheme.THEME1.getId());
        }

        // theme may already be set; only a missing one is read from config_read_theme.
        if (theme == null) {
            theme = ReadFontView.EnumReadTheme.getEnum(ConfigService.getIntValue("config_read_theme"));
        }
        // In night mode the drawer and chapter list use THEME_NIGHT whatever theme is stored.
        if (readMode == DAY_MODEL_DAY) {
            epListAdapter.setTheme(theme);
            if (isAdded()) {
                drawerContainer.setBackgroundColor(ContextCompat.getColor(getContext(), theme.getFontBgColor()));
                textView_name.setTextColor(ContextCompat.getColor(getContext(), theme.getFontColor()));
            }
        } else {
            epListAdapter.setTheme(ReadFontView.EnumReadTheme.THEME_NIGHT);
            if (isAdded()) {
                drawerContainer.setBackgroundColor(ContextCompat.getColor(getContext(), ReadFontView.EnumReadTheme.THEME_NIGHT.getFontBgColor()));
                textView_name.setTextColor(ContextCompat.getColor(getContext(), ReadFontView.EnumReadTheme.THEME_NIGHT.getFontColor()));
            }
        }
        epListAdapter.notifyDataSetChanged();
        view.findViewById(R.id.textView_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChapterDownloadActivity.class);
                intent.putExtra("bookId", bookId);
                startActivityForResult(intent, REQUEST_CODE_CHAPTER_DOWNLOAD);
            }
        });
        // The popup dims the window when shown. The dismiss listener restores full opacity however
        // the popup closes.
        finishSaleWindow = readView.getFinishSaleWindow();
        finishSaleWindow.setOutsideTouchable(true);
        finishSaleWindow.setFocusable(true);
        finishSaleWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);

            }
        });
        return view;
    }

    /**
     * Shows the popup centred over the read view and dims the rest to 40 percent. Hiding only
     * dismisses it, and the dismiss listener restores the window.
     */
    private void showfinishSaleView(boolean isShow) {
        if (isShow) {
            if (getActivity() != null) {
                finishSaleWindow.showAtLocation(readView, Gravity.CENTER, 0, 0);
                backgroundAlpha(0.4f);
            }
        } else {
            if (finishSaleWindow != null && finishSaleWindow.isShowing()) {
                finishSaleWindow.dismiss();
            }
        }
    }

    /**
     * Applies the alpha to the activity window together with FLAG_DIM_BEHIND; a value of 1 gives
     * full opacity.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }


    /**
     * The paragraph-comment setting also decides whether danmaku are enabled. When they are, the
     * view is prepared. If danmaku were left open last time, openDanmaku runs from a posted
     * runnable, after onCreateView has returned.
     */
    private void initShowDanmaku() {
        boolean showPara = ConfigService.getBooleanValue("config_read_show_para_comment", false);
        setShowPara(showPara);
        layout_sendDanmaku.setVisibility(isDanmakuEnabled ? View.VISIBLE : View.GONE);
        if (isDanmakuEnabled) {
            initDanmaku(view);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isDanmakuOpened = ConfigService.getBooleanValue("config_read_open_danmaku", false);
                    if (isDanmakuOpened) {
                        openDanmaku();
                    }
                }
            }, 0);
        } else {
            isDanmakuOpened = false;
        }

    }

    /**
     * Follow status is refreshed because it can change on other screens. Paragraph comment counts
     * are reloaded for the current chapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        initBookFollowStatus();
        if (isDanmakuEnabled) {
            loadDanmakuCount(currChapterId);
        }
        if (mDanmakuView != null) {
            mDanmakuView.resume();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDanmakuView != null) {
            mDanmakuView.pause();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Unregisters the six receivers registered in onAttach, releases the danmaku view and ends
     * read-aloud, which also removes its notification.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(batteryReceiver);
        getActivity().unregisterReceiver(timeReceiver);
        getActivity().unregisterReceiver(phoneReceiver);
        getActivity().unregisterReceiver(sendDanmakuReceiver);
        getActivity().unregisterReceiver(localReceiver);
        getActivity().unregisterReceiver(ttsNotificationReceiver);
        if (mDanmakuView != null) {
            mDanmakuView.release();
        }
        mDanmakuView = null;
        onClickTTSQuit();

    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }


    /**
     * Reverses the chapters inside each volume and then the volume order, giving the whole list
     * back to front. The proto's own lists are changed, so the adapter shows the new order after
     * notifyDataSetChanged.
     */
    private void reverseChapterList(ChapterProto chapterProto) {
        if (chapterProto != null) {
            List<ChapterProto.Volume> volumes = chapterProto.getVolumeList();
            if (volumes != null && volumes.size() != 0) {
                for (int i = 0; i < volumes.size(); i++) {
                    ChapterProto.Volume volume = volumes.get(i);
                    Collections.reverse(volume.getChapterList());
                }
                Collections.reverse(volumes);
            }
        }
    }

    /**
     * Prepares the danmaku view once. Dimensions are converted to pixels and scrolling danmaku are
     * limited to 4 lines. The overlap map covers scrolling and fixed-top types, and drawing goes
     * through BackgroundCacheStuffer plus the avatar proxy. The view starts with an empty parser;
     * content arrives later through addDanmaku.
     */
    private void initDanmaku(View view) {
        setSize(getActivity());


        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 4); // 滚动弹幕最大显示4行
        // 允许重叠的弹幕类型
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
        mDanmakuView = (DanmakuView) view.findViewById(R.id.sv_danmaku);
        mContext = DanmakuContext.create();
        mContext.setDanmakuStyle(1, 3.0f).setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f).setScaleTextSize(1.0f)
                .setCacheStuffer(new BackgroundCacheStuffer(), mCacheStufferAdapter)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
        if (mDanmakuView != null) {
            mParser = createParser(null);

            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void prepared() {
                }

                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                @Override
                public void drawingFinished() {
                }
            });
            mDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
                @Override
                public void onDanmakuClick(BaseDanmaku latest) {
                    Log.d("DFM", "onDanmakuClick text:" + latest.text);
                }

                @Override
                public void onDanmakuClick(IDanmakus danmakus) {
                    Log.d("DFM", "onDanmakuClick danmakus size:" + danmakus.size());
                }
            });
            mDanmakuView.prepare(mParser, mContext);
            mDanmakuView.showFPS(false);
            mDanmakuView.enableDanmakuDrawingCache(false);
        }

    }

    /**
     * Draws a rounded dark backing behind each danmaku, inset by the inner paddings at the left,
     * top and bottom; at the right it reaches DANMU_PADDING_INNER_RIGHT past the danmaku's width,
     * room for its rounded end (the view draws without a cache, so nothing clips it).
     */
    private class BackgroundCacheStuffer extends SpannedCacheStuffer {
        // 通过扩展SimpleTextCacheStuffer或SpannedCacheStuffer个性化你的弹幕样式
        final Paint paint = new Paint();

        @Override
        public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
            super.measure(danmaku, paint, fromWorkerThread);
        }

        /**
         * Fills a rounded black rectangle with alpha 0xdd and corner radius DANMU_RADIUS. The
         * single Paint field is reused for every draw.
         */
        @Override
        public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
            paint.setAntiAlias(true);
            paint.setColor(0xdd000000);
            canvas.drawRoundRect(new RectF(left + DANMU_PADDING_INNER_LEFT, top + DANMU_PADDING_INNER_TOP, left + danmaku.paintWidth + DANMU_PADDING_INNER_RIGHT,
                    top + danmaku.paintHeight - DANMU_PADDING_INNER_BOTTOM), DANMU_RADIUS, DANMU_RADIUS,paint);
        }


    }

    /**
     * Opens reviews for the current chapter with object type 4; clickReview uses type 2 with the
     * book id.
     */
    public void openComment() {
        Intent it = new Intent(getActivity(), ReviewListActivity.class);
        it.putExtra("objectId", currChapterId);
        it.putExtra("objectType", 4);
        it.putExtra("name", chapterName);
        if (currentBook != null) {
            it.putExtra("authorId", currentBook.getAuthorId());
        }
        startActivity(it);
    }

    /**
     * Leaves the comment view. It hides the recommendation layout, resumes speech when read-aloud
     * is on, reapplies the full-screen setting and animates both read-view margins to 0 over 400
     * ms. The hint text, bottom info and send button reappear when the animation ends.
     */
    public void closeComment() {
        chapterEndRecommendLayOut.setVisibility(View.INVISIBLE);
        if (isTTSOpened) {
            mSpeechSynthesizer.resume();
        }
        // ObjectAnimator reaches ViewWrap's setMarginTop and setMarginBottom through these
        // property names.
        ObjectAnimator oa = ObjectAnimator.ofInt(readViewWrap, "marginTop", 0);
        ObjectAnimator oa2 = ObjectAnimator.ofInt(readViewWrap, "marginBottom", 0);
        boolean fullScreen = ConfigService.getBooleanValue("config_read_fullscreen", true);
        this.setFullScreen(fullScreen);
        AnimatorSet as = new AnimatorSet();
        as.playTogether(oa, oa2);
        as.setInterpolator(new AccelerateInterpolator());
        as.setDuration(400);
        as.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                openStatusView.setVisibility(View.VISIBLE);

                showReadBottomInfo();
                if (isDanmakuEnabled) {
                    layout_sendDanmaku.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });
        as.start();


    }

    public void exitFullScreen() {
        getWin().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWin().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Sets the same two window flags that exitFullScreen clears.
     */
    public void enterFullScreen() {
        getWin().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWin().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    private Window win;
    private int lastStatusType;

    /**
     * The window is cached on the first call, so the fragment must be attached then.
     */
    public Window getWin() {
        if (win == null) {
            win = getActivity().getWindow();
        }
        return win;
    }

    /**
     * Updates the pull-up hint. Text changes only when type differs from lastStatusType, so
     * repeated calls during a drag do nothing. REPLY_STATUS_COMPLETE hides the view; any other
     * type makes it visible first.
     */
    public void setStatusText(int type) {
        String text = "";

        if (type != REPLY_STATUS_COMPLETE && !openStatusView.isShown()) {
            openStatusView.setVisibility(View.VISIBLE);
        }

        if (lastStatusType != type) {
            switch (type) {
                case REPLY_STATUS_CLOSE:
                    text = "上拉打开评论";
                    break;
                case REPLY_STATUS_OPEN:
                    text = "松开加载评论";
                    break;
                case REPLY_STATUS_LOADING:
                    text = "正在加载评论";
                    break;
                case REPLY_STATUS_COMPLETE:
                    text = "加载完成";
                    openStatusView.setVisibility(View.GONE);
                    break;
                case REPLY_STATUS_ERROR:
                    text = "加载评论失败";
                    break;
            }
            lastStatusType = type;
            openStatusView.setText(text);
        }
    }


    /**
     * Dispatches everything posted to the shared handler. Messages arriving after destruction or
     * detachment are ignored. For network replies message.obj is the JSON string and is parsed
     * before the switch; for WHAT_TTS_ERROR it is the error text. Each message past the guard also
     * goes to the base class.
     */
    @Override
    public boolean handleMessage(Message message) {
        if (onDestory || !isAdded()) {
            return false;
        }
        String res = (String) message.obj;
        JSONObject json = JsonUtil.getJSONObject(res);
        switch (message.what) {
            case WHAT_GET_DOWNLOADED_CHAPTER:
                if (epListAdapter != null) {
                    epListAdapter.setDownloadedChapterAll(downloadedChapterList);
                }
                break;
            case WHAT_SHOW_CHAPTER:
                if (message.arg1 == SHOW_NEXT_CHAPTER) {
                    readView.showPage(tempPageList.size(), true, showCurAnimation(), showNextAnimation());
                } else if (message.arg1 == SHOW_PRE_CHAPTER) {
                    readView.showPage(false, false, false);
                }
                break;
            case WHAT_SHOW_PAGE:
                if (message.arg1 == SHOW_NEXT_PAGE) {
                    readView.showPage(true, false, false);
                } else if (message.arg1 == SHOW_PRE_PAGE) {
                    readView.showPage(false, false, false);
                }
                System.out.println("--->结束执行turnToNextPageHandle");
                break;
            case WHAT_BOOK_FOLLOW:
                handleBookFollowResult(json);
                break;
            case WHAT_BOOK_DEL_FOLLOW:
                handleBookDelFollowResult(json);
                break;
            case WHAT_BOOK_VOTE_DIAMOND:
                handleBookVoteDiamondResult(json);
                break;
            case WHAT_BOOK_VOTE_RECOMMEDN:
                handleBookVoteRecommendResult(json);
                break;
            case WHAT_CHAPTER_END_RECOMMEDN_SYNC:
                // Only successful replies are stored, so a failed reply does not replace the
                // cached list.
                if (JsonUtil.getBoolean(json, "result")) {
                    StringHelper.saveCacheString(res, chapterEndRecommandUrl);
                }
                break;
            case WHAT_BOOK_AUTO_BUY_CHANGE:
                handleBookAutoBuyChangeResult(json);
                break;
            case WHAT_BOOK_AUTO_BUY_STATUS:
                handleBookAutoBuyStatusResult(json);
                break;
            case WHAT_TTS_START:
                handleSpeechStart(message.arg1);
                break;
            case WHAT_TTS_PROGRESS_CHANGE:
                handleSpeechProgressChanged(message.arg1, message.arg2);
                break;
            case WHAT_TTS_FINISH:
                handleSpeechFinish(message.arg1);
                break;
            case WHAT_TTS_ERROR:
                handleSpeechError(res);
                break;
            default:
                break;
        }
        return super.handleMessage(message);

    }

    /**
     * Stores the reply for clickAutoBuy and shows the new state. Code ac-62 is treated as a login
     * problem: the user is logged out and sent to log in, and isFirstLoad is set again.
     */
    private void handleBookAutoBuyChangeResult(JSONObject res) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        autoBuyJson = res;
        LogUtil.logd(TAG, "切换自动订阅状态,结果是：" + res);
        if (JsonUtil.getBoolean(res, "result")) {
            boolean autoSubscribe = JsonUtil.getBoolean(res, "autoSubscribe");
            readView.getReadMoreView().setAutobuySelected(autoSubscribe);
            if (autoSubscribe) {
                LemonToast.showToastCenter("自动订阅设置成功");
            } else {
                LemonToast.showToastCenter("取消自动订阅成功");
            }
        } else {
            String errorCode = JsonUtil.getString(res, "code");
            if ("ac-62".equals(errorCode)) {
                LemonToast.showToast(R.string.login_before_auto_buy);
                forceLogOutAndToLoginKeepBookMark();
                isFirstLoad = true;
            } else {
                String msg = JsonUtil.getString(res, "message");
                if (StringUtil.strIsNull(msg)) {
                    msg = "自动订阅设置失败";
                }
                LemonToast.showToastCenter(msg);
            }
        }
    }

    /**
     * Quiet counterpart used for the status check: it only records the reply and updates the
     * switch, without any toast.
     */
    private void handleBookAutoBuyStatusResult(JSONObject res) {
        LogUtil.logd(TAG, "同步自动订阅状态，结果是：" + res);
        autoBuyJson = res;
        if (JsonUtil.getBoolean(res, "result")) {
            boolean autoSubscribe = JsonUtil.getBoolean(res, "autoSubscribe");
            readView.getReadMoreView().setAutobuySelected(autoSubscribe);
        }
    }

    /**
     * Vote reply: success shows a toast, ac-62 forces a new login, and other failures show the
     * server message or a default text.
     */
    private void handleBookVoteRecommendResult(JSONObject res) {
        if (pd != null) {
            pd.dismiss();
        }
        if (JsonUtil.getBoolean(res, "result")) {
            LemonToast.showToastCenter("投票成功");
        } else {
            String errorCode = JsonUtil.getString(res, "code");
            if ("ac-62".equals(errorCode)) {
                LemonToast.showToast(R.string.login_before_vote);
                forceLogOutAndToLoginKeepBookMark();
            } else {
                String msg = JsonUtil.getString(res, "message");
                if (StringUtil.strIsNull(msg)) {
                    msg = "投票失败";
                }
                LemonToast.showToastCenter(msg);
            }
        }
    }

    /**
     * Same handling as the recommend vote reply.
     */
    private void handleBookVoteDiamondResult(JSONObject res) {
        if (pd != null) {
            pd.dismiss();
        }
        if (JsonUtil.getBoolean(res, "result")) {
            LemonToast.showToastCenter("投票成功");
        } else {
            String errorCode = JsonUtil.getString(res, "code");
            if ("ac-62".equals(errorCode)) {
                LemonToast.showToast(R.string.login_before_vote);
                forceLogOutAndToLoginKeepBookMark();
            } else {
                String msg = JsonUtil.getString(res, "message");
                if (StringUtil.strIsNull(msg)) {
                    msg = "投票失败";
                }
                LemonToast.showToastCenter(msg);
            }
        }
    }

    /**
     * On success the returned book is stored locally with its shelf position set to the current
     * time. The shelf is told through a local_notify broadcast and the footer switches to
     * followed. A reply whose data does not parse into a book counts as a failure.
     */
    private void handleBookFollowResult(JSONObject res) {
        if (pd != null) {
            pd.dismiss();
        }
        String errorCode = JsonUtil.getString(res, "code");
        String msg = JsonUtil.getString(res, "message");
        if (JsonUtil.getBoolean(res, "result")) {
            JSONObject jo = JsonUtil.getJSONObject(res, "data");
            Book book = BookService.getBook(jo);
            if (book != null) {
                book.setPositionInShelf(Calendar.getInstance().getTimeInMillis());
                BookService.addOrUpdateBook(book);
                Intent it = new Intent("local_notify");
                it.putExtra("bookId", book.getBookId());
                it.putExtra("type", EnumLocalTType.SHELF_SHOW_ADD.getValue());
                getActivity().sendBroadcast(it);
                LemonToast.showToastCenter("加入书架成功");
                ReadFooterView popFooterView = readView.getPopFooterView();
                if (popFooterView != null) {
                    popFooterView.setFollow(true);
                }
            } else {
                LemonToast.showToastCenter("加入书架失败");
            }
        } else {
            if ("ac-62".equals(errorCode)) {
                LemonToast.showToast(R.string.login_before_follow);
                forceLogOutAndToLoginKeepBookMark();
            } else {
                if (StringUtil.strIsNull(msg)) {
                    msg = "加入书架失败";
                }
                LemonToast.showToastCenter(msg);
            }
        }
    }

    /**
     * On success the book leaves the local store, which initBookFollowStatus and clickFollow read,
     * and the shelf is asked to reload from the database.
     */
    private void handleBookDelFollowResult(JSONObject res) {
        if (pd != null) {
            pd.dismiss();
        }
        String errorCode = JsonUtil.getString(res, "code");
        String msg = JsonUtil.getString(res, "message");
        if (JsonUtil.getBoolean(res, "result")) {
            ReadFooterView popFooterView = readView.getPopFooterView();
            if (popFooterView != null) {
                popFooterView.setFollow(false);
            }
            BookService.delBook(bookId);

            Intent it = new Intent("local_notify");
            it.putExtra("type", EnumLocalTType.RELOAD_SHELF_FROM_DB.getValue());
            if (isAdded()) {
                getActivity().sendBroadcast(it);
            }
            LemonToast.showToastCenter("已从书架中移除");
        } else {
            if ("ac-62".equals(errorCode)) {
                LemonToast.showToast(R.string.login_before_del_follow);
                forceLogOutAndToLoginKeepBookMark();
            } else {
                if (StringUtil.strIsNull(msg)) {
                    msg = "操作失败";
                }
                LemonToast.showToastCenter(msg);
            }
        }
    }

    /**
     * Opens the chapter drawer and loads the downloaded-chapter ids on a background thread.
     */
    @Override
    public void clickChapterList() {
        readView.getPopFontWindow().dismiss();
        drawerLayout.openDrawer(Gravity.LEFT);
        new GetDownloadedChapterThread().start();
    }

    /**
     * Reads the downloaded chapter ids from storage into downloadedChapterList and posts
     * WHAT_GET_DOWNLOADED_CHAPTER. handleMessage then gives the list to the adapter on the
     * handler's thread.
     */
    private class GetDownloadedChapterThread extends Thread {
        @Override
        public void run() {
            downloadedChapterList = ChapterService.getAllDownloadedChapters(bookId);
            Message message = handler.obtainMessage();
            message.what = WHAT_GET_DOWNLOADED_CHAPTER;
            handler.sendMessage(message);
        }
    }

    private List<Integer> downloadedChapterList;

    @Override
    public void clickFont() {
        LogUtil.logd(TAG, "--->clickFont");
        middleSingleTap();
        FontPopupWindow popFontWindow = readView.getPopFontWindow();
        popFontWindow.showAtLocation(readView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void clickDonate() {
        Intent intent = new Intent(getActivity(), RewardActivity.class);
        intent.putExtra("bookId", bookId);
        startActivity(intent);
    }

    /**
     * Checks login, then network. A null vote type from SiteTypeUtil means nothing is sent. Any
     * pending vote is cancelled, then a POST to the vote URL for this book carries the type, and
     * the reply returns as WHAT_BOOK_VOTE_RECOMMEDN.
     */
    @Override
    public void clickRecommend() {
        if (!isLogin()) {
            LemonToast.showToast(R.string.login_before_vote);
            forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN_VOTE_RECOMMEND);
        } else {
            if (ReaderApplication.getInstance().isNetworkConnected()) {
                EnumBookVoteType voteSupportType = SiteTypeUtil.getVoteSupportType();
                if (voteSupportType != null) {
                    pd = ProgressDialog.show(getActivity(), getString(R.string.dialog_title), getString(R.string.vote_waiting), true, true);
                    cancelThread(voteSyncThread);
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("type", voteSupportType.getValue());
                    voteSyncThread = new StringSyncThread(handler, Constants.ANDROID_URL_VOTE + "/" + bookId, WHAT_BOOK_VOTE_RECOMMEDN, data);
                    voteSyncThread.execute(EnumMethodType.POST);
                }

            } else {
                LemonToast.showToastCenter(R.string.network_fail);
            }
        }
    }

    /**
     * Same flow as clickRecommend, with the diamond vote type and reply code
     * WHAT_BOOK_VOTE_DIAMOND.
     */
    @Override
    public void clickDiamond() {
        if (!isLogin()) {
            LemonToast.showToast(R.string.login_before_vote);
            forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN_VOTE_DIAMOND);
        } else {
            if (ReaderApplication.getInstance().isNetworkConnected()) {
                EnumBookVoteType voteDiamondType = SiteTypeUtil.getVoteDiamondType();
                if (voteDiamondType != null) {
                    pd = ProgressDialog.show(getActivity(), getString(R.string.dialog_title), getString(R.string.vote_waiting), true, true);
                    cancelThread(voteSyncThread);
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("type", voteDiamondType.getValue());
                    voteSyncThread = new StringSyncThread(handler, Constants.ANDROID_URL_VOTE + "/" + bookId, WHAT_BOOK_VOTE_DIAMOND, data);
                    voteSyncThread.execute(EnumMethodType.POST);
                }

            } else {
                LemonToast.showToastCenter(R.string.network_fail);
            }
        }
    }

    /**
     * Ignored until a chapter has finished loading. From the recommendation page it goes back the
     * same way a rightward swipe does there. Otherwise it asks the read view for page 0 with
     * showFirstPage set.
     */
    @Override
    public void clickPreChapter() {
        if (isChapterLoadFinished) {
            if (isChEndRecommedShow) {
                hideEndRecommendPageLayout();
                drawOnView(readView.getViewPager().getUnUseView(), -1);
                pageShownAtIndex(-1);
            } else {
                showFirstPage = true;
                readView.showPage(0, false, true, false, false);
            }
        } else {
            System.out.println("--->内容没有加载完毕，不能向上翻页");
        }
    }

    /**
     * Requests page 10000, far beyond any chapter's page count, so the move is handled as a step
     * into the next chapter.
     */
    @Override
    public void clickNextChapter() {
        if (isChapterLoadFinished) {
            readView.showPage(10000, true, true, false, false);
        } else {
            System.out.println("--->内容没有加载完毕，不能向下翻页");
        }
    }

    @Override
    public void clickFooterFollow() {
        clickFollow();
    }

    /**
     * Toggles between day and night. Day restores the stored theme and night uses THEME_NIGHT. The
     * status bar, danmaku area and drawer colours follow, the mode is saved, and
     * dealContent(false) lays the chapter out again in the new colours.
     */
    @Override
    public void changeDayModel() {
        int readMode = ConfigService.getIntValue("config_read_model");
        if (readMode == DAY_MODEL_DAY) {
            readMode = DAY_MODEL_NIGHT;
        } else {
            readMode = DAY_MODEL_DAY;
        }
        if (readMode == DAY_MODEL_DAY) {
            theme = ReadFontView.EnumReadTheme.getEnum(ConfigService.getIntValue("config_read_theme"));
            if (isAdded()) {
                fontColor = ContextCompat.getColor(getContext(), theme.getFontColor());
            }
            ConfigService.saveValue("config_read_theme", theme.getId());
            if (isDanmakuOpened) {
            }
            layout_danmakuContainer.setBackgroundColor(ContextCompat.getColor(getContext(), theme.getDanmakuBgColor()));
            epListAdapter.setTheme(theme);
            if (isAdded()) {
                drawerContainer.setBackgroundColor(ContextCompat.getColor(getContext(), theme.getFontBgColor()));
                textView_name.setTextColor(ContextCompat.getColor(getContext(), theme.getFontColor()));
            }
        } else {
            theme = ReadFontView.EnumReadTheme.THEME_NIGHT;
            fontColor = ContextCompat.getColor(getContext(), theme.getFontColor());
            layout_danmakuContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.read_font_night_danmaku_bg_color));
            epListAdapter.setTheme(ReadFontView.EnumReadTheme.THEME_NIGHT);
            if (isAdded()) {
                drawerContainer.setBackgroundColor(ContextCompat.getColor(getContext(), ReadFontView.EnumReadTheme.THEME_NIGHT.getFontBgColor()));
                textView_name.setTextColor(ContextCompat.getColor(getContext(), ReadFontView.EnumReadTheme.THEME_NIGHT.getFontColor()));
            }

        }
        timeTextView.setTextColor(this.fontColor);
        batteryView.setColor(this.fontColor);

        epListAdapter.notifyDataSetChanged();
        readView.changeReadMode(readMode);
        readView.setReadTheme(theme, readMode == DAY_MODEL_NIGHT);
        ConfigService.saveValue("config_read_model", readMode);
        setDayModelStatus();
        dealContent(false);
    }


    /**
     * Requests the recommendations only when a URL is configured. The reply returns as
     * WHAT_CHAPTER_END_RECOMMEDN_SYNC and handleMessage caches it.
     */
    public void loadChapterEndRecommandData() {
        if (StringUtil.strNotNull(chapterEndRecommandUrl)) {
            syncThread = new StringSyncThread(handler, chapterEndRecommandUrl,
                    WHAT_CHAPTER_END_RECOMMEDN_SYNC, useCache);
            syncThread.execute();
        }
    }

    /**
     * Created on first use and then reused; returns null while the fragment is detached.
     */
    private ShareBookDialog getShareBookDialog() {
        if (shareBookDialog == null && isAdded()) {
            shareBookDialog = new ShareBookDialog(getActivity(), R.style.setting_dialog);
        }
        return shareBookDialog;
    }

    public void showShareBookDialog() {
        if (currentBook != null && isAdded()) {
            LogUtil.logd(TAG, "showShareBookDialog");
            ShareBookDialog dialog = getShareBookDialog();
            if (dialog != null) {
                dialog.setListener(new ShareBookListener(getActivity(), currentBook));
                dialog.show();
            }
        }
    }

    /**
     * Finds the chapter-end views and sends their touches to onTouch, which detects the back
     * swipe. The back button finishes the activity and share opens the share dialog.
     */
    private void initChaperEndRecommend(View view) {
        chapterEndRecommendListView = (ListView) view.findViewById(R.id.chapter_end_recommend_list);
        chapterEndRecommendLayOut = view.findViewById(R.id.chapter_end_recommend);
        chEndBack = (TextView) chapterEndRecommendLayOut.findViewById(R.id.ch_end_back);
        chEndShare = (TextView) chapterEndRecommendLayOut.findViewById(R.id.ch_end_share);
        chEndTextView = (TextView) chapterEndRecommendLayOut.findViewById(R.id.chapter_end_rec_text);
        chapterEndRecommendLayOut.setOnTouchListener(this);
        chapterEndRecommendListView.setOnTouchListener(this);
        chEndBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        chEndShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareBookDialog();
            }
        });
        layoutFactory = new LayoutFactory(getActivity(), ReadFragment.this);
        layoutFactory.setOnTouchListenerForEndRecommand(this);
    }

    /**
     * 打开书籍
     */
    @Override
    public void openBook(int bookId) {
        Intent it = new Intent(getActivity(), BookDetailActivity.class);
        it.putExtra("bookId", bookId);
        startActivity(it);
    }

    public void open(Book book) {
        if (isAdded() && book != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("book", book);
            Intent it = new Intent(getActivity(), BookDetailActivity.class);
            it.putExtras(bundle);
            startActivity(it);
        }
    }

    @Override
    public void clickBookDetail() {
        openBook(bookId);
    }

    /**
     * 点击自动订阅
     */
    @Override
    public void clickAutoBuy() {
        // Works from the last auto-subscribe reply. No reply means the status never loaded. If
        // subscribed, it cancels at once. If not, it asks for confirmation before enabling. Code
        // ac-62 sends the user to log in, and any other failure shows the server message.
        if (autoBuyJson == null) {
            LemonToast.showToastCenter(R.string.load_autosubscribe_fail);
        } else if (JsonUtil.getBoolean(autoBuyJson, "result")) {
            boolean autoSubscribe = JsonUtil.getBoolean(autoBuyJson, "autoSubscribe");
            if (autoSubscribe) {
                pd = ProgressDialog.show(getActivity(), getString(R.string.dialog_title), getString(R.string.autosubscribe_canceling), true, true);
                autoSyncThread = new StringSyncThread(handler, "/book/cancel/auto/subscribe/" + bookId, WHAT_BOOK_AUTO_BUY_CHANGE);
                autoSyncThread.execute(EnumMethodType.POST);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.dialog_title_friendly);
                builder.setMessage(R.string.open_auto_buy_message);
                builder.setPositiveButton("开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pd = ProgressDialog.show(getActivity(), getString(R.string.dialog_title), getString(R.string.autosubscribe_oking), true, true);
                        autoSyncThread = new StringSyncThread(handler, "/book/add/auto/subscribe/" + bookId, WHAT_BOOK_AUTO_BUY_CHANGE);
                        autoSyncThread.execute(EnumMethodType.POST);
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        } else if ("ac-62".equals(JsonUtil.getString(autoBuyJson, "code"))) {
            LemonToast.showToast(R.string.login_before_auto_buy);
            forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN_AUTO_BUY);
        } else {
            String msg = JsonUtil.getString(autoBuyJson, "message");
            if (StringUtil.strIsNull(msg)) {
                msg = "自动订阅设置失败";
            }
            LemonToast.showToastCenter(msg);
        }
    }


    /**
     * Fills the recommendation list from the cached reply with layout type Layout_4. With no
     * cached data the list is left as it was.
     */
    public void createEndRecommendPage() {
        JSONArray array = getChapterEndRecommandLocalData();
        int[] types = {LayoutFactory.Layout_4};
        if (array != null) {
            layoutFactory.createPage(array, types, chapterEndRecommendListView, true);
        }
    }

    /**
     * Returns the cached data array only when the cached reply has result true and a non-empty
     * data array, and null otherwise.
     */
    public JSONArray getChapterEndRecommandLocalData() {
        String res = StringHelper.loadCacheString(chapterEndRecommandUrl);
        if (res == null) {
            return null;
        } else {
            JSONObject json = JsonUtil.getJSONObject(res);
            if (JsonUtil.getBoolean(json, "result")) {
                JSONArray jsonArray = JsonUtil.getJSONArray(json, "data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    return jsonArray;
                }
            }
            return null;
        }
    }

    /**
     * Slides the read view out and the recommendation layout in, marks it shown, and colours it
     * for night mode or the current theme. The heading switches to the finished-book text when the
     * book's finished flag is 1.
     */
    public boolean showEndRecommendPageLayout() {
        comments.setVisibility(View.INVISIBLE);
        readView.setVisibility(View.INVISIBLE);
        chapterEndRecommendLayOut.setVisibility(View.VISIBLE);
        readView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out));
        chapterEndRecommendLayOut.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in));
        openStatusView.setVisibility(View.INVISIBLE);
        isChEndRecommedShow = true;
        if (currentBook != null && currentBook.getFinished() == 1) {
            chEndTextView.setText(R.string.chapter_end_rec_is_finished);
        }
        if (isAdded()) {
            if (theme != null) {
                if (ConfigService.getIntValue("config_read_model") == DAY_MODEL_NIGHT) {
                    chapterEndRecommendLayOut.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.read_font_night_bg_color));
                    chapterEndRecommendListView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.read_font_night_bg_color));
                } else {
                    chapterEndRecommendLayOut.setBackgroundColor(ContextCompat.getColor(getContext(), theme.getFontBgColor()));
                    chapterEndRecommendListView.setBackgroundColor(ContextCompat.getColor(getContext(), theme.getFontBgColor()));
                }
            }
        }
        return true;
    }

    /**
     * Reverses showEndRecommendPageLayout. All four stored touch coordinates become 10000, so
     * their difference is 0 until a new gesture records real values.
     */
    public boolean hideEndRecommendPageLayout() {
        downX = 10000;
        upX = 10000;
        downY = 10000;
        upY = 10000;
        comments.setVisibility(View.INVISIBLE);
        readView.setVisibility(View.VISIBLE);
        readView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in));
        chapterEndRecommendLayOut.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out));
        chapterEndRecommendLayOut.setVisibility(View.INVISIBLE);
        openStatusView.setVisibility(View.INVISIBLE);
        isChEndRecommedShow = false;
        return true;
    }


    /**
     * Used by the recommendation layout and its list. A release more than 8 pixels from the press
     * counts as a swipe, and a rightward swipe while the layout is shown returns to the chapter.
     * Example: press at 100 and release at 150 give a distance of 50 to the right, so the page
     * goes back. The event is always consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                int dis = (int) ((downX - upX));
                if (Math.abs(dis) > 8) {
                    if (downX < upX) {
                        // 向右滑动，回到上一页
                        if (isChEndRecommedShow) {
                            hideEndRecommendPageLayout();
                            drawOnView(readView.getViewPager().getUnUseView(), -1);
                            pageShownAtIndex(-1);
                        }
                    }
                }
        }
        return true;
    }


    /**
     * 点击了阅读页面的自动订阅按钮
     */
    @Override
    void ReadViewAutoBuyClicked() {
        LogUtil.logd(TAG, "--->点击了阅读页面的自动订阅按钮");
        initAutoBuyStatus();
    }

    /**
     * While a menu is showing, a tap only dismisses it; otherwise the page turns with the
     * animation flags of the current effect.
     */
    public void showNext() {
        if (readView.isShowing()) {
            readView.dismiss();
        } else {
            readView.showPage(true, showCurAnimation(), showNextAnimation());
        }
    }

    public void showPrev() {
        if (readView.isShowing()) {
            readView.dismiss();
        } else {
            readView.showPage(false, showCurAnimation(), showNextAnimation());
        }
    }

    /**
     * Reached on the last page of the last chapter: the recommendation page replaces the text and
     * read-aloud stops.
     */
    @Override
    void currentIsLastChapterLastPage() {
        showEndRecommendPageLayout();
        createEndRecommendPage();
        if (isTTSOpened) {
            onClickTTSQuit();
        }
    }

    /**
     * Registers receivers for battery, minute ticks, phone state, sent danmaku, local
     * notifications and notification buttons; onDestroy unregisters the same six.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        activity.registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        activity.registerReceiver(phoneReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        activity.registerReceiver(sendDanmakuReceiver, new IntentFilter("action_send_danmaku_complete"));
        activity.registerReceiver(localReceiver, new IntentFilter("local_notify"));
        activity.registerReceiver(ttsNotificationReceiver, new IntentFilter(ACTION_BUTTON));
    }

    /**
     * Handles danmaku sent from SendBarrageActivity. When danmaku are open, it starts the view if
     * needed and shows the text 10 ms after the current time in white (-1). The avatar is the
     * user's stored icon, prefixed with the image domain and with the @!us substring removed.
     */
    private class SendDanmakuReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String content = bundle.getString("content");
            if (StringUtil.strNotNull(content) && isDanmakuOpened) {
                if (mDanmakuView.isPrepared() && !isDanmakuStarted) {
                    mDanmakuView.start();
                    isDanmakuStarted = true;
                }
                String headerUrl = ConfigService.getStringValue("userIcon");
                if (StringUtil.strNotNull(headerUrl)) {
                    headerUrl = Constants.IMG_SERVER_DOMAIN + headerUrl;
                }
                if (StringUtil.strNotNull(headerUrl)) {
                    headerUrl = headerUrl.replace("@!us", "");
                }
                addDanmaKuShowTextAndImage(false, content, headerUrl, 10, -1);
            }
        }
    }


    /**
     * Percentage from the battery broadcast: level 45 with scale 50 gives 90, and missing extras
     * give 0.
     */
    private class ReadBatteryReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 100);
            int power = level * 100 / scale;
            batteryView.setPower(power);
        }
    }

    private class ReadTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setTime(getNowTime());
        }
    }

    /**
     * SHELF_SHOW_ADD_END refreshes the follow button; other types are ignored.
     */
    private class ReadLocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            EnumLocalTType type = EnumLocalTType.getEnum(intent.getIntExtra("type", 0));
            if (type != null) {
                switch (type) {
                    case SHELF_SHOW_ADD_END:
                        initBookFollowStatus();
                        break;
                }
            }
        }
    }

    /**
     * The footer shows followed exactly when the book exists in the local book store.
     */
    private void initBookFollowStatus() {
        if (readView != null) {
            ReadFooterView popFooterView = readView.getPopFooterView();
            Book book = BookService.getBook(bookId);
            if (book != null) {
                popFooterView.setFollow(true);
            } else {
                popFooterView.setFollow(false);
            }
        }
    }

    /**
     * Only logs call state; reading and speech are not changed here.
     */
    private class PhoneListenerReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {

            // 呼出电话
            System.out.println("action" + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                String phoneNumber = intent
                        .getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                Log.d(TAG, "call OUT:" + phoneNumber); // 拨打电话
            } else {
                // 来电
                TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                switch (tm.getCallState()) {

                    case TelephonyManager.CALL_STATE_RINGING:
                        Log.i(TAG, "RINGING :" + intent.getStringExtra("incoming_number"));
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Log.i(TAG, "incoming ACCEPT :" + intent.getStringExtra("incoming_number"));
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        Log.i(TAG, "incoming IDLE");
                        break;

                }
            }
        }
    }

    /**
     * 初始化书籍自动订阅状态
     */
    private void initAutoBuyStatus() {
        // The reply returns as WHAT_BOOK_AUTO_BUY_STATUS and fills autoBuyJson.
        autoStatusSyncThread = new StringSyncThread(handler, "/book/check/auto/subscribe/" + bookId, WHAT_BOOK_AUTO_BUY_STATUS);
        autoStatusSyncThread.execute();
    }

    /**
     * Starts the recommendation and auto-subscribe requests and the share listener. If no book was
     * passed in, it then rebuilds currentBook from the cached book-detail reply.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadChapterEndRecommandData();
        initAutoBuyStatus();
        initShareListener();
        if (currentBook == null) {
            String url = getBookUrl(bookId);
            String s = StringHelper.loadCacheString(url);
            JSONObject jo = JsonUtil.getJSONObject(s);
            JSONObject bookJson = JsonUtil.getJSONObject(jo, "book");
            currentBook = BookService.getBook(bookJson);
        }
    }

    private String getBookUrl(int bookId) {
        return NetUtil.getBookRelUrl(bookId);
    }

    private void initShareListener() {
        ReadMoreView readMoreView = readView.getReadMoreView();
        if (readMoreView != null && currentBook != null && isAdded()) {
            readMoreView.setShareBookListener(new ShareBookListener(getActivity(), currentBook));
        }
    }

    /**
     * resultCode 1 from any started activity triggers a fresh auto-subscribe check. Returning from
     * the download screen reloads the downloaded-chapter ids for the drawer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            initAutoBuyStatus();
        }
        switch (requestCode) {
            case REQUEST_CODE_CHAPTER_DOWNLOAD:
                new GetDownloadedChapterThread().start();
                break;

        }
    }

    /**
     * Fades the reply hint in over 800 ms, keeps it for 3 s, fades it out over 800 ms and then
     * removes it from layout.
     */
    public void notifyReplyTips() {

        AlphaAnimation aa = new AlphaAnimation(0f, 1f);
        aa.setFillEnabled(true);
        aa.setFillAfter(true);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                chapter_reply_nofity.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final AlphaAnimation aa = new AlphaAnimation(1f, 0);
                aa.setInterpolator(new AccelerateInterpolator());
                aa.setFillEnabled(true);
                aa.setFillAfter(true);
                aa.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        chapter_reply_nofity.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                aa.setDuration(800);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chapter_reply_nofity.startAnimation(aa);
                    }
                }, 3000);
            }
        });
        aa.setInterpolator(new AccelerateInterpolator());
        aa.setDuration(800);
        chapter_reply_nofity.startAnimation(aa);
    }


    /**
     * Moves the read view up by 60 percent of the drag and centres the hint in the gap. Example: a
     * 150 px drag gives offset 90, so the read view gets top margin -90 and bottom margin 90. The
     * hint sits at screenHeight - 85, and since 90 is below 120 it shows the close text. Negative
     * drags give 0.
     */
    public void changeReadViewPosition(GestureDirection.GestureInfo gi) {
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) readView.getLayoutParams();
        RelativeLayout.LayoutParams rl2 = (RelativeLayout.LayoutParams) openStatusView.getLayoutParams();
        int offsetY;
        if (gi.offsetY >= 0) {
            offsetY = (int) ((float) gi.offsetY * ratio);
        } else {
            offsetY = 0;
        }
        rl.setMargins(0, -offsetY, 0, offsetY);
        rl2.setMargins(0, this.screenHeight - offsetY + (offsetY - this.openStatusHeight) / 2, 0, 0);
        readView.setLayoutParams(rl);
        openStatusView.setLayoutParams(rl2);
        if (offsetY < this.noticeOpenHeight) {
            setStatusText(REPLY_STATUS_CLOSE);
        } else {
            setStatusText(REPLY_STATUS_OPEN);
        }
    }

    /**
     * 点击菜单字体上下按钮
     */
    @Override
    public void clickFontAdd() {
        changeFontSize(true);
    }

    @Override
    public void clickFontSub() {
        changeFontSize(false);
    }

    @Override
    public int getFontSize() {
        return fontSize;
    }

    /**
     * 设置亮度
     */
    @Override
    public void changeLight(int light) {
        // Any manual brightness change turns off following the system and updates that switch.
        super.changeLight(light);
        boolean followSystem = ConfigService.getBooleanValue("config_read_follow_system_light", true);
        if (followSystem) {
            ConfigService.saveValue("config_read_follow_system_light", false);
            readView.setSystem(false);
        }
    }

    /**
     * true hands brightness back to the system with -1. false applies the stored brightness,
     * default DEF_LIGHT, to the window and the slider.
     */
    @Override
    public void clickSystem(boolean isJustSystem) {
        if (isJustSystem) {
            ScreenBrightnessManager.setBrightness(getActivity(), -1.0f, false);
        } else {
            int brightness = ConfigService.getIntValue("config_read_brightness", DEF_LIGHT);
            ScreenBrightnessManager.setBrightness(getActivity(), brightness, false);
            readView.setBrightness(brightness);
        }
        ConfigService.saveValue("config_read_follow_system_light", isJustSystem);
    }

    /**
     * 切换皮肤
     */
    @Override
    public void switchTheme(ReadFontView.EnumReadTheme theme) {
        // Choosing a theme always returns to day mode. It then recolours the page, status bar,
        // danmaku area, close icon and drawer before laying the chapter out again.
        LogUtil.logd(TAG, "切换至主题" + theme);
        ConfigService.saveValue("config_read_theme", theme.getId());
        ConfigService.saveValue("config_read_model", DAY_MODEL_DAY);
        if (isAdded()) {
            fontColor = ContextCompat.getColor(getContext(), theme.getFontColor());
        }
        readView.changeReadMode(DAY_MODEL_DAY);
        this.theme = theme;
        readView.setReadTheme(theme);
        timeTextView.setTextColor(this.fontColor);
        batteryView.setColor(this.fontColor);
        layout_danmakuContainer.setBackgroundColor(ContextCompat.getColor(getContext(), theme.getDanmakuBgColor()));
        imageView_closeDanmaku.setColorFilter(ContextCompat.getColor(getContext(), theme.getMenuTintColor()));
        epListAdapter.setTheme(theme);
        epListAdapter.notifyDataSetChanged();
        if (isAdded()) {
            drawerContainer.setBackgroundColor(ContextCompat.getColor(getContext(), theme.getFontBgColor()));
            textView_name.setTextColor(ContextCompat.getColor(getContext(), theme.getFontColor()));
        }
        setDayModelStatus();
        dealContent(false);
    }


    /**
     * 切换间距
     */
    @Override
    public void switchSpacing(ReadFontView.EnumReadVerticalSpacing spacing) {
        // Spacing changes the line layout, so dealContent(false) repaginates the chapter.
        LogUtil.logd(TAG, "切换至间距" + spacing);
        ConfigService.saveValue("config_read_vertical_spacing", spacing.getId());
        vSpacing = spacing;
        readView.setReadVerticalSpacing(spacing);
        dealContent(false);
        System.out.println("--->height = " + height);
    }

    /**
     * 切换屏幕超时的时长
     */

    @Override
    public void switchScreenTimeOut(ReadFontView.EnumReadScreenTimeOut timeOut) {
        // Only TIMEOUT3 keeps the screen on; the other choices clear the flag and leave the
        // timeout to the system.
        LogUtil.logd(TAG, "切换至时间" + timeOut);
        switch (timeOut) {
            case TIMEOUT0:
                getActivity().getWindow().clearFlags(
                        android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case TIMEOUT1:
            case TIMEOUT2:
                getActivity().getWindow().clearFlags(
                        android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case TIMEOUT3:
                getActivity().getWindow().addFlags(
                        android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
        }
        ConfigService.saveValue("config_read_TIMEOUT", timeOut.getId());
        readView.setScreenTimeOut(timeOut);
    }

    /**
     * The effect stored here decides isSlideNextView, showCurAnimation and showNextAnimation.
     */
    @Override
    public void switchEffect(ReadFontView.EnumReadEffect effect) {
        LogUtil.logd(TAG, "切换至效果" + effect);
        this.effect = effect;
        ConfigService.saveValue("config_read_EFFECT", effect.getId());
        readView.setEffect(effect);
    }

    /**
     * 返回
     */
    @Override
    public void clickBack() {
        // Closes menus and dialogs, then counts chapters read. Until the event has been sent, the
        // stored count grows by this session's chapterIds. Once stored count plus session reaches
        // 10, the custom analytics event fires and a saved flag stops later sends; for example, 7
        // stored plus 4 gives 11.
        readView.dismiss();
        if (shareBookDialog != null) {
            shareBookDialog.dismiss();
        }
        showfinishSaleView(false);
        if (chapterIds != null) {
            int currSize = chapterIds.size();
            boolean hasUploaded = ConfigService.getBooleanValue("config_upload_chapter_read_count", false);
            if (!hasUploaded) {
                int count = ConfigService.getIntValue("config_chapter_read_count");
                System.out.println("--->读过 之前=" + count);
                System.out.println("--->读过 之后=" + (count + currSize));
                if (count + currSize < 10) {
                    ConfigService.saveValue("config_chapter_read_count", currSize + count);
                } else {
                    TalkingDataAppCpa.onCustEvent1();
                    ConfigService.saveValue("config_upload_chapter_read_count", true);
                    System.out.println("--->读过 发送事件");
                }
            } else {
                System.out.println("--->读过 已发送过事件");
            }
            // After reading at least one chapter of a book that is not followed, the activity's
            // follow dialog is shown, and the return skips finish.
            if (currSize >= 1) {
                if (!hasFollowedCurrentBook(bookId)) {
                    ReadActivity activity = (ReadActivity) getActivity();
                    activity.followBookDialog();
                    return;
                }
            }
        }
        activity.finish();
    }

    @Override
    public void clickReview() {
        Intent it = new Intent(getActivity(), ReviewListActivity.class);
        it.putExtra("objectId", bookId);
        it.putExtra("name", bookName);
        it.putExtra("objectType", 2);
        startActivity(it);
    }

    /**
     * 点击关注
     */
    @Override
    public void clickFollow() {
        // Acts as a toggle: a book found in the local store is unfollowed, otherwise it is
        // followed.
        if (!isLogin()) {
            LemonToast.showToast(R.string.login_before_follow);
            forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN_FOLLOW);
        } else {
            Book book = BookService.getBook(bookId);
            if (book == null) {
                follow();
            } else {
                delFollow();
            }
        }

    }

    /**
     * POSTs the book id to the shelf-add endpoint; the reply returns as WHAT_BOOK_FOLLOW.
     */
    private void follow() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("bookId", bookId);
        pd = ProgressDialog.show(getActivity(), getString(R.string.dialog_title), getString(R.string.follow_waiting), true, true);
        followSyncThread = new StringSyncThread(handler, "/home/shelf/add", WHAT_BOOK_FOLLOW, param);
        followSyncThread.execute(EnumMethodType.POST);
    }

    /**
     * POSTs the book id to the shelf-delete endpoint; the reply returns as WHAT_BOOK_DEL_FOLLOW.
     */
    private void delFollow() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("bookId", bookId);
        pd = ProgressDialog.show(getActivity(), getString(R.string.dialog_title), getString(R.string.del_follow_waiting), true, true);
        followSyncThread = new StringSyncThread(handler, "/home/shelf/del", WHAT_BOOK_DEL_FOLLOW, param);
        followSyncThread.execute(EnumMethodType.POST);
    }


    /**
     * 点击更多
     */
    @Override
    public void clickMore() {
        // Toggles the more menu. Opening it hides the footer; closing it brings the footer back
        // only while the action bar is still showing.
        PopupWindow popMoreWindow = readView.getPopMoreWindow();
        PopupWindow popFooter = readView.getPopFooter();
        PopupWindow popActionBar = readView.getPopActionBar();
        if (popMoreWindow != null) {
            if (popMoreWindow.isShowing()) {
                popMoreWindow.dismiss();
                if (popFooter != null && popActionBar != null) {
                    if (popActionBar.isShowing()) {
                        popFooter.showAtLocation(readView, Gravity.BOTTOM, 0, 0);
                    }
                }
            } else {
                popMoreWindow.showAtLocation(readView, Gravity.BOTTOM, 0, 0);
                if (popFooter != null) {
                    popFooter.dismiss();
                }
            }
        }
    }

    /**
     * 点击中间
     */
    @Override
    public void clickMiddle() {
        dismiss(readView.getPopMoreWindow());
    }


    /**
     * 取消
     */
    @Override
    public void clickCancelBtn() {
        // Same closing path as the closing branch of clickMore.
        PopupWindow popMoreWindow = readView.getPopMoreWindow();
        PopupWindow popFooter = readView.getPopFooter();
        PopupWindow popActionBar = readView.getPopActionBar();
        if (popMoreWindow != null) {
            popMoreWindow.dismiss();
            if (popFooter != null && popActionBar != null) {
                if (popActionBar.isShowing()) {
                    popFooter.showAtLocation(readView, Gravity.BOTTOM, 0, 0);
                }
            }
        }
    }


    /**
     * 点击加入书架
     */
    @Override
    public void clickAddShelf() {
        clickFollow();
    }

    /**
     * 切换段落评论显示
     */
    @Override
    public void clickShowPara() {
        // Flips the paragraph-comment setting, which through setShowPara also switches danmaku on
        // or off. It then reloads content so the badges appear or disappear.
        boolean showPara = ConfigService.getBooleanValue("config_read_show_para_comment", false);
        setShowPara(!showPara);
        ConfigService.saveValue("config_read_show_para_comment", !showPara);
        reloadContent();
    }

    /**
     * Drives isDanmakuEnabled, so paragraph badges and danmaku both follow this one setting.
     */
    public void setShowPara(boolean showPara) {
        isDanmakuEnabled = showPara;
        readView.getReadMoreView().setShowParaSelected(showPara);
    }

    /**
     * Steps the font by 3 within minFontSize..maxFontSize. An in-range size is saved, pushed to
     * the read view and repaginated. A step past a bound sets fontSize to that bound and shows a
     * toast, without saving or repaginating; 45 + 3 with a maximum of 46 leaves 46 and the max
     * toast.
     */
    private void changeFontSize(boolean increase) {
        if (!isNoPageList() && isPagingAvailable()) {
            int step = 3;
            int fSize;
            if (increase) {
                fSize = fontSize + step;
            } else {
                fSize = fontSize - step;
            }

            if (fSize > maxFontSize) {
                fontSize = maxFontSize;
                LemonToast.showToastCenter(R.string.font_size_max_error);
            } else if (fSize < minFontSize) {
                fontSize = minFontSize;
                LemonToast.showToastCenter(R.string.font_size_min_error);
            } else {
                fontSize = fSize;
                ConfigService.saveValue("config_read_font_size", fontSize);
                readView.setFontSize(fontSize);
                dealContent(false);
            }
        }
    }


    private TextView textView_name;
    private ImageView button_reverse;

    /**
     * Schedules the chapter's danmaku. Item i waits (length × 5 + 800) × i plus up to 799 ms of
     * jitter, and null text counts as length 10. The third item with 20 characters gets 1800 plus
     * 0 to 799 ms. timeAdditional keeps the last delay so onLoadDanmakuEndCompleted schedules
     * after it.
     */
    @Override
    void onLoadDanmakuCompleted(JSONArray array) {
        timeAdditional = 0;
        if (isDanmakuOpened && mDanmakuView != null) {
            if (mDanmakuView.isPrepared() && !isDanmakuStarted) {
                mDanmakuView.start();
                isDanmakuStarted = true;
                System.out.println("--->弹幕 执行start");
            }
            if (array == null || array.length() == 0) {
                return;
            }
            if (!mDanmakuView.isShown()) {
                mDanmakuView.show();
            }
            Random random = new Random();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = JsonUtil.getJSONObject(array, i);

                String content = JsonUtil.getString(obj, "content");
                String headerUrl = JsonUtil.getString(obj, "iconUrlSmall");
                int timeX = 10;
                if (content != null) {
                    timeX = content.length();
                }
                int time = timeX * 5 + 800;
                time = time * i + random.nextInt(800);
                timeAdditional = time;
                addDanmaKuShowTextAndImage(false, content, headerUrl, time, getRandomColor(random));
            }
            System.out.println("--->添加全部弹幕完毕");
        }
    }

    /**
     * Delay of the last chapter danmaku, reset to 0 at the start of each load.
     */
    private int timeAdditional = 0;

    private int[] colorArray = new int[]{
            Color.RED, Color.GREEN,
            Color.BLUE, Color.YELLOW,
            Color.MAGENTA, Color.WHITE, Color.CYAN};

    /**
     * Picks one of the seven colours uniformly; white is the fallback.
     */
    private int getRandomColor(Random random) {
        int index = random.nextInt(colorArray.length);
        int color = Color.WHITE;
        try {

            color = colorArray[index];
        } catch (Exception e) {

        }


        return color;
    }

    /**
     * Chapter-end comments follow the chapter danmaku: item i waits i × (900 to 1399 ms) plus
     * timeAdditional. Item 3 with a random draw of 100 waits 3000 ms plus timeAdditional.
     */
    @Override
    void onLoadDanmakuEndCompleted(JSONArray array) {
        if (isDanmakuOpened && mDanmakuView != null) {
            System.out.println("--->isPrepared=" + mDanmakuView.isPrepared() + ",isDanmakuStarted=" + isDanmakuStarted);
            if (mDanmakuView.isPrepared() && !isDanmakuStarted) {
                mDanmakuView.start();
                isDanmakuStarted = true;
                System.out.println("--->章末 执行start");
            }
            if (array == null || array.length() == 0) {
                return;
            }
            if (!mDanmakuView.isShown()) {
                mDanmakuView.show();
            }
            Random random = new Random();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = JsonUtil.getJSONObject(array, i);

                String content = JsonUtil.getString(obj, "content");
                String headerUrl = JsonUtil.getString(obj, "iconUrlSmall");

                int timeX = random.nextInt(500) + 900;
                timeX = timeX * i;
                addDanmaKuShowTextAndImage(false, content, headerUrl, timeX + timeAdditional, getRandomColor(random));
            }
            System.out.println("--->添加章末评论完毕");
        }
    }

    /**
     * Appends count records keyed by paragraph MD5 to countInfoList, then repaginates so
     * drawCommentCount can show them. The list is not cleared before new entries are added.
     */
    @Override
    void onLoadDanmakuCountCompleted(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = JsonUtil.getJSONObject(array, i);
            DanmakuCountInfo info = new DanmakuCountInfo();
            info.count = JsonUtil.getInt(obj, "count");
            info.hostId = JsonUtil.getInt(obj, "hostId");
            info.pmd5 = JsonUtil.getString(obj, "pmd5");
            countInfoList.add(info);
        }
        System.out.println("---->countInfoList 大小=" + countInfoList.size());
        dealContent(false);
    }

    /**
     * Hides the loading view first. On success the returned danmaku appears at once in white and
     * the send popup is closed and cleared. On ac-62, or when not logged in, the login screen
     * opens. Otherwise the server message or a default failure text is shown.
     */
    @Override
    void onSendDanmakuCompleted(JSONObject json) {
        System.out.println("--->发送章节弹幕返回=" + json);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        String message = JsonUtil.getString(json, "message");
        String code = JsonUtil.getString(json, "code");
        if (JsonUtil.getBoolean(json, "result")) {
            if (mDanmakuView.isPrepared() && !isDanmakuStarted) {
                mDanmakuView.start();
                isDanmakuStarted = true;
            }
            JSONObject o = JsonUtil.getJSONObject(json, "data");
            String content = JsonUtil.getString(o, "content");
            String headerUrl = JsonUtil.getString(o, "iconUrlSmall");

            addDanmaKuShowTextAndImage(false, content, headerUrl, 10, Color.WHITE);
            LemonToast.showToast("发送成功");
            if (popSendDanmaku != null) {
                popSendDanmaku.dismiss();
            }
            if (readView.getPopSendDanmakuView() != null) {
                readView.getPopSendDanmakuView().clearEditText();
            }
        } else if ((StringUtil.strNotNull(code) && "ac-62".equals(code)) || (!ReaderApplication.getInstance().userIsLogin())) {
            LemonToast.showToast("请先登录");
            if (isAdded()) {
                Intent it = new Intent(getActivity(), UserLoginActivity.class);
                startActivityForResult(it, 2);
            }
        } else if (StringUtil.strNotNull(message)) {
            LemonToast.showToast(message);
        } else {
            LemonToast.showToast("发送失败");
        }
    }

    /**
     * Parses the list's content field, serializes it and parses it again for the adapter. The list
     * is reversed if the user chose reversed order. The bytes are stored asynchronously for the
     * offline path in onCreateView, and any failure shows the error view.
     */
    @Override
    void onLoadChapterListCompleted(String json) {
        System.out.println("--->章节目录下载完毕");
        JSONObject jo = JsonUtil.getJSONObject(json);
        if (JsonUtil.getBoolean(jo, "result")) {
            JSONObject list = JsonUtil.getJSONObject(jo, "list");
            String bContent = JsonUtil.getString(list, "content");
            ChapterProto proto = BookContentService.parseContent(bContent);
            if (proto != null) {
                byte[] content = proto.toByteArray();
                if (content != null && epListAdapter != null) {
                    ChapterProto chapterProto = ChapterProto.parseFrom(content);
                    if (chapterProto != null) {
                        if (isChapterReversed) {
                            reverseChapterList(chapterProto);
                        }
                        epListAdapter.setChapterProto(chapterProto);
                        epListAdapter.notifyDataSetChanged();
                        dealChapterListPosition(!isChapterReversed);
                    }
                }
                BookContent bookContent = new BookContent();
                bookContent.setBookId(bookId);
                bookContent.setContent(content);
                BookContentService.setBookContentAsync(bookContent);
            } else {
                showChapterListErrorView();
            }
        } else {
            showChapterListErrorView();
        }
    }

    /**
     * Highlights the current chapter. In normal order, unless the list was opened by a chapter
     * tap, it expands the volume holding currChapterId and selects that chapter, falling back to
     * the first volume. In reversed order the first volume is shown. A match returns at once,
     * before clickChapter is cleared.
     */
    private void dealChapterListPosition(boolean isPositiveList) {
        LogUtil.logd(TAG, "执行 dealChapterListPosition  " + isPositiveList);
        if (epListAdapter != null && expandableListView != null) {
            epListAdapter.setCurrChapterId(currChapterId);
            epListAdapter.notifyDataSetChanged();
            ChapterProto chapterProto = epListAdapter.getChapterProto();
            if (chapterProto != null) {
                if (chapterProto.getVolumeCount() != 0) {
                    if (isPositiveList) {
                        if (!clickChapter) {
                            boolean find = false;
                            for (int gi = 0; gi < chapterProto.getVolumeCount(); gi++) {
                                ChapterProto.Volume v = chapterProto.getVolume(gi);
                                if (v != null) {
                                    for (int ci = 0; ci < v.getChapterCount(); ci++) {
                                        ChapterProto.Chapter c = v.getChapter(ci);
                                        if (c != null && c.getChapterId() == currChapterId) {
                                            expandableListView.expandGroup(gi);
                                            expandableListView.setSelectedChild(gi, ci, true);
                                            return;
                                        }
                                    }
                                }
                            }
                            if (!find) {
                                expandableListView.expandGroup(0);
                                expandableListView.setSelectedGroup(0);
                            }
                        }
                    } else {
                        expandableListView.expandGroup(0);
                        expandableListView.setSelectedGroup(0);
                    }
                    clickChapter = false;
                }
            }

        }
    }

    @Override
    void onDealError(JSONObject json) {
        dealChapterListPosition(true);
    }

    /**
     * 点击中间显示隐藏菜单
     */
    @Override
    public void middleTap() {
        middleSingleTap();
    }

    /**
     * 是否滑动下一页
     */
    @Override
    public boolean isSlideNextView() {
        // EFFECT0 slides in and animates the next page, and EFFECT3 turns without the current-page
        // animation.
        return effect == ReadFontView.EnumReadEffect.EFFECT0;
    }

    /**
     * 是否执行动画
     */
    @Override
    public boolean showCurAnimation() {
        return effect != ReadFontView.EnumReadEffect.EFFECT3;
    }

    /**
     * 是否显示下一页
     */
    @Override
    public boolean showNextAnimation() {
        return effect == ReadFontView.EnumReadEffect.EFFECT0;
    }

    /**
     * 点击重试
     */
    @Override
    public void clickRetry() {
        // Acts on the error recorded for the page: reload, login, the money screen, a paid
        // purchase, a short-book purchase, a new download, or the app settings screen when storage
        // cannot be read. When offline it only shows a toast.
        if (isNetworkConnected()) {
            switch (errorCodeType) {
                case NONE:
                    buyChapter(false);
                    break;
                case NO_LOGIN:
                    Intent it = new Intent(getActivity(), UserLoginActivity.class);
                    startActivityForResult(it, 2);
                    break;
                case PAY_NO_MONEY:
                case PAY_NO_MONEY_SHORT_BOOK:
                    Intent moneyIntent = new Intent(getActivity(), MoneyActivity.class);
                    startActivityForResult(moneyIntent, 1);
                    break;
                case PAY_NEED:
                case NO_OBJECT:
                case PAY_FAIL:
                    isFirstLoad = true;
                    buyChapter(true);
                    break;
                case PAY_NEED_SHORT_BOOK:
                case PAY_FAIL_SHORT_BOOK:
                    isFirstLoad = true;
                    buyChapterShortBook();
                    break;
                case DOWNLOAD_CHAPTER_CONTENT_ERROR:
                case CHECK_CHAPTER_CONTENT_ERROR:
                    isFirstLoad = true;
                    buyChapter(false);
                    break;
                case CAN_NOT_READ_SDCARD:
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                    intent.setData(uri);
                    startActivity(intent);
                    break;
            }
        } else {
            LemonToast.showToastCenter(R.string.network_fail);
        }

    }


    @Override
    public void clickRetry2() {
        // After confirmation it sets isFirstLoad, buys with both flags true and updates the
        // auto-buy icon.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_friendly);
        builder.setMessage(R.string.open_auto_buy_message);
        builder.setPositiveButton("开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //自动下一章
                isFirstLoad = true;
                buyChapter(true, true);
                setAutoBuyImg(true);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }
    @Override
    public void clickBaoyue() {
        startActivity(new Intent(getActivity(), MonthlyDetailActivity.class));
    }

    @Override
    public void clickDazhe() {
        loading();
        buyFinishSaleBook(0);
    }

    @Override
    public void clickBale(int id) {
        Intent bale = new Intent(getActivity(), DiscountActivity.class);
        bale.putExtra("baleId", id);
        startActivity(bale);
    }

    /**
     * The close icon turns danmaku off and resizes the read view. The send area opens the send
     * screen when danmaku are open, and otherwise opens danmaku first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_danmaku_close:
                closeDanmaku(true);
                break;
            case R.id.layout_send_danmaku:
                if (isDanmakuOpened && isAdded()) {
                    Intent it = new Intent(getActivity(), SendBarrageActivity.class);
                    it.putExtra("chapterId", currChapterId);
                    startActivity(it);
                    getActivity().overridePendingTransition(R.anim.activity_anim_bottom_top, android.R.anim.fade_out);
                } else {
                    openDanmaku();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 得到当前页
     */
    @Override
    public Page getCurrentPage() {
        // Returns null when no pages are loaded or the pager index is past the end of the list.
        int currentIndex = readView.getReadViewPager().getCurrentIndex();
        return tempPageList != null && tempPageList.size() != 0
                && (tempPageList.size() > currentIndex) ? tempPageList.get(currentIndex) : null;

    }

    /**
     * Turns danmaku on: saves the choice, loads the chapter's danmaku and shrinks the read view to
     * make room. Its new height is screenHeight × readViewRatio, plus the top info height, twice
     * the top margin and the bottom margin.
     */
    private void openDanmaku() {
        isDanmakuOpened = true;
        ConfigService.saveValue("config_read_open_danmaku", true);
        getScreenHeight();
        loadDanmakuAll(currChapterId);
        height = (int) (screenHeight * readViewRatio);
        int readViewHeight = height + activity.getResources().getDimensionPixelSize(R.dimen.read_top_info_height)
                + (getResources().getDimensionPixelSize(R.dimen.read_view_top_margin)) * 2 + getResources().getDimensionPixelSize(R.dimen.read_view_bottom_margin);
        readView.setLayoutParams(getReadViewLPUp(readViewHeight));

        System.out.println("--->得到readViewHeight=" + readViewHeight);

        layout_danmakuContainer.setVisibility(View.VISIBLE);
        timeTextView.setTextColor(Color.parseColor("#FF999999"));
        textView_sendDanmaku.setText(R.string.send_danmaku);

    }

    /**
     * Turns danmaku off, clears and hides them, and gives the text back its full height:
     * screenHeight minus the top info height, twice the top margin and the bottom margin. Passing
     * false keeps the current read-view layout params.
     */
    private void closeDanmaku(boolean resizeReadView) {
        isDanmakuOpened = false;
        isDanmakuStarted = false;
        ConfigService.saveValue("config_read_open_danmaku", false);
        getScreenHeight();
        height = screenHeight
                - (activity.getResources().getDimensionPixelSize(R.dimen.read_top_info_height) + (activity.getResources().getDimensionPixelSize(R.dimen.read_view_top_margin))
                * 2 + activity.getResources().getDimensionPixelSize(R.dimen.read_view_bottom_margin));

        mDanmakuView.removeAllDanmakus(true);
        mDanmakuView.hide();
        theme.getFontColor();
        if (resizeReadView) {
            readView.setLayoutParams(getReadViewLPDown());
        }
        layout_danmakuContainer.setVisibility(View.GONE);
        timeTextView.setTextColor(this.fontColor);
        textView_sendDanmaku.setText(R.string.open_danmaku);
    }

    private ViewGroup.LayoutParams getDanmakuViewLPUp(int danmakuHeight) {
        RelativeLayout.LayoutParams lp_danmaku_up = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, danmakuHeight);
        lp_danmaku_up.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return lp_danmaku_up;
    }

    private ViewGroup.LayoutParams getBottomLPDown() {
        RelativeLayout.LayoutParams lp_bottomInfo_down = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp_bottomInfo_down.setMargins(0, 0, DensityUtil.dip2px(getActivity(), 20), DensityUtil.dip2px(getActivity(), 2));
        lp_bottomInfo_down.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp_bottomInfo_down.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return lp_bottomInfo_down;
    }

    private ViewGroup.LayoutParams getReadViewLPDown() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private ViewGroup.LayoutParams getReadViewLPUp(int readViewHeight) {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, readViewHeight);
    }

    private void setTime(String time) {
        timeTextView.setText(time);
    }

    private void showReadBottomInfo() {
        bottomInfoView.setVisibility(View.VISIBLE);
    }

    private void hideReadBottomInfo() {
        bottomInfoView.setVisibility(View.GONE);
    }

    /**
     * Clock text in 24-hour HH:mm form.
     */
    private String getNowTime() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(date);
    }

    /**
     * Asks for confirmation, then opens the download link from ADService in a viewing activity.
     */
    public void showDownLoadEndAdApkDailog() {
        JSONObject adJson = ADService.getReadPageEndAD();
        final String apkUrl = JsonUtil.getString(adJson, "url");
        String apkName = JsonUtil.getString(adJson, "name");
        if (isAdded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        Uri uri = Uri.parse(apkUrl);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.setTitle(R.string.dialog_title);
            builder.setMessage(String.format("确认下载%s吗？", apkName));
            builder.show();
        }
    }

    public boolean hasFollowedCurrentBook(int bookId) {
        return BookService.getBook(bookId) != null;
    }

    /**
     * FLAG_NOT_TOUCHABLE blocks every touch on the activity window until enableClick clears it.
     */
    public void disableClick() {
        if (isAdded()) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    public void enableClick() {
        if (isAdded()) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Runs before a forward turn. On the last page it looks up the next chapter's cache
     * synchronously and records whether it is missing. The turn is refused when that chapter is
     * uncached and a network error occurred or there is no connection; offline, the toast shows
     * once until a turn succeeds. An allowed turn adds currChapterId to chapterIds.
     */
    @Override
    public boolean hasNext(int currentIndex) {
        boolean isJumpIntoNextChapter = false;
        if (currentIndex >= pageList.size() - 1) {
            isJumpIntoNextChapter = true;
            System.out.println("--->hasNext 检测到翻到下一章...");
        } else {
            System.out.println("--->hasNext 检测到向下翻页...");
        }
        if (isJumpIntoNextChapter) {
            System.out.println("--->检测下一章cache...");
            long start = System.currentTimeMillis();
            ChapterResult chapterResult = ChapterService.getChapterContent(bookId, nextChapterId);
            long end = System.currentTimeMillis();
            System.out.println("--->检测下一章cache耗时=" + (end - start) + "毫秒");
            String chapterContent = chapterResult.getData();
            if (StringUtil.strIsNull(chapterContent)) {
                isNoNextCache = true;
                System.out.println("--->检测下一章cache...null=true");
            } else {
                isNoNextCache = false;
                System.out.println("--->检测下一章cache...null=false");
            }
        }
        boolean ok = false;
        System.out.println("--->hasNetWorkError=" + hasNetWorkError + ",isNoNextCache=" + isNoNextCache + ",isJumpIntoNextChapter=" + isJumpIntoNextChapter);
        if (hasNetWorkError && isJumpIntoNextChapter && isNoNextCache) {
            LogUtil.logd(TAG, "--->发生网络错误，没有下一章缓存，且发生翻章，不能翻页");
        } else if (!isNetworkConnected() && isJumpIntoNextChapter && isNoNextCache) {
            if (!isFirstEnd) {
                isFirstEnd = true;
                LemonToast.showToastCenter("请检查网络连接");
            }
        } else {
            isFirstEnd = false;
            if (currChapterId > 0) {
                chapterIds.add(currChapterId);
            }
            ok = true;
        }
        return ok;
    }

    /**
     * Suppresses repeated edge toasts. It is shared by hasNext and hasPrev and cleared by any
     * allowed turn.
     */
    private boolean isFirstEnd;

    /**
     * Backward counterpart of hasNext. At page 0 of the first chapter it refuses with a one-time
     * toast. Otherwise an uncached previous chapter blocks the turn after a network error or while
     * offline.
     */
    @Override
    public boolean hasPrev(int currentIndex) {
        boolean isJumpIntoPreChapter = false;
        if (currentIndex <= 0) {
            System.out.println("--->hasPrev 检测到翻到上一章...");
            isJumpIntoPreChapter = true;
        } else {
            System.out.println("--->hasPrev 检测到向前翻页");
        }
        if (isJumpIntoPreChapter) {
            System.out.println("--->检测上一章cache...");
            long start = System.currentTimeMillis();
            ChapterResult chapterResult = ChapterService.getChapterContent(bookId, preChapterId);
            long end = System.currentTimeMillis();
            System.out.println("--->检测上一章cache耗时=" + (end - start) + "毫秒");
            String chapterContent = chapterResult.getData();
            if (StringUtil.strIsNull(chapterContent)) {
                isNoPreCache = true;
                System.out.println("--->检测上一章cache...null=true");
            } else {
                isNoPreCache = false;
                System.out.println("--->检测上一章cache...null=false");
            }
        }
        boolean ok = false;
        if (currentIndex <= 0 && currChapterId == firstChapterID) {
            if (!isFirstEnd) {
                isFirstEnd = true;
                LemonToast.showToastCenter(R.string.first_page_yet);
            }
        } else {
            System.out.println("--->hasNetWorkError=" + hasNetWorkError + ",isNoPreCache=" + isNoPreCache + ",isJumpIntoPreChapter=" + isJumpIntoPreChapter + ",isNetworkConnected=" + isNetworkConnected());
            if (isJumpIntoPreChapter && isNoPreCache) {
                if (hasNetWorkError) {
                    LogUtil.logd(TAG, "--->发生网络错误，没有上一章缓存，且发生翻章，不能翻页");
                    return ok;
                } else if (!isNetworkConnected()) {
                    if (!isFirstEnd) {
                        isFirstEnd = true;
                        LemonToast.showToastCenter("请检查网络连接");
                    }
                    return ok;
                }
            }
            isFirstEnd = false;
            if (currChapterId > 0) {
                chapterIds.add(currChapterId);
            }
            ok = true;
        }
        return ok;
    }

    @Override
    public void drawOnView(View view, int forwardPageIndex) {
        drawOnView(view, forwardPageIndex, false);
    }

    /**
     * Lays out the page the pager will show and draws it on view. A negative index means the
     * previous chapter, read from cache and paginated, showing its last page unless showFirst asks
     * for page 0. An index inside pageList reuses the current chapter, and anything beyond means
     * page 0 of the next chapter. The result goes to tempPageList and becomes pageList in
     * pageShownAtIndex.
     */
    @Override
    public void drawOnView(View view, int forwardPageIndex, boolean showFirst) {
        System.out.println("--->执行 drawOnView " + forwardPageIndex);
        PageWorker worker;
        String content;
        String additional = "";
        int newPageIndex = forwardPageIndex;
        // chapterName is cleared first, so a chapter without cached extras shows no title.
        chapterName = "";
        Bitmap endADBitmap = getEndAdBitmap();
        if (forwardPageIndex < 0) {
            worker = getUnuseWorker();
            int preChapterTempId = preChapterId;
            // A stored previous id equal to the current one is zeroed, while this call still loads
            // with the copied value.
            if (preChapterTempId == currChapterId) {
                preChapterId = 0;
            }
            ChapterResult chapterResult = ChapterService.getChapterContent(bookId, preChapterTempId);
            System.out.println("--->获取章节ID = " + preChapterTempId + " 的内容，上翻");
            content = chapterResult.getData();
            ChapterCacheExtras extras = ChapterService.getChapterExtras(bookId, preChapterTempId);
            if (extras != null) {
                chapterName = extras.getTitle();
                additional = extras.getAdditional();
            } else {
                System.out.println("--->extras=null 2");
            }

            if (content != null) {
                isNoPreCache = false;
            } else {
                isNoPreCache = true;
            }
            // The reply count comes from the cached reply-count response, 0 without one, and is
            // passed to pagination.
            String replyStr = StringHelper.loadCacheString(getReplyCountUrl(preChapterTempId), false);
            JSONObject replyJson = JsonUtil.getJSONObject(replyStr);
            if (replyJson != null) {
                replyNum = JsonUtil.getInt(replyJson, "replyCount");
            } else {
                replyNum = 0;
            }
            tempPageList = PageManager.newDealContent(worker, chapterName, replyNum, content, additional, width, height, vSpacing, fontSize, endADBitmap, fontColor, theme);
            if (showFirst) {
                newPageIndex = 0;
            } else if (tempPageList.size() > 0) {
                newPageIndex = tempPageList.size() - 1;
            }
        } else if (forwardPageIndex < pageList.size()) {
            // Staying inside the chapter clears the network error flag that hasNext and hasPrev
            // check.
            hasNetWorkError = false;
            newPageIndex = forwardPageIndex;
            tempPageList = pageList;
            worker = getCurrWorker();
            ChapterCacheExtras extras = ChapterService.getChapterExtras(bookId, currChapterId);
            if (extras != null) {
                chapterName = extras.getTitle();
            }
        } else {
            System.out.println("--->drawOnView中检测到翻下一章");
            newPageIndex = 0;
            worker = getUnuseWorker();
            int nextChapterTempId = nextChapterId;
            if (nextChapterTempId == currChapterId) {
                nextChapterId = 0;
            }
            ChapterResult chapterResult = ChapterService.getChapterContent(bookId, nextChapterTempId);
            System.out.println("--->获取章节ID = " + nextChapterTempId + " 的内容，下翻");
            content = chapterResult.getData();
            if (content != null) {
                isNoNextCache = false;
            } else {
                isNoNextCache = true;
            }
            ChapterCacheExtras extras = ChapterService.getChapterExtras(bookId, nextChapterTempId);
            if (extras != null) {
                chapterName = extras.getTitle();
                additional = extras.getAdditional();
            } else {
                System.out.println("--->extras=null 3");
            }
            String replyStr = StringHelper.loadCacheString(getReplyCountUrl(nextChapterTempId), false);
            JSONObject replyJson = JsonUtil.getJSONObject(replyStr);
            if (replyJson != null) {
                replyNum = JsonUtil.getInt(replyJson, "replyCount");
            } else {
                replyNum = 0;
            }
            tempPageList = PageManager.newDealContent(worker, chapterName, replyNum, content, additional, width, height, vSpacing, fontSize, endADBitmap, fontColor, theme);
        }

        readView.setChapterName(chapterName);

        drawView(worker, view, tempPageList, newPageIndex, chapterName);
        // Lets clickPreChapter and clickNextChapter act again.
        isChapterLoadFinished = true;
    }

    /**
     * Fills a pager page. It sets page-number text such as 3/10 for index 2 of 10, the chapter
     * name on every page but the first, and the index as tag. It adds badges when danmaku are
     * enabled and next-page speech paragraphs when read-aloud is on. An empty list or out-of-range
     * index shows the loading state and disables read-aloud.
     */
    private void drawView(PageWorker worker, View view, List<Page> pageList, int forwardPageIndex, String currentName) {
        Log.d("drawView", "drawView index=" + forwardPageIndex);
        ReadPageView reader = (ReadPageView) view;
        if (pageList != null && pageList.size() != 0 && (pageList.size() > forwardPageIndex)) {
            readView.hideLogoText(false);
            readView.hideErrorView(false);
            readView.setTTSEnabled(true);
            Page page = pageList.get(forwardPageIndex);
            if (isDanmakuEnabled) {
                drawCommentCount(reader, page, currentName);
            }

            String pageName = "";
            if (forwardPageIndex == 0) {
                pageName = "";
            } else {
                pageName = currentName;
            }
            reader.getNameText().setText(pageName);
            String numTxt = (forwardPageIndex + 1) + "/" + pageList.size();
            reader.getNumText().setText(numTxt);
            reader.setTag(forwardPageIndex);
            reader.getPageView().setPageContent(worker, page);
            reader.getPageView().invalidate();
            if (isTTSOpened) {
                getTempTTSParagraph(page);
            }

        } else {
            showLoading(reader, false);
            readView.setTTSEnabled(false);
        }
    }

    /**
     * Builds tempParagraphList for a freshly drawn page, the way getTTSParagraph does. If the
     * first word does not start at 0, the first paragraph continues the one being spoken: it is
     * dropped, and its length is added to that paragraph's lastWord, so 30 + 12 = 42 moves the
     * turn point. If the old page ended on a whole paragraph, speech starts here at once.
     */
    private void getTempTTSParagraph(Page page) {
        boolean hasPreParagraph = false;
        tempParagraphList.clear();
        String str = "";
        int pageSize = page.getList().size();
        for (int i = 0; i < pageSize; i++) {
            Line line = page.getList().get(i);
            if (line.getLineString() != null) {
                // 首行不是从段首开始，说明与上一页的段落相连
                if (i == 0) {
                    Word word = line.getWlist().get(0);
                    if (word.getStart() != 0) {
                        hasPreParagraph = true;
                    }
                }
                if (line.isEnd()) {
                    str = str + line.getLineString();
                    TTSParagraph ttsParagraph = new TTSParagraph();
                    ttsParagraph.setContent(str);
                    ttsParagraph.setFullParagraph(true);
                    ttsParagraph.setLast(false);
                    ttsParagraph.setLastWord(str.length());
                    tempParagraphList.add(ttsParagraph);
                    str = "";
                } else {
                    str = str + line.getLineString();
                }
            }
            if (i == pageSize - 1) {
                if (!"".equals(str)) {
                    TTSParagraph ttsParagraph = new TTSParagraph();
                    ttsParagraph.setContent(line.getWlist().get(0).getContent());
                    ttsParagraph.setFullParagraph(false);
                    ttsParagraph.setLast(true);
                    ttsParagraph.setLastWord(str.length());
                    tempParagraphList.add(ttsParagraph);
                    str = "";
                }
            }
        }
        int length = tempParagraphList.size();
        if (length >= 1) {
            TTSParagraph ttsParagraph = tempParagraphList.get(length - 1);
            if (!ttsParagraph.isLast()) {
                ttsParagraph.setLast(true);
                ttsParagraph.setLastWord(ttsParagraph.getCountentLength());
            }
        }
        System.out.println("--->hasPreParagraph=" + hasPreParagraph);
        if (hasPreParagraph && tempParagraphList.size() > 0) {
            TTSParagraph newTTSParagraph = tempParagraphList.remove(0);
            System.out.println("--->本页与上页重复的段落内容是=" + newTTSParagraph + ",长度=" + newTTSParagraph.getLastWord());
            if (paragraphList.size() > 0) {
                TTSParagraph oldTTSParagraph = paragraphList.get(paragraphList.size() - 1);
                System.out.println("--->旧的段落内容=" + oldTTSParagraph + ",长度" + oldTTSParagraph.getLastWord());
                oldTTSParagraph.setLastWord(newTTSParagraph.getLastWord() + oldTTSParagraph.getLastWord());
                System.out.println("--->修改后的段落内容=" + oldTTSParagraph);
            }
            if (tempParagraphList.size() > 0) {
                if (paragraphList.size() > 0) {
                    TTSParagraph oldTTSParagraph = paragraphList.get(paragraphList.size() - 1);
                    // More paragraphs follow on this page, so the spoken paragraph is no longer
                    // last and its progress will not turn the page again.
                    oldTTSParagraph.setLast(false);
                    System.out.println("--->设置isLast = false,内容=" + oldTTSParagraph);
                }
            } else {
                // Nothing follows the continued paragraph, so the progress check may turn the page
                // once more when speech passes this page's text.
                canTurnPage = true;
            }
        }

        if (tempParagraphList.size() > 0) {
            if (isFullParagraphEnd) {
                isFullParagraphEnd = false;
                for (int i = 0; i < tempParagraphList.size(); i++) {
                    System.out.println("--->接下来段落" + i + "=" + String.valueOf(tempParagraphList.get(i)));
                }
                paragraphList.clear();
                paragraphList.addAll(tempParagraphList);
                speak(paragraphList.get(0).getContent(), "" + 0);
            }
        } else {
            if (!hasPreParagraph) {
                System.out.println("--->本页没有新的内容，翻页");
                // A page with no new paragraphs and no continuation is skipped by posting another
                // turn.
                turnToNextPageHandle();
            }
        }
    }

    /**
     * Adds a badge under each paragraph end on the page. Paragraph text is hashed with MD5 to
     * match countInfoList. A match shows the count in white on the active background; the rest
     * stay transparent placeholders. Scanning stops at the author's-note heading line, and tapping
     * a badge opens that paragraph's comment detail.
     */
    private void drawCommentCount(ReadPageView wrapper, Page page, final String currentName) {
        List<ParagraphEndInfo> endInfoList = new ArrayList<ParagraphEndInfo>();
        for (int li = 0; li < page.getList().size(); li++) {
            Line line = page.getList().get(li);
            if (line.isEnd() && line.getWlist() != null && line.getWlist().size() > 0) {
                String content = line.getWlist().get(0).getContent();
                if (!"作者的话：".equals(content)) {
                    ParagraphEndInfo endInfo = new ParagraphEndInfo();
                    endInfo.line = li;
                    endInfo.y = line.getY();
                    endInfo.content = content;
                    endInfo.pmd5 = MD5.MD5(content);
                    endInfoList.add(endInfo);
                } else {
                    break;
                }
            }
        }

        RelativeLayout container = wrapper.getLayoutParagraphComment();
        if (container != null) {
            container.removeAllViews();
        }
        if (isAdded()) {
            for (int i = 0; i < endInfoList.size(); i++) {
                final ParagraphEndInfo endInfo = endInfoList.get(i);
                final TextView textView = new TextView(getActivity());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setText("01");
                textView.setTag(endInfo);
                textView.setTextColor(Color.TRANSPARENT);
                textView.setTextSize(10);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ParagraphEndInfo endInfo1 = (ParagraphEndInfo) textView.getTag();
                        Bundle bundle = new Bundle();
                        bundle.putInt("bookId", bookId);
                        bundle.putString("bookName", bookName);
                        if (currentBook != null) {
                            bundle.putString("bookCover", currentBook.getIconUrlSmall());
                        }
                        bundle.putInt("chapterId", currChapterId);
                        bundle.putString("chapterName", currentName);
                        bundle.putString("content", endInfo1.content);
                        bundle.putString("pmd5", endInfo1.pmd5);
                        Intent intent = new Intent(getActivity(), BarrageDetailActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(R.drawable.shape_read_paragraph_bg_grey);
                int padding = DensityUtil.dip2px(getActivity(), 0);
                textView.setPadding(padding, padding, padding, padding);
                // The badge sits 19 dp below the y position of the paragraph's last line.
                textView.setY(endInfo.y + DensityUtil.dip2px(getActivity(), 19));
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                textView.setLayoutParams(lp);
                for (int j = 0; j < countInfoList.size(); j++) {
                    DanmakuCountInfo info = countInfoList.get(j);
                    if (info.pmd5.equals(endInfo.pmd5)) {
                        textView.setText(String.valueOf(info.count));
                        textView.setTextColor(Color.WHITE);
                        textView.setTextSize(15);
                        textView.setBackgroundResource(R.drawable.shape_read_paragraph_bg);
                    }
                }
                if (container != null) {
                    container.addView(textView);
                } else {
                    System.out.println("--->container==null!!!!!!!!!");
                }
            }
        }
    }

    private List<DanmakuCountInfo> countInfoList = new ArrayList<DanmakuCountInfo>();
    private Map<String, DanmakuCountInfo> countInfoMap = new HashMap<String, DanmakuCountInfo>();

    /**
     * Clears a pager page to its loading state; isCurrent tells the read view which page's logo
     * and error views to change.
     */
    protected void showLoading(ReadPageView wrapper, boolean isCurrent) {
        readView.showLogoText(isCurrent);
        readView.hideErrorView(isCurrent);
        wrapper.getNameText().setText("");
        wrapper.getNumText().setText("");
        wrapper.getPageView().setPageContent(null, null);
        wrapper.setTag(0);
        wrapper.getPageView().invalidate();
    }

    /**
     * Commits a page the pager has shown. Past the end it steps forward: ids 10, 11, 12 become 11,
     * 12 and whatever 12's extras give as next. Below 0 it steps back the same way. After a failed
     * download with the neighbour cached, the stored ids are rotated instead. tempPageList becomes
     * pageList; an empty chapter calls buyChapter, otherwise the following neighbour is preloaded.
     */
    @Override
    public void pageShownAtIndex(int currentIndex) {
        System.out.println("---->执行pageShownAtIndex " + currentIndex);
        if (currentIndex >= pageList.size()) {
            boolean needRemoveChapter = false;
            // Records the direction for the download code.
            downloadNextOrPreFlag = DOWNLOAD_FLAG_NEXT;
            if (isDownloadChapterFailed && !isNoNextCache) {
                preChapterId = currChapterId;
                currChapterId = nextChapterId;
                nextChapterId = 0;

                isDownloadChapterFailed = false;
                needRemoveChapter = true;

            }
            ChapterCacheExtras extras = ChapterService.getChapterExtras(bookId, currChapterId);
            System.out.println("--->获取 currChapterId=" + currChapterId + " 的extras");
            if (extras != null) {
                System.out.println("--->isNoNextCache=" + isNoNextCache);
                // Without cached content for the next chapter, the chapter ids are left as they
                // were.
                if (!isNoNextCache) {
                    if (!needRemoveChapter) {
                        preChapterId = currChapterId;
                        // A next id of -1 leaves currChapterId unchanged.
                        if (extras.getNextChapterId() != -1) {
                            currChapterId = extras.getNextChapterId();
                        }
                    }
                    nextChapterId = 0;
                    ChapterCacheExtras extras1 = ChapterService.getChapterExtras(bookId, currChapterId);
                    if (extras1 != null) {
                        nextChapterId = extras1.getNextChapterId();
                    }
                    System.out.println("---->pageShownAtIndex执行把 currChapterId赋值给preChapterId=" + preChapterId + "，把 getNextChapterId赋值给currChapterId=" + currChapterId + "，设置nextChapterId=0");
                }
            } else {
                System.out.println("--->extras=null");
            }
            pageList = tempPageList;
            changeCurrWorker();
            isLastPage = false;
            if (isNoPageList()) {
                buyChapter(false);
            } else {
                loadNextChapterBg();
            }
            if (isTTSOpened) {
                changeTTSNotification(chapterName, true);
            }
        } else if (currentIndex < 0) {
            boolean needRemoveChapter = false;
            downloadNextOrPreFlag = DOWNLOAD_FLAG_PRE;
            if (isDownloadChapterFailed && !isNoPreCache && !isLastChapter) {
                nextChapterId = currChapterId;
                currChapterId = preChapterId;
                preChapterId = 0;
                isDownloadChapterFailed = false;
                needRemoveChapter = true;
            }
            System.out.println("--->获取 currChapterId=" + currChapterId + " 的extras");
            ChapterCacheExtras extras = ChapterService.getChapterExtras(bookId, currChapterId);
            if (extras != null) {
                if (!isLastChapter && !isNoPreCache) {
                    preChapterId = 0;
                    if (!needRemoveChapter) {
                        nextChapterId = currChapterId;
                        currChapterId = extras.getPreChapterId();
                    }
                    ChapterCacheExtras extras1 = ChapterService.getChapterExtras(bookId, currChapterId);
                    if (extras1 != null) {
                        preChapterId = extras1.getPreChapterId();
                        // The first chapter's id comes from extras. hasPrev uses it for the
                        // first-page check, and the previous-chapter button is disabled there.
                        if (extras1.isFirst()) {
                            firstChapterID = currChapterId;
                        }
                    }
                    System.out.println("---->pageShownAtIndex执行把 currChapterId赋值给nextChapterId=" + nextChapterId + "，把 preChapterId赋值给currChapterId=" + currChapterId + "，设置preChapterId=" + preChapterId);
                }

            } else {
                System.out.println("--->extras=null");
            }
            pageList = tempPageList;
            changeCurrWorker();
            isLastPage = true;
            if (isNoPageList() || isLastChapter) {
                buyChapter(false);
            } else {
                // No previous chapter is preloaded from the first chapter.
                if (currChapterId != firstChapterID) {
                    loadPreChapterBg();
                }
            }
            if (isTTSOpened) {
                changeTTSNotification(chapterName, true);
            }
        } else {
            // Within a chapter the neighbour ids are refreshed from extras on every page shown.
            ChapterCacheExtras extras = ChapterService.getChapterExtras(bookId, currChapterId);
            if (extras != null) {
                preChapterId = extras.getPreChapterId();
                nextChapterId = extras.getNextChapterId();
                System.out.println("---->pageShownAtIndex没有翻章 preChapterId=" + preChapterId + ",currChapterId=" + currChapterId + ",nextChapterId=" + nextChapterId);
                if (extras.isFirst()) {
                    firstChapterID = currChapterId;
                }
            }

        }

        // The bookmark is saved only when pages exist and this is not the last-chapter case.
        // isLastChapter and isFirstLoad are then reset.
        if (pageList != null && pageList.size() > 0 && !isLastChapter) {
            updateBookMark();
        }
        isLastChapter = false;
        isFirstLoad = false;

        dealChapterListPosition(true);
        readView.setPreChapterEnabled(true);
        readView.setNextChapterEnabled(true);
        // The chapter buttons are re-enabled, then disabled again at the first or last chapter.
        if (currChapterId == firstChapterID) {
            readView.setPreChapterEnabled(false);
        }
        if (currChapterId == lastChapterId) {
            readView.setNextChapterEnabled(false);
        }
    }

    /**
     * 包装View以便通过属性动画修改上下边距
     */
    public class ViewWrap {
        /**
         * Lets ObjectAnimator animate marginTop and marginBottom through these getters and
         * setters. Each call rereads the view's current RelativeLayout params, so the wrapped
         * view's parent must be a RelativeLayout.
         */
        private RelativeLayout.LayoutParams rl;
        private View view;

        ViewWrap(View view) {
            this.view = view;
        }

        public void setMarginTop(int y) {
            rl = (RelativeLayout.LayoutParams) view.getLayoutParams();
            rl.setMargins(rl.leftMargin, y, rl.rightMargin, rl.bottomMargin);
            view.setLayoutParams(rl);
        }

        public int getMarginTop() {
            rl = (RelativeLayout.LayoutParams) view.getLayoutParams();
            return rl.topMargin;
        }

        public void setMarginBottom(int y) {
            rl = (RelativeLayout.LayoutParams) view.getLayoutParams();
            rl.setMargins(rl.leftMargin, rl.topMargin, rl.rightMargin, y);
            view.setLayoutParams(rl);
        }

        public int getMarginBottom() {
            rl = (RelativeLayout.LayoutParams) view.getLayoutParams();
            return rl.bottomMargin;
        }
    }


}
