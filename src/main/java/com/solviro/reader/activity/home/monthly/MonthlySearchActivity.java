/*
 * Searches monthly books by keyword and shows the matches in a paged list. Every edit, the
 * keyboard search key and the search button all go through textChange. textChange clears the
 * current results, resets paging and sends a new request, or hides the list when the box is empty.
 * getMonthlySearchData URL-encodes the keyword and runs a StringSyncThread. Its reply reaches
 * handleMessage, which appends rows to the list handed to ViewAdapter9, or shows an empty or error
 * message instead. The buy-monthly button opens the monthly detail screen, going through login
 * first when the user is logged out.
 */
package com.solviro.reader.activity.home.monthly;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.solviro.reader.R;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.home.views.OnMonthlyShelfViewClickListener;
import com.solviro.reader.activity.home.views.adapter.ViewAdapter9;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.srecyclerview.SRecyclerView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 包月搜索
 */
public class MonthlySearchActivity extends BaseFragmentActivity implements View.OnClickListener, TextWatcher,TextView.OnEditorActionListener,OnMonthlyShelfViewClickListener{

    private static final int PAGE_SIZE = 20;
    private static final int TYPE_ADD = 1225;   //加载下一页
    private static final int TYPE_REFRESH = 1228;   //刷新、加载第一页

    /**
     * Message code handleMessage uses to recognise search replies.
     */
    private static final int WHAT_MONTHLY_SEARCH = 7529;
    /**
     * Request code for the login screen; onActivityResult checks it before opening the monthly
     * detail screen.
     */
    private  final int REQUEST_CODE_TO_LOGIN = 7528;
    private View rootView;
    private EditText editText;
    private SRecyclerView recyclerView;
    private DelegateAdapter delegateAdapter;
    private ViewAdapter9 adapter9;
    private TextView seachBtn;
    private TextView viewLine;
    private TextView emptyView;
    private ImageView clearView;
    private int pageSize = PAGE_SIZE;
    /**
     * 1-based page of the current keyword; textChange resets it to 1, and onLoadMore raises it
     * before each further request.
     */
    private int page_current = 1;
    /**
     * Collects rows across all pages of one keyword; only textChange and a failed reply clear it.
     * The same object is handed to adapter9.
     */
    private List<JSONObject> list = new ArrayList<>();
    private StringSyncThread searchThread;//获取搜索数据的线程

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_monthly_search);
        rootView = findViewById(R.id.root);

        View toolBar = findViewById(R.id.toolbar);
        toolBar.findViewById(R.id.text_toolbar_buyMonthly).setOnClickListener(this);
        toolBar.findViewById(R.id.img_toolbar_back).setOnClickListener(this);
        setToolBarHeight(rootView, toolBar, "包月搜索");

        recyclerView = (SRecyclerView) rootView.findViewById(R.id.monthly_search_recyclerView);
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setLoadingMoreProgressView(R.layout.progress_bar);//loading进度条
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        // Keeps up to 10 spare holders of view type 9 for reuse.
        viewPool.setMaxRecycledViews(9, 10);
        recyclerView.setRecycledViewPool(viewPool);
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        recyclerView.setAdapter(delegateAdapter);
        // The listener reads editText only when it fires, after onCreate has assigned it below;
        // unlike afterTextChanged, it trims the text.
        recyclerView.setLoadingListener(new SRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                page_current++;
                getMonthlySearchData(editText.getText().toString().trim());
            }
        });
        editText = (EditText)rootView.findViewById(R.id.edit_text);
        seachBtn = (TextView)rootView.findViewById(R.id.monthly_search_btn);
        seachBtn.setOnClickListener(this);
        viewLine = (TextView)rootView.findViewById(R.id.view_line);
        clearView = (ImageView)rootView.findViewById(R.id.button);
        clearView.setOnClickListener(this);
        emptyView =(TextView)rootView.findViewById(R.id.empty_view);
        // Puts a search key on the soft keyboard, which onEditorAction handles.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
    }

    public void getMonthlySearchData(String strKey){
        // str keeps the raw keyword only if encoding fails; UTF-8 is a charset every Java platform
        // must support, so the encoded form is what is normally sent.
        String str = strKey;
        try {
            // Encoding turns a keyword such as "a b" into a+b, so spaces and other characters
            // survive in the query string.
            str = URLEncoder.encode(strKey,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only the keyword and the page number are sent, e.g. queryString=a+b&pageNo=2 for the
        // second page; no page size is passed.
        String url = Constants.ANDROID_REQUEST_URL +"/searchVipBookByWord?queryString="+str+"&pageNo="+page_current;
        searchThread = new StringSyncThread(handler,url, WHAT_MONTHLY_SEARCH);
        searchThread.execute();
    }
    @Override
    public boolean handleMessage(Message msg) {
        // Replies that arrive after onDestory is set are ignored and reported as unhandled.
        if (!onDestory){
            String result = (String) msg.obj;
            JSONObject resultObj = JsonUtil.getJSONObject(result);
            String message = JsonUtil.getString(resultObj,"message");
            // The message view is hidden for every reply and shown again only by the empty and
            // error branches below.
            emptyView.setVisibility(View.INVISIBLE);
            switch (msg.what){
                case WHAT_MONTHLY_SEARCH:
                    if (JsonUtil.getBoolean(resultObj,"result")){
                        JSONArray arrayData = JsonUtil.getJSONArray(resultObj,"data");
                        int totalPage = JsonUtil.getInt(resultObj,"totalPage");
                        // Rows are appended here, never replaced; textChange has already cleared
                        // the list for a new keyword.
                        if (arrayData != null && arrayData.length() > 0){
                            for (int i = 0 ; i < arrayData.length();i++){
                                JSONObject object = JsonUtil.getJSONObject(arrayData,i);
                                list.add(object);
                            }

                            if(adapter9 == null){
                                adapter9 = new ViewAdapter9(this, list, this);
                                delegateAdapter.addAdapter(adapter9);
                            }else{
                                adapter9.setData(list);
                            }
                            delegateAdapter.notifyDataSetChanged();

                            // With totalPage 2, the reply for page 2 turns load-more off.
                            if (page_current >= totalPage){
                                recyclerView.setNoMore(true);
                            }else{
                                recyclerView.loadMoreComplete();
                            }
                        }else{
                            // An empty page shows the no-books text and ends the loading footer;
                            // this happens for a later empty page of a keyword as well as for the
                            // first.
                            emptyView.setText(getString(R.string.no_book_found));
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.loadMoreComplete();
                        }
                    }else{
                        // A failed reply drops every row and hides the list, showing the query
                        // error text in its place.
                        list.clear();
                        recyclerView.setVisibility(View.INVISIBLE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(getString(R.string.query_book_error));
                    }
                    break;
            }
           return super.handleMessage(msg);
        }else {
            return false;

        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    @Override
    public void afterTextChanged(Editable s) {
        // Each edit starts a fresh search with the untrimmed text, so typing "ab" sends a request
        // for "a", then cancels it and sends one for "ab".
        textChange(s.toString());
        clearView.setVisibility(StringUtil.strNotNull(s.toString()) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_toolbar_back:
                hideKeybord();
                finish();
                break;
            // Clearing the text fires afterTextChanged with an empty string, which hides the list
            // and cancels the running search.
            case R.id.button:
                editText.setText("");
                break;
            case R.id.monthly_search_btn:
                // The button runs the search again from page 1 with the text as typed, spaces
                // included.
                String editString = editText.getText().toString();
                textChange(editString);
                break;
            case R.id.text_toolbar_buyMonthly:
                // 包月详情，未登录时先登录
                if(!isLogin()) {
                    // A logged-out user goes to login with REQUEST_CODE_TO_LOGIN, and
                    // onActivityResult then opens the detail screen.
                    forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_TO_LOGIN);
                } else {
                    Intent intent = new Intent(this,MonthlyDetailActivity.class);
                    startActivity(intent);
                }

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a login that returns result code 1 goes on to the monthly detail screen; any other
        // result just passes to the base class.
        if (requestCode == REQUEST_CODE_TO_LOGIN && resultCode == 1){
            Intent intent = new Intent(this,MonthlyDetailActivity.class);
            startActivity(intent);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Returning true consumes the search action; other editor actions are left to the default
        // handling.
        if( actionId == EditorInfo.IME_ACTION_SEARCH ){
            String editString = v.getText().toString().trim();
            textChange(editString);
            clearView.setVisibility(StringUtil.strNotNull(editString) ? View.VISIBLE : View.INVISIBLE);
            handled = true;
        }
        return handled;
    }

    private void textChange(String editString){
        if(recyclerView!=null){
            // Old results are cleared and the adapter is notified at once, so they disappear
            // before the new request replies.
            list.clear();
            delegateAdapter.notifyDataSetChanged();
            // Any non-empty string starts a search, including one of only spaces coming from
            // afterTextChanged.
            if (editString.length()>0){
                viewLine.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                //新的搜索从第一页开始
                page_current = 1;
                recyclerView.setNoMore(false);
                //停止上一次的加载线程
                cancelThread(searchThread);
                //数据请求
                getMonthlySearchData(editString);
            }else{
                // An empty box hides the list and the divider and stops the running search without
                // sending a new one.
                viewLine.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
                //停止加载线程
                cancelThread(searchThread);
            }
        }
    }

    @Override
    public void onBookViewItemClick(int bookId) {
        Intent intent = new Intent(this, BookDetailActivity.class);
        Bundle mBundle = new Bundle();
        // The bookId is boxed to Integer and stored under the key bookId for BookDetailActivity.
        mBundle.putSerializable("bookId", bookId);
        intent.putExtras(mBundle);
        startActivity(intent);
    }
}
