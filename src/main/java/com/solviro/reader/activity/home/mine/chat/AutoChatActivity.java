/*
 * Runs a chat screen between the user and a reply service. Typed text is stored through
 * ChatMsgDao, appended to listMsg and shown by ChatAdapter, then sent as an HTTP GET. The reply
 * arrives in mHandler and is stored and appended the same way. Each new message is inserted into
 * the database before it is added to listMsg, and offset is set to listMsg.size() whenever
 * messages are added, so the next pull-down page starts after what is already loaded. Both sides
 * of the conversation are saved under one from/to pair and told apart only by isComing: 1 for the
 * user, 0 for replies. onCreate must call initView before initData, because initData sets the
 * adapter on mListView.
 */
package com.solviro.reader.activity.home.mine.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 闲聊机器界面
 */
public class AutoChatActivity extends BaseFragmentActivity implements View.OnClickListener, DropdownListView.OnRefreshListenerHeader,
        ChatAdapter.OnClickMsgListener

{
    /**
     * Request code passed to StringSyncThread and matched again in mHandler to pick out the reply
     * to a chat request.
     */
    private static final int WHAT_GET_CHAT_MSG = 1100; //机器回复消息
    private EditText input;
    private TextView send;
    private List<Msg> listMsg;
    private ChatAdapter mLvAdapter;
    private DropdownListView mListView;
    private StringSyncThread thread;

    /**
     * The user's rows and the reply rows are both stored with this from/to pair, so queryMsg with
     * it loads the whole conversation.
     */
    private final String from = "xiaoq";//接收方 普通人
    private final String to = "master";//发送方 机器人

    /**
     * Number of messages already held in listMsg, used as the SQL row offset for the next older
     * page in onRefresh.
     */
    private int offset;
    /**
     * Minute-resolution stamp; ChatAdapter hides a time header when it equals the previous
     * message's, so messages sent in the same minute share one header.
     */
    private SimpleDateFormat sd;

    private ChatMsgDao msgDao;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStatusBar(false);
        setContentView(R.layout.activity_auto_chat);
        View rootView = findViewById(R.id.root);
        View root = findViewById(R.id.toolbar);
        setToolBarHeight(rootView, root, getString(R.string.setting_chat), false);
        setupGoback();

        sd = new SimpleDateFormat("MM-dd HH:mm");
        msgDao = new ChatMsgDao(this);

        initView();
        initData();

        // One builder is kept and shown again on every tap of the delete icon.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title);
        builder.setMessage("确定清空聊天记录吗？");

        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Deletes every row of the ChatMessage table, not only this from/to pair, then
                // empties the in-memory list to match.
                msgDao.deleteTableData();
                listMsg.clear();
                mLvAdapter.notifyDataSetChanged();
            }
        });

        View btn_clean = rootView.findViewById(R.id.img_delete);
        // Guarded because findViewById returns null when the layout has no img_delete view.
        if (btn_clean != null)
        {
            btn_clean.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    builder.show();
                }
            });
        }
    }

    /**
     * 初始化布局
     */
    private void initView()
    {
        input = (EditText) findViewById(R.id.input_sms);
        send = (TextView) findViewById(R.id.send_sms);
        send.setOnClickListener(this);

        mListView = (DropdownListView) findViewById(R.id.message_chat_listview);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);//设置ListView滑动到头隐藏阴影
        //设置ListView下拉刷新数据监听
        mListView.setOnRefreshListenerHead(this);

        //触摸列表时隐藏软键盘
        mListView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    hideSoftInputView();
                }
                // Returning false lets the list still scroll and handle the touch after the
                // keyboard is hidden.
                return false;
            }
        });

    }

    /**
     * 初始化数据
     */
    public void initData()
    {
        // Starts from the newest page: queryMsg returns up to the 15 latest messages, oldest
        // first.
        offset = 0;
        listMsg = msgDao.queryMsg(from, to, offset);

        final String toastStr = "欢迎和我聊天哦~ \n快捷帮助：\n1、客服联系电话\n2、小黑的超能力";
        offset = listMsg.size();
        mLvAdapter = new ChatAdapter(this, listMsg, this);
        // The welcome/help text is appended only if the newest stored row is not already that same
        // text as a reply (isComing 0), so reopening the screen does not stack duplicate
        // greetings; an empty table also gets it.
        if (msgDao.queryTheLastMsg() != null)
        {
            if (msgDao.queryTheLastMsg().getIsComing()==0&&msgDao.queryTheLastMsg().getContent().equals(toastStr))
            {

            }else {
                changeList("msg_type_text", toastStr);
            }
        } else
        {
            changeList("msg_type_text", toastStr);
        }

        mListView.setAdapter(mLvAdapter);

        //将ListView的第position个item显示在最顶端
        mListView.setSelection(listMsg.size());

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.send_sms: //发送文本消息
                String str = input.getText().toString();
                //点击发送时把ListView移到最后一项
                mListView.smoothScrollToPosition(mLvAdapter.getCount() - 1);

                // Empty input is ignored, although the list has already scrolled to its last row.
                if (str.length() != 0)
                {
                    sendMsgText(str, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发送文本消息
     *
     * @param message
     */
    void sendMsgText(String message, boolean isReqApi)
    {
        // Text ending in "##" is rejected with a toast and is neither stored nor sent.
        if (message.endsWith("##"))
        {
            Toast.makeText(this, "输入有误", Toast.LENGTH_SHORT).show();
        } else
        {
            // The user's message is inserted first so the row carries its database id before it is
            // shown.
            Msg kf_msg = getChatInfoTo(message, "msg_type_text");
            //消息保存到数据库
            int id = msgDao.insert(kf_msg);
            kf_msg.setMsgId(id);

            listMsg.add(kf_msg);
            offset = listMsg.size();

            mLvAdapter.notifyDataSetChanged();
            input.setText("");

            // Without a network the message stays stored and shown but no reply is requested; with
            // isReqApi false it is likewise stored without a request.
            if (ReaderApplication.getInstance().isNetworkConnected())
            {
                if (isReqApi)
                {
                    getFromMsg(message);
                }
            } else
            {
                Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private Msg getChatInfoTo(String message, String msgtype)
    {
        String time = sd.format(new Date());//发送消息时间

        Msg kf_msg = new Msg();
        kf_msg.setFromUser(from);
        kf_msg.setToUser(to);
        kf_msg.setType(msgtype);
        // isComing 1 marks the user's own message; ChatAdapter uses it to pick the sent layout and
        // the user's avatar.
        kf_msg.setIsComing(1);
        kf_msg.setContent(message);
        kf_msg.setDate(time);
        return kf_msg;
    }

    /**
     * 向开发者网站发送用户回复
     */
    private void getFromMsg(String info)
    {
        getResponse(info);
    }

    /**
     * get请求获取机器人回复信息
     */
    void getResponse(String info)
    {
        // Uri.encode escapes spaces, ampersands and non-ASCII characters so the user text cannot
        // break the query string.
        String url = Constants.SERVER + "/openapi/api?key=" + "YOUR_TULING_API_KEY" + "&info=" + Uri.encode(info);
        // A new thread is made for each request and the field keeps only the latest one; the
        // thread reports back through mHandler with WHAT_GET_CHAT_MSG.
        thread = new StringSyncThread(mHandler, url, WHAT_GET_CHAT_MSG);
        thread.execute();
    }

    /**
     * Created on the main thread during field initialisation, so this Handler uses the main looper
     * and handleMessage can update views directly.
     */
    private Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            String str = (String) msg.obj;
            switch (msg.what)
            {
                //机器回复消息
                case WHAT_GET_CHAT_MSG:
                    JSONObject jsonObj = JsonUtil.getJSONObject(str);
                    String code = JsonUtil.getString(jsonObj, "code");
                    String response = JsonUtil.getString(jsonObj, "text");
                    // A reply is shown only when code is none of these four values and a text
                    // field exists; otherwise the welcome/help text is stored and shown in its
                    // place.
                    if (!"40001".equals(code) && !"40002".equals(code) && !"40004".equals(code) && !"40007".equals(code)
                            && response != null)
                    {
                        changeList("msg_type_text", response);
                        mLvAdapter.notifyDataSetChanged();
                    }
                    else //错误码或无回复内容
                    {
                        String toastStr = "欢迎和我聊天哦~ \n快捷帮助：\n1、客服联系电话\n2、小黑的超能力";
                        changeList("msg_type_text", toastStr);
                        mLvAdapter.notifyDataSetChanged();
                        // Jumps to the newly added last row; the success branch relies on
                        // notifyDataSetChanged alone.
                        mListView.setSelection(listMsg.size() - 1);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 接收消息和 机器回复都调用这个方法
     *
     * @param responeContent
     */
    private void changeList(String msgtype, String responeContent)
    {
        // isComing 0 marks a reply; it is stored under the same from/to pair as the user's
        // messages so it pages together with them.
        Msg kf_msg = new Msg();
        kf_msg.setIsComing(0);//消息接收
        kf_msg.setContent(responeContent);
        kf_msg.setType(msgtype);
        kf_msg.setFromUser(from);
        kf_msg.setToUser(to);
        kf_msg.setDate(sd.format(new Date()));

        // Inserted before it is added so the in-memory row holds the id that ChatMsgDao.insert
        // reads back.
        int id = msgDao.insert(kf_msg);
        kf_msg.setMsgId(id);

        listMsg.add(kf_msg);
        offset = listMsg.size();
        mLvAdapter.notifyDataSetChanged();

    }

    /**
     * 点击聊天界面时隐藏软键盘
     */
    public void hideSoftInputView()
    {
        InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));

        // Skipped when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN; a focused view is
        // needed because hideSoftInputFromWindow takes its window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        {
            if (getCurrentFocus() != null)
            {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onRefresh()
    {
        // Fetches up to 15 older rows, skipping the offset rows already loaded.
        List<Msg> list = msgDao.queryMsg(from, to, offset);

        if (list.size() <= 0)
        {
            // Nothing older is left: stay at the top and end the header refresh.
            mListView.setSelection(0);
            mListView.onRefreshCompleteHeader();

        } else
        {
            // Older messages go in front, and selecting list.size() keeps in view the message that
            // was at the top before. Example: with 15 shown and 15 more loaded, selection 15 is
            // the first of the earlier ones.
            listMsg.addAll(0, list);
            offset = listMsg.size();
            mListView.onRefreshCompleteHeader();
            mLvAdapter.notifyDataSetChanged();
            mListView.setSelection(list.size());
        }
    }

    @Override
    public void longClick(int position)
    {
        final Msg msg_ = listMsg.get(position);

        // Only text messages are copied; other types do nothing on a long press.
        switch (msg_.getType())
        {
            case "msg_type_text":
                clip(msg_, position);
        }

    }

    @Override
    public void click(int position)
    {

    }

    /**
     * 复制文字
     *
     * @param msg_
     * @param position
     */
    void clip(Msg msg_, final int position)
    {
        //获取剪贴板管理器：
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The android.text.ClipboardManager setText call replaces the clipboard content with the
        // message as plain text.
        cmb.setText(msg_.getContent());
        Toast.makeText(this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
    }

}
