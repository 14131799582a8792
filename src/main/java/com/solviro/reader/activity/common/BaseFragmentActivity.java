/*
 * Base activity that connects each screen to shared services: a Handler bound to handleMessage,
 * lifecycle reports to StatService, JPushInterface and MobclickAgent, and a night-mode overlay
 * chosen from config. The static isActive flag is shared by every subclass: onStop clears it when
 * no process of this package is in the foreground and calls onAppToBack, and the next onResume in
 * any subclass sets it again and calls onBackToApp. It also offers the login, placeholder-view and
 * toolbar helpers found in BaseFragment, plus status-bar icon coloring that tries two reflection
 * paths before a platform fallback. windowManager is assigned in onCreate before the first
 * setReadMode, and the overlay methods depend on that order.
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
import com.solviro.reader.widget.ErrorView;
import com.solviro.reader.widget.MyStatusBarManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class BaseFragmentActivity extends FragmentActivity implements Handler.Callback {
    private static final String TAG = "BaseFragmentActivity";
    protected Handler handler;
    protected boolean onDestory;
    protected StringSyncThread syncThread;
    /**
     * Static, so one value spans all activities of the process; it starts true and records whether
     * the app was seen in the foreground at the last onStop.
     */
    public static boolean isActive = true;
    protected boolean needFitSystemWindow;

    protected View emptyView;
    protected ErrorView errorView;
    protected View loadingView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle arg0) {
        // Runs before super.onCreate, and so before any setContentView a subclass makes after
        // calling it, which requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With false, MIUISetStatusBarLightMode on Android M and later still sets
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and reports success before its reflective lookup.
        setStatusBarLightMode(false);
        super.onCreate(arg0);
        handler = new Handler(this);
        // Must be assigned before setReadMode, because night() and day() add and remove the
        // overlay through this manager.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        setReadMode();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onDestory = true;
        cancelThread(syncThread);
        // Removes the overlay from the window manager as the activity goes away; day() ignores the
        // exception thrown when no overlay was attached.
        day();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Reading the mode again on every resume applies a value saved while this activity was
        // paused; if the overlay is already attached, the second addView throws and is ignored, so
        // resumes do not stack overlays.
        setReadMode();
        // False here means some activity's onStop saw the app leave the foreground; the first
        // resume after that restores the flag and calls onBackToApp once.
        if (isActive == false) {
            isActive = true;
            LogUtil.logd(TAG, String.format("back to app"));
            onBackToApp();
        }
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Checked after super.onStop; if no process of this package has foreground importance, the
        // whole app is treated as sent to the background.
        if (!isAppOnForeground()) {
            isActive = false;
            onAppToBack();
        }
    }

    /**
     * Empty hooks for subclasses, called from onStop and onResume when isActive changes.
     */
    protected void onAppToBack() {
    }

    protected void onBackToApp() {
    }

    protected void cancelThread(StringSyncThread thread) {
        if (thread != null) {
            thread.cancel(true);
        }
    }

    /**
     * Walks the running processes for one whose name equals this package name with
     * IMPORTANCE_FOREGROUND; a null list counts as not in the foreground, and an empty package
     * name matches no process.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = "";
        if (getApplicationContext() != null) {
            packageName = getApplicationContext().getPackageName();
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private View toolbar;

    protected void setupToobar() {
        toolbar = this.findViewById(R.id.toolbar);
    }

    protected void setToobatTitle(String title) {
        TextView titleTextView = (TextView) this.findViewById(R.id.text_toolbar_title);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    private ImageView backImageView;

    /**
     * Makes R.id.img_toolbar_back in the content view finish this activity; a layout without that
     * id is left alone.
     */
    protected void setupGoback() {
        View backView = this.findViewById(R.id.img_toolbar_back);
        if (backView != null) {
            backView.setOnClickListener(onBackClickListener);
        }
    }

    /**
     * Shared by setupGoback and setToolBarHeight, so every back button wired by this class
     * finishes the activity.
     */
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Opens the login screen when isLogin is false; this activity stays on the stack beneath it.
     */
    public void checkLogin() {
        if (!isLogin()) {
            Intent intent = new Intent();
            intent.setClass(this, UserLoginActivity.class);
            startActivity(intent);
        }
    }

    public boolean isLogin() {
        // Logged in means getMyUserId() is greater than zero, so an id of 0 or a negative id
        // counts as logged out.
        return ReaderApplication.getInstance().getMyUserId() > 0;
    }

    public boolean isVisitorLogin() {
        return ReaderApplication.getInstance().isVisitor();
    }

    /**
     * Writes the flag under "visiterLogin" and into the application singleton so both agree; the
     * branches differ only in the boolean.
     */
    public void setVisitorLoginInfo(boolean isVisitorLogin) {
        if (isVisitorLogin) {
            ConfigService.saveValue("visiterLogin", true);
            ReaderApplication.getInstance().setVisitor(true);
        } else {
            ConfigService.saveValue("visiterLogin", false);
            ReaderApplication.getInstance().setVisitor(false);
        }

    }

    protected void forceLogOutAndToLogin() {
        // 退出登录
        ReaderApplication.getInstance().logout();
        startActivity(new Intent(this, UserLoginActivity.class));
    }

    protected void forceLogOutAndToLoginKeepBookMark() {
        // 退出登录
        ReaderApplication.getInstance().logout(true);
        startActivity(new Intent(this, UserLoginActivity.class));
    }

    protected void forceLogOutAndToLoginKeepBookMark(int requestCode) {
        // 退出登录
        ReaderApplication.getInstance().logout(true);
        // The result comes back to this activity's onActivityResult with requestCode.
        startActivityForResult(new Intent(this, UserLoginActivity.class), requestCode);
    }

    protected void setNormLogin(JSONObject json) {
        // The visitor flag is written before login runs, as in setVisitorLogin below.
        setVisitorLoginInfo(false);
        ReaderApplication.getInstance().login(json);
    }

    protected void setVisitorLogin(JSONObject json) {
        setVisitorLoginInfo(true);
        ReaderApplication.getInstance().login(json);
    }

    /**
     * With inStatusBar true, root stops fitting system windows and the toolbar gets the status bar
     * height as top padding and extra height; with false, root fits system windows and
     * statusHeight is forced to 0. Example: toolbar_height 56px and a 24px bar give 80px when true
     * and 56px with no padding when false. The back click is wired on every version, before the
     * KitKat check; toolBar is assumed to be a direct child of rootView, and roots other than the
     * three layout kinds keep their old params.
     */
    public void setToolBarHeight(View rootView, View toolBar, boolean inStatusBar) {
        if (rootView != null && toolBar != null) {
            View back = toolBar.findViewById(R.id.img_toolbar_back);
            if (back != null) {
                back.setOnClickListener(onBackClickListener);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                rootView.setFitsSystemWindows(!inStatusBar);
                int statusHeight = ReaderApplication.getInstance().getStatusBarHeight();

                if (!inStatusBar) {
                    statusHeight = 0;
                }
                toolBar.setPadding(0, statusHeight, 0, 0);
                int toolBarHeight = (int) getResources().getDimension(R.dimen.toolbar_height);
                if (rootView instanceof LinearLayout) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup
                            .LayoutParams.MATCH_PARENT, toolBarHeight + statusHeight);
                    toolBar.setLayoutParams(params);
                } else if (rootView instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup
                            .LayoutParams.MATCH_PARENT, toolBarHeight + statusHeight);
                    toolBar.setLayoutParams(params);
                } else if (rootView instanceof FrameLayout) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup
                            .LayoutParams.MATCH_PARENT, toolBarHeight + statusHeight);
                    toolBar.setLayoutParams(params);
                }
            }
        }
    }

    public void setToolBarHeight(View rootView, View toolBar, String titleStr, boolean inStatusBar) {
        if (rootView != null && toolBar != null) {
            setToolBarHeight(rootView, toolBar, inStatusBar);
            TextView title = (TextView) toolBar.findViewById(R.id.text_toolbar_title);
            if (title != null) {
                title.setText(titleStr);
            }
        }
    }

    public void setToolBarTitle(View toolBar, String titleStr) {
        if (toolBar != null) {
            TextView title = (TextView) toolBar.findViewById(R.id.text_toolbar_title);
            if (title != null) {
                title.setText(titleStr);
            }
        }
    }

    public void setToolBarHeight(View rootView, View toolBar, String titleStr) {
        // Both shorter overloads default inStatusBar to true.
        setToolBarHeight(rootView, toolBar, titleStr, true);
    }

    public void setToolBarHeight(View rootView, View toolBar) {
        setToolBarHeight(rootView, toolBar, true);
    }

    /**
     * Sets FLAG_TRANSLUCENT_STATUS on KitKat and later whatever the argument is; only false also
     * calls EnableImmersiveStatusBar(false) on a new MyStatusBarManager.
     */
    public void setStatusBar(boolean inStatusBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            win.setAttributes(winParams);
        }
        if (!inStatusBar) {
            new MyStatusBarManager(this).EnableImmersiveStatusBar(false);
        }
    }

    protected void popupInputMethodWindow() {

        // A new Handler on the calling thread's looper, shadowing the handler field.
        Handler handler = new Handler();

        // A zero delay still queues the toggle behind messages already waiting on the looper.
        // toggleSoftInput shows the keyboard when hidden and hides it when shown, so calling this
        // with the keyboard open closes it.
        handler.postDelayed(new Runnable() {

            public void run() {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            }

        }, 0);

    }

    protected void popupInputMethodWindow(int time) {

        Handler handler = new Handler();

        // Same toggle as above, delayed by time milliseconds.
        handler.postDelayed(new Runnable() {

            public void run() {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            }

        }, time);

    }

    public void setReadMode() {
        // Value 2 under config_read_model turns the overlay on; any other value, including the
        // default 1, removes it.
        int value = ConfigService.getIntValue("config_read_model", 1);
        if (value == 2)
            night();
        else
            day();
    }

    public WindowManager windowManager;
    public TextView modeView;

    private void day() {
        try {
            // removeView throws when modeView is null or not attached; the empty catch makes
            // repeated calls harmless.
            windowManager.removeView(modeView);
        } catch (Exception e) {
        }
    }

    private void night() {
        // The overlay TextView is made once and reused across night/day switches.
        if (modeView == null) {
            modeView = new TextView(this);
            modeView.setBackgroundColor(0x70000000);
        }
        // Covers the whole window and is neither focusable nor touchable, so input goes through to
        // the activity below it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        try {
            // Adding while already attached throws and is ignored, so each activity holds at most
            // one overlay.
            windowManager.addView(modeView, lp);
        } catch (Exception e) {
        }
    }

    public void hideKeybord() {
        // Hides the keyboard for the currently focused view; nothing happens when nothing has
        // focus or its view has no window token.
        View v = getWindow().getCurrentFocus();
        if (v != null && v.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        }
    }

    protected void setLoadingView(View view) {
        // Searches within the given root; a missing id leaves the field null and the matching
        // toggles below then do nothing.
        loadingView = view.findViewById(R.id.loading_view);
    }

    protected void setErrorView(View view) {
        errorView = (ErrorView) view.findViewById(R.id.error_view);
    }

    protected void setEmptyView(View view) {
        emptyView = view.findViewById(R.id.empty_view);
    }

    protected void setErrorViewListener(ErrorView.IErrorViewListener l) {
        if (errorView != null) errorView.setListener(l);
    }

    protected void loading() {
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
    }

    protected void disLoading() {
        if (loadingView != null) loadingView.setVisibility(View.GONE);
    }

    protected void setErrorVisibility(int visibility) {
        if (errorView != null) errorView.setVisibility(visibility);
    }

    protected void setEmptyVisibility(int visibility) {
        if (emptyView != null) emptyView.setVisibility(visibility);
    }

    protected void setLoadingVisibility(int visibility) {
        if (loadingView != null) loadingView.setVisibility(visibility);
    }

    protected void openComic(int comicId) {
        Intent intent = new Intent(BaseFragmentActivity.this, ComicDetailActivity.class);
        // The detail screen receives the id under the extra key "comicId".
        intent.putExtra("comicId", comicId);
        startActivity(intent);
    }

    public void setStatusBarLightMode(boolean isNeedLightMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Tries MIUISetStatusBarLightMode first and FlymeSetStatusBarLightMode only when that
            // returns false; when both return false and the device runs M or later, the branch
            // below sets a transparent window background, a fullscreen light status bar layout,
            // and fits-system-windows on the first content child.
            if (MIUISetStatusBarLightMode(this, isNeedLightMode) || FlymeSetStatusBarLightMode
                    (this, isNeedLightMode)) {

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    getWindow().getDecorView().setSystemUiVisibility(View
                            .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    View mChildView = ((ViewGroup) getWindow().findViewById(android.R.id.content))
                            .getChildAt(0);
                    if (mChildView != null) {
                        ViewCompat.setFitsSystemWindows(mChildView, true);
                        ViewCompat.requestApplyInsets(mChildView);
                    }
                }
            }
        }

    }

    /**
     * Only the inset part of the fallback above: on M and later the first child of the content
     * frame fits system windows and has its insets reapplied; before setContentView there is no
     * child and nothing happens.
     */
    public void setStatusBarLightMode2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View mChildView = ((ViewGroup) getWindow().findViewById(android.R.id.content))
                    .getChildAt(0);
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, true);
                ViewCompat.requestApplyInsets(mChildView);
            }
        }
    }

    /**
     * @param activity 需要设置的 activity
     * @param dark     是否把状态栏文字及图标颜色设置为深色
     * @return boolean 成功执行返回 true
     * 设置flyme状态栏图标颜色
     */
    protected boolean FlymeSetStatusBarLightMode(Activity activity, boolean dark) {
        // Reads the bit from the static field MEIZU_FLAG_DARK_STATUS_BAR_ICON and sets or clears
        // it in the window attributes' meizuFlags field, then writes the attributes back. Where
        // those fields do not exist, getDeclaredField throws, the trace is printed and false is
        // returned; true means every reflective step completed.
        boolean result = false;
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // getInt(null) reads the static field; meizuFlags is an instance field, so it is read
            // from lp.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                value |= bit;
            } else {
                // ~bit clears just that bit and keeps the other flags in the field.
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
     * @param activity        需要设置的 activity
     * @param isNeedLightMode 为 false 时把状态栏文字及图标颜色设置为深色
     * @return boolean 成功执行返回 true
     * 设置miui状态栏图标颜色
     */
    protected boolean MIUISetStatusBarLightMode(Activity activity, boolean isNeedLightMode) {
        // Two steps: on Android M and later it draws system bar backgrounds, drops translucent
        // status and marks success at once. It then looks up MiuiWindowManager$LayoutParams by
        // reflection; where Class.forName throws, the trace is printed and the earlier result
        // stands, so on M and later the method returns true either way.
        boolean result = false;
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // setSystemUiVisibility replaces all earlier visibility flags with this single
                // flag, and it is applied whatever isNeedLightMode is.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                result = true;
            }
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlagsMethod = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The dark-mode bit is always the second argument; the first is that bit when
            // isNeedLightMode is false and 0 when it is true.
            setExtraFlagsMethod.invoke(activity.getWindow(), !isNeedLightMode ? darkModeFlag : 0, darkModeFlag);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
