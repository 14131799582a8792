/*
 * Handles the login screen: it requests a verification code and logs in with a phone number or
 * email plus that code. A successful code request starts a 60-second countdown held in
 * countDownTimer, which keeps the resend button disabled. detachView cancels the countdown. A
 * successful login stores the response in the application and finishes the hosting activity with
 * the user's money as the result. Every callback checks that the view is still attached before
 * touching it.
 */
package com.solviro.reader.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.mvp.icontact.ILoginContact;
import com.solviro.reader.mvp.model.UserLoginModel;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.util.Validation;

import org.json.JSONObject;

/**
 * 登录界面相关逻辑
 */
public class LoginPresenter extends ILoginContact.ILoginPresenter{

    /**
     * Holds the countdown for the newest code request, so a repeat request can cancel the running
     * timer before starting another.
     */
    private CountDownTimer countDownTimer;
    private boolean sendCodeSucceed;
    @Override
    public void fetchVerifyCode() {
        String phone = baseView.getPhoneNum();
        // Only a mobile number passes this check; unlike login, an email address is not accepted
        // here.
        if (StringUtil.strIsNull(phone)) {
            baseView.focusPhoneEditText();
            LemonToast.showToast(R.string.please_input_email_or_phone);
        } else if (!Validation.mobileCheck(phone)) {
            LemonToast.showToast(R.string.please_write_right_phone_num);
        } else {
            baseView.showProgress("请求验证码中，请稍后...");
            // The phone number is read from the view again rather than reusing the validated local
            // value. "login" is sent as the purpose of the code.
            model.fetchVerifyCode(baseView.getPhoneNum(), "login", new INetCallBack<JSONObject>() {
                @Override
                public void onSuccess(JSONObject json) {
                    if (baseView != null) {
                        baseView.disProgress();
                        if (JsonUtil.getBoolean(json, "result")) {

                            baseView.setCountBtnClickable(false);
                            baseView.setCountText("还有60秒");
                            // Cancels an existing timer so two countdowns cannot write to the
                            // label at the same time.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            // Runs for 60 seconds with a tick each second. Ticks may arrive
                            // slightly early, so integer division can show one second less.
                            // Example: millisUntilFinished 59400 gives 59400 / 1000 = 59, shown as
                            // 59 seconds.
                            countDownTimer = new CountDownTimer(60000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    System.out.println("onTick->" + millisUntilFinished);

                                    if (baseView != null) {
                                        baseView.setCountText("还有" + (millisUntilFinished / 1000) + "秒");
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    if (baseView != null) {
                                        baseView.setCountText(ReaderApplication.getContext().getString(R.string.register_get_code));
                                        baseView.setCountBtnClickable(true);
                                    }
                                }
                            };
                            countDownTimer.start();
                            LemonToast.showToast("验证码已发送，请注意查收");
                        } else {
                            String msg = JsonUtil.getString(json, "message");
                            // Uses a fixed failure message when the server gives none.
                            if (StringUtil.strIsNull(msg)) {
                                msg = "验证码获取失败，请检查网络或手机号是否正确";
                            }
                            LemonToast.showToast(msg);
                        }
                    }
                }

                @Override
                public void onFail(String msg) {
                    if (baseView != null) {
                        baseView.disProgress();
                        LemonToast.showToast(StringUtil.strIsNull(msg) ? "验证码获取失败，请检查网络或手机号是否正确" : msg);
                    }
                }
            });
        }
    }

    @Override
    public void login() {
        if(baseView !=null){
            // Stops before any field check or request when there is no network.
            if(!ReaderApplication.getInstance().isNetworkConnected()){
                LemonToast.showToast(R.string.network_fail);
                return;
            }
            String phoneNum = baseView.getPhoneNum();
            String code = baseView.getCode();
            if(StringUtil.strIsNull(phoneNum)){
                baseView.focusPhoneEditText();
                LemonToast.showToast(R.string.please_input_email_or_phone);
            }else if(!Validation.emailCheck(phoneNum) && !Validation.mobileCheck(phoneNum)){
                baseView.focusPhoneEditText();
                LemonToast.showToast(R.string.please_input_email_or_phone_error);
            }else if(StringUtil.strIsNull(code)){
                baseView.focusCodeEditText();
                LemonToast.showToast(R.string.please_input_verify_error);
            }else{
                baseView.showProgress(ReaderApplication.getContext().getString(R.string.login_waiting));

               model.login(phoneNum , code, new INetCallBack<JSONObject>() {
                   @Override
                   public void onSuccess(JSONObject json) {
                       if(baseView !=null){
                           baseView.disProgress();
                           // Stores the login response in the application first, then reads
                           // "money" from the same JSON to pass back to the caller.
                           ReaderApplication.getInstance().login(json);
                           int money = JsonUtil.getInt(json, "money");
                           finishMe(money);
                       }
                   }

                   @Override
                   public void onFail(String msg) {
                       if(baseView !=null){
                           baseView.disProgress();
                           LemonToast.showToast(StringUtil.strIsNull(msg) ? "登录失败" : msg);
                       }
                   }
               });

            }
        }
    }

    @Override
    public void cancel() {
        // Hands cleanup of requests to the model.
        model.destroy();
    }

    /**
     * Assumes the view is a Fragment that is still attached to an activity; otherwise the cast or
     * getActivity fails. The keyboard is hidden through the decor view's window token only if the
     * decor view already exists.
     */
    private void finishMe(int money) {
        Activity activity = ((Fragment) baseView).getActivity();

        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        Intent it = new Intent();
        it.putExtra("money", money);
        // Echoes the launching intent's "dType" back to the caller, defaulting to 0, so the caller
        // knows which flow started the login. The result code is 1.
        it.putExtra("dType", activity.getIntent().getIntExtra("dType",0));
        activity.setResult(1, it);
        activity.finish();

    }

    @Override
    public ILoginContact.ILoginModel getModel() {
        return new UserLoginModel();
    }


    @Override
    public void detachView() {
        super.detachView();
        // Stops further ticks and finish callbacks, and drops the timer so a later code request
        // starts fresh.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
