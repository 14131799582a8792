/*
 * Base home-page fragment that fetches a JSON list of shelves, turns each into a BaseShelf with a
 * resolved layout id, and has PageViewCreator draw them into conView. It also routes shelf clicks
 * to book, list, library, web and download screens. Loading is lazy: setUrl only stores urlTemp,
 * and showData copies it into url and loads once per created view, reached from setUserVisibleHint
 * or onResume. Responses arrive in refreshListView, which rebuilds shelfList, redraws, caches the
 * raw JSON under the url and toggles the error view.
 */
package com.solviro.reader.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.bookLibrary.BookLibraryActivity;
import com.solviro.reader.activity.booklist.BookListActivity;
import com.solviro.reader.activity.booklist.BookMoreActivity;
import com.solviro.reader.activity.home.topAdvertise.TopAdvertiseFragment;
import com.solviro.reader.activity.home.views.PageViewCreator;
import com.solviro.reader.activity.home.views.ShelfViewCreator;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.FitViewPagerSwipRefreshLayout;
import com.solviro.reader.widget.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 首页
 */
public abstract class BaseHomeListFragment extends BaseNetListFragment implements ShelfViewCreator.ShelfViewClickListener {
	protected String url;// 请求数据的地址
	/**
	 * Holds the address given to setUrl; it becomes url, and so the request and cache key, only
	 * when showData runs.
	 */
	protected String urlTemp;// 请求数据的地址

	protected LinearLayout conView;
	private View toolBar;
	/**
	 * Set in onCreateView and cleared by showData, so one network load happens per view creation.
	 */
	private boolean isInit;
	private PageViewCreator pageViewCreator;
	public ShelfViewCreator.EnumShelfLayoutType defaultLayoutType = ShelfViewCreator.EnumShelfLayoutType.Layout_1;// 默认布局类型
	/**
	 * Per-index layout overrides read by parseShelfListFromResult; initShelfType resets it to
	 * empty on every resume.
	 */
	public List<ShelfViewCreator.EnumShelfLayoutType> shelfTypeList;
	private TopAdvertiseFragment topAdvertiseFragment;
	public List<BaseShelf> shelfList = new ArrayList<BaseShelf>();

	@Override
	public void onResume() {
		super.onResume();
		// Runs before showData so the layout rules are reset before any response is parsed.
		initShelfType();
		if (getUserVisibleHint()) {
			showData();
		}
	}

	/**
	 * Subclasses can override this to fill shelfTypeList with per-position layouts; the base
	 * version leaves it empty, so only defaultLayoutType applies.
	 */
	public void initShelfType() {
		shelfTypeList = new ArrayList<ShelfViewCreator.EnumShelfLayoutType>();
		// 默认标准列表
		defaultLayoutType = ShelfViewCreator.EnumShelfLayoutType.Layout_1;
	}

	@Override
	public boolean refreshListView(Message msg) {
		// 清除进度条
		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}
		// msg.obj must be the raw response string, which is both parsed and cached.
		final String json = (String) msg.obj;
		final JSONObject jObj = JsonUtil.getJSONObject(json);
		boolean listViewShow = false;
		if (JsonUtil.getBoolean(jObj, "result")) {
			final JSONArray jsonAry = JsonUtil.getJSONArray(jObj, "data");
			conView.setVisibility(View.VISIBLE);
			// Cleared first because parseShelfListFromResult only appends; without this each
			// response would stack onto the previous shelves.
			if (shelfList != null) {
				shelfList.clear();
			}
			// 初始化布局
			createPage(jsonAry);
			listViewShow = true;
			if (isUseCache()) {
				// Cached under getRelUrl, i.e. the url copied in by showData.
				StringHelper.saveCacheString(json, getRelUrl());
			}
		}
		// The error view is shown exactly when the response was not accepted.
		if (null != errorView) {
			errorView.setVisibility(!listViewShow ? View.VISIBLE : View.INVISIBLE);
		}
		return listViewShow;
	}

	@Override
	public String getRelUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.urlTemp = url;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.home_recommend, container, false);
		swipeRefreshLayout = (FitViewPagerSwipRefreshLayout) rootView.findViewById(R.id.refreshable_view);
		swipeRefreshLayout.setEnabled(true);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setOnRefreshListener(swipeRefreshListener);
		}
		conView = (LinearLayout) rootView.findViewById(R.id.list_view);

		setLoadingView(rootView);
		errorView = (ErrorView) rootView.findViewById(R.id.error_view);
		errorView.setListener(this);
		// Needs conView, so it must come after the lookup above.
		pageViewCreator = new PageViewCreator(getActivity(), conView, this);
		// Arms showData; if the visible hint arrived before the view existed, onResume performs
		// the first load.
		isInit = true;
		return rootView;
	}

	/**
	 * 初始化数据
	 * 
	 * @param shelfJsonArray
	 *            书架数组
	 */
	
	public void parseShelfListFromResult(JSONArray shelfJsonArray) {
		// Null entries are skipped but i still advances, so shelfTypeList is indexed by position
		// in the JSON array, not in shelfList.
		int len = shelfJsonArray.length();
		for (int i = 0; i < len; i++) {
			JSONObject shelf = JsonUtil.getJSONObject(shelfJsonArray, i);
			BaseShelf baseShelf = null;
			if (shelf != null) {
				baseShelf = new BaseShelf(shelf);
			}
			if (baseShelf != null) {
				// A shelfTypeList entry at index i wins; otherwise the parsed layoutId is kept if
				// ShelfViewCreator recognises it, else defaultLayoutType's value is used. Example:
				// with the list empty and an unknown layoutId, the shelf gets Layout_1's value.
				if (shelfTypeList != null && i < shelfTypeList.size()) {
					baseShelf.layoutId = shelfTypeList.get(i).getValue();
				} else if (ShelfViewCreator.EnumShelfLayoutType.getEnum(baseShelf.layoutId) == null && defaultLayoutType != null) {
					baseShelf.layoutId = defaultLayoutType.getValue();
				}
				if (baseShelf != null) {
					shelfList.add(baseShelf);
				}
			}
		}
	}

	/**
	 * 解析结果生成首页
	 * 
	 * @param jsonAry
	 *            书架数据数组
	 */
	private void createPage(JSONArray jsonAry) {
		parseShelfListFromResult(jsonAry);
		// Draws the whole shelfList, which refreshListView has just cleared and refilled.
		pageViewCreator.createView(shelfList);
	}

	@Override
	public void onBookViewItemClick(Book book) {
		if (book != null)
			openBook(book.bookId);
	}

	@Override
	public void onMoreViewClick(BaseShelf shelf) {
		// isAdded guards getActivity and startActivity, which need an attached fragment.
		if (isAdded()) {
			String moreUrl = shelf.moreUrl;
			String shelfName = shelf.shelfName;
			// A shelf with layoutId 7 ignores moreUrl and opens BookMoreActivity on a URL built
			// from its shelfId.
			if (shelf.layoutId == 7) {
				String relUrl = "/recommend/shelfs?shelfs=" + shelf.shelfId;
				Intent intent = new Intent(getActivity(), BookMoreActivity.class);
				intent.putExtra("bookListUrl", relUrl);
				intent.putExtra("title", shelfName);
				intent.putExtra("showTop", true);
				startActivity(intent);
			} else {
				// Otherwise a non-empty moreUrl opens BookListActivity with a fallback title; with
				// no moreUrl only the three fixed shelf names below open BookLibraryActivity with
				// a free or finish filter, and any other name does nothing.
				if (StringUtil.strNotNull(moreUrl)) {
					System.out.println("--->moreUrl=" + moreUrl);
					if (!StringUtil.strNotNull(shelfName))
						shelfName = "更多";
					Intent intent = new Intent(getActivity(), BookListActivity.class);
					intent.putExtra("bookListUrl", moreUrl);
					intent.putExtra("title", shelfName);
					intent.putExtra("showTop", true);
					startActivity(intent);
				} else {
					if ("免费新作".equals(shelfName)) {
						Intent intent = new Intent(getActivity(), BookLibraryActivity.class);
						intent.putExtra("free", "true");
						startActivity(intent);
					} else if ("VIP精品".equals(shelfName)) {
						Intent intent = new Intent(getActivity(), BookLibraryActivity.class);
						intent.putExtra("free", "false");
						startActivity(intent);
					} else if ("完本佳作".equals(shelfName)) {
						Intent intent = new Intent(getActivity(), BookLibraryActivity.class);
						intent.putExtra("finish", "true");
						startActivity(intent);
					}
				}
			}
		}
	}

	@Override
	public void onOpenWebViewClick(String url) {
		showWeb(url);
	}

	@Override
	public void onDowLoadApkViewClick(String url) {
		downLoadApk(url);
	}

	SwipeRefreshLayout.OnRefreshListener swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Both branches post with a 100 ms delay on the handler and both stop the spinner.
			if (!ReaderApplication.getInstance().isNetworkConnected()) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LemonToast.showToast(R.string.network_fail);
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 100);
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// After the reload starts, conView is emptied and hidden; refreshListView
						// makes it visible again when a response is accepted.
						reloadDataFromNet();
						swipeRefreshLayout.setRefreshing(false);
						if (conView != null && conView.getVisibility() == View.VISIBLE) {
							conView.removeAllViews();
							conView.setVisibility(View.GONE);
						}
					}
				}, 100);
			}

		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		System.out.println("--->home url=" + getRelUrl() + ",isVisibleToUser=" + isVisibleToUser + ",isInit=" + isInit);
		if (isVisibleToUser) {
			showData();
		}
	}

	protected void showData() {
		// Example: setUserVisibleHint(true) before onCreateView finds isInit false and does
		// nothing; onResume after onCreateView then sees the hint true and loads.
		if (isInit) {
			url = urlTemp;
			reloadDataFromNet();
			isInit = false;
		}
	}
}
