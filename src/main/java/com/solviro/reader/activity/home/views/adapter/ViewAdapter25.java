/*
 * Builds a single-item header for the vlayout page: an image carousel of featured books plus five
 * shortcut entries. onBindViewHolder rebuilds the carousel only when it holds no slides or when
 * setData has raised the isRefresh flag; otherwise a rebind leaves the existing slides and their
 * position alone. initSlider sets up animation and auto-cycling and, when the context is
 * HomeActivity, ties cycling to the activity's resume and stop events. fullData adds one slide per
 * entry with its bookId kept in the slide's Bundle, and each slide click or shortcut click is
 * forwarded to the OnShelfViewClickListener.
 */
package com.solviro.reader.activity.home.views.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 轮播
 */

public class ViewAdapter25 extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ViewAdapter6";
    private Context context;
    private BaseShelf baseShelf;
    private List<JSONObject> comicList;
    private OnShelfViewClickListener onShelfViewClickListener;

    /**
     * Raised by setData and cleared after the next rebuild, so plain rebinds while scrolling do
     * not recreate the slides.
     */
    private boolean isRefresh = true;//是否需要刷新,每次BaseShelf需要更新时

    public ViewAdapter25(Context context, BaseShelf baseShelf, OnShelfViewClickListener onShelfViewClickListener) {
        this.context = context;
        this.baseShelf = baseShelf;
        this.onShelfViewClickListener = onShelfViewClickListener;
        // Parsed once; setData afterwards refills this same list.
        comicList = BookUtils.ParseObjectListFromJsonArray(baseShelf);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // The header is one full-width item, so a plain linear helper is enough.
        return new LinearLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_25, parent, false);
        return new ViewHolder1(view);
    }

    // 初始化slider
    public void initSlider(SliderLayout mDemoSlider) {
        // Only appearance and cycling are set here; slides are added afterwards by fullData.
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Tablet);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        // Each slide stays for 4000 milliseconds while auto-cycling.
        mDemoSlider.setDuration(4000);
        // With zero or one slide, cycling is stopped, since there is nothing to rotate to.
        if (comicList.size() > 1) {
            mDemoSlider.startAutoCycle();
        } else {
            mDemoSlider.stopAutoCycle();
        }
        // Only HomeActivity offers lifecycle callbacks; with any other context, cycling is not
        // paused when the screen stops.
        if (context instanceof HomeActivity) {
            ((HomeActivity) context).setOnActivityListener(new HomeActivity.OnActivityListener() {
                @Override
                public void onActivityPause() {
                }

                @Override
                public void onActivityResume() {
                    // comicList is read when the activity resumes, so its size reflects the latest
                    // setData rather than the size at setup.
                    if (mDemoSlider != null && comicList.size() > 1) {
                        mDemoSlider.startAutoCycle();
                    }
                }

                @Override
                public void onActivityStop() {
                    // Stopping on activity stop keeps the carousel from rotating while off screen.
                    if (mDemoSlider != null) {
                        mDemoSlider.stopAutoCycle();
                    }

                }

                @Override
                public void onActivityDestroy() {
                }
            });
        }
    }

    //填充数据
    public void fullData(List<JSONObject> bookList, SliderLayout mDemoSlider) {
        // One DefaultSliderView per entry, in list order; an empty list adds no slides.
        for (int i = 0; i < bookList.size(); i++) {
            JSONObject comic = bookList.get(i);
            DefaultSliderView defaultSliderView = new DefaultSliderView(context);
            // slider 1.1.5 otherwise asks Picasso.with, which the app's picasso (Picasso.get()) lacks
            defaultSliderView.setPicasso(Picasso.get());
            defaultSliderView.image(JsonUtil.getString(comic, "imageUrl"))
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // The bookId comes from the slide's own Bundle, so each slide reports
                            // its own book no matter which position it is shown in.
                            int comicId = (Integer) slider.getBundle().getSerializable("book");
                            // A bookId of 0 is treated as no target and ignored.
                            if (comicId != 0) {
                                if (onShelfViewClickListener != null) {
                                    onShelfViewClickListener.onComicViewItemClick(comicId);
                                }
                            }
                        }
                    });
            // The Bundle is attached after the click listener is set, but before the slide is
            // added and can be clicked.
            defaultSliderView.bundle(new Bundle());
            defaultSliderView.getBundle().putSerializable("book", JsonUtil.getInt(comic, "bookId"));
            mDemoSlider.addSlider(defaultSliderView);
        }
    }

    /**
     * Creates the list if it was never parsed, otherwise clears and refills it in place, so the
     * lifecycle listener keeps seeing the same list.
     */
    public void setData(BaseShelf baseShelf) {
        if (comicList == null) {
            comicList = new ArrayList<>();
        } else {
            comicList.clear();
        }
        List<JSONObject> bookListTmp = BookUtils.ParseObjectListFromJsonArray(baseShelf);
        if (bookListTmp != null) {
            comicList.addAll(bookListTmp);
        }
        // Must be set before notifyDataSetChanged so the rebind that follows rebuilds the carousel
        // from the new entries.
        isRefresh = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 25;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder1 holder1 = (ViewHolder1) holder;
        final SliderLayout sliderLayout = holder1.sliderLayout;
        // Rebuild order matters: old slides are removed first, then setup runs, then new slides
        // are added, so entries never show up twice.
        if (BookUtils.getSliderCount(sliderLayout) == 0 || isRefresh) {
            sliderLayout.removeAllSliders();
            initSlider(sliderLayout);
            fullData(comicList, sliderLayout);
            LogUtil.logd(TAG, "--->slider == 0 或者刷新 绑定数据,isRefresh=" + isRefresh);
            // Cleared so the next rebind, for example after scrolling back, keeps the current
            // slides.
            isRefresh = false;
        } else {
            LogUtil.logd(TAG, "--->slider > 0 而且不刷新 不操作");
        }

        /**
         * 排行
         */
        final LinearLayout rankLayout = holder1.rankLayout;
        rankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shortcut's tag is read as a String and converted with StringUtil.str2Int;
                // the resulting number tells the listener which section was chosen.
                onShelfViewClickListener.onComicViewPartClick(StringUtil.str2Int((String) rankLayout.getTag()));
            }
        });
        /**
         * 商店
         */
        final LinearLayout storeLayout = holder1.storeLayout;
        storeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same tag-to-number routing as the rank entry.
                onShelfViewClickListener.onComicViewPartClick(StringUtil.str2Int((String) storeLayout.getTag()));
            }
        });
        /**
         * 免费
         */
        final LinearLayout freeLayout = holder1.freeLayout;
        freeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same tag-to-number routing as the rank entry.
                onShelfViewClickListener.onComicViewPartClick(StringUtil.str2Int((String) freeLayout.getTag()));
            }
        });
        /**
         * 完结
         */
        final LinearLayout finishLayout = holder1.finishLayout;
        finishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same tag-to-number routing as the rank entry.
                onShelfViewClickListener.onComicViewPartClick(StringUtil.str2Int((String) finishLayout.getTag()));
            }
        });

        /**
         * 精品
         */
        final LinearLayout bestLayout = holder1.bestLayout;
        bestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same tag-to-number routing as the rank entry.
                onShelfViewClickListener.onComicViewPartClick(StringUtil.str2Int((String) bestLayout.getTag()));
            }
        });


    }

    @Override
    public int getItemCount() {
        // Always exactly one item, whether or not comicList has entries.
        return 1;
    }

    private class ViewHolder1 extends RecyclerView.ViewHolder {

        SliderLayout sliderLayout;//轮播
        LinearLayout rankLayout;//排行
        LinearLayout storeLayout;//商店
        LinearLayout freeLayout;//免费
        LinearLayout finishLayout;//完结
        LinearLayout bestLayout;//精品


        public ViewHolder1(View itemView) {
            super(itemView);
            // All six views are looked up once per holder; binding then only refreshes the slides
            // and listeners.
            sliderLayout = (SliderLayout) itemView.findViewById(R.id.slider);
            rankLayout = (LinearLayout) itemView.findViewById(R.id.comic_fragment_rank);
            storeLayout = (LinearLayout) itemView.findViewById(R.id.comic_fragment_store);
            freeLayout = (LinearLayout) itemView.findViewById(R.id.comic_fragment_free);
            finishLayout = (LinearLayout) itemView.findViewById(R.id.comic_fragment_finish);
            bestLayout = (LinearLayout) itemView.findViewById(R.id.comic_fragment_best);
        }
    }
}
