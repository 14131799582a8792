/*
 * Callbacks a shelf view raises when tapped: opening a web URL, downloading an APK URL, showing
 * more of a shelf, and selecting a book or a comic, comic part or update.
 */
package com.solviro.reader.activity.home.views;

import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.Book;

public interface OnShelfViewClickListener {
        void onOpenWebViewClick(String url);
        void onDowLoadApkViewClick(String url);
        void onMoreViewClick(BaseShelf model);
        void onBookViewItemClick(Book book);
        void onComicUpdateItemClick(int comicId,int partId);
        void onComicViewPartClick(int partId);
        void onComicViewItemClick(int comicId);
    }
