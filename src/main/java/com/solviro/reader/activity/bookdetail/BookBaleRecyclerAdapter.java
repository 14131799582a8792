/*
 * Displays a list of book JSON objects as cover-and-title cells in a RecyclerView.
 * onCreateViewHolder inflates a cell and caches its two views in the holder, and onBindViewHolder
 * fills them from the JSON at that position. The cover is loaded through the shared ImageLoader
 * only when the application allows images. The caller owns the list passed to the constructor and
 * the adapter reads it directly, so changes to it appear only after the RecyclerView is told to
 * refresh.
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

public class BookBaleRecyclerAdapter extends RecyclerView.Adapter<BookBaleRecyclerAdapter.ViewHolder> {

    /**
     * Read only at bind time, so a listener set after a cell is bound is not attached to that cell
     * until it is bound again.
     */
    private OnRecyclerItemClickListener mOnRecyclerItemClickListener;
    private LayoutInflater mInflater;
    private List<JSONObject> jsonObjectList;

    public BookBaleRecyclerAdapter(Context context, List<JSONObject> relatedBooklist) {
        mInflater = LayoutInflater.from(context);
        jsonObjectList = relatedBooklist;
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener) {
        this.mOnRecyclerItemClickListener = onRecyclerItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item_book_detail_bale_item, null);
        BookBaleRecyclerAdapter.ViewHolder viewHolder = new BookBaleRecyclerAdapter.ViewHolder(view);
        viewHolder.bookImg = (ImageView) view.findViewById(R.id.bale_book_img);
        viewHolder.bookName = (TextView) view.findViewById(R.id.bale_book_name);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        JSONObject jsonObject = jsonObjectList.get(position);
        String url_image = JsonUtil.getString(jsonObject, "cover");
        String bookName = JsonUtil.getString(jsonObject, "name");
        // Any cover that fails StringUtil.strNotNull or lacks an http prefix gets the image host
        // prepended, so a relative path such as "/covers/12.jpg" becomes a full URL on that host.
        if (!(StringUtil.strNotNull(url_image) && url_image.startsWith("http"))) {
            url_image = "https://img.reader.example" + url_image;
        }
        // When images are turned off, a bundled default cover is shown and the image loader is not
        // called for this cell.
        if (ReaderApplication.getInstance().showImage()) {
            ImageLoader.getInstance().displayImage(url_image, holder.bookImg, ImageLoaderOptUtils.getBookCoverOpt());
        } else {
            holder.bookImg.setImageResource(R.drawable.default_cover);
        }
        holder.bookName.setText(bookName);
        if (mOnRecyclerItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       // Reports the position captured when the cell was
                                                       // bound, not one looked up at click time.
                                                       mOnRecyclerItemClickListener.onItemClick(holder.itemView, position);
                                                   }
                                               }

            );
        }
    }

    @Override
    public int getItemCount() {
        return jsonObjectList.size();
    }

    public interface OnRecyclerItemClickListener {
        void onItemClick(View v, int position);

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView bookImg;
        TextView bookName;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
