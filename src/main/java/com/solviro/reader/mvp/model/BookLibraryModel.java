/*
 * Model for the book-library contract; its getData override has an empty body and does nothing
 * with the callback or URL it is given.
 */
package com.solviro.reader.mvp.model;

import com.solviro.reader.model.domain.Book;
import com.solviro.reader.mvp.callback.INetListCallback;
import com.solviro.reader.mvp.icontact.IBookLibraryContact;

public class BookLibraryModel extends IBookLibraryContact.IBookLibraryModel {
    @Override
    public void getData(INetListCallback<Book> iNetCallback, String url) {

    }
}
