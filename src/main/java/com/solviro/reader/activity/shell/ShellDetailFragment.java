/*
 * Lists coin ledger entries (amount, remaining balance, source and expiry) for a start/end date
 * range, loading them page by page from a relative /accounts/shell/list URL. search() builds the
 * URL from the two date views and page_current, then starts a StringSyncThread that replies
 * through handler with REQUEST_SEARCH. handleMessage() appends the returned rows to jsonList and
 * sets the footer state. Through loadingMore and current_status, that state decides whether
 * scrolling to the end or tapping the footer asks for the next page. Picking a date, pressing
 * search or first showing the view resets page_current to 1 and clears the list before fetching.
 */
package com.solviro.reader.activity.shell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseHomeAdapter;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.util.CommonUtils;
import com.solviro.reader.util.DateUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.CalendarPopupWindow;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 莱檬币明细
 *
 */
public class ShellDetailFragment extends BaseNetListFragment {
    private static final String TAG = "OrderListFragment";
    private Activity mActivity;
    /**
     * Running request, kept so a new full search or onDestroy can cancel it.
     */
    private StringSyncThread searchSyncThread;
    private Button searchButton;
    private TextView startDateTextView;
    private TextView endDateTextView;
    private LayoutInflater inflater;
    private View footerView;
    private View dataPickerView;
    private Resources res;
    /**
     * Threshold in handleMessage: a response with at least this many rows is taken to mean another
     * page may exist.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Footer states handled by setGetMoreStatus; current_status records the last one so the footer
     * click can tell whether a retry is allowed.
     */
    private final int MORE_STATUS_HID = -1;
    private final int MORE_STATUS_ERR = 0;
    private final int MORE_STATUS_GET = 1;
    private final int MORE_STATUS_END = 2;
    private final int MORE_STATUS_EMP = 3;
    /**
     * Passed to StringSyncThread as the message what value and matched in handleMessage.
     */
    private final int REQUEST_SEARCH = 100;
    private int current_status = MORE_STATUS_GET;
    /**
     * One-based page number sent in the URL; it is raised before a page request and lowered again
     * when that request cannot start or fails.
     */
    private int page_current = 1;
    private ViewStub datePickerLayoutViewStub;
    /**
     * Starts true so scrolling cannot fetch more before the first response; only MORE_STATUS_GET
     * sets it to false.
     */
    private boolean loadingMore = true;
    /**
     * Set when a request starts and cleared at the end of the REQUEST_SEARCH branch, so
     * overlapping requests can be detected.
     */
    private boolean isSearching = false;
    private CalendarPopupWindow calendarPopupWindow;

    public ShellDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is already set here because onAttach runs before onCreate; the adapter shares
        // jsonList, which search and handleMessage fill.
        listAdapter = new BalanceOrderAdapter(mActivity, R.layout.list_item_shell, jsonList);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops an in-flight request from delivering results after the fragment is gone.
        cancelThread(searchSyncThread);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_view_container_no_pull, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        res = getResources();
        this.inflater = inflater;

        // 初始化设置
        setupViews();
        setupListeners();

        // Initial load with the default range set in setupViews; page_current is still 1 at this
        // point.
        search(true);
        return rootView;
    }

    private void setupViews() {
        // The search button and date views are looked up on the hosting activity rather than
        // rootView, so they must exist in its layout before this runs.
        listView.setFooterDividersEnabled(true);
        footerView = inflater.inflate(R.layout.infinite_footer_view, null);
        searchButton = (Button) mActivity.findViewById(R.id.btn_search);
        startDateTextView = (TextView) mActivity.findViewById(R.id.text_date_start);
        endDateTextView = (TextView) mActivity.findViewById(R.id.text_date_end);
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to appear.
        listView.addFooterView(footerView);
        listView.setAdapter(listAdapter);
        String start, end;
        Calendar currentCalendar = Calendar.getInstance();
        // Default range runs from the first of the current month to today; Calendar months are
        // zero-based, so month index 2 gives "-03-01".
        start = String.format("%d-%02d-01", currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH) + 1);
        end = String.format("%d-%02d-%02d", currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH) + 1, currentCalendar.get(Calendar.DAY_OF_MONTH));
        startDateTextView.setText(start);
        endDateTextView.setText(end);
    }

    /**
     * Creates the popup once and reuses it; each date view replaces its select listener before
     * showing it.
     */
    private CalendarPopupWindow getCalendarPopupWindow() {
        if (null == calendarPopupWindow) {
            View calendarPopupView = View.inflate(mActivity, R.layout.popupwindow_calendar, null);
            calendarPopupWindow = new CalendarPopupWindow(mActivity);
        }
        return calendarPopupWindow;
    }

    private void setupListeners() {
        listView.setOnItemClickListener(null);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount counts the footer too, so with 3 first, 8 visible and 11 total
                // the sum is 11 and the next page is requested once the footer shows.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if (lastInScreen == totalItemCount && !loadingMore) {
                    getMoreOrder();
                }
            }
        });

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap retries only after a failed page request; in the other states the footer
                // is just a label.
                if (current_status == MORE_STATUS_ERR) {
                    getMoreOrder();
                    alert(res.getString(R.string.get_more_click_when_lose));
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing search always restarts from the first page of the current range.
                page_current = 1;
                search(true);
            }
        });
        startDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCalendarPopupWindow().setOnCalendarSelectListener(new CalendarPopupWindow.OnCalendarSelectListener() {
                    @Override
                    public void onCalendarSelect(String date) {
                        if (checkDate(date)) {
                            // The new start is compared with the current end; a later start is
                            // refused and the old range kept.
                            if (getTimeInMillisFromString(date) > getTimeInMillisFromString(endDateTextView.getText().toString().trim())) {
                                if (isAdded())
                                    Toast.makeText(getActivity(), "起始日期不能大于结束日期", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            startDateTextView.setText(date);
                            // A valid new start restarts from page 1 and clears the list.
                            page_current = 1;
                            search(true);
                        } else {
                            if (isAdded())
                                Toast.makeText(getActivity(), "起始日期不能大于今天", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                getCalendarPopupWindow().show(mActivity.getWindow().getDecorView(), startDateTextView.getText().toString());
            }
        });

        endDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCalendarPopupWindow().setOnCalendarSelectListener(new CalendarPopupWindow.OnCalendarSelectListener() {
                    @Override
                    public void onCalendarSelect(String date) {
                        if (checkDate(date)) {
                            // Mirror of the start-date check: an end earlier than the start is
                            // refused.
                            if (getTimeInMillisFromString(date) < getTimeInMillisFromString(startDateTextView.getText().toString().trim())) {
                                if (isAdded())
                                    Toast.makeText(getActivity(), "结束日期不能小于起始日期", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            endDateTextView.setText(date);
                            page_current = 1;
                            search(true);
                        } else {
                            if (isAdded())
                                Toast.makeText(getActivity(), "结束日期不能大于今天", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                getCalendarPopupWindow().show(mActivity.getWindow().getDecorView(), endDateTextView.getText().toString());
            }
        });
    }

    /**
     * 日期合理性判断，是否大于当前日期
     *
     * @return true:合理
     */
    public boolean checkDate(String dateStr) {
        long selectTime = getTimeInMillisFromString(dateStr);
        Calendar currCalendar = Calendar.getInstance();
        long currTime = currCalendar.getTimeInMillis();
        if (selectTime > currTime) {
            return false;
        }
        return true;
    }

    /**
     * Expects "yyyy-MM-dd"; fewer than three dash-separated parts throws. calendar.set leaves the
     * hour, minute and second from getInstance, so the result is that day at the current time of
     * day, which keeps comparisons between two parsed dates consistent.
     */
    public long getTimeInMillisFromString(String dateStr) {
        Calendar calendar = Calendar.getInstance();
        String[] temp = dateStr.split("-");
        int year = StringUtil.str2Int(temp[0]);
        int month = StringUtil.str2Int(temp[1]);
        int day = StringUtil.str2Int(temp[2]);
        // Months from the string are one-based, Calendar months zero-based.
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public void alert(String msg) {
        if (isAdded() && null != msg) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }


    public void getMoreOrder() {
        // Setting loadingMore first stops further onScroll callbacks from queuing duplicate
        // requests while this one is pending.
        loadingMore = true;
        page_current++;
        // The search runs from the handler's queue instead of inside the scroll or click callback
        // that triggered it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                search(false);
            }
        }, 0);
    }

    /**
     * Undoes a page request that never started: the page number steps back and the footer offers a
     * tap to retry. A clearing search has nothing to undo, since page_current is already 1.
     */
    private void cancelGetMore(boolean isClear) {
        if (!isClear) {
            page_current--;
            setGetMoreStatus(MORE_STATUS_ERR);
        }
    }

    @Override
    public String getRelUrl() {
        return null;
    }

    /**
     * The page number comes from page_current; the page size is fixed in the query string.
     */
    private String getSearchUrl(String beginDate, String endDate, int num) {
        return String.format("/accounts/shell/list?beginDate=%s&endDate=%s&page=%d&pageSize=20", beginDate, endDate, num);
    }

    public void search(boolean isClear) {
        if (!isNetworkConnected()) {// 无网络
            if (isAdded()) {
                Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
            }
            cancelGetMore(isClear);
            return;
        }
        if (CommonUtils.isFastDoubleClick()) {
            cancelGetMore(isClear);
            return;
        }
        // A page request during a running request is dropped and its page increment undone; a
        // clearing search cancels the running request instead.
        if (isSearching) {
            LogUtil.logd(TAG, "isSearching");
            if (!isClear) {
                page_current--;
                return;
            }
            // A new range replaces the running request, so its rows are not appended.
            cancelThread(searchSyncThread);
        }

        // A clearing search empties the shared list before the new first page arrives, so rows
        // from different ranges never mix.
        if (isClear) {
            ((TextView) footerView).setText(R.string.loading_more);
            jsonList.clear();
            listAdapter.notifyDataSetInvalidated();
        }

        if (loadingView != null && showLoading()) {
            loadingView.setVisibility(View.VISIBLE);
        }

        String startDate = startDateTextView.getText().toString().trim();
        String endDate = endDateTextView.getText().toString().trim();

        // The response comes back to handleMessage as a Message with what REQUEST_SEARCH and the
        // body string in obj.
        searchSyncThread = new StringSyncThread(handler, getSearchUrl(startDate, endDate, page_current), REQUEST_SEARCH);

        isSearching = true;
        searchSyncThread.execute();
    }

    /**
     * Each state sets footer visibility and text; only MORE_STATUS_GET sets loadingMore to false,
     * so scrolling can load more solely in that state, while the error state waits for a footer
     * tap.
     */
    public void setGetMoreStatus(int status) {
        String statusMessage = "";
        current_status = status;
        switch (status) {
            case MORE_STATUS_ERR:
                loadingMore = true;
                footerView.setVisibility(View.VISIBLE);
                statusMessage = res.getString(R.string.get_more_when_lose);
                break;
            case MORE_STATUS_HID:
                // Hidden footer gets an empty text because statusMessage stays at its initial
                // value.
                footerView.setVisibility(View.GONE);
                break;
            case MORE_STATUS_GET:
                loadingMore = false;
                footerView.setVisibility(View.VISIBLE);
                statusMessage = res.getString(R.string.loading_more);
                break;
            case MORE_STATUS_END:
                loadingMore = true;
                footerView.setVisibility(View.VISIBLE);
                statusMessage = res.getString(R.string.no_more);
                break;
            case MORE_STATUS_EMP:
                loadingMore = true;
                footerView.setVisibility(View.VISIBLE);
                statusMessage = res.getString(R.string.content_is_empty);
                break;
        }
        ((TextView) footerView).setText(statusMessage);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Responses arriving after destruction are ignored so they do not touch released views.
        if (onDestory) {
            return false;
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        boolean netError = false;
        String json = (String) msg.obj;
        LogUtil.logd("handleMessage", json);
        JSONObject jsonRoot = JsonUtil.getJSONObject(json);
        String html = JsonUtil.getString(jsonRoot, "message");
        String errCode = JsonUtil.getString(jsonRoot, "code");

        switch (msg.what) {
            case REQUEST_SEARCH:
                // On success the rows are appended to jsonList, so pages accumulate until a
                // clearing search empties it.
                if (JsonUtil.getBoolean(jsonRoot, "result")) {
                    JSONArray jsonArrayData = JsonUtil.getJSONArray(jsonRoot, "data");
                    if (null != jsonArrayData && jsonArrayData.length() > 0) {
                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            jsonList.add(JsonUtil.getJSONObject(jsonArrayData, i));
                        }
                    }

                    // With a threshold of 10, a page of 10 rows keeps loading enabled, while 7
                    // rows or a missing array ends paging.
                    if (null != jsonArrayData && jsonArrayData.length() >= PAGE_SIZE) {
                        setGetMoreStatus(MORE_STATUS_GET);
                    } else {
                        setGetMoreStatus(MORE_STATUS_END);
                    }
                    listView.setVisibility(View.VISIBLE);
                    listAdapter.notifyDataSetChanged();
                } else {
                    netError = true;
                    // This code makes the user log out: saved login state is cleared, a local
                    // broadcast reloads the shelf, the server message is shown and the login
                    // screen replaces this activity.
                    if ("ac-62".equals(errCode)) {
                        ReaderApplication.getInstance().logout(true);
                        Intent localIntent = new Intent("local_notify");
                        localIntent.putExtra("type", EnumLocalTType.RELOAD_SHELF_FROM_DB.getValue());
                        mActivity.sendBroadcast(localIntent);
                        Toast.makeText(mActivity, html, Toast.LENGTH_SHORT).show();
                        listView.setVisibility(View.GONE);
                        setGetMoreStatus(MORE_STATUS_HID);
                        startActivity(new Intent(getActivity(), UserLoginActivity.class));
                        getActivity().finish();
                    } else {
                        // Other failures show the server message, or a default text when it is
                        // empty.
                        if (StringUtil.strIsNull(html)) {
                            html = "网络连接失败";
                        }
                        LemonToast.showToast(html);
                        // A failed later page is rolled back so a footer tap asks for the same
                        // page again; a failed first page leaves the footer as it was.
                        if (page_current > 1) {
                            page_current--;
                            setGetMoreStatus(MORE_STATUS_ERR);
                        }
                    }
                }
                if (errorView != null) {
                    errorView.setVisibility(netError ? View.VISIBLE : View.INVISIBLE);
                }
                // Cleared for success and failure alike, so the next search or page request is
                // allowed.
                isSearching = false;
                break;
        }
        return true;
    }

    /**
     * Binds one ledger entry per row from the JSONObjects in jsonList, reusing row views through a
     * tag-held ViewCache.
     */
    public class BalanceOrderAdapter extends BaseHomeAdapter {

        public BalanceOrderAdapter(Context context, int resourceItem, List<JSONObject> listData) {
            super(context, resourceItem, 0, listData);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject obj = getItem(position);
            ViewCache viewCache;
            if (convertView == null) {
                // Uses the fragment's inflater, which is set in onCreateView, so rows are only
                // built after the view exists.
                convertView = inflater.inflate(resourceItem, null);
                viewCache = new ViewCache();
                viewCache.imageView_icon = (ImageView) convertView.findViewById(R.id.imageView_icon);
                viewCache.tv_lemon_coin = (TextView) convertView.findViewById(R.id.tv_lemon_coin);
                viewCache.createTime = (TextView) convertView.findViewById(R.id.text_create_time);
                viewCache.tv_from_source = (TextView) convertView.findViewById(R.id.tv_from_source);
                viewCache.tv_surplus_lemon_coin = (TextView) convertView.findViewById(R.id.tv_surplus_lemon_coin);
                convertView.setTag(viewCache);
            } else {
                viewCache = (ViewCache) convertView.getTag();
            }
            String createTimeDesc = "有效期至：";
            // expiresTime is read as epoch milliseconds and shown as a year-month-day date.
            createTimeDesc += DateUtils.getDateyyyy_MM_dd(new Date(JsonUtil.getLong(obj, "expiresTime")));
            // The expired flag from the server, not a comparison with the current time, picks the
            // icon and adds the expired suffix.
            if (JsonUtil.getBoolean(obj, "expired")) { // 已过期
                viewCache.imageView_icon.setImageResource(R.drawable.lemon_discount_bg_expired);
                createTimeDesc += "(已过期)";
            } else {
                viewCache.imageView_icon.setImageResource(R.drawable.lemon_discount_bg);
            }
            // amount and balance are read as integers and put into the formatted resource strings.
            viewCache.tv_lemon_coin.setText(String.format(getResources().getString(R.string.lemon_coin),
                    String.valueOf(JsonUtil.getInt(obj, "amount"))));
            viewCache.createTime.setText(createTimeDesc);
            viewCache.tv_from_source.setText("来源：" + JsonUtil.getString(obj, "description"));
            viewCache.tv_surplus_lemon_coin.setText(String.format(getResources().getString(R.string.surplus_lemon_coin),
                    String.valueOf(JsonUtil.getInt(obj, "balance"))));
            return convertView;
        }

        /**
         * Holds the row's child views so findViewById runs only when a row is first inflated.
         */
        public final class ViewCache {
            private ImageView imageView_icon;
            private TextView tv_lemon_coin;
            private TextView createTime;
            private TextView tv_from_source;
            private TextView tv_surplus_lemon_coin;
            private TextView type;
        }
    }
}
