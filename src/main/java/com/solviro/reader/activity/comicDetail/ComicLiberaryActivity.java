/*
 * Loads the comic categories and shows them in a three-column grid; tapping one opens
 * ComicSortActivity with its value and description. onCreate shows the loading view and calls
 * loadData. Its reply arrives in handleMessage, which hides the loading view and appends each
 * entry to the list shared with ComicLiberaryAdapter. A reply whose status is not 1 shows the
 * error view instead, and a retry from that view calls clickRefresh to request again.
 */
package com.solviro.reader.activity.comicDetail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.widget.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicLiberaryActivity extends BaseFragmentActivity implements ComicLiberaryAdapter.ComicLibItemClickListener,
		ErrorView.IErrorViewListener {

	/**
	 * what code that identifies the category reply in handleMessage.
	 */
	public static final int WHAT_COMIC_LIBERARY = 603;
	public static final String TAG = "";
	private ComicLiberaryAdapter adapter;
	private List<JSONObject> list = new ArrayList<>();
	private RecyclerView recyclerView;
	
	private ErrorView errorView;
	private View loadingView;
	
	// 获取分类数据
	private StringSyncThread liberaryThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(true);
		setContentView(R.layout.activity_comic_liberary);
		
		View mRoot = findViewById(R.id.root);
		View topLayout = findViewById(R.id.toolbar);
		this.setToolBarHeight(mRoot, topLayout, "漫画分类", true);
		
		recyclerView = (RecyclerView) findViewById(R.id.comic_liberary_recyview);
		RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
		recyclerView.setLayoutManager(layoutManager);
		
		adapter = new ComicLiberaryAdapter(this, list);
		recyclerView.setAdapter(adapter);
		adapter.setComicLibItemListener(this);
		
		errorView = (ErrorView) findViewById(R.id.error_view);
		// Routes the error view's retry tap to clickRefresh.
		errorView.setListener(this);
		errorView.setVisibility(View.INVISIBLE);
		loadingView = findViewById(R.id.loading_view);
		
		this.setLoadingView(mRoot);
		loading();
		
		loadData();
	}
	
	private void loadData() {
		// Hides the error view before each request, so a retry clears the previous failure.
		errorView.setVisibility(View.GONE);
		liberaryThread = new StringSyncThread(handler, Constants.ANDROID_URL_COMIC + "cartoon/sort/type",
				WHAT_COMIC_LIBERARY);
		liberaryThread.execute(new EnumMethodType[0]);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		String str = (String) msg.obj;
		JSONObject json = JsonUtil.getJSONObject(str);
		disLoading();
		switch (msg.what) {
		case WHAT_COMIC_LIBERARY:
			// Success is status 1 as an int. A successful reply with an empty or missing data
			// array changes nothing and shows no error.
			if(1 == JsonUtil.getInt(json, "status")){
				JSONArray array = JsonUtil.getJSONArray(json, "data");
				if (array != null && array.length() != 0) 
				{
					for(int i = 0; i < array.length(); i ++){
						JSONObject object = JsonUtil.getJSONObject(array, i);
						
						// Appended to the list the adapter reads; the adapter is notified once
						// after the loop.
						list.add(object);
					}
					adapter.notifyDataSetChanged();
				}
			} else {
				errorView.setVisibility(View.VISIBLE);
			}
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void libItemClick(int value, String desc) {
		// Passes the tapped entry's value as sortType and its text as sortName.
		Intent intent = new Intent(this, ComicSortActivity.class);
		intent.putExtra("sortType", value);
		intent.putExtra("sortName", desc);
		startActivity(intent);
	}

	@Override
	public void clickRefresh() {
		loadData();
	}

}
