/*
 * Runs the launch screen: on the very first start it pages through three splash images, and on
 * later starts it goes straight to the storage permission check. onResume chooses between the two
 * paths from the stored config_is_first_start flag, and the Enter button on the last splash page
 * clears that flag and joins the permission path. Once write and read external storage are
 * granted, gotoHomeDelayed waits 1.5 seconds and sends an empty message, and handleMessage's
 * default branch then opens HomeActivity and finishes this screen. A denial shows a dialog that
 * cannot be cancelled and offers two choices, quitting or opening the app's system settings.
 * isRequireCheck keeps the resume that follows a permission result from asking again.
 */
package com.solviro.reader.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.bookdetail.ViewPagerAdapterRecommend;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.HttpUtils;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.BitmapUtil;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.PermissionUtils;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 类名：WelcomeActivity
 * 功能：欢迎页，设置后延迟1.5秒跳转到首页
 */
public class WelcomeActivity extends BaseFragmentActivity implements Handler.Callback,SplashFragment.OnEnterClickListener{
    private final static String TAG = "WelcomeActivity";
    private StringSyncThread showHookedCheckThread ;

    private static final int CHECK_START_IMAGE = 1 ;
    private static final int CHECK_SHOW_HOOKED = -545;
    private View defaultView ;
    private ViewPager viewPager;


    /**
     * Request code used by both requestPermissions calls; onRequestPermissionsResult handles only
     * results carrying it and passes any other code to the superclass.
     */
    private static final int REQUEST_CODE_PERMISSION = 0x00008;

    /**
     * 所需的全部权限
     */
    private final String permissionWrite = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final String permissionRead = Manifest.permission.READ_EXTERNAL_STORAGE;

    private final String[] permissionsStorage = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
            };

    private final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Cleared by onRequestPermissionsResult so that the onResume fired when the system prompt
     * closes skips checkPermissions; that onResume sets it back to true, so the next resume, for
     * example on returning from the settings screen, checks again.
     */
    private boolean isRequireCheck = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        setContentView(R.layout.welcome);
        defaultView = findViewById(R.id.layout_default);
        viewPager = (ViewPager) findViewById(R.id.viewPager_splash);
        // Keeps the lookup done by HttpUtils.getInetAddress for the apk. subdomain of
        // Constants.SITE_DOMAIN off the main thread; the result is only logged and nothing else
        // waits for it.
        new Thread(){
            @Override
            public void run() {
                String host = "apk."+Constants.SITE_DOMAIN;
                String hostIP = HttpUtils.getInetAddress(host);
                LogUtil.logd(TAG,"ip="+hostIP);
            }
        }.start();


    }

    /*
    是否第一次使用软件
     */

    @Override
    public void onResume() {
        super.onResume();
        // 第一次使用软件

        if (ConfigService.getBooleanValue("config_is_first_start",true)){



            if (ConfigService.getBooleanValue("config_is_first_start",true)){
                // Swaps the default launch view for the pager; the three fragments and a new
                // adapter are built again on each resume while the flag is still true.
                viewPager.setVisibility(View.VISIBLE);
                defaultView.setVisibility(View.GONE);
                List<Fragment> fragmentList = new ArrayList<>();
                SplashFragment fragmet0 = new SplashFragment();
                SplashFragment fragmet1 = new SplashFragment();
                SplashFragment fragmet2 = new SplashFragment();
                Bundle bundle0 = new Bundle();
                bundle0.putInt("picId", R.drawable.splash_1);
                fragmet0.setArguments(bundle0);

                Bundle bundle1 = new Bundle();
                bundle1.putInt("picId", R.drawable.splash_2);
                fragmet1.setArguments(bundle1);

                Bundle bundle2 = new Bundle();
                // Only the third page receives showEnter and has this activity registered as its
                // OnEnterClickListener, which is how onEnterClick gets called.
                bundle2.putInt("picId", R.drawable.splash_3);
                bundle2.putBoolean("showEnter",true);
                fragmet2.setArguments(bundle2);
                fragmet2.setOnEnterClickListener(this);

                fragmentList.add(fragmet0);
                fragmentList.add(fragmet1);
                fragmentList.add(fragmet2);
                ViewPagerAdapterRecommend adapter = new ViewPagerAdapterRecommend(getSupportFragmentManager(), fragmentList);
                viewPager.setAdapter(adapter);
            }



        } else {
            // Returning users skip the splash; this branch runs on every later resume, so a
            // permission granted in settings is picked up when the user comes back.
            if (isRequireCheck) {
                checkPermissions();

            } else {
                isRequireCheck = true;

            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Requests both storage permissions when either is missing and lets onRequestPermissionsResult
     * continue from there; with both already held it schedules the home screen directly.
     */
    private void checkPermissions(){

        // 缺少权限时, 进入权限配置页面
        if (PermissionUtils.lacksPermissions(permissions)) {
            if (PermissionUtils.lacksPermissions(permissionsStorage)) {
                PermissionUtils.requestPermissions(this, REQUEST_CODE_PERMISSION, permissions);
            } else if (PermissionUtils.lacksPermissions(permissionsStorage)){
                PermissionUtils.requestPermissions(this, REQUEST_CODE_PERMISSION, permissionsStorage);
            }
        } else {
            gotoHomeDelayed();
        }
    }

    private void gotoHomeDelayed(){
        // obtainMessage() leaves what at 0 and obj null, and because 0 is not CHECK_START_IMAGE,
        // handleMessage takes its default branch and opens the home screen once the 1500 ms delay
        // has passed.
        handler.postDelayed(new java.lang.Runnable() {
            @Override
            public void run() {
                handler.obtainMessage().sendToTarget();
            }
        }, 1500);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:

                // The permissions parameter shadows the field, so this rechecks exactly the
                // permissions that were requested rather than reading grantResults.
                if (PermissionUtils.lacksPermissions(permissions)) {
                    // Skipping the check on the next resume keeps the system prompt from reopening
                    // behind the dialog, which leaves the user to exit or go to settings.
                    isRequireCheck = false;
                    showMissingPermissionDialog("");;
                } else {
                    // The resume that follows skips its check, since the jump home is scheduled here.
                    isRequireCheck = false;
                    // setDeviceInfo runs only here, after a grant; the other route to
                    // gotoHomeDelayed, through checkPermissions with both permissions already
                    // held, does not call it.
                    ReaderApplication.getInstance().setDeviceInfo();
                    gotoHomeDelayed();
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void setReadMode() {

    }


    /**
     * 显示提示信息
     *
     * @param msg
     */
    private void showMissingPermissionDialog(String msg) {
        initPermissionDialog(msg);
        dialogPermission.show();
    }

    private AlertDialog dialogPermission;

    /**
     * 初始化dialog
     *
     * @param msg
     */
    private void initPermissionDialog(String msg) {
        // The dialog is built on the first denial and the same instance is shown again on later
        // ones.
        if (dialogPermission == null) {
            AlertDialog.Builder builderPermission = new AlertDialog.Builder(this);
            builderPermission.setTitle(R.string.dialog_title_friendly);

            builderPermission.setMessage("为了正常使用本软件，请开启“读取、删除或修改SD卡内容(存储空间)”权限，这并不会涉及您的隐私数据，请放心开启");
            builderPermission.setNegativeButton("退出应用",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builderPermission.setPositiveButton("授予权限", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startAppSettings();
                }
            });
            // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick
            // exit, which finishes the activity, or grant, which opens settings.
            builderPermission.setCancelable(false);
            dialogPermission = builderPermission.create();
        }
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's own details page in system settings, where storage
        // can be granted by hand; coming back triggers onResume and a fresh check.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }


    /**
     * Handles two kinds of message: CHECK_START_IMAGE carries a JSON reply whose message field
     * holds the start image URL, and every other what value, including the 0 sent by
     * gotoHomeDelayed, leaves for the home screen; returning true marks each message as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        String resultStr = (String)msg.obj;
        JSONObject json = JsonUtil.getJSONObject(resultStr);
        switch (msg.what) {
            case CHECK_START_IMAGE:
                boolean result = JsonUtil.getBoolean(json,"result");
                if (result) {
                    final String imgUrl = JsonUtil.getString(json,"message");
                    // An empty URL clears the stored start image. A different URL is saved,
                    // together with start.png, only inside onLoadingComplete, so after a failed
                    // download the old URL stays stored and the same new URL is tried again on the
                    // next reply.
                    if (StringUtil.strIsNull(imgUrl)) {
                        ConfigService.saveValue("config_start_image","");
                    } else {
                        final String url = ConfigService.getStringValue("config_start_image");
                        if (!imgUrl.equals(url)) {
                            ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    ConfigService.saveValue("config_start_image",imgUrl);
                                    BitmapUtil.saveBitmap(bitmap,"start.png");
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
                        }
                    }
                }
                break;

            default:
                int recommendBookId = ReaderApplication.getInstance().getRecommendBookId();
                boolean firstStartAppTips = ConfigService.getBooleanValue("config_first_start_app",true);
                // The recommended-book launch happens at most once: it needs both a non-zero
                // recommendBookId and config_first_start_app (default true), and the flag is
                // cleared before starting; for example id 35 on a first launch opens HomeActivity
                // with showShelf, wifiToRead and the chapter id, and the next launch takes the
                // plain path.
                if (recommendBookId != 0  && firstStartAppTips) {
                    ConfigService.saveValue("config_first_start_app",false);
                    int chapterId = ReaderApplication.getInstance().getRecommendBookChapterId();
                    Intent intent = new Intent(this,HomeActivity.class);
                    intent.putExtra("showShelf",true);
                    intent.putExtra("wifiToRead",true);
                    intent.putExtra("chapterId",chapterId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, HomeActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                }

                // Finishing removes the welcome screen from the back stack, so back from home does
                // not return here.
                finish();
                break;
        }
        return true;
    }

	
	  @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        //处理返回键
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;}
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onEnterClick() {
        // Storing the flag before the permission check means that even if the user denies and
        // comes back later, onResume takes the permission branch instead of showing the splash
        // again.
        ConfigService.saveValue("config_is_first_start",false);
        checkPermissions();
    }
}
