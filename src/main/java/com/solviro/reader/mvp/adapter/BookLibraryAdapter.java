/*
 * Quick adapter for book-library categories. Each row shows the category icon through the shared
 * ImageLoader with book-cover options, plus the description and the item count.
 */
package com.solviro.reader.mvp.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solviro.reader.R;
import com.solviro.reader.mvp.entry.BookLibraryResult;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BookLibraryAdapter extends BaseQuickAdapter<BookLibraryResult.BookLibraryType, BaseViewHolder> {

    public BookLibraryAdapter(@Nullable List<BookLibraryResult.BookLibraryType> data) {
        super(R.layout.book_library_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BookLibraryResult.BookLibraryType item) {
        ImageLoader.getInstance().displayImage(item.getIconUrl(), (ImageView) helper.getView(R.id.iv_cover), ImageLoaderOptUtils.getBookCoverOpt());
        helper.setText(R.id.tv_book_type, item.getDesc());
        // The count is concatenated with a suffix character before valueOf, so a count of 12 shows
        // as "12册".
        helper.setText(R.id.tv_count, String.valueOf(item.getCount() + "册"));
    }


}
