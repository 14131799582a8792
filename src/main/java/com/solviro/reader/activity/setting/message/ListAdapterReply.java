/*
 * Feeds a ListView with reply notifications, one JSONObject per row, from the list passed to the
 * constructor, which the adapter keeps by reference and only reads. getView reuses rows through a
 * ViewHolder tag, then reads the replier, the replied-to item and the host out of nested JSON to
 * fill the avatar, name, time, content and summary line. The reply button passes the row's type
 * value, objectId and replier name to the listener set by setMsgReplyClickListener; with no
 * listener set, clicks do nothing.
 */
package com.solviro.reader.activity.setting.message;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.DateUtils;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ListAdapterReply extends BaseAdapter {

    private Context context;
    private List<JSONObject> list;
    private MsgReplyClickListener listener;
    public ListAdapterReply(Context context, List<JSONObject> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unlike getCount, this does not check for a null list; the ListView only asks for
        // positions below getCount, so it is never reached with a null list.
        JSONObject obj = list.get(position);
        ViewHolder holder = null;
        // A new row inflates the layout and caches its six child views in a holder stored as the
        // tag; a recycled row gets the holder back from its tag, so findViewById runs once per row
        // view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_message_reply, parent , false);
            holder.replyHead = (ImageView) convertView.findViewById(R.id.msg_reply_head);
            holder.replyName = (TextView) convertView.findViewById(R.id.msg_reply_name);
            holder.replyTime = (TextView) convertView.findViewById(R.id.msg_reply_time);
            holder.replyContent = (TextView) convertView.findViewById(R.id.msg_reply_content);
            holder.replySummary = (TextView) convertView.findViewById(R.id.msg_reply_summary);
            holder.replyBtn = (TextView) convertView.findViewById(R.id.msg_reply_button);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // enumObjectType
        JSONObject  objectType = JsonUtil.getJSONObject(obj, "enumObjectType");
        final  int typeValue = JsonUtil.getInt(objectType, "value");
        // enumHostType
        JSONObject hostType = JsonUtil.getJSONObject(obj, "enumHostType");
        int hostTypeValue = JsonUtil.getInt(hostType, "value");
        // The notification's "object" is the reply itself, and its nested "object" is what was
        // replied to; when that is absent, the notification's "host" is used instead.
        JSONObject replyOne = JsonUtil.getJSONObject(obj, "object");
        JSONObject replier=JsonUtil.getJSONObject(replyOne, "userVO");
        JSONObject replyObjectTwo=JsonUtil.getJSONObject(replyOne, "object");
        if(replyObjectTwo==null){
            replyObjectTwo=JsonUtil.getJSONObject(obj, "host");
        }
        JSONObject userVOTwo=JsonUtil.getJSONObject(replyObjectTwo, "userVO");
        String replySubLine=JsonUtil.getString(replyObjectTwo, "content");
        // Text that does not already start with 回复 gets a ": " prefix, so it reads on from the
        // @name in the summary.
        if(replySubLine!=null&&!replySubLine.startsWith("回复")){
            replySubLine=": "+replySubLine;
        }
        final int objectId=JsonUtil.getInt(obj, "objectId");
        Long createTime = JsonUtil.getLong(obj, "createTime");
        final String name=JsonUtil.getString(replier, "name");
        String replyContent=JsonUtil.getString(replyOne, "content");
        String headPic=JsonUtil.getString(replier, "iconUrlSmall");
        String replySummary = "@"+JsonUtil.getString(userVOTwo, "name")+" "+replySubLine;
        // Type 6, or type 7 with host type 4, reduces the summary to the host's name in 《》. Host
        // type 6 instead names the replied-to user and the book from host.object.name, then
        // appends the reply line. For example, user A, book B and content "hi" give "@A 评论@《B》:
        // hi".
        if(typeValue==6||(typeValue==7&&hostTypeValue==4)){
            String bookName = JsonUtil.getString(JsonUtil.getJSONObject(obj, "host"), "name");
            replySummary="@《"+bookName+"》";
        }else if(hostTypeValue==6){
            String bookName = JsonUtil.getString(JsonUtil.getJSONObject(JsonUtil.getJSONObject(obj, "host"),"object"), "name");
            replySummary="@"+JsonUtil.getString(userVOTwo, "name")+" 评论@《"+bookName+"》"+replySubLine;;
        }
        // A path accepted by StringUtil.strNotNull becomes a URL on the image server with "@!us"
        // removed; otherwise the default head_pic drawable is shown.
        if(StringUtil.strNotNull(headPic))
            headPic = Constants.IMG_SERVER_DOMAIN+headPic;
        if(StringUtil.strNotNull(headPic))
            headPic = headPic.replace("@!us","");
        //显示头像
        if(StringUtil.strNotNull(headPic))
            ImageLoader.getInstance().displayImage(headPic, holder.replyHead, ImageLoaderOptUtils.getHeaderOpt());
        else
            holder.replyHead.setImageResource(R.drawable.head_pic);
        holder.replyName.setText(name);
        // 格式化时间
        holder.replyTime.setText(DateUtils.format(new Date(createTime), "yyyy年MM月dd日  HH:mm"));
        holder.replyContent.setText(replyContent);
        // In content of the form "回复" + name + ..., the span runs from index 2 up to name length +
        // 3, exclusive, and the length check keeps that end inside the string. For example, with
        // name "Li", "回复Li: ok" colours indices 2 to 4, which is "Li:".
        if(replyContent!=null&&replyContent.startsWith("回复")){
            SpannableString s=new SpannableString(replyContent);
            String atName = JsonUtil.getString(userVOTwo,"name");
            if(atName!=null&&atName.length()+3<=replyContent.length())
                s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_main)), 2, atName.length()+3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.replyContent.setText(s);
        }
        holder.replySummary.setText(replySummary);

        // A new click listener is set on every bind, so a recycled row's button sends the values
        // of the row it now shows. The listener field is read at click time, so a listener set
        // later still takes effect.
        holder.replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.sendReply(typeValue, objectId, name);
            }
        });
        return convertView;
    }

    // holder
    private class ViewHolder{;
        ImageView replyHead;
        TextView replyName;
        TextView replyTime;
        TextView replyContent;
        TextView replySummary;
        TextView replyBtn;
    }

    public void setMsgReplyClickListener(MsgReplyClickListener listener){
        this.listener = listener;
    }

    // ListAdapterReply.MsgReplyClickListener
    public interface MsgReplyClickListener{
        /**
         * Receives the row's enumObjectType value, its objectId and the replier's name.
         */
        void sendReply(int type, int objectId, String name);
    }

}
