/*
 * Lets the user write a comment on one object and post it. Each text change re-validates the
 * trimmed content and toggles the send button, and a click sends only when the last validation
 * passed. Sending needs a login. If the user is not logged in, or the server answers with code
 * "ac-62", the login flow starts with REQUEST_CODE_LOGIN_COMMIT, and a login result of 1 resends.
 * A successful response finishes the activity with result 1 and the returned data under "reply".
 */
package com.solviro.reader.activity.review;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: 编辑评论
 */
public class EditReviewActivity extends BaseFragmentActivity implements View.OnClickListener {

    private View rootView;
    private View toolBar;

    private View button_send;

    /**
     * The target id and type come from the launch extras; an id of 0 makes every validation fail
     * and show "作品不存在".
     */
    private int objectId;
    private int objectType;
    /**
     * Holds the trimmed text captured by the last validateForm; sendReview posts this value rather
     * than the live editor text.
     */
    private String s_content;
    private EditText contentView;

    private ProgressDialog progressDialog;

    /**
     * Holds the outcome of the most recent validateForm. It starts false, so clicks do nothing
     * until valid text has been typed.
     */
    private boolean valid;
    private final int REQUEST_CODE_LOGIN_COMMIT = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置windows属性
        setStatusBar(true);
        setContentView(R.layout.activity_edit_review);
        rootView = findViewById(R.id.root);
        toolBar = findViewById(R.id.toolbar);

        button_send = findViewById(R.id.button_send);
        button_send.setOnClickListener(this);
        setToolBarHeight(rootView, toolBar);
        setToobatTitle("写评论");
        // getExtras() must be non-null here; keys that are missing yield 0.
        objectId = getIntent().getExtras().getInt("objectId");
        objectType = getIntent().getExtras().getInt("objectType");
        contentView = (EditText) findViewById(R.id.content);
        TextWatcher tw = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validateForm();
            }
        };
        contentView.addTextChangedListener(tw);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOGIN_COMMIT:
                // Only a result code of 1 from the login screen triggers a resend of the content
                // that was already validated.
                if (resultCode == 1) {
                    sendReview();
                }
                break;
        }
    }

    public void alert(String str) {
        Toast.makeText(ReaderApplication.getContext(), str, Toast.LENGTH_SHORT).show();
    }

    public void validateForm() {
        if (objectId == 0) {
            alert("作品不存在");
            valid = false;
            setButtonEnabled(false);
            return;
        }
        s_content = contentView.getText().toString().trim();
        // Empty or whitespace-only text disables sending without a message. Text longer than 5000
        // characters after trimming, e.g. 5001, disables sending and shows a toast.
        if (StringUtil.strIsNull(s_content)) {
            valid = false;
        } else if (s_content.length() > 5000) {
            valid = false;
            alert("内容最多5000字");
        } else {
            valid = true;
        }
        setButtonEnabled(valid);
    }

    public void sendReview() {
        if (!isLogin()) {
            Toast.makeText(this, R.string.login_before_commit_comment, Toast.LENGTH_SHORT).show();
            forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN_COMMIT);
            return;
        }

        // The object id is part of the path, so objectId 42 posts to "/comment/add/42", with the
        // type and the content sent as params.
        String relUrl = "/comment/add/" + objectId;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("objectType", objectType);
        params.put("content", s_content);
        syncThread = new StringSyncThread(handler, relUrl, params);
        syncThread.execute(EnumMethodType.POST);
        // The dialog is shown after the request has started, and handleMessage dismisses it
        // whatever the response.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.dialog_title);
        progressDialog.setMessage("评论提交中，请稍后...");
        progressDialog.show();
    }

    public void sendOk(String reply) {
        alert("评论发表成功");
        Intent intent = new Intent();
        intent.putExtra("reply", reply);
        setResult(1, intent);
        finish();
    }

    public void setButtonEnabled(boolean e) {
        button_send.setEnabled(e);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        // Once the activity is being destroyed, the response is ignored and reported as unhandled.
        if (onDestory) {
            result = false;
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                default:
                    String str = (String) msg.obj;
                    JSONObject jobj = JsonUtil.getJSONObject(str);
                    String message = JsonUtil.getString(jobj, "message");
                    String code = JsonUtil.getString(jobj, "code");
                    // A true "result" finishes with the "data" string. Otherwise code "ac-62"
                    // sends the user to log in, and any other failure shows the server message, or
                    // a generic network error when that message is empty.
                    if (JsonUtil.getBoolean(jobj, "result")) {
                        String data = JsonUtil.getString(jobj, "data");
                        sendOk(data);
                    } else {
                        if ("ac-62".equals(code)) {
                            Toast.makeText(ReaderApplication.getContext(), R.string.login_before_commit_comment, Toast.LENGTH_LONG).show();
                            forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN_COMMIT);
                            return result;
                        }

                        if (StringUtil.strIsNull(message)) {
                            message = "网络请求失败";
                        }
                        Toast.makeText(ReaderApplication.getContext(), message, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_send:
                if (valid) {
                    sendReview();
                }
                break;
            default:
                break;
        }
    }
}
