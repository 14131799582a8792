/*
 * Shows books as pages through an inline PagerAdapter that reads the shared books list. addBooks
 * appends and resetBooks replaces, and both notify the adapter so the pages are rebuilt. Tap
 * reporting and the handling of sideways drags come from DisViewpager.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solviro.reader.R;
import com.solviro.reader.util.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of books, one page each with cover, name, author and intro; a tap on a page reaches the
 * single-touch listener.
 */
public class BookViewPager extends DisViewpager {

    /**
     * Callers change this list only through addBooks and resetBooks, which keep the adapter in
     * step with it.
     */
    private final List<Book> books = new ArrayList<>();

    public BookViewPager(Context context) {
        this(context, null);
    }

    public BookViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return books.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Book book = books.get(position);
                View page = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_book_viewpager_item, container, false);
                // The cover uses imageUrl and falls back to iconUrlLarge when imageUrl is null.
                ImageLoader.getInstance().displayImage(book.imageUrl != null ? book.imageUrl : book.iconUrlLarge,
                        (ImageView) page.findViewById(R.id.img_book_cover));
                ((TextView) page.findViewById(R.id.text_book_name)).setText(book.bookName);
                ((TextView) page.findViewById(R.id.text_book_auther)).setText(book.authorName);
                ((TextView) page.findViewById(R.id.text_book_intro)).setText(book.content);
                // The page is added to the container and returned as the key that isViewFromObject
                // compares.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes every page be recreated after notifyDataSetChanged, so
                // changed book data shows even at positions that did not move.
                return POSITION_NONE;
            }
        });
    }

    public void addBooks(List<Book> bookList) {
        if (bookList != null) {
            books.addAll(bookList);
        }
        // The adapter is notified even for a null list.
        getAdapter().notifyDataSetChanged();
    }

    public void resetBooks(List<Book> bookList) {
        books.clear();
        addBooks(bookList);
        // Jumps to the first page without animation, since the old position may not exist in the
        // new list.
        setCurrentItem(0, false);
    }

    public int getCurrentItemPositon() {
        return getCurrentItem();
    }
}
