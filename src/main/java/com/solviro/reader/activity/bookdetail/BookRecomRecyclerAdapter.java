/*
 * Shows recommended books from a JSON list as cover-and-title cells and hands the tapped book's
 * JSON object to a listener. Each bind reads "iconUrlSmall" and "name" from the object at that
 * position. A relative icon path is turned into a full URL on the image host, and the cover is
 * loaded through the shared ImageLoader only when the application allows images. setDisplayList
 * replaces the list, and every later bind, count and click then reads the new one.
 */
package com.solviro.reader.activity.bookdetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class BookRecomRecyclerAdapter extends RecyclerView.Adapter<BookRecomRecyclerAdapter.ViewHolder> {
    private RecomItemClickListener recomItemClickListener;
    private LayoutInflater mInflater;
    private List<JSONObject> displayList;

    public List<JSONObject> getDisplayList() {
        return displayList;
    }

    /**
     * Swapping the list does not itself notify the adapter, so visible cells keep their old
     * content until the RecyclerView rebinds them.
     */
    public void setDisplayList(List<JSONObject> displayList) {
        this.displayList = displayList;
    }

    public BookRecomRecyclerAdapter(Context context, List<JSONObject> displayList) {
        mInflater = LayoutInflater.from(context);
        this.displayList = displayList;
    }

    public void setRecomItemClickListener(RecomItemClickListener recomItemClickListener) {
        this.recomItemClickListener = recomItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the cell take its layout parameters from
        // the RecyclerView without being added to it twice.
        View view = mInflater.inflate(R.layout.list_item_book_detail_recommend2_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.bookImg = (ImageView) view.findViewById(R.id.recommend_book_img);
        viewHolder.bookName = (TextView) view.findViewById(R.id.recommend_book_name);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        String imgUrl = JsonUtil.getString(displayList.get(position), "iconUrlSmall");
        // Unlike the cover check in the bale adapter, only values accepted by
        // StringUtil.strNotNull are prefixed; anything else goes to the loader unchanged.
        if (StringUtil.strNotNull(imgUrl) && !imgUrl.startsWith("http")) {
            imgUrl = "https://img.reader.example" + imgUrl;
        }
        if (ReaderApplication.getInstance().showImage()) {
            ImageLoader.getInstance().displayImage(imgUrl, holder.bookImg, ImageLoaderOptUtils.getBookCoverOpt());
        } else {
            holder.bookImg.setImageResource(R.drawable.default_cover);
        }
        holder.bookName.setText(JsonUtil.getString(displayList.get(position), "name"));
        if (recomItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The JSON object is fetched from the current list at click time, using the
                    // position captured when the cell was bound.
                    recomItemClickListener.RecomItemClick(displayList.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView bookImg;
        TextView bookName;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface RecomItemClickListener {
        void RecomItemClick(JSONObject jsonObject);
    }
}
