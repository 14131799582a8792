/*
 * Shows a list of book bundle packages under a web header page, and runs the purchase flow for a
 * chosen package. The header WebView loads first with an RSA-encrypted key; only when that page
 * finishes is the list adapter built and the first list request sent. Links tapped in the header
 * are routed to native screens by myShouldOverrideUrlLoading. Every network reply comes back
 * through handleMessage, keyed by its what code. Buying runs in order: request coupons, show
 * BaleBuyDialog (optionally via the coupon popup), then send the buy request. The package and
 * coupon fields carry state from one step to the next.
 */
package com.solviro.reader.activity.lottery.discount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.bookLibrary.BookLibraryActivity;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.bookhistory.BookHistoryActivity;
import com.solviro.reader.activity.common.WebActivity;
import com.solviro.reader.activity.home.mine.chat.AutoChatActivity;
import com.solviro.reader.activity.home.sort.SortActivity;
import com.solviro.reader.activity.lottery.LotteryActivity;
import com.solviro.reader.activity.setting.ConfigActivity;
import com.solviro.reader.activity.setting.FAQActivity;
import com.solviro.reader.activity.setting.FeedbackActivity;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.activity.setting.detail.DealCheckActivity;
import com.solviro.reader.activity.setting.detail.OrderCheckActivity;
import com.solviro.reader.activity.userinfo.BindPhoneActivity;
import com.solviro.reader.activity.userinfo.PasswordActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.dic.EnumServiceType;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.RSACodeHelper;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description：组合套餐
 */
public class DiscountFragment extends BaseNetListFragment implements RecyclerViewAdapterDiscount.OnBookClickListener,RecyclerViewAdapterDiscount.OnBuyClickListener,ErrorView.IErrorViewListener
        ,RecyclerViewAdapterDiscount.OnClickDetailListener,RecyclerViewAdapterDiscount.OnClickCouponListener, BaleBuyDialog.IBaleDialogListener, View.OnClickListener {


    /**
     * The what codes WHAT_GET_DISCOUNT, WHAT_BUY and WHAT_COUPON are given to each
     * StringSyncThread, and handleMessage switches on them to know which request a reply belongs
     * to.
     */
    private static final int WHAT_GET_DISCOUNT = 1210;
    private Activity context;
    private View rootView;
    private View emptyView;
    private ErrorView errorView;
    /**
     * Rows shown by the adapter. The same instance is handed to RecyclerViewAdapterDiscount, so it
     * is changed in place and each change is followed by notifyDataSetChanged.
     */
    private List<JSONObject> list = new ArrayList<JSONObject>();
    private RecyclerViewAdapterDiscount adapterDiscount;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Updated on every scroll from findLastVisibleItemPosition and compared with the adapter's
     * item count to detect that the end of the list is visible.
     */
    private double lastVisibleItem;
    /**
     * Incremented each time the scroll listener starts a further load.
     */
    private int pageNo = 1;
    private static final int PAGE_SIZE = 2;
    /**
     * Set true when a list request starts and cleared in handleMessage on any reply. While true,
     * the scroll listener starts no further load.
     */
    private boolean isLoading = false;
    /**
     * Decides in the scroll listener whether reaching the end starts another load or only sets the
     * footer to its loaded state.
     */
    private boolean hasNextPage = false;
    /**
     * TYPE_REFRESH and TYPE_ADD travel as msg.arg1 of the list reply. A refresh clears the list
     * before adding items, while an add appends.
     */
    private static final int TYPE_REFRESH = 1213;
    private static final int TYPE_ADD = 1214;
    private View headerViewWeb;
    private WebView webView;
    /**
     * Holds the most recent request only; each new request overwrites it, and onDestroy cancels
     * whichever one it refers to.
     */
    private StringSyncThread thread;
    private BaleBuyDialog baleBuyDialog;
    private static final int WHAT_BUY = 1211;
    private ProgressDialog progressDialog;
    /**
     * Starts as the "baleId" intent extra, so the list can scroll to that package. onClickBuy
     * later overwrites it with the package being bought, and buy uses that value.
     */
    private int baleId;
    private int balePriceId;
    private static final int WHAT_COUPON = 1212;
    private PopupWindow popup_coupon;
    private View pop_couponView;
    private ListView listView_coupon;
    private ListAdapterCoupon adapter;
    private List<JSONObject> couponList;
    private ImageView imageView_couponCancel;
    private TextView textView_couponOk;
    /**
     * Id of the coupon to apply. It is set to the first coupon when the coupon reply arrives and
     * replaced when the popup's OK is pressed. buy adds a cardId parameter only when it is
     * non-zero.
     */
    private int couponId;
    private String priceNew;
    private String baleName;
    /**
     * Number of days from the package; 30000 or more is worded as a permanent purchase in the
     * dialog title.
     */
    private int effectiveDate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so the web link handler can start activities from inside the WebViewClient
        // callback.
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_discount,container,false);
        emptyView = rootView.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_discount);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Inflated with no parent because the adapter, not this layout, places it; it becomes the
        // list's header row in onPageFinished.
        headerViewWeb = LayoutInflater.from(getContext()).inflate(R.layout.list_item_discount_header_web, null);
        webView = (WebView) headerViewWeb.findViewById(R.id.webView_discount);

        ReaderApplication instance = ReaderApplication.getInstance();
        //获取手机的识别码
        String deviceid = instance.getDeviceInfo();
        //获取用户的userId
        int myUserId = instance.getMyUserId();
        //加密
        RSACodeHelper rsa = new RSACodeHelper();
        //初始化秘钥对
        rsa.initKey();
        // The plain text is userId and device id joined by '#', e.g. user 42 on device "abc" gives
        // "42#abc" before encryption. The result is sent as the key parameter of the header URL.
        String encrypt = rsa.encrypt(myUserId + "#" + deviceid);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(false);// 不保存表单数据
        webSettings.setSavePassword(false);// 不保存密码
        webSettings.setAllowFileAccess(false);// 不允许访问文件
        // The two file-URL setters exist only from API 16, hence the version guard.
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccessFromFileURLs(false);// 不允许访问文件夹
            webSettings.setAllowUniversalAccessFromFileURLs(false);// 不允许跨域访问
        }
        if (Build.VERSION.SDK_INT < 17) {// 移除系统默认注入的JS接口
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        //设置webview本身处理web请求
        webView.setWebViewClient(new WebViewClient() {

            // Every navigation inside the header page is handed to the routing method. It returns
            // true for any non-null URL, so the WebView itself never navigates.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return myShouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The adapter is built only here, so adapterDiscount stays null until the header
                // page finishes. getDiscountData dereferences it, which is why clickRefresh is
                // called last. Each time this callback fires, a new adapter replaces the old one
                // and the list reloads.
                adapterDiscount = new RecyclerViewAdapterDiscount(getActivity(), list,true);
                adapterDiscount.setHeaderViewWeb(headerViewWeb);
                recyclerView.setAdapter(adapterDiscount);
                adapterDiscount.notifyDataSetChanged();
                adapterDiscount.setOnBookClickListener(DiscountFragment.this);
                adapterDiscount.setOnBuyClickListener(DiscountFragment.this);
                adapterDiscount.setOnClickDetailListener(DiscountFragment.this);
                adapterDiscount.setOnClickCouponListener(DiscountFragment.this);
                clickRefresh();
            }
        });
        //设置WebChromeClient类
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Pass-through; progress is not shown anywhere.
                super.onProgressChanged(view, newProgress);
            }
        });

        //加载头部页面
        webView.loadUrl(Constants.ANDROID_URL_BALE_HEADER + "?key=" + encrypt);

        // Registers the loading view with the base fragment; loading() shows it, and disLoading()
        // in handleMessage hides it.
        setLoadingView(rootView);
        errorView = (ErrorView) rootView.findViewById(R.id.error_view);
        errorView.setListener(this);

        //优惠券的popwindow
        pop_couponView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_coupon_list, null);
        listView_coupon = (ListView) pop_couponView.findViewById(R.id.listView_coupon);

        // Full screen width, height wrapping the coupon list, shown from the bottom with the
        // bottom slide animation.
        popup_coupon = new PopupWindow(pop_couponView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popup_coupon.setAnimationStyle(R.style.anim_bottom_popwindow);

        // The ColorDrawable set a few lines below replaces this one. Either way the popup has a
        // background, which the existing comment ties to outside-tap dismissal.
        popup_coupon.setBackgroundDrawable(new BitmapDrawable());// 不设置setBackgroundDrawable，无法点击外部收缩框
        popup_coupon.setFocusable(true);// 使其聚集
        popup_coupon.setOutsideTouchable(true);// 设置允许在外点击消失
        popup_coupon.setTouchable(true);
        popup_coupon.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));//黑色半透明


        // Any dismissal (cancel, OK or an outside tap) shows the purchase dialog again, because
        // onClickCoupon hid it before opening the popup.
        popup_coupon.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (baleBuyDialog != null) {
                    baleBuyDialog.show();
                }
            }
        });

        imageView_couponCancel = (ImageView) pop_couponView.findViewById(R.id.imageView_coupon_cancel);
        imageView_couponCancel.setOnClickListener(this);
        textView_couponOk = (TextView) pop_couponView.findViewById(R.id.textView_coupon_ok);
        textView_couponOk.setOnClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Starts a further load only when scrolling has stopped, the adapter exists, the
                // last adapter position is visible and no request is running. For example, with 5
                // adapter items it fires when lastVisibleItem is 4.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && adapterDiscount != null
                        && lastVisibleItem + 1 == adapterDiscount.getItemCount()
                        && !isLoading) {

                    if (hasNextPage) {
                        pageNo++;
                        getDiscountData(TYPE_ADD);
                        adapterDiscount.setFooterState(RecyclerViewAdapterDiscount.STATE_LOADING);
                    } else {
                        adapterDiscount.setFooterState(RecyclerViewAdapterDiscount.STATE_LOADED);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });

        Intent intent = getActivity().getIntent();
        // Defaults to 0 when the extra is missing.
        baleId = intent.getIntExtra("baleId", 0);

        loading();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The login screen started by onCouponClick returns here; only result code 1 continues
            // to the exchange page.
            case REQUEST_CODE_LOGIN_EXCHANGE:
                if (resultCode == 1) {
                    //登录返回
                    toExchange();
                }
                break;
        }
    }

    /**
     * Request code tying the login round trip in onCouponClick to onActivityResult.
     */
    private static final int REQUEST_CODE_LOGIN_EXCHANGE = 1874;

    /**
     * Maps header-page URLs to native screens; the first matching branch wins. It returns true for
     * every non-null URL, because the final else opens anything unmatched in LotteryActivity, and
     * false only for null.
     */
    public boolean myShouldOverrideUrlLoading(WebView view, String url){
        boolean isOver = false;
        if (url != null) {
            // A URL such as ".../book/123" splits into a second piece "123", which str2Int turns
            // into 123. Without "book/" there is no second piece and id stays 0.
            String[] strs = url.split("book/");
            int id = 0;
            if (strs != null && strs.length >= 2) {
                String str = strs[1];
                id = StringUtil.str2Int(str);
            }

            // A non-zero id takes priority over all the path checks below.
            if (id != 0) {
                //跳转到BookDetailActivity
                Intent intent = new Intent(context, BookDetailActivity.class);
                intent.putExtra("bookId", id);
                context.startActivity(intent);
                isOver = true;
            }else if (url.contains("/package") || url.contains("/baleActivity")){
                //跳转到DiscountActivity
                Intent intent = new Intent(context, DiscountActivity.class);
                context.startActivity(intent);
                isOver = true;
            }else if (url.contains("/orderActivity")){
                // Order, deal and money pages require a login. Without one, a toast is shown and
                // the user is logged out through logout(true), yet the URL still counts as
                // handled.
                if (ReaderApplication.getInstance().userIsLogin()){
                    //跳转到OrderCheckActivity
                    final Intent intent1 = new Intent(context, MoneyActivity.class);
                    final Intent intent2 = new Intent(context, OrderCheckActivity.class);
                    // startActivities stacks MoneyActivity beneath OrderCheckActivity, so pressing
                    // back from the order screen lands on the money screen.
                    Intent[] intents = {intent1,intent2};
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivities(intents);
                }else {
                    Toast.makeText(context,R.string.login_before_to_recharge,Toast.LENGTH_SHORT).show();
                    ReaderApplication.getInstance().logout(true);
                }
                isOver = true;
            }else if (url.contains("/dealActivity")){
                if (ReaderApplication.getInstance().userIsLogin()){
                    //跳转到DealCheckActivity
                    final Intent intent1 = new Intent(context, MoneyActivity.class);
                    // Same two-screen stack as the order branch, with DealCheckActivity on top.
                    final Intent intent2 = new Intent(context, DealCheckActivity.class);
                    Intent[] intents = {intent1,intent2};
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivities(intents);
                }else {
                    Toast.makeText(context,R.string.login_before_to_recharge,Toast.LENGTH_SHORT).show();
                    ReaderApplication.getInstance().logout(true);
                }

                isOver = true;
            }else if (url.contains("/moneyActivity")){
                if (ReaderApplication.getInstance().userIsLogin()){
                    //跳转到MoneyActivity
                    final Intent intent = new Intent(context, MoneyActivity.class);
                    context.startActivity(intent);
                }else {
                    Toast.makeText(context,R.string.login_before_to_recharge,Toast.LENGTH_SHORT).show();
                    ReaderApplication.getInstance().logout(true);
                }
                isOver = true;
            }else if (url.contains("/historyActivity")){
                //跳转到BookHistoryActivity
                Intent intent = new Intent(context, BookHistoryActivity.class);
                context.startActivity(intent);
                isOver = true;
            }else if (url.contains("/questionActivity")){
                //跳转到公共faq
                Intent intent = new Intent(context, FAQActivity.class);
                context.startActivity(intent);
                isOver = true;
            }else if (url.contains("/feedbackActivity")){
                //跳转到feedback
                Intent intent = new Intent(context, FeedbackActivity.class);
                context.startActivity(intent);
                isOver = true;
            }else if (url.contains("/searchActivity")){
                //跳转到sort和book分类
                Intent intent = new Intent(context, SortActivity.class);
                context.startActivity(intent);
                isOver = true;
            }else if (url.contains("/libraryActivity")){
                //跳转到书库BookLibraryActivity
                Intent intent = new Intent(context, BookLibraryActivity.class);
                context.startActivity(intent);
                isOver = true;
            }else if (url.contains("/settingActivity")){
                //跳转到设置页面
                Intent intent = new Intent(context, ConfigActivity.class);
                context.startActivity(intent);
                isOver = true;
            }else if (url.contains("/autoChatActivity")){
                //跳转到AutoChatActivity
                Intent intent = new Intent(context, AutoChatActivity.class);
                context.startActivity(intent);
                isOver = true;
            }else if (url.contains("/bindPhoneActivity")){
                //跳转到绑定手机页面
                Intent intent = new Intent(context, BindPhoneActivity.class);
                context.startActivity(intent);
                isOver = true;
            }else if (url.contains("/passwordActivity")){
                //跳转到密码设置
                Intent intent = new Intent(context, PasswordActivity.class);
                context.startActivity(intent);
                isOver = true;
            }else {
                // Fallback: the URL is opened in LotteryActivity. Only the bundle-rules URL also
                // gets the title "活动规则" (activity rules).
                Intent intent = new Intent(context, LotteryActivity.class);
                intent.putExtra("loadUrl",url);
                if (Constants.ANDROID_URL_BOOK_BALE_DESC.equals(url)){

                    intent.putExtra("title","活动规则");
                }
                context.startActivity(intent);
                isOver = true;
            }
        }
        return isOver;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the pending request and removes dialogs and the WebView so nothing outlives the
        // fragment.
        cancelThread(thread);
        if ((progressDialog != null)) {
            progressDialog.dismiss();
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public String getRelUrl() {
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Replies arriving after destruction are ignored; onDestory is a flag of the base
        // fragment.
        if (onDestory) {
            return false;
        }

        // These steps run for every reply, whichever request it answers: the progress dialog
        // closes, the loading view hides and isLoading clears.
        if ((progressDialog != null)) {
            progressDialog.dismiss();
        }
        disLoading();
        isLoading = false;

        // All replies are JSON strings in msg.obj; code and message are read once here and used by
        // each branch's failure handling.
        String responseStr = (String) msg.obj;
        JSONObject jo = JsonUtil.getJSONObject(responseStr);
        String code = JsonUtil.getString(jo, "code");
        String message = JsonUtil.getString(jo, "message");

        switch (msg.what) {
            case WHAT_GET_DISCOUNT:
                boolean result = JsonUtil.getBoolean(jo, "result");
                if (result) {
                    // arg1 is the type given to getDiscountData, so only a refresh clears the old
                    // rows.
                    if (msg.arg1 == TYPE_REFRESH) {
                        list.clear();
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    JSONObject data = JsonUtil.getJSONObject(jo, "data");
                    JSONArray jsonArray = JsonUtil.getJSONArray(data, "items");

                    // Records the index, within this reply's items, of the package whose id equals
                    // baleId.
                    int mySelectoPosition = -1;
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++){
                            JSONObject json = JsonUtil.getJSONObject(jsonArray, i);
                            list.add(json);

                            int id = JsonUtil.getInt(json, "id");
                            if (id == baleId) {
                                mySelectoPosition = i;
                            }
                        }

                        // The scroll target is that index plus one, to step past the header row.
                        // For example, a match at index 2 scrolls to position 3; with no match the
                        // list scrolls to position 0.
                        int position = 0;
                        if (mySelectoPosition != -1) {
                            position = mySelectoPosition + 1;
                        }
                        adapterDiscount.notifyDataSetChanged();
                        linearLayoutManager.scrollToPositionWithOffset(position, 0);

                    }else {
                        adapterDiscount.notifyDataSetChanged();
                        emptyView.setVisibility(View.VISIBLE);
                    }

                } else {
                    // The code "ac-62" gets the same handling in all three replies: a login
                    // prompt, then a forced logout to the login screen that keeps the bookmark.
                    if ("ac-62".equals(code)) {
                        LemonToast.showToast(R.string.login_please);
                        forceLogOutAndToLoginKeepBookMark();
                        break;
                    } else {
                        // Any other failure of the list request shows the error view.
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case WHAT_BUY:
                boolean status = JsonUtil.getBoolean(jo, "result");
                if (status) {
                    // arg1 carries the baleId given to buy. The matching row is flagged bought in
                    // place and the search stops at the first match.
                    int baleIdAndroid = msg.arg1;
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            JSONObject pkgDto = list.get(i);

                            int pkg_id = JsonUtil.getInt(pkgDto, "id");
                            if (pkg_id == baleIdAndroid) {
                                JsonUtil.put(pkgDto, "bought", true);
                                adapterDiscount.notifyDataSetChanged();
                                break;
                            }
                        }
                    }

                    LemonToast.showToast(R.string.discount_buy_success);
                    ReaderApplication.getInstance().sendRestartCheckTaskBroadCast(EnumServiceType.RESTART);
                    //本地提醒
                    final Intent intentLocalNotify = new Intent("local_notify");
                    intentLocalNotify.putExtra("type", EnumLocalTType.BUY_BALE.getValue());
                    // getActivity() is null once the fragment is detached, so the local-notify
                    // broadcast is sent only while it is added.
                    if (isAdded()) {
                        getActivity().sendBroadcast(intentLocalNotify);
                    }
                } else {
                    if ("ac-62".equals(code)) {
                        LemonToast.showToast(R.string.login_please);
                        forceLogOutAndToLoginKeepBookMark();
                        break;
                    }else if ("pay-1".equals(code)){
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle(R.string.dialog_title);
                        dialog.setMessage(R.string.discount_no_enough_money);
                        dialog.setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(getActivity(), MoneyActivity.class));
                            }
                        });
                        dialog.setNegativeButton("不用了", null);
                        dialog.show();
                    }else {
                        // Any other failure shows the server message, or a default string when
                        // that message is empty.
                        if (StringUtil.strNotNull(message)) {
                            LemonToast.showToast(message);
                        } else {
                            LemonToast.showToast(R.string.discount_buy_error);
                        }
                    }
                }
                break;
            case WHAT_COUPON:
                // The coupon reply uses "status" as its success flag and "result" as the coupon
                // array, unlike the other two replies.
                boolean status1 = JsonUtil.getBoolean(jo, "status");
                if (status1) {
                    baleBuyDialog = new BaleBuyDialog(getActivity());
                    baleBuyDialog.setBaleDialogListener(this);
                    // For example, effectiveDate 30 gives the "free for 30 days" title, and 36500
                    // gives the permanent-purchase title.
                    if (effectiveDate >= 30000) {
                        baleBuyDialog.setTitle("确定购买《" + baleName + "》组合套餐吗？(购买后永久畅读，不再收费)");
                    } else {
                        baleBuyDialog.setTitle("确定购买《" + baleName + "》吗？(购买后" + effectiveDate + "天内免费畅读)");
                    }
                    baleBuyDialog.setPrice(priceNew);

                    JSONArray pkgCards = JsonUtil.getJSONArray(jo, "result");
                    // The first coupon is preselected: its id goes into couponId, and its price is
                    // shown both as the coupon amount and as the discount. Three coupons give the
                    // text "3张优惠券可用" (3 coupons available).
                    if ((pkgCards != null) && (pkgCards.length() > 0)) {
                        JSONObject json = JsonUtil.getJSONObject(pkgCards, 0);
                        String price = JsonUtil.getString(json, "price");
                        couponId = JsonUtil.getInt(json, "id");
                        baleBuyDialog.showCoupon();
                        baleBuyDialog.setCouponCount(pkgCards.length()+"张优惠券可用");
                        baleBuyDialog.setCouponMoney(price);
                        baleBuyDialog.setDiscount(price);

                        // The popup list is rebuilt on every coupon reply, skipping null entries.
                        // Tapping an item only moves the selection; couponId changes only when OK
                        // is pressed.
                        couponList = new ArrayList<JSONObject>();
                        for (int i = 0; i < pkgCards.length(); i++) {
                            JSONObject json1 = JsonUtil.getJSONObject(pkgCards, i);
                            if (json1 != null) {
                                couponList.add(json1);
                            }
                        }
                        adapter = new ListAdapterCoupon(getContext(),couponList);
                        listView_coupon.setAdapter(adapter);

                        listView_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                adapter.setSelectedPosition(i);
                            }
                        });
                    }else {
                        // With no coupons the coupon row is hidden. couponId is not touched here.
                        baleBuyDialog.hideCoupon();
                    }

                    baleBuyDialog.show();
                } else {
                    if ("ac-62".equals(code)) {
                        LemonToast.showToast(R.string.login_please);
                        forceLogOutAndToLoginKeepBookMark();
                        break;
                    } else {
                        // An empty server message is replaced by "购买信息获取失败" (failed to get
                        // purchase info).
                        if (StringUtil.strIsNull(message)) {
                            message = "购买信息获取失败";
                        }
                        LemonToast.showToast(message);
                    }
                }
                break;
        }

        // Every message, whatever the branch, is also passed to the base handler.
        return super.handleMessage(msg);
    }

    private void getDiscountData(int type) {
        // The type comes back as msg.arg1, which handleMessage reads. This needs adapterDiscount
        // to exist, so it must not run before the header page has finished.
        thread = new StringSyncThread(handler, "/bookbale?type=0", WHAT_GET_DISCOUNT, type);
        thread.execute();

        isLoading = true;
        adapterDiscount.setFooterState(RecyclerViewAdapterDiscount.STATE_LOADING);
    }

    /**
     * For example, baleId 5, balePriceId 2 and couponId 9 give "/buy/bale/5/2?cardId=9"; with
     * couponId 0 the cardId part is left off. baleId is also passed as arg1 so the reply can find
     * the row.
     */
    private void buy(int baleId, int balePriceId, int couponId){
        if (couponId != 0) {
            thread = new StringSyncThread(handler, "/buy/bale/" + baleId + "/" + balePriceId + "?cardId="+couponId, WHAT_BUY, baleId);
        } else {
            thread = new StringSyncThread(handler, "/buy/bale/" + baleId + "/" + balePriceId, WHAT_BUY, baleId);
        }
        thread.execute();
    }

    private void getConpon(int balePriceId) {
        // No arg1 is passed; the reply's dialog reads the package details from the fields set in
        // onClickBuy.
        thread = new StringSyncThread(handler, "/coupon/"+balePriceId,WHAT_COUPON);
        thread.execute();
    }

    @Override
    public void onBookClick(int bookId) {
        openBook(bookId);
    }

    @Override
    public void onClickBuy(String baleName,String priceNew,boolean isBuy, int baleId, int balePriceId,int effective) {
        //isBuy == true表示购买了，购买了的话，提示已购买
        if (!isBuy) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.discount_before_buying));

            this.baleId = baleId;
            this.balePriceId = balePriceId;
            this.priceNew = priceNew;
            this.baleName = baleName;
            this.effectiveDate = effective;
            getConpon(balePriceId);
        }else {
            LemonToast.showToast(R.string.discount_bought);
        }
    }

    @Override
    public void clickRefresh() {
        loading();
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        getDiscountData(TYPE_REFRESH);
    }

    @Override
    public void onDetailClick() {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("titleName", "活动规则");
        intent.putExtra("loadUrl", Constants.ANDROID_URL_BOOK_BALE_DESC);
        startActivity(intent);
    }

    @Override
    public void onClickCoupon() {
        if (baleBuyDialog != null) {
            baleBuyDialog.dismiss();
        }

        if (adapter != null) {
            int selectedPositionByCoupon = adapter.getSelectedPositionByCouponId(couponId);
            adapter.setSelectedPosition(selectedPositionByCoupon);
            listView_coupon.smoothScrollToPosition(selectedPositionByCoupon);
        }
        if (popup_coupon != null) {
            popup_coupon.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onClickCancel() {
        if (baleBuyDialog != null) {
            baleBuyDialog.dismiss();
        }
    }

    @Override
    public void onClickBuy() {
        if (baleBuyDialog != null) {
            baleBuyDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.discount_buying));
        progressDialog.show();
        buy(baleId, balePriceId, couponId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageView_coupon_cancel:
                //关闭popwindow
                if (popup_coupon != null) {
                    popup_coupon.dismiss();
                }
                break;
            case R.id.textView_coupon_ok:
                //选中优惠券
                if (popup_coupon != null) {
                    popup_coupon.dismiss();
                }
                if (baleBuyDialog != null && adapter != null) {
                    JSONObject jsonObject = adapter.getSelectedCoupon();
                    baleBuyDialog.setCouponMoney(JsonUtil.getString(jsonObject,"price"));
                    baleBuyDialog.setDiscount(JsonUtil.getString(jsonObject,"price"));

                    couponId = JsonUtil.getInt(jsonObject, "id");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCouponClick() {
        if (isLogin()) {
            toExchange();
        } else {
            LemonToast.showToast(R.string.login_before_exchange);
            forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN_EXCHANGE);
        }

    }

    public void toExchange() {
        //超值兑换
        Intent intent = new Intent(getActivity(), LotteryActivity.class);
        intent.putExtra("title", "超值兑换");
        intent.putExtra("loadUrl", Constants.ANDROID_URL_BOOK_BALE_TO_COUPON);
        startActivity(intent);
    }
}
