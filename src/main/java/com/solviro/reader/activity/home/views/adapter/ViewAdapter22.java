/*
 * Feeds one grid section of a vlayout home page with the book entries that BookUtils parses out of
 * a BaseShelf. The constructor or setData fills bookList, onCreateLayoutHelper lays the items out
 * in two columns, and onBindViewHolder fills each cell with name, latest chapter and cover. The
 * bookId written to each item view's tag during binding is what the click handler later reads and
 * passes to the OnShelfViewClickListener, so a click is routed to whichever book the view was last
 * bound to.
 */
package com.solviro.reader.activity.home.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.solviro.reader.R;
import com.solviro.reader.activity.home.BookUtils;
import com.solviro.reader.activity.home.views.OnShelfViewClickListener;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class ViewAdapter22 extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private BaseShelf baseShelf;
    private List<JSONObject> bookList;
    private OnShelfViewClickListener onShelfViewClickListener;

    public ViewAdapter22(Context context, BaseShelf baseShelf, OnShelfViewClickListener onShelfViewClickListener) {
        this.context = context;
        this.baseShelf = baseShelf;
        this.onShelfViewClickListener = onShelfViewClickListener;
        // Parsed once here; later refreshes reuse this same list instance through setData instead
        // of replacing it.
        bookList = BookUtils.ParseObjectListFromJsonArray(baseShelf);
    }


    /**
     * Replaces the shown books in place: clears the current list, appends the freshly parsed
     * entries, then asks the RecyclerView to rebind every item. If parsing yields null, the
     * section is left empty.
     */
    public void setData(BaseShelf baseShelf) {
        this.baseShelf = baseShelf;
        bookList.clear();
        List<JSONObject> comicList = BookUtils.ParseObjectListFromJsonArray(baseShelf);
        if (comicList != null) {
            bookList.addAll(comicList);
        }
        notifyDataSetChanged();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Two books per row; the margins of 18, 2 and 18 are converted with DensityUtil.dip2px
        // before being applied.
        GridLayoutHelper layoutHelper = new GridLayoutHelper(2);
        layoutHelper.setMarginLeft(DensityUtil.dip2px(context, 18));
        layoutHelper.setMarginRight(DensityUtil.dip2px(context, 2));
        layoutHelper.setMarginBottom(DensityUtil.dip2px(context, 18));
        return layoutHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(context).inflate(R.layout.layout_22, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShelfViewClickListener != null) {
                    // The tag is the Integer bookId stored in onBindViewHolder, so one recycled
                    // view reports whichever book it currently shows.
                    onShelfViewClickListener.onComicViewItemClick((Integer) view.getTag());
                }
            }
        });
        return new ViewHolder1(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports 22, so all items of this section share one holder type and
        // layout.
        return 22;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject comic = bookList.get(position);
        if (comic != null) {
            String name = JsonUtil.getString(comic, "bookName");
            String imgUrl = JsonUtil.getString(comic, "iconUrlMedium");
            // The chapter name is nested one level down, inside the lastChapter object.
            String updateChapter = JsonUtil.getString(JsonUtil.getJSONObject(comic, "lastChapter"), "name");
            int comicId = JsonUtil.getInt(comic, "bookId");
            ViewHolder1 holder1 = (ViewHolder1) holder;
            // Stored as an Integer (autoboxed) so the cast in the click handler matches.
            holder1.itemView.setTag(comicId);
            holder1.bookName.setText(name);
            holder1.lastChapter.setText("更新至" + updateChapter);
            ImageLoader.getInstance().displayImage(imgUrl, holder1.imageView, ImageLoaderOptUtils.getComicCoverOpt());
        }


    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return bookList == null ? 0 : bookList.size();
    }

    private class ViewHolder1 extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView bookName;
        TextView lastChapter;

        public ViewHolder1(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.comic_cover);
            bookName = (TextView) itemView.findViewById(R.id.book_name);
            lastChapter = (TextView) itemView.findViewById(R.id.comic_progress);
        }
    }
}
