/*
 * Adapts a shared list of books to a grid with an optional header and footer slot, mapping each
 * position to a view type and to an index into bookList. The caller edits the same list it passed
 * in and then calls notifyDataSetChanged. Every created view sends clicks to onClick, which calls
 * the footer listener for a view with id layout_rank_list_footer and the book listener, with the
 * Book stored as the view's tag in onBindViewHolder, for any other view.
 */
package com.solviro.reader.activity.home.rank;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecyclerViewAdapterRankListItem extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    /**
     * Held by reference, not copied, so changes made by the caller show after a notify call.
     */
    private List<Book> bookList;
    private BaseShelf shelf;
    private LayoutInflater inflater;
    private View headerView;
    /**
     * Set once by the caller; when set it is reused as the footer row, and it also adds one row to
     * the count.
     */
    private View footerView;
    private static final int TYPE_HEADER = 0x0001;
    private static final int TYPE_FOOTER = 0x0002;
    private static final int TYPE_ITEM = 0x0003;
    private OnBookClickListener onBookClickListener;
    private OnFooterClickListener onFooterClickListener;

    public RecyclerViewAdapterRankListItem(Context context, List<Book> bookList) {
        this.context = context;
        this.bookList = bookList;
        this.inflater = LayoutInflater.from(context);
    }

    public void addHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void addFooterView(View footerView) {
        this.footerView = footerView;
    }

    public View getFooterView() {
        return footerView;
    }

    @Override
    public int getItemViewType(int position) {
        // Without a header: 0 to size-1 are books and size is the footer, e.g. six books give 0-5
        // books and 6 footer. With a header: 0 is the header, 1 to size are books and size+1 is
        // the footer.
        if (null != headerView && position == 0)
            return TYPE_HEADER;
        if (null == headerView && position < bookList.size() ||
                null != headerView && position <= bookList.size()) {
            return TYPE_ITEM;
        } else {
            return TYPE_FOOTER;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemview = null;
        if (viewType == TYPE_HEADER) {
            // The header uses the same row layout as a book.
            itemview = inflater.inflate(R.layout.list_item_rank_item, parent, false);
            itemview.setOnClickListener(this);
            return new BookViewHolderRank(itemview);
        }
        if (viewType == TYPE_ITEM) {
            itemview = inflater.inflate(R.layout.list_item_rank_item, parent, false);
            itemview.setOnClickListener(this);
            return new BookViewHolderRank(itemview);
        } else {
            // Reuses the caller's footer view when one is set, otherwise inflates the footer
            // layout.
            if (null != footerView) {
                footerView.setOnClickListener(this);
                return new BookViewHolderRankFooter(footerView);
            } else {
                itemview = inflater.inflate(R.layout.list_item_rank_footer, parent, false);
                itemview.setOnClickListener(this);
                return new BookViewHolderRankFooter(itemview);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BookViewHolderRank) {
            BookViewHolderRank holderRank = (BookViewHolderRank) holder;
            // Book rows after a header are offset by one from their index into bookList.
            Book book = bookList.get(null != headerView && position > 0 ? position - 1 : position);
            // The tag is how onClick finds which Book was tapped.
            holder.itemView.setTag(book);
            if (holderRank.textView_bookName != null) {
                holderRank.textView_bookName.setText(book.bookName);
            }
            if (holderRank.imageView_image != null) {

                ImageLoader.getInstance().displayImage(book.iconUrlSmall, holderRank.imageView_image, ImageLoaderOptUtils.getBookCoverOpt());
            }
        } else if (holder instanceof BookViewHolderRankFooter) {
            BookViewHolderRankFooter holderFooter = (BookViewHolderRankFooter) holder;
        }
    }

    /**
     * Books plus one for each of header and footer, e.g. six books with a footer give 7; a null
     * bookList gives 0 even when a header or footer is set.
     */
    @Override
    public int getItemCount() {
        int count = (bookList == null ? 0 : bookList.size());
        if (null != headerView) {
            count++;
        }
        if (null != footerView) {
            count++;
        }
        return bookList == null ? 0 : count;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_rank_list_footer:
                if (onFooterClickListener != null) {
                    onFooterClickListener.onFooterClick();
                }
                break;
            default:
                if (onBookClickListener != null) {
                    onBookClickListener.onBookClick(v, (Book) v.getTag());
                }
                break;
        }
    }

    public void setOnBookClickListener(OnBookClickListener onBookClickListener) {
        this.onBookClickListener = onBookClickListener;
    }

    public void setOnFooterClickListener(OnFooterClickListener onFooterClickListener) {
        this.onFooterClickListener = onFooterClickListener;
    }

    public interface OnBookClickListener {
        void onBookClick(View view, Book book);
    }

    public interface OnFooterClickListener {
        void onFooterClick();
    }

    private static class BookViewHolderRank extends RecyclerView.ViewHolder {
        public ImageView imageView_image;
        public TextView textView_bookName;

        public BookViewHolderRank(View itemView) {
            super(itemView);
            imageView_image = (ImageView) itemView.findViewById(R.id.imageView_rank_list_book_img);
            textView_bookName = (TextView) itemView.findViewById(R.id.textView_rank_list_book_name);
        }
    }

    private static class BookViewHolderRankFooter extends RecyclerView.ViewHolder {
        public TextView textView_more;

        public BookViewHolderRankFooter(View itemView) {
            super(itemView);
            textView_more = (TextView) itemView.findViewById(R.id.textView_rank_list_footer_more);
        }
    }
}
