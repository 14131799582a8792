/*
 * Shows one book's name in 《》 brackets and, when the view with id cancel_text is tapped, passes
 * that book to the registered listener's delFollow. setBook has to be called before the view is
 * created, and setListener before any tap, since both fields are read without null checks.
 */
package com.solviro.reader.activity.home.shelf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseDialog;
import com.solviro.reader.model.domain.Book;

/**
 * 移出书架
 */
public class ShelfDialog extends BaseDialog implements View.OnClickListener{
    private TextView bookNameTxt;
    private ToggleButton toggleButton;

    private Book book;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_shelf,null);
        bookNameTxt = (TextView) v.findViewById(R.id.book_name);
        bookNameTxt.setText("《" + book.getBookName() + "》");

        v.findViewById(R.id.cancel_text).setOnClickListener(this);

        return v;
    }

    public TextView getBookNameTxt() {
        return bookNameTxt;
    }

    public ToggleButton getToggleButton() {
        return toggleButton;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_text) {
            // Only cancel_text has this dialog as its click listener; this handler itself does not
            // dismiss the dialog.
            listener.delFollow(book);
        }
    }

    public void setListener(IShelfDialogListener listener) {
        this.listener = listener;
    }

    private IShelfDialogListener listener;

    public interface IShelfDialogListener {
        void delFollow(Book book);
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }
}
