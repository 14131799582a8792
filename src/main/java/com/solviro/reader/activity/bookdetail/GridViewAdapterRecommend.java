/*
 * Feeds a grid view from a list of Book: getView inflates a row only when no recycled one is
 * given. It then sets the book's name and asks the shared ImageLoader to show the small cover with
 * the book cover options. A null list counts as empty.
 */
package com.solviro.reader.activity.bookdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solviro.reader.R;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.util.ImageLoaderOptUtils;

import java.util.List;

/**
 * The grid form of RecyclerViewAdapterRecommend: cover and name of each recommended book.
 */
public class GridViewAdapterRecommend extends BaseAdapter {

    private List<Book> bookList;
    private LayoutInflater inflater;

    public GridViewAdapterRecommend(Context context, List<Book> books) {
        bookList = books;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return bookList == null ? 0 : bookList.size();
    }

    @Override
    public Object getItem(int position) {
        return bookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow rows, not books, if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The grid reuses rows, so every field below is set again on each call, not only after
        // inflating.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_book_detail_recommend, parent, false);
        }
        Book book = bookList.get(position);
        ((TextView) convertView.findViewById(R.id.textView_recommend_book_name)).setText(book.getBookName());
        ImageLoader.getInstance().displayImage(book.getIconUrlSmall(),
                (ImageView) convertView.findViewById(R.id.imageView_recommend_book_img), ImageLoaderOptUtils.getBookCoverOpt());
        return convertView;
    }

    public interface OnBookClickListener {
        void onBookClick(View v, Book book);
    }
}
