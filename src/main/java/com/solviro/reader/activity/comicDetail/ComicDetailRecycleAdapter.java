/*
 * Feeds a RecyclerView from chapter JSON objects: onCreateViewHolder inflates a cell, and its
 * holder finds the name view once. onBindViewHolder sets the name and a click handler carrying the
 * chapter's id, and the listener set by setOnDetailItemListener receives the tap. A null list
 * gives no cells.
 */
package com.solviro.reader.activity.comicDetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * The chapter grid of the comic detail screen: one cell a chapter, named; a tap reports its id.
 */
public class ComicDetailRecycleAdapter extends RecyclerView.Adapter<ComicDetailRecycleAdapter.ChapterHolder> {

    private List<JSONObject> chapterList;
    private LayoutInflater inflater;
    private OnDetailRecycleItemListener listener;

    public ComicDetailRecycleAdapter(Context context, List<JSONObject> chapterList) {
        this.chapterList = chapterList;
        inflater = LayoutInflater.from(context);
    }

    public void setOnDetailItemListener(OnDetailRecycleItemListener listener) {
        this.listener = listener;
    }

    @Override
    public ChapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChapterHolder(inflater.inflate(R.layout.comic_detail_chapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ChapterHolder holder, int position) {
        JSONObject chapter = chapterList.get(position);
        // Read once per bind and kept final, so the handler reports the id of the chapter bound to
        // this cell at that time; a rebind replaces the handler.
        final int id = JsonUtil.getInt(chapter, "id");
        holder.name.setText(JsonUtil.getString(chapter, "name"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so a listener set after binding still
                // gets the taps; with none set, the tap does nothing.
                if (listener != null) {
                    listener.OnChapterItemClick(id);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return chapterList == null ? 0 : chapterList.size();
    }

    static class ChapterHolder extends RecyclerView.ViewHolder {
        TextView name;

        ChapterHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.textView);
        }
    }

    public interface OnDetailRecycleItemListener {
        void OnChapterItemClick(int id);

        void OnRecomComicItemClick();
    }
}
