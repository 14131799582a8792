/*
 * Shows the locally stored reading history as a swipeable list and opens the right reader for a
 * tapped entry. onCreateView loads the history from BookHistoryService into historyList, which the
 * adapter shares, and builds a confirm dialog that wipes all history. Taps go through onItemClick
 * to toRead, which picks the text or comic reader from the book type. Swipe deletes arrive in
 * clickDelete, which removes the record from storage and then from the shared list. No network URL
 * is used, since getRelUrl returns null.
 */
package com.solviro.reader.activity.bookhistory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.comicDetail.ComicReadActivity;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.dic.EnumBookType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.Bookmark;
import com.solviro.reader.model.domain.Comic;
import com.solviro.reader.model.domain.ComicMark;
import com.solviro.reader.model.service.BookHistoryService;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.model.service.ComicMarkService;
import com.solviro.reader.model.service.ComicService;

import java.util.List;

public class BookHistoryFragment extends BaseNetListFragment implements AdapterView.OnItemClickListener, BookHistoryAdapter.OnDeleteClickListener {
    private ViewGroup rootView;
    private List<Book> historyList;//原始dataSet
    private ListView historyListView;
    private BookHistoryAdapter bookHistoryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_book_history, container, false);
        loadViews();
        setLoadingView(rootView);

        View root = rootView.findViewById(R.id.root);
        View toolBar = rootView.findViewById(R.id.toolbar);
        setToolBarHeight(root, toolBar, getString(R.string.history));

        // The dialog is built once per view creation and shown on each tap of the clean button.
        // Confirming deletes all stored history before emptying the in-memory list and notifying
        // the adapter, so the screen and storage agree.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title);
        builder.setMessage("确定清空阅读历史吗？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BookHistoryService.delHistoryAll();
                historyList.clear();
                bookHistoryAdapter.notifyDataSetChanged();
            }
        });

        View btn_clean = rootView.findViewById(R.id.img_clean);
        // The clean button is optional in the layout, and no listener is attached when it is
        // absent.
        if(btn_clean != null){
            btn_clean.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.show();
                }
            });
        }

        return rootView;
    }

    private void loadViews(){
        //历史记录
        historyList = BookHistoryService.listBookHistory();

        historyListView = (ListView) rootView.findViewById(R.id.list_history);
        historyListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        bookHistoryAdapter = new BookHistoryAdapter(getActivity(), historyList);
        bookHistoryAdapter.setOnDeleteClickListener(this);

        View emptyView = rootView.findViewById(R.id.empty);
        // With an empty view set, the list shows it in place of rows whenever the adapter count is
        // zero, for example right after clearing.
        historyListView.setEmptyView(emptyView);
        historyListView.setAdapter(bookHistoryAdapter);
        historyListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Book book = bookHistoryAdapter.getItem(position);
        if(book != null){
            // Chapter 0 is passed when the book has no bookmark. Only the text-book branch of
            // toRead uses this value.
            int chapterId = 0;
            Bookmark bookmark = BookmarkService.getBookmark(book.getBookId());
            if(bookmark != null){
                chapterId = bookmark.getChapterId();
            }
            toRead(book, chapterId);
        }
    }

    @Override
    public String getRelUrl() {
        return null;
    }

    //跳转到阅读页
    private void toRead(Book book, int chapterId){
        // Returns early once the fragment is detached, so no activity is started without a host.
        if(!isAdded() || book == null){
            return;
        }
        EnumBookType bookType = EnumBookType.getEnum(book.getBookType());
        // getEnum gives null for an unknown type value, and then nothing is opened.
        if(bookType != null){
            switch (bookType){
                case BOOK:
                    Intent intent = new Intent(getActivity(), ReadActivity.class);
                    intent.putExtra("bookId", book.getBookId());
                    intent.putExtra("chapterId", chapterId);
                    intent.putExtra("book", book);
                    intent.putExtra("bookName", book.getBookName());
                    startActivity(intent);
                    break;
                case COMIC:
                    // A comic resumes from its last ComicMark's chapter and position when one
                    // exists, and otherwise from the comic's own last read chapter. The chapterId
                    // argument is not used here.
                    Comic comic = ComicService.getComic(book);
                    Intent intent1 = new Intent(getActivity(), ComicReadActivity.class);
                    intent1.putExtra("comicId", comic.getComicId());
                    intent1.putExtra("comic", comic);
                    intent1.putExtra("bookName", comic.getComicName());
                    ComicMark comicMark = ComicMarkService.lastReadComicMark(book.getBookId());
                    if(comicMark != null){
                        intent1.putExtra("chapterId", comicMark.getChapterId());
                        intent1.putExtra("position", comicMark.getPosition());
                    }else{
                        intent1.putExtra("chapterId", comic.getLastReadChapterId());
                    }
                    startActivity(intent1);
                    break;
            }
        }
    }

    @Override
    public void clickDelete(int bookId, int bookType) {
        // Storage is updated first, then the in-memory list, so the row goes away only after its
        // record is deleted.
        BookHistoryService.delHistory(bookId, bookType);
        delBook(bookId, bookType);
    }

    public void delBook(int bookId, int bookType) {
        if(historyList == null){
            return;
        }

        // Matches on both id and type, so an entry with the same id but another type stays. Only
        // the first match is removed, and its index is passed to closeItemImmediately.
        for(int i = 0; i < historyList.size(); ++i) {
            Book book = historyList.get(i);
            if(book != null && book.getBookId() == bookId && book.getBookType() == bookType) {
                historyList.remove(i);
                bookHistoryAdapter.closeItemImmediately(i);
                break;
            }
        }
    }
}
