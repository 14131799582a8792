/*
 * Shows book covers in a pager with one dot per page and turns the pages on a timer. addBooks adds
 * one inflated cover view per book, adds the dots, sets the adapter and starts mRunnable. The
 * runnable reposts itself every 12 s and raises num, and viewHandler turns num into a page index
 * by taking it modulo the page count. Selecting a page, whether by swipe or by timer, moves the
 * enabled dot and copies the position into num, so the next tick moves one page on. Touching the
 * pager pauses the timer until the finger lifts, attaching the view restarts the timer and
 * detaching it clears it.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solviro.reader.R;
import com.solviro.reader.util.Book;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the pager's single-touch listener in the two-argument constructor and passes
 * each tap to the listener set from outside.
 */
public class AdvertiseViewPager extends RelativeLayout implements DisViewpager.OnSingleTouchListener{

    private Context mContext;
    /**
     * Page views, one per book, kept across addBooks calls; the adapter is given this same list,
     * so page count and index range follow its size.
     */
    private List<View> mListViews=new ArrayList<View>();
    /**
     * Dot views in page order; they are only filled when a call adds more than one book, so dot i
     * belongs to page i.
     */
    private List<View> mDotiews=new ArrayList<View>();
    private AdvertisePager mAdvertisePager;
    private LinearLayout dotViews;
    private DisViewpager mViewPager;
    private int currentItemPositon;
    private DisplayImageOptions displayImageOptions;
    private Handler mHandler = new Handler();
    /**
     * Timer step: it reposts itself before advancing, so it keeps firing every 12 s until
     * mHandler's callbacks are removed.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            mHandler.postDelayed(mRunnable, 12000);
            num++;
            // The page number travels as the message's what field.
            viewHandler.sendEmptyMessage(num);

        }
    };

     /**
      * A separate handler from mHandler, so clearing mHandler on touch or detach does not drop a
      * page-change message that is already queued here.
      */
     private final Handler viewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // With three pages, a num of 3 after page 2 was selected gives 3 % 3 = 0, so the
            // carousel wraps back to the first cover.
            mViewPager.setCurrentItem(msg.what % mListViews.size());
            super.handleMessage(msg);
        }
    };

    /**
     * Start value before any page is selected; onPageSelected overwrites it with the selected
     * position.
     */
    private int num = 300;
    public AdvertiseViewPager(Context context) {
        this(context, null);
    }

    /**
     * Only this constructor, which the context-only one calls, inflates the layout and wires the
     * pager and dot container; with the three-argument one, mViewPager and dotViews stay null.
     */
    public AdvertiseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_advertise_viewpager,this,true);
        mViewPager = (DisViewpager) findViewById(R.id.viewpager);
        dotViews = (LinearLayout) findViewById(R.id.layout_dot);
        mViewPager.setOnSingleTouchListener(this);
    }

    public AdvertiseViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the pager's live position when the pager exists, otherwise the last value cached
     * here, which starts at 0.
     */
    public int getCurrentItemPositon(){
        if (mViewPager!=null){
            currentItemPositon=mViewPager.getCurrentItem();
        }
        return currentItemPositon;
    }

    private DisViewpager.OnSingleTouchListener onSingleTouchListener;

    public void setOnSingleTouchListener(DisViewpager.OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    @Override
    public void onSingleTouch() {
        if (onSingleTouchListener !=null){
            onSingleTouchListener.onSingleTouch();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only restarts once addBooks has set an adapter; removing first stops a second copy of
        // the runnable from running alongside the first.
        if (mAdvertisePager != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 3000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops every pending post of mRunnable so the self-reposting timer stops while the view
        // is off screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /*************************适配器************************/
    public class AdvertisePager extends PagerAdapter{
        /**
         * The same list object as the outer mListViews, so views added later show up once the
         * pager refreshes.
         */
        private List<View> mListViews;
        public AdvertisePager(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
           // getCount is the list size, so positions are already in range and the modulo leaves
           // them unchanged.
           container.removeView(mListViews.get(position % mListViews.size()));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position % mListViews.size()));
            return mListViews.get(position % mListViews.size());
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }
    }

    /*************************添加书籍************************/
    public void addBooks(List<Book> bookList){
        // Null or empty input returns before an adapter or timer is set up, so later attaches do
        // not start the timer either.
        if (bookList == null || bookList.size() == 0) {
            return;
        }
        for (Book book : bookList) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_advertise_viewpager_item, null);
            ImageView imgBook = (ImageView) itemView.findViewById(R.id.img_book_cover);

            // Loads the cover asynchronously through the shared ImageLoader instance, without the
            // options from getDisplayImageOptions.
            ImageLoader.getInstance().displayImage(book.imageUrl, imgBook);

            mListViews.add(itemView);
        }
        // With a single book no dots are made and the dot row stays empty.
        if (bookList.size()>1){
        for (int i=0;i<bookList.size();i++){
           ImageView view = new ImageView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, not dp.
            lp.setMargins(4, 2, 8, 2);
            view.setLayoutParams(lp);
            // Only the first dot ever added is enabled, which marks page 0 as current.
            view.setEnabled(mDotiews.size() == 0);
            view.setImageResource(R.drawable.selector_dot);
            mDotiews.add(view);
            dotViews.addView(view);
        }
        }
        mAdvertisePager = new AdvertisePager(mListViews);
        mViewPager.setAdapter(mAdvertisePager);
        mViewPager.setCurrentItem(0);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0 to match the dot enabled above.
            int oldPosition = 0;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Disables the previous page's dot and enables the new one, then stores the
                // position in num so the timer continues from here.
                mDotiews.get(oldPosition % mListViews.size()).setEnabled(false);
                mDotiews.get(position % mListViews.size()).setEnabled(true);
                oldPosition = position;
                num = position;
                int currentItem = position % mListViews.size();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mHandler != null && mRunnable != null) {
                            // Clears every pending post on mHandler, pausing the automatic advance
                            // while the finger is down.
                            mHandler.removeCallbacksAndMessages(null);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (mHandler != null && mRunnable != null) {
                            // Lifting or cancelling restarts the timer with the full 12 s wait
                            // rather than 3 s.
                            mHandler.postDelayed(mRunnable, 12000);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the pager still handle the swipe itself.
                return false;
            }
        });
        // The first automatic advance comes 3 s after the books are added, or after the view is
        // attached.
        mHandler.postDelayed(mRunnable, 3000);
    }

    /******************获取图片配置******************/
    public DisplayImageOptions getDisplayImageOptions(){
        // Built on the first call and cached; later calls return the same options object.
        if (displayImageOptions == null) {
            displayImageOptions = new DisplayImageOptions.Builder()
                    // 设置图片加载过程中显示的图片
                    .showStubImage(R.drawable.default_cover)
                            // 设置图片Uri为空时显示的图片
                    .showImageForEmptyUri(R.drawable.default_cover)
                            // 设置图片的缩放方式
                    .imageScaleType(ImageScaleType.NONE)
                            // 设置图片加载失败时显示的图片
                    .showImageOnFail(R.drawable.default_cover)
                            // 是否采用一些显示效果 展示图片的过程中的动画
                    .displayer(new SimpleBitmapDisplayer())
                            // 设置下载图片是否缓存在SD卡中
                    .cacheOnDisc(true)
                            // 图片的解码设置 设置图片的解码类型，此处作用于内存的使用。
                    .bitmapConfig(Bitmap.Config.RGB_565)
                            // 设置图片是否缓存在内存中
                    .cacheInMemory(true).build();
        }
        return displayImageOptions;
    }


}
