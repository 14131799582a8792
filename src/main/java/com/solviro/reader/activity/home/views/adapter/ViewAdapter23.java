/*
 * Shows parsed shelf books as a three-column grid of cover cells in one vlayout section. The
 * constructor or setData fills bookList, and binding fills name, latest chapter and cover, then
 * stores the bookId as the item view's tag. A click reads that tag and reports it to up to two
 * receivers: the OnShelfViewClickListener given to the constructor and an optional
 * ComicBookItemClickListener set later through setComicItemClickListener. Either receiver may be
 * null and is then skipped.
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

public class ViewAdapter23 extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private BaseShelf baseShelf;
    private List<JSONObject> bookList;
    private OnShelfViewClickListener onShelfViewClickListener;
    /**
     * Optional second receiver of item clicks; stays null until setComicItemClickListener is
     * called.
     */
    private ComicBookItemClickListener comicListener;


    public ViewAdapter23(Context context, BaseShelf baseShelf, OnShelfViewClickListener onShelfViewClickListener) {
        this.context = context;
        this.baseShelf = baseShelf;
        this.onShelfViewClickListener = onShelfViewClickListener;
        bookList = BookUtils.ParseObjectListFromJsonArray(baseShelf);
    }


    /**
     * Clears and refills the existing list rather than swapping it, then triggers a full rebind; a
     * null parse result leaves the grid empty.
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
        // Three books per row; margins of 18, 9 and 18 are converted with DensityUtil.dip2px
        // before being applied.
        GridLayoutHelper layoutHelper = new GridLayoutHelper(3);
        layoutHelper.setMarginLeft(DensityUtil.dip2px(context, 18));
        layoutHelper.setMarginRight(DensityUtil.dip2px(context, 9));
        layoutHelper.setMarginBottom(DensityUtil.dip2px(context, 18));
        return layoutHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_23, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the Integer bookId set during binding.
                if (onShelfViewClickListener != null) {
                    onShelfViewClickListener.onComicViewItemClick((Integer) view.getTag());
                }
                // Both receivers get the same bookId, shelf listener first; because the field is
                // read at click time, a listener set after holders were created still takes
                // effect.
                if (comicListener != null) {
                    comicListener.onComicViewItemClick((Integer) view.getTag());
                }
            }
        });
        return new ViewHolder1(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports 23, so this section uses a single holder type.
        return 23;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject comic = bookList.get(position);
        if (comic != null) {
            String name = JsonUtil.getString(comic, "bookName");
            String imgUrl = JsonUtil.getString(comic, "iconUrlMedium");
            int comicId = JsonUtil.getInt(comic, "bookId");
            String updateChapter = JsonUtil.getString(JsonUtil.getJSONObject(comic, "lastChapter"), "name");
            ViewHolder1 holder1 = (ViewHolder1) holder;
            // Stored as an Integer so the click handler's cast matches.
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


    /**
     * Replaces any earlier second listener; passing null turns the second notification off.
     */
    public void setComicItemClickListener(ComicBookItemClickListener listener) {
        this.comicListener = listener;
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

    /**
     * Lets a caller receive the clicked bookId separately from the OnShelfViewClickListener.
     */
    public interface ComicBookItemClickListener {
        void onComicViewItemClick(int bookId);
    }
}
