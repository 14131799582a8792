/*
 * Supplies the six category rows for the activity's type panel, each row an icon and a label, and
 * reuses row views through a holder stored in the view's tag.
 */
package com.solviro.reader.activity.setting.Hooked;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ReadTypeAdapter extends BaseAdapter {

    /**
     * Order matters: HookedReadActivity sends position i as category i+1, so reordering changes
     * which list each label loads.
     */
    List<String> list = new ArrayList<String>(Arrays.asList("悬疑", "社会", "游戏", "科幻", "玄幻", "古言"));
    LayoutInflater inflater;

    public ReadTypeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TypeViewHolder h = null;
        // A new row is inflated only when no recycled view is offered. Otherwise its holder is
        // read back from the tag set here.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_hooked_read_item2, null);
            h = new TypeViewHolder();
            h.typeImg = (ImageView) view.findViewById(R.id.item2_img);
            h.typeText = (TextView) view.findViewById(R.id.item2_text);
            view.setTag(h);
        } else {
            h = (TypeViewHolder) view.getTag();
        }
        // type icons are consecutive drawable ids following a fixed base id
        h.typeImg.setBackgroundResource((2130837894 + (i + 1)));
        // Both the icon and the label are reset on every call, because a recycled row still
        // carries the previous position's content.
        h.typeText.setText(list.get(i));
        return view;
    }

    /**
     * Caches the row's two child views so that findViewById runs once per inflated row.
     */
    class TypeViewHolder {
        ImageView typeImg;
        TextView typeText;
    }

}
