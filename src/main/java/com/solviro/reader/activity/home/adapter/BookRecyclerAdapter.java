/*
 * A RecyclerView adapter that shows a growing list of Book items using one row layout given at
 * construction. addAllBook appends books under a lock and notifies the inserted range.
 * onBindViewHolder fills each BookViewHolder through setView and stores the Book in the row view's
 * tag. The adapter is also the click listener on every row: it reads that tag back and passes the
 * Book to the registered OnBookClickListener. getItemViewType returns the same type for every
 * position, so each row is created as a BookViewHolder.
 */
package com.solviro.reader.activity.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BookRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private OnBookClickListener mOnItemClickListener = null;
    /**
     * TYPE_ITEM_TOP and TYPE_ITEM share the value 3. TYPE_HEADER (1) selects the footer layout in
     * onCreateViewHolder.
     */
    private static final int TYPE_ITEM_TOP = 3;
    private static final int TYPE_ITEM = 3;
    private static final int TYPE_HEADER = 1;
    private static final String TAG = "BookRecyclerAdapter";

    private Context mContext;
    private int itemResId;
    DisplayImageOptions displayImageOptions;
    List<Book> bookList = new ArrayList<>();
    private List<View> footViewList = new ArrayList<>();

    /**
     * Guards addAllBook so reading the start index and appending happen together, and the notified
     * range matches where the books landed.
     */
    private final Object lock = new Object();


    public BookRecyclerAdapter(Context context, int rowItemResId) {
        mContext = context;
        itemResId = rowItemResId;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM_TOP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder = null;

        if (i == TYPE_ITEM_TOP) {
            // Inflating against the parent with attachToRoot false applies the row's XML layout
            // params without attaching it. The adapter registers itself as the click listener on
            // each new row.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(itemResId, viewGroup, false);
            itemView.setOnClickListener(this);
            return new BookViewHolder(itemView);
        }

        if (i == TYPE_HEADER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.infinite_footer_view, viewGroup, false);
            holder = new FooterViewHolder(view);
        }

        // Any view type other than 3 or 1 leaves holder null.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        if (viewHolder instanceof FooterViewHolder) {

        } else if (viewHolder instanceof BookViewHolder) {
            Book book = getItem(i);
            setView((BookViewHolder) viewHolder, book);
            // The tag is reset on every bind because holders are reused, so a click always reports
            // the book now at that position.
            viewHolder.itemView.setTag(book);
        }
    }

    public Book getItem(int position) {
        return bookList.get(position);
    }

    /**
     * Worked example: with 10 books and 5 added, lastIndex is 10 and notifyItemRangeInserted(10,
     * 5) announces positions 10 to 14. An empty input makes addAll return false, so nothing is
     * notified and false is returned. The argument must not be null, because ArrayList.addAll
     * throws on null.
     */
    public boolean addAllBook(List<Book> bookList) {
       boolean addRsult = false;
        synchronized (lock){
            int lastIndex = this.bookList.size();
            if (this.bookList.addAll(bookList)) {
                notifyItemRangeInserted(lastIndex, bookList.size());
                addRsult = true;
            }
        }
        return addRsult;
    }

    /**
     * Both badges are reset to GONE first because rows are recycled. A row that showed a badge for
     * an earlier book would otherwise keep it.
     */
    protected void setView(BookViewHolder viewHolder, Book book) {

        // With images off, only the default cover and the name are set. A badge is shown only when
        // the book has the flag and the layout has the view.
        if (viewHolder.limitFree != null)
            viewHolder.limitFree.setVisibility(View.GONE);
        if (viewHolder.daZhe != null)
            viewHolder.daZhe.setVisibility(View.GONE);
        viewHolder.bookName.setText(book.bookName);
        if (ReaderApplication.getInstance().showImage()) {
            // imageView and bookName are used without null checks, so the itemResId layout must
            // contain book_img and book_name.
            ImageLoader.getInstance().displayImage(book.iconUrlSmall, viewHolder.imageView, ImageLoaderOptUtils.getBookCoverOpt());

            //限免
            if (book.xianMian && viewHolder.limitFree != null)
                viewHolder.limitFree.setVisibility(View.VISIBLE);

            //打折
            if (book.daZhe && viewHolder.daZhe != null)
                viewHolder.daZhe.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageView.setImageResource(R.drawable.default_cover);
        }
    }

    @Override
    public int getItemCount() {
        // The count is the number of books plus the size of footViewList, which starts empty.
        return bookList == null ? 0 : bookList.size() + footViewList.size();
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // v is the row view this adapter was attached to in onCreateViewHolder, and its tag
            // holds the Book set during the last bind.
            mOnItemClickListener.onClick(v, (Book) v.getTag());
        }
    }


    public void setOnBookClickListener(OnBookClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnBookClickListener {
        public void onClick(View view, Book book);
    }

    /**
     * Looks up every known id once per row. Ids missing from the itemResId layout stay null;
     * setView reads only imageView, bookName, limitFree and daZhe.
     */
    public class BookViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView bookName;
        public TextView introduce;
        public TextView bookAuthor;
        public TextView updateTime;
        public ImageView titleIconArrow;
        public ImageView titleIconStatus;
        public TextView rankCountBg;
        public TextView notifyNum;  //通知数字
        public ImageView delText;
        public TextView progressText; //百分比
        public ImageView limitFree;  //限免
        public ImageView daZhe;//打折

        public BookViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.book_img);
            bookName = (TextView) itemView.findViewById(R.id.book_name);
            introduce = (TextView) itemView.findViewById(R.id.introduce);
            bookAuthor = (TextView) itemView.findViewById(R.id.author);
            updateTime = (TextView) itemView.findViewById(R.id.update_time);
            titleIconArrow = (ImageView) itemView.findViewById(R.id.title_icon_arrow);
            titleIconStatus = (ImageView) itemView.findViewById(R.id.title_icon_status);
            rankCountBg = (TextView) itemView.findViewById(R.id.rank_count_bg);
            notifyNum = (TextView) itemView.findViewById(R.id.notify_num);
            delText = (ImageView) itemView.findViewById(R.id.del_text);
            progressText = (TextView) itemView.findViewById(R.id.progress_number);
            limitFree = (ImageView) itemView.findViewById(R.id.limit_free);
            daZhe = (ImageView) itemView.findViewById(R.id.limit_discount);
        }

    }

    /**
     * Holder for the infinite_footer_view row. onBindViewHolder does nothing for it.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public TextView footerTextView;

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

}
