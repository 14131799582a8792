/*
 * Declares the contract for logging in with a phone number and a verification code. The presenter
 * methods take no arguments, so the phone number and code have to come from the view's getters or
 * from other state. The model issues the code request and the login call, and each reports back
 * through a JSON callback. The view exposes focus, progress and count-button controls.
 */
package com.solviro.reader.mvp.icontact;

import com.solviro.reader.mvp.base.BaseNetModel;
import com.solviro.reader.mvp.base.BasePresenter;
import com.solviro.reader.mvp.base.IBaseView;
import com.solviro.reader.mvp.callback.INetCallBack;

import org.json.JSONObject;

public interface ILoginContact {

    interface ILoginView extends IBaseView {
        void setCountText(String text);

        void setPhoneNum(String phoneNum);

        String getPhoneNum();

        String getCode();

        void focusPhoneEditText();

        void focusCodeEditText();

        /**
         * Together with setCountText, this lets a presenter set the count button's label and
         * whether it can be pressed.
         */
        void setCountBtnClickable(boolean clickable);

        void showProgress(String message);

        void disProgress();
    }

    abstract class ILoginPresenter extends BasePresenter<ILoginView,ILoginModel> {
        public abstract void cancel();

        public abstract void fetchVerifyCode();

        public abstract void login();
    }

    abstract class ILoginModel extends BaseNetModel{
        /**
         * The model's cancel takes no callback, so nothing reports back whether a pending request
         * was stopped.
         */
        public abstract void cancel();

        /**
         * The key argument has no counterpart on the view, so presenters must supply it
         * themselves.
         */
        public abstract void fetchVerifyCode(String phoneNum,String key,INetCallBack<JSONObject> callBack);

        public abstract void login(String phoneNum,String code,INetCallBack<JSONObject> callBack);
    }
}
