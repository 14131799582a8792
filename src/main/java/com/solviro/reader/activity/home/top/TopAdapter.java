/*
 * Shows a ranked list built from JSON items, where items flagged "group" act as section headers
 * and the ranks restart after each one. Items flagged "donate" become a "more" button whose label
 * carries the item's "name". All other items use the base adapter's view plus a rank badge from
 * getRank, with ranks 1 to 3 on a highlighted background. View types keep recycled views matched
 * to these three kinds.
 */
package com.solviro.reader.activity.home.top;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseHomeAdapter;
import com.solviro.reader.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class TopAdapter extends BaseHomeAdapter {

    public TopAdapter(Context context, int rootViewId, int defaultPic, List<JSONObject> objects) {
        super(context, rootViewId, defaultPic, objects);
    }

    /**
     * Walks backward from the item before this one and counts items until it reaches a group
     * header or the start of the list. Donate items count too. For [group, a, b, c, d], position 4
     * passes d's three predecessors c, b and a, reaching 4, then stops at the header. Position 0
     * yields 1.
     */
    private int getRank(int position) {
        int index = 1;
        while (--position >= 0) {
            if (JsonUtil.getBoolean(getItem(position), "group")) {
                break;
            } else {
                index++;
            }
        }
        return index;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a header, 1 a donate button and 2 an ordinary item, all below
        // getViewTypeCount's 3. The group flag is tested first, so an item with both flags gets
        // type 0.
        return JsonUtil.getBoolean(getItem(position), "group") ? 0 : JsonUtil.getBoolean(getItem(position), "donate") ? 1 : 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject jsonObject = getItem(position);
        View view;
        if (JsonUtil.getBoolean(jsonObject, "donate")) {
            if (convertView == null) {
                // Only inflated when no recycled view is passed in. Reuse assumes the recycled
                // view is the same button layout.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.top_more_btn, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.text_view);
            textView.setText("查看更多" + JsonUtil.getString(jsonObject, "name") + "作品");
            textView.setVisibility(View.VISIBLE);
            view = convertView;
        } else {
            view = super.getView(position, convertView, parent);
        }
        return view;
    }

    public View setItemMoreView(int position, View view, ViewGroup parent) {
        view = super.setItemView(position, view, parent);
        ViewCache viewCache = (ViewCache) view.getTag();
        TextView textView = viewCache.rankCountBg;
        int index = getRank(position);
        textView.setText(index + "");
        // Rank 3 gets the highlight background and rank 4 the plain one. Visibility is reset so a
        // recycled view always shows the badge.
        textView.setBackgroundResource(index > 3 ? R.drawable.rank_count_bg : R.drawable.rank_count_bg_highlight);
        textView.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public View setItemView(int position, View view, ViewGroup parent) {
        // The tag cast to ViewCache is whatever the base setItemView stored on the view. It must
        // expose rankCountBg.
        view = super.setItemView(position, view, parent);
        ViewCache viewCache = (ViewCache) view.getTag();
        TextView textView = viewCache.rankCountBg;
        int index = getRank(position);
        textView.setText(index + "");
        textView.setBackgroundResource(index > 3 ? R.drawable.rank_count_bg : R.drawable.rank_count_bg_highlight);
        textView.setVisibility(View.VISIBLE);
        return view;
    }
}
