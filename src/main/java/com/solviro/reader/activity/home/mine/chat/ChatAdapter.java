/*
 * Turns each Msg in the list into a chat row. The type string and isComing pick a view type, every
 * type is drawn with the received or sent text layout, and bindView fills in the avatar, the time
 * header and the text. Rows themselves are disabled. Clicks and long clicks on the text are
 * forwarded with the row position to the OnClickMsgListener given in the constructor, which
 * AutoChatActivity implements.
 */
package com.solviro.reader.activity.home.mine.chat;

import android.content.Context;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChatAdapter extends BaseListAdapter<Msg>
{
    /**
     * View type ids 0 to 9; getViewTypeCount returns 10 so every id stays below the count, as
     * ListView recycling requires.
     */
    private final int TYPE_RECEIVER_TXT = 0;
    private final int TYPE_SEND_TXT = 1;
    private final int TYPE_SEND_IMAGE = 2;
    private final int TYPE_RECEIVER_IMAGE = 3;
    private final int TYPE_SEND_LOCATION = 4;
    private final int TYPE_RECEIVER_LOCATION = 5;
    private final int TYPE_SEND_VOICE = 6;
    private final int TYPE_RECEIVER_VOICE = 7;
    private final int TYPE_RECEIVER_MUSIC = 8;
    private final int TYPE_RECEIVER_LIST = 9;
    OnClickMsgListener onClickMsgListener;

    public ChatAdapter(Context context, List<Msg> msgList, OnClickMsgListener o)
    {
        super(context, msgList);
        mContext = context;
        onClickMsgListener = o;
    }

    public interface OnClickMsgListener
    {
        void click(int position);

        void longClick(int position);

    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    /**
     * Every row reports disabled, so the list handles no item clicks or selection itself;
     * interaction goes through the listeners set on tv_text.
     */
    @Override
    public boolean isEnabled(int position)
    {
        return false;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Stays -1 for an unknown type string, which equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so
        // such rows are not recycled.
        int type = -1;
        Msg msg_ = list.get(position);
        switch (msg_.getType())
        {
            case "msg_type_text":
                type = (msg_.getIsComing() == 0) ? TYPE_RECEIVER_TXT
                        : TYPE_SEND_TXT;
                break;
            case "msg_type_img":
                type = msg_.getIsComing() == 0 ? TYPE_RECEIVER_IMAGE
                        : TYPE_SEND_IMAGE;
                break;
            case "msg_type_location":
                type = msg_.getIsComing() == 0 ? TYPE_RECEIVER_LOCATION
                        : TYPE_SEND_LOCATION;
                break;
            case "msg_type_voice":
                type = msg_.getIsComing() == 0 ? TYPE_RECEIVER_VOICE
                        : TYPE_SEND_VOICE;
                break;
            // Music and list messages always get their received type, whatever isComing holds.
            case "msg_type_music":
                type = TYPE_RECEIVER_MUSIC;
                break;
            case "msg_type_list":
                type = TYPE_RECEIVER_LIST;
                break;

        }
        return type;
    }

    @Override
    public int getViewTypeCount()
    {
        return 10;
    }

    private View createViewByType(Msg msg_, int position)
    {
        // Only "msg_type_text" has its own layout here; every other type uses the text layout.
        View view = null;
        switch (msg_.getType())
        {
            case "msg_type_text":
                // Type 0 is TYPE_RECEIVER_TXT, so a received text gets the receive layout and a
                // sent one the sent layout.
                view = getItemViewType(position) == 0 ? createView(R.layout.item_chat_text_rece)
                        : createView(R.layout.item_chat_text_sent);

                break;
            default:
                view = msg_.getIsComing() == 0 ? createView(R.layout.item_chat_text_rece)
                        : createView(R.layout.item_chat_text_sent);
        }
        return view;
    }

    private View createView(int layoutRsrc)
    {
        return mInflater.inflate(layoutRsrc, null);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup p)
    {

        final Msg msg_ = list.get(position);
        // Only a missing convertView gets a new layout; a recycled one is used as it is.
        if (convertView == null)
        {
            convertView = createViewByType(msg_, position);
        }

        CircleImageView head_view = ViewHolder.get(convertView, R.id.head_view);

        TextView chat_time = ViewHolder.get(convertView, R.id.chat_time);
        TextView tv_text = ViewHolder.get(convertView, R.id.tv_text);
        //机器人  接收方
        if (msg_.getIsComing() == 0)
        {
            // Replies always show the fixed admin picture.
            head_view.setImageResource(R.drawable.img_admin);
        } else  //用户 发送方
        {
            if (head_view != null)
            {
                // The stored userIcon path is prefixed with the image server domain and every
                // "@!us" is removed; when StringUtil.strNotNull rejects the value, the default
                // head_pic is shown instead.
                String url = ConfigService.getStringValue("userIcon");

                if (StringUtil.strNotNull(url))
                {
                    url = Constants.IMG_SERVER_DOMAIN + url;
                }
                if (StringUtil.strNotNull(url))
                {
                    url = url.replace("@!us", "");
                }
                if (StringUtil.strNotNull(url))
                {
                    ImageLoader.getInstance().displayImage(url, head_view, ImageLoaderOptUtils.getHeaderOpt());
                } else
                {
                    head_view.setImageResource(R.drawable.head_pic);
                }

            }
        }

        if (position == 0)//判断是否是第一条记录，第一条显示消息发送时间，以后是否显示是根据上一条的时间比较
        {
            chat_time.setVisibility(View.VISIBLE);
            chat_time.setText(msg_.getDate());
        } else
        {
            Msg mmsg = list.get(position - 1);
            // Dates are compared as minute-resolution text, so two messages stamped in the same
            // minute show only one header.
            if (mmsg.getDate().equals(msg_.getDate()))
            {
                chat_time.setVisibility(View.GONE);
            } else
            {
                chat_time.setVisibility(View.VISIBLE);
                chat_time.setText(msg_.getDate());
            }
        }

        switch (msg_.getType())
        {
            case "msg_type_text":
                tv_text.setText(msg_.getContent());
                Linkify.addLinks(tv_text, Linkify.ALL);// 识别网址、邮箱、电话和地址
                //设置文字点击事件
                tv_text.setOnClickListener(new onClick(position));
                tv_text.setOnLongClickListener(new onLongCilck(position));

                break;
        }

        return convertView;
    }

    /**
     * 点击内容
     */
    class onClick implements View.OnClickListener
    {
        int position;

        public onClick(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            onClickMsgListener.click(position);
        }
    }

    //长按
    class onLongCilck implements View.OnLongClickListener
    {
        int position;

        public onLongCilck(int position)
        {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v)
        {

            onClickMsgListener.longClick(position);
            // Returning true consumes the long press so no ordinary click fires after it.
            return true;
        }

    }

}
