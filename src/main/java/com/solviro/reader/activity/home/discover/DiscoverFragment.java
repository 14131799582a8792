/*
 * Builds the discover screen: a sign-in entry with status text and a red dot, an advertisement
 * carousel hosted as a child fragment, and entries that open other activities. Two background
 * requests, sign-in status and the advertisement shelf, post their raw responses to the shared
 * handler. handleMessage updates the views and stores a red-dot count for each request kind; the
 * sum of the two counts decides whether the discover red dot is shown. The advertisement response
 * is compared with the copy cached from the previous fetch, so only changed content raises the
 * dot. A broadcast receiver resets or refreshes sign-in state on logout or login; it is registered
 * when the view is created and unregistered in onDestroy.
 */
package com.solviro.reader.activity.home.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.common.CookieManger;
import com.solviro.reader.activity.home.comic.ComicActivity;
import com.solviro.reader.activity.home.monthly.MonthlyActivity;
import com.solviro.reader.activity.lottery.LotteryActivity;
import com.solviro.reader.activity.lottery.authorTask.AuthorTaskActivity;
import com.solviro.reader.activity.lottery.discount.DiscountActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.dic.EnumRedDotType;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.util.ActivityJumpUtils;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.RedDotUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;

/**
 * 发现页面
 */
public class DiscoverFragment extends BaseNetListFragment implements View.OnClickListener,
        DiscoverAdvertiseFragment.OnDiscoverClickListener {

    private static final String TAG = "DiscoverFragment";

    /**
     * Request code for the sign-in page; when that page returns, onActivityResult requests the
     * sign-in status again.
     */
    private static final int REQUEST_CODE_SIN_IN = 0x1069;

    /**
     * These what codes tell handleMessage which of the two requests a response belongs to, and
     * which stored red-dot count to overwrite.
     */
    private static final int WHAT_SIGN_IN_CHECK = 0x1068;
    private static final int WHAT_ADVERTISE = 0x106A;

    private View rootView;

    /**
     * Hosts the carousel. It is reused from the child fragment manager when one is already
     * attached, and it reports slide clicks back to this fragment.
     */
    private DiscoverAdvertiseFragment advertiseFragment;
    // 签到和礼遇
    private View layout_signIn;
    private TextView textView_signIn;
    // 广告
    private View layout_advertisement;
    // 折扣
    private View layout_discount;
    // 作家任务
    private View layout_authorTask;
    // 看漫画
    private View layout_comic;
    // 包月
    private View layout_monthly;

    // 每一种动作都有小红点提示
    // 签到
    private View redDot_signIn;
    private View redDot_bale;
    private View redDot_authorTask;

    /**
     * Each sync call replaces the reference, and onDestroy cancels both requests.
     */
    private StringSyncThread signInCheckThread;
    private StringSyncThread advertisementThread;

    // Latest red dot count from each kind of message
    private int signInRedDotCount;
    /**
     * Each count is 0 or 1. It is set from the per-message count in handleMessage; only the
     * sign-in count is also reset, to 0, on logout.
     */
    private int adRedDotCount;

    private View openComic;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_discover, container, false);

        View toolBar = rootView.findViewById(R.id.toolbar);
        // Sets the toolbar title to the screen's name.
        setToolBarHeight(rootView, toolBar, "发现");

        layout_signIn = rootView.findViewById(R.id.layout_discover_sign_in);
        textView_signIn = (TextView) rootView.findViewById(R.id.textView_discover_sign_in);
        layout_advertisement = rootView.findViewById(R.id.layout_discover_advertisement);

        layout_discount = rootView.findViewById(R.id.layout_discover_discount);
        layout_authorTask = rootView.findViewById(R.id.layout_discover_authorTask);
        layout_comic = rootView.findViewById(R.id.layout_discover_comic);
        layout_monthly = rootView.findViewById(R.id.layout_discover_monthly);

        // Looked up first so that a child fragment already restored by the manager is not added a
        // second time. commitAllowingStateLoss lets the commit go ahead even after state has been
        // saved.
        advertiseFragment = (DiscoverAdvertiseFragment) getChildFragmentManager().findFragmentById(R.id.discover_advertise_fragment);
        if (advertiseFragment == null) {
            advertiseFragment = new DiscoverAdvertiseFragment();
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.discover_advertise_fragment, advertiseFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        // Set on every view creation, for a reused instance as well as a new one.
        advertiseFragment.setOnDiscoverClickListener(this);

        redDot_signIn = rootView.findViewById(R.id.imageView_discover_red_dot_sign);
        redDot_bale = rootView.findViewById(R.id.imageView_discover_red_dot_bale);
        redDot_authorTask = rootView.findViewById(R.id.imageView_discover_red_dot_task);

        // 签到和礼遇
        layout_signIn.setOnClickListener(this);

        // 活动链接
        layout_discount.setOnClickListener(this);
        layout_authorTask.setOnClickListener(this);
        layout_comic.setOnClickListener(this);
        layout_monthly.setOnClickListener(this);

        // Both requests start as soon as the view exists; their results arrive later through
        // handleMessage.
        syncSignInInfo();
        syncAdvertisement();

        // 注册本地通知
        getActivity().registerReceiver(localReceiver, new IntentFilter("local_notify"));

        return rootView;
    }

    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0. Types that getEnum cannot map give null and are ignored.
            int typeInt = intent.getIntExtra("type", 0);
            EnumLocalTType type = EnumLocalTType.getEnum(typeInt);
            if (type != null) {
                switch (type) {
                    // Logout clears the sign-in state locally without any request. The discover
                    // dot is hidden only when the ad count is also zero, matching the sum rule in
                    // handleMessage.
                    case LOGOUT:
                        // 退出登录
                        textView_signIn.setText(R.string.sign_in);
                        redDot_signIn.setVisibility(View.GONE);
                        signInRedDotCount = 0;
                        if (adRedDotCount == 0)
                            RedDotUtils.setRedDotStatus(EnumRedDotType.DISCOVER_HIDE);
                        break;
                    case LOGIN:
                        // 登录
                        syncSignInInfo();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests. handleMessage also returns early once onDestory is set, so
        // late responses do not touch the views.
        cancelThread(signInCheckThread);
        cancelThread(advertisementThread);

        getActivity().unregisterReceiver(localReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SIN_IN:
                // 签到回调
                syncSignInInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Receives the first shelf's book list, which was already checked to be non-empty.
     */
    private void initAdFragment(JSONArray jsonAry) {
        advertiseFragment.setData(jsonAry);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Stops after destruction so that no view or red-dot state is changed.
        if (onDestory) return false;

        // Counted for this message only; the counts kept for each message kind together decide the
        // discover red dot.
        int redDotCount = 0;
        // The raw response string is parsed here and, for advertisements, also compared with and
        // stored in the cache.
        String str = (String) msg.obj;
        JSONObject json = JsonUtil.getJSONObject(str);

        String message = JsonUtil.getString(json, "message");
        String code = JsonUtil.getString(json, "code");
        switch (msg.what) {
            case WHAT_SIGN_IN_CHECK:
                // signed代表今天是否已签到
                boolean signedBoolean = JsonUtil.getBoolean(json, "signed");
                if (signedBoolean) {
                    // 已签到
                    textView_signIn.setText(R.string.already_sign_in);
                    redDot_signIn.setVisibility(View.GONE);
                } else {
                    // 未签到
                    textView_signIn.setText(R.string.sign_in);
                    // Not signed in today: the dot shows and this message counts one.
                    redDot_signIn.setVisibility(View.VISIBLE);
                    redDotCount++;
                }
                break;
            case WHAT_ADVERTISE:
                LogUtil.logd("DiscoverFragment", "---->发现的广告=" + json);
                boolean resultBoolean = JsonUtil.getBoolean(json, "result");
                // A false result hides the advertisement area and leaves the cache untouched.
                if (resultBoolean) {
                    JSONArray jsonAry = JsonUtil.getJSONArray(json, "data");

                    if (jsonAry != null && jsonAry.length() > 0) {
                        // Only the first shelf in "data" is used; any further shelves are ignored.
                        JSONObject shelfObject = JsonUtil.getJSONObject(jsonAry, 0);
                        BaseShelf shelf = new BaseShelf(shelfObject);
                        JSONArray bookArray = shelf.list;

                        if (bookArray != null && bookArray.length() > 0) {
                            layout_advertisement.setVisibility(View.VISIBLE);

                            // 添加数据
                            initAdFragment(bookArray);

                            // 根据新的数据来判断是否存在小红点
                            String cacheString = StringHelper.loadCacheString(getAdUrl());
                            // The whole raw string is compared, so a change in any field of the
                            // response, even one not shown, counts as new and raises the dot.
                            if (!str.equals(cacheString)) {
                                redDotCount++;

                                // 说明当前接口返回数据和上次获取的不相同,需要删除之前的缓存
                                StringHelper.deleteCache(getAdUrl());
                            }
                        } else {
                            // 设置不显示
                            layout_advertisement.setVisibility(View.GONE);
                        }
                    } else {
                        // 设置不显示
                        layout_advertisement.setVisibility(View.GONE);
                    }
                    // Stored whenever the result is true, even when the shelf is empty, so the
                    // next fetch is compared with this response.
                    StringHelper.saveCacheString(str, getAdUrl());
                } else {
                    layout_advertisement.setVisibility(View.GONE);
                }
                break;
        }

        // Only this kind's count is overwritten; the other keeps its last value. For example,
        // sign-in 1 and ad 0 shows the dot; after signing in, the refresh sets sign-in to 0, the
        // sum becomes 0 and the dot is hidden.
        if (msg.what == WHAT_SIGN_IN_CHECK) {
            signInRedDotCount = redDotCount;
        } else if (msg.what == WHAT_ADVERTISE) {
            adRedDotCount = redDotCount;
        }

        if (signInRedDotCount + adRedDotCount > 0) {
            RedDotUtils.setRedDotStatus(EnumRedDotType.DISCOVER_SHOW);
        } else {
            RedDotUtils.setRedDotStatus(EnumRedDotType.DISCOVER_HIDE);
        }
        // The base handler also receives the message after the views are updated.
        return super.handleMessage(msg);
    }

    @Override
    public String getRelUrl() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_discover_sign_in:
                // 签到和礼遇
                if (ReaderApplication.getInstance().userIsLogin()) {
                    Intent intent = new Intent();
                    intent.putExtra("loadUrl", Constants.ANDROID_URL_SIGN_IN);
                    intent.putExtra("title", getResources().getString(R.string.sign_in));
                    intent.setClass(getActivity(), LotteryActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SIN_IN);
                } else {
                    LemonToast.showToast(R.string.login_before_sign_in);
                    ReaderApplication.getInstance().logout(true);
                }
                break;
            case R.id.layout_discover_discount:
                // 折扣界面
                startActivity(new Intent(getActivity(), DiscountActivity.class));
                break;
            case R.id.layout_discover_authorTask:
                // 作家任务
                startActivity(new Intent(getActivity(), AuthorTaskActivity.class));
                break;
            case R.id.layout_discover_comic:
                // 看漫画
                startActivity(new Intent(getActivity(), ComicActivity.class));
                break;
            case R.id.layout_discover_monthly:
                // 包月
                startActivity(new Intent(getActivity(), MonthlyActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 获取签到信息
     */
    public void syncSignInInfo() {
        // When not logged in, only the discover dot is hidden; no request is made and
        // signInRedDotCount is not changed.
        if (!isLogin()) {
            // 未登录时隐藏小红点
            RedDotUtils.setRedDotStatus(EnumRedDotType.DISCOVER_HIDE);
        } else {
            // The result is posted to the shared handler tagged with WHAT_SIGN_IN_CHECK.
            signInCheckThread = new StringSyncThread(handler, "/signed", WHAT_SIGN_IN_CHECK);
            signInCheckThread.execute(new EnumMethodType[0]);
        }
    }

    /**
     * 获取签到信息(Retrofit)
     */
    public void syncSignInInfo2() {
        // Same login check as syncSignInInfo, but the request goes through Retrofit. The response
        // body is only printed, so views and red-dot counts stay as they are.
        if (!isLogin()) {
            // 未登录时隐藏小红点
            RedDotUtils.setRedDotStatus(EnumRedDotType.DISCOVER_HIDE);
        } else {
            // The cookie jar attaches cookies handled by CookieManger to this client's requests.
            OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).
                    cookieJar(new CookieManger(getContext())).build();

            // Retrofit requires a base URL ending in "/"; the relative path "signed" in
            // SignInCheckBiz is resolved against it.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.ANDROID_REQUEST_URL + "/")
                    .client(okHttpClient)
                    .build();
            SignInCheckBiz signInCheckBiz = retrofit.create(SignInCheckBiz.class);
            Call<ResponseBody> call = signInCheckBiz.getSignInInfo();
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        System.out.println("--->结果=" + response.body().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
    }

    /**
     * 创建Retrofit网络请求类
     */
    public interface SignInCheckBiz {
        @GET("signed")
        Call<ResponseBody> getSignInInfo();
    }

    public void syncAdvertisement() {
        // The same getAdUrl value is the cache key in handleMessage, so the request and the cache
        // comparison must both use it.
        advertisementThread = new StringSyncThread(handler, getAdUrl(), WHAT_ADVERTISE);
        advertisementThread.execute(new EnumMethodType[0]);
    }

    public String getAdUrl() {
        String s;
        // The shelf is chosen by Constants.SITE_TYPE; any site type not listed falls to the
        // default shelf.
        switch (Constants.SITE_TYPE) {
            case LEMON:
                s = "/recommend/shelfs?shelfs=APP_DISCOVER_ADVERTISE_SOLVIRO";
                break;
            case RUO_CHU:
                s = "/recommend/shelfs?shelfs=APP_DISCOVER_ADVERTISE_RUOCHU";
                break;
            case RUO_XIA:
                s = "/recommend/shelfs?shelfs=APP_DISCOVER_ADVERTISE_RUOXIA";
                break;
            case ZHANG_WEN:
                s = "/recommend/shelfs?shelfs=APP_DISCOVER_ADVERTISE_ZHANGWEN";
                break;
            default:
                s = "/recommend/shelfs?shelfs=APP_TOP_ADVERTISE_SOLVIRO";
                break;
        }
        return s;
    }

    @Override
    public void onClickBook(int bookId) {
        openBook(bookId);
    }

    @Override
    public void onClickURL(String url, String title) {
        showWeb(url, title);
    }

    @Override
    public void onClickDownloadURL(String apkUrl, String title) {
        downLoadApk(apkUrl);
    }

    @Override
    public void onClickActivity(String activityName) {
        // The name is the slide's content string, which contained "Activity" when the carousel
        // routed the click here.
        ActivityJumpUtils.activityJump(getActivity(), activityName, null);
    }
}
