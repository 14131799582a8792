/*
 * Base activity for common window setup: a translucent status bar, a night-mode overlay window,
 * StatService, JPushInterface and MobclickAgent lifecycle hooks, and detection of the app going to
 * the background. onCreate applies the status bar before super.onCreate, creates a Handler that
 * calls back into handleMessage, and fetches the WindowManager that setReadMode needs. onResume
 * reapplies the read mode, and onDestroy removes the overlay. The static isActive flag, shared by
 * every instance, is cleared in onStop when no foreground process matches the package, and set
 * again by the next onResume, which calls onBackToApp. Toolbar helpers size the toolbar to include
 * the status bar, and login helpers switch between visitor and normal accounts through
 * ReaderApplication and ConfigService.
 */
package com.solviro.reader.activity.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.solviro.reader.R;
import com.solviro.reader.activity.comicDetail.ComicDetailActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class ReaderFragmentActivity extends FragmentActivity implements Handler.Callback {
    private static final String TAG = "BaseFragmentActivity";
    private ImageView backImageView;
    private View toolbar;

    /**
     * Shared back-button listener: it calls finish() directly rather than going through
     * onBackPressed.
     */
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is added, so it comes ahead of
        // super.onCreate, with the status bar flags set just as early.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setStatusBar(true);
        super.onCreate(savedInstanceState);
        // The activity is its own Handler.Callback, so messages sent to handler reach
        // handleMessage here.
        handler = new Handler(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // setReadMode uses windowManager, so it must follow the line above.
        setReadMode();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets the Handler go on to its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onDestory = true;
        // syncThread is cancelled, and day() removes the night overlay from the window manager so
        // it does not stay attached after the activity is gone.
        cancelThread(syncThread);
        day();
    }

    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        setReadMode();
        // Because isActive is static, only the first resume of any subclass after the app went to
        // the background triggers onBackToApp.
        if (!isActive) {
            isActive = true;
            LogUtil.logd(TAG, String.format("back to app"));
            onBackToApp();
        }
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When no process for this package is in the foreground, the app is treated as
        // backgrounded and onAppToBack runs.
        if (!isAppOnForeground()) {
            isActive = false;
            onAppToBack();
        }

    }

    protected void onAppToBack() {
    }

    protected void onBackToApp() {
    }

    protected void cancelThread(StringSyncThread thread) {
        // A null thread is ignored.
        if (thread != null) {
            thread.cancel(true);
        }
    }

    protected Handler handler;
    protected View loadingView;
    protected StringSyncThread syncThread;
    /**
     * Starts true, so the very first onResume does not call onBackToApp.
     */
    public static boolean isActive = true;

    public boolean isAppOnForeground() {
        boolean flag = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = "";
        if (getApplicationContext() != null) {
            packageName = getApplicationContext().getPackageName();
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list counts as not in the foreground.
        if (appProcesses == null)
            return flag;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process whose name equals the package name and whose importance is exactly
            // IMPORTANCE_FOREGROUND counts.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    protected void setupToobar() {
        toolbar = findViewById(R.id.toolbar);
    }

    protected void setToobatTitle(String str) {
        TextView tv = (TextView) findViewById(R.id.text_toolbar_title);
        if (tv != null) {
            tv.setText(str);
        }
    }

    protected void setupGoback() {
        View v = findViewById(R.id.img_toolbar_back);
        if (v != null) {
            v.setOnClickListener(onBackClickListener);
        }
    }

    public TextView modeView;

    public void checkLogin() {
        if (!isLogin()) {
            Intent intent = new Intent();
            intent.setClass(this, UserLoginActivity.class);
            startActivity(intent);
        }
    }

    public boolean isLogin() {
        // A user id above zero means logged in; zero or below means not.
        return ReaderApplication.getInstance().getMyUserId() > 0;
    }

    public boolean isVisitorLogin() {
        return ReaderApplication.getInstance().isVisitor();
    }

    public void setVisitorLoginInfo(boolean isVisiterLogin) {
        if (isVisiterLogin) {
            ConfigService.saveValue("visiterLogin", true);// 标记游客登录信息
            ReaderApplication.getInstance().setVisitor(true);// 记录在内存，加快读取速度
        } else {
            ConfigService.saveValue("visiterLogin", false);// 标记游客登录信息
            ReaderApplication.getInstance().setVisitor(false);// 记录在内存，加快读取速度
        }
    }

    protected void forceLogOutAndToLogin() {
        // Plain logout() here, whereas the KeepBookMark variants call logout(true).
        ReaderApplication.getInstance().logout();
        Intent storeIntent = new Intent(this, UserLoginActivity.class);
        startActivity(storeIntent);
    }

    protected void forceLogOutAndToLoginKeepBookMark() {
        ReaderApplication.getInstance().logout(true);
        Intent storeIntent = new Intent(this, UserLoginActivity.class);
        startActivity(storeIntent);
    }

    protected void forceLogOutAndToLoginKeepBookMark(int request) {
        ReaderApplication.getInstance().logout(true);
        Intent storeIntent = new Intent(this, UserLoginActivity.class);
        // The request code comes back in onActivityResult when the login screen finishes.
        startActivityForResult(storeIntent, request);
    }

    protected void setNormLogin(JSONObject jObj) {
        // The visitor flag is written before the login data is stored, in both login helpers.
        setVisitorLoginInfo(false);
        ReaderApplication.getInstance().login(jObj);
    }

    protected void setVisitorLogin(JSONObject jObj) {
        setVisitorLoginInfo(true);
        ReaderApplication.getInstance().login(jObj);
    }

    public void setToolBarHeight(View rootView, View view, boolean statusBar) {
        // The toolbar height becomes the toolbar_height dimension plus, when statusBar is true,
        // the status bar height, which is also its top padding. Example: 48 px and a 24 px status
        // bar give a 72 px toolbar with 24 px top padding. Below API 19 only the back listener is
        // set.
        if (rootView != null && view != null) {
            View v = view.findViewById(R.id.img_toolbar_back);
            if (v != null) {
                v.setOnClickListener(onBackClickListener);
            }
            if (Build.VERSION.SDK_INT >= 19) {
                // The root fits system windows only when the toolbar does not itself extend under
                // the status bar.
                rootView.setFitsSystemWindows(!statusBar);
                int offset = statusBar ? ReaderApplication.getInstance().getStatusBarHeight() : 0;
                view.setPadding(0, offset, 0, 0);
                int h = (int) getResources().getDimension(R.dimen.toolbar_height);
                // Layout params must match the parent type; for any other root type the existing
                // params stay, so only the padding changes.
                if (rootView instanceof LinearLayout) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h + offset);
                    view.setLayoutParams(lp);
                } else if (rootView instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h + offset);
                    view.setLayoutParams(lp);
                }  else if (rootView instanceof FrameLayout) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h + offset);
                    view.setLayoutParams(lp);
                }
            }
        }
    }

    public void setToolBarHeight(View rootView, View view, String title, boolean statusBar) {
        if (rootView != null && view != null) {
            setToolBarHeight(rootView, view, statusBar);
            TextView tv = (TextView) view.findViewById(R.id.text_toolbar_title);
            if (tv != null) {
                tv.setText(title);
            }
        }
    }

    public void setToolBarTitle(View view,String title){
        if (view != null) {
            TextView tv = (TextView) view.findViewById(R.id.text_toolbar_title);
            if (tv != null) {
                tv.setText(title);
            }
        }
    }

    /**
     * Both short forms default statusBar to true.
     */
    public void setToolBarHeight(View rootView, View view, String title) {
        setToolBarHeight(rootView, view, title, true);
    }

    public void setToolBarHeight(View rootView, View view) {
        setToolBarHeight(rootView, view, true);
    }



    public void setStatusBar(boolean statusBar) {
        // From API 19, adds FLAG_TRANSLUCENT_STATUS so content can draw under the status bar, then
        // sets a fixed system UI visibility value on the decor view; older versions are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= 19) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
            int flag = 5894;

            getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    }

    protected void popupInputMethodWindow() {
        // A zero delay still runs the toggle after the current message is handled; toggleSoftInput
        // shows the keyboard if hidden and hides it if shown.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 0);
    }

    /**
     * 带延时地弹出键盘
     */
    protected void popupInputMethodWindow(int delayMillis) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, delayMillis);
    }

    /**
     * Set in onCreate; day() and night() both need it.
     */
    public WindowManager windowManager;

    public void setReadMode() {
        // A value of 2 means night; the default 1 and any other value mean day.
        if (ConfigService.getIntValue("config_read_model", 1) == 2) {
            night();
        } else
            day();
    }

    private void day() {
        try {
            // removeView throws when modeView is null or not attached, and the empty catch makes
            // that a no-op, so day() can run in onDestroy even if night mode was never on.
            windowManager.removeView(modeView);
        } catch (Exception e) {
        }
    }

    private void night() {
        // The overlay is created once and reused, so repeated night() calls work on the same view.
        if (modeView == null) {
            modeView = new TextView(this);
            modeView.setBackgroundColor(0x70000000);
        }
        // A full-window overlay that neither takes focus nor touches, so taps reach the activity
        // beneath while the translucent colour darkens it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        try {
            // addView throws if modeView is already added, as on a second resume in night mode,
            // and the catch leaves the existing overlay in place.
            windowManager.addView(modeView, params);
        } catch (Exception e) {

        }
    }


    public void hideKeybord() {
        View v = this.getWindow().getCurrentFocus();
        // Only a focused view with a window token can close the keyboard.
        if (v != null && v.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    this.getWindow().getCurrentFocus().getWindowToken(), 0);
        }
    }

    protected void setLoadingView(View root) {
        // loading() and disLoading() do nothing until this has set loadingView.
        loadingView = root.findViewById(R.id.loading_view);
    }

    protected void loading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void disLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    protected boolean onDestory;

    protected void openComic(int comicId) {

        Intent intent = new Intent(this, ComicDetailActivity.class);
        intent.putExtra("comicId", comicId);
        startActivity(intent);
    }

    public void setStatusBarLightMode(boolean flag) {
        // Tries the MIUI reflection route first, then Flyme. Only when both fail on API 23 or
        // higher is the standard LIGHT_STATUS_BAR flag used, so on API 19 to 22 without either
        // route nothing changes.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!MIUISetStatusBarLightMode(this, flag) && !FlymeSetStatusBarLightMode(this, flag)) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | (flag ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0));
                    // After the layout flags change, the content view's first child is set to fit
                    // system windows and insets are requested again, so it is padded below the
                    // status bar.
                    ViewGroup mContentView = (ViewGroup) getWindow().findViewById(Window.ID_ANDROID_CONTENT);
                    View mChildView = mContentView.getChildAt(0);
                    if (mChildView != null) {
                        ViewCompat.setFitsSystemWindows(mChildView, true);
                        ViewCompat.requestApplyInsets(mChildView);
                    }
                }
            }


        }
    }

    protected boolean FlymeSetStatusBarLightMode(Activity activity, boolean dark) {
        boolean result = false;
        try {
            // Reads a bit and the meizuFlags field of the window's LayoutParams by reflection,
            // sets or clears the bit according to dark, and writes the params back. A missing
            // field lands in the catch and returns false, which setStatusBarLightMode takes as the
            // cue to try the next route.
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The flag field is static, so getInt takes null, while meizuFlags is read from this
            // window's params.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            activity.getWindow().setAttributes(lp);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Calls setExtraFlags(value, mask) with the dark mode flag as mask. The flag is set when
     * lightMode is true and cleared when it is false. A missing class, field or method returns
     * false.
     */
    protected boolean MIUISetStatusBarLightMode(Activity activity, boolean lightMode) {
        boolean result = false;
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {

            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlagsMethod = clazz.getMethod("setExtraFlags", int.class, int.class);
            setExtraFlagsMethod.invoke(activity.getWindow(), lightMode ? darkModeFlag : 0, darkModeFlag);
            // result is already true here, so an exception in the API 23 block below still returns
            // true.
            result = true;

            // 同时设置系统的浅色状态栏标志
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 or later the window draws its own status bar background and drops
                // translucency. The visibility flags are replaced by LIGHT_STATUS_BAR when
                // lightMode is true, and cleared when it is false.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().getDecorView().setSystemUiVisibility(
                        lightMode ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
