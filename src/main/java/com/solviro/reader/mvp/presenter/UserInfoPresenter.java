/*
 * Backs the user profile screen: it shows the stored name, ID and avatar, renames the user, and
 * replaces the avatar from the gallery or the camera. The avatar path runs through activity
 * results. clickCamera checks storage and permissions, openCamera captures a photo to imageUri,
 * the photo or picked image goes to a square crop written to header.jpg, and a successful crop
 * uploads that file. The name and icon URL are kept in ConfigService and redrawn by
 * refreshUserInfo, which onResume also calls. attachView caches the view's activity, which the
 * camera, gallery, crop and permission forwarding all need, and detachView clears it.
 */
package com.solviro.reader.mvp.presenter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.mvp.icontact.IUserInfoContact;
import com.solviro.reader.mvp.model.UserInfoModel;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.FileStorage;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.PermissionUtils;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.cropper.CropImage;
import com.solviro.reader.widget.cropper.CropImageView;

import java.io.File;

import org.json.JSONObject;

public class UserInfoPresenter extends IUserInfoContact.IUserInfoPresenter {
    /**
     * Request code of the camera capture intent, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_CAMERA = 7;
    /**
     * Request code for the runtime permission prompt; it is the only code that
     * onRequestPermissionsResult handles itself.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * Request code of the gallery pick intent.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    /**
     * Name of the crop output file in the app's base directory. Every crop writes to this same
     * file, and it is the file that gets uploaded.
     */
    private static final String IMAGE_FILE_NAME = "header.jpg";
    public static final int REQUEST_CODE_BIND_PHONE = 5;
    private Activity activity;
    private String modifyUsername;
    /**
     * Camera output location, set by openCamera and read back when the capture result arrives.
     */
    private Uri imageUri;
    private String permissionCamera = Manifest.permission.CAMERA;
    private String permissionWrite = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private String permissionRead = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * All three permissions are requested together only when both camera and storage access are
     * missing.
     */
    private String[] permissions = {permissionCamera, permissionWrite, permissionRead};
    private String[] permissionsStorage = {permissionWrite, permissionRead};
    public static final int REQUEST_CODE_CHANG_NAME = 6;

    @Override
    public void attachView(IUserInfoContact.IUserInfoView view) {
        super.attachView(view);
        this.activity = view.getActivity();
    }

    @Override
    public void detachView() {
        super.detachView();
        this.activity = null;
    }

    @Override
    public void clickHeader() {
        if (baseView != null) {
            // Editing the header requires a login; otherwise the view is sent to the login screen.
            if (ReaderApplication.getInstance().userIsLogin()) {
                baseView.showModifyHeaderDialog();
            } else {
                baseView.goLogin();
            }
        }
    }

    @Override
    public void clickUserName() {
        if (baseView != null) {
            if (ReaderApplication.getInstance().userIsLogin()) {
                baseView.showModifyUserNameDialog();
            } else {
                baseView.goLogin();
            }
        }
    }

    /**
     * @todo 上传自定义头像
     */
    public void uploadHeader(File file) {
        if (baseView != null) {
            baseView.showProgress(R.string.uploading_header_waiting);
        }
        model.uploadHeader(file, new INetCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                if (baseView != null) {
                    baseView.disProgress();
                }
                String message = JsonUtil.getString(json, "message");
                String code = JsonUtil.getString(json,"code");
                boolean result = JsonUtil.getBoolean(json, "result");

                if (result) {
                    String imgUrl = JsonUtil.getString(json, "icon");
                    // A relative icon path is made absolute, for example "/u/1.jpg" becomes
                    // IMG_SERVER_DOMAIN + "/u/1.jpg". It is then saved under "userIcon" so that
                    // refreshUserInfo shows it later.
                    if (imgUrl != null && !imgUrl.startsWith("http")) {
                        imgUrl = Constants.IMG_SERVER_DOMAIN + imgUrl;
                    }
                    ConfigService.saveValue("userIcon", imgUrl);
                    if (baseView != null) {
                        baseView.setUserIcon(imgUrl);
                    }
                    LemonToast.showToast("设置头像成功");
                } else {
                    // Code "ac-62" sends the user to log in; any other failure shows the server's
                    // message.
                    if("ac-62".equals(code)){
                        LemonToast.showToast(R.string.login_before_upload_header);
                        baseView.goLogin();
                    }else {
                        LemonToast.showToast("设置头像出错:" + message);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                if (baseView != null) {
                    baseView.disProgress();
                }
                LemonToast.showToast("设置头像出错，请检查网络");
            }
        });
    }

    @Override
    public void modifyUserName(String name) {
        // Kept in a field because the success callback saves this value as the new user name.
        modifyUsername = name;
        // The network check runs before any progress is shown, so when offline the call only shows
        // a toast.
        if (ReaderApplication.getInstance().isNetworkConnected()) {
            if (baseView != null) {
                baseView.showProgress(R.string.modifying_name_waiting);
            }
            model.modifyUserName(name, new INetCallBack<JSONObject>() {
                @Override
                public void onSuccess(JSONObject json) {
                    if (baseView != null) {
                        baseView.disProgress();
                    }
                    String message = JsonUtil.getString(json, "message");
                    String code = JsonUtil.getString(json,"code");
                    boolean result = JsonUtil.getBoolean(json, "result");
                    if (result) {
                        // Saving and then calling refreshUserInfo redraws the name from
                        // ConfigService rather than from the reply.
                        ConfigService.saveValue("userName", modifyUsername);
                        refreshUserInfo();
                    } else {
                        if("ac-62".equals(code)){
                            LemonToast.showToast(R.string.login_before_change_name);
                            baseView.goLogin();
                        }else {
                            if (StringUtil.strIsNull(message)) message = "修改昵称失败";
                            LemonToast.showToast(message);
                        }

                    }
                }

                @Override
                public void onFail(String msg) {
                    if (baseView != null) {
                        baseView.disProgress();
                    }
                    LemonToast.showToast("修改昵称失败，请检查网络");
                }
            });
        } else {
            LemonToast.showToast(R.string.network_fail);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            //修改密码，修改手机，绑定手机回调
            case REQUEST_CODE_BIND_PHONE:
                if (resultCode == Activity.RESULT_OK) {
                    // Only RESULT_OK triggers the refresh, which sets the three account views to
                    // GONE.
                    refreshChangePassViewVisible();
                }
                break;
            //处理头像
            case IMAGE_REQUEST_CODE:
                // Proceeds only when a result Intent came back; its URI goes to the crop step.
                if (data != null) {
                    resizeImage(data.getData());
                }
                break;
            case REQUEST_CODE_CAMERA:
                // A result code of 0 (RESULT_CANCELED) means no photo is kept. Otherwise the file
                // at imageUri is cropped, provided storage is still available.
                if (resultCode != 0) {
                    if (ReaderApplication.isSdcardExisting()) {
                        resizeImage(imageUri);
                    } else {
                        LemonToast.showToast("未找到存储卡，无法存储照片！");
                    }
                }
                break;
            // 图片裁剪结果
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // On RESULT_OK, the cropped header.jpg from getImgFile is uploaded. Code 204 shows
                // the error from the parsed crop result, and other codes do nothing.
                if (resultCode == Activity.RESULT_OK) {
                    uploadHeader(getImgFile());
                } else if (resultCode == 204) {
                    LemonToast.showToast("图片裁剪失败: " + result.getError());
                }
                break;
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // CAMERA_REQUEST_CODE is the one checkPermission uses. The message names the most
            // specific missing permission.
            case CAMERA_REQUEST_CODE: {
                if (PermissionUtils.isAllPermissionsGranted(grantResults)) {
                    openCamera();
                } else {
                    String message;
                    //不允许权限
                    if (PermissionUtils.lacksPermission(permissionCamera) &&
                            PermissionUtils.lacksPermission(permissionWrite) &&
                            PermissionUtils.lacksPermission(permissionRead)) {
                        message = "请开启“拍照录像”、“读取、修改SD卡内容（存储空间）”权限";
                    } else if (PermissionUtils.lacksPermission(permissionCamera)) {
                        message = "请开启“拍照录像”权限";
                    } else if (PermissionUtils.lacksPermissions(permissionsStorage)) {
                        message = "请开启“读取、修改SD卡内容（存储空间）”权限";
                    } else {
                        message = "请开启必要的权限";
                    }
                    baseView.showMissingPermissionDialog(message);
                }
                break;
            }
            default:
                // Other request codes are passed on to the cached activity, which must still be
                // attached.
                activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        // Both run on every resume, so stored name and icon changes are picked up when the screen
        // returns to the foreground.
        refreshUserInfo();
        refreshChangePassViewVisible();
    }

    /**
     * @todo 修改密码、修改手机、绑定手机是否显示相关
     */
    private void refreshChangePassViewVisible() {
        // All three views are set to GONE on every call; nothing here makes them visible.
        baseView.setBindPhoneVisibility(View.GONE);
        baseView.setPassWordVisibility(View.GONE);
        baseView.setUpdatePhoneVisibility(View.GONE);
    }

    /**
     * @todo 更新用户信息
     */
    private void refreshUserInfo() {
        int userId = ReaderApplication.getInstance().getMyUserId();
        String name = ConfigService.getStringValue("userName");
        // The placeholder appears only when the stored name is empty and the user ID is 0. A
        // nonzero ID with no name shows an empty name together with the ID.
        if (StringUtil.strIsNull(name) && userId == 0) {
            baseView.setUserName("尚未登录");
            baseView.setUserId("");
        } else {
            baseView.setUserName(name);
            baseView.setUserId(String.valueOf(userId));
        }
        String iconUrl = ConfigService.getStringValue("userIcon");
        if (StringUtil.strNotNull(iconUrl)) {
            // Strips the "@!us" marker, then adds the image domain in front of relative paths; for
            // example, "/a/b.jpg@!us" becomes IMG_SERVER_DOMAIN + "/a/b.jpg".
            iconUrl = iconUrl.replace("@!us", "");
        }
        if (StringUtil.strNotNull(iconUrl) && !iconUrl.startsWith("http")) {
            iconUrl = Constants.IMG_SERVER_DOMAIN + iconUrl;
        }

        if (StringUtil.strNotNull(iconUrl)) {
            baseView.setUserIcon(iconUrl);
        } else {
            // An empty or absent URL passes null to the view.
            baseView.setUserIcon(null);
        }

    }

    @Override
    public void clickPhoto() {
        // Lets any app that can return an openable image answer the request; the result comes back
        // under IMAGE_REQUEST_CODE.
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");
        activity.startActivityForResult(galleryIntent, IMAGE_REQUEST_CODE);
    }

    @Override
    public void clickCamera() {
        // Without storage, only a toast is shown and no permission is requested.
        if (ReaderApplication.isSdcardExisting()) {
            checkPermission();
        } else {
            LemonToast.showToast("请插入sd卡");
        }
    }

    @Override
    public IUserInfoContact.IUserInfoModel getModel() {
        return new UserInfoModel();
    }

    private Uri getImgUri() {
        return Uri.fromFile(getImgFile());
    }

    private File getImgFile() {
        return new File(ReaderApplication.getInstance().getBaseFile(), IMAGE_FILE_NAME);
    }

    private void checkPermission() {
        //申请权限
        if (PermissionUtils.lacksPermissions(permissions)) {
            if (PermissionUtils.lacksPermission(permissionCamera) &&
                    PermissionUtils.lacksPermissions(permissionsStorage)
                    ) {
                PermissionUtils.requestPermissions(activity, CAMERA_REQUEST_CODE, permissions);
            } else if (PermissionUtils.lacksPermission(permissionCamera)) {
                PermissionUtils.requestPermissions(activity, CAMERA_REQUEST_CODE, permissionCamera);
            } else {
                PermissionUtils.requestPermissions(activity, CAMERA_REQUEST_CODE, permissionsStorage);
            }
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        FileStorage fileStorage = new FileStorage();
        File outputImage = fileStorage.createIconFile();
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(activity, activity.getResources().getString(R.string.file_provider), outputImage);
        } else {
            imageUri = Uri.fromFile(outputImage);
        }
        Intent intent = new Intent();
        //增加读写权限
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    private void resizeImage(Uri uri) {
        // Crops to a fixed 1:1 square with guidelines shown and multi-touch off, writing the
        // output at compression quality 80 to header.jpg. The result returns under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(uri).setGuidelines(CropImageView.Guidelines.ON).setMultiTouchEnabled(false)
                .setAspectRatio(1,1)
                .setOutputUri(getImgUri())
                .setOutputCompressQuality(80)
                .start(activity);
    }

}
