/*
 * Serves the read-history list synchronously: getData hands the result of
 * BookHistoryService.listBookHistory() to onSuccess on the caller's thread, and never calls
 * onFail.
 */
package com.solviro.reader.mvp.model;

import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookHistoryService;
import com.solviro.reader.mvp.callback.INetListCallback;
import com.solviro.reader.mvp.icontact.IReadHistoryContact;

/**
 * Reading history from the local BookHistory table (books and comics).
 */
public class ReadHistoryModel extends IReadHistoryContact.IReadHistoryModel {
    @Override
    public void getData(INetListCallback<Book> callback) {
        callback.onSuccess(BookHistoryService.listBookHistory());
    }
}
