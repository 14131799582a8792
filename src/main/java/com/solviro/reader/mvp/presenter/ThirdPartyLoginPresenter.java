/*
 * Signs the user in through QQ or WeChat, then exchanges the resulting token with the app's own
 * server. attachView must run first, because it creates the Tencent client and the WeChat helper
 * that QQLogin and WXLogin use. For QQ, the SDK reports back through onActivityResult to
 * MyQQUiListener, which stores the token and openid, fetches the QQ user profile and, on success,
 * calls model.login with the access token. That path and login() share netCallBack. On success it
 * records the login in the application and closes the page with the money amount; otherwise it
 * shows a message and hides the progress.
 */
package com.solviro.reader.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.dic.EnumThirdpartType;
import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.mvp.icontact.ThirdPartyLoginContact;
import com.solviro.reader.mvp.model.ThirdPartyLoginModel;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.util.WeiXinUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class ThirdPartyLoginPresenter extends ThirdPartyLoginContact.IThirdPartyLoginPresenter {

    private Tencent tencent;
    private WeiXinUtil weiXinUtil;
    private MyQQUiListener qqLoginListener = new MyQQUiListener();
    /**
     * Shared handler for the server's reply. When "result" is false and "message" is empty, the
     * login_failed string is shown instead.
     */
    private INetCallBack<JSONObject> netCallBack = new INetCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject json) {
            String message = JsonUtil.getString(json, "message");
            int money = JsonUtil.getInt(json, "money");
            boolean result = JsonUtil.getBoolean(json, "result");
            if (result) {
                ReaderApplication app = ReaderApplication.getInstance();
                app.login(json);
                finishMe(money);
            } else {
                if (StringUtil.strIsNull(message)) {
                    message = ReaderApplication.getContext().getString(R.string.login_failed);
                }
                LemonToast.showToast(message);
                if (baseView != null) {
                    baseView.disProgress();
                }
            }
        }

        @Override
        public void onFail(String message) {
            if (baseView != null) {
                if (StringUtil.strIsNull(message)) {
                    message = ReaderApplication.getContext().getString(R.string.login_failed);
                }
                LemonToast.showToast(message);
                baseView.disProgress();
            }
        }
    };


    @Override
    public void attachView(ThirdPartyLoginContact.IThirdPartyLoginView view) {
        super.attachView(view);
        // 创建 Tencent 类的实例
        String qqAppId = ReaderApplication.getContext().getString(R.string.tencent_appid);
        tencent = Tencent.createInstance(qqAppId, getActivity().getApplicationContext());
        weiXinUtil = new WeiXinUtil(getActivity());
        //注册到微信
        weiXinUtil.regToWx();
    }

    /**
     * @todo QQ登录
     */
    @Override
    public void QQLogin() {
        // If a session is already valid, this call only logs out and does not start a login.
        if (!tencent.isSessionValid()) {
            // baseView is cast to Fragment, so the attached view must be a Fragment for this call;
            // the SDK is given the scope "all".
            tencent.login((Fragment) baseView, "all", qqLoginListener);
        } else {
            tencent.logout(getActivity());
        }
    }

    /**
     * @todo 微信登录
     */
    @Override
    public void WXLogin() {
        // When the check fails, only a toast is shown and no auth request is sent.
        if (weiXinUtil.isWXAppInstalledAndSupported()) {
            weiXinUtil.sendAuth();
        } else {
            LemonToast.showToast(R.string.wx_not_installed);
        }
    }

    /**
     * @todo 第三方登录请求
     */
    @Override
    public void login(EnumThirdpartType type, String accessToken) {
        // Sends a provider type and token to the server, and the reply goes to the same
        // netCallBack that the QQ flow uses.
        model.login(type, accessToken, netCallBack);
    }

    /**
     * @todo 获取QQ 回调数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ登录及应用栏的请求码
        if (requestCode == 11101 ||
                requestCode == 10102) {
            // Results with any other request code are ignored here.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
    }

    @Override
    public void cancel() {
        model.cancel();
    }

    @Override
    public ThirdPartyLoginContact.IThirdPartyLoginModel getModel() {
        return new ThirdPartyLoginModel();
    }


    /**
     * @todo 登录成功后返回结果并关闭页面
     */
    private void finishMe(int money) {
        // Does nothing once the view or the activity is gone, for example after the view detaches.
        if (baseView != null && getActivity() != null) {
            //隐藏软键盘
            View view = getActivity().getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before the page finishes. peekDecorView returns null when the
                // window has no decor yet, which is why the view is checked first.
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            Intent it = new Intent();
            it.putExtra("money", money);
            // dType from the launching intent is passed back unchanged, or 0 if it was absent.
            // Result code 1 is set only on this successful login path.
            it.putExtra("dType", getActivity().getIntent().getIntExtra("dType", 0));
            getActivity().setResult(1, it);
            getActivity().finish();
        }
    }

    /**
     * @todo QQ登录回调
     */
    public class MyQQUiListener implements IUiListener {

        @Override
        public void onCancel() {
            LemonToast.showToast("取消登录");
        }

        @Override
        public void onComplete(Object response) {
            // Ignores the callback when the view has detached, so no progress is shown and no
            // request follows.
            if (baseView != null) {
                baseView.showProgress(ReaderApplication.getContext().getString(R.string.login_waiting));
                JSONObject json = JsonUtil.getJSONObject(response.toString());

                final String access_token = JsonUtil.getString(json, "access_token");
                final String expires_in = JsonUtil.getString(json, "expires_in");
                String openid = JsonUtil.getString(json, "openid");
                // Token and expiry are written only when both are present, and openid only when it
                // is present, so an empty field is never written to the client.
                if (StringUtil.strNotNull(access_token) && StringUtil.strNotNull(expires_in)) {
                    tencent.setAccessToken(access_token, expires_in);
                }
                if (StringUtil.strNotNull(openid)) {
                    tencent.setOpenId(openid);
                }
                //获取用户信息
                UserInfo mInfo = new UserInfo(getActivity(), tencent.getQQToken());
                // Only a profile reply with ret 0 goes on to the server login. Every other
                // outcome, including error and cancel, hides the progress shown above.
                mInfo.getUserInfo(new IUiListener() {

                    @Override
                    public void onError(UiError error) {
                        LemonToast.showToast("登录失败，获取用户信息出错." + error.errorMessage);
                        if (baseView != null) {
                            baseView.disProgress();
                        }
                    }

                    @Override
                    public void onComplete(final Object response) {
                        if (baseView != null) {
                            JSONObject json = JsonUtil.getJSONObject(response.toString());
                            String nickName = JsonUtil.getString(json, "nickname");
                            String iconUrl = JsonUtil.getString(json, "figureurl_qq_2");
                            if (StringUtil.strIsNull(iconUrl)) {
                                iconUrl = JsonUtil.getString(json, "figureurl_qq_1");
                            }
                            int ret = JsonUtil.getInt(json, "ret");
                            // The server login uses the access_token captured from the first QQ
                            // response, not any field from the profile reply.
                            if (ret == 0) {
                                //登录信息
                                model.login(EnumThirdpartType.TENCENT, access_token, netCallBack);
                            } else {
                                String msg = JsonUtil.getString(json, "msg");
                                LemonToast.showToast("登录失败：" + msg);
                                baseView.disProgress();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (baseView != null) {
                            baseView.disProgress();
                        }
                    }
                });

            }
        }

        @Override
        public void onError(UiError error) {
            // The progress dialog has not been shown yet at this point, so only the error detail
            // is toasted.
            LemonToast.showToast(error.errorDetail);
        }
    }


}
