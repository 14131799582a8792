/*
 * Shows a list of books passed in through the fragment arguments in a ListView, using
 * BookArrayAdapterNew with its LAYOUT_6 row type. onCreate reads the book list and an optional
 * click listener from the arguments and builds the adapter. onCreateView, which runs after it,
 * inflates the layout and attaches that adapter. Taps go to the passed listener when there is one;
 * otherwise they come to this fragment, which opens the tapped book.
 */
package com.solviro.reader.activity.home.recommend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseOpenBookFragment;
import com.solviro.reader.activity.home.SerOnItemClickListener;
import com.solviro.reader.activity.home.adapter.BookArrayAdapterNew;
import com.solviro.reader.util.Book;

import java.util.List;

public class RecItemEightFragment extends BaseOpenBookFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private BookArrayAdapterNew adapter;
    private List<Book> bookList;
    private View rootView;
    private SerOnItemClickListener onItemClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created; the list and the listener are read
        // as Serializable extras keyed "book_list" and "listener".
        bookList = (List<Book>) this.getArguments().getSerializable("book_list");
        onItemClickListener = (SerOnItemClickListener) this.getArguments().getSerializable("listener");
        adapter = new BookArrayAdapterNew(getActivity(),0,bookList, BookArrayAdapterNew.EnumBookArrayLayoutType.LAYOUT_6);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recommend_8_listview,container,false);
        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        if(null != onItemClickListener) {
            listView.setOnItemClickListener(onItemClickListener);
        }else {
            listView.setOnItemClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes bookList directly, which is the same list the adapter was built
        // from.
        openBook(bookList.get(position).bookId);
    }
}
