/*
 * Shows the user's account screen: the name, avatar, two balances and the most recently read book,
 * plus rows that open other screens. Local data from ConfigService and the book history is drawn
 * by refreshUserInfo and syncRecentBook. The balances come from an async StringSyncThread, whose
 * reply arrives in handleMessage under WHAT_GET_USER_INFO. syncUserInfo runs on view creation, on
 * every resume, after each handled activity result and on a LOGIN broadcast; a "500" reply stops
 * further requests for recoverDelay. Actions that need an account check userIsLogin first and
 * otherwise log out and redraw.
 */
package com.solviro.reader.activity.home.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.bookhistory.BookHistoryActivity;
import com.solviro.reader.activity.comicDetail.ComicReadActivity;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.activity.setting.ConfigActivity;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.activity.setting.WebActivity;
import com.solviro.reader.activity.setting.detail.DealCheckActivity;
import com.solviro.reader.activity.setting.detail.OrderCheckActivity;
import com.solviro.reader.activity.setting.user.UserInfoActivity;
import com.solviro.reader.activity.shell.ShellDetailActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumBookType;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.dic.EnumRedDotType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.Bookmark;
import com.solviro.reader.model.domain.Comic;
import com.solviro.reader.model.domain.ComicMark;
import com.solviro.reader.model.service.BookHistoryService;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.model.service.ComicMarkService;
import com.solviro.reader.model.service.ComicService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.RedDotUtils;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {

	private final static String TAG = "MineFragment";
	// UI
	private View headerView;
	private ImageView headIconView;
	private TextView userNameView;
	private TextView textView_money_baby;
	private TextView textView_money_babyshell;
	private TextView recentReadView;
	private View historyView;
	private View signView;
	private View settingsView;
	private View redDot_config;
	private View recentBookLayout;
	// 数据
	private boolean isMonthlyUser = false;
	private Book recentBook;
	private View chargeView;
	private View dealRecordView;
	private View chargeRecordView;
	private View editBookView;
	// 接口
	private StringSyncThread signInCheckThread;
	/**
	 * Tags the account request so its reply is routed to the WHAT_GET_USER_INFO branch of
	 * handleMessage.
	 */
	private static final int WHAT_GET_USER_INFO = 326; // 同步消息
	/**
	 * Each of these request codes makes onActivityResult call syncUserInfo, whatever the result
	 * code is.
	 */
	public static final int REQUEST_CODE_SIN_IN = 7;
	public static final int REQUEST_CODE_MONEY = 8;
	public static final int REQUEST_CODE_MESSAGE = 9;
	/**
	 * Time in milliseconds of the last reply with code "500"; 0 means none yet. It is never
	 * cleared, so after a failure only the elapsed-time check in syncUserInfo decides when
	 * requests resume.
	 */
	private long errorTime;
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
	 */
	private long recoverDelay = 30 * 60 * 1000;

	public MineFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and the framework attaches
		// it.
		View rootView = inflater.inflate(R.layout.fragment_mine, container, false);
		headerView = rootView.findViewById(R.id.mine_header);
		headerView.setOnClickListener(this);
		headIconView = (ImageView) rootView.findViewById(R.id.mine_head_icon);
		userNameView = (TextView) rootView.findViewById(R.id.mine_user_name);
		recentReadView = (TextView) rootView.findViewById(R.id.textView_mine_recent);
		recentBookLayout = rootView.findViewById(R.id.recent_read_layout);
		recentBookLayout.setOnClickListener(this);
		historyView = rootView.findViewById(R.id.mine_history);
		historyView.setOnClickListener(this);
		signView = rootView.findViewById(R.id.mine_sign);
		signView.setOnClickListener(this);
		settingsView = rootView.findViewById(R.id.mine_settings);
		settingsView.setOnClickListener(this);

		redDot_config = rootView.findViewById(R.id.imageView_mine_dote_config);
		View shellView = rootView.findViewById(R.id.mine_shell);
		shellView.setOnClickListener(this);
		rootView.findViewById(R.id.mine_money_btn).setOnClickListener(this);
		chargeView = rootView.findViewById(R.id.mine_btn_charge);
		chargeView.setOnClickListener(this);

		dealRecordView = rootView.findViewById(R.id.mine_dealrecord);
		dealRecordView.setOnClickListener(this);
		chargeRecordView = rootView.findViewById(R.id.mine_chargerecord);
		chargeRecordView.setOnClickListener(this);

		editBookView = rootView.findViewById(R.id.mine_edit);
		editBookView.setOnClickListener(this);

		textView_money_baby = (TextView)rootView.findViewById(R.id.account_baby);
		textView_money_babyshell = (TextView)rootView.findViewById(R.id.account_shell);
		// Must follow the lookups above, since syncRecentBook writes to recentBookLayout and
		// recentReadView.
		syncRecentBook();
		// 注册广播
		getActivity().registerReceiver(localReceiver, new IntentFilter("local_notify"));
		// Sends a request only when logged in; otherwise it just resets the fields to their
		// defaults.
		syncUserInfo();

		return rootView;
	}

	private void syncRecentBook() {
		// With no history the recent book is cleared and its row hidden. Otherwise the first
		// history entry is used as the recent book.
		if (BookHistoryService.listBookHistory() == null || BookHistoryService.listBookHistory().size() == 0) {
			this.recentBook = null;
			recentBookLayout.setVisibility(View.GONE);
			return;
		}

		this.recentBook = BookHistoryService.listBookHistory().get(0);
		// If the first entry is null, recentBook stays null and the row keeps whatever visibility
		// it already had.
		if (recentBook != null) {
			recentBookLayout.setVisibility(View.VISIBLE);
			recentReadView.setText("《" + recentBook.getBookName() + "》");
		}
	}

	// 配置红点
	private void initConfigDote() {
		// The default of true keeps the dot visible until this key is stored as false.
		boolean first_start_config = ConfigService.getBooleanValue("config_first_start_config",
				true);
		if (first_start_config) {
			redDot_config.setVisibility(View.VISIBLE);
		} else {
			redDot_config.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 解除广播
		getActivity().unregisterReceiver(localReceiver);
	}

	@Override
	public void onClick(View v) {
		// Ignores clicks once the fragment is detached, because every branch needs getActivity()
		// or the fragment's context.
		if (!isAdded()) {
			return;
		}
		switch (v.getId()) {
			case R.id.mine_header:
				if(ReaderApplication.getInstance().userIsLogin()){
					startActivity(new Intent(getActivity(), UserInfoActivity.class));

				}else{
					// Not logged in: hands off to the inherited forced-logout-and-login flow
					// rather than opening the profile.
					forceLogOutAndToLoginKeepBookMark();
				}
				break;

			case R.id.recent_read_layout:
				if (recentBook != null) {
					// Chapter 0 is sent when the book has no bookmark.
					int chapterId = 0;
					Bookmark bookmark = BookmarkService.getBookmark(recentBook.getBookId());
					if (bookmark != null) {
						chapterId = bookmark.getChapterId();
					}
					toRead(recentBook, chapterId);
				}
				break;
			case R.id.mine_btn_charge:
			case R.id.mine_money_btn:
				if(ReaderApplication.getInstance().userIsLogin()){
					// Started for a result so that returning with REQUEST_CODE_MONEY refreshes the
					// balances through onActivityResult.
					startActivityForResult(new Intent(getActivity(), MoneyActivity.class), REQUEST_CODE_MONEY);
				}else{
					LemonToast.showToast(R.string.login_before_to_recharge);
					// Logging out first means the refreshUserInfo that follows redraws from the
					// stored config of a logged-out state.
					ReaderApplication.getInstance().logout(true);
					refreshUserInfo();
				}
				break;
			case R.id.mine_shell:
				if(ReaderApplication.getInstance().userIsLogin()){
					startActivity(new Intent(getActivity(), ShellDetailActivity.class));
				}else{
					LemonToast.showToast(R.string.login_before_search_shell);
					ReaderApplication.getInstance().logout(true);
					refreshUserInfo();
				}
				break;
			case R.id.mine_sign:
				Intent intentg = new Intent(getActivity(), WebActivity.class);
				// The sign-in page is loaded from Constants.SERVER in a generic web screen, with
				// no login check.
				intentg.putExtra("loadUrl", Constants.SERVER + "/apk/sign");
				intentg.putExtra("title", "签到");
				startActivity(intentg);
				break;
			case R.id.mine_dealrecord:
				if(ReaderApplication.getInstance().userIsLogin()){
					toDealHistorykPage();
				}else{
					LemonToast.showToast(R.string.login_before_search_deal);
					ReaderApplication.getInstance().logout(true);
					refreshUserInfo();
				}
				break;
			case R.id.mine_chargerecord:
				if(ReaderApplication.getInstance().userIsLogin()){
					toOrderHistorykPage();
				}else{
					LemonToast.showToast(R.string.login_before_search_order);
					ReaderApplication.getInstance().logout(true);
					refreshUserInfo();
				}
				break;

			case R.id.mine_history:
				startActivity(new Intent(getActivity(), BookHistoryActivity.class));
				break;
			case R.id.mine_edit:
				Intent intent_edit = new Intent(getActivity(), WebActivity.class);
				intent_edit.putExtra("loadUrl", Constants.ANDROID_REQUEST_URL + "/web/client/contribute");
				intent_edit.putExtra("title", "投稿专区");
				startActivity(intent_edit);
				break;
			case R.id.mine_settings:
				startActivity(new Intent(getActivity(), ConfigActivity.class));
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so even a cancelled screen triggers a re-sync.
		switch (requestCode) {
			case REQUEST_CODE_SIN_IN:
				syncUserInfo();
				break;
			case REQUEST_CODE_MONEY:
				syncUserInfo();
				break;
			case REQUEST_CODE_MESSAGE:
				syncUserInfo();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.obj is expected to hold the raw JSON string; it is parsed before the switch, so
		// every message is parsed.
		String result = (String) msg.obj;
		JSONObject object = JsonUtil.getJSONObject(result);
		String message = JsonUtil.getString(object, "message");
		String code = JsonUtil.getString(object, "code");
		switch (msg.what) {

			/**
			 * 拿用户信息的结果，就2块钱
			 */
			case WHAT_GET_USER_INFO:
				LogUtil.logd(TAG, "---->info结果=" + object);
				// The boolean "result" field selects the success path. On failure, the "code"
				// field chooses what to do.
				boolean isSuccess = JsonUtil.getBoolean(object, "result");
				if (isSuccess) {
					int shell = JsonUtil.getInt(object, "shell");
					String money = JsonUtil.getString(object, "money");
					// Concatenating with "" turns the values into text, so a missing money string
					// shows as whatever JsonUtil returns for it.
					textView_money_baby.setText("" + money);
					textView_money_babyshell.setText("" + shell);

					int noticeCount = JsonUtil.getInt(object, "noticeCount");
					// Any positive notice count turns the shared mine red dot on; zero or negative
					// turns it off.
					if (noticeCount > 0) {
						// 红点显示
						RedDotUtils.setRedDotStatus(EnumRedDotType.MINE_SHOW);
					} else {
						// 红点隐藏
						RedDotUtils.setRedDotStatus(EnumRedDotType.MINE_HIDE);
					}

				} else {
					// This code logs the user out and puts the fields back to their defaults.
					if ("ac-62".equals(code)) {
						ReaderApplication.getInstance().logout(true);
						resetUserInfo();
					} else if ("500".equals(code)) {
						// Starts the 30-minute pause checked in syncUserInfo. Any other failure
						// code leaves the screen unchanged.
						errorTime = System.currentTimeMillis();
					}
				}
				break;
		}
		// Returns true for every message, including what values this switch does not handle.
		return true;
	}

	private BroadcastReceiver localReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// A missing "type" extra reads as 0. Values that getEnum cannot map come back as null
			// and are ignored.
			EnumLocalTType type = EnumLocalTType.getEnum(intent.getIntExtra("type", 0));
			if (type == null) {
				return;
			}
			switch (type) {
				case LOGOUT:
					// Logout redraws only from local config; login fetches fresh account data from
					// the server.
					refreshUserInfo();
					break;
				case LOGIN:
					syncUserInfo();
					break;
				default:
					break;
			}
		}

	};

	/**
	 * 得到当前登入的信息
	 */
	private void refreshUserInfo() {
		// 用户名
		int userId = ReaderApplication.getInstance().getMyUserId();
		// The reset runs only when the name is empty and the user id is 0; otherwise the name is
		// shown even if it is empty.
		String name = ConfigService.getStringValue("userName");
		if (StringUtil.strIsNull(name) && userId == 0) {
			resetUserInfo();
		} else {
			userNameView.setText(name);
		}
		// 头像
		String iconUrl = ConfigService.getStringValue("userIcon");
		if (StringUtil.strNotNull(iconUrl)) {
			// String.replace removes every occurrence of the marker, not just the last one.
			iconUrl = iconUrl.replace("@!us", "");
		}
		// Full http(s) URLs are kept as they are. For a relative value such as "a/b.png", the
		// result is Constants.IMG_SERVER_DOMAIN + "a/b.png".
		if (StringUtil.strNotNull(iconUrl) && !iconUrl.startsWith("http")) {
			iconUrl = Constants.IMG_SERVER_DOMAIN + iconUrl;
		}
		if (StringUtil.strNotNull(iconUrl)) {
			ImageLoader.getInstance().displayImage(iconUrl, headIconView,
					ImageLoaderOptUtils.getHeaderOpt());
		} else {
			// With no icon URL, the bundled default avatar is shown.
			headIconView.setImageResource(R.drawable.head_pic);
		}
	}

	/**
	 * 还原头像信息
	 */
	private void resetUserInfo() {
		// Only the views change here; stored config, errorTime and the recent book are left as
		// they are.
		userNameView.setText("登录/注册");
		textView_money_baby.setText("0");
		textView_money_babyshell.setText("0");
		headIconView.setImageResource(R.drawable.head_pic);
	}

	/**
	 * 获取用户信息，包括余额以及红点信息
	 */
	public void syncUserInfo() {
		// The login check comes from BaseFragment. When it fails, no request is sent.
		if (!isLogin()) {
			// 还原头像信息
			resetUserInfo();
		} else {
			// 服务器出错后，30分钟内不再请求
			if (errorTime == 0 || System.currentTimeMillis() - errorTime > recoverDelay) {
				// Example: a "500" reply at time T blocks a call at T+10 min, and a call at T+31
				// min sends the request again. Each call creates a new thread and replaces the old
				// reference.
				signInCheckThread = new StringSyncThread(handler, "/accounts/people", WHAT_GET_USER_INFO);
				signInCheckThread.execute();
			}
		}
	}

	private void toRead(Book book, int chapterId) {
		// Also guards against being called after detach or with no recent book.
		if (!isAdded() || book == null) {
			return;
		}
		EnumBookType type = EnumBookType.getEnum(book.getBookType());
		// A book type that EnumBookType cannot map opens nothing.
		if (type == null) {
			return;
		}
		switch (type) {
			case BOOK:
				Intent intent = new Intent(getActivity(), ReadActivity.class);
				intent.putExtra("bookId", book.getBookId());
				intent.putExtra("chapterId", chapterId);
				intent.putExtra("book", book);
				intent.putExtra("bookName", book.getBookName());
				startActivity(intent);
				break;
			case COMIC:
				// Comics are stored in the history as Book entries and are converted back through
				// ComicService before opening.
				Comic comic = ComicService.getComic(book);
				Intent intent1 = new Intent(getActivity(), ComicReadActivity.class);
				intent1.putExtra("comicId", comic.getComicId());
				intent1.putExtra("comic", comic);
				intent1.putExtra("bookName", comic.getComicName());
				// A saved comic mark gives both the chapter and the scroll position. Without one,
				// only the comic's last-read chapter is sent.
				ComicMark comicMark = ComicMarkService.lastReadComicMark(book.getBookId());
				if (comicMark != null) {
					intent1.putExtra("chapterId", comicMark.getChapterId());
					intent1.putExtra("position", comicMark.getPosition());
				} else {
					intent1.putExtra("chapterId", comic.getLastReadChapterId());
				}
				startActivity(intent1);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Local data is drawn first so the screen is filled at once, then syncUserInfo overwrites
		// the balances when the server replies.
		refreshUserInfo();
		syncRecentBook();
		System.out.println("Mine onResume");
		syncUserInfo();
	}

	//充值记录
	private void toOrderHistorykPage() {
		// Opens the recharge history; onClick calls it only after the login check passes.
		Intent toDetailCheckPageIntent = new Intent();
		toDetailCheckPageIntent.setClass(getActivity(), OrderCheckActivity.class);
		startActivity(toDetailCheckPageIntent);
	}

	//账单记录
	private void toDealHistorykPage() {
		// Opens the transaction history; onClick calls it only after the login check passes.
		Intent toDetailCheckPageIntent = new Intent();
		toDetailCheckPageIntent.setClass(getActivity(), DealCheckActivity.class);
		startActivity(toDetailCheckPageIntent);
	}

}
