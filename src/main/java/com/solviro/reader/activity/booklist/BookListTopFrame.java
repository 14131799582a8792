/*
 * Ranking list variant of BookListFrame that only swaps in a TopAdapter with a search-style item
 * layout and a header layout. Loading and the URL come from BookListFrame.
 */
package com.solviro.reader.activity.booklist;

import android.os.Bundle;

import com.solviro.reader.R;
import com.solviro.reader.activity.home.top.TopAdapter;

/**
 * 榜单列表
 */
public class BookListTopFrame extends BookListFrame {
    public BookListTopFrame() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listAdapter = new TopAdapter(getActivity(), R.layout.home_list_book_item_search, R.layout.home_list_book_item_header, jsonList);
    }
}
