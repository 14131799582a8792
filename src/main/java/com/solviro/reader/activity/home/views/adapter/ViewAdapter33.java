/*
 * Shows a shelf's books as a three-column grid section, with a cover and title per cell, parsed
 * from a BaseShelf into bookList. setData refills that list from a new shelf and notifies the
 * adapter. Click listeners are attached once per created cell and resolve the book from the tag
 * that onBindViewHolder sets.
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
import com.solviro.reader.util.Book;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ViewAdapter33 extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private BaseShelf baseShelf;
    private List<Book> bookList;
    private OnShelfViewClickListener onShelfViewClickListener;

    public ViewAdapter33(Context context, BaseShelf baseShelf, OnShelfViewClickListener onShelfViewClickListener) {
        this.context = context;
        this.baseShelf = baseShelf;
        this.onShelfViewClickListener = onShelfViewClickListener;
        bookList = BookUtils.ParseBookListFromJsonArray(baseShelf);
    }

    /**
     * Keeps the list object from the constructor. A null parse leaves it empty, so the section
     * shows no cells.
     */
    public void setData(BaseShelf baseShelf) {
        this.baseShelf = baseShelf;
        bookList.clear();
        List<Book> bookListTmp = BookUtils.ParseBookListFromJsonArray(baseShelf);
        if (bookListTmp != null)
            bookList.addAll(bookListTmp);
        notifyDataSetChanged();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        int oneLineCount = 3;
        int marginLeft = 20;
        int marginRight = 4;
        // Three columns with 20 dp left, 4 dp right and 18 dp bottom margins, each converted to
        // pixels for the current screen density.
        GridLayoutHelper layoutHelper = new GridLayoutHelper(oneLineCount);
        layoutHelper.setMarginLeft(DensityUtil.dip2px(context, marginLeft));
        layoutHelper.setMarginRight(DensityUtil.dip2px(context, marginRight));
        layoutHelper.setMarginBottom(DensityUtil.dip2px(context, 18));
        // Keeps cells at column width in a last row holding fewer than three books, instead of
        // stretching them across the row.
        layoutHelper.setAutoExpand(false);
        return layoutHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses layout_23, whose progress text is hidden for every book during binding.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_23, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShelfViewClickListener != null)
                    onShelfViewClickListener.onBookViewItemClick((Book) view.getTag());
            }
        });
        return new ViewHolder1(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry skips binding, so a recycled cell keeps its earlier title, cover and tag.
        Book book = bookList.get(position);
        if (book != null) {
            ViewHolder1 holder1 = (ViewHolder1) holder;
            holder1.itemView.setTag(book);
            holder1.bookName.setText(book.bookName);
            // Hidden on every bind, so the progress view never appears in this grid.
            holder1.update.setVisibility(View.GONE);

            //imageloader
            ImageLoader.getInstance().displayImage(book.iconUrlSmall,
                    holder1.imageView, ImageLoaderOptUtils.getBookCoverOpt());
        }
    }

    @Override
    public int getItemCount() {
        return bookList == null ? 0 : bookList.size();
    }

    private class ViewHolder1 extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView bookName, update;

        public ViewHolder1(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.comic_cover);
            bookName = (TextView) itemView.findViewById(R.id.book_name);
            update = (TextView) itemView.findViewById(R.id.comic_progress);
        }
    }
}
