/*
 * Shows a list of books as a swipeable row of cover pages with one dot per book, and turns the
 * page on its own every three seconds. addBooks inflates a cover view and a dot for each book,
 * hands the covers to SimplePagerCircleAdapter and starts at item 300, mapping any item to a book
 * with position % count. A Runnable that reposts itself bumps num and sends it through mHandler,
 * whose handleMessage moves the pager to that item. The page-change listener writes the shown item
 * back into num and moves the enabled dot. Touching the pager, detaching from the window and
 * reloading all clear the handler, and auto-scroll only restarts when there is more than one book.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solviro.reader.R;
import com.solviro.reader.activity.home.adapter.SimplePagerCircleAdapter;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SimpleBookViewPager extends LinearLayout implements DisViewpager.OnSingleTouchListener {

    /**
     * Cover pages handed to the adapter; its size is the modulus that maps a pager item to a book,
     * and it decides whether auto-scroll runs (more than one page).
     */
    private List<View> viewList = new ArrayList<>();

    private DisViewpager viewPager;
    private Context context;
    /**
     * Dot indicators kept in the same order as viewList, so dot i belongs to cover i.
     */
    private List<ImageView> listDots = new ArrayList<>();

    private DisViewpager.OnSingleTouchListener onSingleTouchListener;
    private SimplePagerCircleAdapter adapter;
    private LinearLayout layout_dotes;
    private OnBookClickListener onBookClickListener;

    /**
     * Last item number the auto-scroll has targeted or the pager has shown; it starts at 300 to
     * match the first item set in addBooks.
     */
    private int num = 300;
    /**
     * msg.what carries the pager item to show, so each message moves the pager to exactly one
     * item.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            viewPager.setCurrentItem(msg.what);

            super.handleMessage(msg);
        }
    };

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before doing the work, so the chain keeps ticking every 3000 ms until
            // removeCallbacksAndMessages(null) clears it; with 3 books, ticks send 301, 302, 303,
            // which show books 1, 2, 0.
            mHandler.postDelayed(mRunnable, 3000);
            num = num + 1;
            mHandler.sendEmptyMessage(num);
        }
    };

    public SimpleBookViewPager(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only this constructor inflates the layout and finds the pager and dot row; addBooks
     * dereferences both, so it relies on this constructor.
     */
    public SimpleBookViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_simple_book_viewpager, this, true);
        viewPager = (DisViewpager) findViewById(R.id.viewpager);
        layout_dotes = (LinearLayout) findViewById(R.id.layout_dot);
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Pauses auto-scroll while a finger is on the pager: DOWN drops the pending
                // Runnable and any queued page message, and UP or CANCEL schedules a fresh tick
                // 3000 ms later.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (mHandler != null && mRunnable != null && viewList.size() > 1) {
                            mHandler.postDelayed(mRunnable, 3000);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        if (mHandler != null && mRunnable != null) {
                            mHandler.removeCallbacksAndMessages(null);
                        }
                        break;
                }
                // Returning false leaves the event to the pager itself, so swiping still works.
                return false;
            }
        });
    }

    public interface OnBookClickListener {
        void clickBook(Book book);
    }

    public void setOnSingleTouchListener(DisViewpager.OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    public void setOnBookClickListener(OnBookClickListener onBookClickListener) {
        this.onBookClickListener = onBookClickListener;
    }

    /**
     * Rebuilds everything from bookList: old pages and dots are dropped and pending ticks
     * cancelled first, so a reload does not mix old dots with new pages or leave an old tick
     * pending.
     */
    public void addBooks(List<Book> bookList) {
        viewList.clear();
        listDots.clear();
        layout_dotes.removeAllViews();
        mHandler.removeCallbacksAndMessages(null);
        for (Book book : bookList) {
            // Inflated with a null parent, so layout_ attributes on the item's root view are not
            // applied.
            View bookView = LayoutInflater.from(context).inflate(R.layout.layout_simple_book_viewpager_item, null);
            ImageView bookCoverImageView = (ImageView) bookView.findViewById(R.id.img_book_cover);

            ImageLoader.getInstance().displayImage(book.getIconUrlSmall(), bookCoverImageView, ImageLoaderOptUtils.getBookCoverOpt());
            viewList.add(bookView);

            ImageView dotImageView = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are in pixels, not dp.
            lp.setMargins(4, 2, 8, 2);
            dotImageView.setLayoutParams(lp);
            // Only the dot for the starting position 300 starts enabled.
            dotImageView.setEnabled(listDots.size() == 300 % bookList.size());
            dotImageView.setImageResource(R.drawable.selector_dot_book_detail);
            listDots.add(dotImageView);
            layout_dotes.addView(dotImageView);
        }

        // An empty list hides the dot row; with zero books the loop above never runs, so its
        // modulo is never evaluated.
        if (bookList == null || bookList.size() == 0) {
            layout_dotes.setVisibility(GONE);
        }
        // Detach the previous listener before resetting, so setCurrentItem(300) below is not seen
        // by it with its old oldPosition.
        viewPager.setOnPageChangeListener(null);
        num = 300;
        adapter = new SimplePagerCircleAdapter(viewList);
        this.viewPager.setAdapter(adapter);
        // Item 300 shows book 300 % count, e.g. book 6 of 7 books, since 7 × 42 = 294.
        viewPager.setCurrentItem(300);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int oldPosition = 300;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Guards against an empty list, where the modulo would divide by zero.
                if (viewList.size() != 0) {
                    listDots.get(position % viewList.size()).setEnabled(true);
                    listDots.get(oldPosition % viewList.size()).setEnabled(false);
                    oldPosition = position;
                    // Syncing num makes the next automatic tick continue from a page reached by
                    // swiping instead of jumping back.
                    num = position;
                    int pageIndex = position % viewList.size();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // A single book never auto-scrolls.
        if (viewList.size() > 1) {
            mHandler.postDelayed(mRunnable, 3000);
        }

    }

    public void notifyAdapterDateSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes single-tap events on to the listener set through setOnSingleTouchListener, if there
     * is one.
     */
    @Override
    public void onSingleTouch() {
        if (this.onSingleTouchListener != null) {
            this.onSingleTouchListener.onSingleTouch();
        }
    }

    /**
     * Clears first, so reattaching after addBooks has already posted a tick does not start a
     * second chain that would double the scroll rate.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewList.size() > 1) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(mRunnable, 3000);
        }
    }

    /**
     * Stops ticks while off screen, so the handler does not keep moving a detached pager.
     */
    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
