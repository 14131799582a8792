/*
 * Quick adapter for the books in one category. Each row fills the title, introduction, author and
 * sort text from a SortEntry and loads the small cover image with Glide.
 */
package com.solviro.reader.mvp.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solviro.reader.R;
import com.solviro.reader.mvp.entry.BookLibrarySortResult;
import com.solviro.reader.util.GlideApp;

import java.util.List;

public class BookLibrarySortAdapter extends BaseQuickAdapter<BookLibrarySortResult.SortEntry, BaseViewHolder> {

    public BookLibrarySortAdapter(@Nullable List<BookLibrarySortResult.SortEntry> data) {
        super(R.layout.book_sort_library_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper,BookLibrarySortResult.SortEntry sortEntry) {
        helper.setText(R.id.tv_title, sortEntry.getName());
        helper.setText(R.id.tv_des, sortEntry.getIntroduce());
        helper.setText(R.id.tv_author, sortEntry.getAuthor());
        helper.setText(R.id.tv_sort, sortEntry.getSort());

        // The placeholder shows until the cover arrives, then the fade_in_cover animation plays as
        // the transition. mContext is the context held by BaseQuickAdapter.
        GlideApp.with(mContext).load(sortEntry.getIconUrlSmall()).placeholder(R.drawable.default_cover).transition(GenericTransitionOptions.with(R.anim.fade_in_cover)).into((ImageView) helper.getView(R.id.iv_sort_cover));
    }


}
