/*
 * Shows ranking shelves in a side ListView and the books of the selected shelf in a three-column
 * grid, all loaded from "/paihang/template". loadDataFromNet starts a StringSyncThread, and
 * handleMessage parses the reply's "data" array into shelfList and then into bookListAll, whose
 * index i holds the books of shelfList index i. The selected shelf's books are copied into
 * bookList, which the grid adapter shares by reference. Tapping a shelf switches listPosition,
 * tapping a book opens its detail page from cache or network, and tapping the footer opens the
 * shelf's full list.
 */
package com.solviro.reader.activity.home.rank;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.booklist.BookListActivity;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.activity.home.sort.SortActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.NetUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankFragmentSNDream extends BaseFragment implements
		AdapterView.OnItemClickListener, ErrorView.IErrorViewListener,RecyclerViewAdapterRankListItem.OnBookClickListener,RecyclerViewAdapterRankListItem.OnFooterClickListener{
	/**
	 * Side list of shelf names, backed by shelfList through adapterRankListSort.
	 */
	private ListView listView_sort;

	private RecyclerView recyclerView_all;
	private ListViewAdapterRankListSort adapterRankListSort;
	private RecyclerViewAdapterRankListItem adapterRankListItem;
	private StringSyncThread syncThread;
	private final int WHAT_SYNC_LOAD_DATA = 1;
	/**
	 * Shelves that have at least one book, in reply order; the index of each matches its entry in
	 * bookListAll.
	 */
	private List<BaseShelf> shelfList = new ArrayList<BaseShelf>();
	/**
	 * The list the grid adapter holds, so it is refilled in place and never replaced once the
	 * adapter exists.
	 */
	private List<Book> bookList = new ArrayList<Book>();
	private List<List<Book>> bookListAll = new ArrayList<List<Book>>();

	private View footerView;
	private TextView textView_title;

	private View emptyView;
	private ErrorView errorView;
	/**
	 * Index of the selected shelf, used for shelfList, bookListAll and the title together.
	 */
	private int listPosition = 0;
	private View toolBar;//app bar
	private View book_cover;

	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Pull-to-refresh: when offline it shows a failure toast and stops the spinner after 100 ms;
	 * otherwise it reloads after 1000 ms, and the spinner is stopped later in handleMessage.
	 */
	public SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {

			if (!ReaderApplication.getInstance().isNetworkConnected()) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						LemonToast.showToast(R.string.network_fail);
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 100L);
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadDataFromNet();
					}
				}, 1000L);

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is cast to LinearLayout because the toolbar's new LayoutParams below are
		// LinearLayout.LayoutParams.
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.list_view_container_sndream_ranklist, container, false);
		toolBar = view.findViewById(R.id.toolbar);
		if(null != toolBar){
				toolBar.findViewById(R.id.btn_toolbar_search).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), SortActivity.class));
					}
				});
		}

		textView_title = (TextView) view.findViewById(R.id.textView_rank_title);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshable_view);
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(true);
			swipeRefreshLayout.setColorSchemeResources(
					android.R.color.holo_purple,
					android.R.color.holo_blue_bright,
					android.R.color.holo_orange_light,
					android.R.color.holo_red_light);
			swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
		}

		listView_sort = (ListView) view.findViewById(R.id.listView_rank_list_sort);
		listView_sort.setOnItemClickListener(this);
		recyclerView_all= (RecyclerView) view.findViewById(R.id.recyclerView_rank_list_all);
		errorView = (ErrorView) view.findViewById(R.id.error_view);
		errorView.setListener(this);
		emptyView = view.findViewById(R.id.empty_view);
		setLoadingView(view);
		// The request is asynchronous, so the adapters created below exist before handleMessage
		// uses them.
		loadDataFromNet();
		adapterRankListSort = new ListViewAdapterRankListSort(getActivity(), shelfList);
		listView_sort.setAdapter(adapterRankListSort);
		listView_sort.setOnItemClickListener(this);

		adapterRankListItem = new RecyclerViewAdapterRankListItem(getActivity(), bookList);
		adapterRankListItem.setOnBookClickListener(this);
		adapterRankListItem.setOnFooterClickListener(this);
		recyclerView_all.setAdapter(adapterRankListItem);
		GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
		recyclerView_all.setLayoutManager(mLayoutManager);
		recyclerView_all.setHasFixedSize(true);
		// Added to the grid adapter only after the first successful load, so no footer shows while
		// the grid is empty.
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_rank_footer, null);
		loading();
		// On KitKat and later the toolbar is padded by the status bar height and made taller by
		// the same amount, so its content starts below the status bar.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int statusHeight = ReaderApplication.getInstance().getStatusBarHeight();
			toolBar.setPadding(0, statusHeight, 0, 0);
			int toolBarHeight = (int)getResources().getDimension(R.dimen.toolbar_height);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, statusHeight + toolBarHeight);
			toolBar.setLayoutParams(params);
		}
		return view;
	}
	@Override
	public boolean handleMessage(Message msg) {
			boolean listViewShow = false;
			// Replies that arrive after the fragment is destroyed are ignored.
			if (!onDestory) {
				if (swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(false);
				}
				disLoading();
				String str = (String) msg.obj;
				JSONObject json = JsonUtil.getJSONObject(str);
				switch (msg.what) {
					case WHAT_SYNC_LOAD_DATA:
						if (JsonUtil.getBoolean(json, "result")) {
							listViewShow = true;
							JSONArray jsonAry = JsonUtil.getJSONArray(json, "data");
							if(null != shelfList){
								shelfList.clear();
							}
							parseShelfListFromResult(jsonAry);
							parseBookListFromBaseShelfList(shelfList);
							if(null == bookList){
								bookList = new ArrayList<Book>();
							}
							bookList.clear();
							// Keeps the selection valid when the new reply has fewer shelves, e.g.
							// listPosition 5 with 3 shelves resets to 0.
							if (listPosition >= bookListAll.size()) {
								listPosition = 0;
								adapterRankListSort.setCheckedPosition(listPosition);
							}
							// bookListAll is empty when no shelf had books, and then the grid is
							// left empty.
							List<Book> books = bookListAll.isEmpty() ? null : bookListAll.get(listPosition);
							if (books != null) {
								bookList.addAll(books);
							}
							if(adapterRankListItem.getFooterView() == null){
								adapterRankListItem.addFooterView(footerView);
							}
							adapterRankListSort.notifyDataSetChanged();
							adapterRankListItem.notifyDataSetChanged();
							if (listPosition < shelfList.size()) {
								textView_title.setText(shelfList.get(listPosition).shelfName);
							}

						}
						if (errorView != null) {
							// The error view doubles as a retry button and is shown whenever the
							// reply was not successful.
							errorView.setVisibility(listViewShow ? View.INVISIBLE : View.VISIBLE);
						}
						break;
					default:
						break;
				}
			}
			return listViewShow;
	}
	/**
	 * The thread is given WHAT_SYNC_LOAD_DATA so its reply matches the case in handleMessage.
	 */
	public void loadDataFromNet() {
		if (!onDestory) {
			String relUrl = getRelUrl();
			if (StringUtil.strNotNull(relUrl)) {
				syncThread = new StringSyncThread(handler, relUrl, WHAT_SYNC_LOAD_DATA, false);
				syncThread.execute();
			}
		}
	}
	/** 解析列表 */
	public List<Book> parseBookListFromBaseShelf(BaseShelf shelf){
		List<Book> bookList = new ArrayList<Book>();
		if (shelf != null) {
			JSONArray list = shelf.list;
			if (null != list && list.length() != 0) {
				int len = list.length();
				for (int i = 0; i < len; i++) {
					JSONObject book = JsonUtil.getJSONObject(list, i);
					Book b = new Book(book);
					bookList.add(b);
				}
			}
		}
		return bookList;
	}
	/**
	 * Rebuilds bookListAll with one entry per shelf in the same order, which keeps the index link
	 * with shelfList.
	 */
	public void parseBookListFromBaseShelfList(List<BaseShelf> shelfList){
		bookListAll.clear();
		if (null != shelfList && shelfList.size() != 0) {
			int len = shelfList.size();
			for (int i = 0; i < len; i++) {
				BaseShelf shelf = shelfList.get(i);

				List<Book> bookList = parseBookListFromBaseShelf(shelf);
				bookListAll.add(bookList);
			}
		}
	}
	/**
	 * Fills shelfList from the reply, skipping null entries and shelves whose book list parses
	 * empty.
	 */
	public void parseShelfListFromResult(JSONArray shelfJsonArray) {
		shelfList.clear();
		int len = shelfJsonArray.length();
		for (int i = 0; i < len; i++) {
			JSONObject shelf = JsonUtil.getJSONObject(shelfJsonArray, i);
			BaseShelf baseShelf = null;
			if (shelf != null) {
				baseShelf = new BaseShelf(shelf);
			}
			if (baseShelf != null) {
				List<Book> bookList = parseBookListFromBaseShelf(baseShelf);
				if (bookList != null && bookList.size() != 0) {
					shelfList.add(baseShelf);
				}
			}
		}
	}
	public String getRelUrl() {
		return "/paihang/template";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks from the ListView select a shelf; clicks from any other adapter view toast the
		// book name at that position.
		if (parent instanceof ListView) {
			if (position < bookListAll.size() && bookListAll != null
					&& bookListAll.get(position) != null) {
				listPosition = position;
				adapterRankListSort.setCheckedPosition(listPosition);
				bookList.clear();
				bookList.addAll(bookListAll.get(listPosition));
				adapterRankListItem.notifyDataSetChanged();
				textView_title.setText(shelfList.get(listPosition).shelfName);
			}
		} else {
				LemonToast.showToast(bookList.get(position).bookName);
		}
	}

	@Override
	public void clickRefresh() {
		errorView.setVisibility(View.INVISIBLE);
		loadDataFromNet();
		loading();
	}

	/**
	 * Opens BookListActivity for the shelf's more URL with its name as title; does nothing for an
	 * empty URL or a detached fragment.
	 */
	private void goToMoreView(String moreUrl, String shelfName) {
		if (StringUtil.strNotNull(moreUrl) && isAdded()) {
			Intent intent = new Intent(getActivity(), BookListActivity.class);
			intent.putExtra("bookListUrl", moreUrl);
			intent.putExtra("title", shelfName);
			intent.putExtra("showTop", true);
			startActivity(intent);
		}
	}

	@Override
	public void onBookClick(View view, Book book) {
		if (book != null) {
			this.book_cover = view.findViewById(R.id.imageView_rank_list_book_img);
			openBook(book.bookId);

		}
	}

	/**
	 * Opens a book's detail page, using the cached reply for its URL when present and otherwise
	 * fetching it, caching a successful reply so the next open skips the network.
	 */
	public void openBook(int bookId) {
		String str = StringHelper.loadCacheString(getBookUrl(bookId));
		if (StringUtil.strNotNull(str)) {
			LogUtil.logd("bookStr1", str);
			com.solviro.reader.model.domain.Book book = BookService.getBook(JsonUtil.getJSONObject(JsonUtil.getJSONObject(str),
					"book"));
			open(book);
		} else {
			if (ReaderApplication.getInstance().isNetworkConnected()) {
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
				}
				// Touch is blocked on the whole window until the newest request replies.
				disableClick();
				// Each request carries a new version; only a reply whose version is at least the
				// current one re-enables touch and is used, so replies from older requests are
				// dropped.
				openBookVersion++;
				StringSyncThread syncThread = new StringSyncThread(new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						if (msg.arg2 >= openBookVersion) {
							enableClick();
						}
						if (!onDestory && msg.arg2 >= openBookVersion) {
							if (loadingView != null) {
								loadingView.setVisibility(View.INVISIBLE);
							}
							String str = (String) msg.obj;
							JSONObject json = JsonUtil.getJSONObject(str);
							if (JsonUtil.getBoolean(json, "result")) {
								// The book id travels with the request and is read back here to
								// key the cache.
								int bookId = msg.arg1;
								LogUtil.logd("bookStr2", str);
								StringHelper.saveCacheString(str, getBookUrl(bookId));
								com.solviro.reader.model.domain.Book book = BookService.getBook(JsonUtil.getJSONObject(JsonUtil.getJSONObject(str),
										"book"));
								open(book);
							} else {
								// Shows the server's message when it has one, else the generic
								// network failure text.
								String message = JsonUtil.getString(json, "message");
								if (StringUtil.strIsNull(message)) {
									if (isAdded()) {
										Toast.makeText(getActivity(), getResources().getString(R.string.network_fail), Toast.LENGTH_SHORT).show();
									}
								} else {
									if (isAdded()) {
										Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
						return false;
					}
				}), getBookUrl(bookId)
						+ "?sourceFrom=" + getClass().getSimpleName(), 100, bookId,
						openBookVersion,
						true);
				syncThread.execute();
			} else {
				if (isAdded()) {
					Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * Passes the book as a Serializable "book" extra; nothing happens for a null book or a
	 * detached fragment.
	 */
	public void open(com.solviro.reader.model.domain.Book book) {
		if (isAdded() && book != null) {
			Bundle data = new Bundle();
			data.putSerializable("book", book);
			Intent intent = new Intent(getActivity(), BookDetailActivity.class);
			intent.putExtras(data);
			startActivity(intent);
		}
	}
	private String getBookUrl(int bookId) {
		return NetUtil.getBookRelUrl(bookId);
	}


	public void disableClick() {
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	/**
	 * Guarded because a reply can arrive after the fragment has left its activity.
	 */
	public void enableClick() {
		if (getActivity() != null && getActivity().getWindow() != null)
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	@Override
	public void onFooterClick() {
		// Uses the selected shelf's more URL and name; this needs shelfList to hold an entry at
		// listPosition.
		String moreURL = shelfList.get(listPosition).moreUrl;
		String shelfName = shelfList.get(listPosition).shelfName;
		goToMoreView(moreURL, shelfName);
	}
}
