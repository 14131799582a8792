/*
 * Shows author tasks from JSON objects as swipeable pages with a row of dots. Every constructor
 * inflates the layout and finds the pager and the dot row. setData turns each object into a page,
 * rebuilds the dots and sets a fresh adapter, and a page-change listener keeps only the current
 * page's dot enabled. Tapping a page reports that task's id to the listener set with
 * setOnTaskClickListener.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.graphics.Color;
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
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AuthorTaskViewPager extends LinearLayout{

    private ViewPager viewPager;
    private LinearLayout layout_dots;
    private ArrayList<View> viewList;
    private LayoutInflater inflater;
    private TextView textView_title;
    private LinearLayout layout_container;
    /**
     * Dot views in page order; setData clears them and rebuilds them on every call.
     */
    private List<View> dots = new ArrayList<>();

    public AuthorTaskViewPager(Context context) {
        super(context);
        initView(context);
    }

    public AuthorTaskViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AuthorTaskViewPager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called by each constructor, so the child views exist before setData can be called.
     */
    private void initView(Context context){
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_author_task_view_pager,this);
        viewPager = (ViewPager) findViewById(R.id.viewPager_book_detail_task);
        layout_dots = (LinearLayout) findViewById(R.id.layout_book_detail_task_dots);
        layout_container = (LinearLayout) findViewById(R.id.container);
        textView_title = (TextView) findViewById(R.id.textView_book_detail_task_title);
    }

    public void setData(List<JSONObject> jsonList){
        // A null or empty list changes nothing: the old pages, dots and adapter stay as they were.
        if(jsonList!=null&&jsonList.size()!=0){
            int size = jsonList.size();
            // Reuses the same list across calls and clears the earlier pages from it.
            if(viewList==null){
                viewList = new ArrayList<>();
            }else {
                viewList.clear();
            }
            for(int i=0;i<size;i++){
                final JSONObject json = jsonList.get(i);
                View view = inflater.inflate(R.layout.list_item_book_detail_task,null);
                TextView task_name = (TextView) view.findViewById(R.id.author_task_name);
                TextView task_content = (TextView) view.findViewById(R.id.author_task_content);
                TextView task_time = (TextView) view.findViewById(R.id.author_task_time);
                TextView task_gift_count = (TextView) view.findViewById(R.id.author_gift_count);
                TextView task_status = (TextView) view.findViewById(R.id.author_task_status);

                task_name.setText(JsonUtil.getString(json,"name"));
                task_content.setText(JsonUtil.getString(json,"content"));
                int type = JsonUtil.getInt(json,"type");
                int number = JsonUtil.getInt(json,"number");
                // Type 1 picks the recommend-ticket label and any other type picks the
                // diamond-ticket label, with the count in front; number 5 with type 1 shows
                // "5张推荐票".
                String content = type == 1? "张推荐票" : "张钻石票";
                content = number + content;
                task_gift_count.setText(content);
                int status2 = JsonUtil.getInt(json,"status2");
                // status2 equal to 1 gets the not-started text, white colour and the first
                // background; any other value gets the in-progress style in the main orange.
                task_status.setText(status2 == 1?"未开始":"进行中");
                task_status.setTextColor(status2 == 1?Color.WHITE: getResources().getColor(R.color.orange_main));
                task_status.setBackgroundResource(status2 == 1?R.drawable.shape_author_task_button_bg1:R.drawable.shape_author_task_button_bg);
                // startTime and endTime are read as epoch milliseconds and shown as year-month-day
                // in the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String startDate = sdf.format(new Date(JsonUtil.getLong(json,"startTime")));
                String endDate = sdf.format(new Date(JsonUtil.getLong(json,"endTime")));
                task_time.setText(startDate+" 至 "+endDate);

                // The id is read from the captured JSON and the listener field is checked at click
                // time, so a listener set after setData still receives clicks.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(authorTaskClickListener!=null){
                            authorTaskClickListener.clickAuthorTask(JsonUtil.getInt(json,"id"));
                        }
                    }
                });
                viewList.add(view);
            }
            dots.clear();
            layout_dots.removeAllViews();
            // With one task the dot row is hidden and no dots are made.
            if(size<=1){
                layout_dots.setVisibility(GONE);
            }else {
                layout_dots.setVisibility(VISIBLE);
                for(int i=0;i<size;i++){
                    ImageView imageView = new ImageView(layout_dots.getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Horizontal gaps are 2.5 dp converted to pixels, and vertical gaps are 2 raw
                    // pixels.
                    lp.setMargins(DensityUtil.dip2px(getContext(),2.5f), 2, DensityUtil.dip2px(getContext(),2.5f), 2);
                    imageView.setLayoutParams(lp);
                    imageView.setImageResource(R.drawable.selector_dot_book_detail);
                    // Only the first dot starts enabled, matching the pager's first page.
                    if(i!=0){
                        imageView.setEnabled(false);
                    }
                    dots.add(imageView);
                    layout_dots.addView(imageView);
                }
            }

            ViewPagerAdapterView adapter = new ViewPagerAdapterView(viewList);
            viewPager.setAdapter(adapter);
            // setOnPageChangeListener replaces any earlier listener, so repeated setData calls do
            // not stack listeners.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    for(int i=0;i<dots.size();i++){
                        // Enables only the dot whose index equals the selected page.
                        dots.get(i).setEnabled(position==i);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    private AuthorTaskClickListener authorTaskClickListener;

    public void setOnTaskClickListener(AuthorTaskClickListener listener){
        authorTaskClickListener = listener;
    }

    public interface AuthorTaskClickListener{
        void clickAuthorTask(int taskId);
    }
}
