/*
 * Starts the book detail screen from a fragment: openBook builds an intent for BookDetailActivity
 * in the fragment's activity, puts the book id under the int extra "bookId" and starts it.
 */
package com.solviro.reader.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.solviro.reader.activity.bookdetail.BookDetailActivity;

/**
 * A fragment whose books open their detail screen.
 */
public class BaseOpenBookFragment extends Fragment {

    public void openBook(int bookId) {
        Intent intent = new Intent(getActivity(), BookDetailActivity.class);
        intent.putExtra("bookId", bookId);
        startActivity(intent);
    }
}
