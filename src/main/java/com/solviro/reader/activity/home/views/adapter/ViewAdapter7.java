/*
 * Renders a one-row shelf header with the shelf name and, while a free period runs, a live
 * day/hour/minute/second countdown to baseShelf.endTime. The work happens at view creation:
 * onCreateViewHolder inflates the header, initView caches its text views in adapter fields, and
 * setData fills them and starts a CountDownTimer. onBindViewHolder does nothing. The cached views
 * and the timer are adapter state shared by setData, the timer callbacks and a HomeActivity
 * destroy listener that cancels the timer. The constructor casts the context, so it must be an
 * Activity.
 */
package com.solviro.reader.activity.home.views.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.solviro.reader.R;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.activity.home.views.OnShelfViewClickListener;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.TimeUtils;

import java.util.Calendar;

/**
 * @desc 付费区书架 头部 限时免费 banner
 */
public class ViewAdapter7 extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private BaseShelf baseShelf;
    private OnShelfViewClickListener onShelfViewClickListener;
    /**
     * These fields point at the most recently inflated header views, as set by initView. setData
     * and the timer callbacks write through them.
     */
    private TextView textView_day;
    private TextView textView_hour;
    private TextView textView_minute;
    private TextView textView_second;
    private TextView textView_title;
    private TextView textView_end;
    private View layout_extra_time;
    /**
     * At most one timer is kept here. setData cancels the old timer before creating a new one, and
     * onTick and the destroy listener null the field after cancelling.
     */
    private CountDownTimer countDownTimer;//限时免费，自动刷新 计时器
    /**
     * onTick checks this to stop updating once the activity is finishing.
     */
    private Activity activity;

    public ViewAdapter7(Context context, BaseShelf baseShelf, OnShelfViewClickListener onShelfViewClickListener) {
        this.context = context;
        this.baseShelf = baseShelf;
        // Throws ClassCastException if the context is not an Activity.
        activity = (Activity) context;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public int getItemViewType(int position) {
       // Fixed view type for the single header row.
       return 99;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Views are wired and filled here, so each newly created holder shows the current shelf.
        // Because onBindViewHolder is empty, a rebind changes nothing.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_shelf_header_timer, parent, false);
        initView(view);
        setData(baseShelf);
        return new ViewHolder1(view);
    }

    /*
     * 根据Delegate描述的布局，绑定一个View到 ViewHolder
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Caches the header's views in adapter fields, replacing any earlier ones. For a HomeActivity
     * context it also registers a listener whose destroy callback cancels the countdown.
     */
    public void initView(View view){
        textView_title = (TextView) view.findViewById(R.id.title);
        textView_day = (TextView) view.findViewById(R.id.extra_day);
        textView_hour = (TextView) view.findViewById(R.id.extra_hour);
        textView_minute = (TextView) view.findViewById(R.id.extra_minute);
        textView_second = (TextView) view.findViewById(R.id.extra_second);
        textView_end = (TextView) view.findViewById(R.id.extra_end);
        layout_extra_time = view.findViewById(R.id.extra_time);
        if(context instanceof HomeActivity){
            ((HomeActivity)context).setOnActivityListener(new HomeActivity.OnActivityListener() {
                @Override
                public void onActivityPause() {

                }

                @Override
                public void onActivityResume() {

                }

                @Override
                public void onActivityStop() {

                }

                @Override
                public void onActivityDestroy() {
                    // Cancelling on destroy stops the timer from ticking against views of a
                    // destroyed screen.
                    if(countDownTimer!= null){
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                }
            });
        }
    }

    /**
     * A null shelf is ignored entirely. If called before any holder exists, it inflates a detached
     * header just to get views, so the text and timer state are prepared even though that view is
     * never shown.
     */
    public void setData(BaseShelf baseShelf){
        if(baseShelf != null) {
            this.baseShelf = baseShelf;
            if(textView_title == null){
                View view = LayoutInflater.from(context).inflate(R.layout.list_item_shelf_header_timer, null);
                initView(view);
            }
            if (textView_title != null) {
                textView_title.setText(baseShelf.shelfName);
                long freeTime = 0;
                if (baseShelf.endTime != null) {//有限时免费
                    // Remaining time in milliseconds is the end time minus now. For example, an
                    // end time 90,000 ms ahead gives 90000 and shows the countdown. A past or
                    // missing end time leaves the value at 0 or below and hides it.
                    freeTime = baseShelf.endTime.getTime() - Calendar.getInstance().getTimeInMillis();
                }
                if (freeTime > 0) {
                    layout_extra_time.setVisibility(View.VISIBLE);
                    textView_end.setVisibility(View.GONE);
                    TimeUtils.getTime(freeTime);
                    // The four fields are filled right away, so the countdown shows before the
                    // first tick.
                    textView_day.setText(TimeUtils.getDay());
                    textView_hour.setText(TimeUtils.getHour());
                    textView_minute.setText(TimeUtils.getMinute());
                    textView_second.setText(TimeUtils.getSeconds());
                    // Repeated setData calls must not leave two timers updating the same views.
                    if(countDownTimer != null){
                        countDownTimer.cancel();
                    }
                    countDownTimer = null;
                    // Counts down from freeTime in 1000 ms steps, and each tick redraws the four
                    // fields from the remaining time.
                    countDownTimer = new CountDownTimer(freeTime, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Cancels and drops the timer once the activity is gone or finishing,
                            // or the views are not set.
                            if(activity == null || activity.isFinishing() || textView_day == null){
                                countDownTimer.cancel();
                                countDownTimer = null;
                                return;
                            }
                            TimeUtils.getTime(millisUntilFinished);
                            textView_day.setText(TimeUtils.getDay());
                            textView_hour.setText(TimeUtils.getHour());
                            textView_minute.setText(TimeUtils.getMinute());
                            textView_second.setText(TimeUtils.getSeconds());
                        }

                        @Override
                        public void onFinish() {
                            // At zero, the end message is shown and the time block becomes
                            // invisible while keeping its space.
                            textView_end.setText(R.string.free_end);
                            textView_end.setVisibility(View.VISIBLE);
                            layout_extra_time.setVisibility(View.INVISIBLE);
                        }
                    };
                    countDownTimer.start();
                } else {//没有限时免费
                    // With no free period, both the time block and the end message are removed
                    // from the layout.
                    layout_extra_time.setVisibility(View.GONE);
                    textView_end.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        // The header is a single row.
        return 1;
    }

    private class ViewHolder1 extends RecyclerView.ViewHolder{


        /**
         * The holder keeps no view references, because the adapter fields hold them.
         */
        public ViewHolder1(View itemView) {
            super(itemView);
        }
    }
}
