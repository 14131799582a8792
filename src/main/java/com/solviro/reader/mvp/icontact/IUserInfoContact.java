/*
 * Declares the contract for a user profile screen that shows name, header image and id. The user
 * can change the name or upload a new header from camera or photo. The presenter gets Activity
 * events through onResume, onActivityResult and onRequestPermissionsResult, so the hosting screen
 * has to forward those calls for the flows to finish. The model performs the rename and the
 * upload, each answering with a JSON callback.
 */
package com.solviro.reader.mvp.icontact;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.solviro.reader.mvp.base.BaseNetModel;
import com.solviro.reader.mvp.base.BasePresenter;
import com.solviro.reader.mvp.base.IBaseView;
import com.solviro.reader.mvp.callback.INetCallBack;

import java.io.File;

import org.json.JSONObject;

public interface IUserInfoContact {

    interface IUserInfoView extends IBaseView {
        /**
         * This takes an int textId, unlike the String message in the other contracts'
         * showProgress.
         */
        void showProgress(int textId);

        void disProgress();

        void setUserName(String userName);

        void setUserIcon(String userHead);

        void setUserId(String userId);

        void disModifyHeaderDialog();

        void showModifyHeaderDialog();

        void disModifyUserNameDialog();

        void showModifyUserNameDialog();

        /**
         * These three visibility setters let the presenter choose which phone and password options
         * are shown.
         */
        void setBindPhoneVisibility(int visibility);

        void setUpdatePhoneVisibility(int visibility);

        void setPassWordVisibility(int visibility);

        void goLogin();

        /**
         * This exposes the hosting Activity, so the presenter can use it where an Activity is
         * needed, such as for results and permission requests.
         */
        Activity getActivity();

        void showMissingPermissionDialog(String msg);
    }

    abstract class IUserInfoPresenter extends BasePresenter<IUserInfoView, IUserInfoModel> {
        public abstract void onResume();

        public abstract void clickHeader();

        public abstract void clickCamera();

        public abstract void clickPhoto();

        public abstract void modifyUserName(String userName);

        /**
         * Its signature matches the Activity callback of the same name, so it only runs if the
         * hosting screen passes each result through.
         */
        public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

        public abstract void clickUserName();

        /**
         * Callback received when a permissions request has been completed.
         */
        public abstract void onRequestPermissionsResult(int requestCode,
                                                        @NonNull String[] permissions,
                                                        @NonNull int[] grantResults);
    }

    abstract class IUserInfoModel extends BaseNetModel {

        public abstract void modifyUserName(String newName, INetCallBack<JSONObject> callBack);

        /**
         * The upload takes a File, so the chosen header image must be written to a file first.
         */
        public abstract void uploadHeader(File file, INetCallBack<JSONObject> callBack);
    }
}
