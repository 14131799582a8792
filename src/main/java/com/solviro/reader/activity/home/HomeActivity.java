/*
 * Runs the app's main screen, which holds four tab fragments in one container and switches between
 * them by hiding every fragment except the selected one. On creation it caches the status bar
 * height, adds the fragments, wires the tab bar, and handles a deep link or shared text file that
 * may have launched it. It then registers receivers for red dots and shelf-check commands, binds
 * ShelfCheckService, and starts background requests for a version check and a once-a-day
 * recommendation. Those requests return JSON under a message code that handleMessage branches on.
 * onDestroy releases the receivers, the binding and the threads, and sets onDestory so late
 * results are ignored.
 */
package com.solviro.reader.activity.home;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.blog.www.guideview.Guide;
import com.blog.www.guideview.GuideBuilder;
import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.home.BookStore.BookStoreFragment;
import com.solviro.reader.activity.home.mine.MineFragment;
import com.solviro.reader.activity.home.shelf.ShelfFragment;
import com.solviro.reader.activity.home.topAdvertise.TopAdvertiseFragment;
import com.solviro.reader.activity.home.views.GroomDialog;
import com.solviro.reader.activity.home.views.RewardBean;
import com.solviro.reader.activity.lottery.LotteryActivity;
import com.solviro.reader.activity.read.LocalReadActivity;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumRedDotType;
import com.solviro.reader.dic.EnumServiceType;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.mvp.fragment.BookLibraryFragment;
import com.solviro.reader.service.ChapterDownloadService;
import com.solviro.reader.service.ShelfCheckService;
import com.solviro.reader.util.APKDownloadManager;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.guideComponent.DiscoverComp;
import com.solviro.reader.widget.ItemsView;
import com.solviro.reader.widget.TabView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements Handler.Callback to receive the results of the StringSyncThread requests, and
 * ItemsView.IItemsViewListener to receive tab clicks from the TabView.
 */
public class HomeActivity extends BaseFragmentActivity implements Handler.Callback, ItemsView.IItemsViewListener{
    private final static String TAG = "HomeActivity";
    /**
     * Codes passed with each request and matched against msg.what in handleMessage, so every code
     * must differ from the others.
     */
    private static final int WHAT_VERSION_NEW = 1;
    private static final int WHAT_USER_INFO = 2;
    private static final int WHAT_AD_SHOW = 3;
    private static final int CHECK_REDAD_END_AD = 4;
    private static final int WHAT_TOP_ADVERTISE_SHOW = 5;
    private static final int WHAT_USE_WEB_TEMPATE = 6;
    private static final int WHAT_HAVE_RECOMMEND = 1314;
    private static final int WHAT_HAVE_BINDUSER = 1234;
    /**
     * Request code for the login screen opened by forceLogOutAndToLoginKeepBookMark;
     * onActivityResult matches it to replay the pending deep link.
     */
    private static final int REQUEST_CODE_LOGIN = 744;

    private StringSyncThread versioncheck;//获取版本更新信息的线程

    /**
     * Time of the back press that last showed the exit toast; a second press within 2000 ms of it
     * finishes the activity.
     */
    private long exitTime;

    private ShelfFragment shelfFragment;
    private BookStoreFragment bookStoreFragment;
    private BookLibraryFragment bookLibraryFragment;
    private MineFragment mineFragment;
    private TopAdvertiseFragment topAdvertiseFragment;
    /**
     * Fragments in tab order (shelf, store, library, mine), so a tab index from the TabView is
     * also an index into this list in clickItem and onKeyDown.
     */
    private List<Fragment> list = new ArrayList<>();
    private StringSyncThread haveRecommend;
    /**
     * Kept between taps so a second update request can check isInTask and show a toast instead of
     * starting a second download.
     */
    private APKDownloadManager apkDownloadManager;
    /**
     * Set by openUpdateDialog and read later by the dialog button listeners, so it holds the URL
     * from the most recent version reply.
     */
    private String apkUrl;

    private LayoutInflater ll;
    private TabView tabLayout;
    private View rootView;
    private View redDot_store;
    private View redDot_shelf;
    private View redDot_mine;
    /**
     * Latest intent from onNewIntent, held so it can be replayed after a login it triggered; it is
     * cleared once replayed.
     */
    private Intent newIntent;

    private StringSyncThread bindUser;

    /**
     * A single listener that each call replaces; it may stay null, so every forwarding call checks
     * it first.
     */
    private OnActivityListener onActivityListener;

    public void setOnActivityListener(OnActivityListener onActivityListener) {

        this.onActivityListener = onActivityListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBar(true);
        setContentView(R.layout.activity_home);

        // Runs before the fragments are built so the application already holds a status bar
        // height.
        initStatusBarHeight();

        rootView = findViewById(R.id.root);
        // Fills the fragment list before the tab listener is set on the next lines, so clickItem
        // never indexes an empty list.
        useNative();
        ll = getLayoutInflater();
        tabLayout = (TabView) findViewById(R.id.tab_layout);
        tabLayout.setListener(this);
        // The showShelf extra picks tab 0 (shelf); without it, tab 1 (store) is marked selected.
        boolean showShelf = getIntent().getBooleanExtra("showShelf",false);
        int tabIndex = showShelf?0:1;
        tabLayout.setTabSelected(tabIndex);
        redDot_store = tabLayout.findViewById(R.id.imageView_home_dote_store);
        redDot_shelf = tabLayout.findViewById(R.id.imageView_home_dote_shelf);
        redDot_mine = tabLayout.findViewById(R.id.imageView_home_dote_mine);
        initSyncThread();
        // The launch intent goes through the same deep-link handling as intents that arrive later
        // in onNewIntent.
        handleScheme(getIntent());
        // Both receivers are unregistered in onDestroy; skipping that would leak them with the
        // activity.
        registerReceiver(homeReceiver, new IntentFilter("intent_filter_service_check"));
        registerReceiver(redDotReceiver,new IntentFilter("intent_filter_red_dot"));
        Intent intent=new Intent(this,ShelfCheckService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. checkBinder is only set later
        // in onServiceConnected, so code that uses it must allow for null until then.
        bindService(intent,connection,BIND_AUTO_CREATE);
        System.out.println("--->JPushInterface RegistrationID="+ JPushInterface.getRegistrationID(this));
        goRecommend();

    }

    /**
     * 每天首次打开时获取推荐
     */
    private void goRecommend() {
        // Compares today's eight-digit date string with the stored one, so the recommendation is
        // requested at most once per calendar day. The date is saved before the request starts, so
        // a failed request is not retried that day.
        String nowDate = getNewDate();
        String oldDate = ConfigService.getStringValue("config_have_recommend","");
        if(TextUtils.isEmpty(oldDate)){
            ConfigService.saveValue("config_have_recommend",nowDate);
            getRecommend();
        }else if(!nowDate.equals(oldDate)){
            ConfigService.saveValue("config_have_recommend",nowDate);
            getRecommend();
        }
    }

    /**
     * Formats the current date in the device's default time zone as year, month and day digits
     * with no separators. goRecommend compares these strings for equality.
     */
    private String getNewDate() {
        Date d=new Date();
        System.out.println(d);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
      return   sdf.format(d);
    }

    /**
     * Each call replaces haveRecommend, so onDestroy can only cancel the most recent request; the
     * reply arrives as WHAT_HAVE_RECOMMEND.
     */
    private void getRecommend(){
        haveRecommend = new StringSyncThread(handler,"/local/link/get",WHAT_HAVE_RECOMMEND);
        haveRecommend.execute();
    }

    /**
     * 绑定用户
     */
    private void getBindUser(int linkId){
        bindUser = new StringSyncThread(handler,"/local/link/bind?linkId=" + linkId,WHAT_HAVE_BINDUSER);
        bindUser.execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        System.out.println("-->onNewIntent被调用");
        newIntent = intent;
        handleScheme(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles two kinds of link. The app's own schemes with host web or WebView open
     * LotteryActivity for a logged-in user. Any other scheme opens LocalReadActivity, but only
     * when the intent type is text/plain. A null intent or an intent without data is logged and
     * ignored.
     */
    private void handleScheme(Intent intent){
        if(intent==null){
            LogUtil.logd(TAG,"--->intent == null");
            return;
        }
        LogUtil.logd(TAG,"--->getDataString="+intent.getDataString());
        Uri uri = intent.getData();
        if(uri == null){
            LogUtil.logd(TAG,"--->uri == null");
            return;
        }
        String scheme = uri.getScheme();
        String host = uri.getHost();
        int port = uri.getPort();
        String path = uri.getPath();
        System.out.println("--->scheme="+scheme+",host="+host+",port="+port+",path="+path);

        // Scheme match is exact and case-sensitive, while the host on the next line is compared
        // ignoring case.
        if("heiyanapp".equals(scheme)||"ruochuapp".equals(scheme)||"ruoxiaapp".equals(scheme)){
            System.out.println("--->*****app");
            if("web".equalsIgnoreCase(host)||"WebView".equalsIgnoreCase(host)){
                if(isLogin()){
                    // getQueryParameter matches the key Url exactly, so a lowercase url parameter
                    // is not found and nothing opens.
                    String url = uri.getQueryParameter("Url");
                    LogUtil.logd(TAG,"raw url="+url);
                    String param = null;
                    // Only a page of the app's own site opens, as it is handed the signed-in key.
                    String pageHost = StringUtil.strIsNull(url) ? null : Uri.parse(url).getHost();
                    // The host must equal SITE_DOMAIN or end with a dot followed by it, so a host
                    // that merely ends with the domain text is refused. The http prefix accepts
                    // both http and https; a URL that fails these tests is dropped without a
                    // message.
                    if(pageHost != null && url.startsWith("http")
                            && (pageHost.equals(Constants.SITE_DOMAIN) || pageHost.endsWith("." + Constants.SITE_DOMAIN))){
                        // Splits at every question mark: a Url of the form page?b=1 gives loadUrl
                        // page and param b=1, and any text after a second question mark is lost.
                        String[] array = url.split("\\?");
                        if(array.length>1){
                            param = array[1];
                            url = array[0];
                        }
                        LogUtil.logd(TAG,"url="+url+",param="+param);
                        Intent intent_temp = new Intent(this,LotteryActivity.class);
                        intent_temp.putExtra("loadUrl",url);
                        intent_temp.putExtra("param",param);
                        startActivity(intent_temp);
                    }
                }else{
                    // Login is started for a result, and onActivityResult replays newIntent or the
                    // launch intent when resultCode is 1.
                    forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN);
                    Toast.makeText(this, R.string.login_please,Toast.LENGTH_SHORT).show();
                }
            }
        }else{
            System.out.println("--->type="+intent.getType());
            // Only an exact text/plain type opens the reader; the URI is passed as a string under
            // bookUri.
            if("text/plain".equals(intent.getType())){
                Intent intentRead = new Intent(this,LocalReadActivity.class);
                intentRead.putExtra("bookUri",uri.toString());
                startActivity(intentRead);
            }
        }
    }

    /**
     * A stored height of 0 means nothing has been measured yet. In that case it tries the internal
     * dimension resource, then the window's visible frame, then 15 dp, and caches the first
     * non-zero result. Later launches skip measuring and read the cached value.
     */
    private void initStatusBarHeight(){
        int height = ConfigService.getIntValue("config_status_bar_height");
        if(height == 0){
            int statusBarHeight1 = -1;
            //获取status_bar_height资源的ID
            statusBarHeight1 = getStatusBarHeight_1();
            System.out.println("----->获得状态栏高度1="+statusBarHeight1);
            if (statusBarHeight1 == 0) {
                statusBarHeight1 = getStatusBarHeight_2();
                System.out.println("----->获得状态栏高度2="+statusBarHeight1);
            }
            if(statusBarHeight1 == 0){
                statusBarHeight1 = DensityUtil.dip2px(this,15);
            }
            ReaderApplication.getInstance().setStatusBarHeight(statusBarHeight1);
            ConfigService.saveValue("config_status_bar_height",statusBarHeight1);
        }else{
            ReaderApplication.getInstance().setStatusBarHeight(height);
        }
    }

    //方法一
    public  int getStatusBarHeight_1() {
        int sbar = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = StringUtil.str2Int(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x);
        }catch(Exception e1) {
            e1.printStackTrace();
        }

        return sbar;
    }
    //方法二
    public int getStatusBarHeight_2(){
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    /**
     * Adds the four fragments in tab order under fixed tags, with only the store fragment shown.
     * The storeIndex extra, default 0, is handed to the store fragment as an argument before it is
     * added.
     */
    private void useNative() {
        if (shelfFragment == null)
            shelfFragment = new ShelfFragment();
        list.add(shelfFragment);
        if (bookStoreFragment == null)
            bookStoreFragment = new BookStoreFragment();
        int storeIndex = getIntent().getIntExtra("storeIndex", 0);
        Bundle bundle = new Bundle();
        bundle.putInt("storeIndex", storeIndex);
        bookStoreFragment.setArguments(bundle);
        list.add(bookStoreFragment);

        if (bookLibraryFragment == null)
            bookLibraryFragment = new BookLibraryFragment();
        list.add(bookLibraryFragment);

        if (mineFragment == null)
            mineFragment = new MineFragment();
        list.add(mineFragment);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.add(R.id.layout_home_contaner, list.get(0) ,"shelfFragment").hide(list.get(0));
        transaction.add(R.id.layout_home_contaner, list.get(1) ,"bookStoreFragment").show(list.get(1));
        transaction.add(R.id.layout_home_contaner, list.get(2) ,"bookLibraryFragment").hide(list.get(2));
        transaction.add(R.id.layout_home_contaner, list.get(3) ,"mineFragment").hide(list.get(3));

        // Allowing state loss avoids the exception a plain commit throws if state was already
        // saved; since onSaveInstanceState keeps nothing, nothing is lost here.
        transaction.commitAllowingStateLoss();
    }

    /**
     * On the first run the stored time is 0, so it saves the current time and skips the check.
     * Later a check runs only when the network is up and more than 3600000 ms have passed since
     * the stored time. Example: stored at time T, no check at T+30 min, a check at T+61 min.
     */
    private void initSyncThread(){
        long time = ConfigService.getLongValue("config_get_version_time_1");
        if(time==0){
            ConfigService.saveValue("config_get_version_time_1",System.currentTimeMillis());
        }
        if(ReaderApplication.getInstance().isNetworkConnected()){
            //距上次检测超过一小时才再次检测版本
            if(time>0&&System.currentTimeMillis()>(time+3600000L)) {
                versioncheck = new StringSyncThread(handler,"/home/version",WHAT_VERSION_NEW);
                versioncheck.execute();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不调用super，不保存任何状态
    }

    /**
     * Maps the type extra to a tab red dot; a missing extra arrives as -1, and when getEnum
     * returns null no dot changes.
     */
    private BroadcastReceiver redDotReceiver=new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            int type= intent.getIntExtra("type", -1);
            EnumRedDotType num= EnumRedDotType.getEnum(type);
            if(num!=null){
                switch (num){
                    case STORE_SHOW:
                        redDot_store.setVisibility(View.VISIBLE);
                        break;
                    case STORE_HIDE:
                        redDot_store.setVisibility(View.GONE);
                        break;
                    case SHELF_SHOW:
                        redDot_shelf.setVisibility(View.VISIBLE);
                        break;
                    case SHELF_HIDE:
                        redDot_shelf.setVisibility(View.GONE);
                        break;
                    case MINE_SHOW:
                        redDot_mine.setVisibility(View.VISIBLE);
                        break;
                    case MINE_HIDE:
                        redDot_mine.setVisibility(View.GONE);
                        break;
                }

            }
        }
    };
    /**
     * 刷新书架通知
     */
    private ShelfCheckService.CheckBinder checkBinder;
    /**
     * Controls the shelf check through the bound service: START and RESTART both call
     * restartCheck, and STOP calls stopCheck. A command that arrives before the binder is
     * connected is only logged and is not queued.
     */
    private BroadcastReceiver homeReceiver=new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.logd(TAG,intent.toString());
            int typeInt=intent.getIntExtra("type", 0);
            EnumServiceType type=EnumServiceType.getEnum(typeInt);
            if(type!=null){
	            switch (type) {
	                case START:
	                case RESTART:
	                    if(checkBinder!=null){
	                        checkBinder.restartCheck();
	                    }else{
	                        LogUtil.logd(TAG,"ShelfCheckService还没有绑定");
	                    }
	                    break;
	                case STOP:
	                    if(checkBinder!=null){
	                        checkBinder.stopCheck();
	                    }else{
	                        LogUtil.logd(TAG,"ShelfCheckService还没有绑定");
	                    }
	                    break;
            }

            }
        }
    };
    /**
     * onServiceConnected casts the binder to CheckBinder, which works only because the service
     * runs in this process, and starts checking at once. onServiceDisconnected stops the check but
     * leaves checkBinder set.
     */
    private ServiceConnection connection=new ServiceConnection(){

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.logi(TAG,"onServiceDisconnected checkBinder");
            if(checkBinder!=null){
                checkBinder.stopCheck();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.logi(TAG,"onServiceConnected checkBinder");
            checkBinder=(ShelfCheckService.CheckBinder)service;
            checkBinder.startCheck();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(homeReceiver);
        unregisterReceiver(redDotReceiver);
        unbindService(connection);
        onDestory = true;
        cancelThread(versioncheck);
        cancelThread(haveRecommend);
        cancelThread(bindUser);
        if(onActivityListener!=null)
            onActivityListener.onActivityDestroy();
    }

    @Override
    public void onPause() {
        // onPause, onResume and onStop each forward to the listener after the framework call, so
        // the listener sees the activity already in that state.
        super.onPause();
        if(onActivityListener!=null)
            onActivityListener.onActivityPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(onActivityListener!=null)
            onActivityListener.onActivityResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(onActivityListener!=null)
            onActivityListener.onActivityStop();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(!onDestory){
            String content = (String) msg.obj;
            JSONObject json = JsonUtil.getJSONObject(content);
            switch (msg.what){
                case WHAT_VERSION_NEW:
                    LogUtil.logd("WHAT_VERSION_NEW", content);
                    // Only a reply whose result is true reaches openUpdateDialog, which also
                    // refreshes the stored check time.
                    if(JsonUtil.getBoolean(json, "result")) {
                        openUpdateDialog(json);
                    }
                    break;
                case WHAT_AD_SHOW:
                    LogUtil.logd("WHAT_AD_SHOW",content);
                    if(JsonUtil.getBoolean(json, "result")) {
                        // ad_exit becomes true only when result is true and message is exactly the
                        // text true; every other reply stores false.
                        if(json.has("message") && JsonUtil.getString(json, "message").equals("true")) {
                            ConfigService.saveValue("ad_exit",true);
                        }else{
                            ConfigService.saveValue("ad_exit",false);
                        }
                    }else{
                        ConfigService.saveValue("ad_exit",false);
                    }
                    break;
                case CHECK_REDAD_END_AD:
                    LogUtil.logd("CHECK_REDAD_END_AD",content);
                    if(JsonUtil.getBoolean(json, "result")) {
                        // Stores the message text as the read-end setting, or an empty string when
                        // result is false.
                        ConfigService.saveValue("ad_read_end",JsonUtil.getString(json, "message"));
                    }else{
                        ConfigService.saveValue("ad_read_end","");
                    }
                    break;
                case WHAT_TOP_ADVERTISE_SHOW:
                    LogUtil.logd("WHAT_TOP_ADVERTISE_SHOW",content);
                    // The condition is evaluated, but its block is empty, so this code changes
                    // nothing.
                    if(JsonUtil.getBoolean(json, "result") && json.has("message")
                            && JsonUtil.getString(json, "message").equals("true")) {
                    }
                    break;
                case WHAT_HAVE_RECOMMEND:
                    if(JsonUtil.getBoolean(json, "result")){
                        // The whole reply is parsed into RewardBean, which supplies the image for
                        // the dialog and the target used when it is confirmed.
                        final RewardBean bean = JsonUtil.JsonToBean(content, RewardBean.class);
                     final    GroomDialog dialog=new GroomDialog(com.solviro.reader.activity.home.HomeActivity.this,bean.getImageUrl());
                        dialog.setSureListener(new GroomDialog.SureListener() {
                            @Override
                            public void onSure() {
                                // Type 2 opens the book detail and type 4 opens the reader at the
                                // chapter; any other type opens nothing. In every case the user is
                                // bound to the link and the dialog is closed.
                                switch (bean.getType()){
                                    case 2:
                                        Intent intent = new Intent(com.solviro.reader.activity.home.HomeActivity.this,BookDetailActivity.class);
                                        intent.putExtra("bookId",bean.getBookId());
                                        startActivity(intent);
                                        break;
                                    case 4:
                                        Intent intentchapter = new Intent(com.solviro.reader.activity.home.HomeActivity.this, ReadActivity.class);
                                        intentchapter.putExtra("bookId",bean.getBookId());
                                        intentchapter.putExtra("chapterId",bean.getChapterId());
                                        intentchapter.putExtra("bookName",bean.getTitle());
                                        startActivity(intentchapter);
                                        break;
                                }
                                getBindUser(bean.getLinkId());
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Saves the check time. A current version below lowestVersionCode forces an update. A version
     * below versionCode gets a reminder whose interval doubles. Otherwise the counters reset.
     */
    public void openUpdateDialog(JSONObject json) {
        long currentTimeMillis = System.currentTimeMillis();
        ConfigService.saveValue("config_get_version_time_1",currentTimeMillis);
        int count = ConfigService.getIntValue("config_update_remind_count_1");
        Long remindTime = ConfigService.getLongValue("config_update_time_1");
        int version = JsonUtil.getInt(json,"versionCode");
        int lowestVerison = JsonUtil.getInt(json,"lowestVersionCode");
        int cVersion = ReaderApplication.getVersionCode();
        apkUrl = JsonUtil.getString(json, "apkUrl");
        if(cVersion<lowestVerison){//当前版本已不可用
            forceUpdateDialog("当前版本已不可用，请升级新版本。");
        }else if(cVersion<version){//需要提示更新
            // Reminders back off: starting from a stored count of 0, the count becomes 2 and then
            // doubles to 4, so the next reminder waits 4 hours. Later counts go 8, 16, 32, then
            // cap at 24 hours, because 32 is not below 24.
            if(currentTimeMillis>remindTime) {
                updateDialog(JsonUtil.getString(json, "message"));
                if(count<=0){
                    count = 2;
                }
                if(count<24){
                    count = count*2;//提示时间递增
                }else{
                    count = 24;
                }
                ConfigService.saveValue("config_update_remind_count_1",count);
                ConfigService.saveValue("config_update_time_1",(currentTimeMillis + (60 * 60 * 1000*count)));
            }
        }else{
            // The app is up to date, so the count returns to 0 and the remind time to now; a
            // future new version is then announced at once.
            ConfigService.saveValue("config_update_remind_count_1",0);
            ConfigService.saveValue("config_update_time_1",currentTimeMillis);
        }
    }

    /**
     * Shows nothing for an empty message. Otherwise it splits the text at ASCII or full-width
     * semicolons into lines, so a;b；c is shown as three lines. On Wi-Fi the download starts at
     * once; on mobile data it asks first; with neither connection, tapping update does nothing.
     */
    private void updateDialog(String message){
        if(!StringUtil.strIsNull(message)) {
            StringBuffer sb = new StringBuffer();
            message.replace(";","；");
            if (StringUtil.strNotNull(message)) {
                String[] messageStrings = message.replace(";","；").split("；");
                for (int i = 0; i < messageStrings.length; i++) {
                    sb.append(messageStrings[i]);
                    if(i < messageStrings.length - 1) {
                        sb.append("\n");
                    }
                }
            }
            AlertDialog.Builder  builder = new AlertDialog.Builder(this);
            builder.setPositiveButton("现在更新",  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ReaderApplication.getInstance().isWifiConnected()) {
                        downloadAPK(apkUrl);
                    } else if (ReaderApplication.getInstance().isMobileConnected()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadAPK(apkUrl);
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.setTitle("温馨提示");
                        builder.setMessage("您正在使用移动网络，确定现在下载吗？");
                        builder.show();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel,null);
            builder.setTitle(getString(R.string.find_new_version));
            builder.setMessage(sb.toString());
            builder.show();
        }
    }

    /**
     * Like updateDialog, but it cannot be cancelled. Declining the mobile-data prompt kills the
     * process, so the user either updates or leaves the app.
     */
    private void forceUpdateDialog(String message){
        if(!StringUtil.strIsNull(message)) {
            StringBuffer sb = new StringBuffer();
            message.replace(";","；");
            if (StringUtil.strNotNull(message)) {
                String[] messageStrings = message.replace(";","；").split("；");
                for (int i = 0; i < messageStrings.length; i++) {
                    sb.append(messageStrings[i]);
                    if(i < messageStrings.length - 1) {
                        sb.append("\n");
                    }
                }
            }
            AlertDialog.Builder  builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ReaderApplication.getInstance().isWifiConnected()) {
                        downloadAPK(apkUrl);
                    } else if (ReaderApplication.getInstance().isMobileConnected()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadAPK(apkUrl);
                            }
                        });
                        builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                        builder.setTitle("温馨提示");
                        builder.setMessage("您正在使用移动网络，确定现在下载吗？");
                        builder.show();
                    }
                }
            });
            builder.setNegativeButton("退出",  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This listener is set only on the negative button, so which is always
                    // BUTTON_NEGATIVE here.
                    switch (which){
                        case DialogInterface.BUTTON_NEGATIVE:
                            // Resetting the check time to 0 makes initSyncThread treat the next
                            // start as a first run. The home screen is launched before the process
                            // is killed, so the user lands on the launcher.
                            ConfigService.saveValue("config_get_version_time_1",0L);
                            Intent intent = new Intent("android.intent.action.MAIN");
                            intent.addCategory("android.intent.category.HOME");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            android.os.Process.killProcess(android.os.Process.myPid());
                            break;
                    }
                }
            });
            builder.setTitle(getString(R.string.find_new_version));
            builder.setMessage(sb.toString());
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * The download goes to the user's SD card path. A new manager is created only when no earlier
     * download is still in its task.
     */
    private void downloadAPK(String apkUrl) {
        String path = ReaderApplication.getInstance().getUserSdCardPath();
        if (apkDownloadManager != null && apkDownloadManager.isInTask) {
            Toast.makeText(ReaderApplication.getContext(), "下载任务正在后台进行中", Toast.LENGTH_SHORT).show();
        } else {
            apkDownloadManager = new APKDownloadManager(com.solviro.reader.activity.home.HomeActivity.this,apkUrl,path);
            apkDownloadManager.download();
        }
    }

    @Override
    public void clickItem(int index, View view) {
        tabLayout.setTabSelected(index);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < list.size(); i++) {
            if (index != i)
                fragmentTransaction.hide(list.get(i));
        }
        fragmentTransaction.show(list.get(index));
        fragmentTransaction.commitAllowingStateLoss();
        if (list.get(index) == mineFragment)
            mineFragment.syncUserInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed and has no effect.
        if(keyCode==KeyEvent.KEYCODE_MENU){
            return true;
        }else if(keyCode==KeyEvent.KEYCODE_BACK) {
            // The fragment of the current tab gets the back press first; if its onBack returns
            // true, the press ends here.
            Fragment fragment = list.get(tabLayout.getTabSelected());
            if (fragment instanceof BaseNetListFragment) {
                BaseNetListFragment baseFragment = (BaseNetListFragment) fragment;
                if (baseFragment.onBack())
                    return true;
            }else if(fragment instanceof ShelfFragment){
                ShelfFragment baseFragment = (ShelfFragment) fragment;
                if (baseFragment.onBack())
                    return true;
            }

            // While ChapterDownloadService is running, a dialog asks whether to wait. Choosing not
            // to wait finishes the activity, tells the analytics agent the process is ending, and
            // exits the JVM.
            if (isDownloadServiceRunning()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton("等待下载完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setNegativeButton("不等了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        MobclickAgent.onKillProcess(com.solviro.reader.activity.home.HomeActivity.this); //退出程序时结束统计
                        System.exit(0);
                    }
                });
                builder.setTitle(getString(R.string.dialog_title_friendly));
                builder.setMessage("下载任务进行中，您要等待下载完成吗？");
                builder.show();
            } else {
                // Double press to exit: the first press, or any press more than 2000 ms after the
                // last toast, shows the toast and is consumed. Example: presses at t and t+1500 ms
                // finish the activity, while a second press at t+2500 ms shows the toast again.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(ReaderApplication.getContext(), "再按一次退出程序",
                            Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                    return true;
                } else {
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void cancelThread(StringSyncThread thread) {
        if(thread != null){
            thread.cancel(true);
        }
    }

    @Override
    protected void onAppToBack() {
        LogUtil.logd(TAG,"onAppToBack");
        super.onAppToBack();
        //后台停止刷新通知
        if(ShelfCheckService.isBind&&checkBinder!=null){
            checkBinder.stopCheck();
        }
    }

    @Override
    protected void onBackToApp() {
        LogUtil.logd(TAG,"onBackToApp");
        super.onBackToApp();
        //前台启动刷新通知
        if(ShelfCheckService.isBind&&checkBinder!=null){
            checkBinder.restartCheck();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE_LOGIN:
                if(resultCode==1){
                    if(newIntent!=null){
                        handleScheme(newIntent);
                        newIntent = null;
                    }else {
                        handleScheme(getIntent());
                    }
                }else{
                    Toast.makeText(this,"登录失败",Toast.LENGTH_SHORT).show();
                }
            break;
        }
    }

    /**
     * Scans up to 200 running services and compares class names with ChapterDownloadService; an
     * empty list gives false.
     */
    public boolean isDownloadServiceRunning() {
        boolean running = false;
        ActivityManager manager = (ActivityManager)
                getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager.getRunningServices(200);

        if (runningServiceInfos.size() > 0) {
            for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
                if (serviceInfo.service.getClassName().equals(ChapterDownloadService.class.getName())) {
                    running = true;
                    break;
                }
            }
        }
        return running;
    }

    /**
     * Kept in a field so the delayed runnable in DiscoverGuideView can show the guide it built.
     */
    Guide guide;

    /**
     * Builds an overlay that highlights layout_discover_discount inside rootView, with the
     * DiscoverComp component and outside touches blocked. It is shown 500 ms later by posting to
     * the target view.
     */
    private void DiscoverGuideView(){
        GuideBuilder buidler = new GuideBuilder();
        View guideDiscover =rootView.findViewById(R.id.layout_discover_discount);
        buidler.setTargetView(guideDiscover)
                .setAlpha(220)
                .setHighTargetCorner(30)
                .setHighTargetPadding(-20)
                .setHighTargetPaddingTop(100)
                .setHighTargetPaddingBottom(100)
                .setOverlayTarget(false)
                .setOutsideTouchable(false)
                .setHighTargetGraphStyle(0);
        buidler.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
            }
        });
        buidler.setOnMaskClickListener(new GuideBuilder.OnMaskClickListener() {
            @Override
            public void onMaskClick() {
            }
        });
        buidler.addComponent(new DiscoverComp());
        guide = buidler.createGuide();
        guide.setShouldCheckLocInWindow(true);
        guideDiscover.postDelayed(new Runnable() {
            @Override
            public void run() {

                guide.show(HomeActivity.this);
            }
        },500);
    }

    /**
     * Callbacks forwarded from the matching lifecycle methods, each after the framework call;
     * onActivityDestroy comes after receivers, service and threads are released.
     */
    public static interface OnActivityListener {
        public void onActivityDestroy();
        public void onActivityPause();
        public void onActivityResume();
        public void onActivityStop();
    }
}
