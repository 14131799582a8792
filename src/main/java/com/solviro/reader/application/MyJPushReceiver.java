/*
 * Receives JPush broadcasts and acts on them by action. Registration, notification-arrival,
 * rich-push and connection events are only logged. A custom message is turned into a local
 * notification whose title comes from its extras JSON when there is one. Opening a notification
 * always starts HomeActivity, then reads the extras "type" field to open one detail screen on top
 * of it. Some money-related types require a logged-in user and otherwise log the user out. A
 * static counter shared by all receivers in the process gives each local notification its own id.
 */
package com.solviro.reader.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.solviro.reader.R;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.comicDetail.ComicDetailActivity;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.activity.lottery.LotteryActivity;
import com.solviro.reader.activity.lottery.discount.DiscountActivity;
import com.solviro.reader.activity.review.ChapterReviewActivity;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.activity.setting.detail.DealCheckActivity;
import com.solviro.reader.activity.setting.detail.OrderCheckActivity;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyJPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Starts at 100 and only grows. Being static, it keeps counting across broadcasts for as long
	 * as the process lives.
	 */
	private static long localNotifyId = 100;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// The log uses printBundle1, which prints every extra with bundle.get, so values of any
		// type show without being read by type.
		Log.d(TAG, "[MyJPushReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle1(bundle)
				+",\n 名字的 extras="+bundle.getString(JPushInterface.EXTRA_EXTRA));
		// The registration id is only logged here. Nothing else in this receiver uses it.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyJPushReceiver] 接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyJPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			processCustomMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyJPushReceiver] 接收到推送下来的通知");
			// An arrived notification is only logged. The work happens only when the user opens
			// it, in the ACTION_NOTIFICATION_OPENED branch.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyJPushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyJPushReceiver] 用户点击打开了通知");
			openNotification(context, bundle);
			
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyJPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// The connection state defaults to false when the extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyJPushReceiver]" + intent.getAction() + " connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyJPushReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Reads the notification id as an int and the connection flag as a boolean, because
		// Bundle.getString returns null for values that are not strings.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}else if(key.equals(JPushInterface.EXTRA_EXTRA)) {
				// A present but empty extras string is logged and skipped, with no line added for
				// it.
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}
	
				try {
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					// Each key of the extras JSON becomes its own line, shown with the bundle key
					// and then "key - value".
					Iterator<String> it =  json.keys();
	
					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	private static String printBundle1(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			sb.append("\nkey:" + key + ", value:" + bundle.get(key));
		}
		return sb.toString();
	}
	// 把自定义消息显示为本地通知
	private void processCustomMessage(Context context, Bundle bundle) {
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		String title = bundle.getString(JPushInterface.EXTRA_TITLE);
		int id = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
		System.out.println("---->通知的 message="+message);
		System.out.println("---->通知的 extras="+extras);
		System.out.println("---->通知的 title="+title);
		System.out.println("---->通知的 id="+id);
		// The title is chosen in order. The "title" field of the extras JSON wins. Extras that are
		// a non-empty object without a title fall back to the site type's name. Missing, empty or
		// unparsable extras keep the title from the bundle.
		if(StringUtil.strNotNull(extras)){
			try {
				JSONObject extrasObject = new JSONObject(extras);
				// An empty JSON object such as {} leaves the bundle title unchanged rather than
				// replacing it with the site name.
				if (extrasObject.length() > 0){ 
					String exTitle = JsonUtil.getString(extrasObject, "title");
					if(StringUtil.strNotNull(exTitle)){
						title = exTitle;
					}else{
						title = Constants.SITE_TYPE.getName();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		JPushLocalNotification ln = new JPushLocalNotification();
		// The same counter is both builder id and notification id. It is raised after use, so the
		// next local notification from this process gets a new id.
		ln.setBuilderId(localNotifyId);
		ln.setContent(message);
		ln.setTitle(title);
		ln.setNotificationId(localNotifyId);
		localNotifyId ++;
		// The raw extras string is attached unchanged, not the parsed object.
		ln.setExtras(extras);
		JPushInterface.addLocalNotification(context, ln);
	}
	
	
	// 打开通知跳转事件
	private void openNotification(Context context, Bundle bundle){
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_CONTENT_TITLE);
		int id = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
		System.out.println("---->打开通知的 message="+message);
		System.out.println("---->打开通知的 extras="+extras);
		System.out.println("---->打开通知的 title="+title);
		// HomeActivity is always started first and gets the full bundle, whether or not the extras
		// name a known type.
		Intent i1 = new Intent(context, HomeActivity.class);
		i1.putExtras(bundle);
		i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		context.startActivity(i1);
		// Without extras, or with an unknown or empty type, only the home screen is opened.
		if(StringUtil.strNotNull(extras)){
			try {
				JSONObject extrasObject = new JSONObject(extras);
				String type = JsonUtil.getString(extrasObject, "type");
				if(StringUtil.strNotNull(type)){
					if("lotteryPush".equals(type)){
						String url = JsonUtil.getString(extrasObject, "url");
						if(!StringUtil.strIsNull(url)){
							if(!url.startsWith("http")){
								url = "http://"+url;
							}
							Intent i2 = new Intent(context, LotteryActivity.class);
							i2.putExtra("titleName", title);
							i2.putExtra("loadUrl",url);
							i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i2);
						}
					}else if("bookPush".equals(type)){
						Intent i2 = new Intent(context, BookDetailActivity.class);
						int bookId = JsonUtil.getInt(extrasObject, "bookId");
						i2.putExtra("bookId",bookId);
						i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i2);
					}else if("readDetail".equals(type)){//打开小说详情并进入到阅读页面
						Intent i2 = new Intent(context, BookDetailActivity.class);
						int bookId = JsonUtil.getInt(extrasObject, "bookId");
						i2.putExtra("bookId",bookId);
						// Differs from bookPush only by this flag, which BookDetailActivity
						// receives along with the same bookId extra.
						i2.putExtra("readDetailPush",true);
						i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i2);
					}else if("chapterReplyPush".equals(type)){
						Intent i2 = new Intent(context, ChapterReviewActivity.class);
						int chapterId = JsonUtil.getInt(extrasObject, "chapterId");
						i2.putExtra("chapterId",chapterId);
						i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i2);
					}else if("balePush".equals(type)){
						Intent i2 = new Intent(context, DiscountActivity.class);
						int baleId = JsonUtil.getInt(extrasObject, "baleId");
						i2.putExtra("baleId",baleId);
						i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i2);
					}else if("orderPush".equals(type)){
						// The order, deal and money types need a logged-in user. Without one, a
						// toast is shown and logout(true) is called, and no money screen opens.
						if(ReaderApplication.getInstance().userIsLogin()){
							Intent i2 = new Intent(context, MoneyActivity.class);
							Intent i3 = new Intent(context, OrderCheckActivity.class);
							// startActivities launches the array in order, placing the order page
							// on top of MoneyActivity.
							Intent[] intents = {i2,i3};
							i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
							i3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivities(intents);
						}else{
							Toast.makeText(context, R.string.login_before_to_recharge, Toast.LENGTH_SHORT).show();
							ReaderApplication.getInstance().logout(true);
						}
					}else if("dealPush".equals(type)){
						if(ReaderApplication.getInstance().userIsLogin()){
							Intent i2 = new Intent(context, MoneyActivity.class);
							Intent i3 = new Intent(context, DealCheckActivity.class);
							// Same stacking as the order case, with the deal page above
							// MoneyActivity.
							Intent[] intents = {i2,i3};
							i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
							i3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivities(intents);
						}else{
							Toast.makeText(context, R.string.login_before_to_recharge, Toast.LENGTH_SHORT).show();
							ReaderApplication.getInstance().logout(true);
						}
					}else if("moneyPush".equals(type)){
						if(ReaderApplication.getInstance().userIsLogin()){
							Intent i2 = new Intent(context, MoneyActivity.class);
							i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i2);
						}else{
							Toast.makeText(context, R.string.login_before_to_recharge, Toast.LENGTH_SHORT).show();
							ReaderApplication.getInstance().logout(true);
						}
					}else if("comicPush".equals(type)){
						Intent i3 = new Intent(context, ComicDetailActivity.class);
						int comicId = JsonUtil.getInt(extrasObject, "comicId");
						i3.putExtra("comicId",comicId);
						i3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i3);
					}
				}
			} catch (JSONException e) {
				// A parse error is only printed. The home screen has already started, so it stays
				// as the only screen opened.
				System.out.println("--->jsonyichang="+e);
			}
		}
		
	}
}
