/*
 * Shows a grid of recommended books passed in through the fragment's arguments and opens the
 * tapped book through the inherited openBook. The list is read once in onCreate and shared by the
 * grid adapter and the item click handler, so both see the same books in the same order.
 */
package com.solviro.reader.activity.bookdetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseOpenBookFragment;
import com.solviro.reader.model.domain.Book;

import java.util.List;

public class RecommendDummyFragment extends BaseOpenBookFragment implements GridViewAdapterRecommend.OnBookClickListener, AdapterView.OnItemClickListener {
    private GridViewAdapterRecommend adapterRecommend;
    private List<Book> bookList;
    private View rootView;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "book_list" Serializable must already be in the arguments before the fragment is
        // created. The cast to List<Book> is unchecked.
        bookList = (List<Book>) getArguments().getSerializable("book_list");
        adapterRecommend = new GridViewAdapterRecommend(getActivity(), bookList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.book_detail_recommend_view, container, false);
        GridView gridView = (GridView) rootView.findViewById(R.id.gridView_book_detail_recommend);
        gridView.setAdapter(adapterRecommend);
        gridView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onBookClick(View v, Book book) {
        // Opens the book by its id only; the clicked view is not used.
        openBook(book.getBookId());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the end of the list and null entries are ignored, and nothing is opened
        // for them.
        if (position < bookList.size()) {
            Book book = bookList.get(position);
            if (book != null) {
                openBook(book.getBookId());
            }
        }
    }
}
