/*
 * Adapts the shared home list rows to a plain book list: each row shows a cover, name, intro,
 * author line and update time read from one JSON object. getView lets the base adapter build or
 * reuse the row, then hides the title arrow and rank badge on the row's ViewCache tag.
 * renderContentToViewHolder fills the fields from the JSON keys.
 */
package com.solviro.reader.activity.booklist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseHomeAdapter;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class BookMoreListAdapter extends BaseHomeAdapter {

    public BookMoreListAdapter(Context context, int resourceId, List<JSONObject> data) {
        super(context, resourceId, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.setItemView(position, convertView, parent);
        ViewCache cache = (ViewCache) convertView.getTag();

        // The arrow view may be absent from the row layout, so it is null-checked; rankCountBg is
        // used without a check.
        if (cache.titleIconArrow != null) {
            cache.titleIconArrow.setVisibility(View.GONE);
        }
        cache.rankCountBg.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public void renderContentToViewHolder(final ViewCache cache, final JSONObject content) {
        // A null cache or content skips every field, so a recycled row keeps whatever it showed
        // before.
        if (cache != null && content != null) {
            String urlImage = JsonUtil.getString(content, "iconUrlSmall");
            // When the application's image setting is off, no network load starts and the bundled
            // default cover is shown instead.
            if (ReaderApplication.getInstance().showImage()) {
                ImageLoader.getInstance().displayImage(urlImage, cache.imageView, ImageLoaderOptUtils.getBookCoverOpt());
            } else {
                cache.imageView.setImageResource(R.drawable.default_cover);
            }

            cache.bookName.setText(JsonUtil.getString(content, "bookName"));
            cache.rankCountBg.setVisibility(View.INVISIBLE);
            cache.introduce.setText(JsonUtil.getString(content, "content"));
            cache.bookAuthor.setText("作者：" + JsonUtil.getString(content, "authorName"));
            cache.updateTime.setText(JsonUtil.getString(content, "updateTime"));
        }
    }

}
