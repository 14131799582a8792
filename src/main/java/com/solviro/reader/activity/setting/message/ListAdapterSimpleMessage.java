/*
 * Adapts a list of message JSON objects, all of one EnumMessageType, into recycled rows. getView
 * fills each row from the object's fields and falls back on the type for the title; getItemId
 * takes the JSON id.
 */
package com.solviro.reader.activity.setting.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.dic.EnumMessageType;
import com.solviro.reader.util.DateUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The messages of one type ({id, title, content, createTime, read}): the type's icon, the title
 * (the type's name when it has none), the text, the time and a dot while unread.
 */
public class ListAdapterSimpleMessage extends BaseAdapter {

    private Context context;
    private List<JSONObject> list;
    private EnumMessageType type;

    public ListAdapterSimpleMessage(Context context, List<JSONObject> list, EnumMessageType type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are asked for.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return JsonUtil.getLong(list.get(position), "id");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows have every view reset below; the icon is skipped only when type is null,
        // which holds for all rows alike.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_simple_message, parent, false);
        }
        JSONObject json = list.get(position);
        String title = JsonUtil.getString(json, "title");
        // When StringUtil.strIsNull holds for the title and a type is set, the type's description
        // is shown instead.
        if (StringUtil.strIsNull(title) && type != null) {
            title = type.getDesc();
        }
        long time = JsonUtil.getLong(json, "createTime");
        ImageView icon = (ImageView) convertView.findViewById(R.id.imageView_simple_message_icon);
        if (type != null) {
            icon.setImageResource(type.getIcon());
        }
        ((TextView) convertView.findViewById(R.id.textView_simple_message_title)).setText(title);
        ((TextView) convertView.findViewById(R.id.textView_simple_message_content)).setText(JsonUtil.getString(json, "content"));
        ((TextView) convertView.findViewById(R.id.textView_simple_message_time)).setText(time > 0 ? DateUtils.getDate(new Date(time)) : "");
        // INVISIBLE keeps the dot's space, so read and unread rows line up.
        convertView.findViewById(R.id.view_simple_message_unread).setVisibility(JsonUtil.getBoolean(json, "read") ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }
}
