/*
 * Shows the user's comic shelf, lets them open a comic, and lets them select, delete and reorder
 * comics in an edit mode. Shelf reloads are queued on a single background thread, but each queued
 * task does its adapter and database work in a runnable posted to the UI thread. Two broadcast
 * receivers are registered in onAttach and unregistered in onDestroy; they translate incoming
 * events into reload types or single-book removals. Deletion runs in a fixed order: the first
 * selected id is sent to the server alone, and only its success removes every selected book
 * locally and sends the remaining requests. Network replies all come back through handleMessage
 * and are told apart by msg.what.
 */
package com.solviro.reader.activity.home.comic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShelfLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.comicDetail.ComicReadActivity;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.activity.home.shelf.SimpleItemTouchHelperCallback;
import com.solviro.reader.activity.lottery.LotteryActivity;
import com.solviro.reader.application.MJPushUtil;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.dic.EnumServiceType;
import com.solviro.reader.dic.EnumSiteType;
import com.solviro.reader.model.domain.Comic;
import com.solviro.reader.model.domain.ComicMark;
import com.solviro.reader.model.domain.ServerMsg;
import com.solviro.reader.model.service.ComicMarkService;
import com.solviro.reader.model.service.ComicService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.MyItemTouchHelperExtend;
import com.solviro.reader.util.SiteTypeUtil;
import com.solviro.reader.view.SimpleBookViewPager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, long-click and drag listener for the adapter, and as the click listener
 * for the popup menu, the banner and the reload overlay. All of these callbacks run on the main
 * thread.
 */
public class ComicShelfFragment extends BaseFragment implements View.OnClickListener, ShelfComicAdapter.OnBookClickListener,
        ShelfComicAdapter.onBookLongClickListener, ShelfComicAdapter.OnStartDragListener {

    private static final String TAG = "ComicShelfFragment";

    private View mEmptyView;//没有数据时显示视图
    private View footerView;//加载更多时显示视图
    private RecyclerView recyclerView;

    /**
     * Request codes passed to StringSyncThread so that handleMessage can tell which request a
     * reply belongs to.
     */
    private static final int WHAT_BOOK_DEL_FOLLOW = 7832;
    private static final int WHAT_GET_BOOK_DETAIL = 8242245;
    private static final int WHAT_SHELF_FIRST_RECOMMEND = 75327;
    /**
     * Layout modes, also persisted under the config key "config_shelf_model_comic"; grid is used
     * when nothing has been saved.
     */
    public static final int RECYCLER_MODEL_LIST = 1;
    public static final int RECYCLER_MODEL_GRID = 2;
    private int recyclerModel = RECYCLER_MODEL_GRID;//默认网格
    private ShelfComicAdapter shelfComicAdapter;
    /**
     * Cleared at the start of every UI step of UpdateBookShelfTask.doTask, whatever the reload
     * type.
     */
    private List<Comic> bookList = new ArrayList<Comic>();
    /**
     * Replaced by each single-book delete request, so it refers only to the most recent request.
     */
    private StringSyncThread syncThreadDelBook;
    private StringSyncThread shelfFirstRecommendSyncThread;
    private int typeAll;
    private Comic bookToBeRemoved;
    /**
     * While true, tapping a book toggles its selection instead of opening the reader, and
     * pull-to-refresh is disabled.
     */
    private boolean isEditMode;//编辑模式
    private View layout_delBook;
    private ImageView imageView_del;//删除按钮图片
    private TextView textView_delBookCount;
    private View layout_mode;
    private ImageView imageView_mode;//切换模式按钮图片
    private TextView textView_mode;
    private View layout_ok;
    /**
     * Taken from the adapter's selected ids when deletion starts; index 0 is the book that is sent
     * to the server first.
     */
    private List<Integer> booksToBeDeletedIds;//待删除集合
    /**
     * The deleted and failed lists are reset at the start of each deletion run, and completion is
     * judged by comparing their sizes with the selected list.
     */
    private List<Integer> booksDeletedIds;//已删除成功的书
    private int bookSelectCount = 0;
    /**
     * False from the start of a network deletion until handleMessage decides the run is finished;
     * pull-to-refresh does nothing while it is false.
     */
    private boolean isDelNetBookShelfCompleted = true;//是否删除网络书架完成
    private List<Integer> booksDeleteFailedIds;//删除失败的书
    private View loadingView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AlertDialog.Builder dialogBuilder;
    /**
     * Delay in milliseconds used by startBookDelResultThread.
     */
    private final int checkBookDelDelay = 60000;//判断所有图书是否删除完毕的时间间隔
    private final String NOT_LOGIN_CANT_DEL_BOOK = "您尚未登录";
    private final String NOT_LOGIN_PLEASE_LOGIN = "请先登录";
    private View reloadView;
    /**
     * Root of the inflated layout, used as the anchor view when the popup menu is shown.
     */
    ViewGroup rootView;
    private SimpleBookViewPager bookViewPager;
    private PopupWindow popupShelfMenu;
    private ImageView imageView_ad;
    /**
     * The callback wraps the adapter, and the helper built from it is attached to the list only
     * when openEditMode runs, so dragging starts only after the first long press.
     */
    private ItemTouchHelper.Callback callback;
    private MyItemTouchHelperExtend touchHelper;

    /**
     * 设置布局样式
     *
     * @param recyclerModel RecyclerView布局样式
     *                      RECYCLER_MODEL_LIST 列表
     *                      RECYCLER_MODEL_GRID 网格
     */
    public int setRecyclerModel(int recyclerModel) {
        // Only the two known modes are written to the field. Any other value leaves the field
        // unchanged and makes the method return RECYCLER_MODEL_GRID; for example, 5 returns 2.
        switch (recyclerModel) {
            case RECYCLER_MODEL_LIST:
                this.recyclerModel = RECYCLER_MODEL_LIST;
                break;
            case RECYCLER_MODEL_GRID:
                this.recyclerModel = RECYCLER_MODEL_GRID;
                break;
            default:
                recyclerModel = RECYCLER_MODEL_GRID;
        }
        return recyclerModel;
    }

    /**
     * Both receivers are registered on the host activity, and onDestroy must unregister them from
     * the same activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.registerReceiver(mqttReceiver, new IntentFilter("mqtt_notify"));
        activity.registerReceiver(localReceiver, new IntentFilter("local_notify"));
    }

    /**
     * The task object is created here so that it exists before onCreateView calls doTask.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateBookShelfTask = new UpdateBookShelfTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logd(TAG, "onCreateView...");
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_shelf_comic, container, false);
        loadingView = rootView.findViewById(R.id.loading_view);
        footerView = inflater.inflate(R.layout.infinite_footer_view, null);
        mEmptyView = rootView.findViewById(R.id.empty_view);
        // The reload overlay is added over the whole root at full size, and its clicks go to
        // onClick.
        reloadView = inflater.inflate(R.layout.shelf_reload, null);
        reloadView.setOnClickListener(this);
        rootView.addView(reloadView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setLoadingView(rootView);
        // Each refresh path must end with setRefreshing(false). In the branch that broadcasts,
        // this happens in the UI step of UpdateBookShelfTask.doTask, not in the listener.
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_swipe);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_blue_bright, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // 网络未连接
                if (!ReaderApplication.getInstance().isNetworkConnected()) {
                    // When there is no network, the toast and the spinner reset are posted 100 ms
                    // later on a Handler bound to the main thread, instead of running inside
                    // onRefresh.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LemonToast.showToast(R.string.network_fail);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 100);
                } else if (!ReaderApplication.getInstance().userIsLogin()) { // 未登录
                    // When the user is not logged in, the same delayed toast and spinner reset are
                    // used, with the please-log-in message.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LemonToast.showToast(NOT_LOGIN_PLEASE_LOGIN);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 100);
                } else if (!isDelNetBookShelfCompleted) {// 删除书本未完成
                    LogUtil.logd(TAG, "---->删除网络书架没有完成，不再请求网络书架");
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    LogUtil.logd(TAG, "---->书架刷新，发广播给HomeActivity的homeReceiver，操作 checkTask");
                    // Otherwise no reload is started here; the restart broadcast is sent instead
                    // and the reload is left to its receiver.
                    ReaderApplication.getInstance().sendRestartCheckTaskBroadCast(EnumServiceType.RESTART);
                }

            }
        });

        shelfComicAdapter = new ShelfComicAdapter(getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyler_shelf);
        // The saved mode is read first, so that setRecyclerLayoutManager builds the matching
        // layout manager and sets the adapter.
        recyclerModel = ConfigService.getIntValue("config_shelf_model_comic", RECYCLER_MODEL_GRID);
        setRecyclerModel(recyclerModel);
        setRecyclerLayoutManager();

        callback = new SimpleItemTouchHelperCallback(shelfComicAdapter, getActivity());
        touchHelper = new MyItemTouchHelperExtend(callback);

        shelfComicAdapter.setOnBookClickListener(this);
        shelfComicAdapter.setOnBookLongClickListener(this);
        shelfComicAdapter.setOnStartDragListener(this);

        // A change duration of zero keeps notifyItemChanged, which is used when toggling a
        // selection, from cross-fading the item.
        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        recyclerView.getItemAnimator().setChangeDuration(0);

        // inTask is true while a queued shelf task has started but has not yet finished its UI
        // step, so the initial full load is skipped if a reload is already running.
        if (!inTask) {
            typeAll = UpdateBookShelfTask.TYPE_ALL;
            System.out.println("--->onCreateView执行updateBookShelfTask.doTask(true, typeAll);");
            updateBookShelfTask.doTask(true, typeAll);
        }

        // The popup menu's views are built once here and reused for every edit session; their
        // clicks are routed to onClick.
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_book_shelf_menu, null);
        layout_delBook = popView.findViewById(R.id.layout_popup_book_shelf_del);
        layout_delBook.setOnClickListener(this);
        textView_delBookCount = (TextView) popView.findViewById(R.id.textView_popup_book_shelf_del_count);
        imageView_del = (ImageView) popView.findViewById(R.id.imageView_popup_book_shelf_del);
        textView_mode = (TextView) popView.findViewById(R.id.textView_popup_book_shelf_mode);
        layout_mode = popView.findViewById(R.id.layout_popup_book_shelf_mode);
        imageView_mode = (ImageView) popView.findViewById(R.id.imageView_popup_book_shelf_mode);
        layout_mode.setOnClickListener(this);
        layout_ok = popView.findViewById(R.id.layout_popup_book_shelf_ok);
        layout_ok.setOnClickListener(this);

        popupShelfMenu = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//设置弹出的宽度高度
        popupShelfMenu.setAnimationStyle(R.style.anim_bottom_popwindow);
        // The mode button shows the icon of the layout the user would switch to, not the current
        // one.
        if (recyclerModel == RECYCLER_MODEL_GRID) {
            imageView_mode.setImageResource(R.drawable.selector_shelf_mode_list);
        } else {
            imageView_mode.setImageResource(R.drawable.selector_shelf_mode_grid);
        }

        imageView_ad = (ImageView) rootView.findViewById(R.id.imageView_comic_ad_banner);
        // The banner view may be missing from the layout. When it exists, it is shown only when
        // Constants.SITE_TYPE is LEMON.
        if (imageView_ad != null) {
            imageView_ad.setOnClickListener(this);
            if (Constants.SITE_TYPE != EnumSiteType.LEMON) {
                imageView_ad.setVisibility(View.GONE);
            }
        }

        return rootView;
    }

    /**
     * 获取书架顶部推荐
     */
    public void loadRecommendShelfFromNet() {
        // The reply arrives in handleMessage under WHAT_SHELF_FIRST_RECOMMEND.
        shelfFirstRecommendSyncThread = new StringSyncThread(handler, SiteTypeUtil.getShelfFirstRecommendUrl(), WHAT_SHELF_FIRST_RECOMMEND, true);
        shelfFirstRecommendSyncThread.execute();
    }

    /**
     * 获取推荐书籍
     */
    public void loadRecommendBookNet() {
        // Requests "/book/<id>" only when the application holds a non-zero recommended book id. It
        // reuses the recommendation thread field, and the reply is tagged WHAT_GET_BOOK_DETAIL.
        if (getRecommendBookId() != 0) {
            shelfFirstRecommendSyncThread = new StringSyncThread(handler, "/book/" + getRecommendBookId(), WHAT_GET_BOOK_DETAIL, true);
            shelfFirstRecommendSyncThread.execute();
        }

    }

    /**
     * 解析推荐列表，过滤掉已在书架中的书
     *
     * @param res 服务器返回的字符串
     */
    private List<Comic> getRecommendComicList(String res) {
        // Returns an empty list when the text is not JSON or "result" is false. Otherwise it reads
        // the "items" array of the first element of "data" and keeps each parsed comic that has no
        // local copy with the same id. For example, items with ids 5 and 9, where 9 is already
        // stored locally, give [5].
        List<Comic> recommendBookList = new ArrayList<>();
        JSONObject json = JsonUtil.getJSONObject(res);
        if (json == null) {
            return recommendBookList;
        }
        boolean result = JsonUtil.getBoolean(json, "result");
        if (result) {
            JSONArray dArry = JsonUtil.getJSONArray(json, "data");
            JSONObject aJson = null;
            // If "data" is absent or empty, aJson stays null when "items" is looked up.
            if (dArry != null && dArry.length() > 0) {
                try {
                    aJson = (JSONObject) dArry.get(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONArray sArray = JsonUtil.getJSONArray(aJson, "items");
            if (sArray != null && sArray.length() > 0) {
                for (int i = 0; i < sArray.length(); i++) {
                    try {
                        Object o = sArray.get(i);
                        Comic b = ComicService.getComic((JSONObject) o);
                        System.out.println("ShelfFragmentGrid.getRecommendComicList" + b);
                        if (b != null) {
                            // A local lookup by id; a non-null result means the comic is already
                            // stored, so it is not offered as a recommendation.
                            Comic book = ComicService.getComic(b.getComicId());
                            System.out.println("ShelfFragmentGrid.getRecommendComicList book is exists." + (b != null));
                            if (book == null) {
                                recommendBookList.add(b);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return recommendBookList;
    }

    /**
     * Does nothing before the RecyclerView exists. Both branches set the adapter again so that
     * items are rebound for the new layout, and they tell the adapter which mode is active.
     */
    private void setRecyclerLayoutManager() {
        if (recyclerView != null) {
            if (recyclerModel == RECYCLER_MODEL_GRID) {
                // The grid uses three columns.
                ShelfLayoutManager gridLayoutManager = new ShelfLayoutManager(getActivity(), 3);
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setAdapter(shelfComicAdapter);
                recyclerView.setHasFixedSize(true);
                // Only the grid branch installs a fresh animator, which brings back the default
                // change duration. For this reason the mode toggle in onClick sets it back to
                // zero.
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                if (shelfComicAdapter != null) {
                    shelfComicAdapter.setIsGridView(true);
                }
            } else {
                //RECYCLER_MODEL_LIST
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(shelfComicAdapter);
                recyclerView.setHasFixedSize(true);
                if (shelfComicAdapter != null) {
                    shelfComicAdapter.setIsGridView(false);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Leaving the screen ends edit mode, which dismisses the popup menu and turns pull-to-refresh
     * back on.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isEditMode) {
            exitEditMode();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shelf executor from accepting new work before the receivers registered in
        // onAttach are removed.
        updateBookShelfTask.getSingleThreadExecutor().shutdown();
        getActivity().unregisterReceiver(mqttReceiver);
        getActivity().unregisterReceiver(localReceiver);
    }

    /**
     * Serializes shelf reloads: doTask queues work on one background thread, and that work only
     * sets inTask and posts the real update to the UI thread. Queued reloads are therefore applied
     * in the order they were requested.
     */
    class UpdateBookShelfTask {
        /**
         * Filled by loadDBShelf and read right afterwards in the TYPE_ALL branch.
         */
        List<Comic> dbList;

        /**
         * Reload type codes chosen by callers and matched against in doTask.
         */
        public static final int TYPE_ALL = 1;
        public static final int TYPE_ADD = 2;
        public static final int TYPE_EMPTY = 3;
        public static final int TYPE_NONEED = 4;
        public static final int TYPE_END = 5;
        public static final int TYPE_ALL_CLEAR_NO_NOTIFY = 6;

        private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

        public UpdateBookShelfTask() {
        }

        /**
         * Creates a new executor only when the field is null.
         */
        private ExecutorService getSingleThreadExecutor() {
            if (singleThreadExecutor == null) {
                singleThreadExecutor = Executors.newSingleThreadExecutor();
            }
            return singleThreadExecutor;
        }

        /**
         * Uses book id 0; the id is read only by TYPE_ADD.
         */
        public void doTask(boolean needClear, int type) {
            doTask(needClear, type, 0);
        }

        /**
         * 重新加载书架
         *
         * @param needClear 是否重新加载之前清空列表
         * @param type      TYPE_ALL 全部加载<br>
         *                  TYPE_ADD 添加一本书到adapter中
         *                  TYPE_EMPTY 清空adapter
         *                  TYPE_NONEED 不重新加载
         *                  TYPE_END 重新加载结束，adapter数据处理完毕
         * @param bookId
         */
        public void doTask(final boolean needClear, final int type, final int bookId) {
            // Each call queues one task. For example, a COMIC_SHOW_ADD for each book followed by
            // COMIC_SHOW_ADD_END runs the adds first and the final notify last.
            ExecutorService singleThreadExecutor = getSingleThreadExecutor();
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Set on the worker thread. If the fragment is no longer attached, nothing is
                    // posted and the flag stays true.
                    inTask = true;
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                bookList.clear();
                                // When needClear is true, the adapter is emptied before the
                                // type-specific branch. TYPE_ADD and TYPE_END callers pass false
                                // so that the books added one by one accumulate.
                                if (needClear) {
                                    shelfComicAdapter.clear();
                                }
                                if (UpdateBookShelfTask.TYPE_ADD == type) {
                                    LogUtil.logd(TAG, "adapter中添加一本书，bookId=" + bookId);
                                    // The book is loaded from the local database by id, added, and
                                    // the list scrolls to the top so the new entry is visible.
                                    Comic book = ComicService.getComic(bookId);
                                    System.out.println("-->添加到书架的书 add name=" + book.getComicName() + ",icon=" + book.getIconUrlSmall());
                                    shelfComicAdapter.addBook(book);
                                    recyclerView.scrollToPosition(0);
                                } else if (UpdateBookShelfTask.TYPE_ALL == type) {
                                    // loadDBShelf is called inside this UI runnable, so the query
                                    // and its short sleep run on the main thread.
                                    loadDBShelf();
                                    if (dbList != null && dbList.size() > 0) {
                                        LogUtil.logd(TAG, "adapter中添加多本书，size=" + dbList.size());
                                        // On API levels above 11 the books are added in one bulk
                                        // call; on older levels they are added one at a time.
                                        if (Build.VERSION.SDK_INT > 11) {
                                            shelfComicAdapter.addAllBook(dbList);
                                        } else {
                                            for (Comic book : dbList) {
                                                shelfComicAdapter.addBook(book);
                                            }
                                        }
                                    }
                                } else if (UpdateBookShelfTask.TYPE_EMPTY == type) {
                                    // After clearing, the recommended book is requested only when
                                    // the application has a non-zero recommended id.
                                    LogUtil.logd(TAG, "adapter清空");
                                    shelfComicAdapter.clear();
                                    loadRecommendBookNet();
                                } else if (UpdateBookShelfTask.TYPE_END == type) {
                                    // The add calls made during a batch are followed by this full
                                    // refresh of the adapter.
                                    LogUtil.logd(TAG, "adapter数据处理完毕");
                                    shelfComicAdapter.notifyDataSetChanged();
                                } else if (UpdateBookShelfTask.TYPE_NONEED == type) {
                                }
                                // Every type, including TYPE_NONEED, ends the same way: the
                                // spinner stops, the loading view is hidden, inTask is cleared and
                                // the empty view is updated.
                                if (swipeRefreshLayout != null) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                                if (loadingView != null) {
                                    loadingView.setVisibility(View.GONE);
                                }
                                inTask = false;
                                checkAdapterIsEmpty();
                            }
                        });
                    }
                }
            });
        }

        /**
         * 从数据库加载书架
         */
        private void loadDBShelf() {
            // Reads the shelf ordered by position, then stores a position for every book whose
            // position is zero or negative. The book's update time is used when it is positive;
            // otherwise the current time plus i*1000 ms is used. For example, the book at index 2
            // read at time T gets T+2000. The list is read again only if at least one book was
            // changed.
            dbList = ComicService.listBookShelfOrderByPosition();// 按顺序排了

            System.out.println("--->首次从数据库查找书架数据，按顺序排");
            System.out.println("reloadShelfFromDB,shelfSize=" + dbList.size());
            System.out.println("reloadShelfFromDB=" + dbList);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            boolean hasUnPositionedBook = false;
            for (int i = 0; i < dbList.size(); i++) {
                Comic book = dbList.get(i);
                if (book.getPositionInShelf() <= 0L) {
                    //如果没有设置过，就以updateTime的时间单位毫秒排序
                    long position = book.getUpdateTime();
                    // The index offset keeps books that fall back to the clock in their current
                    // list order, even when they are written in the same millisecond.
                    if (position <= 0L) {
                        //还是没有就按列表顺序排
                        position = System.currentTimeMillis() + i * 1000;
                    }
                    ComicService.updateBookPositionInShelf(book.getComicId(), position);
                    hasUnPositionedBook = true;
                    System.out.println("-->发现没有设置位置的书籍" + book.getComicId() + "，并赋值" + position);
                }
            }
            if (hasUnPositionedBook) {
                System.out.println("--->重新从数据库查找书架数据，按顺序排");
                dbList = ComicService.listBookShelfOrderByPosition();
            }
        }
    }

    /**
     * 重新加载书架
     * @param needClear 是否重新加载之前清空列表
     *
     * @param type      TYPE_ALL 全部加载<br>
     *                  TYPE_ADD 添加一本书到adapter中
     *                  TYPE_EMPTY 清空adapter
     *                  TYPE_NONEED 不重新加载
     *                  TYPE_END 重新加载结束，adapter数据处理完毕
     */
    public void reloadShelfFromDB(boolean needClear, int type) {
        // Uses book id 0, which is enough for every type except TYPE_ADD.
        reloadShelfFromDB(needClear, type, 0);
    }

    /**
     * Created in onCreate; every reload path goes through it.
     */
    private UpdateBookShelfTask updateBookShelfTask;

    /**
     * 重新加载书架
     * @param needClear 是否重新加载之前清空列表
     *
     * @param type      TYPE_ALL 全部加载<br>
     *                  TYPE_ADD 添加一本书到adapter中
     *                  TYPE_EMPTY 清空adapter
     *                  TYPE_NONEED 不重新加载
     *                  TYPE_END 重新加载结束，adapter数据处理完毕
     * @param bookId
     */
    public void reloadShelfFromDB(boolean needClear, int type, int bookId) {
        // Only logs the request and queues it; the adapter changes later on the UI thread.
        LogUtil.logd(TAG, String.format("重新加载书架，是否需要清空：%b，类型：%d，bookId=%d", needClear, type, bookId));
        updateBookShelfTask.doTask(needClear, type, bookId);
    }

    /**
     * Returns false without doing anything once onDestory is set or the fragment is not added.
     * Otherwise it parses msg.obj as JSON, and a response code of "ac-62" sets the application's
     * user id to 0 before the switch on msg.what runs.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (onDestory || !isAdded()) {
            return false;
        }
        String res = (String) msg.obj;
        LogUtil.logd("handleMessage", res);
        JSONObject json = JsonUtil.getJSONObject(res);
        String code = JsonUtil.getString(json, "code");
        if ("ac-62".equals(code)) {
            // token失效，按未登录处理
            LogUtil.logd(TAG, "--->用户没有登录");
            ReaderApplication.getInstance().setUserId(0);
        }
        switch (msg.what) {
            case WHAT_BOOK_DEL_FOLLOW:
                // arg1 is read as the id of the book this delete reply belongs to.
                int bookId = msg.arg1;
                // When the user is not logged in, the run is marked finished so refresh works
                // again; neither outcome list is changed.
                if (!ReaderApplication.getInstance().userIsLogin()) {
                    LogUtil.logd(TAG, "--->删除图书发现用户未登录");
                    LemonToast.showToast(NOT_LOGIN_CANT_DEL_BOOK);
                    isDelNetBookShelfCompleted = true;
                    break;
                }
                // A delete counts as successful only when the top-level status is 1 and
                // data.status is non-zero; every other reply is counted as a failure.
                int status = JsonUtil.getInt(json, "status");
                if (1 == status) {
                    JSONObject data = JsonUtil.getJSONObject(json, "data");
                    int dataStatus = JsonUtil.getInt(data, "status");
                    if (dataStatus != 0) {
                        booksDeletedIds.add(bookId);
                        LogUtil.logd(TAG, "--->删除图书成功:" + booksDeletedIds.size() + "个,bookId=" + bookId);

                        // Only the reply for the first selected id removes the whole selection
                        // from the database and the adapter and sends the requests for the rest.
                        // For example, with [4,7,9], success for 4 removes all three locally and
                        // then requests 7 and 9. If 4 fails, nothing is removed and 7 and 9 are
                        // never sent.
                        if (booksToBeDeletedIds.size() > 0 && bookId == booksToBeDeletedIds.get(0)) {
                            delBooksFromDB(booksToBeDeletedIds);
                            delBooksFromNet_Rest(booksToBeDeletedIds);
                        }
                    } else {
                        booksDeleteFailedIds.add(bookId);
                    }
                } else {
                    booksDeleteFailedIds.add(bookId);
                    LogUtil.logd(TAG, "--->删除图书失败:" + booksDeleteFailedIds.size() + "个,bookId=" + bookId);
                }
                // With at least one failure, the run ends either when nothing has succeeded yet or
                // when every selected id has an outcome. For example, with [4,7,9], if 4 and 9
                // succeed and 7 fails, then 2+1 equals 3.
                if (!booksDeleteFailedIds.isEmpty() && (booksDeletedIds.isEmpty()
                        || booksToBeDeletedIds.size() == booksDeletedIds.size() + booksDeleteFailedIds.size())) {
                    isDelNetBookShelfCompleted = true;
                }
                // 全部删除完毕，所有图书都已经从网络书架删除
                if (booksToBeDeletedIds.size() == booksDeletedIds.size()) {
                    // This branch is taken when every selected id has succeeded. It also sends the
                    // remaining shelf to MJPushUtil.registerComicTags.
                    isDelNetBookShelfCompleted = true;
                    LogUtil.logd(TAG, "--->删除全部图书成功:" + booksDeletedIds.size() + "个");
                    // 更新标签
                    MJPushUtil.registerComicTags(getActivity(), ComicService.listBookShelf());
                }
                break;
            case WHAT_SHELF_FIRST_RECOMMEND:
                LogUtil.logd("WHAT_SHELF_FIRST_RECOMMEND", res);
                // The raw reply is cached under the recommendation URL only after a successful
                // parse; the header books in the adapter are replaced as a whole.
                boolean result = JsonUtil.getBoolean(json, "result");
                if (result) {
                    List<Comic> recommendBookList = getRecommendComicList(res);
                    if (recommendBookList != null) {
                        shelfComicAdapter.resetHeaderBook(recommendBookList);
                    }
                    StringHelper.saveCacheString(res, SiteTypeUtil.getShelfFirstRecommendUrl());
                    checkAdapterIsEmpty();
                }
                break;
        }
        // True marks the message as handled.
        return true;
    }

    /**
     * FLAG_NOT_TOUCHABLE blocks touches for the whole host window, so every call must be matched
     * by enableClick.
     */
    public void disableClick() {
        Activity activity = getActivity();
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    public void enableClick() {
        Activity activity = getActivity();
        if (activity != null && activity.getWindow() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * The local shelf copy is preferred over the one that was tapped, with the tapped copy as a
     * fallback. A saved bookmark supplies the chapter and position; otherwise the last read
     * chapter is used. About 600 ms after the reader starts, the comic's notify count is cleared,
     * the current time is stored as its position and the shelf is fully reloaded.
     */
    private void toRead(final Comic book) {
        if (getActivity() != null) {
            final int bookId = book.getComicId();
            boolean isRecommend = book.isRecommend();
            Intent intent = new Intent(getActivity(), ComicReadActivity.class);
            intent.putExtra("comicId", bookId);
            Comic bookInShelf = ComicService.getComic(bookId);
            if (bookInShelf == null) {
                bookInShelf = book;
            }
            intent.putExtra("comic", bookInShelf);
            ComicMark bookmark = ComicMarkService.getBookmark(bookId);
            if (bookmark != null) {
                intent.putExtra("chapterId", bookmark.getChapterId());
                intent.putExtra("position", bookmark.getPosition());
            } else {
                intent.putExtra("chapterId", bookInShelf.getLastReadChapterId());
            }
            getActivity().startActivity(intent);

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ComicService.clearBookNotifyNum(bookId);
                    shelfComicAdapter.savePosition(bookId, Calendar.getInstance().getTimeInMillis());
                    reloadShelfFromDB(true, UpdateBookShelfTask.TYPE_ALL);
                }
            }, 600);
        }
    }

    /**
     * 单击事件
     * @param view 点击的view
     * @param book 点击的书
     */
    @Override
    public void onBookClick(View view, Comic book) {
        // Tap handling is shared with clickBook, which decides between opening the comic and
        // toggling its selection.
        clickBook(view, book);
    }

    /**
     * 长按事件处理
     * @param view 长按的view
     * @param book 长点击的书
     */
    @Override
    public void onBookLongClick(View view, Comic book) {
        // The first long press enters edit mode with the pressed book selected. The popup menu is
        // shown at the bottom only if edit mode really started and the menu is not already
        // visible.
        if (!isEditMode) {
            openEditMode(book);
        }
        if (isEditMode && popupShelfMenu != null && !popupShelfMenu.isShowing() && getActivity() != null) {
            popupShelfMenu.showAtLocation(rootView, Gravity.BOTTOM, 0, DensityUtil.dip2px(getActivity(),0));
        }
    }

    /**
     * 拖动处理
     * @param v
     */
    @Override
    public void onStartDrag(View v) {
        // Drag start only logs the number of visible child views; the touch helper carries out the
        // move itself.
        int i =  recyclerView.getChildCount();
        System.out.println("getChildCount = " + i);
    }

    /**
     * Both this helper and shelfNoUpdateContent request a cleared full reload.
     */
    private void autuRefreshShelf() {
        updateBookShelfTask.doTask(true, UpdateBookShelfTask.TYPE_ALL);
    }

    private void noNeedRefreshShelf() {
        updateBookShelfTask.doTask(false, UpdateBookShelfTask.TYPE_NONEED);
    }

    private void shelfNoUpdateContent() {
        updateBookShelfTask.doTask(true, UpdateBookShelfTask.TYPE_ALL);
    }

    /**
     * Passes needClear false so that books added earlier in the same batch stay in the adapter.
     */
    private void addBookToShelf(int loadType, int bookId) {
        reloadShelfFromDB(false, loadType, bookId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageView_comic_ad_banner://广告点击
                if (!ReaderApplication.getInstance().userIsLogin()) {
                    // The invitation banner needs a logged-in user; otherwise the user is sent to
                    // log in and the lottery page is not opened.
                    LemonToast.showToast(R.string.login_before_share_invitation);
                    forceLogOutAndToLoginKeepBookMark();
                    break;
                }
                int userId = ReaderApplication.getInstance().getMyUserId();
                String name = ConfigService.getStringValue("userName");
                // If URL encoding throws, the name is used without encoding.
                String nameEncode = name;
                try {
                    nameEncode = URLEncoder.encode(name, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The user id is sent as upper-case hexadecimal, so 255 becomes "FF" in extCode.
                String idStr = Integer.toHexString(userId);
                Intent intent2 = new Intent(getActivity(), LotteryActivity.class);
                intent2.putExtra("loadUrl", Constants.INVITATION_URL);
                intent2.putExtra("title", "邀请好友得黑豆");
                intent2.putExtra("shareTitle", name + getResources().getString(R.string.share_invitation_title));//分享
                intent2.putExtra("shareTitleTimeline", name + getResources().getString(R.string.share_invitation_title_timeline));
                intent2.putExtra("shareIntro", getResources().getString(R.string.share_invitation_intro));
                intent2.putExtra("shareIcon", getResources().getString(R.string.share_invitation_icon));
                intent2.putExtra("shareUrl", Constants.SHARE_INVITATION_URL + "?name=" + nameEncode + "&extCode=" + idStr.toUpperCase());
                startActivity(intent2);
                break;
            case R.id.shelf_header:
                // Only saves list mode for the next onCreateView; the current layout is not
                // changed.
                ConfigService.saveValue("config_shelf_model_comic", RECYCLER_MODEL_LIST);
                break;
            // The confirmation dialog appears only when at least one book is selected. Confirming
            // dismisses the menu, starts the deletion and leaves edit mode; cancelling does
            // nothing.
            case R.id.layout_popup_book_shelf_del: {
                bookSelectCount = shelfComicAdapter.getSelectedBooks().size();
                if (bookSelectCount > 0 && getActivity() != null) {
                    dialogBuilder = new AlertDialog.Builder(getActivity());
                    dialogBuilder.setTitle("提示");
                    dialogBuilder.setMessage("您确定要删除这" + bookSelectCount + "本漫画吗?");
                    dialogBuilder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (popupShelfMenu != null) {
                                popupShelfMenu.dismiss();
                            }
                            delSelectedBooks();
                            exitEditMode();
                        }
                    });
                    dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialogBuilder.show();
                }
                break;
            }
            case R.id.layout_popup_book_shelf_mode: {
                // Switches the layout, shows the icon and text of the opposite mode, and saves the
                // new mode so the next onCreateView starts in it.
                if (recyclerModel == RECYCLER_MODEL_GRID) {
                    recyclerModel = RECYCLER_MODEL_LIST;
                    setRecyclerLayoutManager();
                    imageView_mode.setImageResource(R.drawable.selector_shelf_mode_grid);
                    textView_mode.setText("网格");
                    ConfigService.saveValue("config_shelf_model_comic", RECYCLER_MODEL_LIST);
                    // Sets the change duration back to zero after setRecyclerLayoutManager,
                    // because the grid branch replaces the animator.
                    if (recyclerView.getItemAnimator() != null) {
                        recyclerView.getItemAnimator().setChangeDuration(0);
                    } else {
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.getItemAnimator().setChangeDuration(0);
                    }
                } else {
                    recyclerModel = RECYCLER_MODEL_GRID;
                    setRecyclerLayoutManager();
                    imageView_mode.setImageResource(R.drawable.selector_shelf_mode_list);
                    textView_mode.setText("列表");
                    ConfigService.saveValue("config_shelf_model_comic", RECYCLER_MODEL_GRID);
                    if (recyclerView.getItemAnimator() != null) {
                        recyclerView.getItemAnimator().setChangeDuration(0);
                    } else {
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.getItemAnimator().setChangeDuration(0);
                    }
                }
                break;
            }
            // Leaves edit mode without deleting anything.
            case R.id.layout_popup_book_shelf_ok:
                exitEditMode();
                break;

        }
    }


    /**
     * Needs both network and login. If either is missing, a toast is shown and nothing is sent or
     * removed.
     */
    private void delSelectedBooks() {
        if (ReaderApplication.getInstance().isNetworkConnected()) {
            if (ReaderApplication.getInstance().userIsLogin()) {
                booksToBeDeletedIds = shelfComicAdapter.getSelectedBookIds();
                //从网络删除书架
                delBooksFromNet(booksToBeDeletedIds);
            } else {
                LogUtil.logd(TAG, "用户未登录，不执行删除操作");
                LemonToast.showToast(NOT_LOGIN_CANT_DEL_BOOK);
            }
        } else {
            LogUtil.logd(TAG, "设备未联网，不执行删除操作");
            LemonToast.showToast(R.string.network_fail);
        }

    }

    /**
     * 根据bookId从数据库删除
     *
     * @param bookIds
     */
    private void delBooksFromDB(List<Integer> bookIds) {
        // Removes each id from the database and from the adapter, then updates the empty view. It
        // is called only after the first id's delete has succeeded.
        if (bookIds != null && bookIds.size() > 0) {
            for (int i = 0; i < bookIds.size(); i++) {
                ComicService.delBook(bookIds.get(i));
                shelfComicAdapter.removeBook(bookIds.get(i));
            }
            checkAdapterIsEmpty();
        }
    }

    /**
     * 根据bookId从网络书架删除<br>
     * 先删除第一本，成功后在handleMessage中删除其余的书
     *
     * @param bookIds BookId的list
     */
    private void delBooksFromNet(List<Integer> bookIds) {
        // Marks the run as in progress, which blocks pull-to-refresh, and empties the outcome
        // lists before sending only the first id.
        isDelNetBookShelfCompleted = false;
        if (booksDeletedIds == null) {
            booksDeletedIds = new ArrayList<Integer>();
        } else {
            booksDeletedIds.clear();
        }
        if (booksDeleteFailedIds == null) {
            booksDeleteFailedIds = new ArrayList<Integer>();
        } else {
            booksDeleteFailedIds.clear();
        }
        if (bookIds != null && bookIds.size() > 0) {
            // 从头开始删除
            delBooksFromNet_First(bookIds.get(0));
        }
    }

    /**
     * 删除第一本书
     *
     * @param bookId BookId
     */
    private void delBooksFromNet_First(final int bookId) {
        // Sends the first id; the rest are sent from handleMessage.
        delBooksFromNet(bookId);
    }

    /**
     * 删除第一本之后的其余书
     *
     * @param bookIds BookId的list
     */
    private void delBooksFromNet_Rest(final List<Integer> bookIds) {
        // Sends indices 1 to n-1 as separate requests whose replies arrive in handleMessage one by
        // one; with a single selected book nothing is sent.
        if (bookIds != null && bookIds.size() > 1) {
            for (int j = 1; j < bookIds.size(); j++) {
                int bookId = bookIds.get(j);
                delBooksFromNet(bookId);
            }
        }
    }

    /**
     * 网络删除一本书
     *
     * @param bookId BookId
     */
    private void delBooksFromNet(int bookId) {
        // Each request carries WHAT_BOOK_DEL_FOLLOW and the book id so that its reply can be
        // matched in handleMessage.
        syncThreadDelBook = new StringSyncThread(handler, Constants.ANDROID_URL_COMIC + "cartoon/collect/action/" + bookId,
                WHAT_BOOK_DEL_FOLLOW, bookId);
        syncThreadDelBook.execute();
    }

    /**
     * 延时60秒后判断图书是否删除完毕
     */
    private void startBookDelResultThread() {
        // Runs on the main looper after checkBookDelDelay milliseconds, that is 60 seconds.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                while (booksDeletedIds.size() != booksDeletedIds.size()) {
                    ;
                }
                LogUtil.logd(TAG, "--->图书全部删除成功：" + booksToBeDeletedIds.size());
            }
        }, checkBookDelDelay);
    }

    /**
     * 返回键处理，编辑模式下退出编辑模式
     * @return 是否已处理
     */
    public boolean onBack() {
        // Returns true only when edit mode was active and has now been closed, which tells the
        // caller that the back press was used.
        boolean intercept = false;
        if (!onDestory && (isEditMode)) {
            exitEditMode();
            intercept = true;
        }
        return intercept;
    }

    private void clickBook(View view, Comic book) {
        // Outside edit mode a null book and a book with status -1 each get their own toast, and
        // only other books open the reader.
        if (!isEditMode) {
            if (book != null) {
                if (book.getBookStatus() == -1) {
                    LemonToast.showToast(R.string.read_book_del);
                } else {
                    toRead(book);
                }
            } else {
                LemonToast.showToast(R.string.book_not_exist);
            }
        } else {
            // In edit mode, positions below the adapter's recommended-book count belong to header
            // recommendations and cannot be selected. For example, with two recommendations, a tap
            // at position 1 is ignored and a tap at position 3 toggles that book.
            int position = shelfComicAdapter.getPositionInList(book.getComicId());
            //如果是推荐数据则不做处理
            if (position < shelfComicAdapter.getRecommmdBookSize()) {
                System.out.println("--->position=" + position + " 是推荐图书，不处理");
            } else {
                boolean isSelect = shelfComicAdapter.getItem(position).isChecked();
                shelfComicAdapter.getItem(position).setChecked(!isSelect);
                shelfComicAdapter.notifyItemChanged(position);
                // The count label and colors are rebuilt from the adapter's selection, and the
                // delete button can be clicked only while at least one book is selected.
                bookSelectCount = shelfComicAdapter.getSelectedBooks().size();
                textView_delBookCount.setText("删除(" + bookSelectCount + ")");
                if (bookSelectCount > 0) {
                    layout_delBook.setClickable(true);
                    textView_delBookCount.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    imageView_del.setColorFilter(ContextCompat.getColor(getContext(), R.color.red));
                } else {
                    layout_delBook.setClickable(false);
                    textView_delBookCount.setTextColor(ContextCompat.getColor(getContext(), R.color.order_text_gray));
                    imageView_del.setColorFilter(ContextCompat.getColor(getContext(), R.color.order_text_gray));
                }
            }
        }
    }

    /**
     * Marks edit mode and attaches the drag helper before the pressed book is looked up. If the
     * book is not in the adapter, edit mode stays on with nothing selected and pull-to-refresh
     * stays enabled.
     */
    public void openEditMode(Comic book) {
        System.out.println("--->openEditMode");
        isEditMode = true;
        touchHelper.attachToRecyclerView(recyclerView);
        shelfComicAdapter.setIsEditMode(isEditMode);

        int position = shelfComicAdapter.getPositionInList(book.getComicId());
        if (position >= 0) {
            shelfComicAdapter.getItem(position).setChecked(true);
            shelfComicAdapter.notifyItemChanged(position);
            // The count starts at 1 and is replaced by the size of the adapter's selected-id list
            // when that list is not null.
            bookSelectCount = 1;
            if (shelfComicAdapter.getSelectedBookIds() != null) {
                bookSelectCount = shelfComicAdapter.getSelectedBookIds().size();
            }
            layout_delBook.setClickable(true);
            textView_delBookCount.setVisibility(View.VISIBLE);
            textView_delBookCount.setText("删除(" + bookSelectCount + ")");
            if (bookSelectCount > 0) {
                textView_delBookCount.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                imageView_del.setColorFilter(ContextCompat.getColor(getContext(), R.color.red));
            } else {
                textView_delBookCount.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_dark6));
                imageView_del.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey_dark6));
            }
            // Pull-to-refresh is turned off while selecting, so that a downward swipe on the list
            // does not start a reload.
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Redraws the whole list so every item leaves selection mode, dismisses the menu and turns
     * pull-to-refresh back on.
     */
    public void exitEditMode() {
        System.out.println("--->exitEditMode");
        isEditMode = false;
        shelfComicAdapter.setIsEditMode(isEditMode);
        shelfComicAdapter.notifyDataSetChanged();
        if (popupShelfMenu != null) {
            popupShelfMenu.dismiss();
        }
        swipeRefreshLayout.setEnabled(true);
    }

    private boolean needReload() {
        return ConfigService.getBooleanValue("config_shelf_reload");
    }

    /**
     * A cleared full reload happens only when the "config_shelf_reload" flag is set.
     */
    public void backToThis() {
        if (needReload()) {
            reloadShelfFromDB(true, UpdateBookShelfTask.TYPE_ALL);
        }
    }

    /**
     * The empty view depends only on the adapter's item count, so it is updated after every
     * reload, deletion and recommendation change.
     */
    private void checkAdapterIsEmpty() {
        if (shelfComicAdapter.getItemCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private int getRecommendBookId() {
        return ReaderApplication.getInstance().getRecommendBookId();
    }

    /**
     * Set on the worker thread and cleared in the UI step, so it is true for the whole time a
     * queued task is running.
     */
    private boolean inTask = false;
    /************************ 注册广播 Start ************************/
    /**
     * MQTT广播
     */
    private BroadcastReceiver mqttReceiver = new BroadcastReceiver() {
        // Ignores a missing or empty "serverMsg" extra. Otherwise the message content is parsed as
        // JSON and its "bookId" is read before switching on the message type.
        @Override
        public void onReceive(Context context, Intent intent) {
            String serverMsgStr = intent.getStringExtra("serverMsg");

            if (serverMsgStr != null && serverMsgStr.length() > 0) {
                ServerMsg serverMsg = ServerMsg.getServerMsg(serverMsgStr);
                JSONObject jsonObject = JsonUtil.getJSONObject(serverMsg.getContent());
                int bookId = JsonUtil.getInt(jsonObject, "bookId");
                switch (serverMsg.getEnumMQTTType()) {
                    case SHELF_DEL:

                        // A server-side shelf deletion removes the book from the adapter only; the
                        // local database is not changed here.
                        shelfComicAdapter.removeBook(bookId);
                        break;
                    case LOGOUT:
                        // A logout pushed by the server triggers a cleared full reload from the
                        // database.
                        reloadShelfFromDB(true, UpdateBookShelfTask.TYPE_ALL);
                        break;
                }
            }

        }
    };
    /**
     * Local广播
     * INT类型：type <br>
     * RELOAD_COMIC_FROM_DB 重新加载书架 <br>
     * COMIC_SHOW_ADD 将一本书显示到书架
     *     INT类型：bookId <br>
     * COMIC_SHOW_ADD_END 显示完毕
     * COMIC_SHOW_EMPTY 显示为空
     * COMIC_SHOW_NO_UPDATE 书架无更新
     * RELOAD_COMIC_NO_NEED 重新加载书架不需要操作
     * LOGOUT 手动退出登录
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The "type" extra defaults to 0 when missing, and each case maps the event to an
            // UpdateBookShelfTask type.
            EnumLocalTType type = EnumLocalTType.getEnum(intent.getIntExtra("type", 0));

            switch (type) {
                case RELOAD_COMIC_FROM_DB:
                    // Queues a full reload, then re-registers push tags from the shelf as it is in
                    // the database right now.
                    reloadShelfFromDB(true, UpdateBookShelfTask.TYPE_ALL);
                    // 更新标签
                    MJPushUtil.registerComicTags(getActivity(), ComicService.listBookShelf());
                    break;
                case COMIC_SHOW_EMPTY:
                    // An empty shelf clears the adapter, the recommended book is requested, and
                    // the push tags are set to the no-comic state.
                    reloadShelfFromDB(true, UpdateBookShelfTask.TYPE_EMPTY);
                    MJPushUtil.registerNoComicTags(getActivity());
                    break;
                case COMIC_SHOW_ADD:
                    int bookId = intent.getIntExtra("bookId", 0);
                    // Adds one book without clearing the adapter, so that a series of these events
                    // builds up the shelf.
                    addBookToShelf(UpdateBookShelfTask.TYPE_ADD, bookId);
                    break;
                case COMIC_SHOW_ADD_END:
                    // Ends a batch of adds with a full notify and updates the push tags.
                    reloadShelfFromDB(false, UpdateBookShelfTask.TYPE_END);
                    // 更新标签
                    MJPushUtil.registerComicTags(getActivity(), ComicService.listBookShelf());
                    break;
                case COMIC_SHOW_NO_UPDATE:
                    shelfNoUpdateContent();
                    break;
                case RELOAD_COMIC_NO_NEED:
                    // Changes nothing in the adapter but still stops the spinner and hides the
                    // loading view.
                    reloadShelfFromDB(false, UpdateBookShelfTask.TYPE_NONEED);
                    break;
                case LOGOUT:
                    // A manual logout empties the shelf view and removes all push tags.
                    reloadShelfFromDB(true, UpdateBookShelfTask.TYPE_EMPTY);
                    MJPushUtil.cleanAllTags(getActivity());
                    break;
                default:
                    break;
            }
        }
    };
    /************************ 注册广播 End ************************/
}
