/*
 * Shows a paged, pull-to-refresh list of monthly books in a fragment, and opens the search, sort
 * and book detail screens from it. GetBookListData builds the list request from the page counter
 * and the query fields, then runs it on a StringSyncThread. The reply comes back through
 * handleMessage under WHAT_BOOK_LIST, and handleMessage reads the request type back from msg.arg1.
 * handleMessage appends the returned rows to the list handed to the single ViewAdapter9 and tells
 * the recycler whether more pages remain. A refresh resets page_current to 1 and replaces the
 * running request; a load-more raises the counter first, and a failed load-more lowers it again.
 */
package com.solviro.reader.activity.home.monthly;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.home.views.OnMonthlyShelfViewClickListener;
import com.solviro.reader.activity.home.views.ViewAdapterCreator;
import com.solviro.reader.activity.home.views.adapter.ViewAdapter9;
import com.solviro.reader.common.thread.StringSyncThread;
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
 * 包月免费
 */
public class MonthlyFragment extends BaseNetListFragment implements OnMonthlyShelfViewClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Message code that marks a reply as a book-list reply in handleMessage.
     */
    private static final int WHAT_BOOK_LIST = 7878574;

    /**
     * TYPE_ADD and TYPE_REFRESH go out with each request and are checked in msg.arg1: a refresh
     * replaces the list, while an add appends to it.
     */
    private static final int TYPE_ADD = 1225;   //加载下一页
    private static final int TYPE_REFRESH = 1228;   //刷新、加载第一页

    private int titleViewHeight;
    private int rootViewHeight;
    private int searchHeight;

    public List<ViewAdapterCreator.EnumShelfLayoutType> shelfTypeList;
    private View searchLayout;  //搜索框
    protected SRecyclerView recyclerView;
    /**
     * The same list object is handed to adapter9 when the adapter is created and again on every
     * setData call.
     */
    private List<JSONObject> list;

    protected String url;
    protected String urlTemp;
    private View filterView;
    private PopupWindow popupFilter;
    private RadioGroup radioGroupOrder;
    private RadioGroup radioGroupSort;
    private RadioGroup radioGroupWords;
    private boolean isFilterOpen;
    private TextView textView_filter;
    /**
     * True from onCreateView until the first showData, so the refresh on a visible resume runs at
     * most once per view creation.
     */
    private boolean isInit;

    private ViewAdapterCreator.EnumShelfLayoutType defaultLayoutType;

    private static final int PAGE_SIZE = 20;
    private ViewAdapter9 adapter9;
    private DelegateAdapter delegateAdapter;
    private int pageSize = PAGE_SIZE;
    /**
     * 1-based page to request; onLoadMore raises it before asking, a refresh resets it to 1, and a
     * failed load-more lowers it again so the same page is asked for next time.
     */
    private int page_current = 1;
    private ViewGroup rootView;
    private final int REQUEST_CODE_TO_LOGIN = 7527;
    /**
     * Holds only the latest request; a refresh passes it to cancelThread first, but a load-more
     * just overwrites the reference.
     */
    private StringSyncThread bookListThread;//获取书籍列表数据的线程
    private RelativeLayout monthlySearch;
    private RelativeLayout monthlySort;
    private View titleView;
    private AppBarLayout appBarLayout;
    /**
     * Query values appended to every list request; with the defaults, the first page goes out as
     * ?pageSize=20&pageNo=1&words=-1&sort=0&order=0.
     */
    private String sort = "0";
    private String words = "-1";
    private String order = "0";

    public MonthlyFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()){
            System.out.println("--->showData onResume getUserVisibleHint");
            showData();
        }
    }

    protected void showData(){
        if(isInit){
            loading();
            GetBookListData(TYPE_REFRESH);
            isInit = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_monthly, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_swipe_monthly);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        setLoadingView(rootView);
        errorView = (ErrorView) rootView.findViewById(R.id.error_view);
        errorView.setListener(this);
        isInit = true;

        monthlySearch = (RelativeLayout) rootView.findViewById(R.id.layout_monthly_search);
        monthlySearch.setOnClickListener(this);
        monthlySort = (RelativeLayout) rootView.findViewById(R.id.layout_monthly_sort);
        monthlySort.setOnClickListener(this);

        recyclerView = (SRecyclerView) rootView.findViewById(R.id.recyclerView_monthly);
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreProgressView(R.layout.progress_bar);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        // Keeps up to 10 spare holders of view type 9 for reuse.
        viewPool.setMaxRecycledViews(9, 10);
        recyclerView.setRecycledViewPool(viewPool);
        list = new ArrayList<>();
        adapter9 = null;
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);
        // Scrolling to the end raises page_current before the request, so the page check in
        // handleMessage compares totalPage against the page just fetched.
        recyclerView.setLoadingListener(new SRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                page_current++;
                GetBookListData(TYPE_ADD);
            }
        });
        loading();
        // The first page is asked for as soon as the view exists; a later showData refresh passes
        // this request to cancelThread and asks for page 1 again.
        GetBookListData(TYPE_REFRESH);


        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the pending request when the fragment is destroyed; handleMessage also drops
        // replies once onDestory is set.
        cancelThread(bookListThread);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (!onDestory) {
            String result = (String) msg.obj;
            JSONObject resultObj = JsonUtil.getJSONObject(result);
            String message = JsonUtil.getString(resultObj, "message");
            switch (msg.what) {
                case WHAT_BOOK_LIST:
                    disLoading();
                    // Both the loading view and the pull-to-refresh spinner are cleared for every
                    // reply, whichever of them started the request.
                    swipeRefreshLayout.setRefreshing(false);
                    if (JsonUtil.getBoolean(resultObj, "result")) {
                        recyclerView.setVisibility(View.VISIBLE);
                        JSONArray arrayData = JsonUtil.getJSONArray(resultObj, "data");
                        int totalPage = JsonUtil.getInt(resultObj, "totalPage");
                        // A refresh empties the list only once its reply has arrived, so the old
                        // rows stay on screen while it loads.
                        if (msg.arg1 == TYPE_REFRESH) {
                            list.clear();
                        }
                        if (arrayData != null && arrayData.length() > 0) {
                            for (int i = 0; i < arrayData.length(); i++) {
                                JSONObject obj = JsonUtil.getJSONObject(arrayData, i);
                                list.add(obj);
                            }
                        }

                        // The adapter is built and registered once, on the first successful reply;
                        // later replies hand it the list again.
                        if (adapter9 == null) {
                            adapter9 = new ViewAdapter9(getActivity(), list, this);
                            delegateAdapter.addAdapter(adapter9);
                        } else {
                            adapter9.setData(list);
                        }
                        delegateAdapter.notifyDataSetChanged();
                        // With totalPage 3, the reply for page 3 turns load-more off; for page 1
                        // or 2 it only ends the loading footer.
                        if (page_current >= totalPage) {
                            recyclerView.setNoMore(true);
                        } else {
                            recyclerView.loadMoreComplete();
                        }

                    } else {
                        // A failed load-more undoes the increment from onLoadMore, so the next
                        // scroll asks for the same page; a failed refresh leaves page_current at
                        // 1.
                        if (msg.arg1 == TYPE_ADD) {
                            page_current--;
                            recyclerView.loadMoreComplete();
                        }
                        errorView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            return super.handleMessage(msg);
        } else {
            return false;
        }
    }

    @Override
    public String getRelUrl() {
        return null;
    }

    /**
     * Retry from the error view: hides the list and shows the loading view before asking for page
     * 1 again.
     */
    @Override
    public void clickRefresh() {
        super.clickRefresh();
        recyclerView.setVisibility(View.GONE);
        loading();
        GetBookListData(TYPE_REFRESH);
    }


    private void GetBookListData(int type) {
        // A refresh restarts paging at 1, turns load-more back on and passes any running request
        // to cancelThread before starting a new one.
        if (type == TYPE_REFRESH){
            page_current = 1;
            recyclerView.setNoMore(false);
            cancelThread(bookListThread);
        }
        bookListThread = new StringSyncThread(handler, Constants.ANDROID_URL_MONTHLY_LIST
                +"?pageSize="+PAGE_SIZE+"&pageNo="+page_current+"&words="+words+"&sort="+sort+"&order="+order, WHAT_BOOK_LIST, type);
        bookListThread.execute();
    }

    /**
     * The bookId is boxed to Integer and stored under the key bookId for BookDetailActivity.
     */
    @Override
    public void onBookViewItemClick(int bookId) {
        Intent intent = new Intent(getActivity(), BookDetailActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("bookId", bookId);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_monthly_search:
                //包月搜索
                startActivity(new Intent(getActivity(), MonthlySearchActivity.class));
                break;
            case R.id.layout_monthly_sort:
                //包月排序
                startActivity(new Intent(getActivity(), MonthlySortActivity.class));
                break;

        }
    }

    /**
     * Pull-to-refresh calls no loading() because the swipe spinner is already showing;
     * handleMessage stops that spinner.
     */
    @Override
    public void onRefresh() {
        GetBookListData(TYPE_REFRESH);
    }

}
