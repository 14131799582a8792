/*
 * Builds a network report on a background thread: connection type, a DNS lookup of SITE_DOMAIN and
 * a timed GET of the version URL. The text then goes through the handler to handleMessage, which
 * shows it.
 */
package com.solviro.reader.activity.setting;

import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.HttpUtils;
import com.solviro.reader.util.Constants;

/**
 * 网络检测: the network type, the site domain's address and whether the server answers, and in
 * how long.
 */
public class NetTestActivity extends BaseFragmentActivity {

    /**
     * Message code that lets handleMessage pick this report out from other messages.
     */
    private static final int WHAT_NET_TEST = 6381;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_net_test);
        setToolBarHeight(findViewById(R.id.root), findViewById(R.id.toolbar), "网络检测");
        textView = (TextView) findViewById(R.id.text_view);
        textView.setText("正在检测…");
        // Runs off the main thread because the lookup and the GET block until they are answered or
        // fail.
        new Thread() {
            @Override
            public void run() {
                ReaderApplication app = ReaderApplication.getInstance();
                String network = app.isNetworkConnected() ? (app.isWifiConnected() ? "WiFi" : "移动网络") : "未连接";
                String ip = HttpUtils.getInetAddress(Constants.SITE_DOMAIN);
                // elapsedRealtime is monotonic, so clock changes do not skew the time; it covers
                // the whole request.
                long start = SystemClock.elapsedRealtime();
                // false leaves the stored session cookies untouched.
                String body = HttpUtils.doGet(Constants.ANDROID_REQUEST_URL + "/home/version", false);
                long time = SystemClock.elapsedRealtime() - start;
                String text = "网络：" + network
                        + "\n域名解析 " + Constants.SITE_DOMAIN + "：" + (ip == null ? "失败" : ip)
                        + "\n访问服务器 " + Constants.ANDROID_REQUEST_URL + "：" + (body == null ? "失败" : "正常") + "（" + time + "毫秒）";
                handler.obtainMessage(WHAT_NET_TEST, text).sendToTarget();
            }
        }.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The thread may finish after the screen closes; onDestory then skips touching the view.
        if (!onDestory && msg.what == WHAT_NET_TEST) {
            textView.setText((String) msg.obj);
        }
        return super.handleMessage(msg);
    }
}
