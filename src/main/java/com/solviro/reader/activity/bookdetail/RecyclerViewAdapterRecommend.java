/*
 * Binds a list of Book objects to cover-and-title cells in a RecyclerView and reports taps to an
 * OnBookClickListener. The adapter itself is the click listener of every cell: onCreateViewHolder
 * registers it once per created view and onBindViewHolder stores the bound Book as the view's tag.
 * onClick reads that tag back, so a recycled cell reports the book it currently shows.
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
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecyclerViewAdapterRecommend extends RecyclerView.Adapter implements View.OnClickListener {

    private List<Book> bookList;
    private Context context;
    private LayoutInflater inflater;
    private OnBookClickListener onBookClickListener;

    public RecyclerViewAdapterRecommend(Context context, List<Book> books) {
        bookList = books;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_book_detail_recommend, parent, false);
        view.setOnClickListener(this);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookViewHolder viewHolder = (BookViewHolder) holder;
        Book book = bookList.get(position);
        viewHolder.itemView.setTag(book);
        viewHolder.textView_bookName.setText(book.getBookName());
        // Covers load through the shared ImageLoader on every bind, with no check of the
        // application's image setting.
        ImageLoader.getInstance().displayImage(book.getIconUrlSmall(), viewHolder.imageView_img, ImageLoaderOptUtils.getBookCoverOpt());
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows no cells.
        return bookList == null ? 0 : bookList.size();
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while no listener is set.
        if (onBookClickListener != null) {
            onBookClickListener.onBookClick(v, (Book) v.getTag());
        }
    }

    public void setOnBookClickListener(OnBookClickListener onBookClickListener) {
        this.onBookClickListener = onBookClickListener;
    }

    public interface OnBookClickListener {
        void onBookClick(View v, Book book);
    }

    private class BookViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView_img;
        TextView textView_bookName;

        /**
         * Child views are looked up once here and reused on each rebind.
         */
        public BookViewHolder(View itemView) {
            super(itemView);
            imageView_img = (ImageView) itemView.findViewById(R.id.imageView_recommend_book_img);
            textView_bookName = (TextView) itemView.findViewById(R.id.textView_recommend_book_name);
        }
    }
}
