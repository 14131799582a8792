/*
 * Shows a ranking-style shelf: the first book as a full card with cover, author and introduction,
 * and each later book as a compact line with its rank value and name. getItemViewType picks the
 * row kind by position, and onCreateViewHolder inflates the matching layout and holder.
 * onBindViewHolder then fills the fields after checking which holder class it received. Books come
 * from the BaseShelf through BookUtils.ParseBookListFromJsonArray, both in the constructor and in
 * setData. Each row's Book is kept in its view tag, so the click handlers can report the tapped
 * book.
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
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.solviro.reader.R;
import com.solviro.reader.activity.home.BookUtils;
import com.solviro.reader.activity.home.views.OnShelfViewClickListener;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ViewAdapter2 extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private BaseShelf baseShelf;

    private List<Book> bookList;

    private OnShelfViewClickListener onShelfViewClickListener;

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper();
        // Rows have no gap between them; the bottom margin instead separates the whole section
        // from what follows.
        linearLayoutHelper.setDividerHeight(0);
        // dip2px converts density-independent units to device pixels, so the 5 dp margin looks the
        // same on screens of different density.
        linearLayoutHelper.setMarginBottom(DensityUtil.dip2px(context, 5.0F));
        return linearLayoutHelper;
    }

    public ViewAdapter2(Context context, BaseShelf baseShelf, OnShelfViewClickListener onShelfViewClickListener) {
        this.context = context;
        this.baseShelf = baseShelf;
        this.onShelfViewClickListener = onShelfViewClickListener;

        // This list is kept and reused: setData clears and refills the same object.
        this.bookList = BookUtils.ParseBookListFromJsonArray(baseShelf);

    }


    public void setData(BaseShelf baseShelf) {
        this.baseShelf = baseShelf;

        // Previous books are dropped first. A null parse result leaves the section with no rows.
        bookList.clear();
        List<Book> bookListTmp = BookUtils.ParseBookListFromJsonArray(baseShelf);
        if (bookListTmp != null)
            bookList.addAll(bookListTmp);

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // first item shows the full card, the rest a ranked line
        if (viewType == 2) {
            // Type 2 uses the card layout, the same one the one-book-per-row adapter inflates.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_two_column_item, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the tag at click time, so a recycled view reports the book from its
                    // most recent bind.
                    if (onShelfViewClickListener != null) onShelfViewClickListener.onBookViewItemClick((Book) view.getTag());
                }
            });
            return new ViewHolder1(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_with_sort_item, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onShelfViewClickListener != null) onShelfViewClickListener.onBookViewItemClick((Book) view.getTag());
                }
            });
            return new ViewHolder2(view);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Example with four books: position 0 gets type 2 (card), and positions 1 to 3 get type 3
        // (ranked line). An empty list requests no types at all.
        if (position==0){
            return 2;
        }else{
            return 3;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class mirrors the view type, and the adapter position is used directly as the
        // list index. So the card shows bookList[0] and line i shows bookList[i].
        if(holder instanceof ViewHolder1){
            Book book = bookList.get(position);
            if (book == null) return;
            ViewHolder1 holder1 = (ViewHolder1) holder;
            holder1.itemView.setTag(book);
            holder1.bookName.setText(book.bookName);
            holder1.bookAuthor.setText("" + book.authorName);
            holder1.introduce.setText(book.content);
            ImageLoader.getInstance().displayImage(book.iconUrlSmall, holder1.imageView, ImageLoaderOptUtils.getBookCoverOpt());
        }else if(holder instanceof ViewHolder2){
            Book book = bookList.get(position);
            if (book == null) return;
            ViewHolder2 holder2 = (ViewHolder2) holder;
            holder2.itemView.setTag(book);
            // The rank text comes from the book's own sort field, not from the row position.
            holder2.sort.setText(book.sort);
            holder2.bookName.setText(book.bookName);
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero when the constructor's parse returned null.
        return bookList == null ? 0 : bookList.size();
    }


    private class ViewHolder1 extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView bookName;
        TextView bookAuthor;
        TextView introduce;

        public ViewHolder1(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.book_img);
            bookName = (TextView) itemView.findViewById(R.id.book_name);
            bookAuthor = (TextView) itemView.findViewById(R.id.author);
            introduce = (TextView) itemView.findViewById(R.id.introduce);
        }
    }
    /**
     * The compact ranked row holds only the rank text and the book name.
     */
    private class ViewHolder2 extends RecyclerView.ViewHolder {
        TextView sort;
        TextView bookName;

        public ViewHolder2(View itemView) {
            super(itemView);
            sort = (TextView) itemView.findViewById(R.id.sort);
            bookName = (TextView) itemView.findViewById(R.id.book_name);
        }
    }
}
