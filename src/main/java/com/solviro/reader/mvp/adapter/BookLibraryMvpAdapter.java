/*
 * Category adapter built on BaseAdapter with the same book_library_item layout. It loads the icon
 * with Glide behind a default-cover placeholder and shows the bare count number. Paging follows
 * BaseAdapter's last-row load rule.
 */
package com.solviro.reader.mvp.adapter;

import com.solviro.reader.R;
import com.solviro.reader.mvp.base.BaseViewHolder;
import com.solviro.reader.mvp.entry.BookLibraryResult;
import com.solviro.reader.util.GlideApp;

public class BookLibraryMvpAdapter extends  BaseAdapter<BookLibraryResult.BookLibraryType> {


    @Override
    public int getLayoutId() {
        return R.layout.book_library_item;
    }

    @Override
    protected void bindData(BaseViewHolder holder, BookLibraryResult.BookLibraryType data) {
        GlideApp.with(holder.getItemView().getContext()).load(data.getIconUrl()).placeholder(R.drawable.default_cover).into(holder.getImageView(R.id.iv_cover));
        holder.getTextView(R.id.tv_book_type).setText(data.getDesc());
        holder.getTextView(R.id.tv_count).setText( String.valueOf(data.getCount()));
    }
}
