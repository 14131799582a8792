/*
 * Adapts a list of bought-book JSON objects to grid cells that show a name, a cover and an overdue
 * badge. The one isOverdue flag given at construction applies to every cell. Cells are recycled
 * through a ViewHolder kept in each view's tag.
 */
package com.solviro.reader.activity.lottery.discount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.JsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class GridViewAdapterDiscountBought extends BaseAdapter {
    private LayoutInflater inflater;
    private boolean isOverdue;
    private List<JSONObject> list;
    private Context context;

    public GridViewAdapterDiscountBought(Context context, List<JSONObject> list, boolean isOverdue) {
        this.context = context;
        this.list = list;
        this.isOverdue = isOverdue;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the position times 100, so position 3 gives 300.
        return position * 100;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject discountJson = list.get(position);
        ViewHolder viewHolder = null;
        // Only fresh views run findViewById; recycled views take their holder back from the tag
        // set here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_discount_book_bought, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textView_name = (TextView) convertView.findViewById(R.id.book_name);
            viewHolder.imageView_cover = (ImageView) convertView.findViewById(R.id.img_book_cover);
            viewHolder.imageView_overdue = (ImageView) convertView.findViewById(R.id.status_overdue);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String name = JsonUtil.getString(discountJson, "name");
        viewHolder.textView_name.setText(name);

        String coverUrl = JsonUtil.getString(discountJson, "cover");
        // Relative cover paths get a fixed host prefix, so "/a.jpg" becomes that host followed by
        // "/a.jpg". Values starting with "http", which includes https, and null values pass
        // through unchanged.
        if (coverUrl != null && !coverUrl.startsWith("http")) {
            coverUrl = "https://img.cdn.example" + coverUrl;
        }
        ImageLoader.getInstance().displayImage(coverUrl, viewHolder.imageView_cover);
        // Visibility is set on every bind, so a recycled cell never keeps a badge state from an
        // earlier bind.
        viewHolder.imageView_overdue.setVisibility(isOverdue ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        TextView textView_name;
        ImageView imageView_cover;
        ImageView imageView_overdue;
    }

}
