/*
 * Shows the signed-in user's profile screen and passes each user action to a UserInfoPresenter.
 * The presenter answers through the IUserInfoView methods to fill in the name, id and avatar, show
 * or hide the phone and password rows, and open or close dialogs. It is created and attached in
 * onCreate, receives every resume, activity result and permission result, and is detached in
 * onDestroy. Two dialog fragments report back through this class: the photo dialog's click(type)
 * chooses gallery or camera, and the name dialog's ok/cancel submits or drops a new name.
 */
package com.solviro.reader.activity.setting.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.userinfo.PhotoDialog;
import com.solviro.reader.activity.userinfo.UserNameDialog;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.mvp.icontact.IUserInfoContact;
import com.solviro.reader.mvp.presenter.UserInfoPresenter;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserInfoActivity extends BaseFragmentActivity implements View.OnClickListener, UserNameDialog.IUserNameDialogListener, PhotoDialog.IPhotoDialogListener, IUserInfoContact.IUserInfoView {

    private View layout_header, layout_name, layout_updatePhone, layout_unBindPhone, layout_bindPhone, layout_password;
    private TextView textView_name, textView_id;
    private ImageView imageView_header;
    private IUserInfoContact.IUserInfoPresenter presenter;
    private PhotoDialog photoDialog;
    private UserNameDialog usernameDialog;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_user_info);
        View rootView = findViewById(R.id.root);
        View toolbar = findViewById(R.id.toolbar);
        this.setToolBarHeight(rootView, toolbar, "个人信息");

        layout_header = this.findViewById(R.id.layout_user_info_header);
        layout_header.setOnClickListener(this);
        layout_name = this.findViewById(R.id.layout_user_info_name);
        layout_name.setOnClickListener(this);
        layout_password = this.findViewById(R.id.layout_user_info_password);
        layout_password.setOnClickListener(this);
        layout_updatePhone = this.findViewById(R.id.layout_user_update_phone);
        layout_updatePhone.setOnClickListener(this);
        layout_unBindPhone = this.findViewById(R.id.layout_user_unbind_phone);
        // The click listener goes on the inner item view, while the outer container is the view
        // kept in layout_unBindPhone.
        this.findViewById(R.id.layout_user_unbind_phone_item).setOnClickListener(this);
        layout_bindPhone = this.findViewById(R.id.layout_user_info_phone);
        layout_bindPhone.setOnClickListener(this);

        textView_name = (TextView) findViewById(R.id.textView_user_info_name);
        textView_id = (TextView) findViewById(R.id.textView_user_info_id);
        imageView_header = (ImageView) findViewById(R.id.imageView_user_info_header);

        // One photo dialog is built here and reused for every show, unlike the name dialog, which
        // is rebuilt on each open.
        photoDialog = new PhotoDialog();
        photoDialog.setListener(this);

        // Attached last, after every view field is looked up, so presenter calls into the view
        // setters find their widgets.
        presenter = new UserInfoPresenter();
        presenter.attachView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded on every resume, not just on creation, so the presenter's work here repeats
        // each time the screen comes back to the front.
        presenter.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops the presenter from calling into this activity after it is destroyed.
        presenter.detachView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter sees the result before the base class does.
        presenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go only to the presenter; the base class is not called.
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        // The header row opens the avatar flow and the name row opens the name flow; other ids
        // fall through without action.
        switch (v.getId()) {
            case R.id.layout_user_info_header:
                presenter.clickHeader();
                break;
            case R.id.layout_user_info_name:
                presenter.clickUserName();
                break;
        }
    }

    @Override
    public void click(int type) {
        // The photo dialog is closed first so it does not stay over the next screen. Type 0 goes
        // to the gallery, 1 to the camera, and any other value only closes the dialog.
        if (photoDialog != null) {
            photoDialog.dismiss();
        }
        switch (type) {
            case 0:
                presenter.clickPhoto();
                break;
            case 1:
                presenter.clickCamera();
                break;
        }
    }

    @Override
    public void setUserName(String name) {
        textView_name.setText(name);
    }

    @Override
    public void setUserId(String id) {
        textView_id.setText(id);
    }

    @Override
    public void setUserIcon(String iconUrl) {
        // When StringUtil.strNotNull accepts the URL, the avatar is loaded with the header display
        // options; otherwise the bundled default head picture is shown.
        if (StringUtil.strNotNull(iconUrl)) {
            ImageLoader.getInstance().displayImage(iconUrl, imageView_header, ImageLoaderOptUtils.getHeaderOpt());
        } else {
            imageView_header.setImageResource(R.drawable.head_pic);
        }
    }

    @Override
    public void setBindPhoneVisibility(int visibility) {
        layout_bindPhone.setVisibility(visibility);
    }

    @Override
    public void setPassWordVisibility(int visibility) {
        layout_password.setVisibility(visibility);
    }

    @Override
    public void setLoadingViewVisibility(int visibility) {

    }

    @Override
    public void setUpdatePhoneVisibility(int visibility) {
        layout_updatePhone.setVisibility(visibility);
    }

    @Override
    public void showModifyHeaderDialog() {
        photoDialog.show(getSupportFragmentManager(), "photo");
    }

    @Override
    public void disModifyHeaderDialog() {
        // dismissAllowingStateLoss lets the dialog close even after the activity state has been
        // saved.
        photoDialog.dismissAllowingStateLoss();
    }

    @Override
    public void showModifyUserNameDialog() {
        // A fresh dialog is built on each open and pre-filled with the name stored in
        // ConfigService under "userName".
        usernameDialog = new UserNameDialog();
        usernameDialog.setListener(this);
        String username = ConfigService.getStringValue("userName");
        usernameDialog.setUsername(username);
        usernameDialog.show(getSupportFragmentManager(), "modify");
    }

    @Override
    public void disModifyUserNameDialog() {
        // Clearing the field after dismissing makes repeated calls, and a later cancel, do
        // nothing.
        if (usernameDialog != null) {
            usernameDialog.dismissAllowingStateLoss();
            usernameDialog = null;
        }
    }

    @Override
    public void showMissingPermissionDialog(String message) {
        // The negative button only closes the dialog; the positive button sends the user to this
        // app's system settings page so a missing permission can be granted by hand.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_friendly);
        builder.setMessage(message);
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.setPositiveButton("去设置",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });

        builder.show();
    }

    @Override
    public void showProgress(int idText) {
        // Indeterminate and cancelable, so the user can back out of it. Each call replaces pd, so
        // only the newest dialog can be closed through disProgress.
        pd = ProgressDialog.show(this, getString(R.string.dialog_title), getString(idText), true, true);
    }

    @Override
    public void disProgress() {
        // Guards against a call to disProgress before any progress dialog was shown.
        if (pd != null) {
            pd.dismiss();
        }
    }

    @Override
    public void goLogin() {
        forceLogOutAndToLoginKeepBookMark();
    }

    @Override
    public Activity getActivity() {
        // Gives the presenter an Activity to work with.
        return this;
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the details screen at this app and not at another one.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    public void ok(String userName) {
        // The new name goes to the presenter; the dialog is not closed here.
        presenter.modifyUserName(userName);
    }

    @Override
    public void cancel() {
        if (usernameDialog != null) {
            // Drops the dialog reference even when it is already null, so the next open always
            // starts from a new dialog.
            usernameDialog.dismiss();
        }
        usernameDialog = null;
    }
}
