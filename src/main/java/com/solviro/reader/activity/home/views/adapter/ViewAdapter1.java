/*
 * Lists a shelf's books one per row, each with cover, name, author and introduction, in a linear
 * vlayout section. The constructor and setData both turn the BaseShelf into Book objects through
 * BookUtils.ParseBookListFromJsonArray. onBindViewHolder stores each row's Book as the item view's
 * tag. The click listener, created once in onCreateViewHolder, reads that tag back to report the
 * tapped book. Covers load through Universal Image Loader with the shared book-cover options.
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
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ViewAdapter1 extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private BaseShelf baseShelf;

    private List<Book> bookList;

    private OnShelfViewClickListener onShelfViewClickListener;

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper();
        // In vlayout the divider height is the spacing between consecutive items, so rows are 1
        // pixel apart.
        linearLayoutHelper.setDividerHeight(1);
        return linearLayoutHelper;
    }

    public ViewAdapter1(Context context, BaseShelf baseShelf, OnShelfViewClickListener onShelfViewClickListener) {
        this.context = context;
        this.baseShelf = baseShelf;
        this.onShelfViewClickListener = onShelfViewClickListener;

        // The list returned here is kept, and setData later clears and refills this same list
        // object.
        this.bookList = BookUtils.ParseBookListFromJsonArray(baseShelf);

    }


    public void setData(BaseShelf baseShelf) {
        this.baseShelf = baseShelf;
        // Old books are dropped first. If parsing then returns null, the adapter is left with an
        // empty list and zero rows.
        bookList.clear();
        List<Book> bookListTmp = BookUtils.ParseBookListFromJsonArray(baseShelf);
        if (bookListTmp != null)
            bookList.addAll(bookListTmp);

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_two_column_item, parent, false);
        // The listener is attached once per created view, not on each bind. It still works after
        // recycling because it reads whichever Book the latest bind put in the tag.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShelfViewClickListener != null) onShelfViewClickListener.onBookViewItemClick((Book) view.getTag());
            }
        });
        return new ViewHolder1(view);
    }


    @Override
    public int getItemViewType(int position) {
        // Every row uses one view type, so onCreateViewHolder does not need to check viewType.
        return 1;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Book book = bookList.get(position);
        // A null entry is skipped without touching the holder.
        if (book == null) return;

        ViewHolder1 holder1 = (ViewHolder1) holder;
        holder1.itemView.setTag(book);
        holder1.bookName.setText(book.bookName);
        // Concatenating with an empty string gives setText a String whatever authorName's type is.
        // A null value therefore shows as the text "null".
        holder1.bookAuthor.setText("" + book.authorName);
        holder1.introduce.setText(book.content);
        ImageLoader.getInstance().displayImage(book.iconUrlSmall, holder1.imageView, ImageLoaderOptUtils.getBookCoverOpt());
    }

    @Override
    public int getItemCount() {
        // Covers the case where parsing in the constructor returned null.
        return bookList == null ? 0 : bookList.size();
    }


    private class ViewHolder1 extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView bookName;
        TextView bookAuthor;
        TextView introduce;
        View divider;

        public ViewHolder1(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.book_img);
            bookName = (TextView) itemView.findViewById(R.id.book_name);
            bookAuthor = (TextView) itemView.findViewById(R.id.author);
            introduce = (TextView) itemView.findViewById(R.id.introduce);
            divider = itemView.findViewById(R.id.layout_divider);
        }
    }
}
