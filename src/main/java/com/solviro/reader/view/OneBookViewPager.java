/*
 * Builds a horizontally swipeable strip of book cards with a row of page dots, from a list of JSON
 * book records. The constructors inflate the layout and look up the pager, dot row and title once;
 * setData then inflates one card per record, fills it from the record's fields and hands the cards
 * to a pager adapter. A page listener keeps only the dot for the selected page enabled, and
 * tapping a card passes that record's bookId to the registered click listener.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.ViewPagerAdapterView;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OneBookViewPager extends LinearLayout {

    private LayoutInflater inflater;
    private ViewPager viewPager;
    private LinearLayout layout_dots;
    private LinearLayout layout_container;
    private TextView textView_title;
    private ArrayList<View> viewList;
    /**
     * Parallel to the pages: entry i is page i's indicator. Stays empty when there is only one
     * page.
     */
    private List<View> dots = new ArrayList<>();
    /**
     * May be null, in which case taps do nothing. It is read at tap time, so a listener set after
     * setData still receives clicks.
     */
    private OnBookClickListener onBookClickListener;

    public interface OnBookClickListener {
        void clickBook(int id);
    }

    public void setOnBookClickListener(OnBookClickListener onBookClickListener) {
        this.onBookClickListener = onBookClickListener;
    }

    public OneBookViewPager(Context context) {
        super(context);
        initView(context);
    }

    public OneBookViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OneBookViewPager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors run this, so the child views exist before setTitle or setData is
     * called. Using this as the root attaches the inflated layout directly to this LinearLayout.
     */
    private void initView(Context context){
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_one_book_view_pager, this);
        viewPager = (ViewPager) findViewById(R.id.viewPager_book_detail_other);
        layout_dots = (LinearLayout) findViewById(R.id.layout_book_detail_other_dots);
        layout_container = (LinearLayout) findViewById(R.id.container);
        textView_title = (TextView) findViewById(R.id.textView_book_detail_other_title);
    }

    public void setTitle(String title){
        if (textView_title != null){
            textView_title.setText(title);
        }
    }

    public void setData(List<JSONObject>  list){
        // A null or empty list returns before anything is cleared, so the cards and dots from an
        // earlier call stay on screen.
        if (list == null || list.size() == 0){
            return;
        }
        int size = list.size();
        // The list is reused across calls and cleared so that cards from a previous call do not
        // pile up.
        if (viewList == null) {
            viewList = new ArrayList<>();
        }else {
            viewList.clear();
        }
        for (int i = 0; i < size; i++) {
            final JSONObject book = list.get(i);
            // Inflated without a parent because the adapter attaches each card to the pager.
            View view = inflater.inflate(R.layout.list_item_book_detail_other, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.book_img);
            final TextView textViewName = (TextView) view.findViewById(R.id.book_name);
            TextView textViewIntroduce = (TextView) view.findViewById(R.id.introduce);
            TextView textViewSort = (TextView) view.findViewById(R.id.sort);
            TextView textViewStatus = (TextView) view.findViewById(R.id.finished);

            String iconUrlSmall = JsonUtil.getString(book, "iconUrlSmall");
            // Relative icon paths get a fixed image host prefixed. Empty values and values that
            // already start with "http" are used unchanged.
            if (StringUtil.strNotNull(iconUrlSmall) && !iconUrlSmall.startsWith("http")) {
                iconUrlSmall = "https://img.reader.example" + iconUrlSmall;
            }

            // When the application's image setting is off, the bundled default cover is shown and
            // nothing is loaded.
            if(ReaderApplication.getInstance().showImage()){
                ImageLoader.getInstance().displayImage(iconUrlSmall, imageView, ImageLoaderOptUtils.getBookCoverOpt());
            }else {
                imageView.setImageResource(R.drawable.default_cover);
            }

            textViewName.setText(JsonUtil.getString(book, "name"));
            textViewIntroduce.setText(JsonUtil.getString(book, "introduce"));
            String s_sort = JsonUtil.getString(book, "sort");
            // The sort label is hidden rather than left blank when the field is empty.
            if (StringUtil.strNotNull(s_sort)){
                textViewSort.setVisibility(View.VISIBLE);
                textViewSort.setText(s_sort);
            }else {
                textViewSort.setVisibility(View.GONE);
            }
            // A "finished" value of 1 selects the first label. Any other value selects the second.
            textViewStatus.setText(JsonUtil.getInt(book, "finished") == 1 ? "已完结" : "连载中");
            textViewStatus.setVisibility(View.VISIBLE);

            // book is final and created fresh on each iteration, so each card reports its own
            // bookId.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBookClickListener != null){
                        onBookClickListener.clickBook(JsonUtil.getInt(book, "bookId"));
                    }
                }
            });
            viewList.add(view);
        }

        // The dots are rebuilt from scratch on each call so that their count matches size.
        dots.clear();
        layout_dots.removeAllViews();
        // A single page needs no indicator. For example, size 1 hides the row and leaves dots
        // empty.
        if (size <= 1){
            layout_dots.setVisibility(GONE);
        }else {
            layout_dots.setVisibility(VISIBLE);
            for (int i = 0; i < size; i++) {
                ImageView imageView = new ImageView(layout_dots.getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(DensityUtil.dip2px(getContext(), 2.5f), 2, DensityUtil.dip2px(getContext(), 2.5f), 2);// 点的外边距
                imageView.setLayoutParams(lp);
                imageView.setImageResource(R.drawable.selector_dot_book_detail);// 选择器
                // Only the first dot starts enabled, matching the pager's first page. The selector
                // drawable shows the enabled and disabled states differently.
                if (i != 0){
                    imageView.setEnabled(false);
                }
                dots.add(imageView);
                layout_dots.addView(imageView);// 加点
            }
        }

        // A new adapter is created on each call so that the pager shows the rebuilt viewList.
        ViewPagerAdapterView adapter = new ViewPagerAdapterView(viewList);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Leaves exactly one dot enabled. For example, with 3 dots and position 2, dots 0
                // and 1 are disabled and dot 2 is enabled. With no dots the loop does nothing.
                for (int i = 0; i < dots.size(); i++) {
                    dots.get(i).setEnabled(position == i);// 只启用当前页的点
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
