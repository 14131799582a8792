/*
 * Same home-page flow as BaseHomeListFragment, but shelves are rendered into a RecyclerView
 * through a vlayout VirtualLayoutManager and DelegateAdapter, with ViewAdapterCreator producing
 * fresh sub-adapters per response. setUrl stores urlTemp; showData, reached from
 * setUserVisibleHint or onResume once per created view, copies it to url, shows loading and
 * fetches. refreshListView accepts either a true result or status 1, rebuilds shelfList, swaps in
 * new adapters, caches the JSON and toggles the error view. Click callbacks open books, comics,
 * comic parts, shelf lists, library filters, web pages and downloads.
 */
package com.solviro.reader.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.bookLibrary.BookLibraryActivity;
import com.solviro.reader.activity.booklist.BookListActivity;
import com.solviro.reader.activity.booklist.BookMoreActivity;
import com.solviro.reader.activity.home.views.OnShelfViewClickListener;
import com.solviro.reader.activity.home.views.ShelfViewCreator;
import com.solviro.reader.activity.home.views.ViewAdapterCreator;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 首页
 */
public abstract class BaseHomeListFragmentNew extends BaseNetListFragment implements OnShelfViewClickListener {
	/**
	 * Fallback layout for shelves whose parsed layoutId is not recognised; initShelfType resets it
	 * to Layout_1 on every resume.
	 */
	public ViewAdapterCreator.EnumShelfLayoutType defaultLayoutType = ViewAdapterCreator.EnumShelfLayoutType.Layout_1;// 默认布局类型
	/**
	 * Per-index layout overrides; initShelfType replaces it with an empty list on every resume, so
	 * a subclass must fill it there.
	 */
	public List<ViewAdapterCreator.EnumShelfLayoutType> shelfTypeList;
	protected String url;// 请求数据的地址
	/**
	 * Holds the address from setUrl until showData promotes it to url.
	 */
	protected String urlTemp;// 请求数据的地址
	/**
	 * True from onCreateView until the first showData, which limits loading to once per created
	 * view.
	 */
	private boolean isInit;
	public List<BaseShelf> shelfList = new ArrayList<BaseShelf>();
	private ViewAdapterCreator viewAdapterCreator;
	protected RecyclerView recyclerView;
	private int number = 0;
	protected DelegateAdapter delegateAdapter ;
	/**
	 * Passed to createAdapters on every rebuild, so set it via setRecommend before data arrives.
	 */
	protected boolean isRecommend;
	
	@Override
	public void onResume() {
		super.onResume();
		initShelfType();
		if (getUserVisibleHint()) {
			showData();
		}
	}

	public void initShelfType() {
		shelfTypeList = new ArrayList<ViewAdapterCreator.EnumShelfLayoutType>();
		// 默认标准列表
		defaultLayoutType = ViewAdapterCreator.EnumShelfLayoutType.Layout_1;
	}

	@Override
	public boolean refreshListView(Message msg) {
		// 清除进度条
		if (loadingView != null) {
			loadingView.setVisibility(View.INVISIBLE);
		}
		final String json = (String) msg.obj;
		final JSONObject jObj = JsonUtil.getJSONObject(json);
		boolean listViewShow = false;
		// Either success marker accepts the response: a true result field or a status of 1.
		if (JsonUtil.getBoolean(jObj, "result")||1==JsonUtil.getInt(jObj, "status")) {
			final JSONArray jsonAry = JsonUtil.getJSONArray(jObj, "data");
			// Cleared because parseShelfListFromResult only appends.
			shelfList.clear();
			createPage(jsonAry);
			listViewShow = true;
			// Restores the list that clickRefresh hid.
			recyclerView.setVisibility(View.VISIBLE);
			if (isUseCache()) {
				StringHelper.saveCacheString(json, getRelUrl());
			}
		}
		// The error view is shown exactly when neither success marker was present.
		if (null != errorView) {
			errorView.setVisibility(!listViewShow ? View.VISIBLE : View.INVISIBLE);
		}
		return listViewShow;
	}

	@Override
	public String getRelUrl() {
		return url;
	}
	
	public boolean isRecommend() {
		return isRecommend;
	}

	public void setRecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
	}

	public void setUrl(String url) {
		this.urlTemp = url;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.home_recommend_recyclerview, container, false);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshable_view);
		swipeRefreshLayout.setEnabled(true);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setOnRefreshListener(swipeRefreshListener);
		}
		setLoadingView(rootView);
		errorView = (ErrorView) rootView.findViewById(R.id.error_view);
		errorView.setListener(this);
		isInit = true;
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_home);
		VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);

		// 按视图类型限制复用池大小
		RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
		viewPool.setMaxRecycledViews(0, 10);
		viewPool.setMaxRecycledViews(1, 10);
		viewPool.setMaxRecycledViews(2, 10);
		viewPool.setMaxRecycledViews(3, 10);
		viewPool.setMaxRecycledViews(4, 10);
		viewPool.setMaxRecycledViews(5, 1);
		viewPool.setMaxRecycledViews(6, 1);
		viewPool.setMaxRecycledViews(7, 1);
		viewPool.setMaxRecycledViews(8, 1);
		viewPool.setMaxRecycledViews(9, 1);
		viewPool.setMaxRecycledViews(10, 1);
		viewPool.setMaxRecycledViews(21, 8);
		viewPool.setMaxRecycledViews(22, 8);
		viewPool.setMaxRecycledViews(23, 8);
		viewPool.setMaxRecycledViews(24, 8);
		viewPool.setMaxRecycledViews(25, 8);
		viewPool.setMaxRecycledViews(26, 1);
		viewPool.setMaxRecycledViews(99, 1);
		recyclerView.setRecycledViewPool(viewPool);
		
		
		// One DelegateAdapter lives as long as the view; createPage only replaces its
		// sub-adapters.
		delegateAdapter = new DelegateAdapter(layoutManager, false);
		recyclerView.setAdapter(delegateAdapter);
		
		// Kept for createPage, which asks it for a new adapter list on each accepted response.
		viewAdapterCreator = new ViewAdapterCreator(getActivity(), this);
		return rootView;
	}

	@Override
	public void clickRefresh() {
		super.clickRefresh();
		// Hidden while a retry runs; refreshListView shows it again once a response is accepted.
		recyclerView.setVisibility(View.GONE);
	}
	
	/**
	 * 初始化数据
	 * 
	 * @param shelfJsonArray
	 *            书架数组
	 */
	
	public void parseShelfListFromResult(JSONArray shelfJsonArray) {
		// Null entries are skipped but i still advances, so shelfTypeList indexes JSON positions
		// rather than shelfList positions.
		int len = shelfJsonArray.length();
		for (int i = 0; i < len; i++) {
			JSONObject shelf = JsonUtil.getJSONObject(shelfJsonArray, i);
			BaseShelf baseShelf = null;
			if (shelf != null) {
				baseShelf = new BaseShelf(shelf);
			}
			if (baseShelf != null) {
				// An override at index i wins; otherwise a layoutId that ShelfViewCreator's enum
				// does not recognise is replaced by defaultLayoutType's value from
				// ViewAdapterCreator.
				if (shelfTypeList != null && i < shelfTypeList.size()) {
					baseShelf.layoutId = shelfTypeList.get(i).getValue();
				} else if (ShelfViewCreator.EnumShelfLayoutType.getEnum(baseShelf.layoutId) == null && defaultLayoutType != null) {
					baseShelf.layoutId = defaultLayoutType.getValue();
				}
				shelfList.add(baseShelf);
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
		// Sub-adapters are rebuilt from the whole shelfList each time, then notifyDataSetChanged
		// redraws everything.
		delegateAdapter.setAdapters(viewAdapterCreator.createAdapters(shelfList,isRecommend()));
		delegateAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBookViewItemClick(Book book) {
		if (book != null)
			openBook(book.bookId);
	}

	@Override
	public void onComicViewItemClick(int comicId) {
		// A comic id of 0 is treated as no comic and ignored.
		if (comicId != 0)
			openComic(comicId);
	}
	
	@Override
	public void onComicViewPartClick(int comicPartId) {
		// A part id of 0 is treated as no part and ignored.
		if (comicPartId != 0)
			openComicPart(comicPartId);
	}
	
	/**
	 * Does nothing here; subclasses can override it.
	 */
	@Override
	public void onComicUpdateItemClick(int comicId, int lastChapterId) {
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
				// A non-empty moreUrl opens BookListActivity with a fallback title; with none,
				// only the three fixed names below open BookLibraryActivity with a filter, and
				// other names do nothing.
				if (StringUtil.strNotNull(moreUrl)) {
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
			// Offline, a toast appears after 100 ms and the spinner stops; online, the reload
			// starts after 10 ms and this branch itself does not stop the spinner.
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
						reloadDataFromNet();	
					}
				}, 10);
			}

		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			showData();
		}
	}
	

	protected void showData() {
		// Example: if setUserVisibleHint(true) comes before onCreateView, isInit is still false
		// here, so the first load waits for onResume.
		if (isInit) {
			url = urlTemp;
			// Shows the loading view before the first fetch; refreshListView hides it again.
			loading();
			reloadDataFromNet();
			isInit = false;
		}
	}


}
