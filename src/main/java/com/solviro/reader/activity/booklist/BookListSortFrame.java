/*
 * Paged book list that loads 20 items per page and fetches the next page when the user scrolls to
 * the end or taps the footer. The type field chooses the URL source: FROM_OTHER builds it from the
 * activity's bookListUrl extra, and FROM_LIBRARY from a URL given to newInstance or loadData.
 * handleMessage receives each response, appends later pages to jsonList, and uses the page size to
 * decide whether the footer stays. The loading and error flags that handleMessage resets gate
 * onScroll, and pageNo is incremented before each scroll-triggered fetch.
 */
package com.solviro.reader.activity.booklist;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看更多
 */
public class BookListSortFrame extends BookListFrame implements AbsListView.OnScrollListener, View.OnClickListener {
    public static final int FROM_LIBRARY = 1;
    public static final int FROM_OTHER = 2;

    private boolean loading;//是否正在加载
    private boolean error;//是否加载过程发生异常
    private int pageNo = 1;
    private static final int PAGE_SIZE = 20;//分页 每页条数
    private View footerView;//分页 -查看更多
    private TextView textView;//分页文本

    private static final String ARG_TYPE = "argType";
    private static final String ARG_URL = "argURL";

    private int type;
    private String url = "";
    private boolean isFromLibrary = false;

    /**
     * Type and URL go into the arguments bundle, which the framework restores when it recreates
     * the fragment, and onCreate reads them back.
     */
    public static BookListSortFrame newInstance(int type, String argUrl) {
        BookListSortFrame fragment = new BookListSortFrame();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putString(ARG_URL, argUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public BookListSortFrame() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built over jsonList, the list that later pages append to.
        listAdapter = new BookListAdapter(getActivity(), R.layout.home_list_book_item, jsonList);
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_TYPE);
            setUrl(getArguments().getString(ARG_URL));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        listView.setOnScrollListener(this);
        footerView = inflater.inflate(R.layout.book_list_more, null);
        footerView.setOnClickListener(this);
        // The footer is added as non-selectable, so taps reach its own click listener rather than
        // onItemClick.
        listView.addFooterView(footerView, null, false);
        textView = (TextView) footerView.findViewById(R.id.text_view);
        textView.setOnClickListener(this);
        textView.setText(R.string.loading);
        return view;
    }

    @Override
    public void loadDataFromNet() {
        if(type == FROM_OTHER){
            super.loadDataFromNet();
        }else{
            loadData(getUrl());
        }
    }

    @Override
    public String getRelUrl() {
        // With bookListUrl "/list" and pageNo 2, this gives "/list?pageSize=20&pageNo=2".
        return getActivity().getIntent().getStringExtra("bookListUrl") + "?pageSize=" + PAGE_SIZE + "&pageNo=" + pageNo;
    }

    /**
     * Parameters are appended with "&", so the URL must already carry a query. For example,
     * "/lib?cat=3" on page 1 becomes "/lib?cat=3&pageSize=20&pageNo=1".
     */
    public String getRelUrl(String url){
        return url + "&pageSize=" + PAGE_SIZE + "&pageNo=" + pageNo;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The flag is reset on every response, so a success after a failed page re-enables scroll
        // loading.
        error = false;
        if(pageNo == 1){
            super.handleMessage(msg);

            String str = (String) msg.obj;
            JSONObject jsonObject = JsonUtil.getJSONObject(str);
            boolean result = JsonUtil.getBoolean(jsonObject, "result");
            if(result){
                JSONArray jsonArray = JsonUtil.getJSONArray(jsonObject, "data");
                // A page of exactly 20 means more may follow, so the footer stays. A shorter page,
                // say 7 items, means the end was reached, and the footer is removed for good.
                if(jsonArray != null && jsonArray.length() == PAGE_SIZE){
                    footerView.setVisibility(View.VISIBLE);
                }else{
                    footerView.setVisibility(View.GONE);
                    listView.removeFooterView(footerView);
                }
            }else{
                // When the first page fails, the footer is hidden but kept, and the error flag
                // blocks scroll loading until the next response.
                footerView.setVisibility(View.INVISIBLE);
                error = true;
            }
        }else{
            String str = (String) msg.obj;
            JSONObject jsonObject = JsonUtil.getJSONObject(str);
            boolean result = JsonUtil.getBoolean(jsonObject, "result");
            if(result){
                JSONArray jsonArray = JsonUtil.getJSONArray(jsonObject, "data");
                if(jsonArray != null && jsonArray.length() > 0){
                    for(int i = 0; i < jsonArray.length(); ++i){
                        jsonList.add(JsonUtil.getJSONObject(jsonArray, i));
                    }
                }
                if(jsonArray != null && jsonArray.length() == PAGE_SIZE){
                    footerView.setVisibility(View.VISIBLE);
                }else{
                    footerView.setVisibility(View.GONE);
                    listView.removeFooterView(footerView);
                }
                listAdapter.notifyDataSetChanged();
            }else{
                // A failed later page leaves pageNo at that page and shows the retry text, so
                // tapping the footer requests the same page again.
                textView.setText(R.string.get_more_when_lose);
                footerView.setVisibility(View.VISIBLE);
                error = true;
            }
        }

        if(loadingView != null){
            loadingView.setVisibility(View.GONE);
        }
        loading = false;
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // totalItemCount includes the footer. With 20 rows plus the footer, a first visible item
        // of 15 and 6 visible items give 21, equal to the total, so page 2 is requested. The
        // loading flag keeps repeated scroll callbacks from firing the same request.
        if((lastInScreen == totalItemCount) && listAdapter.getCount() >= PAGE_SIZE && footerView.getVisibility() == View.VISIBLE && !loading && !error){
            ++pageNo;
            loading = true;
            if(type == FROM_LIBRARY){
                loadDateMore(getUrl());
            }else{
                loadDateMore();
            }
        }
    }

    private void loadDateMore(){
        // Any request still running is cancelled before the new one starts.
        cancelThread(syncThread);
        syncThread = new StringSyncThread(handler, getRelUrl());
        syncThread.execute(new EnumMethodType[0]);
    }
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private void loadDateMore(String url){
        cancelThread(syncThread);
        syncThread = new StringSyncThread(handler, getRelUrl(url));
        syncThread.execute(new EnumMethodType[0]);
    }

    public void loadData(String url) {
        cancelThread(syncThread);
        if(loadingView != null && showLoading()){
            loadingView.setVisibility(View.VISIBLE);
        }
        // A new URL restarts paging from page 1 with an emptied list.
        pageNo = 1;
        if(jsonList != null && listAdapter != null){
            jsonList.clear();
            listAdapter.notifyDataSetChanged();
        }
        setFromLibrary(true);
        setUrl(url);

        syncThread = new StringSyncThread(handler, getRelUrl(url));
        syncThread.execute(new EnumMethodType[0]);
    }

    public void setFromLibrary(boolean isFromLibrary) {
        this.isFromLibrary = isFromLibrary;
    }

    @Override
    public void onClick(View v) {
        // Unlike onScroll, a tap ignores the error flag and leaves pageNo unchanged, so it retries
        // the last requested page. While a request is running, the tap only shows a wait message.
        if(!loading){
            textView.setText(R.string.loading);
            if (type == FROM_LIBRARY){
                loadDateMore(getUrl());
            }else{
               loadDateMore();
            }
        }else{
            if(isAdded()){
                Toast.makeText(getActivity(), R.string.loading_wait, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
