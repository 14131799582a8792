/*
 * Adapts a list of chapter JSON objects to ListView rows. Each row shows the chapter's "name" and
 * shows a VIP icon when "free" is false. The row whose "id" equals currentchapterId also gets a
 * current-reading notice and orange text. The owning fragment changes that id through
 * setCurrentchapterId and then calls notifyDataSetChanged to repaint.
 */
package com.solviro.reader.activity.comicDetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ComicChapterAdapter extends BaseAdapter {

    /**
     * The constructor replaces this initial list with the caller's list, so adapter and caller
     * share one list object. Changes the caller makes to it appear after notifyDataSetChanged.
     */
    private List<JSONObject> list = new ArrayList<JSONObject>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Chapter id to highlight, compared with each row's "id"; a value that matches no chapter
     * highlights nothing.
     */
    private int currentchapterId ;

    public ComicChapterAdapter(List<JSONObject> list, Context mContext,int currentchapterId) {
        this.list = list;
        this.context = mContext;
        this.currentchapterId = currentchapterId;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Changes only the stored id; rows already drawn keep their old look until the caller calls
     * notifyDataSetChanged.
     */
    public void setCurrentchapterId(int currentchapterId) {
        this.currentchapterId = currentchapterId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        JSONObject obj = list.get(position);
        // A recycled row carries its ViewHolder in the tag, so findViewById runs only once per
        // inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chapter_view, null);
            holder = new ViewHolder();
            holder.chapterName = (TextView) convertView.findViewById(R.id.textView);
            holder.currRead = (TextView) convertView.findViewById(R.id.text_chapter_current_notice);
            holder.updateTime = (TextView) convertView.findViewById(R.id.chapter_show_time);
            holder.isVip = (ImageView) convertView.findViewById(R.id.img_chapter_vip);
            holder.isHongbao = (ImageView)convertView.findViewById(R.id.img_chapter_hongbao);
            holder.disHongbao = (ImageView)convertView.findViewById(R.id.img_chapter_hongbao_dis);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int id = JsonUtil.getInt(obj, "id");
        boolean free = JsonUtil.getBoolean(obj, "free");
        String entityName = JsonUtil.getString(obj,"name");
        // Every visibility and color below is set on each call, in both branches, because a
        // recycled row may still show the state of the chapter it displayed before. For example, a
        // row reused from the current chapter would otherwise keep the notice and the orange
        // color.
        holder.isVip.setVisibility(free?View.GONE:View.VISIBLE);
        // The red-packet icons and the update time are hidden for every row in this list.
        holder.isHongbao.setVisibility(View.GONE);
        holder.disHongbao.setVisibility(View.GONE);
        holder.currRead.setVisibility(currentchapterId == id?View.VISIBLE:View.GONE);
        holder.updateTime.setVisibility(View.GONE);
        holder.chapterName.setText(entityName);
        holder.chapterName.setTextColor(currentchapterId == id?context.getResources().getColor(R.color.orange_main):context.getResources().getColor(R.color.dark3));
        return convertView;
    }

    class ViewHolder{
        TextView chapterName;
        TextView currRead;
        TextView updateTime;
        ImageView isVip;
        ImageView isHongbao;
        ImageView disHongbao;
    }
}
