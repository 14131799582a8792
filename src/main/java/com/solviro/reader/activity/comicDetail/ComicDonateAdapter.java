/*
 * Supplies the ranking rows below the top three from the list reference passed in, so entries the
 * activity appends show after notifyDataSetChanged. Each row is bound from one JSON entry: the
 * avatar and name from userVO, the money value, and a rank number offset past the header slots.
 */
package com.solviro.reader.activity.comicDetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class ComicDonateAdapter extends BaseAdapter {

	private Context context;
	private List<JSONObject> list;
	private LayoutInflater inflater;
	
	public ComicDonateAdapter(Context context, List<JSONObject> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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

		JSONObject jsonObj = list.get(position);
		
		viewHolder holder;
		// Rows are inflated once and recycled, and the holder kept in the tag saves the view
		// lookups on reuse.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_item_comic_donate, null);
			holder = new viewHolder();
			holder.donateNum = (TextView) convertView.findViewById(R.id.donate_item_num);
			holder.donateName = (TextView) convertView.findViewById(R.id.donate_item_name);
			holder.donateLevel = (TextView) convertView.findViewById(R.id.donate_item_level);
			holder.donateValue = (TextView) convertView.findViewById(R.id.donate_item_value);
			holder.donateImg = (ImageView) convertView.findViewById(R.id.donate_item_head);
			
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		JSONObject user = JsonUtil.getJSONObject(jsonObj, "userVO");
		String headUrl = JsonUtil.getString(user, "iconUrlSmall");
		
		if (StringUtil.strNotNull(headUrl)) {
			// The "@!us" text is removed from a non-empty path before it is used.
			headUrl = headUrl.replace("@!us", "");
		}

		// A null or absolute URL is kept as it is; any other path gets IMG_SERVER_DOMAIN in front.
		if (headUrl == null || headUrl.startsWith("http")) {

		} else {
			headUrl = Constants.IMG_SERVER_DOMAIN + headUrl;
		}
		if (StringUtil.strNotNull(headUrl)) {
			ImageLoader.getInstance().displayImage(headUrl, holder.donateImg, ImageLoaderOptUtils.getHeaderOpt());

		} else {
			holder.donateImg.setImageResource(R.drawable.head_pic);
		}
		// Offset by 4 because places 1 to 3 sit in the activity's header, so position 0 shows 4.
		int num = position + 4;
		holder.donateNum.setText("" + num);
		holder.donateName.setText("" + JsonUtil.getString(user, "name"));
		holder.donateValue.setText("" + JsonUtil.getInt(jsonObj, "money"));
		
		return convertView;
	}
	
	class viewHolder{
		TextView donateNum;
		TextView donateName;
		TextView donateLevel;
		TextView donateValue;
		ImageView donateImg;
	}
}
