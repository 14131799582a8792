/*
 * Binds each lottery log entry to a row of three text views. getView inflates the row only when no
 * recycled view is given and caches its views in a LogHolder tag, then fills them from the entry's
 * date, prize and desc strings.
 */
package com.solviro.reader.activity.lottery.cardCenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 抽奖记录（Adpater）拼接内容
 * 
 */
class CardLogAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<JSONObject> list;

	public CardLogAdapter(Context context, List<JSONObject> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject object = list.get(position);
		LogHolder holder;
		if (convertView == null) {
			holder = new LogHolder();
			convertView = inflater.inflate(R.layout.activity_card_log_item, null);
			holder.logTime = (TextView) convertView.findViewById(R.id.log_time);
			holder.logTask = (TextView) convertView.findViewById(R.id.log_task);
			holder.logGift = (TextView) convertView.findViewById(R.id.log_gift);
			convertView.setTag(holder);
		} else {
			holder = (LogHolder) convertView.getTag();
		}
		// All three fields are read as strings, so they are shown as the server sends them.
		String time = JsonUtil.getString(object, "date");
		String gift = JsonUtil.getString(object, "prize");
		String task = JsonUtil.getString(object, "desc");
		// A prize of "20" shows as "20柠檬币".
		holder.logGift.setText(gift + "柠檬币");
		holder.logTime.setText(time);
		holder.logTask.setText(task);
		return convertView;
	}

	/**
	 * Caches the row's three text views so a recycled row needs no new findViewById calls.
	 */
	class LogHolder {
		private TextView logGift, logTask, logTime;// 中奖金额，领取抽奖记录的
													// 方式，获取抽奖的时间
	}
}
