/*
 * Binds a list of Book records to swipeable rows showing name, author, introduction, last read
 * time and cover, with a delete pane revealed by swiping. generateView builds a row and configures
 * its SwipeLayout, and fillValues binds one Book into it. A tap on the delete pane hands the
 * book's id and type to the OnDeleteClickListener. The adapter keeps the caller's list by
 * reference, so the owner edits that list and then calls closeItemImmediately or notifies the
 * adapter.
 */
package com.solviro.reader.activity.bookhistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.solviro.reader.R;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

public class BookHistoryAdapter extends BaseSwipeAdapter {
    private Context mContext;
    private OnDeleteClickListener onDeleteClickListener;
    private LayoutInflater inflater;
    private List<Book> bookList;

    public BookHistoryAdapter(Context mContext, List<Book> bookList) {
        this.bookList = bookList;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    /**
     * Called once the book at position is removed from the list: forgets that row's open state and
     * redraws the list.
     */
    public void closeItemImmediately(int position) {
        closeItem(position);
    }

    @Override
    public int getCount() {
        return bookList.size();
    }

    @Override
    public Book getItem(int position) {
        return bookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the book ids, so two entries with the same id but different book types
        // report the same row id.
        return bookList.get(position).getBookId();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.layout_swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View view = inflater.inflate(R.layout.home_list_book_history_item,  parent, false);
        SwipeLayout swipeLayout = (SwipeLayout)view.findViewById(R.id.layout_swipe);
        // LayDown keeps the delete pane fixed beneath the row while the front view slides off it,
        // and click-to-close lets a tap shut an open row.
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        swipeLayout.setClickToClose(true);
        return  view;
    }

    @Override
    public void fillValues(int position, View convertView) {
        // A fresh holder is filled on every bind and is not stored on the view, so each bind
        // repeats the findViewById lookups.
        BookViewHolder holder = new BookViewHolder();
        holder.bookName = (TextView) convertView.findViewById(R.id.book_name);
        holder.bookAuthor = (TextView) convertView.findViewById(R.id.book_author);
        holder.introduce = (TextView) convertView.findViewById(R.id.introduce);
        holder.readTimeText = (TextView) convertView.findViewById(R.id.book_readTime);
        holder.imageView = (ImageView) convertView.findViewById(R.id.book_img);
        holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.layout_swipe);
        holder.delete = convertView.findViewById(R.id.layout_delete);

        final Book book = getItem(position);

        // Each text field is set only when the layout contains it; the image view and delete view
        // are used without such a check.
        if(holder.bookName != null){
            holder.bookName.setText(book.getBookName());
        }
        if(holder.bookAuthor != null){
            holder.bookAuthor.setText(book.getAuthorName());
        }
        if(holder.introduce != null){
            holder.introduce.setText(book.getIntroduce());
        }
        if(holder.readTimeText != null){
            // getReadIime is treated as epoch milliseconds and formatted for display by
            // StringUtil.showTime.
            holder.readTimeText.setText(StringUtil.showTime(new Date(book.getReadIime())));
        }
        ImageLoader.getInstance().displayImage(book.getIconUrlSmall(), holder.imageView, ImageLoaderOptUtils.getBookCoverOpt());

        // book is captured for this position, while onDeleteClickListener is read at click time,
        // so a listener set after binding still receives the event.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onDeleteClickListener != null){
                    onDeleteClickListener.clickDelete(book.getBookId(), book.getBookType());
                }
            }
        });
    }

    class BookViewHolder{
        public TextView bookName;
        public TextView bookAuthor;
        public TextView introduce;
        public TextView readTimeText;
        public ImageView imageView;
        public SwipeLayout swipeLayout;
        public View delete;
    }


    /**
     * The owner gets both id and type because it matches rows on the pair.
     */
    public interface OnDeleteClickListener{
        void clickDelete(int bookId, int bookType);
    }

}
