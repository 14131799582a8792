/*
 * Shows the user's cards in three pages and runs the scratch-card flow. onCreate and onResume
 * request the card list, and handleMessage sorts the returned items by status before handing them
 * to the pager. A scratch card's use button in CardListAdapter calls clickCardUse, which opens the
 * scratch overlay and sends the use request. A successful use reply schedules the result request
 * one second later with the returned token, and the result reply shows the win or no-win layout
 * and reloads the list. The adapter's listener is static, so this activity registers itself in
 * onCreate and onResume and clears it in onPause.
 */
package com.solviro.reader.activity.lottery.cardCenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.lottery.LotteryActivity;
import com.solviro.reader.activity.lottery.authorTask.AuthorTaskActivity;
import com.solviro.reader.activity.lottery.discount.DiscountActivity;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumCardType;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.widget.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 卡券中心页面
 * 
 */
public class CardActivity extends BaseFragmentActivity implements
		CardListAdapter.CardUseClickListener, View.OnClickListener, GuaGuaKa.OnCompleteAreaListener, ErrorView.IErrorViewListener {
	private CardViewPager cardViewPager;
	StringSyncThread cardCenterThread;// 卡券中心线程
	private RelativeLayout cardGiftLayout;// 刮刮卡布局
	private ImageView cardCloseBtn;// 刮刮卡关闭按钮
	private TextView cardResult, cardToTask, cardToLog;// 刮刮卡结果,跳转作者任务
	private GuaGuaKa guaguakaView;// 刮刮卡控件
	/**
	 * Each request method builds a new thread object into its field, so a field holds only the
	 * most recent request.
	 */
	StringSyncThread cardUseThread;// 使用卡券线程
	StringSyncThread cardCheckThread;// 刮刮卡结果线程

	/**
	 * The three what codes must differ, because handleMessage tells the replies apart only by
	 * msg.what.
	 */
	private final int WHAT_CARD_CENTER = 44; // 卡券中心what
	private final int WHAT_CARD_USE = 45; // 使用卡券中心what
	private final int WHAT_CARD_CHECK = 46; // 返回刮刮卡结果what
	/**
	 * Index 0 holds valid cards, 1 used cards and 2 void cards; it is rebuilt from scratch on
	 * every list reply.
	 */
	private List<List<JSONObject>> allList;
	private LinearLayout trueLayout, falseLayout;//抽奖有值跟抽奖无值
	private ErrorView errorView;
	
	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setStatusBar(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card);
		
		View rootView = findViewById(R.id.root);
		View toolbar = findViewById(R.id.toolbar);
		setToolBarHeight(rootView, toolbar, "卡券中心");
		initView();
		
		setLoadingView(rootView);
		// Shows the loading view that the list reply later dismisses through disLoading.
		loading();
		
		// Read before loadData because the list URL embeds the user id.
		userId = ConfigService.getIntValue("userId");
		loadData();
		CardListAdapter.setOnCardUseClickListener(this);
	}

	private void initView() {
		cardViewPager = (CardViewPager) findViewById(R.id.card_viewPager);
		cardGiftLayout = (RelativeLayout) findViewById(R.id.card_giftLayout);
		cardCloseBtn = (ImageView) findViewById(R.id.card_close);
		cardCloseBtn.setOnClickListener(this);
		guaguakaView = (GuaGuaKa) findViewById(R.id.card_guaguaka);
		// 刮完回调
		guaguakaView.setOnCompleteAreaListener(this);
		cardResult = (TextView) findViewById(R.id.card_result_number);
		cardToTask = (TextView) findViewById(R.id.card_result_task);
		cardToLog = (TextView) findViewById(R.id.card_result_log);
		cardToTask.setOnClickListener(this);
		cardToLog.setOnClickListener(this);
		trueLayout = (LinearLayout) findViewById(R.id.card_result_true);
		falseLayout = (LinearLayout) findViewById(R.id.card_result_false);
		errorView = (ErrorView) findViewById(R.id.error_view);
		errorView.setListener(this);
		// Stays hidden until a list reply has a false status; clickRefresh hides it again before
		// retrying.
		errorView.setVisibility(View.INVISIBLE);
	}

	// 请求数据
	private void loadData() {
		// For userId 7 the URL is ANDROID_URL_CARD + "/7/card?all=true", and the reply comes back
		// to handleMessage under WHAT_CARD_CENTER.
		cardCenterThread = new StringSyncThread(handler,Constants.ANDROID_URL_CARD
				+ "/" + userId + "/card?all=true", WHAT_CARD_CENTER);
		cardCenterThread.execute();
	}

	// 使用卡券
	private void useGiftCard(int lotteryId, int cardId) {
		// For lotteryId 3 and cardId 12 the URL ends in "/3/12"; the reply is handled under
		// WHAT_CARD_USE.
		cardUseThread = new StringSyncThread(handler,Constants.ANDROID_URL_CARD
				+ "/" + lotteryId + "/" + cardId, WHAT_CARD_USE);
		cardUseThread.execute();
	}

	// 刮刮卡结果的请求
	private void checkGiftCard(String token) {
		// The token is the "message" field of a successful use reply; the result arrives under
		// WHAT_CARD_CHECK.
		cardCheckThread = new StringSyncThread(handler,Constants.ANDROID_URL_CARD
				+ "/result/" + token, WHAT_CARD_CHECK);
		cardCheckThread.execute();
	}

	@Override
	public boolean handleMessage(final Message msg) {
		// Every reply carries the response body as a String in msg.obj.
		String content = (String) msg.obj;
		final JSONObject json = JsonUtil.getJSONObject(content);
		switch (msg.what) {
		case WHAT_CARD_CENTER:// 卡券中心的请求
			allList = new ArrayList<List<JSONObject>>();
			// The loading view is dismissed whether or not the status is true.
			disLoading();
			if (JsonUtil.getBoolean(json, "status")) {
				JSONObject rf = JsonUtil.getJSONObject(json, "rf");
				JSONArray items = JsonUtil.getJSONArray(rf, "items");
				List<JSONObject> validList = new ArrayList<JSONObject>();// 未使用
				List<JSONObject> usedList = new ArrayList<JSONObject>();// 已使用
				List<JSONObject> voidList = new ArrayList<JSONObject>();// 不可用
				// With no items the three lists stay empty, but the pager still receives all
				// three.
				if (items != null && items.length() != 0) {
					EnumCardType[] cards = EnumCardType.values();
					for (int i = 0; i < items.length(); i++) {
						JSONObject jsonObject = JsonUtil.getJSONObject(items, i);
						String cardType = JsonUtil.getString(jsonObject, "enumCardType");
						// The labeled break stops the enum scan at the first matching name, so an
						// item whose type matches no EnumCardType constant, or whose status is
						// none of VALID, USED or VOID, lands in no list.
						label: for (int j = 0; j < cards.length; j++) {
							if (cards[j].name().equals(cardType)) {
								// 分类别
								if ("VALID".equals(JsonUtil.getString(
												jsonObject, "enumCardStatus"))) {
									validList.add(jsonObject);
								} else if ("USED".equals(JsonUtil.getString(
										jsonObject, "enumCardStatus"))) {
									usedList.add(jsonObject);
								} else if ("VOID".equals(JsonUtil.getString(
										jsonObject, "enumCardStatus"))) {
									voidList.add(jsonObject);
								}
								break label;
							}
						}
					}
					// Shows the number of valid cards, for example 2 when two items are VALID.
					guaguakaView.setSmallText(validList.size()+"");
				}
				allList.add(validList);
				allList.add(usedList);
				allList.add(voidList);
				cardViewPager.setData(allList);
			} else {
				errorView.setVisibility(View.VISIBLE);
			}
			break;
		case WHAT_CARD_USE:// 使用卡券请求
			if (JsonUtil.getBoolean(json, "status")) {
				// The result request is delayed by 1000 ms and uses the token from this reply.
				handler.postDelayed(new Runnable() {
					public void run() {
						checkGiftCard(JsonUtil.getString(json, "message"));
					}
				}, 1000);
			} else {
				// On a false status the overlay is hidden, the canvas reset and the list reloaded
				// so the rows show the card's current state.
				Toast.makeText(this, "您的刮刮卡已经消耗，获奖情况请在个人中心查看", Toast.LENGTH_SHORT)
						.show();
				cardGiftLayout.setVisibility(View.INVISIBLE);
				guaguakaView.resetCanvas();
				loadData();
			}
			break;
		case WHAT_CARD_CHECK:// 刮刮卡结果请求
			if (JsonUtil.getBoolean(json, "status")) {
				loadData();
				// A giftId above 0 selects the win layout; 0 or less selects the no-win layout.
				int giftId = JsonUtil.getInt(json, "giftId");// 获取礼物id，有礼物才弹显示出中奖金额，否则显示未中奖
				if (giftId > 0) {
					JSONObject gift = JsonUtil.getJSONObject(json, "gift");
					String count = JsonUtil.getInt(gift, "awardCount") + "";
					trueLayout.setVisibility(View.VISIBLE);
					falseLayout.setVisibility(View.INVISIBLE);
					// With awardCount 50 the text is "50 柠檬币", and the span from 0 to
					// count.length(), here 0 to 2, colours only the number.
					SpannableString spanStr = new SpannableString(count + " 柠檬币");
					spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_main)),
							0, count.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					cardResult.setText(spanStr);
				} else {
					trueLayout.setVisibility(View.INVISIBLE);
					falseLayout.setVisibility(View.VISIBLE);
				}
			} else {// 返回为false后，弹Toast，隐藏刮刮卡并复原画布
				// The same four restore steps as the close button in onClick.
				Toast.makeText(this, "刮刮卡当前不可用，过会儿再来哟！", Toast.LENGTH_SHORT).show();
				cardGiftLayout.setVisibility(View.INVISIBLE);
				guaguakaView.setVisibility(View.VISIBLE);
				cardViewPager.setEnabled(true);
				guaguakaView.resetCanvas();
			}
			break;

		}
		// Every reply, handled or not, is also passed to the base class.
		return super.handleMessage(msg);
	}

	// 使用卡券
	public void clickCardUse(int lotteryId, int cardId) {
		// The overlay becomes visible before the request is sent, so it shows while the reply is
		// pending.
		cardGiftLayout.setVisibility(View.VISIBLE);
		useGiftCard(lotteryId, cardId);
	}

	// 其它使用卡券按钮
	public void clickCardOther(int type) {
		// The codes 1 to 3 match those CardListAdapter passes for its non-scratch card types; any
		// other value does nothing.
		switch (type) {
		case 1: // 1 == 补签卡
			Intent intentRep = new Intent(CardActivity.this,LotteryActivity.class);
			intentRep.putExtra("loadUrl",Constants.ANDROID_URL_SIGN_IN);
			intentRep.putExtra("title",getResources().getString(R.string.sign_in));
			startActivity(intentRep);
			break;
		case 2:// 2 == 抽奖券
			Intent intent = new Intent(CardActivity.this,LotteryActivity.class);
			intent.putExtra("loadUrl",Constants.ANDROID_URL_FESTIVAL_LOTTERY);
			intent.putExtra("title",getResources().getString(R.string.festival_lottery));
			startActivity(intent);
			break;
		case 3:// 3 == 优惠券
			startActivity(new Intent(this, DiscountActivity.class));
			break;
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.card_result_task:// 去完成任务
			intent = new Intent(this, AuthorTaskActivity.class);
			startActivity(intent);
			break;
		case R.id.card_result_log:// 查看抽奖记录
			intent = new Intent(this, CardLogActivity.class);
			startActivity(intent);
			break;
		// Closing hides the overlay, restores the scratch view, re-enables the pager and resets
		// the canvas for the next card.
		case R.id.card_close:
			cardGiftLayout.setVisibility(View.INVISIBLE);
			guaguakaView.setVisibility(View.VISIBLE);
			cardViewPager.setEnabled(true);
			guaguakaView.resetCanvas();
			break;
		}
	}
	
	@Override
	public void setGuaGuaViewGone() {
		// Posted through the handler so the visibility change runs on the handler's thread,
		// whatever thread GuaGuaKa reports the scratched area from.
		handler.post(new Runnable() {
			public void run() {
				guaguakaView.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	@Override
	public void clickRefresh() {
		errorView.setVisibility(View.INVISIBLE);
		loading();
		loadData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads each time the activity returns to the front; on first start both onCreate and
		// onResume send a list request.
		loadData();
		CardListAdapter.setOnCardUseClickListener(this);
	}

	@Override
	public void onPause() {
		// Let go while another screen is on top; onResume registers this one again.
		CardListAdapter.setOnCardUseClickListener(null);
		super.onPause();
	}
}
