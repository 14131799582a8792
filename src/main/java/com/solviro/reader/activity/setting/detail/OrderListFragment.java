/*
 * Shows a paged list of balance orders for a date range that the user picks in two date fields of
 * the host activity. search builds a request path from the two field texts and page_current, then
 * hands it to a StringSyncThread along with handler and REQUEST_SEARCH. handleMessage parses the
 * reply, appends each order to jsonList and calls setGetMoreStatus, which sets the footer text and
 * the loadingMore flag. Scrolling to the end, or tapping the footer after an error, calls
 * getMoreOrder to fetch the next page. isSearching allows one request at a time, and loadingMore
 * stops scroll-driven loads until a full page has arrived.
 */
package com.solviro.reader.activity.setting.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.CalendarPopupWindow;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 余额订单列表
 */
public class OrderListFragment extends BaseNetListFragment
{
    private static final String TAG = "OrderListFragment";

    /**
     * A reply with at least this many orders is taken to mean another page may follow, and a
     * shorter reply ends paging; the value is not sent in the request.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Set in onAttach and used to build the adapter and to find the date fields and search button,
     * which belong to the host activity's layout rather than to this fragment's view.
     */
    private Activity mActivity;

    private final int MORE_STATUS_HID = -1;//加载更多隐藏
    private final int MORE_STATUS_ERR = 0;//加载更多失败
    private final int MORE_STATUS_GET = 1;//加载更多
    private final int MORE_STATUS_END = 2;//结束
    private final int MORE_STATUS_EMP = 3;//没有相应类型的数据

    private LayoutInflater inflater;
    private Resources res;
    /**
     * Holds only the latest request thread; onDestroy cancels this one.
     */
    private StringSyncThread searchSyncThread;
    private Button searchButton;
    /**
     * Cast to TextView wherever its text is set, so the root of infinite_footer_view must be a
     * TextView.
     */
    private View footerView;
    private TextView startDateTextView;
    private TextView endDateTextView;

    private CalendarPopupWindow calendarPopupWindow;
    private ViewStub datePickerLayoutViewStub;
    private View dataPickerView;

    /**
     * Request code given to the thread and matched in handleMessage to pick out search replies.
     */
    private final int REQUEST_SEARCH = 100;
    /**
     * Remembers the last state passed to setGetMoreStatus, so the footer click can tell when the
     * previous page load failed.
     */
    private int current_status = MORE_STATUS_GET;
    /**
     * One-based page number sent in the request: a new search resets it to 1 and getMoreOrder
     * raises it by one.
     */
    private int page_current = 1;

    /**
     * While true, onScroll will not load the next page. It starts true so that no scroll load
     * happens before the first reply, and only setGetMoreStatus(MORE_STATUS_GET) sets it back to
     * false.
     */
    private boolean loadingMore = true;

    /**
     * True from the moment a request thread starts until handleMessage has handled its reply;
     * search returns at once while it is set.
     */
    private boolean isSearching = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so mActivity is already set here; the adapter shares
        // jsonList, which handleMessage fills.
        listAdapter = new BalanceOrderAdapter(mActivity, R.layout.balance_order_item_view, jsonList);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels the last request so that it cannot report back after the fragment is gone.
        cancelThread(searchSyncThread);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.list_view_container_no_pull, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        res = getResources();
        this.inflater = inflater;
        // setupViews must come first, since it finds the views the listeners attach to and fills
        // in the date fields that search reads for the first query.
        setupViews();
        setupListeners();
        search(true);
        return view;
    }

    private void setupViews()
    {
        listView.setFooterDividersEnabled(true);
        footerView = inflater.inflate(R.layout.infinite_footer_view, null);
        searchButton = (Button) mActivity.findViewById(R.id.btn_search);
        startDateTextView = (TextView)mActivity.findViewById(R.id.text_date_start);
        endDateTextView = (TextView)mActivity.findViewById(R.id.text_date_end);
        // The footer is added before setAdapter because older ListView versions accept footers
        // only before an adapter is set.
        listView.addFooterView(footerView);
        listView.setAdapter(listAdapter);
        //初始化年月日
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence the +1, and %02d pads them so month 3 prints as
        // 03. The default range therefore runs from the first of the current month (yyyy-MM-01) to
        // today (yyyy-MM-dd).
        String start = String.format("%d-%02d-01",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1);
        String end = String.format("%d-%02d-%02d",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DATE));
        startDateTextView.setText(start);
        endDateTextView.setText(end);
    }

    private CalendarPopupWindow getCalendarPopupWindow()
    {
        // Created once and shared by both date fields; each field's click replaces the popup's
        // select listener before showing it.
        if (calendarPopupWindow == null)
        {
            View.inflate(mActivity, R.layout.popupwindow_calendar, null);
            calendarPopupWindow = new CalendarPopupWindow(mActivity);
        }
        return calendarPopupWindow;
    }

    private void setupListeners()
    {
        // Row taps do nothing; onItemClick is empty as well.
        listView.setOnItemClickListener(null);

        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            // 即将发生滚动时的回调
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            // 滚动中的回调
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount)
            {
                // Example: with firstVisibleItem 5 and visibleItemCount 6, lastInScreen is 11; if
                // the list has 10 rows plus the footer, totalItemCount is 11 and the footer is on
                // screen. onScroll fires many times while at the bottom, so the loadingMore check
                // prevents repeated requests.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                //当滚动到最后一行时触发加载更多
                if (lastInScreen == totalItemCount)
                {
                    if (!loadingMore)
                    {
                        System.out.println("--->要调用 getMoreOrder");
                        getMoreOrder();
                    }
                }
            }
        });

        // 如果获取更多失败，则点击重新加载
        footerView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the error state reacts to a tap; in the other states tapping the footer
                // does nothing.
                if (current_status == OrderListFragment.this.MORE_STATUS_ERR)
                {
                    getMoreOrder();
                    alert(res.getString(R.string.get_more_click_when_lose));
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts over from page 1 and blocks scroll loading until the new first page
                // arrives; search(true) empties the list first.
                page_current = 1;
                loadingMore = true;
                search(true);

            }
        });
        startDateTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // A date is accepted only if it is not after the current time and not after the
                // end date. An accepted date replaces the field text and restarts the search from
                // page 1.
                getCalendarPopupWindow().setOnCalendarSelectListener(new CalendarPopupWindow.OnCalendarSelectListener()
                {
                    @Override
                    public void onCalendarSelect(String date)
                    {
                        if (checkDate(date))
                        {
                            // Both sides go through getTimeInMillisFromString, so picking the same
                            // day as the end date gives equal values and is accepted.
                            if (getTimeInMillisFromString(date) > getTimeInMillisFromString(endDateTextView.getText().toString().trim()))
                            {
                                if (isAdded()) {
                                    Toast.makeText(getActivity(), "起始日期不能大于结束日期", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                startDateTextView.setText(date);
                                page_current = 1;
                                loadingMore = true;
                                search(true);
                            }
                        } else
                        {
                            if (isAdded()) {
                                Toast.makeText(getActivity(), "起始日期不能大于今天", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                // The popup opens on the date currently shown in the start field.
                getCalendarPopupWindow().show(mActivity.getWindow().getDecorView(), startDateTextView.getText().toString());
            }
        });
        endDateTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getCalendarPopupWindow().setOnCalendarSelectListener(new CalendarPopupWindow.OnCalendarSelectListener()
                {
                    @Override
                    public void onCalendarSelect(String date)
                    {
                        if (checkDate(date))
                        {
                            // An end date equal to the start date is allowed; only a strictly
                            // earlier day is rejected.
                            if (getTimeInMillisFromString(date) < getTimeInMillisFromString(startDateTextView.getText().toString().trim()))
                            {
                                if (isAdded()) {
                                    Toast.makeText(getActivity(), "结束日期不能小于起始日期", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                endDateTextView.setText(date);
                                page_current = 1;
                                loadingMore = true;
                                search(true);
                            }
                        } else
                        {
                            if (isAdded()) {
                                Toast.makeText(getActivity(), "结束日期不能大于今天", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                getCalendarPopupWindow().show(mActivity.getWindow().getDecorView(), endDateTextView.getText().toString());
            }
        });
    }

    public boolean checkDate(String date)
    {
        // getTimeInMillisFromString keeps the current time of day, so today's date yields a moment
        // no later than currTime and passes, while tomorrow fails.
        long selectTime = getTimeInMillisFromString(date);
        Calendar calendar = Calendar.getInstance();
        long currTime = calendar.getTimeInMillis();
        return selectTime <= currTime;
    }

    public long getTimeInMillisFromString(String date)
    {
        Calendar calendar = Calendar.getInstance();
        // Expects yyyy-MM-dd text: fewer than three dash-separated parts throws
        // ArrayIndexOutOfBoundsException. The month is one-based in the text and converted to
        // Calendar's zero-based month, while the hour, minute and second stay at the current time.
        String[] arr = date.split("-");
        int year = StringUtil.str2Int(arr[0]);
        int month = StringUtil.str2Int(arr[1]);
        int day = StringUtil.str2Int(arr[2]);
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

    }

    public void alert(String message)
    {
        // Skipped when the fragment is detached or the message is null, so it is safe to call from
        // async callbacks.
        if (isAdded() && message != null)
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取下一页
     */
    public void getMoreOrder()
    {
        // Ignored while a request is in flight, so the page number only moves once per request.
        if (!isSearching)
        {
            // The old flag is kept so it can be restored; setting loadingMore now keeps further
            // scroll callbacks from calling again during the request.
            boolean wasLoadingMore = loadingMore;
            loadingMore = true;
            page_current++;
            System.out.println("--->getMoreOrder page_current=" + page_current);
            // search(false) keeps the loaded rows and asks for page_current. When offline, or on a
            // fast repeated tap, it returns without starting a request and isSearching stays
            // false.
            search(false);
            if (!isSearching)
            {
                // No request was started, so the page and loading state are restored.
                page_current--;
                loadingMore = wasLoadingMore;
            }
        }
    }

    @Override
    public String getRelUrl()
    {
        return null;
    }

    private String getSearchUrl(String startDate,String endDate,int page)
    {
        System.out.println("--->发送请求，page="+page);
        // Dates go in as the raw yyyy-MM-dd field text; for example, page 2 makes the path end in
        // &page=2.
        return String.format("/pay/order?begindate=%s&enddate=%s&page=%d",startDate,endDate,page);
    }

    public void search(boolean needClear)
    {
        // The guards run in order: network, fast double click, then a request already in flight.
        // Any of them returns without touching the list or the page number.
        if (!isNetworkConnected())
        {
            if (isAdded())
                Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        if (CommonUtils.isFastDoubleClick())
            return;
        if (isSearching)
        {
            LogUtil.logd(TAG, "isSearching");
            return;
        }
        // A fresh search resets the footer text and drops the current rows before the request,
        // while a next-page load keeps them and appends.
        if (needClear)
        {
            ((TextView) footerView).setText(R.string.loading_more);
            jsonList.clear();
            listAdapter.notifyDataSetInvalidated();

        }
        if (loadingView != null && showLoading())
            loadingView.setVisibility(View.VISIBLE);

        String startDate = startDateTextView.getText().toString().trim();
        String endDate = endDateTextView.getText().toString().trim();

        // isSearching is set before execute so that a second call arriving during the request is
        // turned away.
        searchSyncThread = new StringSyncThread(handler,getSearchUrl(startDate,endDate,page_current), REQUEST_SEARCH);
        isSearching = true;
        searchSyncThread.execute();
    }

    public void setGetMoreStatus(int status)
    {
        current_status = status;
        String msg = "";
        switch (status)
        {
            // Hiding leaves loadingMore unchanged and clears the footer text.
            case MORE_STATUS_HID:
                footerView.setVisibility(View.GONE);
                break;
            case MORE_STATUS_GET:
                // This is the only state that clears loadingMore and so re-enables
                // scroll-triggered loading; the error, end and empty states all block it.
                loadingMore = false;
                footerView.setVisibility(View.VISIBLE);
                msg = res.getString(R.string.loading_more);
                break;
            case MORE_STATUS_ERR:
                loadingMore = true;
                footerView.setVisibility(View.VISIBLE);
                msg = res.getString(R.string.get_more_when_lose);
                break;
            case MORE_STATUS_END:
                loadingMore = true;
                footerView.setVisibility(View.VISIBLE);
                msg = res.getString(R.string.no_more);
                break;
            case MORE_STATUS_EMP:
                loadingMore = true;
                footerView.setVisibility(View.VISIBLE);
                msg = res.getString(R.string.content_is_empty);
                break;
        }
        ((TextView) footerView).setText(msg);
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        boolean result = false;
        // Once the fragment is flagged destroyed, the reply is ignored and false is returned.
        if (onDestory)
        {
            return result;
        }
        result = true;
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
        boolean isError = false;
        // The thread's reply text arrives in msg.obj; the message and code fields are read before
        // the switch so that the error branch can use them.
        final String responseText = (String) msg.obj;
        LogUtil.logd("handleMessage", responseText);
        JSONObject json = JsonUtil.getJSONObject(responseText);
        String message = JsonUtil.getString(json, "message");
        String code = JsonUtil.getString(json, "code");
        switch (msg.what)
        {
            case REQUEST_SEARCH:
                if (JsonUtil.getBoolean(json, "result"))
                {
                    JSONArray orderList = JsonUtil.getJSONArray(json, "data");
                    // A successful reply with a missing or empty data array adds nothing and falls
                    // through to the end state below.
                    if (orderList != null && orderList.length() > 0)
                    {
                        for (int i = 0; i < orderList.length(); i++)
                        {
                            jsonList.add(JsonUtil.getJSONObject(orderList, i));
                        }
                    }
                    // Example: 10 orders gives MORE_STATUS_GET, so another page may be requested;
                    // 7 orders or none gives MORE_STATUS_END.
                    if (orderList != null && orderList.length() >= PAGE_SIZE)
                        setGetMoreStatus(MORE_STATUS_GET);
                    else
                        setGetMoreStatus(MORE_STATUS_END);
                    listView.setVisibility(View.VISIBLE);
                    listAdapter.notifyDataSetChanged();
                }
                else
                {
                    isError = true;
                    // On this code the user is logged out, a local_notify broadcast asks for the
                    // shelf to reload from the database, and the login screen opens while the host
                    // activity finishes.
                    if ("ac-62".equals(code))
                    {
                        //被踢下线了,或者token 被修改了
                        ReaderApplication.getInstance().logout(true);
                        Intent intent = new Intent("local_notify");
                        intent.putExtra("type", EnumLocalTType.RELOAD_SHELF_FROM_DB.getValue());
                        mActivity.sendBroadcast(intent);
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        listView.setVisibility(View.GONE);
                        setGetMoreStatus(MORE_STATUS_HID);
                        startActivity(new Intent(getActivity(), UserLoginActivity.class));
                        getActivity().finish();
                    }
                    else
                    {
                        // An empty server message is replaced by a generic network-failure text
                        // before it is shown.
                        if (StringUtil.strIsNull(message))
                        {
                            message = "网络连接失败";
                        }
                        LemonToast.showToast(message);
                        // Steps the page back so that the footer retry, which raises it again in
                        // getMoreOrder, asks for the same page: if page 3 fails, page_current
                        // becomes 2, and a tap requests 3 again.
                        page_current--;
                        setGetMoreStatus(MORE_STATUS_ERR);
                    }
                }
                if (errorView != null)
                    errorView.setVisibility(isError ? View.VISIBLE : View.INVISIBLE);
                // Cleared after every reply, whether it succeeded or failed, so the next search or
                // page load can start.
                isSearching = false;
                break;
        }
        return result;
    }

    /**
     * Binds each order object in jsonList to one row layout, reusing recycled rows through a
     * ViewCache stored in the view's tag.
     */
    public class BalanceOrderAdapter extends BaseHomeAdapter
    {

        public BalanceOrderAdapter(Context context, int resourceItem, List<JSONObject> data)
        {
            super(context, resourceItem, 0, data);
        }

        @Override
        public View getView(int position, View convertV, ViewGroup parent)
        {
            final JSONObject order = getItem(position);
            ViewCache viewMenu;
            // A new row is inflated and its child views are looked up once; a recycled row gets
            // them back from its tag.
            if (convertV == null)
            {
                convertV = OrderListFragment.this.inflater.inflate(resourceItem, null);
                viewMenu = new ViewCache();
                viewMenu.orderNum = (TextView) convertV.findViewById(R.id.text_order_num);
                viewMenu.createTime = (TextView) convertV.findViewById(R.id.text_create_time);
                viewMenu.operatorName = (TextView) convertV.findViewById(R.id.text_operator_name);
                viewMenu.money = (TextView) convertV.findViewById(R.id.text_money);
                viewMenu.result = (TextView) convertV.findViewById(R.id.text_result);
                viewMenu.realBi = (TextView) convertV.findViewById(R.id.text_real_yanbi);

                convertV.setTag(viewMenu);
            }
            else
            {
                viewMenu = (ViewCache) convertV.getTag();
            }
            int resultColorId;
            int yanbiColorId;
            int type = JsonUtil.getInt(order,"type");
            // The order type picks the colours: type 0 is all gray, type 4 has a red result with
            // gray coins, and any other type has a green result with orange coins.
            if(type==0)
            {
                resultColorId = R.color.order_text_gray;
                yanbiColorId = R.color.order_text_gray;
            }
            else if(type==4)
            {
                resultColorId = R.color.order_text_red;
                yanbiColorId = R.color.order_text_gray;
            }
            else
            {
                resultColorId = R.color.order_text_green;
                yanbiColorId = R.color.orange_main;
            }
            // Missing fields fall back to whatever JsonUtil returns for absent keys.
            viewMenu.orderNum.setText(String.format("订单号：%d", JsonUtil.getInt(order, "id")));
            viewMenu.createTime.setText(String.format("%s",JsonUtil.getString(order, "createTime")));
            viewMenu.operatorName.setText(String.format("渠道：%s",JsonUtil.getString(order, "operatorName")));
            // The amount shows two decimals with a leading plus, so 12.5 prints as +12.50.
            viewMenu.money.setText(String.format("+%.2f",JsonUtil.getDouble(order, "money")));
            viewMenu.result.setText(String.format("%s",JsonUtil.getString(order, "typeDesc")));
            viewMenu.result.setTextColor(ContextCompat.getColor(getContext(),resultColorId));
            viewMenu.realBi.setText(String.format("+%d 柠檬币",JsonUtil.getInt(order, "realBi")));
            viewMenu.realBi.setTextColor(ContextCompat.getColor(getContext(),yanbiColorId));

            return convertV;
        }

        /**
         * 缓存条目中的子视图，避免重复调用 findViewById
         */
        public final class ViewCache
        {
            /**
             * Filled once when a row is inflated and reused every time that row view is recycled.
             */
            private TextView orderNum;
            private TextView createTime;
            private TextView operatorName;
            private TextView money;
            private TextView type;
            private TextView result;
            private TextView realBi;

        }
    }
}
