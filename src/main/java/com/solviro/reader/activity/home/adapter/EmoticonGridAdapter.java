/*
 * An ArrayAdapter for an emoticon grid. The EmoticonType passed to the constructor picks one of
 * three cell layouts for every cell, and getView fills each cell's name and image from its
 * EnumEmoticon.
 */
package com.solviro.reader.activity.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.dic.EnumEmoticon;

import java.util.List;

public class EmoticonGridAdapter extends ArrayAdapter<EnumEmoticon> {

    private EnumEmoticon.EmoticonType emojiconType;

    public EmoticonGridAdapter(Context context, int textViewResourceId, List<EnumEmoticon> objects,EnumEmoticon.EmoticonType emoticonType) {
        super(context, textViewResourceId, objects);
        this.emojiconType = emoticonType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // BIG and BIGGER have their own cell layouts; every other type, including null, uses
            // the standard expression cell.
            if (emojiconType == EnumEmoticon.EmoticonType.BIG) {
                convertView = View.inflate(getContext(), R.layout.emoticon_row_big_expression, null);
            } else if (emojiconType == EnumEmoticon.EmoticonType.BIGGER) {
                convertView = View.inflate(getContext(), R.layout.emoticon_row_bigger_expression, null);
            } else {
                convertView = View.inflate(getContext(), R.layout.emoticon_row_expression, null);
            }
        }
        // Child views are looked up on every call with no holder cache. tv_name may be missing
        // from a layout, so textView is null-checked, but iv_expression must exist.
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
        TextView textView = (TextView) convertView.findViewById(R.id.tv_name);
        EnumEmoticon emoji = getItem(position);
        if (textView != null && emoji.getDesc() != null) {
            textView.setText(emoji.getDesc());
        }

        // The entry whose description equals EnumEmoticon.DELETE shows the delete icon. For other
        // entries, a resId of 0 leaves the ImageView as it is.
        if (EnumEmoticon.DELETE.equals(emoji.getDesc())) {
            imageView.setImageResource(R.drawable.delete_expression);
        } else {
            if (emoji.getResId() != 0) {
                imageView.setImageResource(emoji.getResId());
            }
        }
        return convertView;
    }

}
