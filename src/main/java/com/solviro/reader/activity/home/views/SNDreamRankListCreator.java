/*
 * At construction, turns a shelf's JSON list into Book objects, keeping their order, and stores a
 * click listener. The listener interface carries a title and URL for more-clicks, plus book, web
 * and APK-download callbacks.
 */
package com.solviro.reader.activity.home.views;

import android.content.Context;
import android.view.LayoutInflater;

import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SNDreamRankListCreator {

    public interface SNDreamRankListClickListener{
        void onMoreViewClick(String title, String url);
        void onBookViewItemClick(Book book);
        void onOpenWebViewClick(String url);
        void onDowLoadApkViewClick(String url);
    }

    private BaseShelf mShelf;
    private Context mContext;
    /**
     * Never null after construction. It is empty when the shelf is null or its list is null or
     * empty.
     */
    private List<Book> bookList;
    private LayoutInflater mInflater;
    private boolean showTitleLine = true;

    SNDreamRankListClickListener rankListClickListener;

    public SNDreamRankListCreator(Context context, BaseShelf shlef, SNDreamRankListClickListener clickListener) {
        mContext = context;
        mShelf = shlef;
        rankListClickListener = clickListener;
        parseBookListFromJsonArray();
    }


    void parseBookListFromJsonArray() {
        // The list is created before the early returns, so callers always get a list even when
        // nothing is parsed.
        bookList = new ArrayList<>();
        if (mShelf == null) return;
        JSONArray list = mShelf.list;
        if (list == null || list.length() == 0) return;

        int len = list.length();
        // One Book is added per array index, so the size equals the JSON array length.
        for (int i = 0; i < len; i++) {
            JSONObject object = JsonUtil.getJSONObject(list, i);
            Book book = new Book(object);
            bookList.add(book);
        }
    }


}
