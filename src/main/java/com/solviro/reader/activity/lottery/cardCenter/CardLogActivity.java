/*
 * Fetches the user's lottery history once when the screen is created and shows it through
 * CardLogAdapter. handleMessage copies the returned items into a new list and sets a new adapter
 * on each reply; with a false status or no items the list shows empty rows.
 */
package com.solviro.reader.activity.lottery.cardCenter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取抽奖的记录
 * 
 */
public class CardLogActivity extends BaseFragmentActivity {
	private ListView logListView;
	private CardLogAdapter adapter;
	StringSyncThread cardLogThread;
	private final int WHAT_CARD_LOG = 47;
	private List<JSONObject> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_log);
		View rootView = findViewById(R.id.root);
		View toolbar = findViewById(R.id.toolbar);
		setToolBarHeight(rootView, toolbar, "抽奖记录", false);
		logListView = (ListView) findViewById(R.id.card_LogList);
		loadData();
	}

	// 加载数据 获取抽奖记录
	private void loadData() {
		// The request carries no user id in its path; the reply comes back to handleMessage under
		// WHAT_CARD_LOG.
		cardLogThread = new StringSyncThread(handler,Constants.ANDROID_URL_CARD
				+ "/user/log", WHAT_CARD_LOG);
		cardLogThread.execute();
	}

	@Override
	public boolean handleMessage(Message msg) {
		String content = (String) msg.obj;
		JSONObject json = JsonUtil.getJSONObject(content);
		switch (msg.what) {
		case WHAT_CARD_LOG:
			// Rebuilt on every reply, so a false status still gives an empty list rather than
			// keeping old rows.
			list = new ArrayList<JSONObject>();
			if (JsonUtil.getBoolean(json, "status")) {
				LogUtil.logi("cardloglog", json.toString());
				JSONObject rf = JsonUtil.getJSONObject(json, "rf");
				JSONArray items = JsonUtil.getJSONArray(rf, "items");
				if (items != null && items.length() != 0) {
					for (int i = 0; i < items.length(); i++) {
						JSONObject jsonObject = JsonUtil.getJSONObject(items,i);
						list.add(jsonObject);
					}
				}
			}
			// A fresh adapter is set even when the list is empty.
			adapter = new CardLogAdapter(this, list);
			logListView.setAdapter(adapter);
			break;
		}
		return super.handleMessage(msg);
	}
}
