/*
 * Lists donation records held as JSONObjects. Each row shows the donor's avatar, name, time and an
 * "× count" label with the donation type's icon. The list may be null, which counts as empty. Rows
 * are recycled through a ViewHolder stored as the view's tag, and avatars are loaded
 * asynchronously with Universal Image Loader.
 */
package com.solviro.reader.activity.donate;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.dic.EnumDonateType;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class DonateAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;
    private List<JSONObject> list;

    public DonateAdapter(Context context, List<JSONObject> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not called for it.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read directly from the list, which the check in getCount keeps non-null whenever rows
        // exist.
        JSONObject json = list.get(position);
        ViewHolder holder = null;
        // A new row is inflated and its child views are cached in a ViewHolder tag; a recycled row
        // reuses that tag instead of looking the views up again.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.activity_more_item, null);
            holder = new ViewHolder();
            holder.header = (ImageView)convertView.findViewById(R.id.img_head);
            holder.userName = (TextView)convertView.findViewById(R.id.user_name);
            holder.createTime = (TextView)convertView.findViewById(R.id.create_time);
            holder.count = (TextView)convertView.findViewById(R.id.tv_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String iconUrl = JsonUtil.getString(json,"iconUrlSmall");
        String userName = JsonUtil.getString(json,"userName");
        int count = JsonUtil.getInt(json,"count");
        String createTime = JsonUtil.getString(json,"createTime");
        // A numeric donation type, mapped to EnumDonateType below; getEnum may return null for
        // unknown numbers.
        int type = JsonUtil.getInt(json,"type");

        EnumDonateType dType = EnumDonateType.getEnum(type);

        // Relative icon paths are joined to the image server domain. For example "/u/1.png"
        // becomes Constants.IMG_SERVER_DOMAIN + "/u/1.png", while a path starting with "http" is
        // kept and null is passed through.
        if(iconUrl != null && !iconUrl.startsWith("http")){
            iconUrl = Constants.IMG_SERVER_DOMAIN + iconUrl;
        }

        ImageLoader.getInstance().displayImage(iconUrl, holder.header, ImageLoaderOptUtils.getHeaderOpt());

        System.out.println("--->iconUrl=" + iconUrl);

        holder.userName.setText(userName);

        // The count is wrapped in a font tag using the colour string from resources, so it renders
        // as "× " followed by the coloured number.
        holder.count.setText(Html.fromHtml("\u00d7 <font color='" + context.getString(R.string.donate_money_color) + "'>" + count + "</font>"));

        if(dType != null) {
            // The type's icon is put to the left of the count; when the type is unknown, this call
            // is skipped.
            holder.count.setCompoundDrawablesWithIntrinsicBounds(dType.getResId(), 0,0,0);
        }

        holder.createTime.setText(createTime);
        return convertView;
    }

    /**
     * Holds the row's child views so that getView can skip findViewById on recycled rows.
     */
    public static class ViewHolder {
        public ImageView header;
        public TextView userName;
        public TextView count;
        public TextView createTime;
    }
}
