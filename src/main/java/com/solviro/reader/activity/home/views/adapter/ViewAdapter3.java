/*
 * Lays out a shelf's books as a grid section of a vlayout list, one cell per Book parsed from the
 * BaseShelf. setData re-parses a new shelf into the same bookList and notifies the adapter. Each
 * cell view gets its click listener once, when it is created. The listener finds its book through
 * the view tag that onBindViewHolder sets, so a recycled cell reports the book it was last bound
 * to.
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
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ViewAdapter3 extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private BaseShelf baseShelf;
    private List<Book> bookList;
    private OnShelfViewClickListener onShelfViewClickListener;

    public ViewAdapter3(Context context, BaseShelf baseShelf, OnShelfViewClickListener onShelfViewClickListener) {
        this.context = context;
        this.baseShelf = baseShelf;
        this.onShelfViewClickListener = onShelfViewClickListener;
        bookList = BookUtils.ParseBookListFromJsonArray(baseShelf);
    }

    /**
     * Reuses the bookList built in the constructor. When parsing yields null, the list stays empty
     * and getItemCount returns 0.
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
        // The defaults give four columns with 18 dp left and 6 dp right margins. Only the RUO_CHU
        // site with more than four books switches to three columns with negative margins of -5 and
        // -10 dp. For example, six books there give two rows of three, while four books keep one
        // row of four. The count is read when this method runs.
        int oneLineCount = 4;
        int marginLeft = 18;
        int marginRight = 6;
        switch (Constants.SITE_TYPE) {
            case RUO_CHU:
                if (getItemCount() > 4) {
                    oneLineCount = 3;
                    marginLeft = -5;
                    marginRight = -10;
                }
                break;
        }
        GridLayoutHelper layoutHelper = new GridLayoutHelper(oneLineCount);
        layoutHelper.setMarginLeft(DensityUtil.dip2px(context, marginLeft));
        layoutHelper.setMarginRight(DensityUtil.dip2px(context, marginRight));
        layoutHelper.setMarginBottom(DensityUtil.dip2px(context, 5));
        return layoutHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_list_book_item_h_s, parent, false);
        // One listener per created view; the cast expects the Book tag set in onBindViewHolder.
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
    public int getItemViewType(int position) {
        return 4;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry skips binding, so a recycled view keeps the title, badges, cover and tag of
        // its previous book.
        Book book = bookList.get(position);
        if (book != null) {
            ViewHolder1 holder1 = (ViewHolder1) holder;
            holder1.itemView.setTag(book);
            holder1.bookName.setText(book.bookName);
            // Badge views may be absent from the inflated layout. In that case findViewById left
            // them null, and they are skipped.
            if (holder1.limitFree != null)
                holder1.limitFree.setVisibility(book.xianMian ? View.VISIBLE : View.GONE);
            if (holder1.daZhe != null)
                holder1.daZhe.setVisibility(book.daZhe ? View.VISIBLE : View.GONE);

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

        ImageView imageView, limitFree, daZhe;
        TextView bookName;

        public ViewHolder1(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.book_img);
            bookName = (TextView) itemView.findViewById(R.id.book_name);
            limitFree = (ImageView) itemView.findViewById(R.id.limit_free);
            daZhe = (ImageView) itemView.findViewById(R.id.limit_discount);
        }
    }
}
