/*
 * Adapts a list of JSON book-purchase records to rows of list_item_book_consume. Each row's five
 * text views are cached in a ViewHolder stored as the view's tag, so recycled rows skip lookups. A
 * row shows the purchase date and year, the book name, the chapter count and the price.
 */
package com.solviro.reader.activity.setting.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.DateUtils;
import com.solviro.reader.util.JsonUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ListAdapterBookConsume extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<JSONObject> list;

    public ListAdapterBookConsume(Context context, List<JSONObject> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never asks getView for a row.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.list_item_book_consume, viewgroup, false);
            viewHolder.textView_date = (TextView) view.findViewById(R.id.textView_consume_date);
            viewHolder.textView_year = (TextView) view.findViewById(R.id.textView_consume_year);
            viewHolder.textView_name = (TextView) view.findViewById(R.id.textView_consume_name);
            viewHolder.textView_count = (TextView) view.findViewById(R.id.textView_consume_count);
            viewHolder.textView_money = (TextView) view.findViewById(R.id.textView_consume_money);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        JSONObject object = list.get(position);
        // createTime is read as epoch milliseconds and formatted twice: a purchase on day 5 of
        // month 3 shows "03.05" and, separately, the four-digit year followed by 年.
        long time = JsonUtil.getLong(object, "createTime");
        Date date = new Date(time);
        String date_s = DateUtils.format(date, "MM.dd");
        String year_s = DateUtils.format(date, "yyyy年");
        viewHolder.textView_date.setText(date_s);
        viewHolder.textView_year.setText(year_s);
        // The book name is wrapped in 《》 and the count in 共购买…章, while the price is shown as its
        // raw string, without a sign or colour.
        viewHolder.textView_name.setText("《"+JsonUtil.getString(object, "bookName")+"》");
        viewHolder.textView_count.setText("共购买"+JsonUtil.getInt(object, "count")+"章");
        viewHolder.textView_money.setText(JsonUtil.getString(object, "price"));

        return view;
    }

    private class ViewHolder {

        private TextView textView_date;
        private TextView textView_year;
        private TextView textView_name;
        private TextView textView_count;
        private TextView textView_money;
    }
}
