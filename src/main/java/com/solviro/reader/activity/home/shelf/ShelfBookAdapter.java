/*
 * Feeds a RecyclerView with one flat sequence of rows: recommended books first, then the shelf
 * books, then at most one footer row, which is counted only when some book row exists. Every
 * position-based method converts between that flat index and the two lists by adding or
 * subtracting the recommendation count. Drag-and-drop, driven through ItemTouchHelperAdapter and
 * the holders' ItemTouchHelperViewHolder callbacks, reorders shelf rows only. Each move gives the
 * moved book a new shelf position value and saves it on a background thread. Clicks pass the row's
 * Book, stored as the view tag at bind time, to the registered listeners.
 */
package com.solviro.reader.activity.home.shelf;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.GenericTransitionOptions;
import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.util.GlideApp;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShelfBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener, ItemTouchHelperAdapter {
    /**
     * Chooses between grid and list layouts in onCreateViewHolder, and decides whether setView
     * fills the intro, author and time fields; starts in grid mode.
     */
    private boolean isGridView = true;
    private static final String TAG = "ShelfBookAdapter";
    /**
     * 放大/还原动画是否执行完毕
     */
    private static boolean isAnimationFirstEnd = true;
    /**
     * With the flag above, these flags are static, so every holder of every adapter instance
     * shares them. onItemSelected and onItemClear do nothing while either flag is false, and only
     * each scaleX animator's listener updates them.
     */
    private static boolean isAnimationSecondEnd = true;

    DisplayImageOptions displayImageOptions;
    private OnStartDragListener mDragStartListener;
    private Context mContext;
    private static final long animDuration = 150;//ms
    /**
     * Created on first use by getSingleThreadExecutor, so position writes queued by savePosition
     * run one at a time, in the order they were queued, off the calling thread.
     */
    private ExecutorService singleThreadExecutor = null;
    private ExecutorService getSingleThreadExecutor() {
        if (singleThreadExecutor == null)
            singleThreadExecutor = Executors.newSingleThreadExecutor();
        return singleThreadExecutor;
    }
    /**
     * Monitor taken by clear, clearNoNotify, addBook and addAllBook; the other list mutators in
     * this class do not synchronize on it.
     */
    private final Object lock = new Object();
    private OnBookClickListener mOnItemClickListener = null;
    private onBookLongClickListener mOnItemLongClickListener = null;
    /**
     * Shelf books, shown after all recommendations; bookList index i is adapter position
     * getRecommmdBookSize() + i.
     */
    List<Book> bookList = new ArrayList<>();
    /**
     * Recommended books, shown at adapter positions 0 to size-1 with the header view type.
     */
    List<Book> recommendBookList = new ArrayList<>();
    /**
     * addFooter puts at most one placeholder View here; only the list's size is used, as the
     * number of footer rows.
     */
    private List<View> footViewList = new ArrayList<>();
    /**
     * 是否显示编辑模式
     */
    private boolean isEditMode;
    public boolean isEditMode() {
        return isEditMode;
    }
    /**
     * Leaving edit mode unchecks every shelf book, and recommendations are left as they are.
     * Nothing is notified here, so visible rows show the change only once they are rebound.
     */
    public void setIsEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        if (!isEditMode) {
            for (int i = 0; i < bookList.size(); i++) {
                Book book = bookList.get(i);
                book.setChecked(false);
            }
        }
    }
    public ShelfBookAdapter(Context context) {
        mContext = context;
    }

    /**
     * True when at least one recommendation row sits above the shelf rows.
     */
    public boolean hasRecommmdBook() {
        if (recommendBookList != null && recommendBookList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Adapter position of the first shelf row, used by every conversion between an adapter
     * position and a bookList index.
     */
    public int getRecommmdBookSize() {
        if (recommendBookList == null)
            return 0;
        return recommendBookList.size();
    }

    /**
     * Queues the database update on the single-thread executor, so onItemMove, which runs during a
     * drag, returns without waiting; successive saves apply in the order they were queued.
     */
    public void savePosition(final int  bookId, final long newPosition) {
        getSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Calendar.getInstance().getTimeInMillis();
                BookService.updateBookPositionInShelf(bookId, newPosition);
                Calendar.getInstance().getTimeInMillis();
            }
        });
    }

    /**
     * Collects checked books from the shelf list only, in display order; recommendation rows are
     * never included.
     */
    public List<Book> getSelectedBooks() {
        List<Book> books = new ArrayList<>();
        for (int i = 0; i < bookList.size(); i++) {
            Book book = bookList.get(i);
            if (book.isChecked()) {
                books.add(book);
            }
        }
        return books;
    }

    /**
     * Uses the same selection rule as getSelectedBooks and returns the ids in the same order.
     */
    public List<Integer> getSelectedBookIds() {
        List<Integer> bookIds = new ArrayList<>();
        for (int i = 0; i < bookList.size(); i++) {
            Book book = bookList.get(i);
            if (book.isChecked()) {
                bookIds.add(book.getBookId());
            }
        }
        return bookIds;
    }

    public void setOnStartDragListener(OnStartDragListener dragStartListener) {
        mDragStartListener = dragStartListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 2 recommendations, 3 shelf books and a footer: positions 0-1 are headers,
        // 2-4 are items and 5 is the footer. Any position at or beyond the sum of both list sizes
        // gets the footer type.
        if (recommendBookList != null && position < recommendBookList.size()) {
            return TYPE_HEADER;
        } else {
            return recommendBookList != null && bookList != null
                    && position < (recommendBookList.size() + bookList.size()) ? TYPE_ITEM : TYPE_FOOTER;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Header and item rows inflate the same layouts. Header rows get no long-click listener,
        // so they can never start a drag or reach the long-click listener.
        if (viewType == TYPE_HEADER) {
            View view = null;
            if (isGridView) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shelf_book_header_item_grid, viewGroup, false);
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shelf_book_header_item_list, viewGroup, false);
            }
            view.setOnClickListener(this);
            viewHolder = new BookViewHolder(view);
            // List rows get a white background, grid rows a transparent one.
            if (!isGridView) {
                view.setBackgroundResource(R.color.white);
            } else {
                view.setBackgroundResource(R.color.transparent);
            }
        } else if (viewType == TYPE_ITEM) {
            View view = null;
            if (isGridView) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shelf_book_header_item_grid, viewGroup, false);
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shelf_book_header_item_list, viewGroup, false);
            }
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            System.out.println("--->view原始宽度=" + view.getWidth());
            viewHolder = new BookViewHolder(view);
            if (!isGridView) {
                view.setBackgroundResource(R.color.white);
            } else {
                view.setBackgroundResource(R.color.transparent);
            }
        } else if (viewType == TYPE_FOOTER) {
            // Footer rows get no click listeners and are never bound to a book.
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.infinite_footer_view, viewGroup, false);
            viewHolder = new FooterViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only book rows are bound. The Book is stored as the view tag because onClick and
        // onLongClick read it back from there rather than from the position.
        if (!(viewHolder instanceof FooterViewHolder) && viewHolder instanceof BookViewHolder) {
            Book book = getItem(position);
            setView((BookViewHolder)viewHolder, book);
            viewHolder.itemView.setTag(book);
        }
    }

    private final static int TYPE_HEADER = 0x0001;//头
    private final static int TYPE_ITEM = 0x0003;//内容
    private final static int TYPE_FOOTER = 0x0002;//尾巴
    private int headViewItemCount;//头部View条目数量
    /**
     * Adds the single footer placeholder if none exists, so a second call does nothing. The footer
     * still shows only while getItemCount finds at least one book row.
     */
    public void addFooter() {
        if (footViewList.size() == 0) {
            footViewList.add(new View(mContext));
            notifyDataSetChanged();
        }
    }
    public void removeFooter() {
        if (footViewList.size() == 1) {
            // The footer position is taken before clearing because getItemCount drops by one once
            // the list is empty.
            int footerPosition = getItemCount() - 1;
            footViewList.clear();
            notifyItemRemoved(footerPosition);
        }
    }

    /**
     * Positions below the recommendation count index recommendBookList; other positions index
     * bookList after subtracting that count, so position 4 with 2 recommendations is bookList
     * index 2. Footer positions are not valid input.
     */
    public Book getItem(int position) {
        if (position < recommendBookList.size()) {
            return recommendBookList.get(position);
        } else {
            return bookList.get(position - recommendBookList.size());
        }
    }

    /**
     * Empties the shelf list but keeps the recommendations, and notifies only when something was
     * removed.
     */
    public void clear() {
        synchronized (lock) {
            int size = bookList.size();
            if (size > 0) {
                bookList.clear();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Works like clear, but the RecyclerView is not told of the change until some later notify
     * call.
     */
    public void clearNoNotify() {
        synchronized (lock) {
            int size = bookList.size();
            if (size > 0) {
                bookList.clear();
            }
        }
    }

    /**
     * Replaces all recommendations with the given list and refreshes every row. Returns true in
     * every case, including a null list that changes nothing.
     */
    public boolean resetHeaderBook(List<Book> books) {
        if (recommendBookList == null || books == null) {
            return true;
        } else {
            recommendBookList.clear();
            recommendBookList.addAll(books);
            notifyDataSetChanged();
        }
        return true;
    }

    public boolean addBook(Book book) {
        synchronized (lock) {
            if (book != null) {
                // A book being added to the shelf is first taken out of the recommendations, so
                // the same id does not show in both sections.
                if (recommendBookList != null) {
                    for (int i = 0; i < recommendBookList.size(); i++) {
                        Book hb = recommendBookList.get(i);
                        if (hb != null) {
                            if (hb.getBookId() == book.getBookId()) {//如果新添加的书推荐列表已有
                                recommendBookList.remove(i);//从推荐列表删除
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
                boolean existBook = false;
                // An id that is already on the shelf only triggers a refresh. Otherwise the book
                // goes to the top of the shelf section, whose adapter position equals the
                // recommendation count; with 2 recommendations this calls notifyItemInserted(2).
                if (bookList.size() != 0) {
                    for (int i = 0; i < bookList.size(); i++) {
                        if (bookList.get(i) != null) {
                            if (bookList.get(i).getBookId() == book.getBookId()) {//如果新添加的书书架列表已有
                                notifyDataSetChanged();
                                existBook = true;
                                break;
                            }
                        }
                    }
                    if (!existBook) {
                        bookList.add(0, book);
                        notifyItemInserted(getRecommmdBookSize());
                    }
                } else {
                    bookList.add(book);
                    notifyItemInserted(getRecommmdBookSize());
                }
                // True for any non-null book, whether it was inserted or was already present.
                return true;
            }
            return false;
        }
    }

    /**
     * Returns the adapter position of the first row with this id, searching recommendations before
     * the shelf. An id found in neither list yields 0, the same value as a match on the first row.
     */
    public int getPositionInList(int bookId) {
        if (recommendBookList != null) {
            for (int i = 0; i < recommendBookList.size(); i++) {
                if (bookId == recommendBookList.get(i).getBookId()) {
                    return i;
                }
            }
        }
        for (int i = 0; i < bookList.size(); i++) {
            if (bookId == bookList.get(i).getBookId()) {
                return getRecommmdBookSize() + i;
            }
        }
        return 0;
    }

    /**
     * Searches the shelf list only and removes the first matching book; returns false when the id
     * is not on the shelf.
     */
    public boolean removeBook(int bookId) {
        int pos = -1;
        for (int i = 0; i < bookList.size(); i++) {
            if (bookList.get(i).getBookId() == bookId) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            bookList.remove(pos);
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Appends to the end of the shelf list. ArrayList.addAll returns false for an empty
     * collection, so in that case nothing is refreshed and false is returned.
     */
    public boolean addAllBook(List<Book> books) {
        synchronized (lock) {
            if (bookList.addAll(books)) {
                notifyDataSetChanged();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Appends a recommendation only if its id is in neither list, so each book id has at most one
     * row across both sections.
     */
    public void addRecommendBook(Book book) {
        boolean bookExist = false;
        if (recommendBookList != null) {
            for (int i = 0; i < recommendBookList.size(); i++) {
                Book hb = recommendBookList.get(i);
                if (hb != null) {
                    if (hb.getBookId() == book.getBookId()) {//如果新添加的书推荐列表已有
                        bookExist = true;
                        break;
                    }
                }
            }
        }
        if (bookList != null) {
            for (int i = 0; i < bookList.size(); i++) {
                Book hb = bookList.get(i);
                if (hb != null) {
                    if (hb.getBookId() == book.getBookId()) {//如果新添加的书书架列表已有
                        bookExist = true;
                        break;
                    }
                }
            }
        }
        if (!bookExist) {
            recommendBookList.add(book);
            notifyDataSetChanged();
        }
    }

    protected void setView(BookViewHolder holder, Book book) {
        // Loads the small cover through Glide with a fade-in only when ReaderApplication's
        // showImage() is true and StringUtil.strNotNull accepts the URL. Otherwise the bundled
        // default cover is set, which also replaces any image left from the book previously bound
        // to this recycled holder.
        if (ReaderApplication.getInstance().showImage() && StringUtil.strNotNull(book.getIconUrlSmall())) {
            GlideApp.with(mContext)
                    .load(book.getIconUrlSmall())
                    .transition(GenericTransitionOptions.with(R.anim.fade_in))
                    .into(holder.imageView);
        } else {
            holder.imageView.setImageResource(R.drawable.default_cover);
        }
        // The status icon shows for any finished value other than 0.
        holder.titleIconStatus.setVisibility(book.getFinished() == 0 ? View.GONE : View.VISIBLE);
        // bookName, introduce, bookAuthor and updateTime are null-checked because findViewById
        // returns null when the inflated layout has no view with that id.
        if (holder.bookName != null) {
            holder.bookName.setText(book.getBookName());
        }

        if (book.isShowRecommend()) {
            holder.titleIconRecommend.setVisibility(View.VISIBLE);
        } else {
            holder.titleIconRecommend.setVisibility(View.GONE);
        }
        // Grid rows skip the text fields that only list rows fill.
        if (!isGridView) {
            if (holder.introduce != null) {
                holder.introduce.setText(book.getIntroduce());
            }
            if (holder.bookAuthor != null) {
                holder.bookAuthor.setText(book.getAuthorName());
            }

            if (holder.updateTime != null) {
                holder.updateTime.setText(book.getShowTime());
                holder.updateTime.setVisibility(View.VISIBLE);
            }
        }

        int notifyNum = book.getNotifyNum();
        // INVISIBLE rather than GONE keeps the badge's space in the layout when the count is 0 or
        // negative.
        holder.notifyNum.setVisibility(notifyNum > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.notifyNum.setText(String.valueOf(notifyNum));

        // 状态 -1 表示已删除，其余状态归为 0
        boolean del = book.getBookStatus() == -1;
        // The normalised status is written back to the Book itself, so after binding, any status
        // other than -1 reads as 0 to other code holding this object.
        book.setBookStatus(del ? -1 : 0);
        holder.delText.setVisibility(del ? View.VISIBLE : View.INVISIBLE);

        // Outside edit mode the check mark is always hidden, whatever the book's checked flag
        // says.
        if (isEditMode) {
            boolean isChecked = book.isChecked();
            holder.selected.setVisibility(isChecked?View.VISIBLE:View.INVISIBLE);
        } else {
            holder.selected.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Sums both lists plus the footer rows. The footer is counted only when at least one book
        // row exists, so an empty adapter reports 0 rows even after addFooter.
        int itemCount = 0;
        if (recommendBookList != null) {
            itemCount += recommendBookList.size();
        }
        if (bookList != null) {
            itemCount += bookList.size();
        }
        if (itemCount > 0 && footViewList != null) {
            itemCount += footViewList.size();
        }
        return itemCount;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The Book comes from the view tag set in onBindViewHolder; header rows carry one too.
            mOnItemClickListener.onBookClick(v, (Book) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mOnItemLongClickListener != null) {
            mOnItemLongClickListener.onBookLongClick(v, (Book) v.getTag());
            if (mDragStartListener != null) {
                mDragStartListener.onStartDrag(v);
            }
            return true;
        }
        return false;
    }

    public boolean isGridView() {
        return isGridView;
    }

    /**
     * Changes which layouts onCreateViewHolder inflates and which fields setView fills, then
     * requests a full rebind.
     */
    public void setIsGridView(boolean isGridView) {
        this.isGridView = isGridView;
        notifyDataSetChanged();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < 0 || toPosition < 0) {
            return;
        }
        // && binds tighter than ||, so the move is applied only when both positions are shelf
        // rows, or when there are no recommendations. Any move touching a header row is ignored
        // and nothing is notified.
        if (recommendBookList == null || toPosition >= recommendBookList.size() && fromPosition >= recommendBookList.size()) {
            if (recommendBookList != null) {
                // Converts adapter positions to bookList indexes.
                fromPosition -= recommendBookList.size();
                toPosition -= recommendBookList.size();
            }
            Book book = bookList.get(fromPosition);
            bookList.remove(book);
            bookList.add(toPosition, book);

            // The new value keeps shelf values decreasing down the list. Index 0 gets the current
            // time in milliseconds. The last index gets the value above it minus 100, so 800 gives
            // 700. Any other index gets the truncated mean of its two neighbours, so 900 and 600
            // give 750.
            long position = 0;
            if (toPosition != 0) {
                if (toPosition == bookList.size() - 1) {
                    position = bookList.get(toPosition - 1).getPositionInShelf() - 100;
                } else {
                    position = (bookList.get(toPosition - 1).getPositionInShelf() + bookList.get(toPosition + 1).getPositionInShelf()) / 2;
                }
            } else {
                position = Calendar.getInstance().getTimeInMillis();
            }
            // Only the moved book gets a new value, both in memory and through savePosition; its
            // neighbours keep theirs.
            bookList.get(toPosition).setPositionInShelf(position);
            savePosition(bookList.get(toPosition).getBookId(), position);

            // Converts back to adapter positions before notifying the RecyclerView.
            if (recommendBookList != null) {
                fromPosition += recommendBookList.size();
                toPosition += recommendBookList.size();
            }
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // The position must be a shelf row; subtracting the recommendation count turns it into a
        // bookList index.
        bookList.remove(position - getRecommmdBookSize());
        notifyItemRemoved(position);
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View footerView) {
            super(footerView);
        }
        public TextView footerTextView;
    }

    /**
     * Caches the child views of a book row; the same lookups serve grid and list layouts, and
     * header and item rows alike.
     */
    public static class BookViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public ImageView imageView;
        public TextView bookName;
        public TextView introduce;
        public TextView bookAuthor;
        public TextView updateTime;
        public ImageView titleIconStatus;
        public ImageView titleIconRecommend;
        public TextView notifyNum;
        public ImageView delText;
        public ImageView selected;
        public ImageView limitFree;

        public BookViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.book_img);
            bookName = (TextView) itemView.findViewById(R.id.book_name);
            introduce = (TextView) itemView.findViewById(R.id.introduce);
            bookAuthor = (TextView) itemView.findViewById(R.id.book_author);
            updateTime = (TextView) itemView.findViewById(R.id.update_time);
            titleIconStatus = (ImageView) itemView.findViewById(R.id.title_icon_status);
            titleIconRecommend = (ImageView) itemView.findViewById(R.id.recommend_icon);
            notifyNum = (TextView) itemView.findViewById(R.id.notify_num);
            delText = (ImageView) itemView.findViewById(R.id.del_text);
            limitFree = (ImageView) itemView.findViewById(R.id.limit_free);
            selected = (ImageView) itemView.findViewById(R.id.imageView_book_shelf_selected);
        }

        @Override
        public void onItemSelected() {
            // Skips the lift effect while any holder's lift or restore scale animation is still
            // running, as tracked by the shared static flags.
            if (!isAnimationFirstEnd || !isAnimationSecondEnd) {
                return;
            }
            // 放大到1.05倍，透明度降到0.9
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From API 11 on, alpha is set at once and only the scale animates, over
                // animDuration (150 ms).
                itemView.setAlpha(0.9f);
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(itemView, "scaleX", 1.0f, 1.05f);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(itemView, "scaleY", 1.0f, 1.05f);
                animator1.setDuration(animDuration);
                animator2.setDuration(animDuration);
                // Only the scaleX animator reports to isAnimationFirstEnd; scaleY shares its
                // duration and start time, so both finish together.
                animator1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        isAnimationFirstEnd = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isAnimationFirstEnd = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        isAnimationFirstEnd = false;
                    }
                });
                animator1.start();
                animator2.start();
            } else {
                // Below API 11 the nineoldandroids animators are used, and alpha is animated
                // together with the scale.
                com.nineoldandroids.animation.ObjectAnimator animator1 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(itemView, "scaleX", 1.0f, 1.05f);
                com.nineoldandroids.animation.ObjectAnimator animator2 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(itemView, "scaleY", 1.0f, 1.05f);
                com.nineoldandroids.animation.ObjectAnimator animator3 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(itemView, "alpha", 1f, 0.9f);
                animator1.setDuration(animDuration);
                animator2.setDuration(animDuration);
                animator3.setDuration(animDuration);
                animator1.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                        isAnimationFirstEnd = false;
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        isAnimationFirstEnd = true;
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                        isAnimationFirstEnd = true;
                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                    }
                });
                animator1.start();
                animator2.start();
                animator3.start();
            }
        }

        @Override
        public void onItemClear() {
            // Uses the same guard as onItemSelected, with the same two static flags.
            if (!isAnimationFirstEnd || !isAnimationSecondEnd) {
                return;
            }
            // 还原到原始大小和透明度
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Reverses the lift: alpha returns to 1 at once, and the scale goes from 1.05 back
                // to 1 over animDuration; the scaleX listener drives isAnimationSecondEnd.
                itemView.setAlpha(1f);
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(itemView, "scaleX", 1.05f, 1f);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(itemView, "scaleY", 1.05f, 1f);
                animator1.setDuration(animDuration);
                animator2.setDuration(animDuration);
                animator1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        isAnimationSecondEnd = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isAnimationSecondEnd = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        isAnimationSecondEnd = false;
                    }
                });
                animator1.start();
                animator2.start();
            } else {
                // Older platforms animate alpha from 0.9 back to 1 together with the scale.
                com.nineoldandroids.animation.ObjectAnimator animator1 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(itemView, "scaleX", 1.05f, 1f);
                com.nineoldandroids.animation.ObjectAnimator animator2 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(itemView, "scaleY", 1.05f, 1f);
                com.nineoldandroids.animation.ObjectAnimator animator3 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(itemView, "alpha", 0.9f, 1f);
                animator1.setDuration(animDuration);
                animator2.setDuration(animDuration);
                animator3.setDuration(animDuration);
                animator1.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                        isAnimationSecondEnd = false;
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        isAnimationSecondEnd = true;
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                        isAnimationSecondEnd = true;
                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                    }
                });
                animator1.start();
                animator2.start();
                animator3.start();
            }

        }
    }

    /**
     * Receives the Book of any tapped header or shelf row.
     */
    public void setOnBookClickListener(OnBookClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Must be set for long presses to be consumed and for drags to start.
     */
    public void setOnBookLongClickListener(onBookLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }


    public interface OnBookClickListener {
        void onBookClick(View view, Book book);
    }
    public interface onBookLongClickListener {
        void onBookLongClick(View view, Book book);
    }

    /**
     * Receives the pressed item view, not a ViewHolder, whatever the parameter name suggests.
     */
    public interface OnStartDragListener {
        void onStartDrag(View viewHolder);
    }
}
