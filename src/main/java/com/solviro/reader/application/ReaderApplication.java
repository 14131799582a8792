/*
 * Sets up the whole process when the app starts and then acts as a shared hub that other code
 * reaches through the static getInstance() and getContext(). onCreate runs a fixed sequence: crash
 * capture, loading the saved login state from ConfigService, computing a hashed device
 * fingerprint, watching connectivity, clearing the chapter store on first install, and setting up
 * the image loaders, push and analytics. The class then serves as the process-wide source for user
 * id, cookies, storage paths, network state and version data. login and logout keep the in-memory
 * fields, ConfigService entries, push alias and broadcast receivers in step. Background work is
 * triggered only through delayed broadcasts posted on the main looper.
 */
package com.solviro.reader.application;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.solviro.reader.R;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.dic.EnumServiceType;
import com.solviro.reader.dic.EnumThirdpartType;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.ChapterService;
import com.solviro.reader.model.service.ComicService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.model.service.LocalMsgService;
import com.solviro.reader.net.interceptor.CacheInterceptor;
import com.solviro.reader.net.interceptor.CacheInterceptorOffline;
import com.solviro.reader.service.UploadBookMarkAllService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.FileUtil;
import com.solviro.reader.util.ImageFileNameGenerator;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.MD5;
import com.solviro.reader.util.ManifestUtil;
import com.squareup.picasso.OkHttp3Downloader;
import com.solviro.reader.util.SiteTypeUtil;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * The application also acts as its own Handler.Callback, so messages sent to the handler field end
 * up in handleMessage below.
 */
public class ReaderApplication extends MultiDexApplication implements Handler.Callback {
    private static final String TAG = "ReaderApplication";
    /**
     * Assigned in onCreate after the crash handler is ready, so getInstance() returns null before
     * onCreate has reached that point.
     */
    private static ReaderApplication instance;
    private static Context context;
    /**
     * Loaded from the "config_status_bar_height" config value at startup; zero until something
     * stores a height there or calls setStatusBarHeight.
     */
    protected int statusBarHeight;//手机状态栏
    protected String deviceId;
    /**
     * MD5 fingerprint built by setDeviceInfo and sent as the "inf" cookie in getHttpCookies.
     */
    protected String info;
    private String cookiesStr;
    private Handler handler;
    private boolean visitor;
    /**
     * Zero means logged out; userIsLogin and setUserAlias rely on that convention.
     */
    private int userId;
    private String bdId;
    private String bcId;

    protected SharedPreferences sharedPreference;
    /**
     * Passed to LocalMsgService.delGEMsgId when a "true" message arrives, and reset to 0 after
     * every message.
     */
    private int sendMaxId;
    private static final int PER_SEND_COUNT = 10;

    @Override
    public void onCreate() {
        super.onCreate();


        //------------ 初始化crash捕捉 ------------
        CrashHandler crashHandler = CrashHandler.getInstance();
        // Installed before anything else so that failures in the rest of onCreate are captured
        // too.
        crashHandler.init(getApplicationContext());
        // calculateMemoryCacheSize in initPicasso reads this static field, so it has to be
        // assigned before initPicasso runs.
        context = getApplicationContext();


        // init instance after initCrashHandler:
        instance = this;
        handler = new Handler(this);
        sendMaxId = 0;

        // The login fields below are rebuilt from ConfigService, so a restarted process keeps the
        // user logged in with the same cookie and id.
        sharedPreference = getSharedPreferences("config", Context.MODE_PRIVATE);
        // init user infomations
        setCookiesStr(ConfigService.getStringValue("cookie"));
        setUserId(ConfigService.getIntValue("userId"));
        setDeviceId(ConfigService.getStringValue("deviceId"));
        setBdId(ConfigService.getStringValue("bd-userId", ""));
        setBcId(ConfigService.getStringValue("bd-channelId", ""));
        setVisitor(ConfigService.getBooleanValue("visiterLogin"));
        // Runs after the stored fields are loaded, so the fingerprint and cookie are both ready
        // before any network code calls getHttpCookies.
        setDeviceInfo();
        // Registered for the whole process lifetime; the receiver fires the chapter-check and
        // pre-download broadcasts whenever connectivity returns.
        registerReceiver(networdNotice, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        statusBarHeight = ConfigService.getIntValue("config_status_bar_height");

        // getVersionCode goes through getInstance(), so this call must stay after instance is
        // assigned above.
        updateVersion();

        Fresco.initialize(this);
        initImageLoader(this);

        initPicasso();

        initJPush();

        // **************使用mobsatd分析******************
        String channel = ManifestUtil.getChannel(this);

        // **************百度******************
        StatService.setAppChannel(this, channel, true);

        // **************友盟******************
        MobclickAgent.UMAnalyticsConfig config;
        // The WIFI flag is checked first, so a build that sets both meta-data flags uses the WiFi
        // app key. A build with neither flag gets the literal key "0".
        if (isWIFIExtension()) {
            config = new MobclickAgent.UMAnalyticsConfig(this, SiteTypeUtil.getUMengAPPKey(), channel);
        } else if (isASOExtension()) {
            config = new MobclickAgent.UMAnalyticsConfig(this, SiteTypeUtil.getUMengAPPKeyASOBD(), channel);
        } else {
            config = new MobclickAgent.UMAnalyticsConfig(this, "0", channel);
        }
        MobclickAgent.startWithConfigure(config);
        ConfigService.saveValue("config_debug", true);
        if (ConfigService.getBooleanValue("config_save_log")) {
            ConfigService.saveValue("config_debug", true);
        }
        LogUtil.setDebug(ConfigService.getBooleanValue("config_debug"));
        LogUtil.setSaveLog(ConfigService.getBooleanValue("config_save_log"));
        MobclickAgent.setDebugMode(false);

    }

    public static Context getContext() {
        return context;
    }

    public EnumThirdpartType getFromType() {
        // The stored int is narrowed to a byte before the enum lookup, so 300 would wrap to 44;
        // ids are expected to fit in a byte.
        int from = ConfigService.getIntValue("fromType");
        return EnumThirdpartType.getEnum((byte) from);
    }

    public boolean isBindedMobile() {
        // The "phoneNum" flag is written by saveLoginUserInfoToDB from the login JSON "mobile"
        // field and cleared by logout.
        return ConfigService.getBooleanValue("phoneNum", false);
    }

    private BroadcastReceiver networdNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity changes also include losing the network, so the follow-up work is sent
            // only when an active, connected network exists.
            if (isNetworkConnected()) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                    }
                }, 10000);
                // The 500 ms delay spaces these broadcasts after the connectivity event instead of
                // sending them synchronously inside onReceive.
                sendRestartCheckTaskBroadCast(EnumServiceType.RESTART, 500);

                sendPreDownloadChapterBroadCast(500);
            }
        }
    };

    private void initJPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(getApplicationContext());
        // Push notifications default to on; only an explicit false stored under
        // "config_accept_notify" stops the JPush service after init.
        if (ConfigService.getBooleanValue("config_accept_notify", true) == false) {
            JPushInterface.stopPush(getApplicationContext());
        }
        setUserAlias();
    }

    public void setUserAlias() {
        if (userIsLogin()) {
            // The alias is "a_" plus the numeric user id, for example "a_1024"; 10 is the sequence
            // number passed to JPush. When logged out (userId 0) nothing is set.
            JPushInterface.setAlias(getApplicationContext(), 10, "a_" + userId);
        }
    }

    public boolean isVisitor() {
        return visitor;
    }

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }

    private void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(this, getImageLoaderCacheDirName());
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory.
        // Empty or failed URIs fall back to the default cover.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.default_cover).showImageOnFail(R.drawable.default_cover).build();

        // The empty anonymous body is needed because BaseDiskCache is abstract; the configured
        // file-name generator and size limits below control its contents.
        BaseDiskCache diskCache = new BaseDiskCache(cacheDir) {
        };
        // Limits: 4 loader threads, a 12 MB weakly referenced memory cache, and a 500 MB disk
        // cache holding at most 2000 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(4)
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(12 * 1024 * 1024).diskCacheSize(500 * 1024 * 1024).diskCache(diskCache).diskCacheFileNameGenerator(new ImageFileNameGenerator()).diskCacheFileCount(2000)
                .defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(config);
    }

    public String getImageLoaderCacheDirName() {
        // StorageUtils.getOwnCacheDirectory takes this as a relative directory name, giving a
        // "lemon/imageloader_cache" folder.
        return "/lemon" + File.separator + "imageloader_cache";
    }

    public void initPicasso() {
        // With external storage, images go through OkHttp with 15 s timeouts, a 200 MB disk cache
        // and the two cache interceptors. Without it, a plain Picasso with debug indicators is
        // used.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            File cacheDir = new File(getPicassoCacheDir());
            OkHttpClient okHttpClientPicasso = new OkHttpClient.Builder()
                    .connectTimeout(15000, TimeUnit.MILLISECONDS)
                    .readTimeout(15000, TimeUnit.MILLISECONDS)
                    .cache(new Cache(cacheDir, 200 * 1024 * 1024))
                    .addInterceptor(new CacheInterceptor())
                    .addNetworkInterceptor(new CacheInterceptorOffline())
                    .build();
            int mcache = calculateMemoryCacheSize(context);
            Picasso picasso = new Picasso.Builder(this).downloader(new OkHttp3Downloader(okHttpClientPicasso)).defaultBitmapConfig(Bitmap.Config.RGB_565)
                    .memoryCache(new LruCache(mcache)).build();
            // Picasso accepts a singleton only once, before any Picasso.with call, so calling
            // initPicasso a second time would throw.
            Picasso.setSingletonInstance(picasso);
        } else {
            Picasso picasso = new Picasso.Builder(this).defaultBitmapConfig(Bitmap.Config.RGB_565).indicatorsEnabled(true).build();
            Picasso.setSingletonInstance(picasso);
        }
    }

    /**
     * Sizes the Picasso memory cache from the heap limit the system grants the app. The large-heap
     * class is used when the manifest requests a large heap.
     */
    static int calculateMemoryCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            // Fallback of 8 MB when the activity service is unavailable.
            return 8 * 1024 * 1024;
        }
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        // Example: a memory class of 256 MB gives 268435456 / 14 = 19173961 bytes, about 18.3 MB.
        // The multiplication uses long values so it cannot overflow int before the division.
        int memoryClass = largeHeap ? am.getLargeMemoryClass() : am.getMemoryClass();
        // Use about 1/14 of the available heap.
        return (int) (1024L * 1024L * memoryClass / 14);
    }

    /**
     * 获取picasso缓存目录
     */
    public String getPicassoCacheDir() {
        // Resolves through getUserSdCardPath to getBasePath, so the cache sits under "lemon" on
        // external storage or in internal files otherwise.
        return getUserSdCardPath() + File.separator + "picasso_cache";
    }

    /**
     * 获取Glide缓存目录
     */
    public String getGlideCachrDir() {
        // Shares the same base directory as the Picasso cache, in a sibling "glide_cache" folder.
        return getInstance().getBasePath() + File.separator + "glide_cache";
    }

    /**
     * 是否是指定图书渠道，并获取图书渠道图书id
     * 渠道名格式：渠道_wifi_图书id_章节id
     */
    public int getRecommendBookId() {
        // Returns 0 unless the build is a WiFi-extension channel whose name has at least three
        // underscore-separated parts. For example, "abc_wifi_123_45" splits into four parts and
        // gives 123 from index 2.
        int bookId = 0;
        if (isWIFIExtension()) {
            try {
                String from = ManifestUtil.getChannel(this);
                if (StringUtil.strNotNull(from)) {
                    String[] strArray = from.split("_");
                    if (strArray.length >= 3) {
                        String bookIdStr = strArray[2];
                        bookId = StringUtil.str2Int(bookIdStr);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bookId;
    }

    /**
     * 是否是指定图书渠道，并获取图书渠道章节id
     * 渠道名格式：渠道_wifi_图书id_章节id
     */
    public int getRecommendBookChapterId() {
        // Same channel parsing as getRecommendBookId, but reads index 3: "abc_wifi_123_45" gives
        // 45, while "abc_wifi_123" has only three parts and gives 0.
        int chapter = 0;
        if (isWIFIExtension()) {
            try {
                String from = ManifestUtil.getChannel(this);
                if (StringUtil.strNotNull(from)) {
                    String[] strArray = from.split("_");
                    if (strArray.length >= 4) {
                        String chapterIdStr = strArray[3];
                        chapter = StringUtil.str2Int(chapterIdStr);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chapter;
    }

    /**
     * -1 marks a first launch with no stored version. In that case the current code is saved and
     * all stored chapters are deleted. If the stored version is older, for example 5 when the
     * build is 7, only the number is updated to 7. An equal or newer stored value leaves
     * everything unchanged.
     */
    private void updateVersion() {
        int v = ConfigService.getIntValue("v", -1);
        int currentV = getVersionCode();
        if (v == -1) {
            ConfigService.saveValue("v", currentV);
            ChapterService.delBookAll();
            LogUtil.logd("updateVersion", "delBookAll");
        } else {
            if (v < currentV) {
                LogUtil.logd("updateVersion", "saveVersion");
                ConfigService.saveValue("v", currentV);
                return;
            }
            LogUtil.logd("updateVersion", "not");
        }

    }

    /**
     * Example: info "abc" and cookiesStr "sid=1" give "inf=abc;sid=1;". The fields are read
     * directly, not through getCookiesStr.
     */
    public String getHttpCookies() {
        StringBuilder cookie = new StringBuilder();
        cookie.append("inf=").append(info).append(";").append(cookiesStr).append(";");
        return cookie.toString();
    }

    @SuppressLint("MissingPermission")
    public void setDeviceInfo() {
        // Each identifier starts as a fixed placeholder label and keeps it if its lookup throws,
        // so a fingerprint is still produced when permissions or services are missing.
        String IMEI = "IMEI";
        String macAddress = "macAddress";
        String m_szAndroidID = "m_szAndroidID";
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        try {
            IMEI = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("--->TelephonyManager Exception" + e.toString());
        }
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        try {
            // getConnectionInfo方法要求AndroidManifest.xml中有
            // android.permission.ACCESS_WIFI_STATE权限
            macAddress = wm.getConnectionInfo().getMacAddress();

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("--->macAddress Exception=" + e.toString());
        }

        try {
            // android ID - unique to each user
            m_szAndroidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("--->macAddress Exception=" + e.toString());
        }

        // Every listed site type except LEMON hashes a site prefix followed by Android ID, MAC
        // address and IMEI. LEMON hashes IMEI, MAC and Android ID with no prefix. A site type with
        // no case leaves info unchanged.
        switch (Constants.SITE_TYPE) {
            case SN_DREAM:
                info = MD5.MD5("sndream" + m_szAndroidID + macAddress + IMEI);
                break;
            case ZHANG_WEN:
                info = MD5.MD5("zhangwen" + m_szAndroidID + macAddress + IMEI);
                break;
            case LEMON:
                info = MD5.MD5(IMEI + macAddress + m_szAndroidID);
                break;
            case RUO_CHU:
                info = MD5.MD5("ruochu" + m_szAndroidID + macAddress + IMEI);
                break;
            case RUO_XIA:
                info = MD5.MD5("ruoxia" + m_szAndroidID + macAddress + IMEI);
                break;
        }
    }

    public String getDeviceInfo() {
        return info;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.logd("ReaderApplication", "onLowMemory");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtil.logd("ReaderApplication", "onTerminate");
    }

    public static ReaderApplication getInstance() {
        return instance;
    }


    public String getCookiesStr() {
        // Normalises a null field to an empty string; getHttpCookies bypasses this and reads the
        // field itself.
        return cookiesStr == null ? "" : cookiesStr;
    }

    public void setCookiesStr(String cookiesStr) {
        this.cookiesStr = cookiesStr;
    }

    /**
     * 判断当前是否有网络（是否能上网）
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Uses only the active network; a connecting but not yet connected network counts as
        // offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取网络类型（是否wifi）
     */
    public String getSubtype() {
        // Returns "wifi", the mobile subtype name (such as "LTE"), or an empty string when there
        // is no active network or it is some other type.
        String connectType = "";
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            connectType = "";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            connectType = "wifi";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            connectType = info.getSubtypeName();
        }
        return connectType;
    }

    /**
     * 判断当前是否有3G网络
     */
    public boolean isMobileConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks the mobile network slot directly, whatever network is currently active; null
        // means the device reports no mobile network.
        NetworkInfo mMobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mMobileNetworkInfo != null) {
            return mMobileNetworkInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * 判断当前是否有wiFi网络
     */
    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWiFiNetworkInfo != null) {
            return mWiFiNetworkInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * 检查sd卡是否存在
     */
    public static boolean isSdcardExisting() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取应用缓存路径
     */
    public String getCachePath() {
        // Prefers the app's external cache directory, falling back to internal cache when storage
        // is unmounted or getExternalCacheDir returns null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = getExternalCacheDir();
            if (file != null) {
                return file.getAbsolutePath();
            }
        }
        return getCacheDir().getAbsolutePath();
    }

    /**
     * 获取用户空间地址
     */
    public String getUserSdCardPath() {
        return getBasePath();
    }


    /**
     * 获取用户空间地址
     */
    public String getBasePath() {
        // When mounted, this is the "lemon" folder at the external storage root; otherwise the
        // app's internal files directory. Callers therefore cannot assume the path is on shared
        // storage.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = Environment.getExternalStorageDirectory();
            if (file != null) {
                return file.getAbsoluteFile() + "/lemon";
            }
        }
        return getFilesDir().getAbsolutePath();
    }

    public String getTTSPath() {
        // Same fallback as getBasePath, but returns the external storage root itself with no
        // "lemon" subfolder.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = Environment.getExternalStorageDirectory();
            if (file != null) {
                return file.getAbsoluteFile().getAbsolutePath();
            }
        }
        return getFilesDir().getAbsolutePath();
    }

    /**
     * 获取用户空间地址
     */
    public File getBaseFile() {
        return new File(getBasePath());
    }

    public int getDisplayWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getDisplayHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public SharedPreferences getSharedPreference() {
        return sharedPreference;
    }

    public void logout() {
        logout(false);
    }


    public void logout(boolean keepBookMark) {
        // 清除用户信息
        ConfigService.remove(new String[]{"userName", "userIcon", "userId", "visiterLogin", "phoneNum",
                "config_bind_wifi", "config_bind_A8", "fromType", "config_channel", "userIsVip", "userVipDay"});
        ConfigService.saveValue("cookie", "");
        ConfigService.saveValue("dd", "");
        setDeviceId("");
        setCookiesStr("");
        // userId is reset before setUserAlias below, so that call sees a logged-out user and sets
        // no JPush alias.
        this.userId = 0;

        // 退出登录时停止阅读书籍的章节检查
        sendRestartCheckTaskBroadCast(EnumServiceType.STOP);
        // keepBookMark is passed to both book stores; the no-argument logout passes false.
        BookService.delBookAll(keepBookMark);
        ComicService.delBookAll(keepBookMark);

        Intent intent = new Intent("local_notify");
        intent.putExtra("type", EnumLocalTType.LOGOUT.getValue());
        sendBroadcast(intent);
        setUserAlias();
        MobclickAgent.onProfileSignOff();
    }

    public void login(JSONObject json) {
        // The local book directory is wiped and recreated before the new account's data is saved.
        // saveLoginUserInfoToDB repeats the same wipe.
        String homePath = ChapterService.getBookBasePath();
        FileUtil.deleteFile(homePath);
        FileUtil.mkdirs(homePath);

        // 存储用户信息
        saveLoginUserInfoToDB(json);

        // A real account reloads the shelf from the network, while a visitor reloads it from the
        // local database. The visitor flag is not changed by login itself.
        if (!isVisitor()) {
            Intent intent = new Intent("local_notify");
            intent.putExtra("type", EnumLocalTType.RELOAD_SHELF_FROM_NET.getValue());
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent("local_notify");
            intent.putExtra("type", EnumLocalTType.RELOAD_SHELF_FROM_DB.getValue());
            sendBroadcast(intent);
        }

        // 登录成功之后开始阅读书籍的章节检查
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                getInstance().sendRestartCheckTaskBroadCast(EnumServiceType.RESTART);
            }
        }, 300);

        // 立即上传所有符合条件的本地书签数据
        startService(new Intent(this, UploadBookMarkAllService.class));

        // 登录成功之后设置极光别名
        setUserAlias();

        // 记录登录账号
        MobclickAgent.onProfileSignIn(JsonUtil.getString(json, "userId"));

        //登录成功后 本地通知各个模块刷新绑定 状态 广播
        Intent intent = new Intent("local_notify");
        intent.putExtra("type", EnumLocalTType.LOGIN.getValue());
        sendBroadcast(intent);
    }

    private void saveLoginUserInfoToDB(JSONObject json) {
        String name = JsonUtil.getString(json, "name");
        // This value is read but not stored.
        JsonUtil.getString(json, "money");
        String icon = JsonUtil.getString(json, "icon");
        int from = JsonUtil.getInt(json, "from");
        int userId = JsonUtil.getInt(json, "userId");
        boolean bindMobile = JsonUtil.getBoolean(json, "mobile");
        String homePath = ChapterService.getBookBasePath();
        FileUtil.deleteFile(homePath);
        FileUtil.mkdirs(homePath);
        // The cookie saved here is whatever setCookiesStr last stored in memory, so the session
        // cookie has to be set before login is called.
        String cookiesStr = ReaderApplication.getInstance().getCookiesStr();
        ConfigService.saveValue("cookie", cookiesStr);
        ConfigService.saveValue("userName", name);
        ConfigService.saveValue("userIcon", icon);
        ConfigService.saveValue("userId", userId);
        ConfigService.saveValue("fromType", from);
        ConfigService.saveValue("phoneNum", bindMobile);
        this.userId = userId;
        LogUtil.logd(TAG, "登陆成功" + "userId=" + userId);
    }


    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    public int getMyUserId() {
        return userId;
    }

    public boolean userIsLogin() {
        int userId = getMyUserId();
        // Login state depends only on a non-zero id; visitor accounts with an id also count as
        // logged in.
        return userId != 0;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * 是否wifi渠道推广
     */
    public boolean isWIFIExtension() {
        boolean isWIFIExtension = false;
        try {
            // Reads the WIFI_EXTENSION boolean from the application meta-data; a missing key gives
            // false. A NameNotFoundException also leaves the result false.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            isWIFIExtension = appInfo.metaData.getBoolean("WIFI_EXTENSION");//渠道商
            LogUtil.logd("", "---->WiFi渠道推广=" + isWIFIExtension);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isWIFIExtension;
    }

    /**
     * 是否aso渠道推广
     */
    public boolean isASOExtension() {
        boolean isASOExtension = false;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Same lookup as isWIFIExtension, using the ASO_EXTENSION meta-data key.
            isASOExtension = appInfo.metaData.getBoolean("ASO_EXTENSION");//渠道商
            LogUtil.logd("", "---->ASO渠道推广=" + isASOExtension);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isASOExtension;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only the string "true" in msg.obj triggers the delete; any other object, or null, just
        // resets the counter. Returning false lets the Handler go on to its own handleMessage.
        if ("true".equals(msg.obj)) {
            LocalMsgService.delGEMsgId(sendMaxId);
            sendMaxId = 0;
            return false;
        }
        sendMaxId = 0;
        return false;
    }

    public String getBdId() {
        return bdId;
    }

    public void setBdId(String bdId) {
        this.bdId = bdId;
    }

    public String getBcId() {
        return bcId;
    }

    public void setBcId(String bcId) {
        this.bcId = bcId;
    }

    /**
     * app是否显示在前台
     */
    public boolean isRunningForeground() {
        String packageName = getPackageName();
        String topActivityClassName = getTopActivityName(this);
        // The app counts as in the foreground when the top activity's class name starts with the
        // package name, for example a class in "com.solviro.reader.ui" when the package is
        // "com.solviro.reader".
        return (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName));
    }

    /**
     * 获得屏幕最顶层的Activity类
     */
    public String getTopActivityName(Context context) {
        String topActivityClassName = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for only the single most recent task; an empty or null list yields null, which
        // isRunningForeground treats as not in the foreground.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            ComponentName f = runningTaskInfos.get(0).topActivity;
            topActivityClassName = f.getClassName();
        }
        return topActivityClassName;
    }

    /**
     * 网络条件是否允许显示图片
     */
    public boolean showImage() {
        // Returns false only when a connection is active, it is not WiFi, and the user has turned
        // off "config_show_image" (default true). Offline always returns true so cached images
        // still load.
        return !isNetworkConnected() || isWifiConnected() || ConfigService.getBooleanValue("config_show_image", true);
    }

    /**
     * 获取系统参数 用户反馈提交
     */
    public String getHandSetInfo() {
        // Example result:
        // "model:Pixel,release:10,versionName:1.0,versionCode:7,channel:abc,connectType:wifi,size:1080x1920".
        return "model:" + Build.MODEL +
                        ",release:" + Build.VERSION.RELEASE +
                        ",versionName:" + getVersionName() +
                        ",versionCode:" + getVersionCode() +
                        ",channel:" + getChannel() +
                        ",connectType:" + getSubtype() +
                        ",size:" + getDisplayWidth() + "x" + getDisplayHeight();
    }

    /**
     * 发送检查广播
     */
    public void sendRestartCheckTaskBroadCast(final EnumServiceType type) {
        // A delay of 0 still posts to the main looper, so the broadcast is always sent after the
        // current call returns.
        sendRestartCheckTaskBroadCast(type, 0);
    }

    /**
     * 延迟发送检查广播
     */
    public void sendRestartCheckTaskBroadCast(final EnumServiceType type, int delay) {
        // The handler is bound to the main looper, so this can be called from any thread. The type
        // value tells receivers of "intent_filter_service_check" whether to restart or stop.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("intent_filter_service_check");
                intent.putExtra("type", type.getValue());
                sendBroadcast(intent);
            }
        }, delay);
    }

    /**
     * 延迟发送章节预下载广播
     */
    public void sendPreDownloadChapterBroadCast(int delay) {
        // Sends the "intent_filter_pre_download" action with no extras after the given delay,
        // again through the main looper.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("intent_filter_pre_download");
                sendBroadcast(intent);
            }
        }, delay);
    }

    public static int getVersionCode() {
        PackageInfo packageInfo = getPackageInfo();
        // 0 when package info cannot be read; updateVersion would then store 0 as the current
        // version.
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    public static String getVersionName() {
        PackageInfo packageInfo = getPackageInfo();
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    public static PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            // Depends on getInstance() being set, so this and the version getters only work after
            // onCreate has assigned instance.
            Context context = getInstance().getApplicationContext();
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static String getChannel() {
        // Reads the channel the same way onCreate does for analytics, so feedback reports the same
        // channel that analytics was given.
        return ManifestUtil.getChannel(getInstance().getApplicationContext());
    }
}
