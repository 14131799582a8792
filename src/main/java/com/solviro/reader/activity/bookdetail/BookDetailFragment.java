/*
 * Shows one book's detail screen for the book id in the launching intent. getBookDetailData starts
 * a request, and each StringSyncThread reply comes back to handleMessage under the WHAT_ code it
 * was started with. A successful detail reply fills the scrolling header through renderView. It
 * also builds the typed JSON rows in the inherited jsonList that BookDetailAdapter draws, caches
 * the raw reply and only then asks for discount-package and author-mission data, which is merged
 * in at the top of the list. Button, list and pager callbacks all route to this one instance,
 * which follows the book, opens reading, reviews, donations or other books, and fades the toolbar
 * as the list scrolls.
 */
package com.solviro.reader.activity.bookdetail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.chapterDownload.ChapterDownloadActivity;
import com.solviro.reader.activity.chapterlist.ChapterListActivity;
import com.solviro.reader.activity.donate.RewardActivity;
import com.solviro.reader.activity.lottery.authorTask.AuthorTaskDetailActivity;
import com.solviro.reader.activity.lottery.discount.DiscountActivity;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.activity.review.EditReviewActivity;
import com.solviro.reader.activity.review.ReviewListActivity;
import com.solviro.reader.activity.setting.WebActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.application.thirdpart.iml.ShareBookListener;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.Bookmark;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.ImageUtil;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.NumberUtils;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.AuthorTaskViewPager;
import com.solviro.reader.view.FitScrollViewListView;
import com.solviro.reader.view.ObservableListView;
import com.solviro.reader.view.OneBookViewPager;
import com.solviro.reader.view.ShareBookView;
import com.solviro.reader.widget.ErrorView;
import com.solviro.reader.widget.ExpandableTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every click, cancel and scroll callback itself, so views, the adapter and both view
 * pagers are all wired to this same instance with setXxxListener(this).
 */
public class BookDetailFragment extends BaseNetListFragment implements View.OnClickListener, DialogInterface.OnCancelListener,
        ObservableListView.OnScrollChangedListener, BookDetailAdapter.BaleItemClickListener, OneBookViewPager.OnBookClickListener,
        AuthorTaskViewPager.AuthorTaskClickListener, BookDetailAdapter.RecomBookItemClickListener {

    private static final String TAG = "BookDetailFragment";
    /**
     * The WHAT_ values are the msg.what codes that handleMessage switches on to tell which request
     * a reply belongs to, so each must stay distinct.
     */
    private static final int WHAT_BOOK_FOLLOW = 1;
    private static final int WHAT_BOOK_VOTE = 2;
    private static final int WHAT_BOOK_DEL_FOLLOW = 3;
    private static final int WHAT_GET_BOOK_BALE = 350;
    private static final int WHAT_GET_BOOK_DETAIL = 351;
    /**
     * Neither progress code is used to start a request here. A WHAT_HIDE_PROGRESS message only
     * dismisses pd and stops before any JSON parsing.
     */
    private static final int WHAT_SHOW_PROGRESS = 10;
    private static final int WHAT_HIDE_PROGRESS = 11;
    /**
     * Request code passed to the login flow; onActivityResult matches it to retry the follow once
     * login returns result code 1.
     */
    private static final int REQUEST_CODE_LOGIN_FOLLOW = 340;
    private AuthorTaskViewPager authorTaskViewPager;
    private OneBookViewPager oneBookViewPager;
    private BookDetailAdapter adapter;
    /**
     * Each StringSyncThread field keeps the running request so that cancelThread can stop it
     * before a replacement is started or when the fragment is destroyed.
     */
    private StringSyncThread followSyncThread;
    private StringSyncThread delFollowSyncThread;
    private StringSyncThread voteSyncThread;
    private ProgressDialog pd;
    private FitScrollViewListView listView_chapter;
    /**
     * Set only by onCancel. While it is true, handleMessage drops every reply after dismissing the
     * dialog.
     */
    private boolean cancel;
    private View bookHeader, layout_header;
    /**
     * Read from the intent extra "bookId", defaulting to 0 when the extra is absent, and used in
     * every request path and every launched screen.
     */
    private int bookId;
    private int bookIdToBeRemoved;
    private int statusHeight;
    /**
     * Scroll distance over which the toolbar fades in. It is the header height minus the vote
     * strip, plus the status bar height on API 19 and later.
     */
    private float cover_bg_height;
    /**
     * Measured after layout by the post in onCreateView, so it is 0 until that runnable has run.
     */
    private float toolbar_height;
    private View rootView;
    /**
     * Null until a detail reply is parsed. toRead and the share button both check it, so reading
     * and sharing do nothing useful before the data arrives.
     */
    private Book book;

    /**
     * When the intent extra "readDetailPush" is true, handleBookDetail opens the reader at chapter
     * 0 as soon as the book is parsed.
     */
    private boolean readPush;

    private ObservableListView listView;
    private PopupWindow sharePopupWindow;
    private ShareBookView shareBookView;
    private View toolBarBg;
    private View toolBar;
    private TextView textView_title;
    private String bookName;
    private ImageView pic;
    private View bgView;
    /**
     * Medium cover URL kept from the last renderView call.
     */
    private String s_picUrl;
    private View baleView;
    private StringSyncThread bookBaleThread;
    private StringSyncThread detailThread;
    private View layout_headerBg;
    private View buttonView;
    private View buttonRead;
    private View barView;


    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list starts hidden and is shown only when a successful detail reply arrives, so no
        // empty rows appear while loading.
        rootView = inflater.inflate(R.layout.fragment_book_detail, container, false);
        listView = (ObservableListView) rootView.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setVisibility(View.GONE);

        rootView.findViewById(R.id.img_toolbar_back).setOnClickListener(this);
        rootView.findViewById(R.id.detail_share_btn).setOnClickListener(this);

        rootView.findViewById(R.id.read_button).setOnClickListener(this);
        rootView.findViewById(R.id.follow_button).setOnClickListener(this);
        rootView.findViewById(R.id.download_button).setOnClickListener(this);

        toolBar = rootView.findViewById(R.id.toolbar);

        // This two-argument overload is inherited. The private no-argument setToolBarHeight
        // further down is a different method that resizes for the status bar.
        setToolBarHeight(rootView, toolBar);

        toolBarBg = rootView.findViewById(R.id.toolbar_bg);
        textView_title = (TextView) rootView.findViewById(R.id.text_toolbar_title);

        statusHeight = ReaderApplication.getInstance().getStatusBarHeight();

        // The header is inflated without a parent and added as a non-selectable header view. This
        // shifts list positions by the header count, which onItemClick subtracts before indexing
        // jsonList.
        bookHeader = inflater.inflate(R.layout.book_detail_header, null);
        bookHeader.findViewById(R.id.book_chapter_list).setOnClickListener(this);

        listView_chapter = (FitScrollViewListView) bookHeader.findViewById(R.id.listView_chapter);
        listView.addHeaderView(bookHeader, null, false);


        shareBookView = new ShareBookView(getActivity());
        shareBookView.findViewById(R.id.btn_share_cancel).setOnClickListener(this);
        // A PopupWindow only dismisses on outside touches when it has a background drawable, so
        // the empty BitmapDrawable is needed for setOutsideTouchable to work.
        sharePopupWindow = new PopupWindow(shareBookView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        sharePopupWindow.setOutsideTouchable(true);
        sharePopupWindow.setFocusable(true);
        sharePopupWindow.setAnimationStyle(R.style.BookShareBottomBarAnim);

        errorView = (ErrorView) rootView.findViewById(R.id.error_view);
        errorView.setListener(this);
        setLoadingView(rootView);

        baleView = bookHeader.findViewById(R.id.bale);
        buttonView = rootView.findViewById(R.id.layout_button);
        buttonRead = rootView.findViewById(R.id.read_button);
        barView = rootView.findViewById(R.id.layout_bar_bg);

        oneBookViewPager = (OneBookViewPager) bookHeader.findViewById(R.id.oneBookViewPager_other);
        oneBookViewPager.setOnBookClickListener(this);

        authorTaskViewPager = (AuthorTaskViewPager) bookHeader.findViewById(R.id.authorTaskViewPager);
        authorTaskViewPager.setOnTaskClickListener(this);

        setLoadingView(rootView);
        // bookId and readPush must be read before the detail request below, which uses bookId in
        // its path.
        bookId = getActivity().getIntent().getIntExtra("bookId", 0);
        readPush = getActivity().getIntent().getBooleanExtra("readDetailPush", false);

        // The adapter is built on the inherited jsonList, so rows that handleBookDetail and the
        // bale reply add later show up through this same adapter.
        adapter = new BookDetailAdapter(getActivity(), jsonList, 0);
        adapter.setOnRecyclerItemListener(this);
        adapter.setRecomBookClickListener(this);

        // The request runs asynchronously and its reply arrives later through handleMessage, which
        // is where renderView uses pic and the other header views looked up below.
        getBookDetailData();

        pic = (ImageView) bookHeader.findViewById(R.id.imgView);
        bgView = bookHeader.findViewById(R.id.img_header_bg);
        layout_headerBg = bookHeader.findViewById(R.id.layout_header_bg);
        layout_header = bookHeader.findViewById(R.id.layout_header);

        toolBarBg = rootView.findViewById(R.id.toolbar_bg);

        // The height is 0 before layout, so it is read in a posted runnable that runs after the
        // view has been measured.
        if (toolBarBg != null) {
            toolBarBg.post(new Runnable() {
                @Override
                public void run() {
                    toolbar_height = toolBarBg.getHeight();
                    System.out.println("--->toolbar_height=" + toolbar_height);
                }
            });
        }

        // Example: a 250px header and a 50px vote strip give cover_bg_height = 200 before any
        // status bar adjustment.
        int headerHeight = (int) getResources().getDimension(R.dimen.book_detail_header_height);
        int voteHeight = (int) getResources().getDimension(R.dimen.book_detail_vote_height);
        cover_bg_height = (headerHeight - voteHeight);

        // Must run after layout_header, bgView and the cover_bg_height base value are set, because
        // it resizes both views and adds to that value.
        setToolBarHeight();

        return rootView;
    }

    /**
     * Only on API 19 and later, it grows the toolbar background and the header by the status bar
     * height so content clears the bar. Example: a 24px status bar and a 48px toolbar give a 72px
     * toolbar background, and a cover_bg_height of 200 becomes 224.
     */
    private void setToolBarHeight() {
        if (Build.VERSION.SDK_INT >= 19) {
            statusHeight = ReaderApplication.getInstance().getStatusBarHeight();
            int toolBarHeight = (int) getResources().getDimension(R.dimen.toolbar_height);
            int headerHeight = (int) getResources().getDimension(R.dimen.book_detail_header_height);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight + toolBarHeight);
            toolBarBg.setLayoutParams(params);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight + headerHeight);
            layout_header.setLayoutParams(params1);

            cover_bg_height = cover_bg_height + statusHeight;
            // Top padding pushes the header image below the status bar inside the taller header.
            bgView.setPadding(0, statusHeight, 0, 0);
        }
    }

    /**
     * 获取优惠套餐数据
     */
    private void getBookBaleData() {
        // The reply arrives in handleMessage as WHAT_GET_BOOK_BALE. This is requested only after a
        // successful detail reply.
        bookBaleThread = new StringSyncThread(handler, "/baledetail/authorMission?bookId=" + bookId, WHAT_GET_BOOK_BALE);
        bookBaleThread.execute();
    }

    private void getBookDetailData() {
        // Shows the loading view and blocks clicks, and hides the bottom actions and the list so
        // nothing can be used until the detail reply decides between content and the error view.
        loading();
        disableClick();
        buttonView.setVisibility(View.GONE);
        buttonRead.setVisibility(View.GONE);
        barView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        // The path here matches getBookDetailUrl, which is the key used to save and to delete this
        // reply in StringHelper's cache.
        detailThread = new StringSyncThread(handler, "/book/" + bookId, WHAT_GET_BOOK_DETAIL, true);
        detailThread.execute();
    }

    @Override
    public void clickRefresh() {
        errorView.setVisibility(View.GONE);
        getBookDetailData();
    }

    /**
     * Turns the detail reply into screen content. It renders the header from "data" and sets the
     * book field. It then appends rows to jsonList in a fixed order: donate header, donate rows, a
     * donate "more" row, comment header, comment rows and a comment "more" row. It also fills the
     * chapter preview list and attaches the adapter. Each row type is marked by a boolean key that
     * onItemClick reads.
     */
    public void handleBookDetail(JSONObject json) {
        JSONObject bookJson = JsonUtil.getJSONObject(json, "data");
        if (bookJson != null) {
            LogUtil.logd(TAG, "bookJson=" + bookJson);

            renderView(bookJson);

            book = BookService.getBook(bookJson);
            // The book is parsed before this check so toRead gets a non-null book and opens at
            // chapter 0.
            if (readPush) {
                toRead(book, 0);
            }
        }

        shareBookView.setListener(new ShareBookListener(getActivity(), bookJson));

        // Header rows are plain JSONObjects whose flag key ("donate_header" here, "comment_header"
        // below) lets onItemClick send a tap to onDonateClick or onCommitClick.
        JSONObject jsonHeader = new JSONObject();
        JsonUtil.put(jsonHeader, "name", "打赏榜");
        JsonUtil.put(jsonHeader, "donate_header", true);
        jsonList.add(jsonHeader);
        JSONArray donateList = JsonUtil.getJSONArray(json, "donateList");
        // With records, each server object is tagged "donate" in place and followed by a "more"
        // row of type "donate". With none, only a "more" row is added, carrying placeholder text,
        // so the section still offers a way to donate.
        if (donateList != null && donateList.length() > 0) {
            for (int i = 0; i < donateList.length(); i++) {
                JSONObject object = JsonUtil.getJSONObject(donateList, i);
                JsonUtil.put(object, "donate", true);
                jsonList.add(object);
            }

            JSONObject jsonMore = new JSONObject();
            JsonUtil.put(jsonMore, "more", true);
            JsonUtil.put(jsonMore, "type", "donate");
            jsonList.add(jsonMore);
        } else {
            JSONObject jsonMore = new JSONObject();
            JsonUtil.put(jsonMore, "more", true);
            JsonUtil.put(jsonMore, "type", "donate");
            JsonUtil.put(jsonMore, "text", "还没有打赏记录，去打赏作者");
            jsonList.add(jsonMore);
        }

        // 获取评论列表数据
        JSONObject commentObject = JsonUtil.getJSONObject(json, "reviewList");

        // Gives the adapter the author's id from data.author.id.
        adapter.setAuthorId(JsonUtil.getInt(JsonUtil.getJSONObject(bookJson, "author"), "id"));
        JSONObject jsonHeader1 = new JSONObject();
        JsonUtil.put(jsonHeader1, "name", "书评区");
        JsonUtil.put(jsonHeader1, "comment_header", true);
        jsonList.add(jsonHeader1);
        JSONArray commentArray = JsonUtil.getJSONArray(commentObject, "list");
        // Comments follow the same pattern as donations: tagged rows plus a typed "more" row, or a
        // lone "more" row with placeholder text when the list is empty.
        if (commentArray != null && commentArray.length() > 0) {
            for (int i = 0; i < commentArray.length(); i++) {
                JSONObject object = JsonUtil.getJSONObject(commentArray, i);
                JsonUtil.put(object, "comment", true);
                jsonList.add(object);
            }

            JSONObject jsonMore = new JSONObject();
            JsonUtil.put(jsonMore, "more", true);
            JsonUtil.put(jsonMore, "type", "comment");
            jsonList.add(jsonMore);
        } else {
            JSONObject jsonMore = new JSONObject();
            JsonUtil.put(jsonMore, "more", true);
            JsonUtil.put(jsonMore, "type", "comment");
            JsonUtil.put(jsonMore, "text", "还没有评论，马上去评论");
            jsonList.add(jsonMore);
        }

        // Chapter preview rows are rebuilt with just id, name, isVip and isLastChapter. The latest
        // chapter is always added first with isLastChapter true, then each entry of "chapterList"
        // with false.
        final List<JSONObject> chapterObjects = new ArrayList<>();
        JSONObject lastChapter = JsonUtil.getJSONObject(json, "lastChapter");
        JSONObject object = new JSONObject();
        try {
            object.put("id", JsonUtil.getInt(lastChapter, "id"));
            object.put("name", JsonUtil.getString(lastChapter, "name"));
            // isVip is the negation of the server's "free" flag. For example, free=false gives
            // isVip=true.
            object.put("isVip", !JsonUtil.getBoolean(lastChapter, "free"));
            object.put("isLastChapter", true);
            chapterObjects.add(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray objectChapter = JsonUtil.getJSONArray(json, "chapterList");
        if (objectChapter != null && objectChapter.length() > 0) {
            for (int i = 0; i < objectChapter.length(); i++) {
                JSONObject obj = JsonUtil.getJSONObject(objectChapter, i);
                JSONObject object1 = new JSONObject();
                try {
                    object1.put("id", JsonUtil.getInt(obj, "id"));
                    object1.put("name", JsonUtil.getString(obj, "name"));
                    object1.put("isVip", !JsonUtil.getBoolean(obj, "free"));
                    object1.put("isLastChapter", false);
                    chapterObjects.add(object1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        ListAdapterChapter adapterChapter = new ListAdapterChapter(getActivity(), chapterObjects);
        listView_chapter.setAdapter(adapterChapter);
        // A tap opens the reader at the tapped row's chapter id. The book field is read at tap
        // time, not when the listener is created.
        listView_chapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int chapterId = JsonUtil.getInt(chapterObjects.get(position), "id");
                toRead(book, chapterId);
            }
        });

        // Setting the adapter last means the list first draws with all donate, comment and chapter
        // rows already in place.
        listView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the shelf and read labels reflect changes made in other screens,
        // such as a bookmark saved while reading.
        setFollowStatus();
        setReadStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops outstanding requests so their replies are not handled after destruction.
        // handleMessage also checks the inherited onDestory flag for the same reason.
        cancelThread(followSyncThread);
        cancelThread(voteSyncThread);
        cancelThread(delFollowSyncThread);
        cancelThread(detailThread);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOGIN_FOLLOW:
                // Result code 1 from the login screen means login succeeded, so the follow that
                // triggered it is sent again.
                if (resultCode == 1) {
                    bookFollow(bookId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the header from the book's "data" object: the finished or in-progress badge, name,
     * author, word count, category and trimmed introduction. When image display is enabled, it
     * also loads the cover and uses a blurred copy as the header backdrop.
     */
    public void renderView(JSONObject data) {

        View finishImg = bookHeader.findViewById(R.id.img_book_finish);
        View progressImg = bookHeader.findViewById(R.id.img_book_progress);

        TextView name = (TextView) bookHeader.findViewById(R.id.book_name);
        TextView author = (TextView) bookHeader.findViewById(R.id.author_name);
        TextView book_info = (TextView) bookHeader.findViewById(R.id.book_info);
        TextView sort = (TextView) bookHeader.findViewById(R.id.book_sort);
        ExpandableTextView et_intro = (ExpandableTextView) bookHeader.findViewById(R.id.expand_text_view_intro);

        String s_name = JsonUtil.getString(data, "name");
        String s_author = JsonUtil.getString(JsonUtil.getJSONObject(data, "author"), "name");
        String s_sort = JsonUtil.getString(JsonUtil.getJSONObject(data, "bookSortType"), "desc");
        String s_intro = JsonUtil.getString(data, "introduce");

        s_picUrl = JsonUtil.getString(data, "iconUrlMedium");
        long words = JsonUtil.getLong(data, "words");
        // The raw "words" count is formatted by NumberUtils.getStringNumber, and the result gets
        // the 字 suffix below.
        String s_words = NumberUtils.getStringNumber(words);

        boolean isFinished = JsonUtil.getBoolean(data, "finished");

        // Exactly one of the two badges is visible, chosen by the "finished" flag.
        if (isFinished) {
            finishImg.setVisibility(View.VISIBLE);
            progressImg.setVisibility(View.GONE);
        } else {
            finishImg.setVisibility(View.GONE);
            progressImg.setVisibility(View.VISIBLE);
        }

        bookName = s_name;
        name.setText(s_name);
        // The book name also becomes the activity title and is stored in bookName for the intents
        // that pass it on.
        getActivity().setTitle(s_name);
        String text = s_words + "字";
        author.setText(s_author);
        book_info.setText(text);
        sort.setText(s_sort);

        // Trims only non-empty text. A null introduction is passed to the view unchanged.
        if (StringUtil.strNotNull(s_intro)) {
            s_intro = s_intro.trim();
        }
        et_intro.setText(s_intro);

        // The cover and its blurred backdrop are loaded only when the application's showImage
        // setting allows it. Otherwise both keep their layout defaults.
        if (ReaderApplication.getInstance().showImage()) {
            ImageLoader.getInstance().displayImage(s_picUrl, pic,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            try {
                                // ImageUtil.doBlur is called with radius 40 on the downloaded
                                // cover. Any exception from blurring or decoding is caught and
                                // printed, so a failed blur only leaves the header background as
                                // it was.
                                layout_headerBg.setBackgroundDrawable(new BitmapDrawable(ImageUtil.doBlur(bitmap, 40, false)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }
    }

    /**
     * The follow button's look depends only on whether the book is in the local BookService store.
     * If it is present, the button is selected, shows the on-shelf label and is tinted grey_dark3.
     * Otherwise it shows the add label and is tinted dark3.
     */
    private void setFollowStatus() {
        System.out.println("--->setFollowStatus");
        TextView follow = (TextView) rootView.findViewById(R.id.follow_button_txt);
        ImageView followImg = (ImageView) rootView.findViewById(R.id.follow_button_img);
        if (follow != null) {
            Book book = BookService.getBook(bookId);
            follow.setSelected(book != null);
            follow.setText(book != null ? "已在书架" : "加入书架");
            follow.setTextColor(book != null ? ContextCompat.getColor(getContext(), R.color.grey_dark3) : ContextCompat.getColor(getContext(), R.color.dark3));
            followImg.setColorFilter(book != null ? ContextCompat.getColor(getContext(), R.color.grey_dark3) : ContextCompat.getColor(getContext(), R.color.dark3));
        }
    }

    /**
     * The read button says continue reading when a local bookmark exists for this book, and shows
     * the free-trial label otherwise. The click handler uses the same bookmark to pick the
     * chapter.
     */
    private void setReadStatus() {
        TextView read = (TextView) rootView.findViewById(R.id.read_button_txt);
        if (read != null) {
            Bookmark bookMark = BookmarkService.getBookmark(bookId);
            if (bookMark != null) {
                read.setText("继续阅读");
            } else {
                read.setText("免费试读");
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The checks run in order. A destroyed fragment drops the reply without touching the
        // dialog. Otherwise the dialog is always dismissed before the cancel and hide-progress
        // cases return early.
        if (onDestory) {
            return false;
        }

        if (pd != null) {
            pd.dismiss();
        }

        if (cancel) {
            return false;
        }

        if (msg.what == WHAT_HIDE_PROGRESS) {
            return false;
        }

        Book book = null;
        // Every reply is a JSON string in msg.obj, and "code" and "message" are read once for all
        // cases. The value "ac-62" is treated as a login failure in the follow, vote and remove
        // cases.
        String str = (String) msg.obj;
        JSONObject json = JsonUtil.getJSONObject(str);
        String code = JsonUtil.getString(json, "code");
        String message = JsonUtil.getString(json, "message");
        switch (msg.what) {
            case WHAT_BOOK_FOLLOW:
                // On success, the returned book is stamped with the current time as its shelf
                // position and saved locally. A "local_notify" broadcast then tells listeners to
                // show the addition, and the follow button is refreshed.
                if (JsonUtil.getBoolean(json, "result")) {

                    JSONObject data = JsonUtil.getJSONObject(json, "data");
                    book = BookService.getBook(data);
                    if (book != null) {
                        book.setPositionInShelf(Calendar.getInstance().getTimeInMillis());
                        BookService.addOrUpdateBook(book);

                        Intent intent = new Intent("local_notify");
                        intent.putExtra("bookId", book.getBookId());
                        intent.putExtra("type", EnumLocalTType.SHELF_SHOW_ADD.getValue());

                        // getActivity() is used only while the fragment is attached, because a
                        // late reply can arrive after it has been detached.
                        if (isAdded()) {
                            getActivity().sendBroadcast(intent);
                        }
                    }

                    setFollowStatus();

                    LemonToast.showToastCenter("加入书架成功");

                } else if ("ac-62".equals(code)) {
                    LemonToast.showToast(R.string.login_before_follow);
                    forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN_FOLLOW);

                } else {
                    if (StringUtil.strIsNull(message)) {
                        message = "操作失败，请稍后再试";
                    }
                    LemonToast.showToast(message);
                }
                break;
            case WHAT_BOOK_VOTE:
                if (JsonUtil.getBoolean(json, "result")) {
                    // msg.arg1 carries the id of the vote view inside the header, and the child
                    // tagged "numTxt" gets the server's message as its new count text.
                    TextView txtView = (TextView) bookHeader.findViewById(msg.arg1).findViewWithTag("numTxt");
                    if (txtView != null) {
                        txtView.setText(message);
                    }

                    LemonToast.showToast("投票成功");
                    // 更新缓存的书籍信息
                    StringHelper.deleteCache(getBookDetailUrl());

                } else if ("ac-62".equals(code)) {
                    LemonToast.showToast(R.string.login_before_vote);
                    forceLogOutAndToLoginKeepBookMark();

                } else {
                    if (StringUtil.strIsNull(message)) {
                        message = "投票失败，请稍后重试";
                    }

                    if (isAdded()) {
                        LemonToast.showToast(message);
                    }
                }
                break;
            case WHAT_BOOK_DEL_FOLLOW:
                if (JsonUtil.getBoolean(json, "result")) {
                    // Removes the local copy first, then broadcasts a reload so shelf screens read
                    // the database again, then refreshes the follow button.
                    BookService.delBook(bookIdToBeRemoved);

                    Intent intent = new Intent("local_notify");
                    intent.putExtra("type", EnumLocalTType.RELOAD_SHELF_FROM_DB.getValue());

                    if (isAdded()) {
                        getActivity().sendBroadcast(intent);
                    }

                    setFollowStatus();

                    LemonToast.showToastCenter("已从书架中移除");

                } else if ("ac-62".equals(code)) {
                    LemonToast.showToast(R.string.login_before_del_follow);
                    forceLogOutAndToLoginKeepBookMark();

                } else {
                    if (StringUtil.strIsNull(message)) {
                        message = "操作失败，请稍后再试";
                    }
                    LemonToast.showToast(message);
                }
                break;

            case WHAT_GET_BOOK_BALE:
                // Only the first discount package is shown. Its header and body are inserted at
                // list indexes 0 and 1, ahead of the donate section built earlier, and
                // bookBaleJson keeps it for OnRecyclerItemClick.
                if (JsonUtil.getBoolean(json, "result")) {
                    final JSONArray data = JsonUtil.getJSONArray(json, "data");
                    JSONArray missionList = JsonUtil.getJSONArray(JsonUtil.getJSONObject(json, "authorMissionRF"), "items");
                    if (data != null && data.length() > 0) {
                        baleView.setVisibility(View.VISIBLE);
                        bookBaleJson = JsonUtil.getJSONObject(data, 0);
                        JSONObject jsonHeader = new JSONObject();
                        JsonUtil.put(jsonHeader, "name", "优惠套餐");
                        JsonUtil.put(jsonHeader, "header", true);
                        JsonUtil.put(bookBaleJson, "bale", true);
                        jsonList.add(0, jsonHeader);
                        jsonList.add(1, bookBaleJson);
                        adapter.notifyDataSetChanged();
                        LogUtil.logd(TAG, bookBaleJson.toString() + "");
                    }
                    // Author missions come from "authorMissionRF.items". The pager is shown only
                    // if at least one mission has not yet ended.
                    if (missionList != null && missionList.length() > 0) {
                        List<JSONObject> dataList = new ArrayList<>();
                        for (int i = 0; i < missionList.length(); i++) {
                            JSONObject object = JsonUtil.getJSONObject(missionList, i);

                            long endTime = JsonUtil.getLong(object, "endTime");
                            // endTime is compared with System.currentTimeMillis(), so it is
                            // treated as epoch milliseconds. A mission ending at now+1000 is kept,
                            // and one ending at now-1 is dropped.
                            if (endTime > System.currentTimeMillis()) {
                                dataList.add(object);
                            }
                        }

                        if (dataList.size() > 0) {
                            authorTaskViewPager.setVisibility(View.VISIBLE);
                            authorTaskViewPager.setData(dataList);
                        }
                    }
                } else {
                    // A failed package request hides the package area. A successful reply with an
                    // empty array leaves the area as it was.
                    baleView.setVisibility(View.GONE);
                }
                break;

            case WHAT_GET_BOOK_DETAIL:
                // Loading ends and clicks are re-enabled whether the reply succeeded or not.
                disLoading();
                enableClick();
                if (JsonUtil.getBoolean(json, "result")) {
                    errorView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    buttonView.setVisibility(View.VISIBLE);
                    buttonRead.setVisibility(View.VISIBLE);

                    barView.setVisibility(View.VISIBLE);

                    // The order matters: the detail rows must exist before the package request,
                    // whose reply inserts rows at the top of the same list. The raw reply is then
                    // cached under the detail path.
                    handleBookDetail(json);
                    getBookBaleData();
                    StringHelper.saveCacheString(str, getBookDetailUrl());
                } else {
                    // On failure, only the error view stays visible. Its refresh callback runs
                    // clickRefresh.
                    errorView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    buttonView.setVisibility(View.GONE);
                    buttonRead.setVisibility(View.GONE);

                    barView.setVisibility(View.GONE);

                }

                break;
        }
        return true;
    }

    /**
     * Must produce the same path that getBookDetailData requests, because both the cache save and
     * the cache delete after a vote use it as the key.
     */
    private String getBookDetailUrl() {
        return "/book/" + bookId;
    }

    @Override
    public String getRelUrl() {
        return null;
    }

    @Override
    public boolean isUseCache() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the book header added in onCreateView, which has no jsonList row.
        if (position == 0) {
            return;
        }

        if (adapter == null) {
            return;
        }

        // Converts the list position into a jsonList index. For example, with one header view,
        // position 3 maps to row 2.
        int i = position - listView.getHeaderViewsCount();
        JSONObject json = jsonList.get(i);
        // The row flags are tested in a fixed order and the first match wins. Rows with no
        // recognised flag fall through to opening another book by their "bookId".
        if (JsonUtil.getBoolean(adapter.getItem(i), "header")) {
            return;

        } else if (JsonUtil.getBoolean(adapter.getItem(i), "comment_header")) {
            onCommitClick();

        } else if (JsonUtil.getBoolean(adapter.getItem(i), "donate_header")) {
            onDonateClick();

        } else if (JsonUtil.getBoolean(adapter.getItem(i), "bale")) {
            int baleId = JsonUtil.getInt(json, "id");
            Intent intent = new Intent(getActivity(), DiscountActivity.class);
            intent.putExtra("baleId", baleId);
            startActivity(intent);

        } else if (JsonUtil.getBoolean(adapter.getItem(i), "comment") ||
                JsonUtil.getBoolean(adapter.getItem(i), "more") && "comment".equals(JsonUtil.getString(adapter.getItem(i), "type"))) {
            Intent intent = new Intent(getActivity(), ReviewListActivity.class);
            intent.putExtra("objectId", bookId);
            intent.putExtra("objectType", 2);
            intent.putExtra("name", bookName);
            startActivity(intent);

        } else if (JsonUtil.getBoolean(adapter.getItem(i), "donate") ||
                JsonUtil.getBoolean(adapter.getItem(i), "more") && "donate".equals(JsonUtil.getString(adapter.getItem(i), "type"))) {
            Intent intent = new Intent(getActivity(), RewardActivity.class);
            intent.putExtra("bookId", bookId);
            startActivity(intent);

        } else if (JsonUtil.getBoolean(adapter.getItem(i), "fans")) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            // The fans list is a web page built from the configured web domain and this book's id.
            intent.putExtra("loadUrl", Constants.WEB_SERVER_DOMAIN + "/web/book/" + bookId + "/sign/bookfans");
            intent.putExtra("title", "粉丝榜");
            startActivity(intent);

        } else {
            openBook(JsonUtil.getInt(json, "bookId"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored once the fragment is detached, since every branch needs
        // getActivity().
        if (isAdded()) {
            int viewId = v.getId();
            if (v.getId() == R.id.follow_button) {
                bookFollow(bookId);

            } else if (v.getId() == R.id.read_button) {
                // Reading resumes at the bookmarked chapter, or at chapter 0 when there is none.
                // toRead does nothing until the detail reply has set book.
                Bookmark bookmark = BookmarkService.getBookmark(bookId);
                int chapterId = 0;
                if (bookmark != null) {
                    chapterId = bookmark.getChapterId();
                }
                toRead(book, chapterId);

            } else if (v.getId() == R.id.download_button) {
                Intent intent = new Intent(getActivity(), ChapterDownloadActivity.class);
                intent.putExtra("bookId", bookId);
                startActivity(intent);

            } else if (v.getId() == R.id.book_chapter_list) {
                Intent intent = new Intent(getActivity(), ChapterListActivity.class);
                intent.putExtra("bookName", bookName);
                intent.putExtra("bookId", bookId);
                intent.putExtra("book", book);
                startActivity(intent);

            } else if (v.getId() == R.id.img_toolbar_back) {
                getActivity().finish();

            } else if (viewId == R.id.detail_share_btn) { // 打开分享dialog
                // Sharing needs the parsed book. Before the detail reply, only an error toast is
                // shown.
                if (book != null) {
                    showShareBookBottomBar();
                } else {
                    LemonToast.showToast("获取数据失败");
                }

            } else if (viewId == R.id.btn_share_cancel) {
                if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
                    sharePopupWindow.dismiss();
                }
            }
        }
    }

    /**
     * A user who is not logged in is sent to login with REQUEST_CODE_LOGIN_FOLLOW. A logged-in
     * user gets a POST to the shelf-add path only when the book is not yet stored locally and the
     * network is up. If the book is already on the shelf, nothing happens.
     */
    private void bookFollow(int bookId) {
        if (isAdded()) {
            if (!isLogin()) {
                LemonToast.showToast(R.string.login_before_follow);
                forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN_FOLLOW);

            } else {
                Map<String, Object> param = new HashMap<>();
                param.put("bookId", bookId);
                Book book = BookService.getBook(bookId);
                if (book == null) {
                    if (ReaderApplication.getInstance().isNetworkConnected()) {
                        if (getActivity() != null) {
                            // The dialog is cancelable. handleMessage dismisses it when any reply
                            // arrives.
                            pd = ProgressDialog.show(getActivity(), getString(R.string.dialog_title), getString(R.string.follow_waiting), true, true);
                        }
                        // Any earlier follow request is cancelled before a new one replaces it in
                        // followSyncThread.
                        cancelThread(followSyncThread);
                        followSyncThread = new StringSyncThread(handler, "/home/shelf/add", WHAT_BOOK_FOLLOW, param);
                        followSyncThread.execute(EnumMethodType.POST);

                    } else {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onBack() {
        return super.onBack();
    }

    public void showShareBookBottomBar() {
        LogUtil.logd(TAG, "showShareBookBottomBar");
        if (getActivity() != null) {
            sharePopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Stays set for the rest of the fragment's life, so later replies are ignored by
        // handleMessage.
        cancel = true;
    }

    private void toRead(Book book, int chapterId) {
        // Opening the reader needs both an attached fragment and a loaded book. Otherwise the call
        // is silently ignored.
        if (isAdded() && book != null) {
            Intent intent = new Intent(getActivity(), ReadActivity.class);
            intent.putExtra("bookId", bookId);
            intent.putExtra("chapterId", chapterId);
            intent.putExtra("bookName", bookName);
            intent.putExtra("book", book);
            getActivity().startActivity(intent);
        }
    }

    /**
     * The first discount package from the WHAT_GET_BOOK_BALE reply. It is null until that reply
     * arrives with at least one package.
     */
    JSONObject bookBaleJson;

    @Override
    public void OnRecyclerItemClick(View view, int position) {
        {
            // If no package has loaded yet, the discount screen is still opened, with baleId 0.
            int baleId = 0;
            if (bookBaleJson != null) {
                baleId = JsonUtil.getInt(bookBaleJson, "id");
            }
            Intent intent = new Intent(getActivity(), DiscountActivity.class);
            intent.putExtra("baleId", baleId);
            startActivity(intent);
        }
    }

    @Override
    public void onRecomBookItemClick(JSONObject book) {
        // Recommended-book rows carry the target id under "bookId". A null row is ignored.
        if (book != null) {
            openBook(JsonUtil.getInt(book, "bookId"));
            LogUtil.logi(TAG, JsonUtil.getInt(book, "bookId") + "");
        }
    }

    /**
     * 点击推荐书籍时打开该书
     */
    @Override
    public void clickBook(int bookId) {
        // The id comes from OneBookViewPager through OnBookClickListener.
        openBook(bookId);
    }

    @Override
    public void clickAuthorTask(int missionId) {
        // Mission details open only for a logged-in user. Otherwise a toast asks the user to log
        // in, and nothing else happens.
        if (!isLogin()) {
            Toast.makeText(getActivity(), "请先登录哦！", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getActivity(), AuthorTaskDetailActivity.class);
            intent.putExtra("missionId", missionId);
            startActivity(intent);
        }
    }

    @Override
    public void onScrollChanged(ObservableListView listView, int y) {
        // Maps the scroll offset onto a 0 to 1 alpha. The first half of the fade range stays fully
        // clear, and the second half fades in linearly. Example with a range of 400: y=100 gives
        // 0.25, which becomes 0. y=300 gives 0.75, which becomes 0.5. y=500 gives 1.25, which
        // becomes 1.5 and is clamped to 1.
        float rate = y * 1.0F / (cover_bg_height - toolbar_height);

        if (rate < 0.5) {
            rate = 0;
        } else {
            rate = (rate - 0.5F) * 2;
        }

        if (rate > 1.0F) {
            rate = 1.0F;
        }

        // The title and the toolbar background share the same alpha, so the title fades in
        // together with the bar behind it.
        if (toolBarBg != null) {
            textView_title.setAlpha(rate);
            toolBarBg.setAlpha(rate);
        }
    }

    /**
     * 点击书评区标题时打开书评编辑界面
     */
    public void onCommitClick() {
        // objectType 2 is the same value the review list intent in onItemClick sends with this
        // book's id.
        System.out.println("--->点击 onCommitClick");
        Intent intent = new Intent(getContext(), EditReviewActivity.class);
        intent.putExtra("objectId", bookId);
        intent.putExtra("objectType", 2);
        getActivity().startActivity(intent);
    }

    /**
     * Opens the donation screen for this book. It is reached from a tap on the donate section
     * header.
     */
    public void onDonateClick() {
        System.out.println("--->点击 onDonateClick");
        Intent intent = new Intent(getContext(), RewardActivity.class);
        intent.putExtra("bookId", bookId);
        getActivity().startActivity(intent);
    }
}
