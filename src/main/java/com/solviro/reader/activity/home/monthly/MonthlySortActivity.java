/*
 * Shows a paged list of monthly-subscription books that can be filtered by three radio groups and
 * extended by pull-to-refresh or load-more. onCreate wires the swipe layout, the load-more
 * recycler and the radio groups, then requests page 1. GetBookListData builds the query from
 * pageSize, page_current, words, sort and order, and hands it to a StringSyncThread along with the
 * handler, WHAT_BOOK_LIST and the request type. handleMessage reads that type back from msg.arg1
 * to decide whether to replace or append to the shared list. It then marks the list as finished
 * once page_current reaches the server's totalPage. Filter changes only store a new query value
 * and trigger a refresh, so sort, words and order persist across pages.
 */
package com.solviro.reader.activity.home.monthly;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.solviro.reader.R;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.home.views.OnMonthlyShelfViewClickListener;
import com.solviro.reader.activity.home.views.adapter.ViewAdapter9;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumBookSortType;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.view.RadioGroup;
import com.solviro.reader.widget.ErrorView;
import com.solviro.reader.widget.srecyclerview.SRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 包月分类
 */
public class MonthlySortActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener, ErrorView.IErrorViewListener,OnMonthlyShelfViewClickListener {

    /**
     * Root of the inflated layout; onCheckedChanged also looks up the checked radio button through
     * it.
     */
    View rootView;

    protected SwipeRefreshLayout swipeRefreshLayout;

    protected SRecyclerView recyclerView;

    protected ErrorView errorView;

    protected String url, urlTemp;

    private ViewAdapter9 adapter9;

    private DelegateAdapter delegateAdapter;
    /**
     * Row data shared with adapter9. Refresh responses clear it and every successful response
     * appends to it, so it holds all pages loaded so far.
     */
    private List<JSONObject> list;
    private static final int PAGE_SIZE = 20;

    /**
     * The request type is passed into StringSyncThread and comes back as msg.arg1, which is how
     * handleMessage tells a refresh from an append.
     */
    private static final int WHAT_BOOK_LIST = 7878574;
    private static final int TYPE_ADD = 1225;
    private static final int TYPE_REFRESH = 1228;

    private StringSyncThread bookListThread;
    private boolean isInit;
    private int pageSize = PAGE_SIZE;
    /**
     * One-based page index. Load-more increments it before requesting, and a failed load-more
     * decrements it again so the same page is retried.
     */
    private int page_current = 1;

    private RadioGroup radioGroupSort,radioGroupWords, radioGroupOrder;

    /**
     * Request code for the login screen opened from the buy-monthly button; onActivityResult
     * checks it.
     */
    private final int REQUEST_CODE_TO_LOGIN = 7527;

    /**
     * Current filter values sent as the words, sort and order query parameters; the defaults match
     * the "all" buttons, for example words "-1" for rbtn_words_all.
     */
    private String sort = "0", words = "-1", order = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_monthly_sort);

        rootView = this.findViewById(R.id.root);

        View toolBar = findViewById(R.id.toolbar);
        toolBar.findViewById(R.id.text_toolbar_buyMonthly).setOnClickListener(this);
        setupGoback();
        setToolBarHeight(rootView, toolBar, "包月分类");

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_swipe_monthly);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(swipeRefreshListener);
        }

        setLoadingView(rootView);

        errorView = (ErrorView) rootView.findViewById(R.id.error_view);
        errorView.setListener(this);
        isInit = true;

        recyclerView = (SRecyclerView) rootView.findViewById(R.id.recyclerView_monthly);
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreProgressView(R.layout.progress_bar);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        viewPool.setMaxRecycledViews(9, 10);
        recyclerView.setRecycledViewPool(viewPool);
        list = new ArrayList<JSONObject>();
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);

        // The page is advanced before the request, so the URL asks for the next page, for example
        // pageNo=2 after the first page.
        recyclerView.setLoadingListener(new SRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                page_current++;
                GetBookListData(TYPE_ADD);
            }
        });

        radioGroupSort = (RadioGroup)rootView.findViewById(R.id.radioGroup_sort);
        radioGroupWords = (RadioGroup) rootView.findViewById(R.id.radioGroup_words);
        radioGroupOrder = (RadioGroup) rootView.findViewById(R.id.radioGroup_order);

        radioGroupSort.setOnCheckedChangeListener(this);
        radioGroupWords.setOnCheckedChangeListener(this);
        radioGroupOrder.setOnCheckedChangeListener(this);

        GetBookListData(TYPE_REFRESH);
    }

    /**
     * Pull-to-refresh resets paging and re-enables load-more; GetBookListData repeats the same
     * reset for TYPE_REFRESH.
     */
    SwipeRefreshLayout.OnRefreshListener swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            page_current = 1;
            recyclerView.setNoMore(false);
            GetBookListData(TYPE_REFRESH);
        }
    };

    @Override
    public  boolean  handleMessage(  Message msg   )
    {
        // Responses arriving after the activity is destroyed are dropped and reported as
        // unhandled.
        if ( !onDestory )
        {
            String jsonStr = (String)msg.obj;
            JSONObject json = JsonUtil.getJSONObject(jsonStr);
            JsonUtil.getString(json ,"message");
            switch ( msg.what )
            {
                case WHAT_BOOK_LIST:
                    // The loading view and refresh spinner are cleared on both success and
                    // failure, so neither stays on screen after a request ends.
                    disLoading();
                    swipeRefreshLayout.setRefreshing(false);
                    if ( JsonUtil.getBoolean(json ,"result") )
                    {
                        recyclerView.setVisibility(View.VISIBLE);
                        JSONArray array = JsonUtil.getJSONArray(json ,"data");
                        int pageCount = JsonUtil.getInt(json, "totalPage");
                        // A refresh replaces the rows and a load-more keeps them. For example, a
                        // second page of 20 items added to a first page of 20 gives 40 rows.
                        if ( msg.arg1 == TYPE_REFRESH )
                        {
                            list.clear();
                        }
                        if ( array != null && array.length() > 0 )
                        {
                            for( int i=0; i< array.length(); i++ )
                            {
                                list.add(JsonUtil.getJSONObject(array ,i));
                            }
                        }
                        // The adapter is created and registered with delegateAdapter only on the
                        // first successful response; later responses pass it the same list again.
                        if ( adapter9 == null ){
                            adapter9 = new ViewAdapter9(this, list, this);
                            delegateAdapter.addAdapter(adapter9);
                        } else{
                            adapter9.setData(list);
                        }
                        delegateAdapter.notifyDataSetChanged();
                        // Example: with totalPage 3, page_current 3 disables further loading,
                        // while page_current 2 only ends the current load-more so another one can
                        // follow.
                        if ( page_current >= pageCount ){
                            recyclerView.setNoMore(true);
                        } else{
                            recyclerView.loadMoreComplete();
                        }
                    }
                    else if ( msg.arg1 == TYPE_ADD )
                    {
                        page_current--;
                        recyclerView.loadMoreComplete();
                    }
                    break;
                default:
                    break;
            }
            return  super.handleMessage(msg);
        }
        return  false;
    }

    @Override
    public void clickRefresh() {
        // The list stays hidden until a successful response makes it visible again.
        recyclerView.setVisibility(View.GONE);
        GetBookListData(TYPE_REFRESH);
    }

    /**
     * 获取书籍列表
     */
    private void GetBookListData(int type) {
        // A refresh always restarts at page 1. With the defaults, the query is
        // pageSize=20&pageNo=1&words=-1&sort=0&order=0.
        if (type == TYPE_REFRESH) {
            page_current = 1;
            recyclerView.setNoMore(false);
        }
        bookListThread = new StringSyncThread(handler, Constants.ANDROID_URL_MONTHLY_LIST + "?pageSize=" + pageSize
                + "&pageNo=" + page_current + "&words=" + words + "&sort=" + sort + "&order=" + order, WHAT_BOOK_LIST ,type);
        bookListThread.execute();
    }

    @Override
    public void onBookViewItemClick(int bookId) {
        Intent intent = new Intent(this, BookDetailActivity.class);
        Bundle data = new Bundle();
        // The int is boxed and stored under the key "bookId" for BookDetailActivity.
        data.putSerializable("bookId" ,bookId );
        intent.putExtras(data);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 1 from the login screen continues to MonthlyDetailActivity; any other
        // result is ignored, and super still receives it.
        if (requestCode == REQUEST_CODE_TO_LOGIN) {
            if (resultCode == 1) {
                Intent intent = new Intent(this, MonthlyDetailActivity.class);
                startActivity(intent);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_toolbar_buyMonthly: {
                // Users who are not logged in go through login first, and the follow-up happens in
                // onActivityResult.
                if (!isLogin()) {
                    forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_TO_LOGIN);
                } else {
                    Intent intent = new Intent(this, MonthlyDetailActivity.class);
                    startActivity(intent);
                }
            }
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // The sort group is mapped through the button's trimmed label text rather than its id; a
        // label with no matching EnumBookSortType falls back to "0".
        if (group.getId() == radioGroupSort.getId()) {
            RadioButton sortBtn = (RadioButton) rootView.findViewById(checkedId);
            EnumBookSortType sortType = EnumBookSortType.getEnumByName(sortBtn.getText().toString().trim());
            if (sortType != null)
                sort = "" + sortType.getValue();
            else
                sort = "0";
            GetBookListData(TYPE_REFRESH);
            // loading() is shown after the request starts; handleMessage hides it with
            // disLoading().
            loading();
        } else {
            // The words and order groups share one switch keyed on distinct button ids. An
            // unlisted id leaves both values unchanged but still triggers a refresh, and
            // rbtn_words_4 maps to query value "5".
            switch (checkedId) {
                case R.id.rbtn_words_all:
                    words = "-1";
                    break;
                case R.id.rbtn_words_1:
                    words = "1";
                    break;
                case R.id.rbtn_words_2:
                    words = "2";
                    break;
                case R.id.rbtn_words_3:
                    words = "3";
                    break;
                case R.id.rbtn_words_4:
                    words = "5";
                    break;

                case R.id.rbtn_order_all:
                    order = "0";
                    break;
                case R.id.rbtn_order_1:
                    order = "1";
                    break;
                case R.id.rbtn_order_2:
                    order = "2";
                    break;
                case R.id.rbtn_order_3:
                    order = "3";
                    break;
                case R.id.rbtn_order_4:
                    order = "4";
                    break;
                case R.id.rbtn_order_6:
                    order = "6";
                    break;
            }
            GetBookListData(TYPE_REFRESH);
            loading();
        }
    }
}
