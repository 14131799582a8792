/*
 * Shows a paged list of messages of one type, chosen by the launching intent's "type" extra, and
 * fetches them from a server list endpoint 20 at a time. getData starts a StringSyncThread whose
 * reply arrives in handleMessage, which appends the parsed items to the list behind the adapter
 * and sets the footer state. The fields isLoading, loadingMore and page_current are shared by the
 * scroll listener, footer, pull-to-refresh and error view, and keep at most one request in flight.
 * A refresh clears the list and restarts at page 1, while scrolling to the end asks for the next
 * page.
 */
package com.solviro.reader.activity.setting.message;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMessageType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.widget.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ErrorView.IErrorViewListener{

    /**
     * Request code handed to the thread and matched in handleMessage to route its reply.
     */
    private static final int WHAT_GET_DATA             = 74047;
    /**
     * Items per page; a reply with fewer than this many items is treated as the last page.
     */
    private static final int PAGE_SIZE                 = 20;
    /**
     * Footer states used by setGetMoreStatus, each of which sets loadingMore and the footer text.
     */
    private final int        MORE_STATUS_HID           = -1;
    private final int        MORE_STATUS_ERR           = 0;
    private final int        MORE_STATUS_GET           = 1;
    private final int        MORE_STATUS_END           = 2;
    private final int        MORE_STATUS_EMP           = 3;

    private View footerView;
    private ListAdapterSimpleMessage adapter;
    private ErrorView        errorView;

    private int              current_status            = MORE_STATUS_GET;
    private int              page_current              = 1;
    /**
     * While true the scroll listener fetches no further page; it starts true so the first page is
     * not requested twice before it arrives.
     */
    private boolean          loadingMore               = true;
    private View             emptyView;

    /**
     * Set while a request is in flight; getData ignores calls until handleMessage clears it.
     */
    private boolean          isLoading;

    /**
     * Parsed items shared with the adapter, so the list is changed in place and never replaced.
     */
    private List<JSONObject> list                      = new ArrayList<JSONObject>();

    private SwipeRefreshLayout swipeRefreshLayout;
    private StringSyncThread thread;
    private Resources        res;

    private int messageType;

    @Override protected void onCreate(Bundle savedInstanceState) {

        setStatusBar(true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        View root = findViewById(R.id.root);
        View mToolbar = findViewById(R.id.toolbar);

        Intent it = getIntent();
        // Defaults to 0 when the extra is absent; a value with no matching enum leaves enumType
        // null and keeps the default title.
        messageType = it.getIntExtra("type", 0);
        EnumMessageType enumType = EnumMessageType.getEnum(messageType);
        String messageTypeName = "通知";
        if(enumType != null){
            messageTypeName = enumType.getDesc();
        }

        setToolBarHeight(root, mToolbar, messageTypeName);

        res = getResources();

        ListView listView = (ListView) findViewById(R.id.listView_notification);

        adapter = new ListAdapterSimpleMessage(this, list, enumType);

        footerView = LayoutInflater.from(this).inflate(R.layout.infinite_footer_view, null);
        // A tap retries only in the error state, and page_current is not advanced, so the same
        // page is requested again.
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                if (current_status == MORE_STATUS_ERR) {
                    getData(false);
                    Toast.makeText(getApplicationContext(),
                            R.string.get_more_click_when_lose,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);

        setLoadingView(root);

        errorView = (ErrorView) findViewById(R.id.error_view);
        errorView.setListener(this);
        emptyView = findViewById(R.id.empty_view);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_blue_bright, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override public void onScroll(AbsListView view, int firstVisibleItem,
                                           int visibleItemCount, int totalItemCount) {
                // Index one past the last visible row; it equals totalItemCount, which counts the
                // footer, once the footer is on screen.
                int lastItemIndex = firstVisibleItem + visibleItemCount;
                if (lastItemIndex == totalItemCount && !loadingMore) {
                    getMoreData();
                }
            }
        });

        // Initial load of page 1.
        getData(true);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Stops the pending request so its reply does not reach a finished activity.
        cancelThread(thread);
    }

    @Override public boolean handleMessage(Message msg) {

        // Replies that arrive after destruction are dropped before any view is touched.
        if(onDestory){
            return false;
        }

        // Both loading indicators are hidden for every message, whatever its outcome.
        disLoading();
        swipeRefreshLayout.setRefreshing(false);

        String sResult = (String) msg.obj;
        LogUtil.logd("handleMessage", sResult);
        JSONObject root = JsonUtil.getJSONObject(sResult);

        switch (msg.what) {

            case WHAT_GET_DATA:
                // Example with PAGE_SIZE 20: a page of 20 items leaves the footer in GET so
                // scrolling fetches more, and a page of 7 sets END. A missing result sets END, and
                // a false status sets ERR.
                if (JsonUtil.getBoolean(root, "status")) {
                    JSONObject result = JsonUtil.getJSONObject(root, "result");
                    if (result != null) {
                        JSONArray items = JsonUtil.getJSONArray(result, "items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                list.add(JsonUtil.getJSONObject(items, i));
                            }
                        }
                        if (items != null && items.length() >= PAGE_SIZE) {
                            setGetMoreStatus(MORE_STATUS_GET);
                        } else {
                            setGetMoreStatus(MORE_STATUS_END);
                        }
                    } else {
                        setGetMoreStatus(MORE_STATUS_END);
                    }
                } else {
                    setGetMoreStatus(MORE_STATUS_ERR);
                }
                adapter.notifyDataSetChanged();
                // Cleared after the list is updated, which lets the next getData call through.
                isLoading = false;
                break;
        }
        return super.handleMessage(msg);
    }

    private void getData(boolean isRefresh) {
        // Calls made while a request is pending are ignored, so a refresh during a page fetch does
        // nothing.
        if (!isLoading) {
            isLoading = true;

            if (errorView != null) {
                errorView.setVisibility(View.INVISIBLE);
            }

            // A refresh empties the list at once, before the new reply arrives, and restarts at
            // page 1.
            if (isRefresh) {
                list.clear();
                page_current = 1;
            }
            // The URL carries type, page and page size; for example, the third page is requested
            // with page=3&pageSize=20.
            thread =
                    new StringSyncThread(handler,
                            Constants.ANDROID_URL_MESSAGE_DETAIL_LIST + "?type=" + messageType + "&page=" + page_current + "&pageSize=" + PAGE_SIZE,
                            WHAT_GET_DATA);
            thread.execute(new EnumMethodType[0]);
        }
    }

    private void getMoreData() {
        if (isLoading) {
            return;
        }
        // Raised before the request so later scroll callbacks do not fetch again; handleMessage
        // lowers it through setGetMoreStatus(MORE_STATUS_GET).
        loadingMore = true;
        // The page advances before the request. An error keeps this value, so the footer retry
        // asks for the same page.
        page_current += 1;
        getData(false);
    }

    /**
     * Records the state in current_status, which the footer click checks, and writes the matching
     * text into the footer, which is cast to a TextView.
     */
    public void setGetMoreStatus(int status) {
        String sContent = "";
        current_status = status;

        switch (status) {
            case MORE_STATUS_ERR:
                loadingMore = true;
                sContent = res.getString(R.string.get_more_when_lose);
                break;
            case MORE_STATUS_HID:
                footerView.setVisibility(View.GONE);
            case MORE_STATUS_GET:
                loadingMore = false;
                sContent = res.getString(R.string.loading_more);
                break;
            case MORE_STATUS_END:
                loadingMore = true;
                sContent = res.getString(R.string.no_more);
                break;
            case MORE_STATUS_EMP:
                loadingMore = true;
                sContent = res.getString(R.string.content_is_empty);
                break;
        }
        ((TextView) footerView).setText(sContent);
    }

    @Override public void onRefresh() {
        // Resets the footer to its loading state before the list is cleared and page 1 is
        // requested.
        setGetMoreStatus(MORE_STATUS_GET);
        getData(true);
    }

    @Override public void onClick(View v) {
        v.getId();
    }


    @Override public void clickRefresh() {
        // The error view's retry reloads from page 1.
        getData(true);
    }
}
