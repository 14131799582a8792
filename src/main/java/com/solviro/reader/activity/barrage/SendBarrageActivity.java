/*
 * Screen for writing and posting a short comment on a chapter. onCreate wires the emoticon input
 * menu to the EditText, reads chapterId from the intent and shows the user's avatar. When the menu
 * reports a send through clickSendButton, sendDanmaku posts the text on a StringSyncThread and
 * blocks touches behind a loading view. The reply arrives in handleMessage, which restores touch,
 * then either broadcasts the returned content and closes, opens login, or shows an error. The
 * close button, the back key and a successful send all finish with the same fade and top-to-bottom
 * transition.
 */
package com.solviro.reader.activity.barrage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.dic.EnumSiteType;
import com.solviro.reader.model.domain.EmoticonGroup;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.emoticon.EmoticonInputMenuForDanmaku;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SendBarrageActivity extends BaseFragmentActivity implements View.OnClickListener,
        EmoticonInputMenuForDanmaku.OnInputMenuListener {

    /**
     * Tags the send request so handleMessage can tell its reply apart from other messages reaching
     * the same handler.
     */
    private final int WHAT_BARRAGE_SEND_CHAPTER = 64;
    private final int MAX_REPLY_CONTENT = 200;

    private ImageView imageView_header;
    private View imageView_close;
    private EmoticonInputMenuForDanmaku inputMenu;

    private EditText editText;
    private StringSyncThread syncThread;
    /**
     * Set from the "chapterId" extra, defaulting to 0; clickSendButton refuses to send while it is
     * 0.
     */
    private int chapterId;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_send_barrage);

        editText = (EditText) findViewById(R.id.editText);
        imageView_header = (ImageView) findViewById(R.id.img_head);
        imageView_close = findViewById(R.id.button_close);

        loadingView = findViewById(R.id.loading_view);
        TextView loadingText = (TextView) loadingView.findViewById(R.id.text_view);
        if (loadingText != null) {
            loadingText.setText(R.string.sending);
        }

        imageView_close.setOnClickListener(this);

        inputMenu = (EmoticonInputMenuForDanmaku) findViewById(R.id.emoticon_input_menu_danmaku);
        inputMenu.setOnInputMenuListener(this);
        inputMenu.bindToContent(findViewById(R.id.container));
        List<EmoticonGroup> emoticonGroups = new ArrayList<EmoticonGroup>();
        EmoticonGroup emoticonGroup0 = new EmoticonGroup(R.drawable.smile, EnumEmoticon.getEmotionGroup_0());
        emoticonGroups.add(emoticonGroup0);

        // The second, large-emoticon group is added only when the site type is SN_DREAM; other
        // sites get just the first group.
        if (Constants.SITE_TYPE == EnumSiteType.SN_DREAM) {
            EmoticonGroup emoticonGroup1 = new EmoticonGroup(R.drawable.sn_yjns, EnumEmoticon.getEmotionGroup_1());
            emoticonGroup1.setType(EnumEmoticon.EmoticonType.BIG);
            emoticonGroups.add(emoticonGroup1);
        }

        inputMenu.init(editText, emoticonGroups);

        chapterId = getIntent().getIntExtra("chapterId", 0);

        // The stored avatar path is prefixed with the image domain and every "@!us" is removed, so
        // "/u/1.jpg@!us" becomes IMG_SERVER_DOMAIN + "/u/1.jpg". Nothing loads when images are
        // turned off or no path is stored.
        if (ReaderApplication.getInstance().showImage()) {
            String iconUrl = ConfigService.getStringValue("userIcon");
            if (StringUtil.strNotNull(iconUrl)) {
                iconUrl = Constants.IMG_SERVER_DOMAIN + iconUrl;
            }
            if (StringUtil.strNotNull(iconUrl)) {
                iconUrl = iconUrl.replace("@!us", "");
            }
            if (StringUtil.strNotNull(iconUrl)) {
                ImageLoader.getInstance().displayImage(iconUrl, imageView_header, ImageLoaderOptUtils.getHeaderOpt());
            }
        }
        popupInputMethodWindow(100);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // After the activity has started being destroyed, the reply is dropped without touching
        // views and without passing it to super.
        if (onDestory) {
            return false;
        }

        // The loading view is hidden and touch restored before the reply is parsed, so every
        // outcome below, success or failure, leaves the screen usable again.
        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
        }
        enableClick();

        String callbackStr = (String) msg.obj;
        JSONObject json = JsonUtil.getJSONObject(callbackStr);
        String message = JsonUtil.getString(json, "message");
        String code = JsonUtil.getString(json, "code");
        JSONObject data = JsonUtil.getJSONObject(json, "data");
        String content = JsonUtil.getString(data, "content");

        switch (msg.what) {
            case WHAT_BARRAGE_SEND_CHAPTER:
                // Success is decided only by the JSON "result" flag; "code" and "message" are read
                // only on the failure paths below.
                if (JsonUtil.getBoolean(json, "result")) {
                    showToast("发送成功");
                    // The activity finishes 200 ms after the success toast, while the field is
                    // cleared and the broadcast sent right away.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SendBarrageActivity.this.finish();
                            SendBarrageActivity.this.overridePendingTransition(android.R.anim.fade_in,
                                    R.anim.activity_anim_top_bottom);
                        }
                    }, 200);

                    editText.setText(null);
                    // 需要刷新弹幕
                    Intent intent = new Intent();
                    // Listeners for "action_send_danmaku_complete" receive the server-returned
                    // content under the "content" extra.
                    intent.setAction("action_send_danmaku_complete");
                    intent.putExtra("content", content);
                    sendBroadcast(intent);

                    break;
                }

                // Since && binds tighter than ||, this reads (code is "ac-62") or (user not logged
                // in): a logged-out user is sent to login whatever code came back.
                if (StringUtil.strNotNull(code) && "ac-62".equals(code)
                        || !ReaderApplication.getInstance().userIsLogin()) {// 未登录
                    showToast("请先登录");
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    startActivity(intent);
                    break;
                }

                // The server's message is shown when present; otherwise a generic failure toast is
                // shown.
                if (StringUtil.strNotNull(message)) {
                    showToast(message);
                } else {
                    showToast("发送失败");
                }
                break;
        }
        // Every message, including the send reply, is still passed to the base class after it is
        // handled here.
        return super.handleMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_close:
                finish();
                overridePendingTransition(android.R.anim.fade_in, R.anim.activity_anim_top_bottom);
                break;
        }
    }

    /**
     * Posts the comment as the "content" parameter to "/comment/detail/reply/add/4/" plus the
     * chapter id, so chapter 12 gives ".../add/4/12". Each call starts a new thread and replaces
     * syncThread; the reply comes back under WHAT_BARRAGE_SEND_CHAPTER, where the loading view and
     * touch blocking set here are undone.
     */
    public void sendDanmaku(int chapterId, String comment) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("content", comment);
        syncThread = new StringSyncThread(handler, "/comment/detail/reply/add/4/" + chapterId,
                WHAT_BARRAGE_SEND_CHAPTER, params);
        syncThread.execute(EnumMethodType.POST);

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        disableClick();
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore touches, so no second send can be started until
     * enableClick clears it in handleMessage.
     */
    public void disableClick() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void enableClick() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with the same transition as the close button and consumes the key; other
        // keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, R.anim.activity_anim_top_bottom);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void clickSendButton(String content) {

        // Empty content gets a prompt to type something, and a missing chapter id gets a failure
        // toast; only otherwise is the request sent.
        if (!StringUtil.strIsNull(content)) {
            if (chapterId != 0) {
                sendDanmaku(chapterId, content);
            } else {
                showToast("回复失败");
            }
        } else {
            showToast("请输入吐槽内容");
        }
    }
}
