/*
 * Shows one paged ranking list loaded from the server, with pull-to-refresh and load-more on
 * scroll. onCreate reads the rank type, title, row layout and rank-number flag from the intent. It
 * wires an adapter to the shared `list`, then requests page 1. loadData starts a StringSyncThread
 * that replies to handleMessage with either TYPE_REFRESH or TYPE_ADD. That type decides whether
 * the list is replaced or extended, and whether the page counter is rolled back on failure.
 * current_page is shared state: load-more increments it before the request, while refresh and
 * retry reset it to 1.
 */
package com.solviro.reader.activity.comicDetail;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.widget.ErrorView;
import com.solviro.reader.widget.srecyclerview.SRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicRankActivity extends BaseFragmentActivity implements View.OnClickListener, ErrorView.IErrorViewListener {

    public static final String TAG = "";

    /**
     * Message code that tags the ranking reply, so handleMessage can tell it apart from other
     * messages.
     */
    public static final int WHAT_COMIC_RANK = 605;
    private static final int TYPE_REFRESH = 1223;
    private static final int TYPE_ADD = 1224;
    private Resources res;
    /**
     * 刷新
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private ErrorView errorView;
    private SRecyclerView recyclerView;
    private ComicRankAdapter adapter;

    private List<JSONObject> list = new ArrayList<JSONObject>();
    private StringSyncThread comicSortThread;
    private String rankName = "";
    private int rankType;

    /**
     * 当前状态
     */
    private int current_status = 1;
    /**
     * 当前页
     */
    private int current_page = 1;
    /**
     * 每页数量
     */
    private int count_per_page = 10;

    View emptyView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //处理顶部
        setStatusBar(true);
        setContentView(R.layout.activity_comic_list);

        // Defaults to 5 when the extra is absent. The value becomes a path segment of the request
        // URL.
        rankType = getIntent().getIntExtra("rankType", 5);
        rankName = getIntent().getStringExtra("rankName");
        View rootView = findViewById(R.id.root);
        View toolBar = rootView.findViewById(R.id.toolbar);
        toolBar.findViewById(R.id.img_toolbar_back).setOnClickListener(this);
        setToolBarHeight(rootView, toolBar, rankName, true);

        recyclerView = (SRecyclerView) findViewById(R.id.comic_sort_recyview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets this same list instance. handleMessage mutates it in place and then
        // notifies the adapter.
        adapter = new ComicRankAdapter(this, list, getIntent().getIntExtra("layoutType", 1), getIntent().getBooleanExtra("showRankNum", false));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnRecycItemClickListener() {
            @Override
            public void onItemClick(int comicId) {
                openComic(comicId);
            }
        });
        recyclerView.setLoadingMoreProgressView(R.layout.progress_bar);
        recyclerView.setLoadingListener(new SRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request goes out. A failed reply for TYPE_ADD
                // decrements it again, so the next attempt asks for the same page.
                current_page++;
                loadData(TYPE_ADD);
            }
        });

        res = getResources();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_blue_bright, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        //刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Clearing the no-more flag lets load-more fire again after a refresh. The old
                // rows stay visible until a non-empty reply replaces them.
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
        loadData(TYPE_REFRESH);
    }

    private void loadData(int type) {
        // For example, with rankType 5 and current_page 2, the URL ends in
        // "home/5/list?pageSize=10&page=2" after the base URL.
        comicSortThread = new StringSyncThread(handler, Constants.ANDROID_URL_COMIC + "home/" + rankType + "/list?pageSize=" + count_per_page + "&page=" + current_page, WHAT_COMIC_RANK, type);
        comicSortThread.execute();
    }

    @Override
    public boolean handleMessage(Message msg) {
        String jsonStr = (String) msg.obj;
        JSONObject json = JsonUtil.getJSONObject(jsonStr);
        // Both the loading view and the refresh spinner are stopped for every message, before the
        // message type is checked.
        disLoading();
        swipeRefreshLayout.setRefreshing(false);
        switch (msg.what) {
            case WHAT_COMIC_RANK:
                // A status of 1 means success. Any other status shows the error view and leaves
                // the list as it is.
                if (1 == JsonUtil.getInt(json, "status")) {
                    JSONArray data = JsonUtil.getJSONArray(json, "data");
                    // An empty page shows the empty view. For load-more it also stops further
                    // paging, and the page counter is not rolled back.
                    if (data == null || data.length() == 0) {
                        recyclerView.setEmptyView(emptyView);
                        if (msg.arg1 == TYPE_ADD) {
                            recyclerView.setNoMore(true);
                        }
                    } else {
                        // A refresh clears the old rows only once non-empty data has arrived.
                        if (msg.arg1 == TYPE_REFRESH) {
                            list.clear();
                        }
                        // The data is an array of groups, each with its own "list" and
                        // "pageCount". For page 3 with pageCount 3, no more pages are requested.
                        // For page 2 with pageCount 3, load-more completes so a later scroll asks
                        // for page 3. With several groups, the last group's decision is the one
                        // that stands.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = JsonUtil.getJSONObject(data, i);
                            JSONArray listObj = JsonUtil.getJSONArray(obj, "list");
                            int pageCount = JsonUtil.getInt(obj, "pageCount");

                            for (int j = 0; j < listObj.length(); j++) {
                                JSONObject obj1 = JsonUtil.getJSONObject(listObj, j);
                                list.add(obj1);
                            }
                            if (current_page >= pageCount) {
                                recyclerView.setNoMore(true);
                            } else {
                                recyclerView.loadMoreComplete();
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    // Only a failed load-more rolls back the page. A failed refresh keeps
                    // current_page at 1.
                    if (msg.arg1 == TYPE_ADD) {
                        current_page--;
                        recyclerView.loadMoreComplete();
                    }
                }
                break;
            default:
                break;
        }

        return super.handleMessage(msg);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_toolbar_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void clickRefresh() {
        // Unlike swipe refresh, the retry from the error view empties the list at once, so it
        // stays blank while the request runs.
        current_page = 1;
        errorView.setVisibility(View.INVISIBLE);
        list.clear();
        adapter.notifyDataSetChanged();
        loadData(TYPE_REFRESH);
    }
}
