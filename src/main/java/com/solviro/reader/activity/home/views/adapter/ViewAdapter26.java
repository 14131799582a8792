/*
 * Shows a single row whose ViewFlipper cycles through one line of text per update record in
 * updateList, inside a vlayout linear section. setData replaces the records and raises isRefresh.
 * onBindViewHolder then rebuilds the flipper's children through fullData and lowers the flag, so
 * later binds leave a non-empty flipper alone. Each line reports its comic id and last chapter id
 * to the shelf click listener when tapped.
 */
package com.solviro.reader.activity.home.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.solviro.reader.R;
import com.solviro.reader.activity.home.views.OnShelfViewClickListener;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ViewAdapter26 extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ViewAdapter26";

    private Context context;
    private List<JSONObject> updateList;
    private OnShelfViewClickListener onShelfViewClickListener;

    /**
     * Starts true so the first bind fills the flipper. setData sets it again, and onBindViewHolder
     * clears it after rebuilding.
     */
    private boolean isRefresh = true;

    public ViewAdapter26(Context context, List<JSONObject> updateList, OnShelfViewClickListener onShelfViewClickListener) {
        this.context = context;
        this.onShelfViewClickListener = onShelfViewClickListener;
        this.updateList = updateList;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_view_fliper, parent, false);
        return new ViewHolder1(view);
    }

    /**
     * Appends one TextView per record, in list order, without removing existing children, so
     * callers must clear the flipper first. For a record named A whose lastChapter is named B, the
     * line is the orange prefix followed by 《A》 更至 B, rendered through Html.fromHtml.
     */
    private void fullData(List<JSONObject> updateList, ViewFlipper flipper) {
        for (int i = 0; i < updateList.size(); i++) {
            JSONObject update = updateList.get(i);
            String comicName = JsonUtil.getString(update, "name");
            // Declared final so the click listener created below can capture this record's ids.
            final int comicId = JsonUtil.getInt(update, "id");
            JSONObject comicLastChapter = JsonUtil.getJSONObject(update, "lastChapter");
            String comicLastChapterName = JsonUtil.getString(comicLastChapter, "name");
            final int comicLastChapterId = JsonUtil.getInt(comicLastChapter, "id");

            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_fliper_text, flipper, false);
            String updateText = "<font color='#e37300'>今日更新   </font>" + "《" + comicName + "》 更至 " + comicLastChapterName;
            textView.setText(Html.fromHtml(updateText));
            flipper.addView(textView);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onShelfViewClickListener != null)
                        onShelfViewClickListener.onComicUpdateItemClick(comicId, comicLastChapterId);
                }
            });
        }
    }

    /**
     * Keeps the same list object and refills it, so the list passed to the constructor is cleared
     * and refilled as well. isRefresh forces the next bind to rebuild the flipper.
     */
    public void setData(List<JSONObject> list) {
        if (this.updateList == null)
            this.updateList = new ArrayList<>();
        else
            this.updateList.clear();
        this.updateList.addAll(list);
        isRefresh = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 26;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder1 holder1 = (ViewHolder1) holder;
        ViewFlipper flipper = holder1.flipper;
        flipper.setAutoStart(true);//设置自动播放
        //只绑定一次数据
        if (flipper.getChildCount() == 0 || isRefresh) {
            // Clearing first matters because fullData only appends; without it a refresh would
            // show the old lines followed by the new ones.
            flipper.removeAllViews();
            fullData(updateList, flipper);
            LogUtil.logd(TAG, "--->flipper == 0 或者刷新 绑定数据,isRefresh=" + isRefresh);
            isRefresh = false;
        } else
            LogUtil.logd(TAG, "--->flipper > 0 而且不刷新 不操作");

        //动画
        if (flipper.getInAnimation() == null || flipper.getOutAnimation() == null) {
            // Animations are loaded only when missing, so rebinding does not replace those of a
            // flipper already in motion.
            flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_out));
        }
    }

    @Override
    public int getItemCount() {
        // Always one row. The number of records changes the flipper's children, not the item
        // count.
        return 1;
    }

    private class ViewHolder1 extends RecyclerView.ViewHolder {

        ViewFlipper flipper;

        public ViewHolder1(View itemView) {
            super(itemView);
            flipper = (ViewFlipper) itemView.findViewById(R.id.flipper);
        }
    }
}
