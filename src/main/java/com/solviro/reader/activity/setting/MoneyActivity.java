/*
 * Wallet and top-up screen: it shows the user's balance figures, loads up to six recharge products
 * and starts an Alipay, direct WeChat or WFT-routed WeChat payment. Every server request here goes
 * through a StringSyncThread that is given the shared handler and a what-code, and handleMessage
 * switches on that code to fill views, pass order data to a payment SDK, or show and hide the
 * progress dialog. The amount charged is the shared field lemonPayMoney, set from the first
 * product when the list arrives and again when a radio button is checked. WeChat results arrive as
 * a broadcast to weixinReceiver, other returns through onActivityResult, and both paths can
 * trigger a user-info refresh.
 */
package com.solviro.reader.activity.setting;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindViews;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.setting.detail.DealCheckActivity;
import com.solviro.reader.activity.setting.detail.OrderCheckActivity;
import com.solviro.reader.activity.userinfo.BindPhoneActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.application.alipay.AlipayManager;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.dic.EnumSiteType;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.mvp.entry.LemonCouponEntry;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.ResultUtil;
import com.solviro.reader.util.SiteTypeUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.util.WeiXinUtil;
import com.solviro.reader.view.RadioGroup;
import com.solviro.reader.widget.ErrorView;
import com.solviro.reader.widget.ItemsView;
import com.solviro.reader.widget.TabView;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity that is also the click, error-retry and radio-check listener for its own views, so each
 * callback below dispatches on view or button id.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MoneyActivity extends BaseFragmentActivity implements View.OnClickListener,
        ErrorView.IErrorViewListener, RadioGroup.OnLayoutCheckedChangeListener {
    /**
     * Declared but not assigned anywhere in this class.
     */
    private LinearLayout payChannelGroup;

    /**
     * Pay-mode values for pay(); lemonPayMethod uses the same 0 and 1 to mean Alipay and WeChat.
     */
    private final static int PAY_MODE_ALIPAY = 0;
    private final static int PAY_MODE_WEIXIN = 1;
    /**
     * Inclusive bounds for the custom amount typed into moneydefine, in whole yuan; for example
     * 999 passes and 1000 disables the pay rows.
     */
    private static final int MAX_MONEY = 999;
    private static int MIN_MONEY = 1;
    /**
     * Message what-codes: each is passed to a StringSyncThread or posted directly, and
     * handleMessage switches on it, so every value must stay distinct.
     */
    private static final int WHAT_USER_INFO = 1;
    private static final int ALIPAY_GET_SIGN = 2;
    private static final int WXPAY_CREATE_PREORDER = 3;
    private static final int WFTPAY_CREATE_PREORDER = 4;
    private static final int WEIXIN_PAY_CHANNEL_SYNC = 5;
    private static final int WHAT_COUPON_SYNC = 14;
    private static final int WHAT_SHOW_PROGRESS = 10;
    private static final int WHAT_HIDE_PROGRESS = 11;
    /**
     * Request code for the forced login; onActivityResult refreshes on result 1 and closes the
     * screen otherwise.
     */
    private static final int REQUEST_CODE_LOGIN_MONEY = 12;
    /**
     * Used as a handler what-code for the banner check request, not as an activity request code.
     */
    private static final int REQUEST_CODE_SHOW_SHELL = 13;
    /**
     * Amount in yuan sent with each order; starts at 6 until initPayMoney parses the first product
     * or a checked radio button.
     */
    private int lemonPayMoney = 6;
    /**
     * 0 selects Alipay and 1 WeChat for the main pay button, switched by the two method rows in
     * onClick.
     */
    private int lemonPayMethod = 0;

    private TextView moneyTextView;
    private TextView shellTextView;
    private ScrollView scrollView;
    private TextView zuanshiTextView;
    private ImageView shellBanner;
    private TextView moneyInput;
    private ErrorView errorView;
    private AlipayManager alipayManager;
    /**
     * Holds the latest order request so onDestroy can cancel it; each new order replaces the
     * reference.
     */
    private StringSyncThread paySyncThread;
    /**
     * Progress dialog created on WHAT_SHOW_PROGRESS and dismissed on WHAT_HIDE_PROGRESS.
     */
    private ProgressDialog pd;

    private TabView tabLayout;
    private EditText moneydefine;
    /**
     * Preset amount chosen in the tab view: 30, 50 or 100; stays 0 until a tab is clicked.
     */
    private int selectMoney;

    //微信相关
    private WeiXinUtil weiXinUtil;

    private static final String TAG = "MoneyActivity";

    private View button_weixin;

    private View button_alipay;

    private ImageView aliPayLogoView;

    private ImageView wxPayLogoView;

    private StringSyncThread weixinPayChannelSyncThread;

    /**
     * Checked in pay() so a visitor account sees the bind-phone dialog instead of placing an
     * order.
     */
    private boolean continuePay = false;

    private LinearLayout pay_ali;

    private LinearLayout pay_wx;

    private LinearLayout lemon_ali;

    private LinearLayout lemon_wx;

    private ImageView checkImg_ali;

    private ImageView checkImg_wx;

    private LinearLayout moneyPart1;

    private LinearLayout moneyPart2;

    private LinearLayout moneyPart3;

    private RadioGroup radioGroupCharge;

    /**
     * Filled only by ButterKnife.bind at the end of onCreate; the three arrays are indexed in
     * parallel by product position 0 to 5.
     */
    @BindViews({R.id.tv_money_one, R.id.tv_money_two, R.id.tv_money_three, R.id.tv_money_four, R.id.tv_money_five, R.id.tv_money_six})
    TextView[] tvMoneyArray = new TextView[6];

    @BindViews({R.id.tv_lemon_money_one, R.id.tv_lemon_money_two, R.id.tv_lemon_money_three, R.id.tv_lemon_money_four, R.id.tv_lemon_money_five, R.id.tv_lemon_money_six})
    TextView[] tvLemonArray = new TextView[6];

    @BindViews({R.id.tv_coupon_one, R.id.tv_coupon_two, R.id.tv_coupon_three, R.id.tv_coupon_four, R.id.tv_coupon_five, R.id.tv_coupon_six})
    TextView[] tvCouponArray = new TextView[6];

    /**
     * Binds views and listeners, highlights the middle preset, then starts WeChat registration,
     * the Alipay helper and the product list request.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setStatusBar(true);

        setContentView(R.layout.activity_money);
        View rootView = findViewById(R.id.root);
        View toolBar = findViewById(R.id.toolbar);
        // Sizes the toolbar against the root view and sets its title text.
        setToolBarHeight(rootView, toolBar, "我的钱包");
        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        setLoadingView(rootView);

        errorView = (ErrorView) findViewById(R.id.error_view);
        errorView.setListener(this);

        //支付宝选项
        pay_ali = (LinearLayout) findViewById(R.id.pay_zfb);
        pay_ali.setOnClickListener(this);

        //微信支付选项
        pay_wx = (LinearLayout) findViewById(R.id.pay_wx);
        pay_wx.setOnClickListener(this);

        moneyTextView = (TextView) findViewById(R.id.money_text_view);
        shellTextView = (TextView) findViewById(R.id.shell_text_view);
        zuanshiTextView = (TextView) findViewById(R.id.zuanshi_text_view);
        moneyInput = (TextView) findViewById(R.id.input);

        shellBanner = (ImageView) findViewById(R.id.money_shell_banner);
        shellBanner.setOnClickListener(this);

        findViewById(R.id.layout_history_order).setOnClickListener(this);
        findViewById(R.id.layout_history_deal).setOnClickListener(this );

        findViewById(R.id.pay_btn).setOnClickListener(this);

        radioGroupCharge = (RadioGroup) findViewById(R.id.radioGroup_charge);
        radioGroupCharge.setLayoutCheckedListener(this);

        lemon_ali = (LinearLayout) findViewById(R.id.lemon_pay_zfb);
        lemon_ali.setOnClickListener(this);

        lemon_wx = (LinearLayout) findViewById(R.id.lemon_pay_wx);
        lemon_wx.setOnClickListener(this);

        checkImg_ali = (ImageView) findViewById(R.id.lemon_pay_zfb_img);
        checkImg_wx = (ImageView) findViewById(R.id.lemon_pay_wx_img);

        moneyPart1 = (LinearLayout) findViewById(R.id.money_part1);
        moneyPart2 = (LinearLayout) findViewById(R.id.money_part2);
        moneyPart3 = (LinearLayout) findViewById(R.id.money_part3);

        // Highlights the second preset block by default; selectMoney is not set to match until a
        // tab is clicked.
        setMoneyPartSelect(1);

        initDefineMoney();
        initWeixin();
        alipayManager = new AlipayManager(this);

        // Starts the product-list request, whose reply fills the bound arrays, so bind must have
        // run before that reply is handled.
        initCouponData();

        ButterKnife.bind(this);
    }

    /**
     * Requests the recharge product list with what-code WHAT_COUPON_SYNC and shows the loading
     * view until handleMessage receives it.
     */
    private void initCouponData() {
        couponAsyncTask = new StringSyncThread(handler, "/pay/product/list", WHAT_COUPON_SYNC);
        couponAsyncTask.execute();
        loading();
    }

    /**
     * Asks the server whether the banner should show; the reply, under REQUEST_CODE_SHOW_SHELL,
     * sets the banner to visible or gone.
     */
    private void showShellData() {
        showShellThread = new StringSyncThread(handler, "/advertise/check?key=advertise_rechargeShowShell.solviro",REQUEST_CODE_SHOW_SHELL);
        showShellThread.execute();
    }

    private void syncWeixinPayChannelInfo() {
    }

    /**
     * Wires the custom-amount field and the preset tabs, which exclude each other: focusing the
     * field clears the preset highlight, and a tab click empties the field.
     */
    private void initDefineMoney() {
        moneydefine = (EditText)findViewById(R.id.define);
        moneydefine.addTextChangedListener(new TextWatcher() {
            // Set just before the watcher clears the field itself, so the callback that
            // setText("") triggers is skipped once instead of being treated as user input.
            private boolean myChange = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = moneydefine.getText().toString();
                // Flipping back to false here means the next real edit is handled again; for
                // example typing "0" sets the flag, setText("") re-enters, and this branch resets
                // it.
                if (myChange) {
                    myChange = !myChange;
                } else {
                    // An empty field or a lone zero is cleared rather than kept, and the mirrored
                    // amount in moneyInput is cleared with it.
                    if ("0".equals(value) || "".equals(value)) {
                        myChange = !myChange;
                        moneydefine.setText("");
                        moneyInput.setText("");
                    } else {
                        int intValue = StringUtil.str2Int0(value);

                        if(intValue > 0) {
                            pay_ali.setEnabled(true);
                            setButtonEnabled(true, "");
                            moneyInput.setText(value);
                        }

                        // Out-of-range values overrule the enable above: for example "1200" passes
                        // intValue > 0 and is then disabled because it exceeds 999, and moneyInput
                        // is cleared.
                        if (intValue < MIN_MONEY || intValue > MAX_MONEY) {
                            if (intValue < MIN_MONEY) {
                                setButtonEnabled(false, "不能小于" + MIN_MONEY + "元");
                            } else if (intValue > MAX_MONEY) {
                                setButtonEnabled(false, "不能大于" + MAX_MONEY + "元");
                            }
                            moneyInput.setText("");
                        } else {
                            setButtonEnabled(true, "");
                            moneyInput.setText(value);
                        }
                    }
                }
            }
        });
        moneydefine.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // -1 falls through to the default case, so all three preset blocks end up
                    // unselected while the field has focus.
                    setMoneyPartSelect(-1);
                }else {
                    hideKeybord();
                }
            }
        });

        tabLayout = (TabView) findViewById(R.id.select_money);
        tabLayout.setListener(new ItemsView.IItemsViewListener() {

            @Override
            public void clickItem(int position, View view) {
                setMoneyPartSelect(position);
                switch(position) {
                    case 0: selectMoney = 30;break;
                    case 1: selectMoney = 50;break;
                    case 2: selectMoney = 100;break;
                }
                moneydefine.setText("");
                moneydefine.clearFocus();
                hideKeybord();
                moneyInput.setText(String.valueOf(selectMoney));
            }
        });
    }

    /**
     * Clears all three preset blocks first so at most one stays selected; a part outside 0 to 2
     * leaves none selected.
     */
    private void setMoneyPartSelect(int part) {
        moneyPart1.setSelected(false);
        moneyPart2.setSelected(false);
        moneyPart3.setSelected(false);
        switch (part) {
            case 0:
                moneyPart1.setSelected(true);
                break;
            case 1:
                moneyPart2.setSelected(true);
                break;
            case 2:
                moneyPart3.setSelected(true);
                break;
            default:
                break;
        }

    }

    /**
     * Registers the app with the WeChat API and listens for the WeChat pay-result broadcast; the
     * receiver is unregistered in onDestroy.
     */
    private void initWeixin() {
        weiXinUtil = new WeiXinUtil(this);
        weiXinUtil.regToWx();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SiteTypeUtil.getWxPayIntentFilterAction());
        registerReceiver(weixinReceiver,intentFilter);
    }

    private void initPayChannelSelector() {
    }

    @Override
    public void onResume(){
        if(weiXinUtil == null){
            weiXinUtil = new WeiXinUtil(this);
            weiXinUtil.regToWx();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelThread(paySyncThread);
        unregisterReceiver(weixinReceiver);
    }

    /**
     * Hides the error view, shows loading and requests user info; the reply under WHAT_USER_INFO
     * either fills the balances or hides the scroll view.
     */
    private void syncDataFromNetThread() {
        errorView.setVisibility(View.INVISIBLE);
        loading();
        syncThread = new StringSyncThread(handler, "/userinfo?operators=true", WHAT_USER_INFO);
        syncThread.execute();
    }

    /**
     * Enables or disables both payment rows together.
     */
    public void setButtonEnabled(boolean isEnabled, String btnText) {
        pay_ali.setEnabled(isEnabled);
        pay_wx.setEnabled(isEnabled);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.pay_zfb) {
            pay(PAY_MODE_ALIPAY);

        } else if (id == R.id.pay_wx) {
            pay(PAY_MODE_WEIXIN);

        } else if (id == R.id.layout_history_order) {
            toOrderHistorykPage();

        } else if (id == R.id.layout_history_deal) {
            toDealHistorykPage();

        } else if (id == R.id.money_shell_banner) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("loadUrl", Constants.SERVER + "/web/subject/beanRule");
            intent.putExtra("title", "黑豆规则");
            startActivity(intent);

        } else if (id == R.id.lemon_pay_zfb) {
            // Marks Alipay as the chosen method and swaps the two check images so only one looks
            // selected.
            lemonPayMethod = 0;
            checkImg_ali.setImageResource(R.drawable.lemon_pay_check1);
            checkImg_wx.setImageResource(R.drawable.lemon_pay_check);

        } else if (id == R.id.lemon_pay_wx) {
            lemonPayMethod = 1;
            checkImg_wx.setImageResource(R.drawable.lemon_pay_check1);
            checkImg_ali.setImageResource(R.drawable.lemon_pay_check);

        } else if (id == R.id.pay_btn) {
            // The main button routes through the same pay() as the two method rows, picking the
            // mode from lemonPayMethod.
            pay(lemonPayMethod == 0 ? PAY_MODE_ALIPAY : PAY_MODE_WEIXIN);
        }

    }

    /**
     * Checks the network, decides whether WeChat goes through WFT, stops visitors at a dialog, and
     * otherwise places an order for lemonPayMoney on the chosen channel.
     */
    private void pay(int PAY_MODE) {
        try {
            if (ReaderApplication.getInstance().isNetworkConnected()) {
                // The stored flag is written by the WEIXIN_PAY_CHANNEL_SYNC reply; the ZHANG_WEN
                // site type always uses WFT regardless of it.
                boolean useWft = ConfigService.getBooleanValue("config_weixin_pay_use_wft", false);
                if(Constants.SITE_TYPE == EnumSiteType.ZHANG_WEN) {
                    useWft = true;
                }
                if(isVisitorLogin() && !continuePay) {
                    visitorPayAlertDialog();
                } else {
                    if(PAY_MODE == PAY_MODE_ALIPAY) {
                        placeAliPayOrder(lemonPayMoney);
                    }else {
                        // Only warns here; the order methods below repeat the install check and
                        // skip the request when WeChat is missing.
                        if(!weiXinUtil.isWXAppInstalledAndSupported()) {
                            showToast(getString(R.string.wx_not_installed));
                        }
                        if(useWft) {
                            placeWftWeixinPayOrder(lemonPayMoney);
                        } else {
                            placeWeixinPayOrder(lemonPayMoney);
                        }
                    }
                }

            } else {
                showToast(getString(R.string.network_check_error));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            showToast(getString(R.string.please_input_number));
        }
    }

    /**
     * Posts the amount in a request body; the reply under ALIPAY_GET_SIGN carries orderInfo and
     * payUrl, which go to AlipayManager.pay. showLoading posts the progress message, and the reply
     * posts the hide message.
     */
    private void placeAliPayOrder(int money) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("amount", money);
        paySyncThread = new StringSyncThread(handler, "/pay/accounts/alipay4client",
                ALIPAY_GET_SIGN, money, map);
        paySyncThread.execute(EnumMethodType.POST);
        showLoading();
    }

    /**
     * Posts the amount for a WeChat prepay order; the reply's message field holds the JSON that
     * weiXinUtil.sendPayReq turns into the pay request.
     */
    private void placeWeixinPayOrder(int money) {
        if(weiXinUtil.isWXAppInstalledAndSupported()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("amount", money);
            paySyncThread = new StringSyncThread(handler, "/pay/accounts/wxpay4client",
                    WXPAY_CREATE_PREORDER, map);
            paySyncThread.execute(EnumMethodType.POST);
            showLoading();
        }else {
            showToast(getString(R.string.wx_not_installed));
        }
    }

    /**
     * Unlike the other two order methods, the amount travels in the query string; the reply's
     * token_id is handed to wftPay.
     */
    private void placeWftWeixinPayOrder(int money) {
        if(weiXinUtil.isWXAppInstalledAndSupported()) {
            paySyncThread = new StringSyncThread(handler, "/accounts/wftpay4client?amount="
                    + money, WFTPAY_CREATE_PREORDER);
            paySyncThread.execute(EnumMethodType.POST);
            showLoading();
        }else {
            showToast(getString(R.string.wx_not_installed));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // onDestory is inherited; once it is set, late replies are ignored and reported as not
        // handled.
        if(onDestory) {
            return false;
        }


        String strJson = (String) msg.obj;

        LogUtil.logd(TAG, strJson);

        // A missing or unparsable reply leaves json null; the fallback text then stands in for the
        // absent server message in any toast.
        JSONObject json = JsonUtil.getJSONObject(strJson);
        String message = JsonUtil.getString(json, "message");

        if (StringUtil.strIsNull(message)) {
            message = "网络连接失败";
        }

        switch (msg.what) {
            case WHAT_USER_INFO:
                disLoading();
                if (json != null) {
                    if (ResultUtil.isSuccess(json)) {
                        refreshView(json);
                    } else {
                        scrollView.setVisibility(View.INVISIBLE);
                        Toast.makeText(ReaderApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                        String code = JsonUtil.getString(json, "code");
                        // The ac-62 error code forces a logout and opens login for a result that
                        // onActivityResult handles under REQUEST_CODE_LOGIN_MONEY.
                        if("ac-62".equals(code)) {
                            forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN_MONEY);
                        }
                    }
                }
                break;
            case ALIPAY_GET_SIGN:
                if (ResultUtil.isSuccess(json)) {
                    String sign = JsonUtil.getString(json, "payUrl");
                    String orderInfo = JsonUtil.getString(json, "orderInfo");
                    alipayManager.pay(orderInfo, sign);
                } else {
                    if (StringUtil.strIsNull(message)) {
                        message = getString(R.string.download_server_fail);
                    }
                    Toast.makeText(ReaderApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                }
                // The progress dialog is hidden on success and failure alike, because showLoading
                // ran when the order was placed.
                hideLoading();
                break;
            case WXPAY_CREATE_PREORDER:
                if (ResultUtil.isSuccess(json)) {
                    String data = JsonUtil.getString(json, "message");
                    weiXinUtil.sendPayReq(JsonUtil.getJSONObject(data));
                } else {
                    if (StringUtil.strIsNull(message)) {
                        message = getString(R.string.download_server_fail);
                    }
                    Toast.makeText(ReaderApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                }
                hideLoading();
                break;
            case WFTPAY_CREATE_PREORDER:
                if (ResultUtil.isSuccess(json)) {

                    String tokenId = JsonUtil.getString(json, "token_id");
                    wftPay(tokenId);
                } else {
                    if (StringUtil.strIsNull(message)) {
                        message = getString(R.string.download_server_fail);
                    }
                    Toast.makeText(ReaderApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                }
                hideLoading();
                break;
            case WEIXIN_PAY_CHANNEL_SYNC:
                if (json != null) {
                    if (ResultUtil.isSuccess(json)) {
                        // Only the exact string "true" in message turns WFT routing on; any other
                        // successful reply turns it off for later calls to pay().
                        if(json.has("message") && "true".equals(JsonUtil.getString(json, "message"))) {
                            ConfigService.saveValue("config_weixin_pay_use_wft", true);
                        } else {
                            ConfigService.saveValue("config_weixin_pay_use_wft", false);
                        }
                    }

                }
                break;
            case WHAT_SHOW_PROGRESS:
                // The dialog is cancelable and its cancel listener does nothing, so backing out
                // hides it without stopping the request.
                pd = ProgressDialog.show(this, getString(R.string.dialog_title),
                        getString(R.string.pay_create_order_waitting),
                        true, true, new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }

                        });
                break;
            case WHAT_HIDE_PROGRESS:
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                break;
            case REQUEST_CODE_SHOW_SHELL:
                boolean flag = JsonUtil.getBoolean(json,"result");
                if (flag) {
                    shellBanner.setVisibility(View.VISIBLE);
                } else {
                    shellBanner.setVisibility(View.GONE);
                }
                break;

            case WHAT_COUPON_SYNC:
                // Failed product-list replies only hide the loading view, leaving the layout's own
                // texts in the bound arrays.
                disLoading();
                if (json != null) {
                    if (ResultUtil.isSuccess(json)) {
                        upDataCouponView(strJson);
                    }
                }
                break;
        }
        return true;
    }

    //更新优惠券信息
    private void upDataCouponView(String couponJson) {
        Gson gson = new Gson();
        LemonCouponEntry couponEntry = gson.fromJson(couponJson, LemonCouponEntry.class);
        if (couponEntry != null && couponEntry.getData() != null) {
            for (int i = 0; i < couponEntry.getData().size(); i++) {
                if (couponEntry.getData().get(i) != null) {
                    tvMoneyArray[i].setText(couponEntry.getData().get(i).getMoney());
                    // Entries with a non-zero extra amount show the coupon label and a formatted
                    // description; entries with zero hide nothing but show the plain description.
                    if (!TextUtils.isEmpty(couponEntry.getData().get(i).getExtraMoney() + "") && couponEntry.getData().get(i).getExtraMoney() != 0) {
                        tvCouponArray[i].setVisibility(View.VISIBLE);
                        tvCouponArray[i].setText(getResources().getString(R.string.lemon_quan, couponEntry.getData().get(i).getExtraMoney() + ""));
                        tvLemonArray[i].setText(getResources().getString(R.string.lemon_money_count, couponEntry.getData().get(i).getDesc()));
                    } else {
                        tvLemonArray[i].setText(couponEntry.getData().get(i).getDesc());
                    }
                }
            }
            // The first product becomes the default order amount, matching the default before any
            // radio button is checked.
            if (!couponEntry.getData().isEmpty() && couponEntry.getData().get(0) != null) {
                initPayMoney(couponEntry.getData().get(0).getMoney());
            }
        }
    }

    /**
     * Reads the whole-yuan amount before the last "元" in a price label, for example "30元" gives
     * 30. A non-empty label without that character or without digits before it throws rather than
     * changing lemonPayMoney.
     */
    private void initPayMoney(String str) {
        if (!TextUtils.isEmpty(str)) {
            lemonPayMoney = Integer.parseInt(str.substring(0, str.lastIndexOf("元")));
        }
    }

    /**
     * Starts the WFT plugin's H5 flow with the server's token and the WeChat WAP trade type.
     */
    private void wftPay(String token_id) {
        RequestMsg msg = new RequestMsg();
        msg.setTokenId(token_id);
        //微信wap支付
        msg.setTradeType(MainApplication.PAY_WX_WAP);
        PayPlugin.unifiedH5Pay(this, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns without a data intent are ignored, including a login return, so neither refresh
        // nor finish happens then.
        if(data == null) {
            return;
        }
        if(requestCode == REQUEST_CODE_LOGIN_MONEY) {
            if(resultCode == 1) {
                syncDataFromNetThread();
                syncWeixinPayChannelInfo();
                return;
            } else {
                //登录未成功，关闭页面
                finish();
                return;
            }
        }

        String success = data.getExtras().getString("resultCode");
        // Only a case-insensitive "success" counts as paid and triggers a user-info refresh;
        // anything else shows the unpaid toast.
        if (StringUtil.strNotNull(success) && success.equalsIgnoreCase("success")) {
            Toast.makeText(ReaderApplication.getContext(), "支付成功", Toast.LENGTH_LONG).show();
            syncDataFromNetThread();
            syncWeixinPayChannelInfo();

            String buyMoney = moneyInput.getText().toString();
            StringUtil.str2Int(buyMoney);
        } else {
            Toast.makeText(ReaderApplication.getContext(), "未支付" , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the content, writes the money and monthly values, stores name and icon in
     * ConfigService, and converts the shell value to hundredths.
     */
    private void refreshView(JSONObject json) {
        scrollView.setVisibility(View.VISIBLE);

        String name        = JsonUtil.getString(json, "name");
        String money       = JsonUtil.getString(json, "money");
        String zuanShi     = JsonUtil.getString(json, "monthly");
        String icon        = JsonUtil.getString(json, "icon");
        // The double is scaled by 100 and cast, which truncates toward zero: for example 1.5
        // becomes 150.
        int    shell       = (int) (100*JsonUtil.getDouble(json, "shell"));

        scrollView.setVisibility(View.VISIBLE);

        ConfigService.saveValue("userName", name);
        ConfigService.saveValue("userIcon", icon);

        moneyTextView.setText(money);
        zuanshiTextView.setText(zuanShi);

        errorView.setVisibility(View.INVISIBLE);

        shellTextView.setText(shell + "");
    }

    @Override
    public void clickRefresh() {
        syncDataFromNetThread();
    }

    private void toOrderHistorykPage() {
        Intent toDetailCheckPageIntent = new Intent();
        toDetailCheckPageIntent.setClass(this, OrderCheckActivity.class);
        startActivity(toDetailCheckPageIntent);
    }

    private void toDealHistorykPage() {
        Intent toDetailCheckPageIntent = new Intent();
        toDetailCheckPageIntent.setClass(this, DealCheckActivity.class);
        startActivity(toDetailCheckPageIntent);
    }

    /**
     * Shown to visitor accounts in place of ordering; the bind button opens phone binding, and the
     * other button only closes the dialog.
     */
    private void visitorPayAlertDialog() {
        AlertDialog.Builder ad=new AlertDialog.Builder(this);
        ad.setTitle(R.string.visitors_pay_title);
        ad.setMessage(R.string.visitors_pay_message);
        ad.setNegativeButton(R.string.visitors_pay_bind, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which){
                startActivity(new Intent(MoneyActivity.this, BindPhoneActivity.class));
            }
        });
        ad.setPositiveButton(R.string.visitors_pay_pay, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which){
            }
        });
        ad.show();
    }

    /**
     * Posts the message instead of showing the dialog directly, so it is created inside
     * handleMessage under WHAT_SHOW_PROGRESS.
     */
    private void showLoading() {
        Message message = handler.obtainMessage();
        message.what = WHAT_SHOW_PROGRESS;
        message.sendToTarget();
    }

    private void hideLoading() {
        Message message = handler.obtainMessage();
        message.what = WHAT_HIDE_PROGRESS;
        message.sendToTarget();
    }

    /**
     * Null text is skipped so callers can pass getString results or server messages without
     * checking.
     */
    private void showToast(String content) {
        if(content == null) {
            return;
        }
        Toast.makeText(ReaderApplication.getContext(), content, Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives the WeChat pay-result broadcast registered in initWeixin; it closes the progress
     * dialog, unregisters from WeChat and reloads user info whether or not payment succeeded.
     */
    private BroadcastReceiver weixinReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            hideLoading();
            weiXinUtil.unRegisterFromWx();
            syncDataFromNetThread();
            boolean payResult = intent.getBooleanExtra("success", false);
            if(payResult) {
                intent.getStringExtra("prepayId");
                ReaderApplication.getInstance().getMyUserId();
                String buyMoney = moneyInput.getText().toString();
                StringUtil.str2Int(buyMoney);
            }
        }
    };

    /**
     * Reference to the product-list request started in initCouponData.
     */
    private StringSyncThread couponAsyncTask;

    protected StringSyncThread showShellThread;
    @Override
    public void onLayoutCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.charge_btn_1:
                initPayMoney(tvMoneyArray[0].getText().toString());
                break;
            case R.id.charge_btn_2:
                initPayMoney(tvMoneyArray[1].getText().toString());
                break;
            case R.id.charge_btn_3:
                initPayMoney(tvMoneyArray[2].getText().toString());
                break;
            case R.id.charge_btn_4:
                initPayMoney(tvMoneyArray[3].getText().toString());
                break;
            case R.id.charge_btn_5:
                initPayMoney(tvMoneyArray[4].getText().toString());
                break;
            case R.id.charge_btn_6:
                initPayMoney(tvMoneyArray[5].getText().toString());
                break;
            default:
                break;
        }
    }
}
