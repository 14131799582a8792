/*
 * Shows a paged list of account transaction records for a date range, fetched from the server and
 * drawn by the inner adapter. The range comes from intent extras, or else defaults to the current
 * month so far. It can be changed through a shared calendar popup, and each change starts a fresh
 * search. search builds one of two URLs from the range, page and intent values and runs a
 * StringSyncThread; the reply comes back to handleMessage, which appends rows and sets the footer
 * state. Scrolling to the end, or tapping the footer after an error, raises page_current and
 * fetches the next page, while loadingMore and isSearching keep fetches from overlapping.
 */
package com.solviro.reader.activity.setting.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseHomeAdapter;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumConsumeType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.util.CommonUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.CalendarPopupWindow;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailListFragment extends BaseNetListFragment {

    /**
     * Host activity captured in onAttach, which runs before onCreate, so the intent reads in
     * onCreate can use it.
     */
    private Activity                            mActivity;
    private String                              beginDate;
    private String                              endDate;
    /**
     * Consume type from the intent extra "value", 0 if absent. It picks the request endpoint in
     * search and the row layout in the adapter.
     */
    private byte                                typeValue;
    /**
     * Sent as the type query parameter of both request URLs.
     */
    private int                                 type ;
    /**
     * Path segment of the per-book URL, read from the extra "bookId".
     */
    private int                                 bookId;

    public final static int                     DETAIL_TYPE_TOPUP   = 1;
    public final static int                     DETAIL_TYPE_CHAPTER = 2;

    private Resources                           res;
    private View                                footerView;                                   // 底部显示正在读取更多或者数据为空或者数据获取完毕

    private CalendarPopupWindow                 calendarPopupWindow;
    // get more status
    private final int                           MORE_STATUS_HID     = -1;
    /**
     * Footer states passed to setGetMoreStatus; each one sets the footer text and whether
     * scrolling may start another page fetch.
     */
    private final int                           MORE_STATUS_ERR     = 0;
    private final int                           MORE_STATUS_GET     = 1;
    private final int                           MORE_STATUS_END     = 2;
    private final int                           MORE_STATUS_EMP     = 3;

    // handle message const
    private final int                           SEARCH_ORDER        = 101;
    /**
     * msg.what codes given to StringSyncThread so handleMessage knows which URL the reply belongs
     * to.
     */
    private final int                           SEARCH_BOOK_ORDER   = 105;

    /**
     * Request code for the forced login, matched again in onActivityResult.
     */
    private static final int                    REQUEST_CODE_LOGIN = 857564;	// 跳转LoginActivity

    private StringSyncThread                    searchSyncThread;

    private final int                           count_per_page      = 10;
    /**
     * Last footer state; a footer tap retries only when this is MORE_STATUS_ERR.
     */
    private int                                 current_status      = MORE_STATUS_GET;
    /**
     * 1-based page sent as pageNo. It is raised before a page fetch and lowered again when that
     * fetch is refused or fails, so a retry asks for the same page.
     */
    private int                                 page_current        = 1;
    /**
     * Starts true so scrolling cannot fetch a page before the first reply arrives;
     * setGetMoreStatus clears it when more pages may exist.
     */
    private boolean                             loadingMore         = true;
    /**
     * Set while a request is in flight and cleared in handleMessage; search turns calls away while
     * it is set.
     */
    private boolean                             isSearching         = false;
    private LayoutInflater						inflater;

    // 搜索条件
    private Button                              searchButton;
    private TextView                            startDateTextView;
    private TextView                            endDateTextView;

	/**
	 * Sent as pageSize and also used as the threshold for deciding whether another page may exist.
	 */
	private static final int PAGE_SIZE = 20;
	public static final int REQUEST_CODE = 100;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter wraps jsonList, which search clears and handleMessage fills; mActivity is
        // already set because onAttach has run.
        listAdapter = new BalanceOrderAdapter(mActivity, R.layout.deal_chapter_item_view, jsonList);

        beginDate = this.mActivity.getIntent().getStringExtra("beginDate");
        endDate = this.mActivity.getIntent().getStringExtra("endDate");
        typeValue = this.mActivity.getIntent().getByteExtra("value", (byte) 0);
        type = this.mActivity.getIntent().getIntExtra("type", 0);
        bookId = getActivity().getIntent().getIntExtra("bookId", 0);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;

    }

    public void onDestroy() {
        super.onDestroy();
        cancelThread(searchSyncThread);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the list comes from the fragment's own layout; the search controls are looked up in
        // the host activity in setupViews.
        View view = inflater.inflate(R.layout.list_view_container_no_pull, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        res = getResources();
        this.inflater = inflater;

        setupViews();
        setupListeners();

        // The first load runs as a fresh search, so page 1 of the default or passed-in range is
        // requested as soon as the view exists.
        search(true);
        return view;
    }

    /**
     * @Description: init views
     * @param: none
     */
    private void setupViews() {

        listView.setFooterDividersEnabled(true);
        footerView = inflater.inflate(R.layout.infinite_footer_view, null);
        // These controls live in the activity layout, not the fragment's, so any host must provide
        // btn_search, text_date_start and text_date_end.
        searchButton = (Button)this.mActivity.findViewById(R.id.btn_search);
        startDateTextView = (TextView)this.mActivity.findViewById(R.id.text_date_start);
        endDateTextView = (TextView)this.mActivity.findViewById(R.id.text_date_end);

        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footerView);
        listView.setAdapter(listAdapter);
        String start = "";
        String end = "";
        System.out.println("detailListFragment--->beginDate=" + beginDate);
        System.out.println("detailListFragment--->endDate=" + endDate);
        // The passed range is used only when both extras pass StringUtil.strIsNull; otherwise both
        // ends fall back to the default.
        if (StringUtil.strIsNull(beginDate) || StringUtil.strIsNull(endDate)) {
            //取出当月1号和今天的日期
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1. On day 7 of month 3 this gives
            // yyyy-03-01 and, below, yyyy-03-07.
            start = String.format("%d-%02d-01", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
            end = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            start = beginDate;
            end = endDate;
        }
        startDateTextView.setText(start);
        endDateTextView.setText(end);

    }

    private CalendarPopupWindow getCalendarPopupWindow() {
        // Created once and shared by both date fields; each field's click replaces its select
        // listener before showing it.
        if (this.calendarPopupWindow == null) {
            this.calendarPopupWindow = new CalendarPopupWindow(this.mActivity);
        }
        return this.calendarPopupWindow;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

    }

    /**
     * 设置listeners
     */
    private void setupListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer view, so this fires once the footer scrolls
                // into view, or at once on a short list. loadingMore stops repeat calls until a
                // reply sets the footer state.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if (lastInScreen == totalItemCount) {
                    if (!loadingMore) {
                        getMoreOrder();
                    }
                }
            }
        });

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a failed page fetch is retried; in other states a footer tap does nothing.
                if (current_status == MORE_STATUS_ERR) {
                    getMoreOrder();
                    alert(res.getString(R.string.get_more_click_when_lose));
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search(true);
            }
        });

        startDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is set on every click because the popup is shared with the end date
                // field.
                getCalendarPopupWindow().setOnCalendarSelectListener(new CalendarPopupWindow.OnCalendarSelectListener() {
                    @Override
                    public void onCalendarSelect(String date) {
                        if (checkDate(date)) {
                            // start is parsed before end, and both keep the current time of day,
                            // so picking the same day as the end date keeps start <= end and is
                            // accepted.
                            long start = getTimeInMillisFromString(date);
                            long end = getTimeInMillisFromString(endDateTextView.getText().toString().trim());
                            if (start > end) {
                                if (isAdded()) {
                                    String text = "起始日期不能大于结束日期";
                                    Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }
                            startDateTextView.setText(date);
                            search(true);
                        } else {
                            if (isAdded()) {
                                String text = "起始日期不能大于今天";
                                Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                // The popup opens on the start date currently shown.
                getCalendarPopupWindow().show(mActivity.getWindow().getDecorView(), startDateTextView.getText().toString());
            }
        });

        endDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCalendarPopupWindow().setOnCalendarSelectListener(new CalendarPopupWindow.OnCalendarSelectListener() {
                    @Override
                    public void onCalendarSelect(String date) {
                        // Mirrors the start field. A day before the start date, or after today, is
                        // rejected with a toast, and the shown end date stays.
                        if (checkDate(date)) {
                            long end = getTimeInMillisFromString(date);
                            long start = getTimeInMillisFromString(startDateTextView.getText().toString().trim());
                            if (end < start) {
                                if (isAdded()) {
                                    String text = "结束日期不能小于起始日期";
                                    Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }
                            endDateTextView.setText(date);
                            search(true);
                        } else {
                            if (isAdded()) {
                                String text = "结束日期不能大于今天";
                                Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                // The popup opens on the end date currently shown.
                getCalendarPopupWindow().show(mActivity.getWindow().getDecorView(), endDateTextView.getText().toString());
            }
        });
    }

    /**
     * 检查日历所选日期不能大于今天
     * @param date
     * @return
     */
    public boolean checkDate(String date) {
        // The time of day is not cleared during parsing, so today parses to a moment just before
        // currTime and passes, while tomorrow lands about a day later and fails.
        long selectTime = getTimeInMillisFromString(date);
        Calendar calendar = Calendar.getInstance();
        long currTime = calendar.getTimeInMillis();
        if (selectTime <= currTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @Description: convert string to time in millis
     * @param: date yyyy-MM-dd
     */
    public long getTimeInMillisFromString(String date) {
        Calendar calendar = Calendar.getInstance();
        // Expects yyyy-MM-dd; a string with fewer than three dash-separated parts throws
        // ArrayIndexOutOfBoundsException.
        String[] arr = date.split("-");
        int year = StringUtil.str2Int(arr[0]);
        int month = StringUtil.str2Int(arr[1]);
        int day = StringUtil.str2Int(arr[2]);
        // Month goes to Calendar's zero-based form, so "03" becomes 2. Hour, minute, second and
        // millisecond keep the current time because the calendar is not cleared.
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    public void alert(String msg) {
        // Skipped when detached, since getActivity() would give no context for the toast.
        if (isAdded() && msg != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void getMoreOrder() {
        // loadingMore is raised first so further scroll events cannot queue another page.
        // page_current goes up here, and search(false) lowers it again if it refuses the request.
        loadingMore = true;
        page_current++;
        // The fetch runs 50 ms later on the fragment's handler, not inside the scroll or click
        // callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                search(false);
            }
        }, 50);
    }

    @Override
    public String getRelUrl() {
        return null;
    }

    private String getUrl() {
        String beginDateStr = startDateTextView.getText().toString().trim();
        String endDateStr = endDateTextView.getText().toString().trim();
        // With typeValue 5, page_current 2 and type 1 this gives
        // /accounts/pay/history/detail2/5?begindate=<start>&enddate=<end>&pageNo=2&pageSize=20&type=1,
        // using the dates shown in the two fields.
        return String.format("/accounts/pay/history/detail2/%d?begindate=%s&enddate=%s&pageNo=%d&pageSize=%d&type=%d", typeValue, beginDateStr, endDateStr, page_current, PAGE_SIZE, type);
    }

    private String getBookUrl() {
        String beginDateStr = startDateTextView.getText().toString().trim();
        String endDateStr = endDateTextView.getText().toString().trim();
        // Same query as getUrl, but keyed by bookId in the path, for the per-book consume types
        // chosen in search.
        return String.format("/accounts/pay/history/book/%d/detail?begindate=%s&enddate=%s&pageNo=%d&pageSize=%d&type=%d", bookId, beginDateStr, endDateStr, page_current,
                PAGE_SIZE, type);
    }

    /*
     * @Description: search
     * @param boolean needClear
     */
    public void search(boolean needClear) {

        // With no network, a fresh search changes nothing; a page fetch is undone and shows the
        // retry footer.
        if (!isNetworkConnected()) {
            if (isAdded()) {
                Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
            }
            if (!needClear) {
                page_current--;
                setGetMoreStatus(MORE_STATUS_ERR);
            }
            return;
        }

        // A refused fresh search is dropped silently. A refused page fetch undoes its page
        // increment and shows the retry footer, so a footer tap asks for the same page again.
        if (CommonUtils.isFastDoubleClick() || isSearching) {
            if (!needClear) {
                page_current--;
                setGetMoreStatus(MORE_STATUS_ERR);
            }
            return;
        }

        // Set before the request starts and cleared in handleMessage, so a second search during
        // the request is turned away above.
        isSearching = true;

        if (loadingView != null && showLoading()) {
            loadingView.setVisibility(View.VISIBLE);
        }

        // A fresh search restarts from page 1 with an empty list and resets the footer text; a
        // page fetch keeps the rows and appends to them.
        if (needClear) {
            ((TextView) footerView).setText(R.string.loading_more);
            jsonList.clear();
            listAdapter.notifyDataSetInvalidated();
            page_current = 1;
        }
        // These four consume types are queried per book through getBookUrl, and all other types
        // use getUrl with typeValue in the path. The message code records which one was sent.
        if (typeValue == EnumConsumeType.CHAPTER.getValue()
                || typeValue == EnumConsumeType.CARTOON_CHAPTER.getValue()
                || typeValue == EnumConsumeType.SHELL_U_MONEY_SUB.getValue() || typeValue == EnumConsumeType.LOTTERY_AWARDS_PAY_REFUND.getValue()) {
            searchSyncThread = new StringSyncThread(handler, getBookUrl(), SEARCH_BOOK_ORDER);
        } else {
            searchSyncThread = new StringSyncThread(handler, getUrl(), SEARCH_ORDER);
        }
        searchSyncThread.execute(new EnumMethodType[0]);
    }

    public void setGetMoreStatus(int status) {
        String text = "";
        current_status = status;
        switch (current_status) {
        case MORE_STATUS_HID:
            footerView.setVisibility(View.GONE);
        case MORE_STATUS_GET:
            loadingMore = false;
            text = res.getString(R.string.loading_more);
            break;
        case MORE_STATUS_ERR:
            loadingMore = true;
            text = res.getString(R.string.get_more_when_lose);
            break;
        case MORE_STATUS_END:
            loadingMore = true;
            text = res.getString(R.string.no_more);
            break;
        case MORE_STATUS_EMP:
            loadingMore = true;
            text = res.getString(R.string.content_is_empty);
            break;
        }
        ((TextView) footerView).setText(text);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Replies that arrive after onDestory is set are reported as unhandled and touch no views.
        if (!onDestory) {
            if (loadingView != null) {
                loadingView.setVisibility(View.INVISIBLE);
            }
            listView.setVisibility(View.VISIBLE);
            JSONObject json;
            // The reply body arrives in msg.obj and is cast to String before being parsed.
            String strReturn = (String) (msg.obj);
            LogUtil.logd("handleMessage", strReturn);
            json = JsonUtil.getJSONObject(strReturn);
            JSONArray detailList;
            String code = JsonUtil.getString(json, "code");
            switch (msg.what) {
            case SEARCH_ORDER:
                if (JsonUtil.getBoolean(json, "result")) {
                    detailList = JsonUtil.getJSONArray(json, "datas");
                    // Each object in datas is appended to jsonList, so pages pile up in request
                    // order.
                    if (detailList != null && detailList.length() > 0) {
                        for (int i = 0; i < detailList.length(); i++) {
                            jsonList.add(JsonUtil.getJSONObject(detailList, i));
                        }
                    }
                    // A full page of 20 or more rows means another page may exist, so scrolling
                    // stays enabled. Fewer rows, including zero or a missing datas array, end
                    // paging; for example 20 rows gives MORE_STATUS_GET and 7 gives
                    // MORE_STATUS_END.
                    if (detailList != null && detailList.length() >= PAGE_SIZE) {
                        setGetMoreStatus(MORE_STATUS_GET);
                    } else {
                        setGetMoreStatus(MORE_STATUS_END);
                    }
                } else {
                	// Code ac-62 forces logout and a login through REQUEST_CODE_LOGIN, and
                	// onActivityResult then restarts the search. Other failures undo the page
                	// increment; a failed first page leaves page_current at 0, so the footer retry
                	// asks for page 1 again.
                	if("ac-62".equals(code)){
						forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN);
					} else {
                        page_current--;
                        setGetMoreStatus(MORE_STATUS_ERR);
                    }
                }
                listAdapter.notifyDataSetChanged();
                // Cleared for any reply with this code, success or failure, so the next search can
                // run.
                isSearching = false;
                break;
            // Handled exactly like SEARCH_ORDER; only the request URL differed.
            case SEARCH_BOOK_ORDER:
                if (JsonUtil.getBoolean(json, "result")) {
                    detailList = JsonUtil.getJSONArray(json, "datas");
                    if (detailList != null && detailList.length() > 0) {
                        for (int i = 0; i < detailList.length(); i++) {
                            jsonList.add(JsonUtil.getJSONObject(detailList, i));
                        }
                    }
                    if (detailList != null && detailList.length() >= PAGE_SIZE) {
                        setGetMoreStatus(MORE_STATUS_GET);
                    } else {
                        setGetMoreStatus(MORE_STATUS_END);
                    }
                } else {
                	if("ac-62".equals(code)){
						forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN);
					} else {
                        page_current--;
                        setGetMoreStatus(MORE_STATUS_ERR);
                    }
                }
                listAdapter.notifyDataSetChanged();
                isSearching = false;
                break;
            }
            return true;
        }
        return false;
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                // When the login request comes back with result code 1, the list is reloaded from
                // page 1.
                if (resultCode == 1) {
                	search(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Renders each record in jsonList as one row showing createTime, the content as plain text, a
     * signed coloured price and a remark.
     */
    public class BalanceOrderAdapter extends BaseHomeAdapter {

        public BalanceOrderAdapter(Context activity, int _resource, List<JSONObject> _items) {
            super(activity, _resource, 0, _items);
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            JSONObject record = getItem(index);
            ViewCache vc = null;
            // The layout is chosen only when inflating. Because typeValue is fixed for the
            // fragment, recycled views already have the right layout, and every layout used must
            // contain the four ids read below.
            if (convertView == null) {
                int layoutId = R.layout.deal_chapter_item_view;
                // Types not listed, or a typeValue with no matching enum, keep
                // deal_chapter_item_view.
                EnumConsumeType detailType = EnumConsumeType.getEnum(typeValue);
                if(detailType != null){
                	switch (detailType) {
					case CHAPTER:
						layoutId = R.layout.list_item_book_consume_detail;
						break;
					case DONATE:
					case GIVEPRIZE:
					case BUYHONGBAO:
					case REWARD:
					case CANCEL:	
						layoutId = R.layout.deal_chapter_item_view;
						break;
					case TOPUP:
					case TAKEPRIZE:
					case REFUND:
					case TRANSFER:
					case TAKEHONGBAO:
					case HONGBAOREFUND:
					case REWARDREFUND:
					case LOTTERYAWARDS:
						layoutId = R.layout.deal_recharge_item_view;
						break;
					default:
						break;
					}
                }
                convertView = inflater.inflate(layoutId, null);
                vc = new ViewCache();
                vc.createTime = (TextView) convertView.findViewById(R.id.text_create_time);
                vc.content = (TextView) convertView.findViewById(R.id.text_content);
                vc.price = (TextView) convertView.findViewById(R.id.text_price);
                vc.remark = (TextView) convertView.findViewById(R.id.text_remark);
                convertView.setTag(vc);
            } else {
                vc = (ViewCache) convertView.getTag();
            }

            String time = String.format("%s", JsonUtil.getString(record, "createTime"));
            vc.createTime.setText(time);

            String content = JsonUtil.getString(record, "content");
            if (content != null) {
                // Html.fromHtml turns the markup into styled text, and formatting it with %s keeps
                // only the plain characters.
                content = String.format("%s", Html.fromHtml(content));
                vc.content.setText(content);
            } else {
                vc.content.setText("");
            }

            String priceStr = "";
            int colorId = 0;
            // A positive price shows as "+N" in orange and a negative one as "-N" in green; for
            // example 30 gives "+30" and -15 gives "-15". Zero shows an empty string in gray.
            int price = JsonUtil.getInt(record, "price");
            if (price > 0) {
                priceStr = String.format("+%d", price);
                colorId = R.color.order_text_orange;
            } else if (price < 0) {
                priceStr = String.format("%d", price);
                colorId = R.color.order_text_green;
            } else {
                colorId = R.color.order_text_gray;
            }
            vc.price.setTextColor(ContextCompat.getColor(getContext(), colorId));
            vc.price.setText(priceStr);

            String remark = JsonUtil.getString(record, "remark");
            // A literal "null" string is treated like a missing remark, and both display 无.
            if (remark == null || remark.equals("null")) {
                remark = "无";
            }
            vc.remark.setText(String.format("备注: %s", remark));

            return convertView;
        }

        /**
         * Holds the row's views in the convertView tag so recycled rows skip findViewById.
         */
        public final class ViewCache {
            private TextView createTime;
            private TextView content;
            private TextView price;
            private TextView remark;
        }
    }
}
