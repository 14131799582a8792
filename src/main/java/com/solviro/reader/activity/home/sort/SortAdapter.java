/*
 * Binds each category JSON object to a row showing its "name", a count line built from "value",
 * and up to three cover thumbnails taken from the "iconUrlSmall" of the entries in its "list"
 * array. Rows are recycled: the first inflation stores a ViewHolder in the view's tag, and later
 * calls reuse it. Because every image view is rewritten on each call, a recycled row never keeps
 * covers from the row it showed before.
 */
package com.solviro.reader.activity.home.sort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SortAdapter extends ArrayAdapter<JSONObject> {

    /**
     * Layout inflated for each new row; the same id is passed to the ArrayAdapter super
     * constructor.
     */
    private int resourceId;

    public SortAdapter(Context context, int resource, List<JSONObject> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject json = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            // The holder fields map to the layout ids in reverse order: cover1 holds sort_cover_3
            // and cover3 holds sort_cover_1.
            viewHolder.imageView_cover1 = (ImageView) convertView.findViewById(R.id.imageView_sort_cover_3);
            viewHolder.imageView_cover2 = (ImageView) convertView.findViewById(R.id.imageView_sort_cover_2);
            viewHolder.imageView_cover3 = (ImageView) convertView.findViewById(R.id.imageView_sort_cover_1);
            viewHolder.textView_sort = (TextView) convertView.findViewById(R.id.name);
            viewHolder.textView_count = (TextView) convertView.findViewById(R.id.number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textView_sort.setText(JsonUtil.getString(json, "name"));
        // Builds "共" + value + "册"; for example, a value of 8 gives "共8册".
        viewHolder.textView_count.setText("共" + JsonUtil.getString(json, "value") + "册");

        JSONArray array = JsonUtil.getJSONArray(json, "list");
        if (array != null && array.length() > 0) {
            int length = array.length();
            // With fewer than three entries, URLs are repeated so all three slots are filled. One
            // entry fills all three; two entries give url1, url2, url2.
            if (length == 1) {
                String url = JsonUtil.getString(JsonUtil.getJSONObject(array, 0), "iconUrlSmall");
                ImageLoader.getInstance().displayImage(url, viewHolder.imageView_cover1, ImageLoaderOptUtils.getBookCoverOpt());
                ImageLoader.getInstance().displayImage(url, viewHolder.imageView_cover2, ImageLoaderOptUtils.getBookCoverOpt());
                ImageLoader.getInstance().displayImage(url, viewHolder.imageView_cover3, ImageLoaderOptUtils.getBookCoverOpt());
            } else if (length == 2) {
                String url1 = JsonUtil.getString(JsonUtil.getJSONObject(array, 0), "iconUrlSmall");
                String url2 = JsonUtil.getString(JsonUtil.getJSONObject(array, 1), "iconUrlSmall");
                ImageLoader.getInstance().displayImage(url1, viewHolder.imageView_cover1, ImageLoaderOptUtils.getBookCoverOpt());
                ImageLoader.getInstance().displayImage(url2, viewHolder.imageView_cover2, ImageLoaderOptUtils.getBookCoverOpt());
                ImageLoader.getInstance().displayImage(url2, viewHolder.imageView_cover3, ImageLoaderOptUtils.getBookCoverOpt());
            } else {
                String url1 = JsonUtil.getString(JsonUtil.getJSONObject(array, 0), "iconUrlSmall");
                String url2 = JsonUtil.getString(JsonUtil.getJSONObject(array, 1), "iconUrlSmall");
                String url3 = JsonUtil.getString(JsonUtil.getJSONObject(array, 2), "iconUrlSmall");
                ImageLoader.getInstance().displayImage(url1, viewHolder.imageView_cover1, ImageLoaderOptUtils.getBookCoverOpt());
                ImageLoader.getInstance().displayImage(url2, viewHolder.imageView_cover2, ImageLoaderOptUtils.getBookCoverOpt());
                ImageLoader.getInstance().displayImage(url3, viewHolder.imageView_cover3, ImageLoaderOptUtils.getBookCoverOpt());
            }
        } else {
            // A missing or empty "list" falls back to the default cover in all three slots,
            // overwriting any image left on a recycled row.
            viewHolder.imageView_cover1.setImageResource(R.drawable.default_cover);
            viewHolder.imageView_cover2.setImageResource(R.drawable.default_cover);
            viewHolder.imageView_cover3.setImageResource(R.drawable.default_cover);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView imageView_cover1;
        ImageView imageView_cover2;
        ImageView imageView_cover3;
        TextView textView_sort;
        TextView textView_count;
    }

}
