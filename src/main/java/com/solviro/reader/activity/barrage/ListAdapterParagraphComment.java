/*
 * Binds a list of Barrage comments to rows of the chapter_reply_item_view layout for an
 * AdapterView. getCount and getItem treat a null list as empty. getView reuses recycled rows
 * through a ViewHolder stored as the row's tag, then fills the name, time, emoticon-converted
 * content and avatar of the comment at that position.
 */
package com.solviro.reader.activity.barrage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.model.domain.Barrage;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ListAdapterParagraphComment extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Barrage> barrageList;

    public ListAdapterParagraphComment(Context context, List<Barrage> barrageList) {
        this.context = context;
        this.barrageList = barrageList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return barrageList == null ? 0 : barrageList.size();
    }

    @Override
    public Object getItem(int position) {
        return barrageList == null ? null : barrageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids follow list order and move when entries are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // child views are looked up once; otherwise the holder cached in the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chapter_reply_item_view, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.userIcon = (ImageView) convertView.findViewById(R.id.reply_head);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.author);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.comment = (TextView) convertView.findViewById(R.id.content);
            viewHolder.author = (ImageView) convertView.findViewById(R.id.author_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Barrage barrage = barrageList.get(position);
        if (barrage != null) {
            viewHolder.userName.setText(barrage.userName);
            viewHolder.time.setText(barrage.showTime);
            // The content goes through EnumEmoticon.textToEmotion with the context and is set as
            // SPANNABLE, so spans on the result stay attached to the text.
            viewHolder.comment.setText(EnumEmoticon.textToEmotion(barrage.content, context), TextView.BufferType.SPANNABLE);
            String icon = barrage.iconUrlSmall;
            String img = null;
            // An icon starting with "http" is used as given; anything else is treated as a path on
            // the image server, so "/u/1.png" becomes Constants.IMG_SERVER_DOMAIN + "/u/1.png".
            if (StringUtil.strNotNull(icon) && icon.startsWith("http")) {
                img = icon;
            } else {
                img = Constants.IMG_SERVER_DOMAIN + icon;
            }
            ImageLoader.getInstance().displayImage(img, viewHolder.userIcon, ImageLoaderOptUtils.getHeaderOpt());
        }
        return convertView;
    }

    /**
     * Holds a row's child views so getView skips findViewById when a row is recycled.
     */
    private static class ViewHolder {
        public TextView userName;
        public ImageView userIcon;
        public TextView time, comment;
        public ImageView author;
    }
}
