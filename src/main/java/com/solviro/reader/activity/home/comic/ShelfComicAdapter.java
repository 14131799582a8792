/*
 * A RecyclerView adapter for the comic shelf that shows one flat list built from two lists:
 * recommended comics first, then the user's shelf comics, then at most one footer row. Adapter
 * position p maps to recommendBookList when p is below its size, otherwise to bookList at p minus
 * that size; getItem, getPositionInList, onItemMove and onItemDismiss all rely on this offset.
 * Each item view is tagged with its Comic in onBindViewHolder, so the click and long-click
 * handlers on the adapter can pass the book to the registered listeners. Drag reordering through
 * ItemTouchHelperAdapter only moves shelf rows, gives the moved comic a new positionInShelf value
 * and saves it on a single background thread. BookViewHolder plays the lift and drop scale
 * animations, and shared flags on the adapter keep them from overlapping.
 */
package com.solviro.reader.activity.home.comic;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.home.shelf.ItemTouchHelperAdapter;
import com.solviro.reader.activity.home.shelf.ItemTouchHelperViewHolder;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.domain.Comic;
import com.solviro.reader.model.service.ComicService;
import com.solviro.reader.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The adapter is also the click and long-click listener for every item view it inflates, so one
 * instance serves all rows.
 */
public class ShelfComicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener,
        View.OnLongClickListener, ItemTouchHelperAdapter {
    private final static String TAG = "ShelfBookAdapter";
    private Context mContext;
    /**
     * Duration in milliseconds shared by every scale and alpha animator in BookViewHolder.
     */
    private static final long animDuration = 150L;
    /**
     * Animation flags live on the adapter, not the holder, so a lift or drop still running on any
     * row blocks new lift and drop animations on every row until it ends or is cancelled.
     */
    private boolean isAnimationFirstEnd = true;
    private boolean isAnimationSecondEnd = true;
    /**
     * The layout is chosen from this flag only in onCreateViewHolder, and setView also checks it
     * to decide whether to fill the list-only fields.
     */
    private boolean isGridView = true;
    private ExecutorService singleThreadExecutor = null;

    public boolean isGridView() {
        return isGridView;
    }

    public void setIsGridView(boolean isGridView) {
        this.isGridView = isGridView;
        notifyDataSetChanged();
    }

    /**
     * Built on the first save; because the executor has one thread, position writes run one at a
     * time in the order they were submitted.
     */
    private ExecutorService getSingleThreadExecutor() {
        if (singleThreadExecutor == null) {
            singleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        return singleThreadExecutor;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    /**
     * Leaving edit mode unchecks every shelf book, but recommended books are not touched. Nothing
     * is notified here, so the selection marks drawn by setView only change on the next bind.
     */
    public void setIsEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        if (!isEditMode) {
            for (int i = 0; i < bookList.size(); i++) {
                bookList.get(i).setChecked(false);
            }
        }
    }

    /**
     * Called from onLongClick right after the long-click listener, and only when a long-click
     * listener is set.
     */
    public static interface OnStartDragListener {

        /**
         * 在开始拖拽时调用
         */
        void onStartDrag(View viewHolder);
    }

    public boolean hasRecommmdBook() {
        return recommendBookList != null && recommendBookList.size() > 0;
    }

    public int getRecommmdBookSize() {
        return recommendBookList == null ? 0 : recommendBookList.size();
    }

    /**
     * Read by setView to decide whether a checked book shows its selection mark.
     */
    private boolean isEditMode;
    private static final int TYPE_HEADER = 1;
    /**
     * getItemViewType returns TYPE_FOOTER for any position past both book lists, and TYPE_ITEM for
     * every row of either list.
     */
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_ITEM = 3;
    private int headViewItemCount;
    /**
     * Held by clear, clearNoNotify, addBook and addAllBook while they change bookList.
     */
    private final Object lock = new Object();
    private OnBookClickListener mOnItemClickListener = null;
    private onBookLongClickListener mOnItemLongClickListener = null;
    List<Comic> bookList; //书架图书
    /**
     * Recommended books always come before shelf books in adapter positions.
     */
    List<Comic> recommendBookList; //书架图书推荐

    /**
     * Only the size of this list matters: it holds zero or one placeholder view, which adds one
     * footer row to getItemCount.
     */
    private List<View> footViewList;
    private OnStartDragListener mDragStartListener;
    DisplayImageOptions displayImageOptions;

    public ShelfComicAdapter(Context context) {
        bookList = new ArrayList<>();
        recommendBookList = new ArrayList<>();
        footViewList = new ArrayList<>();
        mContext = context;
    }

    /**
     * Saves to ComicService on the executor thread, so the caller returns before the write is
     * done.
     */
    public void savePosition(final int bookId, final long newPosition) {
        //储存位置
        getSingleThreadExecutor().execute(new Runnable() {
            public void run() {
                Calendar.getInstance().getTimeInMillis();
                ComicService.updateBookPositionInShelf(bookId, newPosition);
                Calendar.getInstance().getTimeInMillis();
            }
        });
    }

    /**
     * Walks only the shelf list in order and keeps checked books, so recommended books are never
     * returned even when checked.
     */
    public List<Comic> getSelectedBooks() {
        List<Comic> reBooks = new ArrayList<>();
        for (int i = 0; i < bookList.size(); i++) {
            Comic book = bookList.get(i);
            if (!book.isChecked()) {
                continue;
            }
            reBooks.add(book);
        }
        return reBooks;
    }

    /**
     * Same walk as getSelectedBooks, but it collects the comic ids.
     */
    public List<Integer> getSelectedBookIds() {
        List<Integer> bookIds = new ArrayList<>();
        for (int i = 0; i < bookList.size(); i++) {
            Comic book = bookList.get(i);
            if (!book.isChecked()) {
                continue;
            }
            bookIds.add(book.getComicId());
        }
        return bookIds;
    }

    public void setOnStartDragListener(OnStartDragListener dragListener) {
        mDragStartListener = dragListener;
    }

    /**
     * Example: with 2 recommended, 3 shelf books and a footer, positions 0 to 4 are TYPE_ITEM and
     * position 5 is TYPE_FOOTER.
     */
    @Override
    public int getItemViewType(int position) {
        if (recommendBookList != null && bookList != null && position < recommendBookList.size() + bookList.size()) {
            return TYPE_ITEM;
        }
        return TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Builds the same view setup as the item branch but without a long-click listener.
        if (viewType == TYPE_HEADER) {
            View headerView = null;
            if (isGridView) {
                headerView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.shelf_book_header_item_grid, viewGroup, false);
            } else {
                headerView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.shelf_book_header_item_list, viewGroup, false);
            }
            headerView.setOnClickListener(this);
            if (!isGridView) {
                headerView.setBackgroundResource(R.color.white);
            } else {
                headerView.setBackgroundResource(R.color.transparent);
            }
            viewHolder = new BookViewHolder(headerView);
        } else if (viewType == TYPE_ITEM) {
            View headerView = null;
            if (isGridView) {
                headerView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.shelf_book_header_item_grid, viewGroup, false);
            } else {
                headerView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.shelf_book_header_item_list, viewGroup, false);
            }
            headerView.setOnClickListener(this);
            headerView.setOnLongClickListener(this);
            System.out.println("--->view原始宽度=" + headerView.getWidth());
            // The list layout gets a white background, and the grid layout stays transparent so
            // whatever is behind the grid shows through.
            if (!isGridView) {
                headerView.setBackgroundResource(R.color.white);
            } else {
                headerView.setBackgroundResource(R.color.transparent);
            }
            viewHolder = new BookViewHolder(headerView);
        } else if (viewType == TYPE_FOOTER) {
            View footerView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.infinite_footer_view, viewGroup, false);
            viewHolder = new FooterViewHolder(footerView);
        }
        // For any view type other than the three handled above, this returns null.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer row binds no data.
        if (holder instanceof FooterViewHolder) {
            LogUtil.logd(TAG, "绑定FooterViewHolder");
        } else if (holder instanceof BookViewHolder) {
            LogUtil.logd(TAG, "绑定BookViewHolder");
            Comic book = getItem(position);
            setView((BookViewHolder) holder, book);
            // The tag is what onClick and onLongClick hand to the listeners, so it has to be set
            // on every bind, because views are reused for other books.
            holder.itemView.setTag(book);
        }
    }

    /**
     * Adds the placeholder only when none is present, so there is never more than one footer row.
     */
    public void addFooter(){
        if(footViewList.size() == 0){
            footViewList.add(new View(mContext));
            notifyDataSetChanged();
        }
    }

    /**
     * After clearing, getItemCount drops by one and equals the footer's old index. Example: 1
     * recommended and 4 shelf books put the footer at 5, and after clearing the count is 5, so
     * position 5 is reported removed.
     */
    public void  removeFooter(){
        if(footViewList.size() == 1){
            footViewList.clear();
            notifyItemRemoved(getItemCount());
        }
    }

    /**
     * Example: with 2 recommended books, position 1 returns recommendBookList.get(1) and position
     * 3 returns bookList.get(1). A footer position would index past bookList, so only call this
     * for book rows.
     */
    public Comic getItem(int position) {
        LogUtil.logd(TAG, "getItem="+position);
        return position < recommendBookList.size() ? recommendBookList.get(position) : bookList.get(position - recommendBookList.size());
    }

    /**
     * Empties only the shelf list, and the recommended books stay. Nothing is notified when the
     * list is already empty.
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
     * Same as clear but without notifying, so the caller must refresh the RecyclerView before it
     * draws from the changed list.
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
     * Replaces the contents of the existing list instead of swapping the reference. A null
     * argument leaves it unchanged, and the method returns true in every case.
     */
    public boolean resetHeaderBook(List<Comic> recommendBookList) {
        if (this.recommendBookList != null && recommendBookList != null) {
            this.recommendBookList.clear();
            this.recommendBookList.addAll(recommendBookList);
            notifyDataSetChanged();
        }
        return true;
    }

    /**
     * A non-null book first drops recommended entries whose id matches. It is then inserted at the
     * top of the shelf part unless a shelf book already has its id, in which case the adapter only
     * refreshes. Returns true for any non-null book and false for null.
     */
    public boolean addBook(Comic book) {
        synchronized (lock) {
            if (book != null) {
                if (recommendBookList != null) {
                    for (int i = 0; i < recommendBookList.size(); i++) {
                        Comic hb = recommendBookList.get(i);
                        if (hb != null && hb.getComicId() == book.getComicId()) {
                            recommendBookList.remove(i);
                            notifyDataSetChanged();
                        }
                    }
                }
                boolean isExist = false;
                if(bookList.size() == 0){
                    bookList.add(book);
                    // The new book is bookList index 0, which is adapter position
                    // getRecommmdBookSize() once matching recommended entries are removed.
                    notifyItemInserted(getRecommmdBookSize());
                }else{
                    for (int i = 0; i < bookList.size(); i++) {
                        if(bookList.get(i)!=null&&bookList.get(i).getComicId() == book.getComicId()){
                            notifyDataSetChanged();
                            isExist = true;
                            break;
                        }
                    }
                    if(!isExist){
                        bookList.add(0, book);
                        notifyItemInserted(getRecommmdBookSize());
                    }
                }


                return true;
            }
        }
        return false;
    }

    /**
     * Searches recommended books first, then shelf books with the recommended count added. An id
     * that is not found also returns 0, the same as the first row.
     */
    public int getPositionInList(int bookId) {
        if (recommendBookList != null) {
            for (int i = 0; i < recommendBookList.size(); i++) {
                if (bookId == recommendBookList.get(i).getComicId()) {
                    return i;
                }
            }
        }
        for (int i = 0; i < bookList.size(); i++) {
            if (bookId == bookList.get(i).getComicId()) {
                return getRecommmdBookSize() + i;
            }
        }
        return 0;
    }

    /**
     * Removes only the first shelf book with this id. Recommended books are never searched, and a
     * missing id returns false without notifying.
     */
    public boolean removeBook(int bookID) {
        int position = -1;
        for (int i = 0; i < bookList.size(); i++) {
            if (bookList.get(i).getComicId() == bookID) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            bookList.remove(position);
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Appends after the existing shelf books. An empty list leaves bookList unchanged, so it
     * returns false with no refresh.
     */
    public boolean addAllBook(List<Comic> bookList) {
        synchronized (lock) {
            if (this.bookList.addAll(bookList)) {
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Appends to the end of the recommended rows only when no book in either list already has the
     * same id.
     */
    public void addRecommendBook(Comic book) {
        boolean isExist = false;
        if (recommendBookList != null) {
            for (int i = 0; i < recommendBookList.size(); i++) {
                Comic hb = recommendBookList.get(i);
                if (hb != null && hb.getComicId() == book.getComicId()) {
                    isExist = true;
                    break;
                }
            }
        }
        if (bookList != null) {
            for (int i = 0; i < bookList.size(); i++) {
                Comic hb = bookList.get(i);
                if (hb != null && hb.getComicId() == book.getComicId()) {
                    isExist = true;
                    break;
                }
            }
        }
        if (!isExist) {
            recommendBookList.add(book);
            notifyDataSetChanged();
        }
    }

    protected void setView(final BookViewHolder holder, Comic book) {
        // Covers load through Picasso in RGB_565, which uses less memory than ARGB_8888, when the
        // app setting allows images. Otherwise the built-in default cover is shown.
        if (ReaderApplication.getInstance().showImage()) {
            Picasso.get().load(book.getIconUrlSmall()).config(Bitmap.Config.RGB_565).into(holder.imageView);
        } else {
            holder.imageView.setImageResource(R.drawable.default_cover);
        }

        // Any nonzero finished value shows the status icon.
        holder.titleIconStatus.setVisibility(book.getFinished() == 0 ? View.GONE : View.VISIBLE);
        if (holder.bookName != null) {
            holder.bookName.setText(book.getComicName());
        }
        if (book.isShowRecommend()) {
            holder.titleIconRecommend.setVisibility(View.VISIBLE);
        }else{
            holder.titleIconRecommend.setVisibility(View.GONE);
        }
        // These views are filled only in list mode, and each is null-checked because findViewById
        // returns null when the inflated layout has no such id.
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
        int num = book.getNotifyNum();
        // INVISIBLE keeps the badge's space in the layout when the count is zero or negative. The
        // text is set either way.
        holder.notifyNum.setVisibility(num > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.notifyNum.setText(String.valueOf(num));

        // A status of -1 is kept and any other status is rewritten to 0 on the Comic itself, so
        // binding also changes the model. The delete mark is shown only for -1.
        boolean del = book.getBookStatus() == -1;
        book.setBookStatus(del ? -1 : 0);
        holder.delText.setVisibility(del ? View.VISIBLE : View.INVISIBLE);
        // The selection mark shows only in edit mode and only for checked books, so leaving edit
        // mode hides all marks on the next bind.
        if (isEditMode) {
            boolean isChecked = book.isChecked();
            int visibility = !isChecked ? View.INVISIBLE : View.VISIBLE;
            holder.selected.setVisibility(visibility);
        } else {
            holder.selected.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The footer is counted only when at least one book exists. Example: 0 books plus a footer
     * gives 0, and 2 recommended plus 3 shelf books plus a footer gives 6.
     */
    @Override
    public int getItemCount() {
        int rsSize = 0;
        if (recommendBookList != null) {
            rsSize += recommendBookList.size();
        }
        if (bookList != null) {
            rsSize += bookList.size();
        }
        if(rsSize > 0 && footViewList != null){
            rsSize += footViewList.size();
        }
        return rsSize;
    }


    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onBookClick(v, (Comic) v.getTag());
        }
    }

    /**
     * Returns true, consuming the long press, only when a long-click listener is registered.
     * Without one, the drag listener is not called either.
     */
    @Override
    public boolean onLongClick(View v) {
        if (mOnItemLongClickListener != null) {
            mOnItemLongClickListener.onBookLongClick(v, (Comic) v.getTag());
            if (mDragStartListener != null) {
                mDragStartListener.onStartDrag(v);
            }
            return true;
        }
        return false;
    }

    public interface OnBookClickListener {
        void onBookClick(View view, Comic book);
    }

    public interface onBookLongClickListener {
        void onBookLongClick(View view, Comic book);
    }

    /**
     * Moves into or out of the recommended rows are ignored, so recommended books cannot be
     * dragged and shelf books cannot be dropped among them.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < 0 || toPosition < 0 || (recommendBookList != null && (toPosition < recommendBookList.size() || fromPosition < recommendBookList.size()))) {
            return;
        }

        // Converts adapter positions to bookList indices here and converts them back before
        // notifying.
        if (recommendBookList != null) {
            fromPosition -= recommendBookList.size();
            toPosition -= recommendBookList.size();
        }
        Comic temp = bookList.get(fromPosition);  // 移动前位置的数据
        bookList.remove(temp);
        bookList.add(toPosition, temp);

        // The new value keeps the shelf in descending positionInShelf order. The top gets the
        // current time in milliseconds, the bottom gets its upper neighbour's value minus 100, and
        // a middle slot gets the integer average of its neighbours. Example: neighbours 1000 and
        // 800 give 900.
        long newPosition = 0;
        if (toPosition == 0) {
            //移动最上面一个
            newPosition = Calendar.getInstance().getTimeInMillis();
        } else if (toPosition == bookList.size() - 1) {
            //移动最后也一个
            newPosition = bookList.get(toPosition - 1).getPositionInShelf() - 100;
        } else {
            //中间
            newPosition = (bookList.get(toPosition - 1).getPositionInShelf() +
                    bookList.get(toPosition + 1).getPositionInShelf()) / 2;
        }
        // The value is set in memory first so later moves in the same drag average against it
        // before the background save runs.
        bookList.get(toPosition).setPositionInShelf(newPosition);
        //储存这条数据的位置
        savePosition(bookList.get(toPosition).getComicId(), newPosition);

        if (recommendBookList != null) {
            fromPosition += recommendBookList.size();
            toPosition += recommendBookList.size();
        }
        //更新
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The position must be a shelf row. It is turned into a bookList index by subtracting the
     * recommended count.
     */
    @Override
    public void onItemDismiss(int position) {
        bookList.remove(position - getRecommmdBookSize());
        notifyItemRemoved(position);
    }


    public void setOnBookClickListener(final OnBookClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;

    }

    public void setOnBookLongClickListener(final onBookLongClickListener mItemLongClickListener) {
        this.mOnItemLongClickListener = mItemLongClickListener;
    }

    /**
     * The footer holder wraps the infinite_footer_view layout, and onBindViewHolder binds nothing
     * to it.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public TextView footerTextView;

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * This is an inner class, not static, so every holder reads and writes the adapter's shared
     * animation flags. The same holder type is used for both recommended and shelf rows.
     */
    public class BookViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public ImageView imageView;
        public TextView bookName;
        public TextView introduce;
        public TextView bookAuthor;
        public TextView updateTime;
        public ImageView titleIconStatus;
        public ImageView titleIconRecommend;
        public TextView notifyNum;
        public ImageView delText;
        public ImageView limitFree;
        public ImageView selected;

        /**
         * Looks up every child view once. An id that is missing from the inflated grid or list
         * layout leaves its field null.
         */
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


        /**
         * Plays the lift effect when a drag picks the row up: it scales to 1.05 and fades to 0.9
         * alpha. It runs only when neither a lift nor a drop animation is still running.
         */
        @Override
        public void onItemSelected() {

            System.out.println("--->onItemSelected isAnimationFirstEnd=" + isAnimationFirstEnd + "isAnimationSecondEnd=" + isAnimationSecondEnd);
            if (isAnimationFirstEnd && isAnimationSecondEnd) {
                System.out.println("--->进入动画");
                // From HONEYCOMB on, the platform ObjectAnimator is used and alpha is set at once.
                // On older versions nineoldandroids animates scale and alpha together.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    System.out.println("--->进入原生动画");
                    //开启动画
                    itemView.setAlpha(0.9f);
                    ObjectAnimator x = ObjectAnimator.ofFloat(itemView, "scaleX", 1.0f, 1.05f);
                    ObjectAnimator y = ObjectAnimator.ofFloat(itemView, "scaleY", 1.0f, 1.05f);
                    x.setDuration(animDuration);
                    y.setDuration(animDuration);
                    // Only the scaleX animator reports progress. scaleY and alpha run in parallel
                    // with the same duration, so its start and end stand for the whole lift.
                    x.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            isAnimationFirstEnd = false;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isAnimationFirstEnd = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            isAnimationFirstEnd = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    x.start();
                    y.start();
                } else {

                    //老的
                    com.nineoldandroids.animation.ObjectAnimator x = com.nineoldandroids.animation.ObjectAnimator.ofFloat(itemView, "scaleX", 1.0f, 1.05f);
                    com.nineoldandroids.animation.ObjectAnimator y = com.nineoldandroids.animation.ObjectAnimator.ofFloat(itemView, "scaleY", 1.0f, 1.05f);
                    com.nineoldandroids.animation.ObjectAnimator alpha = com.nineoldandroids.animation.ObjectAnimator.ofFloat(itemView, "alpha", 1.0f, 0.9f);
                    x.setDuration(animDuration);
                    y.setDuration(animDuration);
                    alpha.setDuration(animDuration);
                    x.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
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
                    x.start();
                    y.start();
                    alpha.start();
                }
            }

        }


        /**
         * Reverses the lift when the drag ends: it scales back from 1.05 to 1.0 and restores full
         * alpha. Like onItemSelected, it does nothing while either animation is still running.
         */
        @Override
        public void onItemClear() {
            if (isAnimationFirstEnd && isAnimationSecondEnd) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    itemView.setAlpha(1f);
                    ObjectAnimator x = ObjectAnimator.ofFloat(itemView, "scaleX", 1.05f, 1.0f);
                    ObjectAnimator y = ObjectAnimator.ofFloat(itemView, "scaleY", 1.05f, 1.0f);
                    x.setDuration(animDuration);
                    y.setDuration(animDuration);
                    // Tracks the drop through isAnimationSecondEnd, so a new lift cannot start
                    // until this scale-back ends or is cancelled.
                    x.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            isAnimationSecondEnd = false;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isAnimationSecondEnd = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            isAnimationSecondEnd = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    x.start();
                    y.start();
                } else {
                    com.nineoldandroids.animation.ObjectAnimator x = com.nineoldandroids.animation.ObjectAnimator.ofFloat(itemView, "scaleX", 1.05f, 1.0f);
                    com.nineoldandroids.animation.ObjectAnimator y = com.nineoldandroids.animation.ObjectAnimator.ofFloat(itemView, "scaleY", 1.05f, 1.0f);
                    com.nineoldandroids.animation.ObjectAnimator alpha = com.nineoldandroids.animation.ObjectAnimator.ofFloat(itemView, "alpha", 0.9f, 1.0f);
                    x.setDuration(animDuration);
                    y.setDuration(animDuration);
                    alpha.setDuration(animDuration);
                    x.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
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
                    x.start();
                    y.start();
                    alpha.start();
                }
            }
        }
    }
}
