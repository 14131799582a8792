/*
 * Shows a grid or list of category entries, each a JSON object whose "desc" text and optional
 * image fill one row. A tap on a row hands that entry's "value" and description to the listener
 * registered through setComicLibItemListener. If no listener is set, taps do nothing.
 */
package com.solviro.reader.activity.comicDetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.JsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class ComicLiberaryAdapter extends RecyclerView.Adapter<ComicLiberaryAdapter.ViewHolder1> {

    private Context context;
    private List<JSONObject> list = new ArrayList<>();
    private ComicLibItemClickListener libItemListener;

    public ComicLiberaryAdapter(Context context, List<JSONObject> list) {
        this.context = context;
        // The caller's list is kept by reference rather than copied. Changes the caller makes to
        // it appear once the caller calls notifyDataSetChanged.
        this.list = list;
    }

    @Override
    public ViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_comic_liberary_item, null);
        return new ViewHolder1(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder1 holder, int position) {
        // These values are final so the click listener below can capture them. A tap then reports
        // the entry that was bound to this row at bind time.
        final String sortText = JsonUtil.getString(list.get(position), "desc");
        String imgUrl = JsonUtil.getString(list.get(position), "imgUrl");
        final int value = JsonUtil.getInt(list.get(position), "value");
        holder.comicSort.setText(sortText);
        // When the application's showImage() is false, no image is requested at all. The row keeps
        // whatever image the recycled view last showed.
        if (ReaderApplication.getInstance().showImage()) {
            // A URL that contains "http" anywhere is used as it is. Anything else is treated as a
            // path and prefixed with the fixed image host, so "/a.png" becomes that host followed
            // by "/a.png".
            imgUrl = imgUrl.contains("http") ? imgUrl : "https://img.cdn.example" + imgUrl;
            ImageLoader.getInstance().displayImage(imgUrl, holder.comicSortImg);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, not when the row is bound. A listener
                // set after binding still receives the taps.
                if (libItemListener != null) {
                    libItemListener.libItemClick(value, sortText);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder1 extends RecyclerView.ViewHolder {
        TextView comicSort;
        ImageView comicSortImg;

        public ViewHolder1(View itemView) {
            super(itemView);
            comicSort = (TextView) itemView.findViewById(R.id.comic_liberary_txt);
            comicSortImg = (ImageView) itemView.findViewById(R.id.comic_liberary_img);
        }
    }


    public interface ComicLibItemClickListener {
        void libItemClick(int type, String desc);
    }

    public void setComicLibItemListener(ComicLibItemClickListener listener) {
        this.libItemListener = listener;
    }
}
