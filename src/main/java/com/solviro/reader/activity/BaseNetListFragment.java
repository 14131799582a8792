/*
 * Base fragment that fetches one JSON document from the relative URL returned by getRelUrl and
 * lists its "data" array, with pull-to-refresh, an error view offering retry, and an empty view.
 * onActivityCreated and the retry button call loadDataFromNet, and the swipe calls
 * reloadDataFromNet. Each starts a StringSyncThread that reports back to handler under its own
 * what code; handleMessage hides the loading view and passes the result to refreshListView. That
 * method refills jsonList in place and attaches listAdapter as it stands, so a subclass must
 * assign listAdapter before a result arrives. The remaining methods open detail, ranking, download
 * and web screens.
 */
package com.solviro.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solviro.reader.R;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.comicDetail.ComicDetailActivity;
import com.solviro.reader.activity.comicDetail.ComicLiberaryActivity;
import com.solviro.reader.activity.comicDetail.ComicRankActivity;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.activity.lottery.LotteryActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.NetUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseNetListFragment extends BaseFragment implements ErrorView.IErrorViewListener ,AdapterView.OnItemClickListener {
	
	protected SwipeRefreshLayout swipeRefreshLayout;
	
	/**
	 * Created in onCreate, then cleared and refilled in place by refreshListView, so an adapter
	 * built over this list sees each new result.
	 */
	protected List<JSONObject> jsonList;
	protected BaseAdapter listAdapter;
	protected ListView listView;
	
	/**
	 * Cancelled in onDestroy and by onBack; this class never starts it.
	 */
	protected StringSyncThread bookThread;
	
	/**
	 * Applies to loadDataFromNet only; a pull reload relies on the swipe spinner instead.
	 */
	protected boolean showLoadingWhileLoading = true;
	
	/**
	 * What codes for handler messages. handleMessage tells a first load from a pull reload by
	 * these values, so they must stay distinct.
	 */
	protected static final int WHAT_SYNC_LOAD_DATA = -9998;
	protected static final int WHAT_BOOK_PRE_LOAD = -100;
	protected static final int WHAT_SYNC_PULL_RELOAD = -9999;
	protected static final int WHAT_SHOW_LOADING_VIEW = 1;
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.jsonList = new ArrayList<JSONObject>();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.list_view_container, container, false);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshable_view);
		swipeRefreshLayout.setEnabled(true);
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_purple, 
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light, 
				android.R.color.holo_red_light);
		if(swipeRefreshLayout != null){
			swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
		}
		listView = (ListView) rootView.findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		// Inflated without a parent, then added with MATCH_PARENT in both directions, so it
		// covers the whole container.
		errorView = (ErrorView) inflater.inflate(R.layout.network_error, null);
		errorView.setListener(this);
		emptyView = rootView.findViewById(R.id.empty_view);
		rootView.addView(errorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setLoadingView(rootView);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadDataFromNet();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelThread(bookThread);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		this.jsonList.clear();
		this.jsonList = null;
		this.listAdapter = null;
		this.errorView = null;
	}
	
	/**
	 * Once onDestory is set, every message is dropped with false. WHAT_SHOW_LOADING_VIEW shows the
	 * loading view; every other code hides it first, and only the two sync codes return true.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (onDestory)
			return false;

		boolean re = false;
		if(msg.what == WHAT_SHOW_LOADING_VIEW){
			loading();
			re = true;
		}else {
			disLoading();
			if (msg.what == WHAT_SYNC_PULL_RELOAD) {
				reloadView(msg);
				// A pull reload started the swipe spinner, so its result also stops the spinner.
				if(swipeRefreshLayout!=null){
					swipeRefreshLayout.setRefreshing(false);
				}
				re = true;
			} else if (msg.what == WHAT_SYNC_LOAD_DATA) {
				loadView(msg);
				re = true;
			}
		}
		
		return re;
	}
	
	public SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// When offline, no request is made; the toast and the spinner stop are posted 100 ms
			// later through a Handler on the calling thread.
			if(!ReaderApplication.getInstance().isNetworkConnected()){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						LemonToast.showToast(R.string.network_fail);
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 100);
			}else{
				reloadDataFromNet();
			}
		}
	};
	
	/**
	 * Example: {"result":true,"data":[a,b]} fills jsonList with a and b, shows the list, hides the
	 * error view and returns true. With "data":[] the list is empty and ListView shows emptyView.
	 * With "result" false the list stays cleared, the error view shows and false is returned.
	 */
	public boolean refreshListView(Message message) {
		if(loadingView != null){
			loadingView.setVisibility(View.INVISIBLE);
		}
		// Because the list is cleared first, a failed response also empties it.
		this.jsonList.clear();
		String jsonString = (String) message.obj;
		JSONObject json = JsonUtil.getJSONObject(jsonString);
		boolean listViewShow = false;
		if (JsonUtil.getBoolean(json, "result")) {
			JSONArray jsonAry = JsonUtil.getJSONArray(json, "data");
			if (jsonAry != null && jsonAry.length() > 0) {
				for (int index = 0; index < jsonAry.length(); index++) {
					this.jsonList.add(JsonUtil.getJSONObject(jsonAry, index));
				}
			}

			listViewShow = true;
			listView.setVisibility(View.VISIBLE);
			listView.setEmptyView(emptyView);
			listView.setAdapter(listAdapter);
		}
		if (errorView != null) {
			errorView.setVisibility(listViewShow ? View.INVISIBLE : View.VISIBLE);
		}
		return listViewShow;
	}


	public void loadView(Message msg) {
		this.refreshListView(msg);
	}
	
	private void reloadView(Message msg) {
		this.refreshListView(msg);
	}
	
	public abstract String getRelUrl();
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position counts header views, so with one header a tap at position 2 reads jsonList
		// index 1.
		int dataPosition = position - this.listView.getHeaderViewsCount();
		int bookId = JsonUtil.getInt(this.jsonList.get(dataPosition), "bookId");
		openBook(bookId);
	}
	
	public void open(Book book){
		// Does nothing once the fragment is detached or when the book is null, so no intent is
		// built without an activity.
		if(this.isAdded() && book != null){
			Intent intent = new Intent(this.getActivity(), BookDetailActivity.class);
			Bundle data = new Bundle();
			data.putSerializable("book", book);
			intent.putExtras(data);
			startActivity(intent);
		}
	}
	
	/**
	 * An empty relative URL starts no request and shows no loading view. Each call replaces
	 * syncThread with a new thread that reports WHAT_SYNC_LOAD_DATA.
	 */
	public void loadDataFromNet() {
		if (onDestory)
			return;
		String relUrl = getRelUrl();
		if (StringUtil.strNotNull(relUrl)) {
			this.syncThread = new StringSyncThread(handler, relUrl, WHAT_SYNC_LOAD_DATA, isUseCache());
			this.syncThread.execute();
			if(showLoadingWhileLoading){
				this.loading();
			}
		}
	}
	
	public void reloadDataFromNet() {
		if (onDestory)
			return;
		String relUrl = getRelUrl();
		if (StringUtil.strNotNull(relUrl)) {
			// No loading view here, because the swipe spinner is already showing.
			this.syncThread = new StringSyncThread(handler, relUrl, WHAT_SYNC_PULL_RELOAD, isUseCache());
			this.syncThread.execute();
		}
	}
	
	/**
	 * Passed as the last argument of every StringSyncThread; subclasses override this to change
	 * it.
	 */
	public boolean isUseCache() {
		return false;
	}
	
	
	public boolean showLoading(){
		return true;
	}
	
	private String getBookUrl(int bookId) {
		return NetUtil.getBookRelUrl(bookId);
	}
	
	public Book getBookById(int bookId){
		return null;
	}
	
	public void openBook(int bookId){
		Intent intent = new Intent(this.getActivity(), BookDetailActivity.class);
		intent.putExtra("bookId", bookId);
		startActivity(intent);
	}
	
	public void openComic(int comicId){
		Intent intent = new Intent(getActivity(), ComicDetailActivity.class);
		intent.putExtra("comicId", comicId);
		startActivity(intent);
	}

	/**
	 * Tags 1 to 5 choose the target. Tag 2 opens ComicLiberaryActivity with no extras; the others
	 * open ComicRankActivity with a rankType, layoutType and title. For example, tag 3 gives
	 * rankType 21 and layoutType 2, and only tag 1 asks for rank numbers.
	 */
	public void openComicPart(int tag){
		Intent intent = null;
		switch (tag){
			case 1:
				intent = new Intent(getActivity(), ComicRankActivity.class);
				intent.putExtra("rankType", 20);
				intent.putExtra("layoutType", 1);
				intent.putExtra("rankName", "排行");
				intent.putExtra("showRankNum", true);
				break;
			case 2:
				intent = new Intent(getActivity(), ComicLiberaryActivity.class);
				break;
			case 3:
				intent = new Intent(getActivity(), ComicRankActivity.class);
				intent.putExtra("rankType", 21);//免费
				intent.putExtra("layoutType", 2);
				intent.putExtra("rankName", "免费");
				break;
			case 4:
				intent = new Intent(getActivity(), ComicRankActivity.class);
				intent.putExtra("rankType", 22);//完本
				intent.putExtra("layoutType", 1);
				intent.putExtra("rankName", "完本");
				break;
			case 5:
				intent = new Intent(getActivity(), ComicRankActivity.class);
				intent.putExtra("rankType", 23);//改编专区
				intent.putExtra("layoutType", 2);
				intent.putExtra("rankName", "黑岩小说改编专区");
				break;
		}
		startActivity(intent);
	}
	
	/**
	 * FLAG_NOT_TOUCHABLE stops the whole window from receiving touches until enableClick clears
	 * it, which onBack also does. Both methods do nothing when the fragment has no activity or
	 * window.
	 */
	public void disableClick(){
		if(this.getActivity() != null && this.getActivity().getWindow() != null){
			this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}
	public void enableClick(){
		if(this.getActivity() != null && this.getActivity().getWindow() != null){
			this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}
	
	/**
	 * Retry from the error view: shows the loading view and hides the error view, then runs the
	 * same load as the first one. It relies on both views existing, as set up in onCreateView.
	 */
	@Override
	public void clickRefresh() {
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.INVISIBLE);
		loadDataFromNet();
	}
	
	
	/**
	 * A cache color hint of 0 is transparent, so scrolling does not paint a solid background.
	 * Styles other than the two shown leave the list otherwise unchanged.
	 */
	public void setListViewStyle(int style){
		listView.setCacheColorHint(0);
		if (style == STYLE_LIGHT_BROWN) {
			listView.setBackgroundResource(R.color.white);
			listView.setDivider(getResources().getDrawable(R.color.home_recommend_bg));
			listView.setSelector(getResources().getDrawable(R.color.home_recommend_bg));
			listView.setDividerHeight(1);
		}else if(style == STYLE_WHITE){
			listView.setDivider(null);
			listView.setBackgroundResource(R.color.white);
			listView.setSelector(getResources().getDrawable(R.drawable.selector_white));
		}
	}
	
	/**
	 * Acts only while the loading view is visible. It then cancels bookThread on a separate
	 * thread, bumps openBookVersion, restores touches, hides the loading view and returns true;
	 * otherwise it returns false and changes nothing.
	 */
	public boolean onBack(){
		boolean re = false;
		if (!onDestory && loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					cancelThread(bookThread);
				}
			}).start();
			openBookVersion++;
			enableClick();
			loadingView.setVisibility(View.INVISIBLE);
			re = true;
		}
		return re;
	}
	
	
	/**
	 * ACTION_VIEW on the parsed URL lets the system choose an app to open it, so no download
	 * happens in this class.
	 */
	public void downLoadApk(String downloadUrl){
		Uri uri = Uri.parse(downloadUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	public void showWeb(String url){
		showWeb(url, null);
	}
	
	/**
	 * Does nothing when the fragment is detached. The title extra is added only when non-empty, so
	 * otherwise LotteryActivity gets no "title" key.
	 */
	public void showWeb(String url, String title){
		if(this.isAdded()){
			Intent  intent = new Intent();
			intent.putExtra("loadUrl", url);
			if(StringUtil.strNotNull(title)){
				intent.putExtra("title", title);
			}
			intent.setClass(getActivity(), LotteryActivity.class);
			startActivity(intent);
		}
	}
	
}
