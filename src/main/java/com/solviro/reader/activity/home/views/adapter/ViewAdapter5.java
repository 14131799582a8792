/*
 * Shows a shelf's books as one auto-cycling image carousel inside a vlayout DelegateAdapter list.
 * The constructor and setData parse the shelf into bookList. onBindViewHolder rebuilds the
 * carousel from that list only when isRefresh is set or the slider holds no slides, so ordinary
 * rebinds while scrolling leave the running carousel alone. initSlider configures the slider and
 * gives HomeActivity a listener that resumes or stops cycling. fullData adds one slide per book,
 * and clicking a slide hands its book to the shelf click listener.
 */
package com.solviro.reader.activity.home.views.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.squareup.picasso.Picasso;
import com.solviro.reader.R;
import com.solviro.reader.activity.home.BookUtils;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.activity.home.views.OnShelfViewClickListener;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 5 轮播
 */
public class ViewAdapter5 extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private BaseShelf baseShelf;
    private OnShelfViewClickListener onShelfViewClickListener;
    private static final String TAG = "ViewAdapter6";
    /**
     * Books shown as slides. The constructor fills this list, and setData refills the same list
     * object in place. initSlider and fullData call size() on it, so it must be non-null by the
     * first bind.
     */
    private List<Book> bookList;
    /**
     * setData sets this when new data arrives, and it is cleared after each rebuild. It starts
     * true so the first bind always fills the slider.
     */
    private boolean isRefresh = true;



    public ViewAdapter5(Context context, BaseShelf baseShelf, OnShelfViewClickListener onShelfViewClickListener) {
        this.context = context;
        this.baseShelf = baseShelf;
        this.onShelfViewClickListener = onShelfViewClickListener;
        bookList = BookUtils.ParseBookListFromJsonArray(baseShelf);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public int getItemViewType(int position) {
       return 6;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_9, parent, false);
        return new ViewHolder1(view);
    }

    /*
     * 根据Delegate描述的布局，绑定一个View到 ViewHolder
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder1 holder1 = (ViewHolder1) holder;
        final SliderLayout sliderLayout = holder1.sliderLayout;
        // After setData raises isRefresh, the next bind clears the old slides, reconfigures the
        // slider, adds one slide per book and clears the flag. A later bind with slides present
        // and the flag false does nothing. The count check also refills a fresh holder whose
        // slider is empty even when the flag is already false.
        if(isRefresh || BookUtils.getSliderCount(sliderLayout) == 0) {
            sliderLayout.removeAllSliders();//添加新的前先移除旧的
            initSlider(sliderLayout);
            fullData(bookList,sliderLayout);
            LogUtil.logd(TAG, "--->slider == 0 或者刷新 绑定数据,isRefresh="+isRefresh);
            // The flag is cleared only after filling, so a bind during scrolling does not restart
            // the carousel.
            isRefresh = false;
        }else {
            LogUtil.logd(TAG, "--->slider > 0 而且不刷新 不操作");
        }
    }

    /**
     * Empties the existing list and refills it, then flags a rebuild and notifies, so
     * onBindViewHolder repopulates the slider. A null parse result leaves the list empty rather
     * than null.
     */
    public void setData(BaseShelf baseShelf){
        if(bookList == null){
            bookList = new ArrayList<>();
        }else{
            bookList.clear();
        }
       List<Book> bookListTmp =  BookUtils.ParseBookListFromJsonArray(baseShelf);
        if(bookListTmp!=null){
            bookList.addAll(bookListTmp);
        }
        isRefresh = true;
        notifyDataSetChanged();
    }

    /**
     * Sets the transition, a center-bottom indicator, the caption animation and a 4000 ms
     * interval. Auto-cycling runs only with more than one book; with zero or one book it is
     * stopped. When the context is a HomeActivity, each call hands it a new lifecycle listener.
     */
    public void initSlider(SliderLayout mDemoSlider) {
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        mDemoSlider.setDuration(4000);
        if(bookList.size()>1){
            mDemoSlider.startAutoCycle();
        }else{
            mDemoSlider.stopAutoCycle();
        }
        if(context instanceof HomeActivity){
            ((HomeActivity)context).setOnActivityListener(new HomeActivity.OnActivityListener() {
                @Override
                public void onActivityPause() {
                }

                @Override
                public void onActivityResume() {
                    // On resume, cycling restarts under the same more-than-one rule, using the
                    // list size at that moment.
                    if(mDemoSlider != null && bookList.size() > 1) {
                        mDemoSlider.startAutoCycle();
                    }
                }

                @Override
                public void onActivityStop() {
                    // Stops cycling when the activity stops, so the slider does not keep advancing
                    // while the activity is off screen.
                    if(mDemoSlider != null) {
                        mDemoSlider.stopAutoCycle();
                    }
                }

                @Override
                public void onActivityDestroy() {

                }
            });
        }
    }

    /**
     * Builds one slide per book in list order. imageUrl is used when it is non-empty and starts
     * with "http"; otherwise iconUrlSmall is used unchanged. For example, a relative imageUrl such
     * as "/a.jpg" falls back to the small icon.
     */
    private void fullData(List<Book> bookList, SliderLayout mDemoSlider){
        for(int i=0; i<bookList.size(); i++) {
            Book book = bookList.get(i);
            String imgUrl;
            if(StringUtil.strNotNull(book.imageUrl)&& book.imageUrl.startsWith("http")){
                imgUrl = book.imageUrl;
            }else {
                imgUrl = book.iconUrlSmall;
            }
            DefaultSliderView defaultSliderView = new DefaultSliderView(context);
            // slider 1.1.5 otherwise asks Picasso.with, which the app's picasso (Picasso.get()) lacks
            defaultSliderView.setPicasso(Picasso.get());
            // The book name becomes the slide caption, and the image is center-cropped.
            defaultSliderView.description(book.bookName).image(imgUrl)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);
            defaultSliderView
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // Reads the book back from the slide's bundle under the key stored
                            // below. A slide without a book, or a click with no listener set, does
                            // nothing.
                            Book bookClick = (Book) slider.getBundle().getSerializable("book");
                            if(bookClick != null){
                                if(onShelfViewClickListener!=null){
                                    onShelfViewClickListener.onBookViewItemClick(bookClick);
                                }
                            }
                        }
                    });

            //add your extra information
            defaultSliderView.bundle(new Bundle());
            // The bundle is filled before addSlider, so every added slide carries its book when
            // clicked.
            defaultSliderView.getBundle().putSerializable("book", book);

            mDemoSlider.addSlider(defaultSliderView);
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    private class ViewHolder1 extends RecyclerView.ViewHolder{
        SliderLayout sliderLayout;

        public ViewHolder1(View itemView) {
            super(itemView);
            // The inflated layout must contain a SliderLayout with id slider; the cast assumes
            // this.
            sliderLayout = (SliderLayout) itemView.findViewById(R.id.slider);
        }
    }
}
