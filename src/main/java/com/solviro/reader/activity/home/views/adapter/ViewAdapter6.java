/*
 * Builds a one-item recommendation carousel for a vlayout home list, with each book rendered by a
 * RecommendSliderView that receives the whole Book. Data enters through the constructor or
 * setData, which swaps the contents of bookList and raises isRefresh. onBindViewHolder rebuilds
 * the slider only when that flag is set or the slider is empty, then clears the flag. initSlider
 * sets the presentation and auto-cycling and ties cycling to HomeActivity resume and stop events.
 * fullData creates every slide before adding any of them to the slider.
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
import com.daimajia.slider.library.SliderTypes.RecommendSliderView;
import com.solviro.reader.R;
import com.solviro.reader.activity.home.BookUtils;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.activity.home.views.OnShelfViewClickListener;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 6 轮播
 */
public class ViewAdapter6 extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private BaseShelf baseShelf;
    private OnShelfViewClickListener onShelfViewClickListener;
    private static final String TAG = "ViewAdapter6";
    /**
     * Current books. setData keeps the same list object and only clears and refills it.
     */
    private List<Book> bookList;
    /**
     * True means the next bind must rebuild the slides; the initial true forces the first fill.
     */
    private boolean isRefresh = true;



    public ViewAdapter6(Context context, BaseShelf baseShelf, OnShelfViewClickListener onShelfViewClickListener) {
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
       // Fixed view type for this adapter's single item.
       return 7;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder looks up the SliderLayout in this layout by id.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_6, parent, false);
        return new ViewHolder1(view);
    }

    /*
     * 根据Delegate描述的布局，绑定一个View到 ViewHolder
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        System.out.println("轮播-->onBindViewHolder");
        ViewHolder1 holder1 = (ViewHolder1) holder;
        final SliderLayout sliderLayout = holder1.sliderLayout;
        // Skips rebuilding when slides already exist and no new data has arrived, so scrolling
        // this row back into view keeps the current slide and timer. An empty slider, as on a
        // newly created holder, is refilled regardless of the flag.
        if(isRefresh ||BookUtils.getSliderCount(sliderLayout) == 0){
            sliderLayout.removeAllSliders();//添加新的前先移除旧的
            initSlider(sliderLayout);
            fullData(bookList,sliderLayout);
            LogUtil.logd(TAG, "--->slider == 0 或者刷新 绑定数据,isRefresh="+isRefresh);
            // Cleared after the rebuild so later binds take the no-op branch.
            isRefresh = false;
        }else {
            LogUtil.logd(TAG, "--->slider > 0 而且不刷新 不操作");
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        System.out.println("--->onViewRecycled");
    }

    /**
     * Clears and refills bookList in place; if parsing yields null, the list stays empty.
     * isRefresh is set before notifyDataSetChanged, so the rebind that the notify triggers
     * rebuilds the slides.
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

    public void initSlider(SliderLayout mDemoSlider) {
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        // Right-bottom indicator, caption animation and a 4000 ms interval. Cycling starts only
        // for two or more books. When the context is a HomeActivity, each call registers a fresh
        // lifecycle listener.
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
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
                    // Resume restarts cycling only if more than one book is loaded at that moment.
                    if(bookList.size()>1){
                        mDemoSlider.startAutoCycle();
                    }
                }

                @Override
                public void onActivityStop() {
                    // Stop halts cycling unconditionally.
                    mDemoSlider.stopAutoCycle();
                }

                @Override
                public void onActivityDestroy() {

                }
            });
        }
    }

    /**
     * Public. Each book gets a RecommendSliderView built from the Book itself, captioned with its
     * name and center-cropped. All slides are collected first and then added in book order.
     */
    public void fullData(List<Book> bookList, SliderLayout mDemoSlider){
        List<BaseSliderView> sliderViews = new ArrayList<>();
        for(int i=0; i<bookList.size(); i++) {
            Book book = bookList.get(i);
            RecommendSliderView sliderView = new RecommendSliderView(context,book);
            sliderView.description(book.bookName)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop);
            sliderView
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // The clicked book comes from the slide's bundle key "book". A null
                            // book or a missing listener means no action.
                            Book bookClick = (Book) slider.getBundle().getSerializable("book");
                            if(bookClick != null){
                                if(onShelfViewClickListener!=null){
                                    onShelfViewClickListener.onBookViewItemClick(bookClick);
                                }
                            }
                        }
                    });

            //add your extra information
            sliderView.bundle(new Bundle());
            // Stores the book under the key the click handler reads.
            sliderView.getBundle().putSerializable("book", book);
            sliderViews.add(sliderView);
        }
        // Adds the slides to the slider in the same order as bookList.
        for (BaseSliderView sliderView : sliderViews) mDemoSlider.addSlider(sliderView);
    }

    @Override
    public int getItemCount() {
        // A single row holds the whole carousel.
        return 1;
    }

    private class ViewHolder1 extends RecyclerView.ViewHolder{
        SliderLayout sliderLayout;

        public ViewHolder1(View itemView) {
            super(itemView);
            sliderLayout = (SliderLayout) itemView.findViewById(R.id.slider);
        }
    }
}
