/*
 * Lists per-book spending for one consumption type over a date range, fetched ten rows at a time.
 * onCreate reads the type and an optional range from the Intent, and setupViews fills in default
 * dates. search then builds a paged URL and starts a StringSyncThread, and its String reply comes
 * back to handleMessage under REQUEST_SEARCH. handleMessage appends rows to jsonList, which the
 * adapter shares, and sets the footer state; through loadingMore, that state decides whether
 * reaching the list end calls getMoreOrder for the next page. Picking new dates or pressing search
 * restarts at page one, and tapping a row opens DetailCheckActivity.
 */
package com.solviro.reader.activity.setting.detail;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.util.CommonUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.CalendarPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookConsumeActivity extends BaseFragmentActivity {
    private Button searchButton;
    private TextView startDateTextView;
    private TextView endDateTextView;

    /**
     * Consumption type from the "value" extra, 0 if absent; it goes into the request path and is
     * passed on to the detail screen.
     */
    private byte typeValue;
    /**
     * Range handed to the detail screen: defaulted in setupViews and updated only after a picked
     * date passes validation. search itself reads the text views, not these fields.
     */
    private String beginDate;
    private String endDate;
    private LayoutInflater inflater;

    private ListView listView;
    private View footerView;

    private static final int PAGE_SIZE = 10;

    /**
     * Footer states handled by setGetMoreStatus. ERR, END and EMP set loadingMore, so reaching the
     * list end stops asking for pages until the state goes back to GET.
     */
    private final int MORE_STATUS_HID = -1;
    private final int MORE_STATUS_ERR = 0;
    private final int MORE_STATUS_GET = 1;
    private final int MORE_STATUS_END = 2;
    private final int MORE_STATUS_EMP = 3;
    /**
     * Last footer state; item clicks check it to decide whether a tap on the footer row should
     * retry a failed page.
     */
    private int current_status = MORE_STATUS_GET;

    /**
     * Message code handed to StringSyncThread; handleMessage acts only on messages carrying it.
     */
    private final int REQUEST_SEARCH = 1012;

    /**
     * Shared by reference with the adapter, so every add or clear here must be followed by a
     * notify call on the adapter.
     */
    private List<JSONObject> jsonList = new ArrayList<>();
    private ListAdapterBookConsume adapter;
    /**
     * Set from the start of a request until its reply is handled; search returns early while it is
     * set, so only one request runs at a time.
     */
    private boolean isSearching = false;
    /**
     * Keeps onScroll from calling getMoreOrder while a page is pending or when no more pages
     * should be requested.
     */
    private boolean loadingMore = false;
    /**
     * One-based page sent with the next request; getMoreOrder raises it first, and it steps back
     * when the request does not start or fails.
     */
    private int page_current = 1;
    private Resources res;
    private CalendarPopupWindow calendarPopupWindow;

    private StringSyncThread searchSyncThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_book_consume);
        View root=findViewById(R.id.root);
        View toolbar=findViewById(R.id.toolbar);
        // Toolbar title; DealCheckFragment puts the tapped type's description in this extra.
        String desc =getIntent().getStringExtra("desc");
        setToolBarHeight(root,toolbar, desc);

        inflater = LayoutInflater.from(this);
        // Read as a byte, matching the byte DealCheckFragment puts in; beginDate and endDate may
        // be missing and are then defaulted in setupViews.
        typeValue=getIntent().getByteExtra("value",(byte)0);
        beginDate=getIntent().getStringExtra("beginDate");
        endDate=getIntent().getStringExtra("endDate");
        res = getResources();

        // Views and adapter must exist before the listeners and the first search, because search
        // reads the date text views and clears the adapter's list.
        setupViews();

        setupListeners();

        search(true);
    }

    private void setupViews() {
        // The footer row carries the loading, end, empty or error text; setGetMoreStatus casts it
        // to TextView, so the layout's root must be one. It is added before setAdapter.
        footerView = inflater.inflate(R.layout.infinite_footer_view, null);

        listView = (ListView) findViewById(R.id.listview);
        listView.setFooterDividersEnabled(true);
        listView.addFooterView(footerView);

        searchButton = (Button) findViewById(R.id.btn_search);
        startDateTextView = (TextView) findViewById(R.id.text_date_start);
        endDateTextView = (TextView) findViewById(R.id.text_date_end);

        adapter = new ListAdapterBookConsume(this, jsonList);
        listView.setAdapter(adapter);

        // set date
        System.out.println("bookConsumeActivity--->beginDate=" + beginDate);
        System.out.println("bookConsumeActivity--->endDate=" + endDate);
        // Missing dates default to the first of the current month through today. Calendar.MONTH is
        // zero-based, so month index 4 prints as "05"; the result is year-month-day joined by
        // dashes, the form getTimeInMillisFromString splits.
        Calendar calendar = Calendar.getInstance();
        if (StringUtil.strIsNull(beginDate)) {
            beginDate = String.format("%d-%02d-01", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        }
        if (StringUtil.strIsNull(endDate)) {
            endDate = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        }

        startDateTextView.setText(beginDate);
        endDateTextView.setText(endDate);
    }

    private void setupListeners() {
        // scroll
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisiableItem,
                                 int visibleItemCount, int totalItemCount) {
                int lastVisiableIndex = firstVisiableItem + visibleItemCount; //可见区域末尾的位置
                // The footer counts in totalItemCount, so this fires once the footer comes into
                // view. Example: 10 rows plus the footer make 11 items; with items 3 to 10
                // visible, 3 + 8 = 11, and the next page is requested.
                if (lastVisiableIndex == totalItemCount
                        && !loadingMore) {
                    getMoreOrder();
                }
            }
        });

        // search button
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                search(true);
            }
        });

        // start date text view
        startDateTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getCalendarPopupWindow().setOnCalendarSelectListener(new CalendarPopupWindow.OnCalendarSelectListener() {

                    @Override
                    public void onCalendarSelect(String value) {
                        // checkDate rejects days after today, and the start may not fall after the
                        // end shown in the text view; only when both checks pass are the field and
                        // text updated and the list reloaded from page one.
                        if (checkDate(value)) {
                            // 判断与结束日期的关系
                            long beginDate = getTimeInMillisFromString(value);
                            long endDate = getTimeInMillisFromString(endDateTextView.getText().toString().trim());
                            if (beginDate > endDate) {
                                Toast.makeText(getApplicationContext(), "起始日期不能大于结束日期", Toast.LENGTH_SHORT).show();
                            } else {
                                startDateTextView.setText(value);
                                // The qualified name is needed because the local longs above
                                // shadow the fields of the same name.
                                BookConsumeActivity.this.beginDate = value;
                                search(true);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "起始日期不能大于今天", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // One popup serves both date fields, so its listener is replaced before each show;
                // the second argument seeds the calendar with the field's current text.
                getCalendarPopupWindow().show(getWindow().getDecorView(), startDateTextView.getText().toString());
            }
        });

        // end date text view
        endDateTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getCalendarPopupWindow().setOnCalendarSelectListener(new CalendarPopupWindow.OnCalendarSelectListener() {

                    @Override
                    public void onCalendarSelect(String value) {
                        // Mirror of the start-date checks: the end may not be after today or
                        // before the start.
                        if (checkDate(value)) {
                            // 判断与开始日期的关系
                            long endDate = getTimeInMillisFromString(value);
                            long beginDate = getTimeInMillisFromString(startDateTextView.getText().toString().trim());
                            if (endDate < beginDate) {
                                Toast.makeText(getApplicationContext(), "结束日期不能小于起始日期", Toast.LENGTH_SHORT).show();
                            } else {
                                endDateTextView.setText(value);
                                BookConsumeActivity.this.endDate = value;
                                search(true);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "结束日期不能大于今天", Toast.LENGTH_SHORT).show();
                        }
                    }

                });
                getCalendarPopupWindow().show(getWindow().getDecorView(), endDateTextView.getText().toString());
            }
        });

        // order item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject = (JSONObject) parent.getItemAtPosition(position);
                if (jsonObject == null) {
                    // The footer row carries no data; after a failed page it loads that page again.
                    if (current_status == MORE_STATUS_ERR) {
                        setGetMoreStatus(MORE_STATUS_GET);
                        getMoreOrder();
                    }
                    return;
                }

                System.out.println("bookConsumeActivity 传递--->beginDate=" + beginDate);
                System.out.println("bookConsumeActivity 传递--->endDate=" + endDate);

                // The detail screen gets the type, the range this list used, and the id, name and
                // type of the tapped book.
                Intent intent = new Intent();
                intent.putExtra("value", typeValue);
                intent.putExtra("beginDate", beginDate);
                intent.putExtra("endDate", endDate);
                intent.putExtra("bookId", JsonUtil.getInt(jsonObject, "bookId"));
                intent.putExtra("desc", JsonUtil.getString(jsonObject, "bookName"));
                intent.putExtra("type", JsonUtil.getInt(jsonObject, "type"));
                intent.setClass(BookConsumeActivity.this, DetailCheckActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Schedules the next page after 500 ms. search can return without starting a request because
     * of the double-click guard or a request still running. The runnable spots this when
     * searchSyncThread is unchanged and page_current is still the page it asked for; it then
     * undoes the increment and clears loadingMore so a later scroll retries. Example: on first
     * layout the empty list shows only the footer, so onScroll asks for page 2. If page 1 is still
     * loading, the page steps back to 1.
     */
    public void getMoreOrder() {
        loadingMore = true;
        page_current++;
        final int requestedPage = page_current;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                StringSyncThread previous = searchSyncThread;
                search(false);
                if (searchSyncThread == previous && page_current == requestedPage) {
                    page_current--;
                    loadingMore = false;
                }
            }
        }, 500);
    }

    /**
     * getTimeInMillisFromString keeps the current time of day and runs just before now is read, so
     * today's date passes and only later days fail.
     */
    public boolean checkDate(String date) {
        long selectDate = getTimeInMillisFromString(date);
        Calendar calendar = Calendar.getInstance();
        long nowDate = calendar.getTimeInMillis();
        return selectDate <= nowDate;
    }

    /**
     * Ignored once the activity is destroyed. If "result" is false, rows are left as they were;
     * for a later page the page number steps back and the footer shows the error. isSearching is
     * still cleared so a later search can run.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (onDestory) {
            return false;
        }
        switch (msg.what) {
            case REQUEST_SEARCH:
                listView.setVisibility(View.VISIBLE);
                String response = (String) msg.obj;
                JSONObject json = JsonUtil.getJSONObject(response);
                if (JsonUtil.getBoolean(json, "result")) {
                    JSONArray datasArray = JsonUtil.getJSONArray(json, "datas");
                    // Rows are appended, so a later page extends the list; a reset search has
                    // already emptied it.
                    if (datasArray != null && datasArray.length() > 0) {
                        for (int i = 0; i < datasArray.length(); i++) {
                            jsonList.add(JsonUtil.getJSONObject(datasArray, i));
                        }
                    }
                    // A full page means more may follow. Example: 10 rows leave the footer in GET
                    // so scrolling asks again; 7 rows, or none, set END and stop further requests,
                    // including when the first page is empty.
                    if(datasArray!=null&&datasArray.length()>=PAGE_SIZE){
                        setGetMoreStatus(MORE_STATUS_GET);
                    }else{
                        setGetMoreStatus(MORE_STATUS_END);
                    }
                } else if (page_current > 1) {
                    page_current--;
                    setGetMoreStatus(MORE_STATUS_ERR);
                }
                // Notified in every branch, failure included, so the list redraws even after a
                // reset that only emptied it.
                adapter.notifyDataSetChanged();
                isSearching = false;
                break;
        }
        return true;
    }

    /**
     * Records the state, sets loadingMore and writes the matching string into the footer; only GET
     * and HID leave loadingMore false, and only HID hides the footer.
     */
    public void setGetMoreStatus(int status) {
        String text = "";
        current_status = status;
        switch (status) {
            case MORE_STATUS_HID:
                // 隐藏底部视图后继续执行下一分支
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

    /**
     * Splits year-month-day on "-" and expects at least three parts, otherwise indexing throws.
     * The month drops by one for Calendar's zero-based months; the time of day stays at the moment
     * of the call, so results taken close together differ mainly by day.
     */
    public long getTimeInMillisFromString(String date) {
        Calendar calendar = Calendar.getInstance();
        String[] arr = date.split("-");
        int year = StringUtil.str2Int(arr[0]);
        int month = StringUtil.str2Int(arr[1]);
        int day = StringUtil.str2Int(arr[2]);
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    /**
     * Created on first use and kept for the activity's lifetime.
     */
    private CalendarPopupWindow getCalendarPopupWindow() {
        if (calendarPopupWindow == null) {
            calendarPopupWindow = new CalendarPopupWindow(this);
        }

        return calendarPopupWindow;
    }

    /**
     * Starts a request for page_current unless the double-click guard or a running request stops
     * it, in which case nothing changes. With isReset the list is emptied and the page set to 1
     * before the URL is built, so the request asks for the first page.
     */
    public void search(boolean isReset) {
        if (CommonUtils.isFastDoubleClick())
            return;
        if (isSearching)
            return;

        isSearching = true;

        // Taken from the text views, which the date listeners change only after validation.
        String startDate = startDateTextView.getText().toString().trim();
        String endDate = endDateTextView.getText().toString().trim();

        if (isReset) {
            jsonList.clear();
            adapter.notifyDataSetInvalidated();
            page_current = 1;
        }

        // The newest thread is kept so getMoreOrder can tell whether its call started a request.
        searchSyncThread = new StringSyncThread(
                handler, getSearchUrl(startDate, endDate), REQUEST_SEARCH);
        searchSyncThread.execute();

    }

    /**
     * Example: type 3 on page 2 gives /accounts/pay/history/3/detail with both dates as typed,
     * pageNo=2 and pageSize=10.
     */
    private String getSearchUrl(String startDate, String endDate) {
        String relUrl = String.format("/accounts/pay/history/%d/detail?begindate=%s&enddate=%s&pageNo=%d&pageSize=%d", typeValue, startDate, endDate, page_current, PAGE_SIZE);
        return relUrl;
    }

}
