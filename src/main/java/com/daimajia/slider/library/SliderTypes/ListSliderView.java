/*
 * A slider page that shows a list of books in a ListView. Each getView call inflates a new layout
 * and gives it a fresh BookArrayAdapterNew in LAYOUT_6 over the same book list. A click listener
 * reaches the list only if it is set before getView runs.
 */
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solviro.reader.activity.home.adapter.BookArrayAdapterNew;
import com.solviro.reader.util.Book;
import com.lemon.reader.R;

import java.util.List;

public class ListSliderView extends BaseSliderView {
    private ListView listView;
    private LayoutInflater inflate;
    private List<Book> bookList;
    private AdapterView.OnItemClickListener onItemClickListener;

    public ListSliderView(Context context, List<Book> bookList) {
        super(context);
        inflate = LayoutInflater.from(context);
        this.bookList = bookList;
    }

    public void setOnListViewItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public View getView() {
        View v = inflate.inflate(R.layout.recommend_8_listview, null);
        // If the inflated layout has no view with the listview id, the adapter and listener are
        // skipped and the bare layout is returned.
        ListView listView = (ListView) v.findViewById(R.id.listview);

        if (listView != null) {
            BookArrayAdapterNew adapter = new BookArrayAdapterNew(
                    getContext(), 0, bookList, BookArrayAdapterNew.EnumBookArrayLayoutType.LAYOUT_6);
            listView.setAdapter(adapter);
            if (onItemClickListener != null) {
                listView.setOnItemClickListener(onItemClickListener);
            }
        }

        return v;
    }
}
