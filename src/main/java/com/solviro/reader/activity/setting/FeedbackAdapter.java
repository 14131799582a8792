/*
 * Renders a feedback conversation from JSON objects, using one layout for the user's messages and
 * another for the other side's. Each item's "send" flag picks the row type. getView inflates the
 * matching layout only for new views and caches their children in a ViewCache tag. It then fills
 * the body, converting emoticon codes to spans, loads the user's avatar on user rows, and shows a
 * time header when a row comes more than a minute after the one before it.
 */
package com.solviro.reader.activity.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseHomeAdapter;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.DateUtils;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class FeedbackAdapter extends BaseHomeAdapter {

	/**
	 * Holder stored as the row's tag, so a recycled row skips the findViewById calls.
	 */
	public final class ViewCache {
		private RelativeLayout timeLine;
		private ImageView headImageView;
		private TextView textBody;
		private TextView textTime;
	}

	/**
	 * Row type values returned by getItemViewType; ListView needs every such value to be below
	 * getViewTypeCount().
	 */
	private final int ITEM_TYPE_ADMIN = 0;
	private final int ITEM_TYPE_USER = 1;

	private String iconUrl;
	private Bitmap userHead;

	public FeedbackAdapter(Context context,
			List<JSONObject> dataList) {
		super(context, 0, dataList);
		// The stored icon path gets the image server domain prefixed only when
		// StringUtil.strNotNull accepts it.
		iconUrl = ConfigService.getStringValue("userIcon");
		if (StringUtil.strNotNull(iconUrl)){
            iconUrl = Constants.IMG_SERVER_DOMAIN + iconUrl;
        }
		userHead = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.head_pic);
	}

	@Override
	public int getItemViewType(int position) {
		JSONObject jsonObject = getItem(position);
		// A true "send" flag marks the user's own message; anything else is treated as the other
		// side's.
		boolean isAdmin = !JsonUtil.getBoolean(jsonObject, "send");
		return isAdmin ? ITEM_TYPE_ADMIN : ITEM_TYPE_USER;
	}

	@Override
	public int getViewTypeCount() {
		// This must be at least the number of distinct values getItemViewType returns, which is
		// two.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject jsonObject = getItem(position);
		boolean isAdmin = !JsonUtil.getBoolean(jsonObject, "send");
		ViewCache cache = null;
		// Because getItemViewType is overridden, ListView hands back only a recycled view of the
		// same type, so the cached tag always matches the inflated layout.
		if (convertView == null) {
			int type = getItemViewType(position);
			int layoutId = R.layout.feedback_item_admin;
			switch (type) {
			case ITEM_TYPE_ADMIN:
				layoutId = R.layout.feedback_item_admin;
				break;
			case ITEM_TYPE_USER:
				layoutId = R.layout.feedback_item_user;
				break;
			}
			convertView = LayoutInflater.from(getContext()).inflate(layoutId,
					parent, false);
			cache = new ViewCache();
			cache.headImageView = (ImageView) convertView.findViewById(R.id.img_head);
			cache.textBody = (TextView) convertView
					.findViewById(R.id.text_body);
			cache.textTime = (TextView) convertView
					.findViewById(R.id.text_time);
			cache.timeLine = (RelativeLayout) convertView.findViewById(R.id.time_line);
			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}
		// Only user rows with a usable icon URL load a remote image; admin rows keep whatever
		// image their layout provides.
		if (!isAdmin && StringUtil.strNotNull(iconUrl)){
            ImageLoader.getInstance().displayImage(iconUrl, cache.headImageView, ImageLoaderOptUtils.getFeedBackOpt());
        }
		// 内容
		String msg = JsonUtil.getString(jsonObject, "content");
		// SPANNABLE is needed so the emoticon spans produced from the text are drawn as images.
		cache.textBody.setText(EnumEmoticon.textToEmotion(msg, getContext()), TextView.BufferType.SPANNABLE);

		long timeLong = JsonUtil.getLong(jsonObject, "time");
		if (showTime(position, timeLong)) {
			cache.timeLine.setVisibility(View.VISIBLE);
			cache.textTime.setText(DateUtils.getDate(new Date(timeLong)));
		} else {
            cache.timeLine.setVisibility(View.GONE);
        }
		return convertView;
	}

	// 大于一分钟，则认为需要显示时间
	private boolean showTime(int position, long timeLong) {
		// Example: the previous row at time t and this row at t+60000 ms gives 60000 <= 60000, so
		// the header is hidden; at t+60001 it is shown. Row 0 always shows its time.
		int preposition = position - 1;
		if (preposition >= 0) {
			JSONObject preJsonObject = getItem(preposition);
			long pretimeLong = JsonUtil.getLong(preJsonObject, "time");
			long pretimeLong_plus = pretimeLong + 1000 * 60;
			return !(timeLong <= pretimeLong_plus);
		}
		return true;
	}
}
