/*
 * Fragment that loads the category list from "/sort/list" and, when textChange receives non-empty
 * text, hides it behind a search result list. Both kinds of network reply arrive in handleMessage
 * and are told apart by msg.what. Search replies also carry a version in arg1, and any reply older
 * than searchVersion is dropped. The version is bumped on each new search and when the query is
 * cleared, so only the latest request can update the screen. listAdapter, listView, jsonList,
 * handler and errorView come from BaseNetListFragment.
 */
package com.solviro.reader.activity.home.sort;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseHomeAdapter;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.booklist.BookListActivity;
import com.solviro.reader.activity.home.HomeSearchAdapter;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONObject;

public class SortListFrame extends BaseNetListFragment {

    private final static int WHAT_SORT = 1;
    /**
     * Message code used for search replies, kept distinct from WHAT_SORT so handleMessage can
     * route them.
     */
    private final static int WHAT_SEARCH_RESULT = 37754578;

    private ListView listView_sort;
    private List<JSONObject> sortList = new ArrayList<JSONObject>();

    private BaseHomeAdapter searchAdapter;

    private FlowLayout flowLayout;
    private LayoutInflater inflater;

    private OnClickSearchLikeListener onClickSearchLikeListener;

    private TextView emptyView;

    private View sortLayout;
    private View likeLayout;

    private StringSyncThread searchThread;

    /**
     * Increments with each search and each clear; handleMessage compares it with msg.arg1 to
     * reject out-of-order replies.
     */
    private int searchVersion;

    public void setOnClickSearchLikeListener(OnClickSearchLikeListener onClickSearchLikeListener) {
        this.onClickSearchLikeListener = onClickSearchLikeListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Category rows live in sortList behind the inherited listAdapter, while search rows live
        // in the inherited jsonList behind searchAdapter.
        listAdapter = new SortAdapter(getActivity(), R.layout.sort_item, sortList);
        searchAdapter = new HomeSearchAdapter(getActivity(), R.layout.home_list_book_item, R.layout.home_list_book_item_header, jsonList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_sort, null);
        listView_sort = (ListView) view.findViewById(R.id.list_view_sort);
        listView_sort.setOnItemClickListener(this);
        listView_sort.setAdapter(listAdapter);

        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        listView.setAdapter(searchAdapter);

        flowLayout = (FlowLayout) view.findViewById(R.id.flowLayout_search_like);

        sortLayout = view.findViewById(R.id.book_sort_layout);
        likeLayout = view.findViewById(R.id.book_like_layout);

        emptyView = (TextView) view.findViewById(R.id.empty_view);
        setLoadingView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any search still in flight so its reply does not reach a destroyed fragment.
        cancelThread(searchThread);
    }

    @Override
    public String getRelUrl() {
        return "/sort/list";
    }

    @Override
    public boolean isUseCache() {
        return false;
    }

    @Override
    public boolean showLoading() {
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Replies that arrive after destruction are ignored before any view is touched.
        if (onDestory) {
            return false;
        }
        disLoading();
        boolean result = true;
        String str = (String) msg.obj;
        JSONObject json = JsonUtil.getJSONObject(str);

        switch (msg.what) {
            case WHAT_SORT:
                if (JsonUtil.getBoolean(json, "result")) {
                    JSONArray jsonAry = JsonUtil.getJSONArray(json, "data");
                    if (jsonAry != null && jsonAry.length() > 0) {
                        for (int i = 0; i < jsonAry.length(); i++) {
                            // Rows are appended without clearing sortList first.
                            sortList.add(JsonUtil.getJSONObject(jsonAry, i));
                        }
                    }
                    listAdapter.notifyDataSetChanged();
                }
                break;

            case WHAT_SEARCH_RESULT:
                // Example: typing "a" then "ab" sends versions 1 and 2. If reply 1 arrives after
                // version 2 was issued, 1 < 2 and it is discarded. A clear bumps the version in
                // the same way, so a late reply cannot reopen the results.
                if (msg.arg1 < searchVersion) {
                    return false;//搜索结果乱序
                }
                listView.setVisibility(View.VISIBLE);
                if (JsonUtil.getBoolean(json, "result")) {
                    jsonList.clear();
                    JSONArray jsonAry = JsonUtil.getJSONArray(json, "data");
                    if (jsonAry != null && jsonAry.length() > 0) {
                        for (int i = 0; i < jsonAry.length(); i++) {
                            jsonList.add(JsonUtil.getJSONObject(jsonAry, i));
                        }
                    }
                    emptyView.setText(getString(R.string.no_book_found));
                    // The "no book found" text is visible only when the new result set is empty.
                    emptyView.setVisibility(searchAdapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
                    // The suggestion chips are rebuilt from "matchBook" on every accepted reply,
                    // so old ones never pile up.
                    flowLayout.removeAllViews();
                    final JSONArray likeBooks = JsonUtil.getJSONArray(json, "matchBook");
                    if (likeBooks != null && likeBooks.length() > 0) {
                        likeLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < likeBooks.length(); i++) {
                            final JSONObject likeBook = JsonUtil.getJSONObject(likeBooks, i);
                            if (likeBook != null) {
                                String likeName = JsonUtil.getString(likeBook, "name");
                                View item = inflater.inflate(R.layout.list_item_search_like, null);
                                TextView textView = (TextView) item.findViewById(R.id.textView);
                                textView.setText(likeName);
                                int colors[] = {R.color.like_orange, R.color.like_green, R.color.like_cyn, R.color.like_blue, R.color.like_purple};
                                // Math.random() * 5 lies in [0, 5), so the cast picks an index
                                // from 0 to 4 within the five colors.
                                int colorRes = colors[(int) (Math.random() * 5)];
                                textView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
                                item.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        int bookId = JsonUtil.getInt(likeBook, "bookId");
                                        openBook(bookId);
                                    }
                                });
                                flowLayout.addView(item);
                            }
                        }
                    } else {
                        likeLayout.setVisibility(View.GONE);
                    }
                } else {
                    // On a failed query the old results are dropped and the error text replaces
                    // the "not found" text.
                    jsonList.clear();
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(getString(R.string.query_book_error));
                }
                searchAdapter.notifyDataSetChanged();
                break;

            default:
                // Here result is true on failure, so the error view shows only when the reply did
                // not succeed. The method still returns true either way.
                result = !JsonUtil.getBoolean(json, "result");
                if (JsonUtil.getBoolean(json, "result")) {
                    JSONArray array = JsonUtil.getJSONArray(json, "data");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            sortList.add(JsonUtil.getJSONObject(array, i));
                        }
                    }
                    listAdapter.notifyDataSetChanged();
                    sortLayout.setVisibility(View.VISIBLE);
                    // Only a successful category reply is written to the cache under getRelUrl().
                    StringHelper.saveCacheString(str, getRelUrl());
                }
                if (errorView != null) {
                    errorView.setVisibility(result ? View.VISIBLE : View.INVISIBLE);
                }
                break;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists share this listener, so the parent view decides which data list the position
        // indexes.
        if (parent == listView_sort) {
            JSONObject json = sortList.get(position);
            // For example, sortId 12 gives "/sort/12", which BookListActivity receives together
            // with the category name as its title.
            String bookListUrl = "/sort/" + JsonUtil.getInt(json, "sortId");
            Intent intent = new Intent(getActivity(), BookListActivity.class);
            intent.putExtra("bookListUrl", bookListUrl);
            intent.putExtra("title", JsonUtil.getString(json, "name"));
            startActivity(intent);
        } else {
            JSONObject json = jsonList.get(position);
            int bookId = JsonUtil.getInt(json, "bookId");
            openBook(bookId);
        }
    }

    private void getResult(String str) {
        // Cancelling first keeps at most one search thread running.
        cancelThread(searchThread);
        String queryString = str;
        try {
            // The query is URL-encoded before it joins the path; if encoding throws, the raw text
            // is sent instead.
            queryString = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        searchVersion++;
        // The current searchVersion goes to the thread together with the message code;
        // handleMessage reads msg.arg1 as this version.
        searchThread = new StringSyncThread(handler, "/search?pageSize=20&queryString=" + queryString, WHAT_SEARCH_RESULT, searchVersion);
        searchThread.execute(EnumMethodType.GET);
    }

    public void textChange(String str) {
        // Before onCreateView has run there are no views, so text changes are ignored.
        if (listView == null) {
            return;
        }
        if (str.length() > 0) {
            listView.setVisibility(View.VISIBLE);
            listView_sort.setVisibility(View.INVISIBLE);
            getResult(str);
        } else {
            // An empty query restores the category list, cancels the search, and bumps the version
            // so a reply still on its way is discarded. It also clears the old results.
            listView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            listView_sort.setVisibility(View.VISIBLE);
            cancelThread(searchThread);
            searchVersion++;
            jsonList.clear();
            searchAdapter.notifyDataSetChanged();
        }
    }

    public interface OnClickSearchLikeListener {
        void clickSearchLike(String searchStr);
    }

}
