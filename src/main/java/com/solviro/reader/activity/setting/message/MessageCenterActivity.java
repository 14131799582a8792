/*
 * Shows the list of message categories and lets the user open one, refresh the list or mark
 * everything as read. Each request runs on a StringSyncThread given the base class's handler and a
 * what code, and its reply arrives in handleMessage as a string in msg.obj. A list reply rebuilds
 * the list shared with the adapter. A successful mark-all-read reply starts a reload. The list
 * loads in onCreate, in every onResume, on swipe refresh and from the error view's retry; a failed
 * load makes the error view visible.
 */
package com.solviro.reader.activity.setting.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.setting.FeedbackActivity;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMessageType;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.widget.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心
 */
public class MessageCenterActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ErrorView.IErrorViewListener{

    // 消息中心列表
    private StringSyncThread thread;
    private ListView listView;
    private ListAdapterMessageCenter adapter;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<JSONObject> list = new ArrayList<>();
    // 清除未读消息
    private StringSyncThread readAllThread;
    // 刷新
    private SwipeRefreshLayout swipeRefreshLayout;
    // 遇到问题
    private ErrorView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);

        final View rootView = findViewById(R.id.root);
        View toolBarView = findViewById(R.id.toolbar);
        setToolBarHeight(rootView, toolBarView, "消息提醒");

        findViewById(R.id.text_toolbar_message_center_clear_unread).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView_message);
        adapter = new ListAdapterMessageCenter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // 刷新
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(this);

        // 遇到问题
        errorView = (ErrorView) findViewById(R.id.error_view);
        errorView.setListener(this);
        // INVISIBLE rather than GONE, so the view keeps its layout space while hidden.
        errorView.setVisibility(View.INVISIBLE);

        setLoadingView(rootView);

        // onResume also calls getData, so opening the screen starts two loads.
        getData();
    }

    /**
     * These two what codes tell the replies of the two requests apart in handleMessage, since both
     * threads post to the same handler.
     */
    private final int WHAT_NOTIFICATION = -2742;
    private final int WHAT_NOTIFI_READ = -2741;
    @Override
    public boolean handleMessage(Message msg) {
        // Every message reaching this method is cast and parsed before the switch, and each one is
        // passed on to the base class at the end.
        final String str = (String) msg.obj;
        final JSONObject json = JsonUtil.getJSONObject(str);
        switch (msg.what){
            case WHAT_NOTIFICATION:
                // Both the swipe spinner and the loading view stop first, whether the load
                // succeeded or failed.
                swipeRefreshLayout.setRefreshing(false);
                disLoading();
                // Only entries whose "value" maps to an EnumMessageType are kept, so unknown
                // categories never show. A response whose status is not true leaves the old list
                // in place and shows the error view.
                if(JsonUtil.getBoolean(json, "status")){
                    errorView.setVisibility(View.INVISIBLE);
                    list.clear();
                    JSONArray result = JsonUtil.getJSONArray(json, "result");
                    if(result != null && result.length() > 0){
                        for(int i=0;i<result.length();i++){
                            JSONObject obj = JsonUtil.getJSONObject(result, i);
                            if(obj != null){
                                EnumMessageType emt = EnumMessageType.getEnum(JsonUtil.getInt(obj, "value"));
                                if(emt != null){
                                    list.add(obj);
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    errorView.setVisibility(View.VISIBLE);
                }
                break;
            case WHAT_NOTIFI_READ:
                if(JsonUtil.getBoolean(json, "status")){
                    // On success the list reloads, and the spinner turned on in sendReadAll stays
                    // on until that load replies.
                    getData();
                }else{
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(this, "请稍后重试！", Toast.LENGTH_SHORT).show();
                }
                break;
        }

        return super.handleMessage(msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the screen for the tapped category and passes its numeric value as the "type"
        // extra; a value with no EnumMessageType opens nothing.
        JSONObject json = (JSONObject) adapter.getItem(position);
        if(json != null){
            int type = JsonUtil.getInt(json, "value");
            EnumMessageType emt = EnumMessageType.getEnum(type);
            Intent intent = new Intent();
            if(emt != null){
                switch (emt){
                    case FEEDBACK:
                        intent.setClass(this, FeedbackActivity.class);
                        break;
                    case NOTIFICATION:
                        intent.setClass(this, NotificationActivity.class);
                        break;
                    case REPLY:
                        intent.setClass(this, ReplyNotificationActivity.class);
                        break;
                }
                intent.putExtra("type", type);
                startActivity(intent);
            }
        }
    }

    /**
     * 获取消息中心数据
     */
    private void getData(){
        // Each call replaces the thread field with a new request; an earlier request still running
        // is not cancelled here.
        loading();
        thread = new StringSyncThread(handler, Constants.ANDROID_URL_MESSAGE_TYPE_LIST, WHAT_NOTIFICATION);
        thread.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_toolbar_message_center_clear_unread:
                sendReadAll();
                break;
        }
    }

    /**
     * 清除消息中心未读消息数
     */
    private void sendReadAll(){
        // The spinner is switched on by hand because this request does not start from a swipe. It
        // is switched off either by the reload that follows success or in the failure branch.
        readAllThread = new StringSyncThread(handler, Constants.ANDROID_URL_MESSAGE_READ_ALL, WHAT_NOTIFI_READ);
        readAllThread.execute();
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    @Override
    public void clickRefresh() {
        // getData also calls loading, so loading runs twice on this retry path.
        errorView.setVisibility(View.INVISIBLE);
        loading();
        getData();
    }

}
