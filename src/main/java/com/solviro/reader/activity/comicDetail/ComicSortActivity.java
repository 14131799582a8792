/*
 * Shows one comic category as a three-column grid that loads pages of 12 items from the server,
 * with pull-to-refresh and load-more paging. loadData starts a StringSyncThread for current_page
 * and tags it with TYPE_REFRESH or TYPE_ADD. The reply comes back through handleMessage, which
 * either replaces or extends the list shared with ComicSortAdapter. current_page is advanced
 * before a load-more request and stepped back if that request fails, so it names the last page
 * successfully asked for.
 */
package com.solviro.reader.activity.comicDetail;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.widget.ErrorView;
import com.solviro.reader.widget.srecyclerview.SRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 漫画分类列表
 */
public class ComicSortActivity extends BaseFragmentActivity implements ErrorView.IErrorViewListener {

    public static final String TAG = "";

    private SRecyclerView recyclerView;
    private List<JSONObject> list = new ArrayList<JSONObject>();
    private ComicSortAdapter adapter;
    private Resources res;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ErrorView errorView;
    View emptyView;

    private StringSyncThread comicSortThread;
    /**
     * Message code for the category list reply. handleMessage reads the request type from arg1.
     */
    public final static int WHAT_COMIC_SORT = 0xEC80;
    private static final int TYPE_REFRESH = 0x2F5B;
    private static final int TYPE_ADD = 0x3088;
    private int sortType;
    private String sortName = "";
    private int current_status = 1;
    private int current_page = 1;
    private int count_per_page = 12;
    private int totalPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_comic_sort);
        View rootView = findViewById(R.id.root);
        View toolBar = rootView.findViewById(R.id.toolbar);
        // sortType selects the category in the request URL and defaults to 1; sortName becomes the
        // toolbar title.
        sortType = getIntent().getIntExtra("sortType",1);
        sortName = getIntent().getStringExtra("sortName");
        setToolBarHeight(rootView,toolBar,sortName,true);
        recyclerView = (SRecyclerView)findViewById(R.id.comic_sort_recyview);
        recyclerView.setLayoutManager(new GridLayoutManager(ComicSortActivity.this, 3));
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        recyclerView.setLoadingMoreProgressView(R.layout.progress_bar);
        recyclerView.setLoadingListener(new SRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before it is requested; handleMessage steps it back if the
                // request fails.
                current_page++;
                loadData(TYPE_ADD);
            }
        });
        adapter = new ComicSortAdapter(ComicSortActivity.this,list);
        recyclerView.setAdapter(adapter);
        res = getResources();
        swipeRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout)
                findViewById(R.id.refreshable_view);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_blue_bright, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 and re-enables load-more, which reaching the last
                // page may have turned off.
                current_page = 1;
                recyclerView.setNoMore(false);
                loadData(TYPE_REFRESH);
            }
        });
        errorView = (ErrorView) findViewById(R.id.error_view);
        errorView.setListener(this);
        errorView.setVisibility(View.INVISIBLE);
        emptyView = findViewById(R.id.author_task_emptyView);
        setLoadingView(rootView);
        loading();
        // The first load is a refresh, so the list starts from page 1.
        loadData(TYPE_REFRESH);
    }
    private void loadData(int type) {
        // For example, sortType 4 on page 2 requests cartoon/sort/list/4?pageSize=12&page=2 under
        // the comic API base.
        String url = Constants.ANDROID_URL_COMIC+"cartoon/sort/list/"+sortType+"?pageSize="+count_per_page+"&page="+current_page;
        comicSortThread = new StringSyncThread(handler,url,WHAT_COMIC_SORT,type);
        comicSortThread.execute();
    }
    @Override
    public boolean handleMessage(Message msg) {
        String jsonStr = (String)msg.obj;
        JSONObject jsonObj = JsonUtil.getJSONObject(jsonStr);
        // Every reply hides both the loading view and the swipe spinner before its content is
        // checked.
        disLoading();
        swipeRefreshLayout.setRefreshing(false);
        switch (msg.what){
            case WHAT_COMIC_SORT:
                if(1 == JsonUtil.getInt(jsonObj,"status")){
                    int type = msg.arg1;
                    if (type == TYPE_REFRESH) {
                        // Refresh replaces the list and load-more appends to it. The adapter holds
                        // this same list instance, so notifyDataSetChanged is enough to show the
                        // change.
                        list.clear();
                    }
                    JSONArray arr = JsonUtil.getJSONArray(jsonObj, "data");
                    if(arr != null && arr.length()!=0){
                        for(int i = 0;i < arr.length(); i ++){
                            JSONObject temp = JsonUtil.getJSONObject(arr,i);
                            list.add(temp);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    int pageCount = JsonUtil.getInt(jsonObj,"pageCount");
                    // Load-more is switched off once the requested page reaches pageCount. For
                    // example, page 3 of 3 stops further loading, while page 2 of 3 only ends the
                    // loading indicator.
                    if(current_page >= pageCount){
                        recyclerView.setNoMore(true);
                    }else{
                        recyclerView.loadMoreComplete();
                    }
                }else{
                    // A status other than 1 shows the error view. For a failed load-more, the page
                    // counter steps back so the next attempt requests the same page.
                    errorView.setVisibility(View.VISIBLE);
                    if (msg.arg1 == TYPE_ADD) {
                        current_page--;
                        recyclerView.loadMoreComplete();
                    }
                }
                break;
            default:break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void clickRefresh() {
        // Retry from the error view reloads from page 1 and replaces the list.
        current_page = 1;
        errorView.setVisibility(View.INVISIBLE);
        loadData(TYPE_REFRESH);
    }
}
