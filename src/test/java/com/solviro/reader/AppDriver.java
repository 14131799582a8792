package com.solviro.reader;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solviro.reader.activity.WelcomeActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.service.ChapterService;
import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.mvp.model.UserLoginModel;
import com.solviro.reader.service.ShelfCheckService;
import com.solviro.reader.util.Constants;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user does, under Robolectric: the stand-in server in this JVM, the launcher
 * activity from the manifest, taps, and the screens the app starts one after another.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Starts the stand-in server at the address the app's setting names. */
    public static void startServer() {
        try {
            StandInServer.start(new URL(Constants.SERVER).getPort());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the app from its launcher entry and goes on as a user would: the welcome pages on a
     * first start (swiped through, then the last page's button), storage access allowed, the
     * wait; returns the screen that follows (home).
     */
    public static Activity launch() {
        Activity welcome = openLauncher();
        ViewPager pages = welcome.findViewById(R.id.viewPager_splash);
        if (pages.isShown()) {
            pages.setCurrentItem(pages.getAdapter().getCount() - 1);
            idle();
            click(shown(pages, R.id.btn_splash_enter));
        }
        allowStorage(welcome);
        advance(1500);
        return next();
    }

    /** Starts the server, then opens the launcher entry of the manifest. */
    public static Activity openLauncher() {
        startServer();
        bindable(ShelfCheckService.class);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(Robolectric.buildActivity(WelcomeActivity.class, launcher));
    }

    /**
     * What the system does for a bound service: creates it and hands its binder to whoever binds
     * it (Robolectric starts no service by itself).
     */
    public static void bindable(Class<? extends Service> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(intent));
    }

    /** What the system does for started services: runs each one the app has started since. */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue; // a library's implicit intent: no service of the app's
            }
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }

    /** The phone has WeChat, which tells its open SDK version and pay entry in its metadata. */
    public static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x27000000);
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** WeChat answers to the app's callback activity, as its SDK sends an answer. */
    public static void weChatAnswers(Activity from, String callback, BaseResp resp) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = from.getPackageName();
        args.targetClassName = callback;
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(from, args);
    }

    /** The user allows the storage access that the screen asked for. */
    public static void allowStorage(Activity activity) {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(storage);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            idle();
        }
    }

    /** Creates, starts and shows a screen, and lets it load. */
    public static <T extends Activity> T open(ActivityController<T> controller) {
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    /** Opens the screen the app started last, or returns null when it started none. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return open(Robolectric.buildActivity(type, intent));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * Runs the main thread, a frame at a time, until the requests in flight (the app's AsyncTasks)
     * have answered and nothing is left to do.
     */
    public static void idle() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 10; i++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
            // a frame's time passes, so that views are laid out and drawn as on a phone
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Logs a seeded phone number in the way the login screen does (SMS code, login, the session
     * handed to the application), for jobs that need a user; the login job itself goes through its
     * screen.
     */
    public static JSONObject login(String mobile) {
        final AtomicReference<Object> reply = new AtomicReference<>();
        INetCallBack<JSONObject> callback = new INetCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                reply.set(json);
            }

            @Override
            public void onFail(String msg) {
                reply.set(msg);
            }
        };
        UserLoginModel model = new UserLoginModel();
        model.fetchVerifyCode(mobile, "login", callback);
        idleUntil(reply);
        reply.set(null);
        model.login(mobile, StandInServer.sentCode(mobile), callback);
        JSONObject user = (JSONObject) idleUntil(reply);
        ReaderApplication.getInstance().login(user);
        idle();
        return user;
    }

    private static Object idleUntil(AtomicReference<Object> reply) {
        for (int i = 0; i < 2000 && reply.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (!(reply.get() instanceof JSONObject)) {
            throw new IllegalStateException("no login: " + reply.get());
        }
        return reply.get();
    }

    /**
     * Whether a shelf check, or the stored chapters' deletion, is running on a thread of the app's.
     * A check's thread counts until it sleeps before its next round: one that a restart cut short
     * is still ending its check, or starting the next.
     */
    public static boolean checking() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey().getClass().getName().equals(ShelfCheckService.class.getName() + "$CheckThread")
                    && thread.getKey().getState() != Thread.State.TIMED_WAITING) {
                return true;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if ("doCheck".equals(frame.getMethodName()) && frame.getClassName().startsWith(ShelfCheckService.class.getName())
                        || frame.getClassName().startsWith(ChapterService.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets time pass until the screen shows what its requests bring (at most 5 s). */
    public static void waitFor(java.util.function.BooleanSupplier shown) {
        for (int i = 0; i < 50 && !shown.getAsBoolean(); i++) {
            advance(100);
        }
    }

    /** Lets the given time pass on the main thread's clock. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /** The texts a user sees on the screen, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The first shown view with the given id (pages of a pager each hold their own). */
    public static View shown(View root, int id) {
        if (!root.isShown()) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view whose text is the given one. */
    public static View withText(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup && root.isShown()) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the screen into a PNG file (needs Robolectric's native graphics). */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
