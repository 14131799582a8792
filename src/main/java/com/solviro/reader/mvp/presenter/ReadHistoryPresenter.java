/*
 * Loads the reading history from the model, hands the list to the view, and serves the view's
 * clear-all, open and delete-one actions against that same list. bookLists stays null until the
 * first successful load, so clear and delete still remove stored history but update the view only
 * once a list exists. Opening a book looks up its bookmark for a start chapter and routes by book
 * type.
 */
package com.solviro.reader.mvp.presenter;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solviro.reader.R;
import com.solviro.reader.dic.EnumBookType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.Bookmark;
import com.solviro.reader.model.service.BookHistoryService;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.mvp.callback.INetListCallback;
import com.solviro.reader.mvp.fragment.ReadHistoryFragment;
import com.solviro.reader.mvp.icontact.IReadHistoryContact;
import com.solviro.reader.mvp.intentutils.ActivityUtils;
import com.solviro.reader.mvp.model.ReadHistoryModel;

import java.util.List;

public class ReadHistoryPresenter extends IReadHistoryContact.IReadHistoryPresenter {
    /**
     * Same list object the view was given, so removals here and the view's data stay in step.
     */
    private List<Book> bookLists;

    @Override
    public void getData() {
        // onFail does nothing, so after a failed load bookLists keeps its previous value, null if
        // none loaded yet.
        model.getData(new INetListCallback<Book>() {
            @Override
            public void onSuccess(List<Book> modelList) {
                bookLists = modelList;
                if (baseView != null) {
                    baseView.setAdapter(bookLists);
                }
            }

            @Override
            public void onFail() {

            }
        });
    }

    @Override
    public void clearHistory() {
        // The view must be a ReadHistoryFragment, because its activity is reached through this
        // cast.
        AlertDialog.Builder builder = new AlertDialog.Builder(((ReadHistoryFragment) baseView).getActivity());
        builder.setTitle(R.string.dialog_title);
        builder.setMessage("确定清空阅读历史吗？");
        // A null listener makes the negative button only dismiss the dialog.
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stored history is deleted first, then the in-memory list, if loaded, is emptied,
                // and that emptied list is passed to the view.
                BookHistoryService.delHistoryAll();
                if (bookLists != null) {
                    bookLists.clear();
                    baseView.notifyClearHistory(bookLists);
                }
            }
        });
        builder.show();
    }

    @Override
    public void onItemClick(int position) {
        Book book = bookLists.get(position);
        if (book != null) {
            // Chapter 0 is used when the book has no bookmark.
            int chapterId = 0;
            Bookmark bookmark = BookmarkService.getBookmark(book.getBookId());
            if (bookmark != null) {
                chapterId = bookmark.getChapterId();
            }
            toRead(book, chapterId);
        }
    }

    @Override
    public void delOneItemClick(int bookId, int bookType) {
        BookHistoryService.delHistory(bookId, bookType);
        delOneItemBook(bookId, bookType);
    }

    private void delOneItemBook(int bookId, int bookType) {
        if (bookLists != null) {
            for (int i = 0; i < bookLists.size(); i++) {
                Book book = bookLists.get(i);
                // Both id and type must match, so equal ids of different types are told apart;
                // only the first match is removed, and its index goes to the view, e.g. a match at
                // index 2 notifies position 2.
                if (book != null && book.getBookId() == bookId && book.getBookType() == bookType) {
                    bookLists.remove(i);
                    if (baseView != null) {
                        baseView.notifyDelOneItem(i);
                    }
                    break;
                }
            }
        }
    }

    private void toRead(Book book, int chapterId) {
        if (baseView != null && book != null) {
            EnumBookType bookType = EnumBookType.getEnum(book.getBookType());
            if (bookType != null) {
                // Only BOOK and COMIC open a screen, and only the book reader gets the chapter;
                // any other type, or a code getEnum maps to null, does nothing.
                switch (bookType) {
                    case BOOK:
                        ActivityUtils.goReadActivity(((ReadHistoryFragment) baseView).getActivity(), book, chapterId);
                        break;
                    case COMIC:
                        ActivityUtils.goComicActivity(((ReadHistoryFragment) baseView).getActivity(), book);
                        break;
                }
            }
        }
    }

    @Override
    public IReadHistoryContact.IReadHistoryModel getModel() {
        return new ReadHistoryModel();
    }
}
