/*
 * Shows one row holding a BookViewPager that is built once in the constructor from the shelf's
 * books. The adapter hands out that same inflated view as its only item and binds nothing. Books
 * reach the pager through resetBooks, both at construction and in setData. A single tap on the
 * pager opens the book under the current page through the shelf click listener.
 */
package com.solviro.reader.activity.home.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.solviro.reader.R;
import com.solviro.reader.activity.home.BookUtils;
import com.solviro.reader.activity.home.views.OnShelfViewClickListener;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.Book;
import com.solviro.reader.view.BookViewPager;
import com.solviro.reader.view.DisViewpager;

import java.util.List;

public class ViewAdapter4 extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private BaseShelf baseShelf;
    private List<Book> bookList;
    private OnShelfViewClickListener onShelfViewClickListener;

    /**
     * Inflated once and shared: onCreateViewHolder wraps this same view rather than inflating a
     * new one.
     */
    private View view;
    private BookViewPager bookViewPager;

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    public ViewAdapter4(final Context context, BaseShelf baseShelf, final OnShelfViewClickListener onShelfViewClickListener) {
        this.context = context;
        this.baseShelf = baseShelf;
        this.onShelfViewClickListener = onShelfViewClickListener;
        bookList = BookUtils.ParseBookListFromJsonArray(baseShelf);
        // Inflated without a parent, so the layout parameters on the XML root are not applied.
        this.view = LayoutInflater.from(context).inflate(R.layout.layout_top, null);
        bookViewPager = (BookViewPager) view.findViewById(R.id.bookViewPager);
        bookViewPager.resetBooks(bookList);
        bookViewPager.setOnSingleTouchListener(new DisViewpager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                // nothing to open when there are no books
                if (bookList == null || bookList.isEmpty())
                    return;
                // The modulo folds the pager's current position into the list range. With three
                // books, position 7 maps to book 1.
                int position = bookViewPager.getCurrentItemPositon() % bookList.size();
                if (bookList != null && position < bookList.size()) {
                    Book book = bookList.get(position);
                    if (onShelfViewClickListener != null && book != null)
                        onShelfViewClickListener.onBookViewItemClick(book);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder1(view);
    }

    /**
     * Refills the same bookList that the touch listener reads, and pushes it to the pager directly
     * without notifying the adapter.
     */
    public void setData(BaseShelf baseShelf) {
        this.baseShelf = baseShelf;
        bookList.clear();
        List<Book> bookListTmp = BookUtils.ParseBookListFromJsonArray(baseShelf);
        if (bookListTmp != null)
            bookList.addAll(bookListTmp);
        bookViewPager.resetBooks(bookList);
    }

    @Override
    public int getItemViewType(int position) {
        return 5;
    }

    /**
     * Nothing to bind: the single view already holds the pager and its books.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    private class ViewHolder1 extends RecyclerView.ViewHolder {

        public ViewHolder1(View itemView) {
            super(itemView);
        }
    }
}
