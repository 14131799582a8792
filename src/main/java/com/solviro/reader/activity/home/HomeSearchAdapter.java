/*
 * Row adapter for home search results that reuses BaseHomeAdapter's rows and hides each row's
 * title arrow icon, using INVISIBLE rather than GONE so the row keeps its spacing.
 */
package com.solviro.reader.activity.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseHomeAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 * @description 搜索适配器
 */
public class HomeSearchAdapter extends BaseHomeAdapter {

	/**
	 * 继承父类的构造方法
	 */
	public HomeSearchAdapter(Context context, int resourceItem, int resourceHeader, List<JSONObject> objects) {
		super(context, resourceItem, resourceHeader, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ImageView titleIconArrow = (ImageView) view.findViewById(R.id.title_icon_arrow);
		// Rows that lack the arrow view are returned unchanged.
		if (titleIconArrow != null) {
			titleIconArrow.setVisibility(View.INVISIBLE);
		}
		return view;
	}
	

}
