/*
 * Shows the comic home list from a template URL and fetches a separate update feed in the
 * background, which is added to the list as an extra section. StringSyncThread posts the raw
 * response to MyHandler, which parses it and keeps it in updateJson. Nothing is rendered until
 * refreshListView marks the list as shown. handleUpdate then either inserts the update adapter at
 * position 1 of delegateAdapter or only redraws it, depending on the refresh flag. onDestroy
 * cancels the request and drops pending messages.
 */
package com.solviro.reader.activity.home.comic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solviro.reader.activity.comicDetail.ComicDetailActivity;
import com.solviro.reader.activity.home.BaseHomeListFragmentNew;
import com.solviro.reader.activity.home.views.adapter.ViewAdapter26;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicBookFragment extends BaseHomeListFragmentNew {

    //更新数据请求
    private static final int WHAT_UPDATE = 7247;

    /**
     * Latest parsed update response, or null if none has arrived or parsing failed; kept so each
     * refresh can render it again.
     */
    private JSONObject updateJson;
    /**
     * True once viewAdapter26 has been inserted since the last refresh; the handler passes
     * !updated so the adapter is inserted at most once per refresh.
     */
    private boolean updated = false;
    /**
     * Stays false until the first refreshListView, so earlier responses are only stored.
     */
    private boolean listShown = false;

    private StringSyncThread thread;
    private MyHandler mHandler = new MyHandler();

    /**
     * Created from the first non-empty data and then reused, with later data swapped in by
     * setData.
     */
    private ViewAdapter26 viewAdapter26;

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //处于detached状态 不再接收请求
            if (isDetached()) {
                return;
            }
            String str = (String) msg.obj;
            JSONObject json = JsonUtil.getJSONObject(str);
            if (msg.what == WHAT_UPDATE) {
                // The update response is stored here, and is rendered at once when the list
                // has already been shown.
                updateJson = json;
                // Example: a response that arrives before the list is shown is only stored.
                // refreshListView then inserts it with refresh true and sets updated. The next
                // response calls handleUpdate(json, false) and only redraws.
                if (listShown && json != null) {
                    handleUpdate(json, !updated);
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUrl(Constants.ANDROID_URL_COMIC + "cartoon/recommend/19/template");

        // Sent at creation, so the update data may already be waiting when the list first shows.
        sendUpdateRequest();
    }

    public void sendUpdateRequest() {
        // Any earlier request is cancelled before the field is replaced by the new thread.
        if (thread != null) {
            cancelThread(thread);
        }
        thread = new StringSyncThread(mHandler, Constants.ANDROID_URL_COMIC_UPDATE, WHAT_UPDATE);
        thread.execute();
    }

    @Override
    public void initShelfType() {
        shelfTypeList = new ArrayList<>();

        switch (Constants.SITE_TYPE) {
            default:
                return;
        }
    }

    @Override
    public boolean refreshListView(Message message) {
        super.refreshListView(message);
        listShown = true;
        // Cleared so that the stored response renders below with refresh true and inserts the
        // adapter again.
        updated = false;
        // Each refresh requests fresh data but renders the response stored earlier; the new one is
        // shown when it arrives.
        sendUpdateRequest();
        if (updateJson != null) {
            handleUpdate(updateJson, true);
        }
        return true;
    }

    public void handleUpdate(JSONObject jsonObject, boolean refresh) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        int status = JsonUtil.getInt(jsonObject, "status");
        // Any other status, or a missing or empty data array, leaves the adapter and list
        // unchanged.
        if (status == 1) {// 正常
            JSONArray jsonAry = JsonUtil.getJSONArray(jsonObject, "data");
            if (jsonAry != null && jsonAry.length() > 0) {
                int length = jsonAry.length();
                for (int i = 0; i < length; i++) {
                    list.add(JsonUtil.getJSONObject(jsonAry, i));
                }
                if (viewAdapter26 == null) {
                    viewAdapter26 = new ViewAdapter26(getContext(), list, this);
                } else {
                    viewAdapter26.setData(list);
                    viewAdapter26.notifyDataSetChanged();
                }
                if (refresh) {
                    // Index 1 makes the update section the second adapter in delegateAdapter.
                    delegateAdapter.addAdapter(1, viewAdapter26);
                    updated = true;
                } else {
                    delegateAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onComicUpdateItemClick(int comicId, int lastChapterId) {
        Intent intent = new Intent(getActivity(), ComicDetailActivity.class);
        intent.putExtra("comicId", comicId);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are removed as well, so a response posted before cancellation cannot
        // reach the handler after destruction.
        cancelThread(thread);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
