/*
 * Turns a list of JSONObjects into two kinds of ListView rows. Entries whose "group" flag is true
 * become header rows built from resourceHeader and show their "name"; the rest become book rows
 * built from resourceItem. Book rows keep their child views in a ViewCache stored in the row's
 * tag, so a recycled row skips the lookups. renderContentToViewHolder then copies JSON fields into
 * those views, falling back to a second key when the first is empty.
 */
package com.solviro.reader.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class BaseHomeAdapter extends ArrayAdapter<JSONObject> {
	protected int resourceItem;
	protected int resourceHeader;

	public BaseHomeAdapter(Context context, int resourceItem, int resourceHeader, List<JSONObject> objects) {
		super(context, resourceItem, objects);
		this.resourceItem = resourceItem;
		this.resourceHeader = resourceHeader;
	}

	/**
	 * resourceHeader stays 0 here, so the list must hold no "group" entries, because those would
	 * need a header layout to inflate.
	 */
	public BaseHomeAdapter(Context context, int resourceItem, List<JSONObject> objects) {
		this(context, resourceItem, 0, objects);
	}

	/**
	 * Both layout ids stay 0, so rows cannot be inflated from them; the inflating methods have to
	 * be overridden before this form is used.
	 */
	public BaseHomeAdapter(Context context, List<JSONObject> objects) {
		this(context, 0, 0, objects);
	}

	/**
	 * Type 0 marks group rows and type 1 marks book rows. Both are below getViewTypeCount's 2, and
	 * ListView only hands back a convertView of the same type, which is what lets setItemView cast
	 * its tag to ViewCache.
	 */
	@Override
	public int getItemViewType(int position) {
		return JsonUtil.getBoolean(this.getItem(position), "group") ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return JsonUtil.getBoolean(this.getItem(position), "group") ? setGroupView(position, convertView, parent)
				: setItemView(position, convertView, parent);
	}
	
	/**
	 * A recycled header view already has the right layout, so only its text is replaced.
	 */
	public View setGroupView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resourceHeader, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.list_item_schedule_header_textview);
		textView.setText(JsonUtil.getString(this.getItem(position), "name"));
		return convertView;
	}
	
	public View setItemView(int position, View convertView, ViewGroup parent) {
		ViewCache holder;
		JSONObject json = this.getItem(position);
		// A fresh view gets its holder once; a recycled view carries the holder stored earlier in
		// its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resourceItem, parent, false);
			holder = initViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewCache) convertView.getTag();
		}
		renderContentToViewHolder(holder, json);
		return convertView;
	}
	
	/**
	 * A null holder or object returns early, leaving whatever a recycled row showed before.
	 */
	public void renderContentToViewHolder(ViewCache holder, JSONObject json) {
		if (holder == null || json == null)
			return;
		String imgUrl = JsonUtil.getString(json, "iconUrlSmall");
		// With images turned off in ReaderApplication, the default cover is set, which also
		// overwrites a cover a recycled row may still show.
		if (ReaderApplication.getInstance().showImage()) {
			ImageLoader.getInstance().displayImage(imgUrl, holder.imageView, ImageLoaderOptUtils.getBookCoverOpt());
		}else{
			holder.imageView.setImageResource(R.drawable.default_cover);
		}

		holder.bookName.setText(JsonUtil.getString(json, "name"));
		// icon_discount is the only optional view: layouts without it give null here and the badge
		// is skipped. For example, isSale true with the other two flags false still shows the
		// badge.
		if (holder.iconDiscount != null) {
			boolean isBale = JsonUtil.getBoolean(json, "isBale");
			boolean isMonthly = JsonUtil.getBoolean(json, "isMonthly");
			boolean isSale = JsonUtil.getBoolean(json, "isSale");
			holder.iconDiscount.setVisibility((isBale || isMonthly || isSale) ? View.VISIBLE : View.GONE);
		}
		holder.rankCountBg.setVisibility(View.INVISIBLE);
		// "iSummary" is read only when StringUtil.strIsNull reports "introduce" empty; the update
		// time falls back from "updateTimeStr" to "showTime" in the same way.
		String intro = JsonUtil.getString(json, "introduce");
		if(StringUtil.strIsNull(intro)){
			intro = JsonUtil.getString(json, "iSummary");
		}
		holder.introduce.setText(intro);
		holder.bookAuthor.setText(JsonUtil.getString(json, "author"));
		String updateTimeStr = JsonUtil.getString(json, "updateTimeStr");
		if(StringUtil.strIsNull(updateTimeStr)){
			updateTimeStr = JsonUtil.getString(json, "showTime");
		}
		holder.finished.setText(JsonUtil.getBoolean(json, "finished") ? "已完结" : "连载中");
		holder.finished.setVisibility(View.VISIBLE);
		String sort = JsonUtil.getString(json, "sort");
		// Visibility is set in both branches because a recycled row keeps the state of its
		// previous item; without the VISIBLE branch, a row once hidden for an empty sort would
		// stay hidden.
		if(StringUtil.strNotNull(sort)){
			holder.sort.setVisibility(View.VISIBLE);
			holder.sort.setText(sort);
		}else{
			holder.sort.setVisibility(View.GONE);
		}
		// Clearing the text when both time keys are empty stops a recycled row from showing the
		// previous book's time.
		if(StringUtil.strNotNull(updateTimeStr)){
			holder.updateTime.setText(updateTimeStr);
		}else{
			holder.updateTime.setText("");
		}
	}
	
	/**
	 * findViewById returns null for ids the layout lacks. Apart from iconDiscount, every view that
	 * renderContentToViewHolder touches must exist in resourceItem. delText is not filled here.
	 */
	public ViewCache initViewHolder(View convertView){
		ViewCache holder = new ViewCache();
		holder.imageView = (ImageView) convertView.findViewById(R.id.book_img);
		holder.bookName = (TextView) convertView.findViewById(R.id.book_name);
		holder.introduce = (TextView) convertView.findViewById(R.id.introduce);
		holder.bookAuthor = (TextView) convertView.findViewById(R.id.book_author);
		holder.updateTime = (TextView) convertView.findViewById(R.id.update_time);
		holder.titleIconArrow = (ImageView) convertView.findViewById(R.id.title_icon_arrow);
		holder.titleIconStatus = (ImageView) convertView.findViewById(R.id.title_icon_status);
		holder.rankCountBg = (TextView) convertView.findViewById(R.id.rank_count_bg);
		holder.notifyNum = (TextView) convertView.findViewById(R.id.notify_num);
		holder.progressText = (TextView) convertView.findViewById(R.id.progress_number);
		holder.limitFree = (ImageView) convertView.findViewById(R.id.limit_free);
		holder.finished = (TextView) convertView.findViewById(R.id.finished);
		holder.sort = (TextView) convertView.findViewById(R.id.sort);
		holder.iconDiscount = (ImageView) convertView.findViewById(R.id.icon_discount);
		return holder;
	}

	/**
	 * Holds a row's child views so each inflated row is searched only once; a field stays null
	 * when its layout lacks that view.
	 */
	public final static class ViewCache {
		public ImageView imageView;
		public TextView bookName;
		public TextView bookAuthor;
		public TextView introduce;
		public TextView updateTime;
		public TextView progressText;
		public ImageView titleIconArrow;
		public ImageView titleIconStatus;
		public ImageView delText;
		public TextView rankCountBg;
		public TextView notifyNum;
		public ImageView limitFree;
		public TextView finished;
		public ImageView iconDiscount;
		public TextView sort;
	}
}
