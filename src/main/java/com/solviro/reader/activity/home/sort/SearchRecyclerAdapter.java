/*
 * Renders each search-result JSONObject into a home_list_book_item row: cover, name, discount
 * badge, introduction, author, finished or ongoing status, category and update time. Missing text
 * fields fall back to alternates, with introduce falling back to iSummary and updateTimeStr to
 * showTime. Every optional view is set explicitly, so a recycled row never keeps the previous
 * item's values.
 */
package com.solviro.reader.activity.home.sort;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class SearchRecyclerAdapter  extends BaseQuickAdapter<JSONObject,BaseViewHolder>{

    public SearchRecyclerAdapter(@Nullable List<JSONObject> data) {
        super(R.layout.home_list_book_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONObject item) {
        String imgUrl = JsonUtil.getString(item, "iconUrlSmall");
        // When image display is off, a bundled default cover is set instead of loading the URL.
        if (ReaderApplication.getInstance().showImage()) {
            ImageLoader.getInstance().displayImage(imgUrl, (ImageView) helper.getView(R.id.book_img), ImageLoaderOptUtils.getBookCoverOpt());
        } else {
            ((ImageView) helper.getView(R.id.book_img)).setImageResource(R.drawable.default_cover);
        }
        helper.setText(R.id.book_name, JsonUtil.getString(item, "name"));
        // The badge view may be absent from the layout. When present, it shows if any one of
        // isBale, isMonthly or isSale is true.
        if (helper.getView(R.id.icon_discount) != null) {
            boolean isBale = JsonUtil.getBoolean(item, "isBale");
            boolean isMonthly = JsonUtil.getBoolean(item, "isMonthly");
            boolean isSale = JsonUtil.getBoolean(item, "isSale");
            helper.getView(R.id.icon_discount).setVisibility(isBale || isMonthly || isSale ? View.VISIBLE : View.GONE);
        }
        // The rank badge is always hidden in search results.
        helper.getView(R.id.rank_count_bg).setVisibility(View.INVISIBLE);
        String intro = JsonUtil.getString(item, "introduce");
        // For example, an item with an empty "introduce" but a filled "iSummary" shows the summary
        // text.
        if (StringUtil.strIsNull(intro)) {
            intro = JsonUtil.getString(item, "iSummary");
        }
        helper.setText(R.id.introduce, intro);
        helper.setText(R.id.book_author, JsonUtil.getString(item, "author"));
        String updateTimeStr = JsonUtil.getString(item, "updateTimeStr");
        if (StringUtil.strIsNull(updateTimeStr)) {
            updateTimeStr = JsonUtil.getString(item, "showTime");
        }
        // Shows a finished label when "finished" is true and an ongoing label otherwise.
        helper.setText(R.id.finished, JsonUtil.getBoolean(item, "finished") ? "已完结" : "连载中");
        helper.getView(R.id.finished).setVisibility(View.VISIBLE);
        String sort = JsonUtil.getString(item, "sort");
        // The category label is hidden when the item has no "sort" value.
        if (StringUtil.strNotNull(sort)) {
            helper.getView(R.id.sort).setVisibility(View.VISIBLE);
            helper.setText(R.id.sort, sort);
        } else {
            helper.getView(R.id.sort).setVisibility(View.GONE);
        }
        // Set to an empty string rather than left unchanged, so a recycled row does not show the
        // previous book's time.
        if (StringUtil.strNotNull(updateTimeStr)) {
            helper.setText(R.id.update_time, updateTimeStr);
        } else {
            helper.setText(R.id.update_time, "");
        }
    }
}
