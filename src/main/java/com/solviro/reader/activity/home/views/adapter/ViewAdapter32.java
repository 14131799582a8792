/*
 * Builds a ranking section. Position 0 is a header showing the shelf's first three books side by
 * side, and every later position is a numbered row for one book from index 3 on. getItemViewType
 * marks the header as type 2 and rows as type 3, and onCreateViewHolder inflates the matching
 * layout. onBindViewHolder maps each row position back into bookList with an offset of 2. setData
 * re-parses a shelf into the same list and notifies the adapter, so the count is recomputed from
 * the new size.
 */
package com.solviro.reader.activity.home.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.solviro.reader.R;
import com.solviro.reader.activity.home.BookUtils;
import com.solviro.reader.activity.home.views.OnShelfViewClickListener;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ViewAdapter32 extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Book> bookList;
    private BaseShelf baseShelf;
    private OnShelfViewClickListener onShelfViewClickListener;

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper();
        // No divider between rows, and a 5 dp margin below the whole section.
        linearLayoutHelper.setDividerHeight(0);
        linearLayoutHelper.setMarginBottom(DensityUtil.dip2px(context, 5));
        return linearLayoutHelper;
    }

    public ViewAdapter32(Context context, BaseShelf baseShelf, OnShelfViewClickListener onShelfViewClickListener) {
        this.context = context;
        this.baseShelf = baseShelf;
        this.onShelfViewClickListener = onShelfViewClickListener;
        bookList = BookUtils.ParseBookListFromJsonArray(baseShelf);
    }

    /**
     * Refills the list object from the constructor rather than replacing it. A null parse leaves
     * it empty, which still yields one header item.
     */
    public void setData(BaseShelf baseShelf) {
        this.baseShelf = baseShelf;
        bookList.clear();
        List<Book> bookListTmp = BookUtils.ParseBookListFromJsonArray(baseShelf);
        if (bookListTmp != null)
            bookList.addAll(bookListTmp);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 2 is the header. Any other type gets a row whose single click listener reads the
        // book from the view tag set during binding.
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_32, parent, false);
            holder = new ViewHolder1(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_with_sort_item, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onShelfViewClickListener != null)
                        onShelfViewClickListener.onBookViewItemClick((Book) view.getTag());
                }
            });
            holder = new ViewHolder2(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with onCreateViewHolder and onBindViewHolder: only position 0 is the header.
        return position == 0 ? 2 : 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder1) {
            // The header reads indices 0, 1 and 2 when present; missing or null entries are
            // handled below by hiding slots.
            final Book book1 = bookList.size() > 0 ? bookList.get(0) : null;
            final Book book2 = bookList.size() > 1 ? bookList.get(1) : null;
            final Book book3 = bookList.size() > 2 ? bookList.get(2) : null;
            // With no first book, nothing in the header is bound, so the three slots keep whatever
            // they showed before.
            if (book1 != null) {
                ViewHolder1 holder1 = (ViewHolder1) holder;

                //book 1
                holder1.layouts.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onShelfViewClickListener != null)
                            onShelfViewClickListener.onBookViewItemClick(book1);
                    }
                });
                holder1.names.get(0).setText(book1.bookName);
                ImageLoader.getInstance().displayImage(book1.iconUrlSmall,
                        holder1.images.get(0), ImageLoaderOptUtils.getBookCoverOpt());
                // Slots are hidden with INVISIBLE rather than GONE, so the visible covers keep
                // their places in the row.
                if (book2 == null) {
                    holder1.layouts.get(1).setVisibility(View.INVISIBLE);
                    holder1.layouts.get(2).setVisibility(View.INVISIBLE);
                } else {
                    //book 2
                    holder1.layouts.get(1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onShelfViewClickListener != null)
                                onShelfViewClickListener.onBookViewItemClick(book2);
                        }
                    });
                    holder1.names.get(1).setText(book2.bookName);
                    ImageLoader.getInstance().displayImage(book2.iconUrlSmall,
                            holder1.images.get(1), ImageLoaderOptUtils.getBookCoverOpt());
                    if (book3 == null) {
                        holder1.layouts.get(2).setVisibility(View.INVISIBLE);
                    } else {
                        //book 3
                        holder1.layouts.get(2).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onShelfViewClickListener != null)
                                    onShelfViewClickListener.onBookViewItemClick(book3);
                            }
                        });
                        holder1.names.get(2).setText(book3.bookName);
                        ImageLoader.getInstance().displayImage(book3.iconUrlSmall,
                                holder1.images.get(2), ImageLoaderOptUtils.getBookCoverOpt());
                    }
                }
            }
        } else if (holder instanceof ViewHolder2) {
            // Row position p shows book p + 2, because position 0 covers books 0 to 2. With ten
            // books, position 1 shows book 3 and position 7 shows book 9.
            final Book book = bookList.get(position + 2);
            if (book != null) {
                ViewHolder2 holder2 = (ViewHolder2) holder;
                holder2.itemView.setTag(book);
                // A null entry skips binding and leaves the recycled row's previous text and tag.
                holder2.sort.setText(book.sort);
                holder2.bookName.setText(book.bookName);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is the header plus one row per book after the third. That is size - 2 when
        // there are more than two books, else 1, so the header exists even for an empty list. Ten
        // books give 8 items; three books give 1, the header alone.
        return bookList == null ? 0 : bookList.size() > 2 ? bookList.size() - 2 : 1;
    }

    private class ViewHolder1 extends RecyclerView.ViewHolder {

        /**
         * The three lists are filled in slot order, so index i of images, names and layouts refers
         * to the same slot.
         */
        ArrayList<ImageView> images = new ArrayList<>();
        ArrayList<TextView> names = new ArrayList<>();
        ArrayList<LinearLayout> layouts = new ArrayList<>();

        public ViewHolder1(View itemView) {
            super(itemView);
            images.add((ImageView) itemView.findViewById(R.id.book_cover1));
            images.add((ImageView) itemView.findViewById(R.id.book_cover2));
            images.add((ImageView) itemView.findViewById(R.id.book_cover3));
            names.add((TextView) itemView.findViewById(R.id.book_name1));
            names.add((TextView) itemView.findViewById(R.id.book_name2));
            names.add((TextView) itemView.findViewById(R.id.book_name3));
            layouts.add((LinearLayout) itemView.findViewById(R.id.layout32_1));
            layouts.add((LinearLayout) itemView.findViewById(R.id.layout32_2));
            layouts.add((LinearLayout) itemView.findViewById(R.id.layout32_3));
        }
    }

    private class ViewHolder2 extends RecyclerView.ViewHolder {

        TextView sort, bookName;

        public ViewHolder2(View itemView) {
            super(itemView);
            sort = (TextView) itemView.findViewById(R.id.sort);
            bookName = (TextView) itemView.findViewById(R.id.book_name);
        }
    }
}
