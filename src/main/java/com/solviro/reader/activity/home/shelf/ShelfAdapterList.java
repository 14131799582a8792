/*
 * Binds Book objects to shelf rows, caching each row's child views in a ViewCache stored as the
 * view's tag. getView inflates a new row or reuses an old one, then setView copies the book's
 * cover, name, status flags, notification count and delete marker into the cached views.
 * setViewCache and setView are protected so the grid subclass can bind individual cells the same
 * way. getPosition looks books up by id rather than by object equality.
 */
package com.solviro.reader.activity.home.shelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseHomeAdapter;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShelfAdapterList extends ArrayAdapter<Book> {
    /**
     * Layout inflated for every new row; the grid subclass uses it as well.
     */
    protected int resourceId;
    private Context mContext;
    public ShelfAdapterList(Context context, int resource,
                            List<Book> objects) {
        super(context, resource, objects);
        resourceId = resource;
        mContext=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Book book = getItem(position);
        BaseHomeAdapter.ViewCache cache;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId,
                    null);
            // Only a freshly inflated view needs its children looked up; a recycled view already
            // holds the cache in its tag.
            cache = setViewCache(convertView);
        } else {
            cache = (BaseHomeAdapter.ViewCache) convertView.getTag();
        }
        setView(cache, book);
        return convertView;
    }

    protected void setView(BaseHomeAdapter.ViewCache viewCache, Book book) {
        // When images are turned off, the default cover is set explicitly, so a recycled row never
        // keeps an old cover.
        if (ReaderApplication.getInstance().showImage()) {
            ImageLoader.getInstance().displayImage(book.getIconUrlSmall(), viewCache.imageView, ImageLoaderOptUtils.getBookCoverOpt());
        }else {
            viewCache.imageView.setImageResource(R.drawable.default_cover);
        }
        viewCache.bookName.setText(book.getBookName());
        // The views checked for null here may be missing from the inflated layout. imageView,
        // bookName, titleIconStatus, notifyNum and delText are used without a check, so the layout
        // must contain them.
        if (viewCache.titleIconArrow != null) {
            viewCache.titleIconArrow.setVisibility(View.GONE);
        }
        viewCache.titleIconStatus.setVisibility(book.getFinished() != 0 ? View.VISIBLE : View.GONE);
        if (viewCache.rankCountBg != null) {
            viewCache.rankCountBg.setVisibility(View.INVISIBLE);
        }
        if (viewCache.introduce != null) {
            viewCache.introduce.setText(book.getIntroduce());
        }
        if (viewCache.bookAuthor != null) {
            viewCache.bookAuthor.setText(book.getAuthorName());
        }

        if (viewCache.updateTime != null) {
            viewCache.updateTime.setText(book.getShowTime());
            viewCache.updateTime.setVisibility(View.VISIBLE);
        }
        int notifyNum = book.getNotifyNum();
        // A count of 0 hides the badge, but its text is still set, for example to "0".
        viewCache.notifyNum.setVisibility(notifyNum > 0 ? View.VISIBLE : View.INVISIBLE);
        viewCache.notifyNum.setText(notifyNum + "");
        if (viewCache.progressText != null) {
            viewCache.progressText.setText("");
        }
        // -1 marks a book as deleted
        boolean isShowDel = book.getBookStatus() == -1;
        // Any status other than -1 is written back to the book as 0, so binding a row changes the
        // Book itself.
        book.setBookStatus(isShowDel ? -1 : 0);
        // INVISIBLE rather than GONE, so the marker's space stays reserved.
        viewCache.delText.setVisibility(isShowDel ? View.VISIBLE : View.INVISIBLE);
    }

    protected BaseHomeAdapter.ViewCache setViewCache(View convertView) {
        BaseHomeAdapter.ViewCache cache = new BaseHomeAdapter.ViewCache();
        cache.imageView = (ImageView) convertView.findViewById(R.id.book_img);
        cache.bookName = (TextView) convertView.findViewById(R.id.book_name);
        cache.introduce = (TextView) convertView.findViewById(R.id.introduce);
         cache.bookAuthor = (TextView) convertView.findViewById(R.id.book_author);
        cache.updateTime = (TextView) convertView.findViewById(R.id.update_time);
        cache.titleIconArrow = (ImageView) convertView.findViewById(R.id.title_icon_arrow);
        cache.titleIconStatus = (ImageView) convertView.findViewById(R.id.title_icon_status);
        cache.rankCountBg = (TextView) convertView.findViewById(R.id.rank_count_bg);
        cache.notifyNum = (TextView) convertView.findViewById(R.id.notify_num);
        cache.delText = (ImageView) convertView.findViewById(R.id.del_text);
        cache.progressText = (TextView) convertView.findViewById(R.id.progress_number);
        // The cache becomes the view's tag, which getView and the grid's setBookView read back
        // when a view is reused.
        convertView.setTag(cache);
        return cache;
    }

    @Override
    public void add(Book object) {
        super.add(object);
    }

    @Override
    public void insert(Book object, int index) {
        super.insert(object, index);
    }

    @Override
    public int getPosition(Book item) {
        // Books are matched by id, so a different Book instance with the same id is found. The
        // first match wins, and -1 means no book has that id.
        int id = item.getBookId();
        // item count, not the row count a subclass may report
        int count = super.getCount();
        for (int pos = 0; pos < count; pos++) {
            if (getItem(pos).getBookId() == id) {
                return pos;
            }
        }
        return -1;
    }

    @Override
    public Book getItem(int position) {
        return super.getItem(position);
    }
}
