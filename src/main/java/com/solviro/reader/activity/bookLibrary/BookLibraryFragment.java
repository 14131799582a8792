/*
 * Shows a paged list of books fetched from a server URL, PAGE_SIZE entries per request, with a
 * footer row that acts as both the load-more indicator and a retry button. loadData resets to page
 * one, clears the list and starts a StringSyncThread on the shared handler. The response string
 * comes back to handleMessage, which appends rows and decides whether more pages may exist.
 * onScroll advances pageNo and fetches the next page when the footer comes into view. The loading
 * and error flags stop a second fetch from starting while one is pending, or after a failure until
 * the footer is tapped.
 */
package com.solviro.reader.activity.bookLibrary;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.booklist.BookListAdapter;
import com.solviro.reader.activity.booklist.BookListFrame;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ErrorView;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookLibraryFragment extends BookListFrame implements AbsListView.OnScrollListener, View.OnClickListener {
	private static final int PAGE_SIZE = 20;
	
	public static final int FROM_LIBRARY = 1;
	public static final int FROM_OTHER = 2;
	
	/**
	 * Page to request next: loadData resets it to 1 and only onScroll increments it, so a
	 * footer-tap retry asks for the same page again.
	 */
	private int pageNo = 1;
	/**
	 * Set when the last response failed. It blocks automatic paging in onScroll and is cleared at
	 * the start of each handleMessage.
	 */
	private boolean error;
	private TextView textView;
	private View footerView;
	/**
	 * Base list URL. When it is empty, getRelUrl falls back to the activity's bookListUrl intent
	 * extra.
	 */
	private String url = "";
	private ErrorView errorView;
	private boolean loading;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listAdapter = new BookListAdapter(getActivity(), R.layout.home_list_book_item_search, jsonList);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		errorView = (ErrorView) view.findViewById(R.id.error_view);
		errorView.setListener(this);

		listView.setOnScrollListener(this);

		footerView = inflater.inflate(R.layout.book_list_more, null);
		footerView.setOnClickListener(this);
		listView.addFooterView(footerView, null, false);
		textView = (TextView) footerView.findViewById(R.id.text_view);
		textView.setOnClickListener(this);
		textView.setText(R.string.loading);
		return view;
	}
	
	@Override
	public void loadDataFromNet() {
		loadData(getUrl());
	}

	@Override
	public String getRelUrl() {
		// Both bases must already carry a query string, because paging is appended with &; for
		// example, a base of /list?cat=3 on page 2 becomes /list?cat=3&pageSize=20&pageNo=2.
		if (StringUtil.strNotNull(url)) {
			return getUrl() + "&pageSize=" + PAGE_SIZE + "&pageNo=" + pageNo;
		} else {
			return getActivity().getIntent().getStringExtra("bookListUrl") + "&pageSize=" + PAGE_SIZE + "&pageNo=" + pageNo;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		loadingView.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.VISIBLE);
		error = false;
		// On page one a failure shows the full error view, while later pages keep the list and
		// turn the footer into a retry prompt.
		if (pageNo == 1) {
			String str = (String) msg.obj;
			JSONObject json = JsonUtil.getJSONObject(str);
			if (JsonUtil.getBoolean(json, "result")) {
				JSONArray jsonAry = JsonUtil.getJSONArray(json, "data");
				if (jsonAry != null && jsonAry.length() > 0) {
					for (int i = 0; i < jsonAry.length(); i++) {
						jsonList.add(JsonUtil.getJSONObject(jsonAry, i));
					}
				}
				listView.setAdapter(listAdapter);
				errorView.setVisibility(View.GONE);
				// A full page of 20 means more may exist, so the footer stays. A short page, say 7
				// rows, is the last one, and the footer is detached so onScroll stops paging.
				if (jsonAry != null && jsonAry.length() == PAGE_SIZE) {
					footerView.setVisibility(View.VISIBLE);
				} else {
					footerView.setVisibility(View.GONE);
					listView.removeFooterView(footerView);
				}
			} else {
				footerView.setVisibility(View.INVISIBLE);
				error = true;
				errorView.setVisibility(View.VISIBLE);
			}
		} else {
			String str = (String) msg.obj;
			JSONObject json = JsonUtil.getJSONObject(str);
			if (JsonUtil.getBoolean(json, "result")) {
				JSONArray jsonAry = JsonUtil.getJSONArray(json, "data");
				if (jsonAry != null && jsonAry.length() > 0) {
					for (int i = 0; i < jsonAry.length(); i++) {
						jsonList.add(JsonUtil.getJSONObject(jsonAry, i));
					}
				}
				if (jsonAry != null && jsonAry.length() == PAGE_SIZE) {
					footerView.setVisibility(View.VISIBLE);
				} else {
					footerView.setVisibility(View.GONE);
					listView.removeFooterView(footerView);
				}
				listAdapter.notifyDataSetChanged();
			} else {
				textView.setText(R.string.get_more_when_lose);
				footerView.setVisibility(View.VISIBLE);
				error = true;
				errorView.setVisibility(View.GONE);
			}
		}
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		loading = false;
		return true;
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer counts in totalItemCount, so with 20 rows plus the footer, firstVisibleItem
		// 15 and 6 visible give 21 == 21 and page 2 is fetched.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		if ((lastInScreen == totalItemCount) && (listAdapter.getCount() >= PAGE_SIZE) && (footerView.getVisibility() == View.VISIBLE)) {
			if (!loading && !error) {
				pageNo++;
				loading = true;
				loadDateMore();
			}
		}
	}
	
	private void loadDateMore() {
		cancelThread(syncThread);
		syncThread = new StringSyncThread(handler, getRelUrl());
		syncThread.execute();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void loadData(String url) {
		cancelThread(syncThread);
		if (loadingView != null && showLoading()) {
			loadingView.setVisibility(View.VISIBLE);
		}
		pageNo = 1;
		if (jsonList != null && listAdapter != null) {
			jsonList.clear();
			listAdapter.notifyDataSetChanged();
		}
		if (footerView != null) {
			// Removing before adding keeps a single footer and restores it after a short last page
			// detached it.
			listView.removeFooterView(footerView);
			listView.addFooterView(footerView, null, false);
		}
		syncThread = new StringSyncThread(handler, getRelUrl());
		syncThread.execute();
	}

	@Override
	public void onClick(View v) {
		// Retries the current pageNo, which onScroll already advanced; while a request is pending
		// only a toast is shown.
		if (!loading) {
			textView.setText(R.string.loading);
			loadDateMore();
		} else {
			if (isAdded()) {
				Toast.makeText(getActivity(), R.string.loading_wait, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
