/*
 * Shows one author mission, chosen by the intent's missionId, and lets the user read or vote for
 * the mission's book. loadData fetches the mission detail on a StringSyncThread, and handleMessage
 * fills the task name, reward ratio, repeat rule, draw mode, status, time window and card count
 * from the reply. The buttons open a help page, open the reader at the bookmarked chapter, toggle
 * the vote panel, open the card center, or POST a diamond or recommendation vote. Each vote reply
 * also arrives in handleMessage, which shows the outcome and then reloads the detail. bookId stays
 * 0 and book stays null until a detail reply arrives.
 */
package com.solviro.reader.activity.lottery.authorTask;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.lottery.cardCenter.CardActivity;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.activity.setting.WebActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumBookVoteType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.Bookmark;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.SiteTypeUtil;
import com.solviro.reader.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 作者任务详情
 */
public class AuthorTaskDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	/**
	 * mainLayout and bottomLayout are hidden and emptyView is shown when the detail reply's status
	 * is false.
	 */
	View mainLayout;
	View bottomLayout;
	View emptyView;
	LinearLayout voteLayout;
	TextView taskName;
	TextView taskContent;
	TextView taskRepeat;
	TextView taskMode;
	TextView taskTime;
	TextView taskStatus;
	TextView taskCount;
	TextView taskToast;
	TextView taskFile;
	TextView taskRead;
	TextView taskVote;
	TextView taskCard;
	TextView taskDiamond;
	TextView taskSupport;
	
	/**
	 * Built from the detail reply's "book" object. While it is null, toRead does nothing.
	 */
	Book book;
	/**
	 * Comes from the "missionId" intent extra, or 0 if the extra is absent. With 7 the detail URL
	 * ends in "/7/detail".
	 */
	int missionId = 0;
	int bookId = 0;
	/**
	 * handleMessage's switch uses these codes to tell the detail reply from the two kinds of vote
	 * reply.
	 */
	private final int WHAT_AUTHORTASK_DETAIL = 41;
	public static final int WHAT_AUTHORTASK_DIAMOND = 42;
	public static final int WHAT_AUTHORTASK_SUPPORT = 43;
	/**
	 * Shown while a vote request is in flight. Both vote result handlers dismiss it.
	 */
	private ProgressDialog pd;
	/** 投票线程 */
	private StringSyncThread voteSyncThread;
	private StringSyncThread taskDetailThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setStatusBar(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_author_task_detail);
		
		View root = findViewById(R.id.root);
		View toolbar = findViewById(R.id.toolbar);
		setToolBarHeight(root, toolbar, "任务详情");
		
		missionId = getIntent().getIntExtra("missionId", 0);
		initView();
		loadData();
	}
	
	private void initView() {
		mainLayout = findViewById(R.id.mainLayout);
		bottomLayout = findViewById(R.id.bottomLayout);
		emptyView = findViewById(R.id.task_emptyView);
		voteLayout = (LinearLayout) findViewById(R.id.voteLayout);
		taskName = (TextView) findViewById(R.id.task_detail_name);
		taskContent = (TextView) findViewById(R.id.task_detail_content);
		taskRepeat = (TextView) findViewById(R.id.task_detail_repeat);
		taskMode = (TextView) findViewById(R.id.task_detail_mode);
		taskTime = (TextView) findViewById(R.id.task_detail_time);
		taskStatus = (TextView) findViewById(R.id.task_detail_status);
		taskCount = (TextView) findViewById(R.id.task_detail_count);
		taskToast = (TextView) findViewById(R.id.task_detail_toast);

		taskFile = (TextView) findViewById(R.id.task_detail_file);
		taskFile.setOnClickListener(this);
		// setFlags replaces every paint flag, which clears anti-aliasing, so the next line turns
		// anti-aliasing back on.
		taskFile.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		taskFile.getPaint().setAntiAlias(true);
		
		taskRead = (TextView) findViewById(R.id.task_detail_read);
		taskVote = (TextView) findViewById(R.id.task_detail_vote);
		taskCard = (TextView) findViewById(R.id.task_detail_card);
		taskDiamond = (TextView) findViewById(R.id.task_detail_diamond);
		taskSupport = (TextView) findViewById(R.id.task_detail_support);
	
		
		taskRead.setOnClickListener(this);
		taskVote.setOnClickListener(this);
		taskCard.setOnClickListener(this);
		taskDiamond.setOnClickListener(this);
		taskSupport.setOnClickListener(this);
	}
	
	/**
	 * Runs in onCreate and after every vote reply or offline vote tap. The reply comes back to
	 * handleMessage with what 41.
	 */
	private void loadData() {
		taskDetailThread = new StringSyncThread(handler, 
				Constants.ANDROID_URL_MISSION_DETAIL + "/" + missionId + "/detail", 
				WHAT_AUTHORTASK_DETAIL);
		taskDetailThread.execute();
	}
	
	@Override
	public boolean handleMessage(Message msg) {

		// Every message carries the raw reply string in obj, so it is parsed once before the
		// switch.
		String resultStr = (String) msg.obj;
		JSONObject result = JsonUtil.getJSONObject(resultStr);
		
		switch(msg.what) {
		case WHAT_AUTHORTASK_DETAIL:
			// A false status swaps the content for the empty view. A true status with no "data"
			// object leaves the screen unchanged.
			if (JsonUtil.getBoolean(result, "status")) {
				JSONObject data = JsonUtil.getJSONObject(result, "data");
				if (data != null) {
					JSONObject bookobj = JsonUtil.getJSONObject(data, "book");
					JSONObject lotteryObj = JsonUtil.getJSONObject(data, "lottery");
					book = parseDetailJsonToBook(bookobj);
					// The vote URL and the bookmark lookup both use this id.
					bookId = JsonUtil.getInt(bookobj, "id");
					
					String name = JsonUtil.getString(data, "name");
					int type = JsonUtil.getInt(data, "type");
					int number = JsonUtil.getInt(data, "number");
					// Type 1 means recommendation tickets and any other type means diamond
					// tickets. For example, type 1 with number 5 shows "5张推荐票=1张刮刮卡".
					String content = type == 1 ? "张推荐票" : "张钻石票";
					content = number + content + "=1张刮刮卡";
					taskName.setText(name);
					taskContent.setText(content);
					taskRepeat.setText(JsonUtil.getBoolean(data, "repeat") ? "重复参与" : "不可重复");
					// algorithmType 1 shows random draw. Any other value, or a missing lottery
					// object, shows first come first served.
					if (1 == JsonUtil.getInt(lotteryObj, "algorithmType")) {
						taskMode.setText("随机抽奖");
					} else {
						taskMode.setText("先到先得");
					}
					
					// leftCard is read from the top-level reply, not from data. A zero count
					// leaves the previous text in place. For a count of "12" the text becomes
					// "已获取12张刮刮卡", and the span from 3 to 5 colours just the digits, because the
					// prefix is three characters long.
					if (JsonUtil.getInt(result, "leftCard") != 0) {
						String count = JsonUtil.getInt(result, "leftCard") + "";
						SpannableString ss = new SpannableString("已获取" + count + "张刮刮卡");
						ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_main)), 3, count.length()+3, 
								Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						taskCount.setText(ss);
					} 
					
					// status2 1 shows not started in white on the bg1 shape. Any other value shows
					// in progress in orange.
					int status2 = JsonUtil.getInt(data, "status2");
					taskStatus.setText(status2 == 1 ? "未开始" : "进行中");
					taskStatus.setTextColor(status2 == 1 ? 0xffffffff : getResources().getColor(R.color.orange_main));
					taskStatus.setBackgroundResource(status2 == 1 ? R.drawable.shape_author_task_button_bg1 : 
						R.drawable.shape_author_task_button_bg);
					
					// startTime and endTime are epoch milliseconds, formatted in the device's
					// default time zone.
					SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
					String start = format.format(new Date(JsonUtil.getLong(data, "startTime")));
					String end = format.format(new Date(JsonUtil.getLong(data, "endTime")));
					taskTime.setText(start + " 至 " + end);
					
					// The end time is formatted again with the full date and seconds for the
					// expiry notice.
					SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String toast = format2.format(new Date(JsonUtil.getLong(data, "endTime")));
					toast = "该任务将于" + toast + "停止。届时将不再显示，且无法领取奖励，请尽快完成任务、领取奖励。新的任务将陆续推出，敬请期待！";
					taskToast.setText(toast);

				}
			} else {
				mainLayout.setVisibility(View.INVISIBLE);
				bottomLayout.setVisibility(View.INVISIBLE);
				emptyView.setVisibility(View.VISIBLE);
			}
			break;
		// After the vote outcome is shown, the detail is reloaded so the card count can change.
		case WHAT_AUTHORTASK_DIAMOND:
			handleBookVoteDiamondResult(result);
			loadData();
			break;
		case WHAT_AUTHORTASK_SUPPORT:
			handleBookVoteRecommendResult(result);
			loadData();
			break;
		}

		// The superclass also receives every message, including the three handled here.
		return super.handleMessage(msg);
	}
	
	// 处理推荐投票结果
	private void handleBookVoteRecommendResult(JSONObject result) {
		// The dialog is dismissed before the outcome is checked, so it closes on success and
		// failure alike.
		if (pd != null) {
			pd.dismiss();
		}
		if (JsonUtil.getBoolean(result, "result")) {
			// 投票成功
			Toast.makeText(this, "投票成功", Toast.LENGTH_SHORT).show();
		}
		else {
			// 未登录
			String code = JsonUtil.getString(result, "code");
			// Code "ac-62" forces a logout and a login that keeps the bookmark. It returns before
			// the generic toast, so only the login toast is shown.
			if ("ac-62".equals(code)) {
				Toast.makeText(this, R.string.login_before_vote, Toast.LENGTH_SHORT).show();
				forceLogOutAndToLoginKeepBookMark();
				return;
			}
			// Shows the server's "message", or "投票失败" when that message is empty.
			String errorMsg = JsonUtil.getString(result, "message");
			if (StringUtil.strIsNull(errorMsg)) {
				errorMsg = "投票失败";
			}
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}
	
	// 处理钻石投票结果
	private void handleBookVoteDiamondResult(JSONObject result) {
		// Follows the same flow as the recommendation handler: dismiss, toast on success, forced
		// login on "ac-62", otherwise the server message or the fallback text.
		if (pd != null) {
			pd.dismiss();
		}
		if (JsonUtil.getBoolean(result, "result")) {
			// 投票成功
			Toast.makeText(this, "投票成功", Toast.LENGTH_SHORT).show();
		}
		else {
			// 未登录
			String code = JsonUtil.getString(result, "code");
			if ("ac-62".equals(code)) {
				Toast.makeText(this, R.string.login_before_vote, Toast.LENGTH_SHORT).show();
				forceLogOutAndToLoginKeepBookMark();
				return;
			}
			String errorMsg = JsonUtil.getString(result, "message");
			if (StringUtil.strIsNull(errorMsg)) {
				errorMsg = "投票失败";
			}
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Passes the field bookId rather than the book's id. Both come from the same "id" key, so they
	 * agree after a detail reply.
	 */
	private void toRead(Book book, int chapterId) {
		if (book == null) {
			return;
		}
		Intent intent = new Intent(AuthorTaskDetailActivity.this, ReadActivity.class);
		intent.putExtra("bookId",bookId);
		intent.putExtra("chapterId", chapterId);
		intent.putExtra("bookName",book.getBookName());
		intent.putExtra("book", book);
		startActivity(intent);
	}
	
	/**
	 * Returns null when the reply has no book object. The two recommend flags are fixed here
	 * rather than read from JSON.
	 */
	private Book parseDetailJsonToBook(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		Book bookDetails = new Book();
		bookDetails.setBookId(JsonUtil.getInt(jsonObject, "id"));
		bookDetails.setIconUrlSmall(JsonUtil.getString(jsonObject, "iconUrlSmall"));
		bookDetails.setFinished(JsonUtil.getInt(jsonObject, "finished"));
		bookDetails.setBookName(JsonUtil.getString(jsonObject, "name"));
		bookDetails.setAuthorName(JsonUtil.getString(jsonObject, "author"));
		bookDetails.setIntroduce(JsonUtil.getString(jsonObject, "introduce"));
		bookDetails.setShowRecommend(false);
		bookDetails.setRecommend(true);
		return bookDetails;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.task_detail_file:
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("loadUrl", "file:///android_asset/author_task_support.html");
			intent.putExtra("title", "推荐票/钻石票");
			startActivity(intent);
			break;
		case R.id.task_detail_read:
			// Resumes at the bookmarked chapter, or passes chapterId 0 when no bookmark exists for
			// bookId.
			Bookmark bookmark = BookmarkService.getBookmark(bookId);
			int chapterId = 0;
			if (bookmark != null) {
				chapterId = bookmark.getChapterId();
			}
			toRead(book, chapterId);break;
		case R.id.task_detail_vote:
			// Only INVISIBLE becomes VISIBLE. VISIBLE, or GONE, becomes INVISIBLE.
			voteLayout.setVisibility(voteLayout.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);break;
		case R.id.task_detail_card:
			startActivity(new Intent(this, CardActivity.class));break;
		case R.id.task_detail_diamond:
			// The login check comes before the network check, so a logged-out user never starts a
			// request.
			if (!isLogin()) {
				// 未登录
				Toast.makeText(this, R.string.login_before_vote, Toast.LENGTH_SHORT).show();
				return;
			}
			if (ReaderApplication.getInstance().isNetworkConnected()) {
				// A null vote type returns without a toast or a reload.
				EnumBookVoteType voteType = SiteTypeUtil.getVoteDiamondType();
				if (voteType == null) {
					return;
				}
				// The dialog is indeterminate and cancelable. Cancelling it does not stop the
				// request.
				pd = ProgressDialog.show(this, getString(R.string.dialog_title), getString(R.string.vote_waiting), true, true);
				// Any earlier vote thread held in this field is cancelled before a new one is
				// started.
				cancelThread(voteSyncThread);
				Map<String, Object> map = new HashMap<String, Object>();
				// The POST body carries only "type", and the URL ends with "/" plus bookId.
				map.put("type", voteType.getValue());
				voteSyncThread = new StringSyncThread(handler, Constants.ANDROID_URL_VOTE + "/" + bookId, WHAT_AUTHORTASK_DIAMOND, map);
				voteSyncThread.execute(EnumMethodType.POST);
			}
			else {
				Toast.makeText(this, R.string.network_fail, Toast.LENGTH_SHORT).show();
				// Offline, the tap still reloads the mission detail after the network toast.
				loadData();
			}
			// When online, the reload runs from handleMessage after the vote reply arrives.
			// Offline, it runs here. A null vote type returns before reaching it.
			break;
		case R.id.task_detail_support:
			if (!isLogin()) {
				// 未登录
				Toast.makeText(this, R.string.login_before_vote, Toast.LENGTH_SHORT).show();
				return;
			}
			if (ReaderApplication.getInstance().isNetworkConnected()) {
				// Mirrors the diamond branch but uses the support vote type and
				// WHAT_AUTHORTASK_SUPPORT, so the reply goes to the recommendation handler.
				EnumBookVoteType voteType = SiteTypeUtil.getVoteSupportType();
				if (voteType == null) {
					return;
				}
				pd = ProgressDialog.show(this, getString(R.string.dialog_title), getString(R.string.vote_waiting), true, true);
				cancelThread(voteSyncThread);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("type", voteType.getValue());
				voteSyncThread = new StringSyncThread(handler, Constants.ANDROID_URL_VOTE + "/" + bookId, WHAT_AUTHORTASK_SUPPORT, map);
				voteSyncThread.execute(EnumMethodType.POST);
			}
			else {
				Toast.makeText(this, R.string.network_fail, Toast.LENGTH_SHORT).show();
				loadData();
			}
			break;
		}
	}
	
}
