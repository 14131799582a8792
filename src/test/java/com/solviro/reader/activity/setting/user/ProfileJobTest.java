/*
 * Robolectric tests of the profile screen, opened from the Mine header after login. Both avatar
 * paths run the same way: a dialog offers gallery (btn1) or camera (btn2), a 40x30 JPEG is written
 * where the picture is expected, that result is handed back to the profile, and crop opens
 * CropImageActivity with the intent the profile started, taps OK and returns its result so the
 * upload runs. The name is changed through a dialog's edit text. A phone is bound with its SMS
 * code, and the password change is checked for mismatched new passwords and a wrong old one before
 * it succeeds.
 */
package com.solviro.reader.activity.setting.user;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.userinfo.BindPhoneActivity;
import com.solviro.reader.activity.userinfo.PasswordActivity;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.widget.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;

import server.StandInServer;

import static com.solviro.reader.activity.setting.user.LoginJobTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen's avatar (gallery or camera, cropped, uploaded) and name; bind phone; password. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    static Activity openProfile(String mobile) {
        Activity home = AppDriver.launch();
        AppDriver.login(mobile);
        // The header is tapped right after login, without the tab switch that openLogin performs.
        AppDriver.click(home.findViewById(R.id.mine_header));
        return AppDriver.next();
    }

    static void writePhoto(Uri uri) throws Exception {
        // A small picture filled with one opaque colour is enough for the crop and the upload.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        // The content resolver accepts both the file uri and the camera's output uri;
        // try-with-resources closes the stream, so the bytes are complete before the profile reads
        // them.
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The crop screen the profile started, its OK tapped, its answer handed back. */
    static void crop(Activity profile) {
        IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        Activity cropper = AppDriver.open(Robolectric.buildActivity(CropImageActivity.class, crop.intent));
        // The buttons are found by position: the second child of the content view's first child,
        // whose second child is OK. A change to that layout breaks this path.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        AppDriver.click(buttons.getChildAt(1));
        // The cropper's result code and intent are passed on unchanged, so a cancelled crop would
        // reach the profile as a cancel.
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Idle lets the upload finish before the caller reads the toast.
        AppDriver.idle();
    }

    @Test
    public void galleryPictureIsCroppedAndUploadedAndTheNewNameIsSaved() throws Exception {
        Activity profile = openProfile("13900018001");
        AppDriver.click(profile.findViewById(R.id.layout_user_info_header));
        // btn1 is the gallery choice, which the GET_CONTENT action below confirms.
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn1));
        IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picture = Uri.fromFile(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"));
        writePhoto(picture);
        // The picture comes back as the result's data uri, the way a gallery returns it.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        crop(profile);
        assertEquals("设置头像成功", ShadowToast.getTextOfLatestToast());
        assertTrue(ConfigService.getStringValue("userIcon").startsWith(Constants.IMG_SERVER_DOMAIN + "/img/upload/"));

        AppDriver.click(profile.findViewById(R.id.layout_user_info_name));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit_text)).setText("新名字");
        // btn2 confirms the rename; the new name must appear both on the screen and in the saved
        // userName.
        AppDriver.click(rename.findViewById(R.id.btn2));
        assertTrue(AppDriver.texts(profile.getWindow().getDecorView()).contains("新名字"));
        assertEquals("新名字", ConfigService.getStringValue("userName"));
    }

    @Test
    public void cameraPhotoIsAskedForItsPermissionThenCroppedAndUploaded() throws Exception {
        // External storage is reported as mounted for the camera path, which passes the uri for
        // its photo in EXTRA_OUTPUT.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity profile = openProfile("13900018002");
        AppDriver.click(profile.findViewById(R.id.layout_user_info_header));
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn2));
        PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The shadow grants the permission, and then onRequestPermissionsResult is called with 0,
        // PackageManager.PERMISSION_GRANTED, to stand for the system's answer; only after that
        // does the profile start the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo is written to the EXTRA_OUTPUT uri, and the result carries an empty intent.
        writePhoto((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        crop(profile);
        assertEquals("设置头像成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhoneIsBoundWithItsSmsCodeAndThePasswordChangedWithTheOldOne() {
        openProfile("13900018003");
        // a QQ account has no phone yet
        Activity bind = AppDriver.open(Robolectric.buildActivity(BindPhoneActivity.class));
        // Binding sets the account's first password, first18, which the password change below must
        // give as the old one.
        type(bind, R.id.register_phone, "13900018004");
        AppDriver.click(bind.findViewById(R.id.register_get_code));
        type(bind, R.id.register_verify, StandInServer.sentCode("13900018004"));
        type(bind, R.id.register_pass, "first18");
        AppDriver.click(bind.findViewById(R.id.register_btn));
        assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());

        Activity password = AppDriver.open(Robolectric.buildActivity(PasswordActivity.class));
        type(password, R.id.password, "wrong18");
        type(password, R.id.password_new, "second18");
        type(password, R.id.password_repeat, "second19");
        // A repeat that differs is refused before the old password is checked; wrong18 is reported
        // only once the two new passwords match.
        AppDriver.click(password.findViewById(R.id.button));
        assertEquals("两次新密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(password, R.id.password_repeat, "second18");
        AppDriver.click(password.findViewById(R.id.button));
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong old password leaves the screen open.
        assertFalse(password.isFinishing());
        type(password, R.id.password, "first18");
        AppDriver.click(password.findViewById(R.id.button));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(password.isFinishing());
    }
}
