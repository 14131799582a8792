/*
 * A BaseAdapter that draws a Book list in one of six row layouts, selected by an
 * EnumBookArrayLayoutType that can also be changed later through setmBookArrayLayoutType. The list
 * and type come from the four-argument constructor. getItemViewType maps the type, and for
 * LAYOUT_2 the position, to one of six view types. getView inflates that layout for a new row,
 * caches child views in a CacheHolder tag, fills the type's fields, and then chooses between
 * imageUrl and iconUrlSmall for the cover. When images are turned off in ReaderApplication, a
 * default cover is shown instead.
 */
package com.solviro.reader.activity.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BookArrayAdapterNew extends BaseAdapter {
    public static final int Layout_item_0 = 0;
    public static final int Layout_item_1 = 1;
    /**
     * 相同排序
     */
    public static final int Layout_item_2 = 2;
    public static final int Layout_item_3 = 3;
    public static final int Layout_item_4 = 4;
    public static final int Layout_item_5 = 5;
    private int layout_ad_img = R.layout.layout_ad_img;
    private int layout_two_column = R.layout.layout_two_column_item;
    private int layout_with_sort = R.layout.layout_with_sort_item;
    private int layout_grid_item = R.layout.layout_grid_item;
    private int layout_grid_item_2 = R.layout.layout_grid_item_2;
    private int layout_list_wide_img = R.layout.layout_list_item_wide_img;
    private LayoutInflater mInflater;
    /**
     * One layout type applies to every row, so changing it changes the view type of every
     * position.
     */
    private EnumBookArrayLayoutType mBookArrayLayoutType;
    private List<Book> bookList;

    public void setmBookArrayLayoutType(EnumBookArrayLayoutType mBookArrayLayoutType) {
        this.mBookArrayLayoutType = mBookArrayLayoutType;
    }

    /**
     * This constructor ignores resource and objects and stores only the inflater. The list stays
     * null, so getCount returns 0 and getItem returns null.
     */
    public BookArrayAdapterNew(Context context, int resource, List<Book> objects) {
        mInflater = LayoutInflater.from(context);
    }

    public BookArrayAdapterNew(Context context, int resource, List<Book> objects, EnumBookArrayLayoutType bookArrayLayoutType) {
        mBookArrayLayoutType = bookArrayLayoutType;
        // Keeps the caller's list object itself, so later changes to that list show up through
        // getCount and getItem.
        this.bookList = objects;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // Six types, Layout_item_0 to Layout_item_5, match the values getItemViewType can return.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // The mapping is LAYOUT_0→0, LAYOUT_1→1, LAYOUT_2→1 at position 0 and 2 after that,
        // LAYOUT_3→3, LAYOUT_4→4, LAYOUT_5→2 and LAYOUT_6→5. So LAYOUT_5 puts every row in the
        // sort layout, while LAYOUT_2 gives the first row the two-column layout.
        int pos = Layout_item_1;
        switch (mBookArrayLayoutType) {
            case LAYOUT_0: {
                pos = Layout_item_0;
            }
            break;
            case LAYOUT_1: {
                pos = Layout_item_1;
            }
            break;
            case LAYOUT_2: {
                if (position == 0)
                    pos = Layout_item_1;
                else
                    pos = Layout_item_2;
            }
            break;
            case LAYOUT_3: {
                pos = Layout_item_3;
            }
            break;
            case LAYOUT_4: {
                pos = Layout_item_4;
            }
            break;
            case LAYOUT_5: {
                pos = Layout_item_2;
            }
            break;
            case LAYOUT_6: {
                pos = Layout_item_5;
            }
            break;
        }

        return pos;
    }

    @Override
    public int getCount() {
        // A null list gives an empty adapter instead of throwing.
        return bookList == null ? 0 : bookList.size();
    }

    @Override
    public Object getItem(int position) {
        return bookList == null ? null : bookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Book book = (Book) getItem(position);

        if (null == convertView) {
            switch (getItemViewType(position)) {
                case Layout_item_0:
                    convertView = mInflater.inflate(layout_ad_img, null);
                    break;
                case Layout_item_1:
                    convertView = mInflater.inflate(layout_two_column, null);
                    break;
                case Layout_item_2:
                    convertView = mInflater.inflate(layout_with_sort, null);
                    break;
                case Layout_item_3:
                    convertView = mInflater.inflate(layout_grid_item, null);
                    break;
                case Layout_item_4:
                    convertView = mInflater.inflate(layout_grid_item_2, null);
                    break;
                case Layout_item_5:
                    convertView = mInflater.inflate(layout_list_wide_img, null);
                    break;
            }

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

        // If getItem returns null, the row is still inflated and tagged but is returned without
        // any fields or cover set.
        if (book != null) {
            CacheHolder cacheHolder = (CacheHolder) convertView.getTag();
            // Layout_item_5 has no case here, so wide-image rows get only the cover step below.
            // Layout_item_2 shows the name as stored, with no colon reformatting.
            switch (getItemViewType(position)) {
                case Layout_item_0: {
                    ImageView imgAd = (ImageView) convertView;
                    // The ad image uses the getBookCoverOptH options, unlike the covers further
                    // down.
                    ImageLoader.getInstance().displayImage(book.imageUrl, imgAd, ImageLoaderOptUtils.getBookCoverOptH());
                }
                break;
                case Layout_item_1: {
                    cacheHolder.bookName.setText(book.bookName);
                    cacheHolder.introduce.setText(book.content);
                    cacheHolder.bookAuthor.setText("" + book.authorName);
                    cacheHolder.updateTime.setText(book.updateTime);
                    cacheHolder.limitFree.setVisibility(book.xianMian?View.VISIBLE:View.GONE);
                }
                break;
                case Layout_item_2: {
                    cacheHolder.bookName.setText(book.bookName);
                    if (cacheHolder.bookSort != null)
                        cacheHolder.bookSort.setText(book.sort);
                }
                break;
                case Layout_item_3: {
                    cacheHolder.bookName.setText(book.bookName);
                    cacheHolder.bookAuthor.setText(book.authorName);

                    cacheHolder.limitFree.setVisibility(book.xianMian ? View.VISIBLE : View.GONE);
                }
                break;
                case Layout_item_4: {
                    cacheHolder.bookName.setText(book.bookName);

                    cacheHolder.limitFree.setVisibility(book.xianMian ? View.VISIBLE : View.GONE);
                }
                break;
            }
            if (cacheHolder.imageView != null) {
                if (ReaderApplication.getInstance().showImage()) {
                    // imageUrl wins when it passes StringUtil.strNotNull and starts with "http",
                    // which also matches "https". Any other value, such as a relative path, falls
                    // back to iconUrlSmall.
                    if (StringUtil.strNotNull(book.imageUrl) && book.imageUrl.startsWith("http")) {
                        ImageLoader.getInstance().displayImage(book.imageUrl, cacheHolder.imageView, ImageLoaderOptUtils.getBookCoverOpt());
                    } else {
                        ImageLoader.getInstance().displayImage(book.iconUrlSmall, cacheHolder.imageView, ImageLoaderOptUtils.getBookCoverOpt());
                    }
                } else {
                    cacheHolder.imageView.setImageResource(R.drawable.default_cover);
                }
            }
        }

        return convertView;
    }

    /**
     * Each constant carries an int value. getEnum finds a constant by that value with a linear
     * search and returns null when nothing matches; for example, getEnum(7) returns null.
     */
    public enum EnumBookArrayLayoutType {
        LAYOUT_0(0, ""),
        LAYOUT_1(1, ""),
        LAYOUT_2(2, ""),
        LAYOUT_3(3, ""),
        LAYOUT_4(4, ""),
        LAYOUT_5(5, ""),
        LAYOUT_6(6, "");

        private int value;
        private String des;

        EnumBookArrayLayoutType(int value, String des) {
            this.value = value;
            this.des = des;
        }

        public static EnumBookArrayLayoutType getEnum(int value) {
            for (EnumBookArrayLayoutType item : EnumBookArrayLayoutType.values()) {
                if (item.getValue() == value) {
                    return item;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }

        public String getDes() {
            return des;
        }
    }

    /**
     * Row view tag holding child views looked up at inflation. Fields stay null for ids the chosen
     * layout lacks.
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
