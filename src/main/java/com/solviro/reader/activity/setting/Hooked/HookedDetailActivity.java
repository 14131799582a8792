/*
 * Shows one chapter of a dialogue-style story, revealing one message at a time as the reader taps
 * or as an auto-read loop advances. Chapter content, the chapter list, the next chapter and like
 * toggles are each fetched by a StringSyncThread that reports back to handleMessage under one of
 * the WHAT_ codes. diaList holds the whole chapter, while currList, shared with the adapter, holds
 * what is on screen: an empty placeholder, the dialogues up to index, then one footer object. Each
 * reveal inserts the next dialogue before the footer and saves index and progress as the chapter's
 * bookmark, which chapter switches restore. A cover panel lists the chapters, and the footer
 * offers likes, comments and the next chapter.
 */
package com.solviro.reader.activity.setting.Hooked;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.review.ChapterReviewActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.application.thirdpart.iml.ShareBookListener;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.domain.HookedBookmark;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.ShareBookView;
import com.solviro.reader.widget.ErrorView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All of the screen's callbacks are routed here: recycler taps, long presses and scroll-to-top,
 * footer buttons, the error view's refresh and plain view clicks. They funnel into a few methods
 * that share index and the three lists.
 */
public class HookedDetailActivity extends BaseFragmentActivity implements HookedRecyclerView.onSimpleClickListener, HookedRecyclerView.onScrollTopListener, HookedRecyclerView.onLongClickListener, HookedRecycleAdapter.FooterClickListener, ErrorView.IErrorViewListener, View.OnClickListener {

    /**
     * Used as the request code when the login screen is opened from the like button.
     */
    public static final int RESULT_HOOKED_GOOD=36;

    //章节目录
    private CoverListAdapter coverAdapter;

    /**
     * Created in onCreate, toggled by showShareBookBottomBar and dismissed in onDestroy.
     */
    private PopupWindow sharePopupWindow;

    //自动翻页
    private AutoReadThread autoReadThread;

    /**
     * Comes from the "bookId" extra, default 0, and is part of every request path built below.
     */
    private int bookId;

    /**传载的参数*/
    private int chapterId;
    /**
     * Passed on to the chapter review screen from the footer's comment button.
     */
    private String bookName;
    /**
     * Holds the percent of the current chapter read, either restored from a bookmark or computed
     * in updateHookedListData.
     */
    private ProgressBar progressBar;
    private View toolBar;

    /**
     * 服务器数据
     */
    private List<JSONObject> chapterList;

    /**
     * 封面页数据
     */
    private TextView cover_chapter;
    /**
     * Filled only from the chapter-list response.
     */
    private TextView cover_count;
    private ImageView cover_img;
    private TextView cover_name;
    private TextView cover_author;
    private RelativeLayout cover_start;

    /**
     * 显示在RecyclerView 上数据
     */
    private List<JSONObject> roleList = new ArrayList<JSONObject>();//人物集合
    /**
     * Cleared before each chapter is bound, because BindHookedBookData appends to it. index points
     * into this list.
     */
    private List<JSONObject> diaList = new ArrayList<JSONObject>();//当前章节全部对话集合
    /**
     * The same instance is handed to the adapter, so it is only mutated in place and never
     * reassigned. Layout: position 0 is a placeholder marked "empty", then diaList[0..index], and
     * last the shared footerObject.
     */
    private List<JSONObject> currList = new ArrayList<JSONObject>();//已经显示的对话集合

    /**
     * 视图控件
     */
    private HookedRecyclerView hd_recyclerView;//Hooked RecyClerView
    /**
     * Built in initView over currList and roleList, so in-place changes plus a notify call are
     * enough to redraw.
     */
    private HookedRecycleAdapter hd_recyclerAdapter;//Hooked RecyClerAdapter
    private ImageView pauseBtn;//自动阅读暂停键
    private ImageView topBtn;//回到顶部按钮
    private ErrorView errorView;//错误视图
    private TextView bookTitleTv;//标题
    private TextView chapterTv;//章节
    private LinearLayout coverClick;
    private ShareBookView shareBookView;

    /**
     * 封面ListView
     */
    private ListView cover_listView;

    /**
     * 请求数据线程
     */
    private StringSyncThread bookDetailThread;
    /**
     * Results from these tasks arrive in handleMessage independently and in any order, keyed by
     * their WHAT_ code.
     */
    private StringSyncThread bookChapterThread;
    private StringSyncThread bookNextChapterThread;
    private StringSyncThread bookGoodThread;

    private View coverView;
    /**
     * Shown only once, the first time a reader reaches dialogue 20, as governed by the
     * "firstHooked" config value.
     */
    private View guideView;

    /**
     * Mirrors the server's "GoodCancel" flag. The next like request sends its negation, so a
     * second press undoes the first.
     */
    private boolean hasBeenGood = false;
    /**
     * One object is reused as the list's last item across chapters. Its keys (footer, GoodCancel,
     * replyCount, good, hasBeenLast, visible) are edited in place and followed by a notify, so the
     * footer redraws without being re-added.
     */
    JSONObject footerObject = new JSONObject();

    /**
     * These values are the msg.what codes that handleMessage switches on.
     */
    public static final int WHAT_DIALOG_BOOK_DETAIL = 32;//获取章节详情
    public static final int WHAT_DIALOG_BOOK_CHAPTER = 33;//获取所有章节列表
    public static final int WHAT_DIALOG_BOOK_NEXT = 34;//获取下一个章节信息
    public static final int WHAT_DIALOG_BOOK_GOOD = 35;//点赞
    public static final int WHAT_AUTOREAD_DATA = 37;//自动阅读

    /**
     * A value of 0 means no tap has been accepted yet. It is updated only when a tap is accepted,
     * which is what makes the 300 ms debounce in updateListView work.
     */
    long prelongTim = 0;//prelongTim记录上一次点击屏幕的时间

    /**
     * Starts from the "position" extra and is clamped into the chapter's range by
     * BindHookedBookData. After the last dialogue it reaches diaList.size(), which reveals the
     * footer.
     */
    public int index = 0;//章节中索引用来定位，数据为返回List的角标值
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_hooked_detail);

        // Missing extras default to 0. A chapterId of 0 leaves the chapter query out of the
        // request, so the server chooses the chapter, and BindHookedBookData then reads the real
        // id from the response.
        bookId = getIntent().getIntExtra("bookId", 0);
        chapterId = getIntent().getIntExtra("chapterId", 0);
        bookName = getIntent().getStringExtra("bookName");
        index = getIntent().getIntExtra("position", 0);

        toolBar = findViewById(R.id.hooked_toolbar);
        toolBar.findViewById(R.id.hooked_toolbar_back).setOnClickListener(this);
        findViewById(R.id.hooked_toolbar_share).setOnClickListener(this);
        bookTitleTv = (TextView) findViewById(R.id.hooked_toolbar_name);
        chapterTv = (TextView) findViewById(R.id.hooked_toolbar_chapter);
        setToolBarHeight(findViewById(R.id.root),toolBar);
        bookTitleTv.setText(bookName);
        coverClick = (LinearLayout) findViewById(R.id.hooked_toolbar_cover);
        coverClick.setOnClickListener(this);
        errorView = (ErrorView) findViewById(R.id.error_view);
        errorView.setListener(this);
        // Stays hidden until a chapter-detail request fails. Its refresh callback is clickRefresh.
        errorView.setVisibility(View.INVISIBLE);
        setLoadingView(findViewById(R.id.root));
        // initView must run first, because the request results write into the adapter and cover
        // views it sets up. The content request and the chapter-list request then run side by
        // side.
        initView();
        initListData(bookId, chapterId);
        initCoverListData(bookId);

        /**分享View*/
        shareBookView = new ShareBookView(this);
        shareBookView.findViewById(R.id.btn_share_cancel).setOnClickListener(this);
        sharePopupWindow = new PopupWindow(shareBookView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Setting a background drawable together with outside touchability lets a touch outside
        // the popup dismiss it.
        sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        sharePopupWindow.setOutsideTouchable(true);
        sharePopupWindow.setFocusable(true);
        sharePopupWindow.setAnimationStyle(R.style.BookShareBottomBarAnim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a popup that is still showing from outliving the activity's
        // window.
        if(sharePopupWindow !=null){
            sharePopupWindow.dismiss();
        }
    }

    /**
     * Builds the path under /chapter1/ as "<bookId>", or as "<bookId>?chapterId=<chapterId>" when
     * a chapter is given. For example, book 12 with chapter 7 gives "/chapter1/12?chapterId=7",
     * and book 12 with chapter 0 gives "/chapter1/12". The loading started here is ended by the
     * WHAT_DIALOG_BOOK_DETAIL case on success and on failure alike.
     */
    private void initListData(int bookId, int chapterId) {
        loading();
        StringBuffer str = new StringBuffer(bookId + "");
        if (chapterId != 0) {
            str.append("?chapterId=");
            str.append(chapterId);
        }
        bookDetailThread = new StringSyncThread(handler, Constants.ANDROID_URL_DIALOG + "/chapter1/" + str.toString(), WHAT_DIALOG_BOOK_DETAIL);
        bookDetailThread.execute(new EnumMethodType[0]);

    }

    /**
     * Builds a path such as "/chapter2/12/7?next=true", or "/chapter2/12?next=true" when chapterId
     * is 0. The reply is handled as WHAT_DIALOG_BOOK_NEXT.
     */
    private void getNextChapterData(int bookId, int chapterId, boolean next) {
        StringBuffer str = new StringBuffer(bookId + "");
        if (chapterId != 0) {
            str.append("/");
            str.append(chapterId);
        }
        bookNextChapterThread = new StringSyncThread(handler, Constants.ANDROID_URL_DIALOG + "/chapter2/" + str.toString() + "?next=" + next, WHAT_DIALOG_BOOK_NEXT);
        bookNextChapterThread.execute(new EnumMethodType[0]);
    }

    /**
     * good is the desired new state, and the server's answer is applied in the
     * WHAT_DIALOG_BOOK_GOOD case.
     */
    private void getLikeData(int chapterId, boolean good) {
        bookGoodThread = new StringSyncThread(handler, Constants.ANDROID_URL_DIALOG + "/chapter/" + chapterId + "/good?good=" + good, WHAT_DIALOG_BOOK_GOOD);
        bookGoodThread.execute(new EnumMethodType[0]);
    }

    /**
     * Called at start, each time the cover panel opens and before the next chapter is requested,
     * so the cover data and the share payload are refreshed each time.
     */
    private void initCoverListData(int bookId) {
        bookChapterThread = new StringSyncThread(handler, Constants.ANDROID_URL_DIALOG + "/book/" + bookId + "/chapter", WHAT_DIALOG_BOOK_CHAPTER);
        bookChapterThread.execute(new EnumMethodType[0]);
    }

    private void initView() {
        hd_recyclerView = (HookedRecyclerView) findViewById(R.id.hooked_detail_rlist);
        hd_recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setStackFromEnd(false);
        hd_recyclerView.setLayoutManager(linearLayoutManager);
        hd_recyclerView.setOnSimpleClickListener(this);
        hd_recyclerView.setonLongClickListener(this);
        hd_recyclerView.setOnScrollTopListener(this);
        // While the loading view is visible, every touch is consumed so nothing can advance a
        // half-loaded chapter. Otherwise the event goes to the view's gesture detector and false
        // is returned, so normal scrolling still works.
        hd_recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                /**
                 *  加载中时， 全部事件都被屏蔽
                 */
                if (loadingView.getVisibility() == View.VISIBLE) {
                    consumed = true;
                } else {
                    hd_recyclerView.getmDetector().onTouchEvent(event);
                }
                return consumed;
            }
        });
        hd_recyclerAdapter = new HookedRecycleAdapter(this, currList, roleList);
        hd_recyclerView.setAdapter(hd_recyclerAdapter);
        hd_recyclerAdapter.setFooterClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.hooked_detail_progressBar);
        // The progress bar starts from the caller's "progress" extra until a bookmark or a reveal
        // replaces it.
        progressBar.setProgress(this.getIntent().getIntExtra("progress", 0));
        pauseBtn = (ImageView) findViewById(R.id.hooked_detail_pause);
        pauseBtn.setOnClickListener(this);
        topBtn = (ImageView) findViewById(R.id.hooked_detail_top);
        topBtn.setOnClickListener(this);

        coverView = findViewById(R.id.activity_hooked_detail_cover);
        cover_listView = (ListView) coverView.findViewById(R.id.hooked_cover_list);
        // position indexes chapterList, which holds only non-volume entries, in the same order the
        // cover adapter was given.
        cover_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reset so that a chapter without a bookmark starts at its first dialogue.
                index = 0;
                ShowOrHideCoverView(false);
                JSONObject chapter = chapterList.get(position);
                chapterId = JsonUtil.getInt(chapter, "id");

                HookedBookmark bookmark = BookmarkService.getHookedBookmark(chapterId);
                // A saved bookmark restores the reading position and progress. Otherwise a fresh
                // bookmark at position 0 with progress 0 is stored for this chapter.
                if (bookmark != null) {
                    index = bookmark.getPosition();
                    progressBar.setProgress(bookmark.getProgress());
                } else {
                    BookmarkService.updateHookedBookmark(bookId, chapterId, 0, 0);
                }
                // The lists are emptied, the footer included, and the view notified before the
                // request, so the old chapter disappears at once. BindHookedBookData re-adds the
                // placeholder and the footer.
                currList.clear();
                diaList.clear();
                hd_recyclerAdapter.notifyDataSetChanged();
                initListData(bookId, chapterId);
            }
        });

        cover_name = (TextView) coverView.findViewById(R.id.hooked_cover_name);
        cover_author = (TextView) coverView.findViewById(R.id.hooked_cover_author);
        cover_chapter = (TextView) coverView.findViewById(R.id.hooked_cover_chapter);
        cover_count = (TextView) coverView.findViewById(R.id.hooked_cover_count);
        cover_img = (ImageView) coverView.findViewById(R.id.hooked_cover_img);
        cover_start = (RelativeLayout) coverView.findViewById(R.id.hooked_cover_start);
        cover_start.setOnClickListener(this);

        guideView = findViewById(R.id.activity_hooked_detail_guide);
        guideView.findViewById(R.id.hooked_guide_close).setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unlike pauseAutoRead, this ends the thread and drops the reference, so a later long
        // press builds a new one. It also lets the screen turn off again.
        if (autoReadThread != null) {
            autoReadThread.setAlive(false);
            autoReadThread = null;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            pauseBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every reply carries its body as a String in msg.obj, which is parsed once here for all
        // cases.
        String str_result = (String) msg.obj;
        JSONObject jsonObject = JsonUtil.getJSONObject(str_result);
        switch (msg.what) {
            case WHAT_DIALOG_BOOK_DETAIL:
                if (JsonUtil.getBoolean(jsonObject, "result")) {
                    // On failure the error view appears, and its refresh retries the same chapter.
                    // Loading is dismissed on both paths.
                    BindHookedBookData(jsonObject);
                } else {
                    errorView.setVisibility(View.VISIBLE);
                }
                disLoading();
                break;
            case WHAT_DIALOG_BOOK_CHAPTER:
                // A new list is created on each reply, so repeated calls never accumulate entries.
                // When result is false it stays empty.
                chapterList = new ArrayList<>();
                if (JsonUtil.getBoolean(jsonObject, "result")) {
                    cover_name.setText(JsonUtil.getString(jsonObject, "bookName"));
                    cover_author.setText("文/ " + JsonUtil.getString(jsonObject, "bookAuthor"));
                    cover_count.setText("浏览 " + JsonUtil.getString(jsonObject, "visitorCount"));
                    cover_chapter.setText("共" + JsonUtil.getString(jsonObject, "chapterCount") + "章");
                    String iconUrl = JsonUtil.getString(jsonObject, "iconUrl");
                    if (StringUtil.strNotNull(iconUrl)) {
                        // A relative icon path gets the image host prefixed. A value that already
                        // starts with "http" is used as is, and an empty one falls back to the
                        // default cover.
                        if (!iconUrl.startsWith("http")) {
                            iconUrl = "https://img.novel-assets.example" + iconUrl;
                        }
                        ImageLoader.getInstance().displayImage(iconUrl, cover_img, ImageLoaderOptUtils.getBookCoverOpt());
                    } else {
                        cover_img.setImageResource(R.drawable.default_cover);
                    }
                    JSONObject jsonContent = JsonUtil.getJSONObject(jsonObject, "list");
                    JSONArray array = JsonUtil.getJSONArray(jsonContent, "content");
                    if (array != null && array.length() != 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject1 = JsonUtil.getJSONObject(array, i);
                            try {
                                // Entries with "volume" set to true are skipped, so list positions
                                // match only chapters. getBoolean throws when the key is missing
                                // or not a boolean, and such an entry is skipped through the
                                // catch.
                                boolean volume = jsonObject1.getBoolean("volume");
                                if(!volume){
                                    chapterList.add(JsonUtil.getJSONObject(array, i));
                                    coverAdapter = new CoverListAdapter(this, chapterList);
                                    cover_listView.setAdapter(coverAdapter);
                                    coverAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The share payload is built from this reply. It captures the chapterId
                    // current when this reply is processed.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("id", bookId);
                        String imgUrl = JsonUtil.getString(jsonObject, "iconUrlSmall");
                        if (StringUtil.strNotNull(imgUrl)) {
                            if (!imgUrl.startsWith("http")) {
                                imgUrl = "https://img.novel-assets.example" + imgUrl;
                            }
                            object.put("iconUrlSmall", imgUrl);
                        }
                        object.put("name", JsonUtil.getString(jsonObject, "bookName"));
                        object.put("introduce", JsonUtil.getString(jsonObject, "introduce"));
                        object.put("authorName", JsonUtil.getString(jsonObject, "bookAuthor"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    shareBookView.setListener(new ShareBookListener(this, object, chapterId));
                }
                break;
            case WHAT_DIALOG_BOOK_NEXT:
                if (JsonUtil.getBoolean(jsonObject, "result")) {
                    // On success all three lists are cleared before binding, because
                    // BindHookedBookData appends to them. The new chapter's bookmark, looked up by
                    // the chapterId in the reply, decides where reading resumes, otherwise reading
                    // starts at 0.
                    diaList.clear();
                    roleList.clear();
                    currList.clear();
                    HookedBookmark bookMark = BookmarkService.getHookedBookmark(JsonUtil.getInt(jsonObject, "chapterId"));
                    if(bookMark!=null){
                        index = bookMark.getPosition();
                        progressBar.setProgress(bookMark.getProgress());
                    }else{
                        index =0;
                        progressBar.setProgress(0);
                    }
                    BindHookedBookData(jsonObject);
                } else {
                    try {
                        // A failed next-chapter request is treated as the end of the book: the
                        // footer is flagged as last and redrawn.
                        footerObject.put("hasBeenLast", true);
                        hd_recyclerAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case WHAT_DIALOG_BOOK_GOOD:
                if (JsonUtil.getBoolean(jsonObject, "result")) {
                    // The like state and count are taken from the server's reply rather than
                    // toggled locally, so the footer always shows the server's figures.
                    hasBeenGood = JsonUtil.getBoolean(jsonObject, "GoodCancel");
                    try {
                        footerObject.put("GoodCancel", JsonUtil.getBoolean(jsonObject, "GoodCancel"));
                        footerObject.put("good", JsonUtil.getInt(jsonObject, "good"));
                        hd_recyclerAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this, "操作失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
                break;
            case WHAT_AUTOREAD_DATA:
                updateHookedListData();
                break;
        }

        // The base class's handling still runs after each case here.
        return super.handleMessage(msg);
    }

    private void BindHookedBookData(JSONObject jsonObject) {
        // chapterId is taken from the reply, which matters when 0 was requested. The header reads,
        // for example, "第3章 | 共10章".
        chapterId = JsonUtil.getInt(jsonObject, "chapterId");
        chapterTv.setText("第"+JsonUtil.getInt(jsonObject, "chapterIndex")+"章 | 共" + JsonUtil.getInt(jsonObject, "chapterCount") + "章");
        JSONArray array = JsonUtil.getJSONArray(jsonObject, "diaList");
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++)
            diaList.add(JsonUtil.getJSONObject(array, i));
        // Keeps a restored bookmark inside the chapter. For example, with 5 dialogues and a saved
        // index of 8, index becomes 4. An empty diaList makes index -1, so only the placeholder
        // and the footer get added.
        if (index >= array.length()) {
            index = array.length() - 1;
        }

        JSONObject jsObject = new JSONObject();
        try {
            jsObject.put("empty", true);
            // The placeholder always sits at position 0, which is where the top button scrolls to.
            currList.add(0, jsObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shows the first index+1 dialogues at once. With index 2 the list becomes [empty, d0, d1,
        // d2], and then the footer makes the size 5.
        for (int i = 0; i <= index; i++)
            currList.add(JsonUtil.getJSONObject(array, i));

        JSONArray arrayRole = JsonUtil.getJSONArray(jsonObject, "roleList");
        if (arrayRole != null)
            for (int i = 0; i < arrayRole.length(); i++)
                roleList.add(JsonUtil.getJSONObject(arrayRole, i));
        hd_recyclerAdapter.notifyDataSetChanged();
        // The scroll runs before the footer is appended, so it lands on the last revealed
        // dialogue.
        hd_recyclerView.scrollToPosition(currList.size() - 1);
        try {
            footerObject.put("footer", true);
            hasBeenGood = JsonUtil.getBoolean(jsonObject, "GoodCancel");
            footerObject.put("GoodCancel", JsonUtil.getBoolean(jsonObject, "GoodCancel"));
            footerObject.put("replyCount", JsonUtil.getInt(jsonObject, "replyCount"));
            footerObject.put("good", JsonUtil.getInt(jsonObject, "good"));
            // A nextChapterId of -1 marks the final chapter.
            footerObject.put("hasBeenLast", JsonUtil.getInt(jsonObject, "nextChapterId") == -1 ? true : false);

            // The footer stays hidden until updateHookedListData steps past the last dialogue.
            // Because it is appended last, later reveals are inserted at size-1, in front of it.
            footerObject.put("visible", false);
            currList.add(currList.size(), footerObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hooked_detail_pause:
                // Toggles the auto-read thread between suspended and running.
                if (autoReadThread.isSuspend()) {
                    pauseBtn.setVisibility(View.VISIBLE);
                    autoReadThread.setSuspend(false);
                } else {
                    autoReadThread.setSuspend(true);
                    pauseBtn.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.hooked_detail_top:
                // Auto-read is paused first, because otherwise its next reveal would scroll the
                // list back to the bottom.
                if (autoReadThread != null && autoReadThread.isAlive()) {
                    pauseAutoRead();
                }
                if (hd_recyclerAdapter != null) {
                    hd_recyclerView.scrollToPosition(0);
                }
                break;
            case R.id.hooked_cover_start:
                ShowOrHideCoverView(false);
                break;
            case R.id.hooked_guide_close:
                ShowOrHideGuideView(false);
                break;
            case R.id.btn_share_cancel:
                if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
                    sharePopupWindow.dismiss();
                }
                break;
            case R.id.hooked_toolbar_back:
                // index is reset before finishing.
                index = 0;
                finish();
                break;
            case R.id.hooked_toolbar_cover:
                // Reloads the chapter list each time the panel opens, so counts and the cover are
                // current.
                this.initCoverListData(bookId);
                ShowOrHideCoverView(true);
                break;
            case R.id.hooked_toolbar_share:
                showShareBookBottomBar();
                break;
        }
    }

    /**
     * 处理点击事件, 每次点击屏幕显示出一条回话
     */
    @Override
    public void updateListView() {
        // Debounces taps to one reveal per 300 ms. For taps at 1000, 1200 and 1400 ms, the first
        // is accepted, the second (200 ms later) is ignored and the third (400 ms after the last
        // accepted tap) is accepted. Any accepted tap pauses auto-read first.
        long curTime = new Date().getTime();
        if (prelongTim == 0) {
            prelongTim = curTime;
            if (autoReadThread != null && autoReadThread.isAlive()) {
                pauseAutoRead();
            }
            updateHookedListData();
        } else {
            long stepTime = curTime - prelongTim;
            if (stepTime > 300) {
                prelongTim = curTime;
                if (autoReadThread != null && autoReadThread.isAlive()) {
                    pauseAutoRead();
                }
                updateHookedListData();
            }
        }
    }

    /**
     * Advances index by one. Within the chapter it reveals diaList[index]. At exactly
     * diaList.size() it stops auto-read and shows the footer. Past that, a call only moves index
     * further and changes nothing on screen.
     */
    private void updateHookedListData(){
        index++;
        if(index <= diaList.size()){
            if (index > diaList.size() - 1) {
                if (autoReadThread != null && autoReadThread.isAlive()) {
                    pauseAutoRead();
                }
                try {
                    footerObject.put("visible", true);
                    hd_recyclerAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The guide appears once, at the twentieth reveal, and the flag is saved so it
                // never shows again.
                if (index == 20 && ConfigService.getBooleanValue("firstHooked", true)) {
                    ShowOrHideGuideView(true);
                    ConfigService.saveValue("firstHooked", false);
                }
                if (toolBar.getVisibility() == View.VISIBLE) {
                    ShowOrHideTopBar(false);
                }
                toolBar.setVisibility(View.GONE);
                // Progress is index over the last valid index. For example, with 11 dialogues and
                // index 5, it is 5/10*100 = 50.
                double progress = ((double) index / (double) (diaList.size() - 1)) * 100;
                progressBar.setProgress((int) progress);

                // Saving the position on every reveal lets chapter selection and next-chapter
                // loading resume here.
                BookmarkService.updateHookedBookmark(bookId, chapterId, index, (int) progress);

                // The dialogue is inserted before the footer. For example, [empty, d0, d1, footer]
                // becomes [empty, d0, d1, d2, footer]. The size check skips a reveal that lands
                // while a chapter switch has emptied the lists.
                if(currList.size()!=0){
                    currList.add(currList.size() - 1, diaList.get(index));
                    hd_recyclerView.scrollToPosition(currList.size() - 1);
                    hd_recyclerAdapter.notifyItemInserted(currList.size() - 1);
                }

            }
        }
    }
    @Override
    public void longClickAutoRead() {
        // Acts only when at least one dialogue remains unrevealed. A long press then starts the
        // loop the first time, resumes it when suspended and pauses it when running. The screen is
        // kept on while it runs.
        if (index < diaList.size() - 1) {
            if (autoReadThread == null) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                pauseBtn.setVisibility(View.VISIBLE);
                // The thread's runPersonelLogic hook is overridden to run AutoReadMethod, which
                // posts one reveal and then sleeps.
                autoReadThread = new AutoReadThread() {
                    @Override
                    protected void runPersonelLogic() {
                        AutoReadMethod();
                    }
                };
                autoReadThread.start();
            } else if (autoReadThread.isSuspend()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                pauseBtn.setVisibility(View.VISIBLE);
                autoReadThread.setSuspend(false);
            } else {
                pauseAutoRead();
            }

        }
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    private int time;

    private void AutoReadMethod() {

        /**
         * 自动阅读实现方法
         */
        try {
            if (index < diaList.size()) {
                // The delay is timed from the length of the next dialogue, the one about to be
                // shown; after the last one the update reveals the footer and pauses the loop.
                JSONObject object = diaList.get(Math.min(index + 1, diaList.size() - 1));
                int time = 500;
                LogUtil.logi("====", object.toString());
                String word = JsonUtil.getString(object, "content");
                if (StringUtil.strNotNull(word)) {
                    // Short lines wait 500 ms plus 170 ms per character, and longer ones 500 ms
                    // plus 130 ms per character. For example, 10 characters give 2200 ms and 20
                    // characters give 3100 ms, while empty content waits only 500 ms.
                    if (word.length() < 15) {
                        time += word.length() * 170;
                    } else {
                        time += word.length() * 130;
                    }
                }
                // The reveal is posted through handler, the same one the request tasks report to,
                // so list and view changes run there and not on the auto-read thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateHookedListData();
                    }
                }, 10);
                // sleep is static, so it pauses whichever thread is running this method, which is
                // the auto-read thread here.
                autoReadThread.sleep(time);
            }
            LogUtil.logi("====gettime", getTime() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** Pauses auto-reading and lets the screen turn off again. */
    private void pauseAutoRead() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The thread is suspended, not ended, so a long press or the pause button can resume it.
        autoReadThread.setSuspend(true);
        pauseBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showTopBar() {
        // Brings the toolbar back only when it is hidden, and stops auto-read so it does not hide
        // the toolbar again on the next reveal.
        if (toolBar.getVisibility() == View.GONE) {
            ShowOrHideTopBar(true);
            toolBar.setVisibility(View.VISIBLE);
        }
        if (autoReadThread != null && !autoReadThread.isSuspend()) {
            pauseAutoRead();
        }
    }

    public void ShowOrHideTopBar(boolean show) {

        // Fullscreen is the opposite of the toolbar's visibility: showing the bar leaves
        // fullscreen, and hiding it enters fullscreen.
        setFullScreen(!show);

        TranslateAnimation animation = null;
        if (show)
            animation = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.read_top_in);
        else
            animation = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.read_top_out);
        toolBar.startAnimation(animation);
    }

    protected void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // FLAG_FULLSCREEN hides the status bar, and FLAG_LAYOUT_NO_LIMITS lets the window
            // extend past the screen decorations. The else branch undoes both.
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    public void ShowOrHideCoverView(boolean show) {
        TranslateAnimation animation = null;
        if (show)
            animation = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.read_top_in);
        else
            animation = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.read_top_out);
        coverView.startAnimation(animation);
        // While the panel is open, the list, share and back controls are disabled. It reuses the
        // toolbar's slide animations and goes INVISIBLE, not GONE, when hidden.
        hd_recyclerView.setEnabled(!show);

        findViewById(R.id.hooked_toolbar_share).setEnabled(!show);
        findViewById(R.id.hooked_toolbar_back).setEnabled(!show);

        coverView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        hd_recyclerView.setFocusable(show ? false : true);
    }

    public void ShowOrHideGuideView(boolean show) {

        AlphaAnimation animation = null;
        // Same disabling as the cover panel, but with a fade in and out.
        if (show) animation = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.activity_anim_zero_one);
        else animation = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.activity_anim_one_zero);

        guideView.startAnimation(animation);
        hd_recyclerView.setEnabled(!show);
        findViewById(R.id.hooked_toolbar_share).setEnabled(!show);
        findViewById(R.id.hooked_toolbar_back).setEnabled(!show);
        guideView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        hd_recyclerView.setFocusable(show ? false : true);
    }

    public void showShareBookBottomBar(){
        // Toggles the popup, showing it anchored to the bottom of the decor view.
        if(sharePopupWindow!=null && sharePopupWindow.isShowing()){
            sharePopupWindow.dismiss();
        }
        else{
            sharePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }


    @Override
    public void footerClick(int viewId) {
        switch (viewId) {
            case R.id.hooked_footer_comment:
                Intent intent = new Intent(this, ChapterReviewActivity.class);
                intent.putExtra("bookId", bookId);
                intent.putExtra("bookName", bookName);
                // The review screen gets the current chapter, with authorId always 0.
                intent.putExtra("authorId", 0);
                intent.putExtra("chapterId", chapterId);
                startActivity(intent);
                break;
            case R.id.hooked_footer_like:
                // The network check comes before the login check. A logged-out user is sent to
                // login with RESULT_HOOKED_GOOD as the request code, and no like request is made.
                if(!ReaderApplication.getInstance().isNetworkConnected()){
                    Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(ReaderApplication.getInstance().userIsLogin()){
                    getLikeData(chapterId, !hasBeenGood);
                }
                else{
                    Toast.makeText(this, "登录后再来点赞吧！", Toast.LENGTH_SHORT).show();
                    startActivityForResult(new Intent(this, UserLoginActivity.class), RESULT_HOOKED_GOOD);
                }

                break;
            case R.id.hooked_footer_nextText:
                TextView next = (TextView) findViewById(R.id.hooked_footer_nextText);
                // Closes the screen only when the footer shows the end-of-book prompt.
                if (next.getText().equals("全部读完啦，不再换一本试试？")) {
                    finish();
                }
                break;
            case R.id.hooked_footer_nextChapter:
                initCoverListData(bookId);
                // Refreshes the cover data and asks for the chapter after the current one. The
                // reply either binds it or flags the footer as last.
                getNextChapterData(bookId, chapterId, true);
                break;
        }
    }

    @Override
    public void clickRefresh() {
        // Hides the error view and retries the detail request for the current chapterId.
        errorView.setVisibility(View.INVISIBLE);
        initListData(bookId, chapterId);
    }
}
