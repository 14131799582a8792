/*
 * Declares the contract for binding or logging in with a third-party account. The presenter starts
 * a provider-specific login through WXLogin or QQLogin and receives the outcome through
 * onActivityResult. It then sends the account type and token to the model's login, and the model
 * answers with JSON. The view only shows and hides progress.
 */
package com.solviro.reader.mvp.icontact;

import android.content.Intent;

import com.solviro.reader.dic.EnumThirdpartType;
import com.solviro.reader.mvp.base.BaseNetModel;
import com.solviro.reader.mvp.base.BasePresenter;
import com.solviro.reader.mvp.base.IBaseView;
import com.solviro.reader.mvp.callback.INetCallBack;

import org.json.JSONObject;

public interface ThirdPartyLoginContact {

    interface IThirdPartyLoginView extends IBaseView {
        void showProgress(String message);

        void disProgress();
    }

    abstract class IThirdPartyLoginPresenter extends BasePresenter<IThirdPartyLoginView, IThirdPartyLoginModel> {

        /**
         * The third-party flow reports back through this Activity-style callback, so the hosting
         * screen has to forward its results here.
         */
        public abstract void onActivityResult(int requestCode,int resultCode,Intent data);

        /**
         * 取消绑定第三方账号
         */
        public abstract void cancel();

        /**
         * 绑定第三方账号
         */
        public abstract void login(EnumThirdpartType thirdpartType,String token);

        /**
         * 根据第三方类型调用相应的登陆界面
         */
        public abstract void WXLogin();

        /**
         * This is the QQ counterpart to WXLogin and takes no arguments either.
         */
        public abstract void QQLogin();
    }

    abstract class IThirdPartyLoginModel extends BaseNetModel {
        /**
         * The model's cancel has no callback, so the caller gets no confirmation that a request
         * was stopped.
         */
        public abstract void cancel();

        /**
         * This carries the same type and token that the presenter's login receives, plus a JSON
         * callback for the response.
         */
        public abstract void login(EnumThirdpartType thirdpartType,String token,INetCallBack<JSONObject> callBack);
    }
}
