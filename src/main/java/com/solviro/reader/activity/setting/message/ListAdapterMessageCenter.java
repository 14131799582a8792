package com.solviro.reader.activity.setting.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.dic.EnumMessageType;
import com.solviro.reader.util.DateUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息中心列表适配器
 */
public class ListAdapterMessageCenter extends BaseAdapter {

    private Context context;
    private List<JSONObject> list;

    /**
     * Keeps the caller's list by reference, so changes made to it show after notifyDataSetChanged.
     */
    public ListAdapterMessageCenter(Context context, List<JSONObject> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? 0 : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new holder is built only for a fresh row; a recycled row reuses the holder stored in
        // its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_message_center, parent , false);
            holder.imageView_icon = (ImageView) convertView.findViewById(R.id.imageView_message_center_icon);
            holder.textView_title = (TextView) convertView.findViewById(R.id.textView_message_center_title);
            holder.textView_desc = (TextView) convertView.findViewById(R.id.textView_message_center_content);
            holder.textView_time = (TextView) convertView.findViewById(R.id.textView_message_center_time);
            holder.textView_unreadNum = (TextView) convertView.findViewById(R.id.textView_message_center_num);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // 数据
        JSONObject json = list.get(position);
        // "value" picks the message type. If no EnumMessageType matches, none of the views are
        // set, and a recycled row keeps the previous row's text.
        int type = JsonUtil.getInt(json, "value");
        int unreadNum = JsonUtil.getInt(json, "count");
        JSONObject prevNotice = JsonUtil.getJSONObject(json, "notice");
        JSONObject objectType = JsonUtil.getJSONObject(prevNotice, "enumObjectType");
        int preType = JsonUtil.getInt(objectType, "value");
        String content = JsonUtil.getString(prevNotice, "content");
        // An empty preview shows a placeholder and skips the name rewrite below.
        if(StringUtil.strIsNull(content)){
            content = "没有新消息哦！";
        }else if(prevNotice!=null&&position==1){
            JSONObject prevObject = JsonUtil.getJSONObject(prevNotice, "object");
            String objectContent=JsonUtil.getString(prevObject,"content");
            String reply="";
            // Object type 6 or host type 4 gets the comment wording. Host type 6 gets the reply
            // wording with the full text. Anything else keeps only the text after the first
            // full-width "：", e.g. "回复甲：好" gives "好".
            if(preType==6||JsonUtil.getInt(JsonUtil.getJSONObject(prevNotice, "enumHostType"),"value")==4){
                reply = " 评论了您："+objectContent;
            }else if(JsonUtil.getInt(JsonUtil.getJSONObject(prevNotice, "enumHostType"),"value")==6){
                reply = " 回复了您："+objectContent;
            }
            else {
                reply = " 回复了您："+objectContent.split("：")[1];
            }
            content = JsonUtil.getString(JsonUtil.getJSONObject(JsonUtil.getJSONObject(prevNotice,"object"),"userVO"),"name")+reply;
        }
        // The time is read from "data"; zero or a negative value leaves the time empty.
        long time = JsonUtil.getLong(prevNotice, "data");
        String s_time = "";
        if(time > 0)
            s_time = DateUtils.getDate(new Date(time));

        EnumMessageType emt = EnumMessageType.getEnum(type);
        if(emt != null){
            holder.imageView_icon.setImageResource(emt.getIcon());
            holder.textView_title.setText(emt.getDesc());
            holder.textView_desc.setText(content);
            holder.textView_time.setText(s_time);
            // INVISIBLE keeps the badge's space, so row layout does not shift when counts change.
            if(unreadNum > 0){
                holder.textView_unreadNum.setVisibility(View.VISIBLE);
                holder.textView_unreadNum.setText(unreadNum + "");
            }else{
                holder.textView_unreadNum.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    private class ViewHolder{;
        ImageView imageView_icon;
        TextView textView_title;
        TextView textView_desc;
        TextView textView_time;
        TextView textView_unreadNum;
    }

}
