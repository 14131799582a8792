/*
 * Process-wide singleton that takes server responses on a Handler, stores pushed messages and
 * hands them to the rest of the app as broadcasts. Background StringSyncThread requests post their
 * string result to this handler, tagged with a what code. handleMessage parses the JSON. A
 * successful message fetch stores the messages through ServerMsgService and starts dealMessage.
 * dealMessage drains the store in batches, broadcasting and deleting each entry. A LOGOUT entry
 * also starts a /userinfo check, and a failing result from that check logs the user out and asks
 * the shelf to reload.
 */
package com.solviro.reader.application;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.model.domain.ServerMsg;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.model.service.ServerMsgService;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerMessageManager implements Handler.Callback {

    private static final String TAG = "ServerMessageManager";

    /**
     * Handler(Callback) binds to the looper of the thread that first builds the singleton, so that
     * first getMessageManager call must come from a looper thread such as the main thread.
     */
    private Handler handler = new Handler(this);

    private static final int WHAT_GET_MESSAGE = 0x01;
    private static final int WHAT_LOGOUT_CHECK = 0X02;

    private ServerMessageManager() {

    }

    private static ServerMessageManager manager;
    private static Context context;

    /**
     * Every call replaces the static context, even when the instance already exists, so toasts and
     * broadcasts use the context of the latest caller.
     */
    public static ServerMessageManager getMessageManager(Context context) {
        synchronized (ServerMessageManager.class) {
            ServerMessageManager.context = context;
            if (manager == null) {
                manager = new ServerMessageManager();
            }
        }
        return manager;
    }

    private StringSyncThread getMessageThread;
    private boolean gettingMsg;
    private boolean dealingMsg;
    private int errorCount;
    /**
     * Loaded from config once, when the singleton is built; after that it is only advanced in
     * memory and written back.
     */
    private int key = ConfigService.getIntValue("config_key_version");

    /**
     * Returns at once while a fetch is marked in progress or when the network is down.
     */
    public synchronized void getMessage() {
        if (gettingMsg) {
            return;
        }
        if (!ReaderApplication.getInstance().isNetworkConnected()) {
            return;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj must be a String. A reply that does not parse as a JSON object returns before
        // the switch, so none of the flag or counter updates below run.
        String result = (String) msg.obj;
        LogUtil.logd(TAG, "result=" + result);
        JSONObject o = JsonUtil.getJSONObject(result);
        if (o == null) {
            LogUtil.logd(TAG, "error........" + result);
            return true;
        }
        switch (msg.what) {
            case WHAT_GET_MESSAGE:
                LogUtil.logd(TAG, "get message callback result:" + result);
                // A true "result" resets the error count, and a true "status" means "data" holds
                // an array of messages.
                if (JsonUtil.getBoolean(o, "result")) {
                    errorCount = 0;
                    if (JsonUtil.getBoolean(o, "status")) {
                        String data = JsonUtil.getString(o, "data");
                        List<ServerMsg> serverMsgList = getServerMsgList(data);
                        if (serverMsgList != null && serverMsgList.size() > 0) {
                            ServerMsgService.add(serverMsgList);
                        }

                        // dealingMsg stays true for as long as a drain loop is running, so a new
                        // batch arriving then only needs storing.
                        if (!dealingMsg) {
                            dealMessage();
                        }
                    }
                    // Wraps once the key passes Integer.MAX_VALUE - 1000 (2147482647); for
                    // example, 2147482647 + 1 = 2147482648 is over the bound, so the key becomes
                    // 0.
                    key += 1;
                    if (key > Integer.MAX_VALUE - 1000) {
                        key = 0;
                    }
                    ConfigService.saveValue("config_key_version", key);
                } else {
                    errorCount += 1;
                    if (errorCount < 4) {
                        gettingMsg = false;
                    }
                }
                // Cleared after any parsed fetch reply, so the next getMessage call is not
                // blocked.
                gettingMsg = false;
                break;
            case WHAT_LOGOUT_CHECK:
                // A false "result" from /userinfo counts as a forced logout: the user is logged
                // out, a toast is shown and the shelf is told to reload from the database.
                if (!JsonUtil.getBoolean(o, "result")) {
                    ReaderApplication.getInstance().logout(true);
                    Toast.makeText(context, context.getString(R.string.logout_froce), Toast.LENGTH_SHORT).show();
                    // 广播书架重载
                    Intent reloadIntent = new Intent("local_notify");
                    reloadIntent.putExtra("type", EnumLocalTType.RELOAD_SHELF_FROM_DB.getValue());
                    context.sendBroadcast(reloadIntent);
                }
                break;
        }
        return true;
    }

    /**
     * Each array element is parsed on its own; a null or empty array gives an empty list, never
     * null.
     */
    private List<ServerMsg> getServerMsgList(String dataStr) {
        JSONArray array = JsonUtil.getJSONArray(dataStr);
        List<ServerMsg> serverMsgList = new ArrayList<ServerMsg>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                String jsonStr = JsonUtil.getString(array, i);
                ServerMsg sevMsg = ServerMsg.getServerMsg(jsonStr);
                serverMsgList.add(sevMsg);
            }
        }
        return serverMsgList;
    }

    /**
     * Repeats until the store is empty: take up to 5 stored messages, handle each one, pause, then
     * fetch again. Because handleMessage calls it, it blocks the handler's thread for the whole
     * drain.
     */
    private synchronized void dealMessage() {
        List<ServerMsg> list = null;
        do {
            list = ServerMsgService.list(5);
            if (list.size() == 0) {
                dealingMsg = false;
                return;
            } else {
                dealingMsg = true;
            }
            for (ServerMsg serverMsg : list) {
                // Null entries are skipped, so a message that fails to parse in getServerMsgList
                // does not stop the batch.
                if (serverMsg == null)
                    continue;
                JSONObject content = JsonUtil.getJSONObject(serverMsg.getContent());
                LogUtil.logd(TAG, "serverMsg=" + content);
                JsonUtil.getInt(content, "bookId");
                switch (serverMsg.getEnumMQTTType()) {
                    case LOGOUT:
                        // The reply to this request comes back to this same handler as
                        // WHAT_LOGOUT_CHECK.
                        StringSyncThread thread2 = new StringSyncThread(handler, "/userinfo", WHAT_LOGOUT_CHECK);
                        thread2.execute();
                        break;
                }

                // Every message, whatever its type, is broadcast on "mqtt_notify" with its map
                // serialised as JSON.
                Intent intent = new Intent("mqtt_notify");
                intent.putExtra("serverMsg", new JSONObject(serverMsg.getMap()).toString());
                context.sendBroadcast(intent);

                // Deleting after the broadcast keeps the next list(5) call from returning the same
                // message again.
                ServerMsgService.del(serverMsg.getId());
            }
            try {
                // A 100 ms pause between batches.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (true);
    }
}
