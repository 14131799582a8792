/*
 * Feeds a list view from chapter JSON objects: getView reuses a given row or inflates one. It then
 * reads name, isVip and isLastChapter through JsonUtil, and shows or hides the VIP image and the
 * notice text for each. A null list counts as empty.
 */
package com.solviro.reader.activity.bookdetail;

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

/**
 * The chapters shown on the book detail screen ({id, name, isVip, isLastChapter}): the name, the
 * VIP mark of a paid chapter and a notice on the latest chapter.
 */
public class ListAdapterChapter extends BaseAdapter {

    private List<JSONObject> chapters;
    private LayoutInflater inflater;

    public ListAdapterChapter(Context context, List<JSONObject> chapters) {
        this.chapters = chapters;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return chapters == null ? 0 : chapters.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chapter_view, parent, false);
        }
        JSONObject chapter = getItem(position);
        ((TextView) convertView.findViewById(R.id.textView)).setText(JsonUtil.getString(chapter, "name"));
        // Both marks are set to VISIBLE or GONE on every call, since a reused row may still show
        // the marks of the chapter it held before.
        convertView.findViewById(R.id.img_chapter_vip).setVisibility(JsonUtil.getBoolean(chapter, "isVip") ? View.VISIBLE : View.GONE);
        TextView notice = (TextView) convertView.findViewById(R.id.text_chapter_current_notice);
        notice.setVisibility(JsonUtil.getBoolean(chapter, "isLastChapter") ? View.VISIBLE : View.GONE);
        // The notice text is the same for every row; only its visibility depends on the chapter.
        notice.setText("最新");
        return convertView;
    }
}
