/*
 * Screen for buying a monthly plan. It loads the plan list and the user's plan status from the
 * server, shows the cached profile, and asks for confirmation before it posts a purchase. Each
 * request runs on a StringSyncThread that sends its string reply to the inherited handler.
 * handleMessage uses the WHAT_ codes to tell the replies apart, then fills the shared list, stores
 * the VIP flags or shows toasts. Login goes through forceLogOutAndToLoginKeepBookMark with
 * REQUEST_CODE, and onActivityResult fetches the status again after a successful login.
 */
package com.solviro.reader.activity.home.monthly;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ErrorView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthlyDetailActivity extends BaseFragmentActivity implements android.view.View.OnClickListener,
		ListAdapterMonthly.OnMonthlyChickListener, ErrorView.IErrorViewListener, android.widget.AdapterView.OnItemClickListener {

	private ListView listView;
	private ListAdapterMonthly adapter;
	/**
	 * This is the same instance the adapter holds, so items added here appear after
	 * notifyDataSetChanged.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private TextView textView_userName;
	private TextView textView_userId;
	private TextView textView_monthly;
	private TextView textView_monthlyRule;
	private SpannableStringBuilder spBuilder;
	private ProgressDialog progressDialog;
	private ImageView headIconView;
	/**
	 * Holds whichever of the plan-list or purchase requests started last, so onDestroy cancels
	 * only that one plus signInCheckThread.
	 */
	private StringSyncThread thread;
	private ErrorView errorView;
	private StringSyncThread signInCheckThread;
	
	/**
	 * These codes route each server reply in handleMessage. REQUEST_CODE links the login screen's
	 * result back to onActivityResult.
	 */
	private final static int WHAT_VIP_BUY = 7515285;
	private final static int WHAT_VIP_LIST = 7515475;
	private static final int WHAT_GET_USER_INFO = 745;
	private static final int REQUEST_CODE = 74;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(true);
		setContentView(R.layout.activity_monthly_detail);
		View root = findViewById(R.id.root);
		View toolBar = findViewById(R.id.toolbar);
		setToolBarHeight(root, toolBar, "开通包月");
		headIconView = (ImageView) findViewById(R.id.imageView_header);
		listView = (ListView) findViewById(R.id.listView_monthly);
		textView_userName = (TextView) findViewById(R.id.textView_user_name);
		textView_userId = (TextView) findViewById(R.id.textView_user_id);
		textView_monthly = (TextView) findViewById(R.id.textView_monthly);
		textView_monthlyRule = (TextView) findViewById(R.id.textView_monthly_rule);
		setLoadingView(findViewById(R.id.root));
		textView_monthlyRule.setOnClickListener(this);
		adapter = new ListAdapterMonthly(this, list);
		adapter.setOnMonthlyChickListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		errorView = (ErrorView) findViewById(R.id.error_view);
		errorView.setListener(this);
		// Both requests start before the login check. If the user is not logged in, the login
		// screen opens, and user info is refreshed only when it returns with result 1.
		getVipList();
		getUserMonthlyInfo();
		if (!isLogin()) {
			forceLogOutAndToLoginKeepBookMark(REQUEST_CODE);
		} else {
			refreshUserInfo();
		}
		getSPBuilder();
	}

	private void getSPBuilder() {
		int highLight = ContextCompat.getColor(this, R.color.orange_main);
		String text1 = "1. 包月有效期为购买30天，有效期内可无限量阅读【包月专区】内作品.\n";
		String text2 = "2. 【包月专区】当前有500多部黑岩、若初、若夏已完结的作品，且在不断增加中。\n";
		String text3 = "3. 包月到期后，收费章节将会恢复收费。\n";
		String text4 = "4. 以上“包月”仅限于书城包月专区内的作品。";
		spBuilder = new SpannableStringBuilder(text1);
		spBuilder.setSpan(new ForegroundColorSpan(highLight), 11, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spBuilder.setSpan(new ForegroundColorSpan(highLight), 25, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder sBuilder2 = new SpannableStringBuilder(text2);
		sBuilder2.setSpan(new ForegroundColorSpan(highLight), 3, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder sBuilder4 = new SpannableStringBuilder(text4);
		sBuilder4.setSpan(new ForegroundColorSpan(highLight), 12, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spBuilder.append(sBuilder2);
		spBuilder.append(text3);
		spBuilder.append(sBuilder4);
	}

	private void refreshUserInfo() {
		int userId = ReaderApplication.getInstance().getMyUserId();
		String name = ConfigService.getStringValue("userName");
		textView_userName.setText(name);
		textView_userId.setText("ID:" + userId);
		boolean isVip = ConfigService.getBooleanValue("userIsVip", false);
		// Reads cached values. handleMessage updates userIsVip on every successful status reply
		// but updates userVipDay only when isVip is true. Opaque red marks an active plan.
		if (isVip) {
			int vipDays = ConfigService.getIntValue("userVipDay");
			textView_monthly.setText("包月剩余" + vipDays + "天");
			textView_monthly.setTextColor(0xFFFF0000);
		} else {
			textView_monthly.setText("您还不是包月用户");
		}
		String iconUrl = ConfigService.getStringValue("userIcon");
		// Each step checks the string again because stripping the marker can empty it: an icon
		// value of just "@!us" becomes "" and the default head picture is shown.
		if (StringUtil.strNotNull(iconUrl)) {
			iconUrl = iconUrl.replace("@!us", "");
		}
		if (StringUtil.strNotNull(iconUrl)) {
			iconUrl = Constants.IMG_SERVER_DOMAIN + iconUrl;
		}
		if (StringUtil.strNotNull(iconUrl)) {
			ImageLoader.getInstance().displayImage(iconUrl, headIconView, ImageLoaderOptUtils.getHeaderOpt());
		} else {
			headIconView.setImageResource(R.drawable.head_pic);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			// Only result code 1 counts as a successful login; any other result shows a failure
			// toast.
			if (resultCode == 1) {
				getUserMonthlyInfo();
				refreshUserInfo();
			} else {
				Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Replies that arrive after the inherited onDestory flag is set are dropped and return
		// false.
		if (!onDestory) {
			String result = (String) msg.obj;
			JSONObject object = JsonUtil.getJSONObject(result);
			String message = JsonUtil.getString(object, "message");
			String code = JsonUtil.getString(object, "code");
			// Every reply clears both the loading view and any purchase progress dialog, whichever
			// request it answers.
			disLoading();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case WHAT_GET_USER_INFO:
				boolean status = JsonUtil.getBoolean(object, "status");
				if (status) {
					System.out.println("--->个人信息="+object);
					boolean isVip = JsonUtil.getBoolean(object, "isVip");
					ConfigService.saveValue("userIsVip", isVip);
					if (isVip) {
						ConfigService.saveValue("userVipDay", JsonUtil.getInt(object, "vipOverDay"));
					}
					refreshUserInfo();
				}
				break;
			case WHAT_VIP_BUY:
				boolean buyStatus = JsonUtil.getBoolean(object, "status");
				// On success the status request runs again, so the header's remaining days include
				// the purchase.
				if (buyStatus) {
					if (StringUtil.strIsNull(message)) {
						message = "购买成功";
					}
					Toast.makeText(this,message, Toast.LENGTH_SHORT).show();
					getUserMonthlyInfo();
				} else {
					// The "ac-62" code sends the user to log in again with REQUEST_CODE, so a
					// successful login fetches the user's status again.
					if ("ac-62".equals(code)) {
						forceLogOutAndToLoginKeepBookMark(REQUEST_CODE);
					} else if (StringUtil.strIsNull(message)) {
						message = "购买失败";
					}
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
				break;
			case WHAT_VIP_LIST:
				boolean vipListStatus = JsonUtil.getBoolean(object, "status");
				if (vipListStatus) {
					errorView.setVisibility(View.GONE);
					// Plans are appended to the existing list. A success with a missing or empty
					// vips array leaves the list unchanged and the error view hidden.
					JSONArray jsonArray = JsonUtil.getJSONArray(object, "vips");
					if (jsonArray != null&&jsonArray.length()>0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject o = JsonUtil.getJSONObject(jsonArray, i);
							if (o != null) {
								list.add(o);
							}
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					errorView.setVisibility(View.VISIBLE);
				}
				break;
			}
			return super.handleMessage(msg);
		}
		return false;
	}

	
	public void getUserMonthlyInfo() {
		// The reply comes back to handleMessage as WHAT_GET_USER_INFO. Unlike getVipList, no
		// loading view is shown for it.
		signInCheckThread = new StringSyncThread(handler, "/accounts/people", WHAT_GET_USER_INFO);
		signInCheckThread.execute(new EnumMethodType[] {});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelThread(thread);
		cancelThread(signInCheckThread);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_monthly_rule:
			// onCreate already builds spBuilder; this rebuilds it only if it is still null.
			if(spBuilder == null){
				getSPBuilder();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("包月规则");
			builder.setMessage(spBuilder);
			builder.setPositiveButton("确定",null);
			builder.show();
			break;
		}
	}
	
	@Override
	public void onMonthlyClick(JSONObject jsonObject) {
		gotoBuyMonthly(jsonObject);
	}
	
	public void gotoBuyMonthly(JSONObject jsonObject) {
		if (jsonObject != null) {
			final int type = JsonUtil.getInt(jsonObject, "type");
			int money = JsonUtil.getInt(jsonObject, "money");
			String desc = JsonUtil.getString(jsonObject, "desc");
			// Plans with a type of 0 open no dialog and cannot be bought from here.
			if (type != 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("温馨提示");
				builder.setMessage("确定使用 " + money + " 柠檬币购买 “" + desc + "” 包月服务吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog = new ProgressDialog(MonthlyDetailActivity.this);
						progressDialog.setMessage("购买中，请稍后...");
						progressDialog.show();
						// Only the plan type is posted. The reply is handled as WHAT_VIP_BUY,
						// which dismisses this progress dialog.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("type", type);
						thread = new StringSyncThread(handler, Constants.ANDROID_URL_MONTHLY_BUY, WHAT_VIP_BUY, map);
						thread.execute(new EnumMethodType[] { EnumMethodType.POST });
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
			}
		}
	}

	private void getVipList() {
		// Hides any earlier error before the request; handleMessage shows the error view again if
		// status is false.
		errorView.setVisibility(View.GONE);
		loading();
		thread = new StringSyncThread(handler, Constants.ANDROID_URL_MONTHLY_DETAIL, WHAT_VIP_LIST);
		thread.execute(new EnumMethodType[] {});
	}

	@Override
	public void clickRefresh() {
		getVipList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject object = (JSONObject) adapter.getItem(position);
		gotoBuyMonthly(object);
	}
}
