/*
 * Binds a list of plan JSON objects to recycled rows, each showing a name, a price-per-month line,
 * a price button and a recommended badge. The owning screen keeps the same list reference and
 * calls notifyDataSetChanged after changing it. A click on a row's price button goes to the
 * listener set through setOnMonthlyChickListener.
 */
package com.solviro.reader.activity.home.monthly;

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

public class ListAdapterMonthly extends BaseAdapter {
	
	private List<JSONObject> list;
	private Context context;
	
	public ListAdapterMonthly(Context context,List<JSONObject> list) {
		this.list = list;
		this.context = context;
	}
	@Override
	public int getCount() {
		// A null list yields zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private OnMonthlyChickListener onMonthlyChickListener;
	
	public void setOnMonthlyChickListener(OnMonthlyChickListener onMonthlyChickListener) {
		this.onMonthlyChickListener = onMonthlyChickListener;
	}
	
	private static class ViewHolder {
		TextView textView_name;
		TextView textView_desc;
		TextView textView_button;
		TextView textView_recommend;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated, and its views are cached in a ViewHolder tag, only when there is
		// no row to reuse; a reused row gets the holder back from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_monthly, parent,false);
			holder.textView_name = ((TextView) convertView.findViewById(R.id.textView_monthly_name));
			holder.textView_desc = ((TextView) convertView.findViewById(R.id.textView_monthly_desc));
			holder.textView_button = ((TextView) convertView.findViewById(R.id.textView_monthly_buy));
			holder.textView_recommend = ((TextView) convertView.findViewById(R.id.textView_monthly_recommend));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONObject object = list.get(position);
		int discount = JsonUtil.getInt(object, "discount");
		int money = JsonUtil.getInt(object, "money");
		int month = JsonUtil.getInt(object, "intVal");
		// Without a discount the line shows the full price. With one, money is split over intVal
		// using integer division: money 90, intVal 3 and discount 10 give a saving of 10 and 30
		// per month.
		String desc = "无优惠，"+money+"柠檬币 / 月";
		if (discount > 0) {
			desc = "省"+discount+"柠檬币，"+(money/month)+"柠檬币 / 月";
		}
		final boolean flag = JsonUtil.getBoolean(object, "flag");
		holder.textView_name.setText(JsonUtil.getString(object, "desc"));
		holder.textView_desc.setText(desc);
		holder.textView_button.setText(money+"柠檬币");
		holder.textView_recommend.setVisibility(flag ? View.VISIBLE : View.GONE);
		// A new listener is set on every bind, so a recycled button reports the object now at its
		// position. The adapter's listener is read at click time, so a listener set after binding
		// still applies.
		holder.textView_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onMonthlyChickListener != null) {
					onMonthlyChickListener.onMonthlyClick(object);
				}
			}
		});
		return convertView;
	}

	public interface OnMonthlyChickListener {
		public void onMonthlyClick(JSONObject jsonObject);
	}
	
}
