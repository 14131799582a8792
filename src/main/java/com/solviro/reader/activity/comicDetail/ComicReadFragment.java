/*
 * Shows a comic as one vertical scrolling list of page images and keeps the reader's place,
 * chapter list, toolbars and side actions in step with it. Each network request is a
 * StringSyncThread tagged with a WHAT_ code, and every reply comes back through handleMessage,
 * which turns the JSON into JSONObject rows in list, the backing list of ComicReadAdapter, and
 * updates the chapter labels. Scrolling to either end of list requests the neighbouring chapter
 * and prepends or appends it, while chapter-list taps and the footer's chapter buttons first clear
 * everything through resetChapterList and then load afresh. chapterSet and noPaySet record which
 * chapters already have content rows or purchase rows, so a repeated reply is not added twice.
 * onPause hands the current mark row to a single-thread executor, which writes the bookmark and
 * the reading history.
 */
package com.solviro.reader.activity.comicDetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solviro.reader.R;
import com.solviro.reader.activity.home.views.adapter.ViewAdapter23;
import com.solviro.reader.activity.lottery.LotteryActivity;
import com.solviro.reader.activity.read.BaseReadFragmentSuper;
import com.solviro.reader.activity.read.LayoutFactory;
import com.solviro.reader.activity.setting.Hooked.ZoomRecyclerView;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.application.ScreenBrightnessManager;
import com.solviro.reader.application.thirdpart.iml.ShareBookListener;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.domain.Comic;
import com.solviro.reader.model.domain.ComicMark;
import com.solviro.reader.model.service.BookHistoryService;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.ComicMarkService;
import com.solviro.reader.model.service.ComicService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.service.LoadImageService;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.view.BatteryView;
import com.solviro.reader.view.ComicDonateView;
import com.solviro.reader.view.ShareBookView;
import com.solviro.reader.widget.ChapterDrawerLayout;
import com.solviro.reader.widget.ErrorView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own listener for zoom-view gestures, view clicks, the error view's refresh,
 * per-row buttons raised by the page adapter, recommendation taps and donate choices, so most user
 * actions arrive as the overridden methods further down.
 */
public class ComicReadFragment extends BaseReadFragmentSuper implements ZoomRecyclerView.OnGestureListener, View.OnClickListener, ErrorView.IErrorViewListener, ComicReadAdapter.ComicReadItemClickListener, ViewAdapter23.ComicBookItemClickListener, ComicDonateView.IComicDonateViewListener{

    /**
     * Stays null until the end-of-chapter recommendation reply arrives in handleMessage, which
     * builds it and hands it to chapterEndRecommAdapter.
     */
    private BaseShelf baseShelf;
    private ViewAdapter23 chapterEndRecommAdapter;
    private RecyclerView chapterEndRecommendListView;
    private View chapterEndRecomView;
    private TextView chapterEndListTitle;
    public TextView chEndBack;
    private ComicDonateView donateView;
    private PopupWindow donatePopupWindow;
    private View donateResultView;
    private ImageView donateResultImg;
    private SimpleDraweeView draweeBgView,draweeflagView;
    private DraweeController draweeController,draweeflagController;
    /**
     * These request codes go to the login and charge screens; onActivityResult reloads the chapter
     * only for the comic-login and charge codes, not for the follow-login code.
     */
    public static final int REQUEST_CODE_LOGIN_FOLLOW = 223;
    public static final int REQUEST_CODE_LOGIN_COMIC = 224;
    public static final int REQUEST_CODE_CHARGE_COMIC = 225;
    /**
     * Each request thread carries one of these codes as the message what, and handleMessage
     * switches on it to decide how to read the reply.
     */
    private static final int WHAT_COMIC_READ = 610;
    private static final int WHAT_COMIC_CHAPTER = 611;
    private static final int WHAT_COMIC_GOOD = 612;
    private static final int WHAT_COMIC_LIKE = 613;
    private static final int WHAT_COMIC_END_RECOMM = 614;
    private static final int WHAT_COMIC_ACCOUNT = 615;
    private static final int WHAT_COMIC_DONATE = 616;

    private static final String TAG = "ComicReadFragment";
    /**
     * Runs runnableBookmark one task at a time, so bookmark writes queued from successive onPause
     * calls never overlap; onDestroy shuts it down.
     */
    protected ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    protected ChapterDrawerLayout drawerLayout;
    private ListView chapterListView;
    private ComicChapterAdapter chapterAdapter;
    private ImageView button_reverse;
    private ImageView chEndImgView;
    private TextView chapterListName, chapterEndToolTitle;
    private View chapterEndToolback;
    private TextView chapterTv, topChapterTv;
    private View rootView;
    private ZoomRecyclerView recyclerView;
    private View topView, footerView, nightView, networkToastView;
    private BatteryView batteryView;
    private TextView textView_time, textView_chapter;
    private SeekBar seekBar;
    private CheckBox tButton_systemBrightness;
    private ImageView likeBtn, goodBtn;
    /**
     * Chapter neighbours taken from the most recent chapter reply or from the row at the scroll
     * edge; -1 means there is no chapter on that side.
     */
    private int preChapterId;
    private int nextChapterId;
    private String chapterName;
    /**
     * Page index inside its chapter of the last visible row, refreshed each time scrolling stops.
     */
    private int markPosition;
    /**
     * Index into list that the view scrolls to after a fresh load; it starts from the intent or a
     * saved bookmark and is also overwritten from the visible rows while scrolling.
     */
    private int currPosition;
    private LayoutFactory layoutFactory;
    private PopupWindow topPopWindow, footerPopWindow, nightPopWindow, sharePopupWindow;// 上下、夜间、分享popupWindow
    private ShareBookView shareBookView;

    /**
     * The row that stands for the reader's current place: share, the previous/next footer buttons
     * and the bookmark writer read its currChapterId, preChapterId, nextChapterId and position.
     */
    private JSONObject comicMarkObj;
    /**
     * Backing list of ComicReadAdapter; it holds one row per page image, one review row after each
     * chapter and purchase rows marked noPay, and every row carries the chapter ids and position
     * of its chapter.
     */
    private List<JSONObject> list = new ArrayList<>();
    private ComicReadAdapter adapter;
    private StringSyncThread comicReadThread,comicChapterThread,comicGoodThread,comicEndRecomThread,comicLikeThread,comicAccountThread,comicDonateThread;

    private int comicId;
    private String comicName = "";
    private Comic comic;
    private int currChapterId;
    /**
     * Tracks whether chapterList is currently in reversed order, only to pick the reverse button's
     * icon.
     */
    private boolean isChapterReversed = false;
    /**
     * Rows of the side-drawer chapter list, filled by the chapter-list reply; the reverse button
     * reverses this same list in place, so drawer positions always index its current order.
     */
    private List<JSONObject> chapterList = new ArrayList<>();
    /**
     * Ids, kept as strings, of chapters whose content rows are already in list; handleMessage
     * stops early for any id found here.
     */
    private Set<String> chapterSet = new HashSet<>();
    /**
     * Ids, kept as strings, of chapters that currently have a purchase row in list; an id is
     * removed once that chapter's content arrives.
     */
    private Set<String> noPaySet = new HashSet<>();
    /**
     * Set while the end-of-comic recommendation page is shown.
     */
    public boolean isChEndRecommedShow = false;
    private boolean showing = false;
    private boolean mobileCanLoading = false;

    /**
     * Reads the comic, chapter and start position from the activity's intent, builds the page list
     * and every popup, and starts three requests: the current chapter's content, the drawer's
     * chapter list and the end-of-comic recommendations. The order matters: textView_chapter,
     * chapterTv and topChapterTv are created after getData starts, so they are ready only because
     * the reply arrives later on the handler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_comic_read, container, false);

        // A chapterId of 0, meaning no extra was given, makes getData fall back to the comic's
        // last read chapter.
        comicId = getActivity().getIntent().getIntExtra("comicId", 0);
        currChapterId = getActivity().getIntent().getIntExtra("chapterId", 0);
        currPosition = getActivity().getIntent().getIntExtra("position", 0);
        comic = (Comic) getActivity().getIntent().getSerializableExtra("comic");
        if (comic != null) {
            comicName = comic.getComicName();
        }
        recyclerView = (ZoomRecyclerView) rootView.findViewById(R.id.comic_read_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ComicReadAdapter(getActivity(), list);
        adapter.setComicReadItemClickListener(ComicReadFragment.this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnGestureListener(this);
        // Any scroll movement hides the top and bottom bars.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                showOrHideToolbar(false);
            }
        });

        // This second listener does the paging: when scrolling stops it works out which chapter is
        // on screen and fetches the neighbouring one at whichever end of list was reached.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtil.logi(TAG+"===STATE", newState + "");
                //获取RecyclerView的LayoutManager，因为只有RecyclerView的LayoutManager是LinearlayoutManager的时候，才能获取位置信息
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                //当RecyclerView滚动停止的时候
                if (newState == RecyclerView.SCROLL_STATE_IDLE && list != null && list.size() != 0 && layoutManager instanceof LinearLayoutManager) {
                    LogUtil.logi("getScrollY==", recyclerView.computeVerticalScrollOffset() + "");
                    // The first visible row decides which end applies; the test also requires list
                    // to be non-empty, so list.get below always has a row to read.
                    currPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    JSONObject currObj;
                    // The bottom end counts as reached either when the first visible row is the
                    // last row or when the view cannot scroll down any further; the last visible
                    // row then supplies the chapter ids.
                    if (list.size() - 1 == currPosition || !recyclerView.canScrollVertically(1)) {
                        currPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        currObj = list.get(currPosition);
                        preChapterId = JsonUtil.getInt(currObj, "preChapterId");
                        nextChapterId = JsonUtil.getInt(currObj, "nextChapterId");
                        currChapterId = JsonUtil.getInt(currObj, "currChapterId");
                        // Only when the last visible row is the final adapter item; for example,
                        // with 12 rows the check needs currPosition of 11 or more.
                        if (currPosition >= adapter.getItemCount() - 1) {
                            LogUtil.logi("strid==", preChapterId + "+" + currChapterId + "+" + nextChapterId + "^^^" + recyclerView.getScrollY());
                            // Equal ids mean the row carries no usable next chapter, so nothing is
                            // requested.
                            if (nextChapterId != currChapterId) {
                                // The last chapter is signalled by -1, which opens the
                                // recommendation page instead of loading more.
                                if (nextChapterId == -1) {
                                    showOrHideToolbar(false);
                                    showEndRecommendPageLayout();
                                    return;
                                } else {
                                    // Insert mode 1 appends the next chapter under the current
                                    // rows; if the user stops at the bottom again before the reply
                                    // is handled, chapterSet makes the second reply stop early
                                    // instead of adding the pages twice.
                                    currChapterId = nextChapterId;
                                    getData(1, -1, false);
                                    LogUtil.logi("ComicReadFragment"+"str==data", "下一章");
                                }

                            }
                        }

                    } else if (1 >= currPosition) {
                        // Top end: the first visible row is at index 0 or 1, so the previous
                        // chapter is requested and later prepended.
                        currPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        currObj = list.get(currPosition);
                        preChapterId = JsonUtil.getInt(currObj, "preChapterId");
                        nextChapterId = JsonUtil.getInt(currObj, "nextChapterId");
                        currChapterId = JsonUtil.getInt(currObj, "currChapterId");
                        if (currPosition <= 3) {
                            LogUtil.logi("strid==", preChapterId + "+" + currChapterId + "+" + nextChapterId + "^^^" + recyclerView.getScrollY());
                            if (preChapterId != currChapterId) {
                                // Insert mode -1 makes handleMessage put the new rows before the
                                // existing ones and shift the scroll position by the same count.
                                if (preChapterId != -1) {
                                    currChapterId = preChapterId;
                                    getData(-1, -1, false);
                                    LogUtil.logi("ComicReadFragmentstr==data", "上一章");
                                } else {
                                    // With no previous chapter the toast shows only when the view
                                    // reports a negative scrollY.
                                    if (recyclerView.getScrollY() < 0) {
                                        Toast.makeText(getActivity(), "已经是第一章啦(〃'▽'〃)", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }
                        }

                    }
                    // The bookmark row is always the last visible one, so a chapter counts as read
                    // once its final page is on screen.
                    comicMarkObj = list.get(((LinearLayoutManager) layoutManager).findLastVisibleItemPosition());
                    chapterName = JsonUtil.getString(comicMarkObj, "chapterName");
                    markPosition = JsonUtil.getInt(comicMarkObj, "position");
                    chapterTv.setText(chapterName);
                    topChapterTv.setText(chapterName);
                    textView_chapter.setText(chapterName);
                }

            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                showOrHideToolbar(false);
            }
        });
        // Donate sheet anchored at the bottom; OnfootShareClick dims the window before opening it
        // and the dismiss listener restores full opacity.
        donateView = new ComicDonateView(getActivity());
        donateView.setComicDonateListener(this);
        donatePopupWindow = new PopupWindow(donateView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        donatePopupWindow.setOutsideTouchable(true);
        donatePopupWindow.setFocusable(true);
        donatePopupWindow.setAnimationStyle(R.style.BookShareBottomBarAnim);
        donatePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 重置透明度
                backgroundAlpha(1f);
            }
        });
        initDonateResultView(); //初始化打赏结果页面
        errorView = (ErrorView) rootView.findViewById(R.id.error_view);
        errorView.setVisibility(View.INVISIBLE);
        errorView.setListener(this);
        // The loading view covers the page until the first reply, which handleMessage hides
        // whatever its code.
        setLoadingView(rootView);
        loadingView.setVisibility(View.VISIBLE);
        // Insert mode 0 with no buy position: a fresh load that scrolls to currPosition taken from
        // the intent.
        getData(0,-1,false);



        /* 以下为阅读界面状态条信息 */
        batteryView = (BatteryView) rootView.findViewById(R.id.batteryView);
        textView_time = (TextView) rootView.findViewById(R.id.text_time);
        // Shows the current time once; timeReceiver then updates it on each minute tick.
        textView_time.setText(getNowTime());
        textView_chapter = (TextView) rootView.findViewById(R.id.text_chapter);
        batteryView.setColor(getResources().getColor(R.color.white));

        /*  以下为上下popupWindow处理代码 */
        topView = inflater.inflate(R.layout.comic_pop_action_bar, null);
        // The top bar carries back, share and the chapter title; onSingleTapConfirmed toggles it
        // together with the footer.
        topPopWindow = new PopupWindow(topView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topPopWindow.setAnimationStyle(R.style.anim_top_popwindow);
        topView.findViewById(R.id.comic_top_btn_back).setOnClickListener(this);
        topView.findViewById(R.id.comic_top_btn_share).setOnClickListener(this);
        topChapterTv = (TextView) topView.findViewById(R.id.comic_top_txt_name);
        // Puts the window into fullscreen while reading.
        showActionbarTopPadding();
        /* footerPopWindow */
        footerView = inflater.inflate(R.layout.comic_pop_footer_view, null);
        // The footer's click handlers all go to onClick in this class; likeBtn and goodBtn only
        // change their icons.
        footerPopWindow = new PopupWindow(footerView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        footerPopWindow.setAnimationStyle(R.style.anim_bottom_popwindow);
        chapterTv = (TextView) footerView.findViewById(R.id.footer_chapter_name);
        footerView.findViewById(R.id.footer_pre_chapter).setOnClickListener(this);
        footerView.findViewById(R.id.footer_next_chapter).setOnClickListener(this);
        footerView.findViewById(R.id.footer_chapter_list).setOnClickListener(this);
        footerView.findViewById(R.id.footer_font_night).setOnClickListener(this);
        footerView.findViewById(R.id.footer_vote).setOnClickListener(this);
        footerView.findViewById(R.id.footer_like).setOnClickListener(this);
        likeBtn = (ImageView) footerView.findViewById(R.id.img_btn_5);
        goodBtn = (ImageView) footerView.findViewById(R.id.img_btn_3);
        // Sets the follow and like icons before any network reply, from the local shelf and a
        // saved flag.
        initBookFollowStatus();
        /* 以下为夜间、日间popWindow */
        nightView = inflater.inflate(R.layout.comic_pop_footer_night, null);
        nightPopWindow = new PopupWindow(nightView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nightPopWindow.setAnimationStyle(R.style.anim_bottom_popwindow);
        tButton_systemBrightness = (CheckBox) nightView.findViewById(R.id.toggleButton_system_brightness);
        tButton_systemBrightness.setOnClickListener(this);
        seekBar = (SeekBar) nightView.findViewById(R.id.seekBar_brightness);
        // The brightness slider applies each value at once, and any change also switches off
        // "follow system brightness" both in config and on the checkbox.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A negative progress is clamped to 0 before it reaches changeLight.
                if (progress < 0) {
                    progress = 0;
                }
                changeLight(progress);
                // Because SeekBar calls this listener for programmatic setProgress calls as well,
                // setBrightness from clickSystem also runs through here.
                boolean checked = ConfigService.getBooleanValue("config_comic_follow_system_light", true);
                if (checked) {
                    ConfigService.saveValue("config_comic_follow_system_light", false);
                    setSystemLight(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        /* 以下为选择分享popupWindow */
        shareBookView = new ShareBookView(getActivity());
        shareBookView.findViewById(R.id.btn_share_cancel).setOnClickListener(this);
        // The empty BitmapDrawable background together with outside-touchable and focusable lets a
        // tap outside or the back key close the share sheet.
        sharePopupWindow = new PopupWindow(shareBookView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        sharePopupWindow.setOutsideTouchable(true);
        sharePopupWindow.setFocusable(true);
        sharePopupWindow.setAnimationStyle(R.style.BookShareBottomBarAnim);

        drawerLayout = (ChapterDrawerLayout) rootView.findViewById(R.id.root);
        // 设置侧边打开模式(0，可手势，1，不可手势)
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // The drawer opens only from the footer's chapter-list button; these callbacks unlock it
        // while it is open, so it can be swiped shut, and lock it closed again afterwards.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Dragging the drawer hides the toolbars in the same way that scrolling does.
                showOrHideToolbar(false);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Making the drawer view clickable stops taps on it from reaching the page list
                // underneath.
                drawerView.setClickable(true);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // The refresh button is optional in the layout, hence the null check; it shows the
        // drawer's loading view and refetches the chapter list.
        View btn_refresh = rootView.findViewById(R.id.btn_chapter_list_refresh);
        if (btn_refresh != null) {
            btn_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadingViewDrawer();
                    getChapterListData();
                }
            });
        }
        button_reverse = (ImageView) rootView.findViewById(R.id.btn_chapter_list_reverse);
        button_reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reversing mutates chapterList itself, so the item click handler keeps indexing
                // the list exactly as it is displayed.
                Collections.reverse(chapterList);
                chapterAdapter.notifyDataSetChanged();
                isChapterReversed = !isChapterReversed;
                if (isChapterReversed) {
                    button_reverse.setImageResource(R.drawable.chapter_list_desc2);
                } else {
                    button_reverse.setImageResource(R.drawable.chapter_list_desc);
                }
            }
        });
        // Tapping the chapter-list error view retries the chapter-list request.
        chapterListErrorView = rootView.findViewById(R.id.error_view_chapter_list);
        loadingView_drawer = rootView.findViewById(R.id.loading_view_drawer);
        if (chapterListErrorView != null) {
            chapterListErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getChapterListData();
                }
            });
        }

        chapterListName = (TextView) rootView.findViewById(R.id.textView_book_name);
        if (chapterListName != null && comicName != null) {
            chapterListName.setText("《" + comicName + "》");
        }
        chapterListView = (ListView) rootView.findViewById(R.id.chapter_list_view);
        // The adapter receives the starting chapter id for highlighting; openDrawer and the
        // chapter-list reply update it later.
        chapterAdapter = new ComicChapterAdapter(chapterList, getActivity(), currChapterId);
        chapterListView.setAdapter(chapterAdapter);
        chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Jumping to a chapter discards all loaded rows and both sets, then loads that
                // chapter as a fresh insert-0 request.
                int mchapterId = JsonUtil.getInt(chapterList.get(position), "id");
                currChapterId = mchapterId;
                resetChapterList();
                getData(0,-1, false);
                if (isDrawerOpen()) {
                    closeDrawer();
                }
            }
        });
        // The first chapter-list request runs after chapterAdapter exists, because
        // getChapterListData notifies it at once.
        getChapterListData();
        initChaperEndRecommend(rootView);
        networkToastView = rootView.findViewById(R.id.comic_net_toast);
        // Off Wi-Fi a short banner is scheduled; see showNetworkView.
        if (!ReaderApplication.getInstance().isWifiConnected()) {
            showNetworkView();
        }
        return rootView;

    }

    /**
     * Builds the three-column recommendation grid shown after the final chapter and starts its
     * request; the adapter starts with the null baseShelf, and handleMessage supplies data later.
     */
    private void initChaperEndRecommend(View rootView) {
        chapterEndRecommendListView = (RecyclerView) rootView.findViewById(R.id.comic_end_recommend_list);
        chapterEndRecommendListView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        chapterEndRecommAdapter = new ViewAdapter23(getActivity(), baseShelf, null);
        chapterEndRecommendListView.setAdapter(chapterEndRecommAdapter);
        chapterEndRecommAdapter.setComicItemClickListener(this);
        chapterEndRecomView = rootView.findViewById(R.id.comic_end_recommend);
        chapterEndListTitle = (TextView) chapterEndRecomView.findViewById(R.id.end_toolbar_title);
        // Concatenating with an empty string keeps a null comicName from reaching setText as null.
        chapterEndListTitle.setText("" + comicName);
        chapterEndToolTitle = (TextView) chapterEndRecomView.findViewById(R.id.comic_end_text);
        chapterEndToolback = chapterEndRecomView.findViewById(R.id.end_toolbar_back);
        chEndImgView = (ImageView) chapterEndRecomView.findViewById(R.id.comic_end_img);
        getChapterEndRecomData();
        chapterEndToolback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEndRecommendPageLayout();
            }
        });
    }

    /**
     * Prepares the full-screen overlay shown after a successful donation; both animated GIFs come
     * from app assets and play automatically through Fresco, and tapping the overlay hides it.
     */
    private void initDonateResultView() {
        donateResultView = rootView.findViewById(R.id.donate_result_view);
        donateResultView.setOnClickListener(this);
        donateResultImg = (ImageView) donateResultView.findViewById(R.id.donate_result_type);
        draweeBgView = (SimpleDraweeView) donateResultView.findViewById(R.id.donate_result_bg);
        draweeController = Fresco.newDraweeControllerBuilder().setUri("asset:///comic_donate_bg.gif").setAutoPlayAnimations(true).build();
        draweeBgView.setController(draweeController);
        draweeflagView = (SimpleDraweeView) donateResultView.findViewById(R.id.donate_result_flag);
        draweeflagController = Fresco.newDraweeControllerBuilder().setUri("asset:///comic_donate_flag.gif").setAutoPlayAnimations(true).build();
        draweeflagView.setController(draweeflagController);
    }

    /**
     * Changes the alpha of the whole activity window; it is called with 0.4 when the donate sheet
     * opens and with 1 when it is dismissed.
     */
    public void backgroundAlpha (float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 加载章末推荐
     */
    private void getChapterEndRecomData() {
        comicEndRecomThread = new StringSyncThread(handler, Constants.ANDROID_URL_COMIC+ "cartoon/recommend/24/template", WHAT_COMIC_END_RECOMM, true);
        comicEndRecomThread.execute();
    }

    /**
     * Slides the recommendation page up and swaps in the finished-status image when the comic's
     * finished value is 1; it always returns true.
     */
    public boolean showEndRecommendPageLayout() {
        chapterEndRecomView.setVisibility(View.VISIBLE);
        chapterEndRecomView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_anim_bottom_top));
        isChEndRecommedShow = true;
        if (comic != null && comic.getFinished() == 1) { //finished 1 完结
            chEndImgView.setBackgroundResource(R.drawable.comic_end_status2);
        }
        return true;
    }

    /**
     * Slides the page down and hides it, leaving it INVISIBLE rather than GONE; it always returns
     * true.
     */
    public boolean hideEndRecommendPageLayout() {
        chapterEndRecomView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_anim_top_bottom));
        chapterEndRecomView.setVisibility(View.INVISIBLE);
        isChEndRecommedShow = false;
        return true;
    }

    /**
     * Adds the fullscreen window flag and clears no-limits layout, so content stays inside the
     * window's normal bounds.
     */
    private void showActionbarTopPadding() {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().setAttributes(lp);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * 加载章节列表
     */
    private void getChapterListData(){
        // The drawer list is emptied before the request because the reply appends to chapterList;
        // without this a refresh would show each chapter twice.
        chapterList.clear();
        chapterAdapter.notifyDataSetChanged();
        comicChapterThread = new StringSyncThread(handler, Constants.ANDROID_URL_COMIC + "chapter/list/" + comicId + "?asc=true", WHAT_COMIC_CHAPTER);
        comicChapterThread.execute();
    }
    /**
     * Starts a content request for currChapterId. insert selects the placement (-1 prepend, 1
     * append, 0 fresh) and buyPosition is the purchase row to replace (-1 for none); handleMessage
     * reads msg.arg1 as the insert mode and msg.arg2 as the buy position.
     */
    private void getData(int insert, int buyPosition, boolean buy){
        // When currChapterId is 0 the id comes from comic, so comic must be present in that case.
        if (currChapterId == 0) {
            currChapterId = comic.getLastReadChapterId();
        }
        String strUrl = Constants.ANDROID_URL_COMIC + "chapter/content/" + comicId + "/" + currChapterId;
        // A purchase request is the same URL with the pay=one query added.
        if (buy) {
            strUrl = strUrl + "?pay=one";
        }
        comicReadThread = new StringSyncThread(handler, strUrl, WHAT_COMIC_READ, insert, buyPosition);
        comicReadThread.execute();
    }

    /**
     * 点赞
     * @param good
     * @param chapterId
     */
    private void sendGoodData(boolean good, int chapterId, final int position) {
        // position names the review row in list to update when the reply arrives; the footer's
        // vote button passes 0, which handleMessage takes to mean no row.
        String relUrl = "/comment/detail/review/110/" + chapterId + "/good?good=" + good;
        comicGoodThread = new StringSyncThread(handler, relUrl, WHAT_COMIC_GOOD, position);
        comicGoodThread.execute();
    }

    /**
     * 收藏
     * @param position
     */
    private void sendLikeData(final int position) {
        // One URL both adds and removes the follow; the reply's data.status tells handleMessage
        // which of the two happened.
        String relUrl = Constants.ANDROID_URL_COMIC + "cartoon/collect/action/" + comicId;
        comicLikeThread = new StringSyncThread(handler, relUrl, WHAT_COMIC_LIKE, position);
        comicLikeThread.execute();
    }

    private void getComicAccountData() {
        // Fetches the account name and balance shown in the donate sheet.
        String relUrl = Constants.ANDROID_URL_COMIC_DONATE + "object/108/donateType" ;
        comicAccountThread = new StringSyncThread(handler, relUrl, WHAT_COMIC_ACCOUNT);
        comicAccountThread.execute();
    }

    /**
     * Sends the donation as a POST with the chosen type and count as the form body.
     */
    private void getComicDonateData(int type, int count) {
        String relUrl = Constants.ANDROID_URL_COMIC_DONATE + "object/108/" + comicId + "/donate" ;
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("inputCount", count);
        comicDonateThread = new StringSyncThread(handler, relUrl, WHAT_COMIC_DONATE, map);
        comicDonateThread.execute(EnumMethodType.POST);
    }

    /**
     * Every reply arrives here with the raw response string in msg.obj. The loading views and the
     * chapter-list error view are hidden first, whatever the code, and the what code then selects
     * the branch. Every branch ends in the superclass handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        String str = (String) msg.obj;
        JSONObject json = JsonUtil.getJSONObject(str);
        JsonUtil.getString(json, "code");
        String message = JsonUtil.getString(json, "message");
        loadingView.setVisibility(View.GONE);
        hideLoadingViewDrawer();
        hideChapterListErrorView();
        switch (msg.what) {
            case WHAT_COMIC_READ:
                // A status of 1 means the chapter's content is readable; 0 may carry a purchase
                // prompt under data, and any other value is shown as an error message.
                if (1 == JsonUtil.getInt(json, "status")) {
                    errorView.setVisibility(View.GONE);
                    // The reply's neighbour ids overwrite the fields, so after a prefetch they
                    // describe the newest loaded chapter and not the one on screen.
                    preChapterId = JsonUtil.getInt(json, "preChapterId");
                    nextChapterId = JsonUtil.getInt(json, "nextChapterId");
                    JSONObject chapter = JsonUtil.getJSONObject(json, "chapter");
                    JSONObject type = JsonUtil.getJSONObject(json, "type");
                    chapterName = JsonUtil.getString(chapter, "name");
                    chapterTv.setText(chapterName);
                    topChapterTv.setText(chapterName);
                    textView_chapter.setText(chapterName);
                    LogUtil.logi("chapterSetStr", chapterSet.toString());
                    /* 章节已存在 */
                    if (chapterSet.contains(currChapterId + "")) {
                        // Stopping here keeps a chapter already in list from being added again,
                        // for instance after two idle events at the same end.
                        break;
                    }
                    // The chapter's content has now arrived, so its purchase-row marker is
                    // dropped; it can be offered again after a reset.
                    if (noPaySet.contains(currChapterId + "")) {
                        noPaySet.remove(currChapterId + "");
                    }

                    // Each image URL becomes one row tagged with the chapter ids, its page index
                    // in position and the chapter's type value, so any row can later stand as the
                    // bookmark.
                    List<JSONObject> newList = new ArrayList<>();
                    final JSONArray content = JsonUtil.getJSONArray(chapter, "content");
                    if (content != null && content.length() != 0) {
                        final int length = content.length();
                        for (int i = 0; i < length; ++i) {
                            String imgUrl = JsonUtil.getString(content, i);
                            JSONObject object = new JSONObject();
                            JsonUtil.put(object, "imgUrl", imgUrl);
                            JsonUtil.put(object, "preChapterId", preChapterId);
                            JsonUtil.put(object, "nextChapterId", nextChapterId);
                            JsonUtil.put(object, "currChapterId", currChapterId);
                            JsonUtil.put(object, "chapterName", chapterName);
                            JsonUtil.put(object, "position", i);
                            JsonUtil.put(object, "type", JsonUtil.getInt(type, "value"));
                            newList.add(object);
                        }
                        // isLike is true whenever a local shelf record exists for this comic.
                        Comic book = ComicService.getComic(comicId);
                        boolean isLike = false;
                        if (book != null) isLike = true;
                        // The optional review object becomes the chapter's last row, with position
                        // equal to the number of image rows; for example, 11 images give it
                        // position 11.
                        JSONObject footer = JsonUtil.getJSONObject(json, "review");
                        if (footer != null) {
                            JsonUtil.put(footer, "review", true);
                            JsonUtil.put(footer, "isLike", isLike);
                            JsonUtil.put(footer, "preChapterId", preChapterId);
                            JsonUtil.put(footer, "nextChapterId", nextChapterId);
                            JsonUtil.put(footer, "currChapterId", currChapterId);
                            JsonUtil.put(footer, "chapterName", chapterName);
                            JsonUtil.put(footer, "position", newList.size());
                            newList.add(footer);
                        }
                        // A buy position of 0 or more means this reply answers a purchase: the new
                        // account figures are copied onto every row of view type 1, and the
                        // purchase row at arg2 is replaced by the chapter's rows.
                        if (msg.arg2 >= 0) {
                            double shell = JsonUtil.getDouble(JsonUtil.getJSONObject(json, "accounts"), "shell");
                            double balance = JsonUtil.getDouble(JsonUtil.getJSONObject(json, "accounts"), "balance");
                            for (int i = 0; i < list.size(); i++) {
                                if (1 == adapter.getItemViewType(i)) {
                                    JsonUtil.put(list.get(i), "shell", shell);
                                    JsonUtil.put(list.get(i), "balance", balance);
                                }
                            }
                            // Example: the purchase row sits at index 20 and the chapter brings 11
                            // images plus a review row, so index 20 is removed, 12 rows go in at
                            // 20, and the view scrolls to 20.
                            list.remove(msg.arg2);
                            list.addAll(msg.arg2, newList);
                            currPosition = msg.arg2;
                            recyclerView.scrollToPosition(currPosition);
                            adapter.notifyDataSetChanged();
                        } else if (msg.arg1 == -1) {
                            list.addAll(0, newList);
                            currPosition = newList.size();
                            recyclerView.scrollToPosition(currPosition);
                            adapter.notifyDataSetChanged();
                        } else if (msg.arg1 == 1) {
                            list.addAll(newList);
                            adapter.notifyDataSetChanged();
                        } else {
                            list.addAll(newList);
                                recyclerView.scrollToPosition(currPosition);
                            adapter.notifyDataSetChanged();
                        }
                        // The bookmark row is the one at currPosition; after an append this is the
                        // index last set while scrolling.
                        comicMarkObj = list.get(currPosition);
                        chapterSet.add(currChapterId + "");
                        /* 开启线程加载本章图片 */
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (ReaderApplication.getInstance().isWifiConnected()) {
                                    for (int i = 0; i < length; i++) {
                                        Intent intent = new Intent(ReaderApplication.getContext(), LoadImageService.class);
                                        intent.putExtra("imgUrl", JsonUtil.getString(content, i));
                                        ReaderApplication.getContext().startService(intent);
                                    }
                                }
                            }
                        }).start();
                    } else {
                        Toast.makeText(getActivity(), "漫画走丢了(ｷ｀ﾟДﾟ´)!!", Toast.LENGTH_SHORT).show();
                    }
                } else if (JsonUtil.getInt(json, "status") == 0) {
                    // A reply that could not be parsed reaches this point with a null json and is
                    // shown as a network error.
                    if (json == null) {  //网络走丢了
                        errorView.setVisibility(View.VISIBLE);
                        break;
                    }
                    errorView.setVisibility(View.GONE);
                    final JSONObject noPay = JsonUtil.getJSONObject(json, "data");
                    // A purchase prompt becomes a single row flagged noPay, with position 0 and
                    // the insert mode stored, so that OnNoPayBuyClick can later ask for the same
                    // placement.
                    if (noPay != null && JsonUtil.getBoolean(noPay, "noPay")) {
                        preChapterId = JsonUtil.getInt(noPay, "preChapterId");
                        nextChapterId = JsonUtil.getInt(noPay, "nextChapterId");
                        chapterName = JsonUtil.getString(noPay, "chapterName");
                        chapterTv.setText(chapterName);
                        topChapterTv.setText(chapterName);
                        textView_chapter.setText(chapterName);
                        JsonUtil.put(noPay, "noPay", true);
                        JsonUtil.put(noPay, "insert", msg.arg1);
                        JsonUtil.put(noPay, "preChapterId", preChapterId);
                        JsonUtil.put(noPay, "nextChapterId", nextChapterId);
                        JsonUtil.put(noPay, "currChapterId", currChapterId);
                        JsonUtil.put(noPay, "chapterName", chapterName);
                        JsonUtil.put(noPay, "position", 0);
                        // Only one purchase row is added per chapter, kept unique by noPaySet.
                        if (!noPaySet.contains(currChapterId + "")) { /* 本章无权需要购买 */
                            // A prepended prompt goes to index 0; any other insert mode adds it at
                            // the end.
                            if (msg.arg1 == -1) {
                                list.add(0, noPay);
                            } else {
                                list.add(noPay);
                            }
                            comicMarkObj = noPay;
                            noPaySet.add(currChapterId + "");
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), message + "", Toast.LENGTH_SHORT).show();
                    errorView.setVisibility(View.VISIBLE);
                }
                break;
            case WHAT_COMIC_CHAPTER:
                // The chapter rows are appended to the field; the local JSONArray named
                // chapterList shadows it, hence this.chapterList.
                if (1 == JsonUtil.getInt(json, "status")) {
                    JSONObject data = JsonUtil.getJSONObject(json, "data");
                    JSONArray chapterList = JsonUtil.getJSONArray(data, "list");
                    if (chapterList != null && chapterList.length() != 0) {
                        for (int i = 0; i < chapterList.length(); i++) {
                            JSONObject obj = JsonUtil.getJSONObject(chapterList,i);
                            this.chapterList.add(obj);
                        }
                        chapterAdapter.setCurrentchapterId(currChapterId);
                        chapterAdapter.notifyDataSetChanged();
                    }
                    // Selects the row of the current chapter, falling back to the first row when
                    // the id is not in the list.
                    int position = 0;
                    if (this.chapterList != null && this.chapterList.size() > 0) {
                        for (int i = 0; i < this.chapterList.size(); i++) {
                            if (JsonUtil.getInt(this.chapterList.get(i), "id") == currChapterId) {
                                position = i;
                                break;
                            }

                        }
                    }
                    chapterListView.setSelection(position);
                } else {
                    showChapterListErrorView();
                }
                break;
            case WHAT_COMIC_GOOD:
                // This branch needs both status and goodCancel true before it marks the like as
                // done; the saved flag keeps the footer icon lit when the page is reopened.
                if (JsonUtil.getBoolean(json, "status")) {
                    if (JsonUtil.getBoolean(json, "goodCancel")) {
                        setBottomGoodBg(true);
                        ConfigService.saveValue("config_comic_has_good", true);
                        // Index 0 comes from the footer button and means that no review row is
                        // updated.
                        if (msg.arg1 != 0) {
                            JsonUtil.put(list.get(msg.arg1), "isGood", true);
                            JsonUtil.put(list.get(msg.arg1), "goodCount", JsonUtil.getInt(json, "good"));
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(getActivity(), "点赞 -1", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ReaderApplication.getContext(), message + "", Toast.LENGTH_SHORT).show();
                }
                break;
            case WHAT_COMIC_LIKE :
                int status = JsonUtil.getInt(json, "status");
                if (1 == status) {
                    JSONObject data = JsonUtil.getJSONObject(json, "data");
                    // A data.status of 0 means the comic is now followed; it is then stored in the
                    // local shelf with the current time as its shelf position, and a local_notify
                    // broadcast announces the addition.
                    if (JsonUtil.getInt(data, "status") == 0) {
                        setBottomLikeBg(true);
                        if (msg.arg1 != 0) {
                            JsonUtil.put(list.get(msg.arg1), "isLike", true);
                            adapter.notifyDataSetChanged();
                        }
                        Comic book = ComicService.getComic(JsonUtil.getJSONObject(data, "cartoon"));
                        if (book != null) {
                            book.setPositionInShelf(Calendar.getInstance().getTimeInMillis());
                            LogUtil.logd("ComicReadFragment---book", book.toString());
                            ComicService.addOrUpdateBook(book);
                            Intent intent = new Intent("local_notify");
                            intent.putExtra("bookId", book.getComicId());
                            LogUtil.logd("ComicReadFragment---bookId",book.getComicId() + "");
                            intent.putExtra("type", EnumLocalTType.COMIC_SHOW_ADD.getValue());
                            // Broadcasting needs an attached activity, since the reply may arrive
                            // after the fragment has left.
                            if (isAdded()) {
                                getActivity().sendBroadcast(intent);
                            }
                        }
                    }else {
                        // Any other data.status means the follow was removed: the local record is
                        // deleted and a broadcast asks listeners to reload comics from the
                        // database.
                        setBottomLikeBg(false);
                        if (msg.arg1 != 0) {
                            JsonUtil.put(list.get(msg.arg1), "isLike", false);
                            adapter.notifyDataSetChanged();
                        }
                        ComicService.delBook(comicId);
                        Intent intent = new Intent("local_notify");
                        intent.putExtra("type", EnumLocalTType.RELOAD_COMIC_FROM_DB.getValue());
                        if (isAdded()) {
                            getActivity().sendBroadcast(intent);
                        }
                    }
                }
                break;
            case WHAT_COMIC_END_RECOMM:
                if (1 == JsonUtil.getInt(json, "status")) {
                    // Only the first shelf of the data array is used, built as a BaseShelf with
                    // the value 23.
                    JSONObject recomObj = JsonUtil.getJSONObject(JsonUtil.getJSONArray(json, "data"), 0);
                    baseShelf = new BaseShelf(recomObj, 23);
                    chapterEndToolTitle.setText(JsonUtil.getString(recomObj, "shelfName"));
                    chapterEndRecommAdapter.setData(baseShelf);
                    chapterEndRecommAdapter.notifyDataSetChanged();
                }
                break;
            case WHAT_COMIC_ACCOUNT :
                if (JsonUtil.getBoolean(json, "result")) {
                    JSONObject data = JsonUtil.getJSONObject(json, "data");
                    if (data != null) {
                        // The balance is turned into a whole number of hundredths, for example 2.5
                        // becomes 250, before going to the donate sheet.
                        int money = (int) (JsonUtil.getDouble(data, "balance") * 100);
                        String name = JsonUtil.getString(JsonUtil.getJSONObject(data, "userVO"), "name");
                        donateView.setDonateAccount(name, money);
                    }
                }
                break;
            case WHAT_COMIC_DONATE :
                // The result overlay appears only on success; its image was already chosen in
                // comicDonate.
                if (JsonUtil.getBoolean(json, "status")) {
                    donateResultView.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), JsonUtil.getString(json, "message"), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Converts the battery level to a percentage for the status bar, with scale defaulting to 100.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 100);

            // Example: level 45 and scale 50 give 45 * 100 / 50 = 90.
            int power = level * 100 / scale;

            batteryView.setPower(power);

        }
    };

    /**
     * Both receivers are registered on the host activity here and unregistered in onDestroy, so
     * battery and time updates last for the fragment's whole life.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        activity.registerReceiver(timeReceiver,new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * shutdown stops new bookmark tasks but lets already queued ones finish.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(batteryReceiver);
        getActivity().unregisterReceiver(timeReceiver);
        singleThreadExecutor.shutdown();
    }

    /**
     * Returns early while the popups are not yet built. Showing also enters the bottom-menu
     * low-profile mode, and hiding leaves it.
     */
    public void showOrHideToolbar(boolean show) {
        if (topPopWindow == null || footerPopWindow == null) {
            return;
        }
        if (!show) {
            exitBottomMenuLowProfile();
            topPopWindow.dismiss();
            footerPopWindow.dismiss();
        } else {
            enterBottomMenuLowProfile();
            topPopWindow.showAtLocation(recyclerView, Gravity.TOP, 0, 0);
            footerPopWindow.showAtLocation(recyclerView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Opening anchors the sheet to the activity's decor view; closing dismisses it only if it is
     * showing.
     */
    private void showDonateView(boolean show) {
        if (show) {
            if (getActivity() != null){
                donatePopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        } else if (donatePopupWindow != null && donatePopupWindow.isShowing()) {
            donatePopupWindow.dismiss();
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    /**
     * While the brightness popup is open a tap only closes it; otherwise a tap flips both toolbars
     * according to whether the top bar is showing.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (nightPopWindow.isShowing()) {
            nightPopWindow.dismiss();
        } else {
            showing = topPopWindow.isShowing();
            showOrHideToolbar(!showing);
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    /**
     * 漫画阅读页面视图点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.donate_result_view:
                donateResultView.setVisibility(View.INVISIBLE);
                break;
            case R.id.comic_top_btn_back:
                clickBack();
                break;
            case R.id.comic_top_btn_share:
                if(getActivity() != null){
                     // The share listener is built each time with the chapter of the current mark
                     // row.
                     shareBookView.setListener(new ShareBookListener(getActivity(),this.comic, JsonUtil.getInt(comicMarkObj, "currChapterId")));
                }
                sharePopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                break;

            case R.id.toggleButton_system_brightness:
                clickSystem(tButton_systemBrightness.isChecked());
                break;

            // The previous id is taken from the mark row, which reflects the page on screen,
            // rather than from the field, which may belong to a chapter loaded ahead; -1 means
            // there is none.
            case R.id.footer_pre_chapter:
                if (comicMarkObj != null) {
                    currChapterId = JsonUtil.getInt(comicMarkObj, "preChapterId");
                } else {
                    currChapterId = preChapterId;
                }
                if (currChapterId != -1) {
                    resetChapterList();
                    getData(0,-1, false);
                }else {
                    Toast.makeText(getActivity(), "已经是第一章啦(〃'▽'〃)", Toast.LENGTH_SHORT).show();
                }
                break;

            // The same rule applies going forward; for a valid id everything is reset and the
            // chapter is loaded fresh.
            case R.id.footer_next_chapter:
                if (comicMarkObj != null) {
                    currChapterId = JsonUtil.getInt(comicMarkObj, "nextChapterId");
                } else {
                    currChapterId = nextChapterId;
                }
                if (currChapterId != -1) {
                    resetChapterList();
                    getData(0,-1, false);
                }else {
                    Toast.makeText(getActivity(), "没有更多啦~更新再来吧QAQ", Toast.LENGTH_SHORT).show();
                }
                break;
            // The toolbars close first, then the drawer opens with the current chapter
            // highlighted.
            case R.id.footer_chapter_list:
                showOrHideToolbar(false);
                openDrawer();
                LogUtil.logi(TAG, chapterSet.toString());
                break;
            case R.id.footer_font_night:
                showOrHideToolbar(false);
                nightPopWindow.showAtLocation(recyclerView, Gravity.BOTTOM, 0, 0);
                break;

            // Likes the current chapter from the footer, passing position 0 so no review row
            // changes.
            case R.id.footer_vote:
                sendGoodData(true, currChapterId, 0);
                break;
            // Following needs a login; without one the login screen opens with the follow request
            // code.
            case R.id.footer_like:
                // 收藏
                if(!isLogin()){
                    LemonToast.showToast(R.string.login_before_follow);
                    forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN_FOLLOW);
                }else {
                    ComicService.getComic(comicId);
                    sendLikeData(0);
                }
                break;
            case R.id.btn_share_cancel:
                if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
                    sharePopupWindow.dismiss();
                }
                break;
            default:
                break;

        }
    }

    /**
     * 关闭漫画阅读页面
     */
    public void clickBack(){
        // Closes the toolbars and the share sheet, then either offers to follow the comic or
        // leaves.
        showOrHideToolbar(false);
        if(sharePopupWindow != null){
            sharePopupWindow.dismiss();
        }
        // The dialog appears only when more than one chapter, counting content and purchase rows,
        // has been loaded and the comic is not on the local shelf; for example, two loaded
        // chapters of an unfollowed comic give 2 > 1 and open it.
        if(chapterSet != null && noPaySet != null && (chapterSet.size() + noPaySet.size() > 1) && !hasFollowedCurrentBook(comicId)){
            followBookDialog();
        }else {
                // Leaving clears the saved like flag, so the next comic starts with an unlit like
                // icon.
                ConfigService.saveValue("config_comic_has_good", false);
                getActivity().finish();
        }
    }

    /**
     * 检查本地书架是否已追漫画
     * @param bookId
     * @return
     */
    public boolean hasFollowedCurrentBook(int bookId) {
        // A comic counts as followed exactly when a local shelf record exists for its id.
        return ComicService.getComic(bookId) != null;

    }

    /**
     * Prepares for a full reload: empties the page list, shows loading and sets currPosition back
     * to 0.
     */
    private void resetChapterList() {
        currPosition = 0;
        list.clear();
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.VISIBLE);
        // Both sets must be cleared too; otherwise reloading a chapter already in chapterSet would
        // stop early in handleMessage and leave the page empty.
        chapterSet.clear();
        noPaySet.clear();
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void openDrawer() {
        // The current chapter is pushed to the adapter on every open, since scrolling changes
        // currChapterId.
        chapterAdapter.setCurrentchapterId(currChapterId);
        chapterAdapter.notifyDataSetChanged();
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * Called from the error view: empties the page list and reloads the current chapter as a fresh
     * load.
     */
    @Override
    public void clickRefresh() {
        list.clear();
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.VISIBLE);
        getData(0,-1, false);
    }

    /**
     * When checked, the window follows the system brightness; otherwise the saved brightness, 100
     * by default, is applied and mirrored on the slider. The choice is saved either way.
     */
    public void clickSystem(boolean checked) {
        if (checked) {
            ScreenBrightnessManager.setBrightness(getActivity(), -1.0f, false);
        } else {
            int brightness = ConfigService.getIntValue("config_comic_brightness", 100);
            ScreenBrightnessManager.setBrightness(getActivity(), brightness, false);
            // setProgress triggers the slider listener, which applies the light once more and
            // clears the follow-system flag, before it is saved as false just below.
            setBrightness(brightness);
        }
        ConfigService.saveValue("config_comic_follow_system_light", checked);
    }

    /**
     * Only updates the checkbox; the brightness itself is left unchanged.
     */
    public void setSystemLight(boolean system) {
        if (tButton_systemBrightness != null) {
            tButton_systemBrightness.setChecked(system);
        } else {
            LogUtil.logd(TAG, "--->错误，tButton_systemBrightness==null");
        }
    }

    /**
     * Negative values are clamped to 0 before they move the slider.
     */
    public void setBrightness(int brightness) {
        if (seekBar != null) {
            if (brightness < 0) brightness = 0;
            seekBar.setProgress(brightness);
        } else {
            LogUtil.logd(TAG, "--->错误，seekBar==null");
        }
    }

    private void setBottomLikeBg(boolean like) {
        likeBtn.setImageResource(like ? R.drawable.comic_detail_like_n2 : R.drawable.comic_detail_like_n);
    }
    private void setBottomGoodBg(boolean like) {
        goodBtn.setImageResource(like ? R.drawable.comic_detail_good_n2 : R.drawable.read_bottom_vote);
    }

    /**
     * 初始化书架追书状态
     */
    private void initBookFollowStatus() {
        // The follow icon reflects the local shelf, and the like icon reflects the saved flag,
        // false by default.
        Comic book = ComicService.getComic(comicId);
        if (book != null) {
            setBottomLikeBg(true);
        } else {
            setBottomLikeBg(false);
        }
        boolean hasGood = ConfigService.getBooleanValue("config_comic_has_good", false);
        setBottomGoodBg(hasGood);
    }

    /**
     * Queues the bookmark write on the single-thread executor so that onPause does not wait for
     * storage.
     */
    private void updateComicMark() {
        singleThreadExecutor.execute(runnableBookmark);
    }

    /**
     * Runs on the single-thread executor, so bookmark writes happen one at a time, in the order
     * onPause queued them. Chapter and page come from comicMarkObj. The history entry is updated
     * only when comic is known.
     */
    private Runnable runnableBookmark = new Runnable() {
        @Override
        public void run() {
            LogUtil.logd(TAG, "更新本地书签");
            ComicMark lastBookmark = ComicMarkService.getBookmark(comicId);
            if (lastBookmark != null) {
                lastBookmark.getChapterId();
            }
            // Chapter and page come from the mark row, so the bookmark matches the last visible
            // item when the task runs.
            int markPos = JsonUtil.getInt(comicMarkObj, "position");
            int markChapterId = JsonUtil.getInt(comicMarkObj, "currChapterId");
            ComicMarkService.updateBookmark(comicId, markChapterId, markPos);
            // The last read chapter is also copied into comic, which getData falls back on when no
            // chapter id is given.
            if (comic != null){
                comic.setLastReadChapterId(markChapterId);
                BookHistoryService.addOrUpdateHistory(BookService.getBook(comic));
            }

        }
    };
    /**
     * Refreshes the status-bar clock on each minute tick.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setTime(getNowTime());
        }
    };
    private void setTime(String time) {
        textView_time.setText(time);

    }



    /**
     * Formats the current time as 24-hour hours and minutes, for example 21:05.
     */
    private String getNowTime() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

        return simpleDateFormat.format(date);
    }

    /**
     * Slides the no-Wi-Fi banner in after 3 seconds and out after 5, so it stays about 2 seconds;
     * isAdded skips both steps once the fragment has left.
     */
    public void showNetworkView() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    networkToastView.setVisibility(View.VISIBLE);
                    networkToastView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.read_top_in));
                }
            }
        }, 3000L);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    networkToastView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.read_top_out));
                    networkToastView.setVisibility(View.INVISIBLE);
                }
            }
        }, 5000L);
    }


    /**
     * Asked on leaving after more than one chapter: following needs a login, while declining
     * simply closes the activity.
     */
    public void followBookDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setTitle(R.string.read_back_dialog_title);
        ad.setMessage(R.string.read_back_dialog_message_comic);

        ad.setPositiveButton(R.string.read_back_dialog_follow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(!isLogin()) {
                    LemonToast.showToast(R.string.login_before_follow);
                    forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN_FOLLOW);
                }else {
                    loading();
                    sendLikeData(0);
                    // The activity closes one second after the follow request starts, whether or
                    // not its reply has arrived.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().finish();
                        }
                    }, 1000);
                }
            }
        });

        ad.setNegativeButton(R.string.read_back_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        ad.show();

    }


    /**
     * Every pause saves the bookmark from the current mark row.
     */
    @Override
    public void onPause() {
        super.onPause();
        updateComicMark();
    }

    /**
     * Review-row like button: with a login it sends the like for that row's chapter and position.
     */
    @Override
    public void OnfootGoodClick(int chapterId, int position) {
        if (!isLogin()){
            LemonToast.showToast("登录后才能点赞哦");
            forceLogOutAndToLoginKeepBookMark();
        } else {
            sendGoodData(true, chapterId, position);
        }
    }

    /**
     * Review-row follow button: the position lets the reply update that row's isLike.
     */
    @Override
    public void OnfootLikeClick(int position) {
        if(!isLogin()) {
            LemonToast.showToast("登录后才能收藏哦");
              forceLogOutAndToLoginKeepBookMark();
        } else {
            sendLikeData(position);
        }
    }

    /**
     * Review-row donate button: dims the window, fetches the account figures and opens the donate
     * sheet.
     */
    @Override
    public void OnfootShareClick(int chapterId) {
        if (!isLogin()) {
            LemonToast.showToast("登录后才能打赏哦");
            forceLogOutAndToLoginKeepBookMark();
        } else{
            backgroundAlpha(0.4f);
            getComicAccountData();
            showDonateView(true);   //打赏
        }
    }

    /**
     * Buys the chapter behind a purchase row and requests its content with pay=one; buyPosition
     * makes handleMessage replace that row with the pages.
     */
    @Override
    public void OnNoPayBuyClick(int insert, int buyPosition, int chapterId) {
        loadingView.setVisibility(View.VISIBLE);
        currChapterId = chapterId;
        // A chapterId of 0 falls back to the stored neighbour, the previous one for a prepended
        // row and the next one otherwise.
        if (chapterId == 0) {
            if (insert == -1) {
                currChapterId = preChapterId;
            } else {
                currChapterId = nextChapterId;
            }
        }
        getData(insert, buyPosition, true);
    }

    /**
     * The charge screen returns with its request code, and onActivityResult then reloads from the
     * last bookmark.
     */
    @Override
    public void OnNoPayChargeClick() {
        startActivityForResult(new Intent(getActivity(), MoneyActivity.class), REQUEST_CODE_CHARGE_COMIC);
    }

    @Override
    public void OnNoPayLoginClick() {
        forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN_COMIC);
    }

    /**
     * Opens the invitation page with share texts built from the saved user name; without a login
     * it goes to login instead.
     */
    @Override
    public void OnShareImgClick() {
        if(ReaderApplication.getInstance().userIsLogin()) {
            Intent lotteryIntent = new Intent(getActivity(), LotteryActivity.class);
            int userId = ReaderApplication.getInstance().getMyUserId();
            final String name = ConfigService.getStringValue("userName");
            String nameEncode = name;
            // The name is URL-encoded as UTF-8 for the share link; if encoding throws, the raw
            // name is used.
            try {
                nameEncode = URLEncoder.encode(name, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The user id is sent as upper-case hexadecimal, for example 255 becomes FF.
            String idStr = Integer.toHexString(userId);
            lotteryIntent.putExtra("loadUrl", Constants.INVITATION_URL);
            lotteryIntent.putExtra("title", "邀请好友得黑豆");
            lotteryIntent.putExtra("shareTitle", name + getResources().getString(R.string.share_invitation_title));
            lotteryIntent.putExtra("shareTitleTimeline", name + getResources().getString(R.string.share_invitation_title_timeline));
            lotteryIntent.putExtra("shareIntro", getResources().getString(R.string.share_invitation_intro));
            lotteryIntent.putExtra("shareIcon", getResources().getString(R.string.share_invitation_icon));
            lotteryIntent.putExtra("shareUrl", Constants.SHARE_INVITATION_URL + "?name=" + nameEncode + "&extCode=" + idStr.toUpperCase());
            startActivity(lotteryIntent);
        } else {
            LemonToast.showToast(R.string.login_before_share_invitation);
            forceLogOutAndToLoginKeepBookMark();
        }
    }

    /**
     * After a comic login or a charge, all rows are discarded and the chapter is reloaded from the
     * last saved bookmark.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOGIN_COMIC || requestCode == REQUEST_CODE_CHARGE_COMIC) {
            resetChapterList();
            // When a bookmark exists, its chapter and page replace the current ones; a fresh load
            // then scrolls to that page, for example page 7.
            ComicMark comicMark = ComicMarkService.lastReadComicMark(comicId);
            if (comicMark != null) {
                currChapterId = comicMark.getChapterId();
                currPosition = comicMark.getPosition();
            }
            getData(0,-1, false);
        }

    }

    /**
     * A tapped recommendation opens its detail screen by comic id.
     */
    @Override
    public void onComicViewItemClick(int comicId) {
            Intent intent = new Intent(getActivity(), ComicDetailActivity.class);
            intent.putExtra("comicId", comicId);
            startActivity(intent);
    }

    /**
     * Closes the sheet, picks the result image for types 1 to 4 (any other type keeps the previous
     * image) and posts the donation; the overlay shows only if the reply succeeds.
     */
    @Override
    public void comicDonate(int type, int count) {
        showDonateView(false);
        switch (type) {
            case 1 :
                donateResultImg.setBackgroundResource(R.drawable.comic_donate_fish_b);
                break;
            case 2 :
                donateResultImg.setBackgroundResource(R.drawable.comic_donate_crap_b);
                break;
            case 3 :
                donateResultImg.setBackgroundResource(R.drawable.comic_donate_whale_b);
                break;
            case 4 :
                donateResultImg.setBackgroundResource(R.drawable.comic_donate_seafood_b);
                break;
        }
        getComicDonateData(type, count);
    }

    /**
     * Closes the donate sheet and opens the charge screen without a request code, so returning
     * does not reload the chapter.
     */
    @Override
    public void comicGoCharge() {
        showDonateView(false);
        startActivity(new Intent(getActivity(), MoneyActivity.class));
    }

}
