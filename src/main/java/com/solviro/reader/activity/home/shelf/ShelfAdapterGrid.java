/*
 * Lays out shelf books in rows of three, reusing the list adapter's item binding. getCount reports
 * rows rather than books, getView fills each row's cells from consecutive book positions, and
 * setBookView binds or hides a single cell.
 */
package com.solviro.reader.activity.home.shelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solviro.reader.activity.BaseHomeAdapter;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.widget.BookGridItemView;
import com.solviro.reader.widget.ShelfListView;

import java.util.List;

public class ShelfAdapterGrid extends ShelfAdapterList {

    public ShelfAdapterGrid(Context context, int resource, List<Book> objects) {
        super(context, resource, objects);
    }

    private static final int COL_NUMBER = 3;

    @Override
    public int getCount() {
        // Rounds up: 7 books give 7 / 3 = 2, plus 1 for the remainder, so 3 rows.
        return super.getCount() / COL_NUMBER + (super.getCount() % COL_NUMBER > 0 ? 1 : 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BookGridItemView layout;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
            layout = (BookGridItemView) convertView;
            //添加长按事件
            for (int i = 0; i < layout.getChildCount(); i++) {
                RelativeLayout child = (RelativeLayout) layout.getChildAt(i);
                child.setOnClickListener(layout);
                child.setOnLongClickListener(layout);
                // Each cell carries its own ViewCache tag, which setBookView reads later.
                setViewCache(child);
            }
            // The parent must be a ShelfListView, or this cast throws.
            ShelfListView lv = (ShelfListView) parent;
            layout.setListenter(lv);
        } else {
            layout = (BookGridItemView) convertView;
        }

        // Row 2 covers positions 6, 7 and 8; with 7 books, the cells for 7 and 8 are past the end.
        for (int i = 0, p = position * COL_NUMBER; i < layout.getChildCount(); i++, p++) {
            RelativeLayout child = (RelativeLayout) layout.getChildAt(i);
            setBookView(child, p);
        }

        return convertView;
    }

    private void setBookView(RelativeLayout layout, int postion) {
        // Compares against the book count, not this class's row count. INVISIBLE keeps the empty
        // cell's space in the row.
        if (postion >= super.getCount()) {
            layout.setVisibility(View.INVISIBLE);
        } else {
            layout.setVisibility(View.VISIBLE);
            Book book = getItem(postion);
            BaseHomeAdapter.ViewCache cache = (BaseHomeAdapter.ViewCache) layout.getTag();
            setView(cache, book);
        }

    }

}
