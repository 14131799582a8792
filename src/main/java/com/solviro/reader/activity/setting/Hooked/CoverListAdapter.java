/*
 * Backs a list of chapters held as JSON objects, one row per object in list order. Each row shows
 * the chapter name, a number taken from the row's position, and a read status. The status comes
 * from a BookmarkService lookup by chapter id, repeated every time the row is bound. Rows are
 * recycled through a ViewHolder stored in the view's tag.
 */
package com.solviro.reader.activity.setting.Hooked;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.model.domain.HookedBookmark;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

class CoverListAdapter extends BaseAdapter {

    LayoutInflater inflater;
    /**
     * Held by reference as passed in, so the owner's later changes show here after
     * notifyDataSetChanged.
     */
    List<JSONObject> chapterList;

    public CoverListAdapter(Context context, List<JSONObject> list) {
        chapterList = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return chapterList.size();
    }

    @Override
    public Object getItem(int position) {
        return chapterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the chapter.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject chapter = chapterList.get(position);
        ViewHolder viewHolder = null;
        // A row is inflated only when no recycled view is offered, and its holder caches the three
        // findViewById results for later binds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_hooked_detail_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.chapterNo = (TextView) convertView.findViewById(R.id.chapter_num);
            viewHolder.chapterName = (TextView) convertView.findViewById(R.id.chapter_name);
            viewHolder.chapterStatus = (TextView) convertView.findViewById(R.id.chapter_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String chapterName = JsonUtil.getString(chapter, "name");
        viewHolder.chapterName.setText(chapterName);
        // The number comes from the row position plus one, not from the chapter data. Position 0
        // shows chapter 1.
        viewHolder.chapterNo.setText("第"+(position+1)+"章");

        int chapterId = JsonUtil.getInt(chapter, "id");
        HookedBookmark bookmark = BookmarkService.getHookedBookmark(chapterId);
        // Stays 0 when there is no bookmark, so the branch below also tests bookmark for null to
        // tell "no bookmark" apart from "stored 0".
        int record = 0;
        if (bookmark !=  null) {
            record = bookmark.getProgress();
        }
        // A stored progress of 0 (a chapter opened but not read on) shows 1%; no bookmark shows
        // unread.
        if (record != 0) {
            viewHolder.chapterStatus.setText("已读"+record+"%");
        } else if (bookmark != null){
            viewHolder.chapterStatus.setText("已读"+1+"%");
        } else {
            viewHolder.chapterStatus.setText("未读");
        }
        return convertView;
    }

    class ViewHolder {
        TextView chapterName;
        TextView chapterNo;
        TextView chapterStatus;
    }
}
