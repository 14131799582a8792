/*
 * Shows the user's bought bundles in a RecyclerView with pull-to-refresh, scroll-to-end paging, an
 * empty view and an error view. getDiscountData runs a StringSyncThread that reports to the
 * handler; handleMessage parses the reply, fills the shared list and updates the adapter and
 * views. clickRefresh starts the first load from onCreateView and is reused by pull-to-refresh,
 * login results and localReceiver broadcasts. isLoading is set when a request starts and cleared
 * when any reply arrives, which keeps scroll paging from starting overlapping requests.
 */
package com.solviro.reader.activity.lottery.discount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.widget.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoughtDiscountFragment extends BaseNetListFragment implements RecyclerViewAdapterDiscountBought.OnBookClickListener, ErrorView.IErrorViewListener, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerViewAdapterDiscountBought adapterDiscount;
    /**
     * Passed to the adapter once and never replaced. handleMessage clears it and appends to it in
     * place before calling notifyDataSetChanged.
     */
    private List<JSONObject> list = new ArrayList<>();
    private View rootView, emptyView;
    private ErrorView errorView;

    private final static int PAGE_SIZE = 2;
    /**
     * The what value for the bought-list reply. TYPE_REFRESH and TYPE_ADD go with each request and
     * decide whether the list is cleared first.
     */
    private final static int WHAT_GET_BOUGHT_DISCOUNT = 1220;
    private final static int WHAT_BUY = 1221;
    private final static int TYPE_REFRESH = 1222;
    private final static int TYPE_ADD = 1224;
    private final static int REQUEST_CODE_LOGIN = 1225;

    /**
     * Starts at 1 and is raised before each page load triggered by scrolling.
     */
    private int pageNo = 1;
    private boolean isLoading = false;
    private boolean hasNextPage = false;

    private StringSyncThread thread;
    /**
     * Index of the last visible row. It is updated on every scroll and compared with the item
     * count when scrolling stops.
     */
    private double lastVisibleItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bought_discount, container, false);
        emptyView = rootView.findViewById(R.id.empty_view);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_discount);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapterDiscount = new RecyclerViewAdapterDiscountBought(getActivity(), list);
        recyclerView.setAdapter(adapterDiscount);

        adapterDiscount.setOnBookClickListener(this);

        setLoadingView(rootView);
        errorView = (ErrorView) rootView.findViewById(R.id.error_view);
        errorView.setListener(this);
        rootView.findViewById(R.id.textView_goto_bale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DiscountActivity.class));
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires only when scrolling has stopped and the last position is visible; with 5
                // items, lastVisibleItem must be 4. A running request makes it do nothing.
                // Otherwise it loads the next page, or marks the footer loaded when there is none.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapterDiscount.getItemCount()) {
                    if (isLoading) {
                    } else {
                        if (hasNextPage) {
                            pageNo++;
                            getDiscountData(TYPE_ADD);
                            adapterDiscount.setFooterState(RecyclerViewAdapterDiscountBought.STATE_LOADING);
                        } else {
                            adapterDiscount.setFooterState(RecyclerViewAdapterDiscountBought.STATE_LOADED);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_swipe);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple,  //设置刷新进度色
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Starts the first load as soon as the view exists.
        clickRefresh();
        // Registered on the activity for the "local_notify" action and unregistered in onDestroy.
        getActivity().registerReceiver(localReceiver, new IntentFilter("local_notify"));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView. Only the most recently started request thread
        // is passed to cancelThread.
        getActivity().unregisterReceiver(localReceiver);
        cancelThread(thread);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                // A result code of 1 counts as a successful login and reloads the list; any other
                // result closes the host activity.
                if (resultCode == 1) {
                    clickRefresh();
                } else {
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        // Once onDestory is set, nothing is touched and false is returned. Otherwise the loading
        // indicator and isLoading are reset for every reply, whatever its what.
        if (!onDestory) {
            disLoading();
            isLoading = false;
            // msg.obj carries the response text; code and message are read from its top level.
            String str = (String) msg.obj;
            JSONObject jo = JsonUtil.getJSONObject(str);
            String code = JsonUtil.getString(jo, "code");
            String message = JsonUtil.getString(jo, "message");

            switch (msg.what) {
                case WHAT_GET_BOUGHT_DISCOUNT:
                    swipeRefreshLayout.setRefreshing(false);
                    adapterDiscount.setFooterState(RecyclerViewAdapterDiscountBought.STATE_LOADED);
                    // On success, a refresh clears the old rows before appending, while a TYPE_ADD
                    // reply appends after them. For example, a first page of 2 items followed by a
                    // page of 2 more gives 4 rows.
                    if (JsonUtil.getBoolean(jo, "result")) {
                        if (msg.arg1 == TYPE_REFRESH) {
                            list.clear();
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = JsonUtil.getJSONArray(jo, "data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = JsonUtil.getJSONObject(jsonArray, i);
                                list.add(item);
                            }
                            adapterDiscount.notifyDataSetChanged();
                        } else {
                            // 服务器返回的是一个键值对为空的data
                            adapterDiscount.notifyDataSetChanged();
                            // Shown for any successful reply whose data array is missing or empty,
                            // whether it came from a refresh or an add.
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A failed result hides the list but keeps its layout space. Code "ac-62"
                        // is treated as no purchases and shows the empty view; any other code
                        // shows the error view.
                        recyclerView.setVisibility(View.INVISIBLE);
                        // 用户暂未购买
                        if ("ac-62".equals(code)) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case WHAT_BUY:
                    break;
                default:
                    break;
            }
            // The base class receives the message last, after this screen's own handling.
            handled = super.handleMessage(msg);
        }
        return handled;
    }

    @Override
    public String getRelUrl() {
        return null;
    }


    //数据请求
    private void getDiscountData(int type) {
        // Only the latest thread is kept in the field. handleMessage compares msg.arg1 with
        // TYPE_REFRESH to tell a refresh reply from a page append.
        thread = new StringSyncThread(handler, "/boughtbale", WHAT_GET_BOUGHT_DISCOUNT, type);
        thread.execute();
        isLoading = true;
        adapterDiscount.setFooterState(RecyclerViewAdapterDiscountBought.STATE_LOADING);
    }

    @Override
    public void onBookClick(int bookId) {
        toRead(bookId);
    }

    /**
     * 进入阅读
     **/
    private void toRead(int id) {
        // Opens the reader for the clicked book, passing its id as the "bookId" extra.
        Intent intent = new Intent(getActivity(), ReadActivity.class);
        intent.putExtra("bookId", id);
        getActivity().startActivity(intent);
    }

    @Override
    public void clickRefresh() {
        // Hides the error and empty views before reloading, so an earlier failure or empty state
        // does not stay over the new result.
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        getDiscountData(TYPE_REFRESH);
    }

    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "type" extra defaults to 0. When getEnum yields null, the broadcast is
            // ignored.
            int type = intent.getIntExtra("type", 0);
            EnumLocalTType localTType = EnumLocalTType.getEnum(type);
            if (localTType != null) {
                switch (localTType) {
                    case LOGOUT:
                    case LOGIN:
                        // Login and logout reload the list at once, with the spinner showing.
                        swipeRefreshLayout.setRefreshing(true);
                        clickRefresh();
                        break;
                    case BUY_BALE:
                        // 延迟数据请求
                        swipeRefreshLayout.setRefreshing(true);
                        // After a bundle purchase, the reload runs 800 ms later on the handler,
                        // with the spinner already showing.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickRefresh();
                            }
                        }, 800);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onRefresh() {
        // Checks the network first, then login. In both failure cases the spinner is stopped here
        // because no request will clear it; a started request has its spinner stopped in
        // handleMessage.
        if (!isNetworkConnected()) {
            LemonToast.showToast(R.string.network_fail);
            swipeRefreshLayout.setRefreshing(false);
        } else if (!isLogin()) {
            LemonToast.showToast("请先登录");
            swipeRefreshLayout.setRefreshing(false);
        } else {
            clickRefresh();
        }
    }
}
