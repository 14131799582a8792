/*
 * An ArrayAdapter that draws Book items in one of four row layouts, chosen for the whole list by
 * the layout code given to the constructor. getItemViewType turns that code, and for code 2 the
 * row position, into a view type. getView inflates the matching layout when no recycled view is
 * passed, caches its child views in a CacheHolder tag, fills the fields that type shows, and then
 * loads the cover through ImageLoader unless the application has images turned off. Because four
 * view types are reported, the list only recycles a view into a row of the same type, so a tag's
 * holder always matches its layout.
 */
package com.solviro.reader.activity.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BookArrayAdapter extends ArrayAdapter<Book> {
    /**
     * The Layout_item_* values are view types returned by getItemViewType. The Layout_* values
     * below are the constructor's layout codes. Both sets use 0 to 3 but mean different things.
     */
    public static final int Layout_item_0 = 0;
    public static final int Layout_item_1 = 1;
    /**
     * 相同排序
     */
    public static final int Layout_item_2 = 2;
    public static final int Layout_item_3 = 3;
    public static final int Layout_0 = 0;
    public static final int Layout_1 = 1;
    public static final int Layout_2 = 2;
    public static final int Layout_3 = 3;
    private LayoutInflater inflater;
    /**
     * Layout code fixed at construction. A value outside Layout_0 to Layout_3 matches no case and
     * falls back to view type 1.
     */
    private int shelfLayoutId;
    private int layout_ad_img = R.layout.layout_ad_img;
    private int layout_two_column = R.layout.layout_two_column_item;
    private int layout_with_sort = R.layout.layout_with_sort_item;
    private int layout_grid_item = R.layout.layout_grid_item;

    public BookArrayAdapter(Context context, int resource, List<Book> objects, int layout) {
        super(context, resource, objects);
        shelfLayoutId = layout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // This must cover every value getItemViewType can return (0 to 3), because ListView keeps
        // a separate pool of recycled views for each type.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // For Layout_2, row 0 uses the two-column layout and every later row uses the sort layout.
        // For example, positions 0, 1 and 2 give types 1, 2 and 2.
        int pos = Layout_item_1;
        switch (shelfLayoutId) {
            case Layout_0: {
                pos = Layout_item_0;
            }
            break;
            case Layout_1: {
                pos = Layout_item_1;
            }
            break;
            case Layout_2: {
                if (position == 0)
                    pos = Layout_item_1;
                else
                    pos = Layout_item_2;
            }
            break;
            case Layout_3: {
                pos = Layout_item_3;
            }
            break;
        }

        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Book book = getItem(position);

        if (null == convertView) {
            switch (getItemViewType(position)) {
                case Layout_item_0:
                    // With a null parent, the root's XML layout params are not applied.
                    convertView = inflater.inflate(layout_ad_img, null);
                    break;
                case Layout_item_1:
                    convertView = inflater.inflate(layout_two_column, null);
                    break;
                case Layout_item_2:
                    convertView = inflater.inflate(layout_with_sort, null);
                    break;
                case Layout_item_3:
                    convertView = inflater.inflate(layout_grid_item, null);
                    break;
            }

            // The holder is built once per new view. findViewById returns null for ids the chosen
            // layout lacks, which is why imageView and bookSort are null-checked later.
            CacheHolder cacheHolder = new CacheHolder();
            cacheHolder.imageView = (ImageView) convertView.findViewById(R.id.book_img);
            cacheHolder.status = (ImageView) convertView.findViewById(R.id.title_icon_status);
            cacheHolder.limitFree = (ImageView) convertView.findViewById(R.id.limit_free); //限免

            cacheHolder.bookName = (TextView) convertView.findViewById(R.id.book_name);
            cacheHolder.bookAuthor = (TextView) convertView.findViewById(R.id.author);
            cacheHolder.bookSort = (TextView) convertView.findViewById(R.id.sort);
            cacheHolder.updateTime = (TextView) convertView.findViewById(R.id.update_time);
            cacheHolder.introduce = (TextView) convertView.findViewById(R.id.introduce);

            convertView.setTag(cacheHolder);
        }

        CacheHolder cacheHolder = (CacheHolder) convertView.getTag();
        switch (getItemViewType(position)) {
            case Layout_item_0: {
                // For type 0, the whole inflated view is cast to ImageView, so layout_ad_img must
                // have an ImageView as its root.
                ImageView imgAd = (ImageView) convertView;
                ImageLoader.getInstance().displayImage(book.imageUrl, imgAd, ImageLoaderOptUtils.getBookCoverOpt());
            }
            break;
            case Layout_item_1: {
                cacheHolder.bookName.setText(book.bookName);
                cacheHolder.introduce.setText(book.content);
                cacheHolder.bookAuthor.setText("作者：" + book.authorName);
                cacheHolder.updateTime.setText(book.updateTime);
                cacheHolder.limitFree.setVisibility(book.xianMian ? View.VISIBLE : View.GONE);
            }
            break;
            case Layout_item_2:
                // The name is split at the first full-width colon only. For example, "A：B：C"
                // becomes "A" and "B：C" and is shown as "A :《B：C》". A name without that colon is
                // shown unchanged.
                if (StringUtil.strNotNull(book.bookName) && book.bookName.contains("：")) {
                    String[] comValArr = book.bookName.split("\\：", 2);
                    cacheHolder.bookName.setText(String.format("%s :《%s》", comValArr[0], comValArr[1]));
                } else {
                    cacheHolder.bookName.setText(book.bookName);
                }

                if (cacheHolder.bookSort != null)
                    cacheHolder.bookSort.setText(book.sort);
                break;
            case Layout_item_3: {
                cacheHolder.bookName.setText(book.bookName);
                cacheHolder.bookAuthor.setText(book.authorName);

                cacheHolder.limitFree.setVisibility(book.xianMian ? View.VISIBLE : View.GONE);
            }
            break;
        }
        // The cover step runs after the type-specific step for any layout that has book_img. With
        // images off, the default cover replaces whatever image a recycled row still showed.
        if (cacheHolder.imageView != null) {
            if (ReaderApplication.getInstance().showImage()) {
                ImageLoader.getInstance().displayImage(book.iconUrlSmall, cacheHolder.imageView, ImageLoaderOptUtils.getBookCoverOpt());
            } else {
                cacheHolder.imageView.setImageResource(R.drawable.default_cover);
            }
        }

        return convertView;
    }

    /**
     * Stored as the row view's tag so child lookups happen only when a view is inflated. Fields
     * stay null where the layout lacks the id.
     */
    public static class CacheHolder {
        public ImageView imageView;  //封面
        public ImageView status;
        public ImageView limitFree;
        public TextView bookName;
        public TextView bookAuthor;
        public TextView bookSort;
        public TextView introduce;
        public TextView updateTime;
    }
}
