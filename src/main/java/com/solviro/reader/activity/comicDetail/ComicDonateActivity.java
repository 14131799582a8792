/*
 * Shows a comic's donation ranking and lets a logged-in user donate to it. The first ranking page
 * fills three fixed header slots with the top entries and hands the rest to ComicDonateAdapter
 * through the shared list. Later pages are fetched as the list is scrolled to its end, and each of
 * them is appended whole. All three network replies come back through handleMessage, told apart by
 * their what codes. The footer state that setGetMoreStatus sets controls paging through
 * loadingMore. A successful donation shows an animated result overlay and reloads the ranking from
 * page one.
 */
package com.solviro.reader.activity.comicDetail;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.ComicDonateView;
import com.solviro.reader.widget.ErrorView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicDonateActivity extends BaseFragmentActivity implements ErrorView.IErrorViewListener, View.OnClickListener, ComicDonateView.IComicDonateViewListener {

	
	/**
	 * Read from the "comicId" intent extra, 0 when it is absent; used in both the ranking URL and
	 * the donation URL.
	 */
	private int comicId;

	/**
	 * One of the MORE_STATUS_* values; the footer click retries only while it is MORE_STATUS_ERR.
	 */
	private int current_status = MORE_STATUS_GET;
	/**
	 * Page last requested, starting at 1; getComicFansData raises it before each next-page
	 * request, and clickRefresh resets it to 1.
	 */
	private int current_page = 1;
	/**
	 * Page size sent to the server. On the first page up to three entries go to the header slots,
	 * so with 5 per page only two reach the list.
	 */
	private int count_per_page = 5;
	/**
	 * Replaced by each reply's pageCount; paging stops once current_page reaches it.
	 */
	private int totalPage = 2;
	/**
	 * True while a request is in flight or no further page should load, and the scroll listener
	 * fetches only when it is false. It starts true, so scrolling cannot fetch before the first
	 * reply.
	 */
	private boolean loadingMore = true;
	
	/**
	 * Shared with the adapter; holds ranking entries from fourth place onward.
	 */
	private List<JSONObject> list = new ArrayList<>();
	
	private StringSyncThread comicFansThread;
	private StringSyncThread comicAccountThread;
	private StringSyncThread comicDonateThread;
	
	private ComicDonateAdapter adapter; // 打赏榜列表适配器
	
	private ListView listView; // 打赏榜列表
	
	private View footerView; // 列表尾部布局
	
	private Resources res;
	private PopupWindow donatePopupWindow;
	private ComicDonateView donateView;
	private ImageView donateResultImg;
	private View donateResultView;
	private SimpleDraweeView draweeBgView;
	private DraweeController draweeController;
	private SimpleDraweeView draweeflagView;
	private DraweeController draweeflagController;
	/**
	 * The four lists are index-aligned: entry i of each belongs to header slot i, which shows rank
	 * i+1.
	 */
	public List<TextView> names;
	public List<TextView> values;
	public List<ImageView> icons;
	public List<RelativeLayout> parts;
	
	private LinearLayout donateBtn;
	
	private ErrorView errorView; // 错误布局
	private static final int MORE_STATUS_HID = -1;// 隐藏“加载更多”尾部
	private static final int MORE_STATUS_ERR = 0; // “显示错误信息，并单击重新加载”布局
	private static final int MORE_STATUS_GET = 1; // “显示加载更多”布局
	private static final int MORE_STATUS_END = 2; // “显示全部加载完毕”布局
	private static final int MORE_STATUS_EMP = 3; // “当前区域暂无信息”布局

	private static final int WHAT_COMIC_ACCOUNT = 640; // 打赏的账户信息
	private static final int WHAT_COMIC_DONATE = 641; // 打赏
	private static final int WHAT_COMIC_FANS = 642;   // 打赏列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(true);
		
		setContentView(R.layout.activity_comic_donate);
		View rootView = findViewById(R.id.root);
		View topLayout = findViewById(R.id.toolbar);
		View backView = findViewById(R.id.img_toolbar_back);
		
		this.setToolBarHeight(rootView, topLayout, true);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		comicId = getIntent().getIntExtra("comicId", 0);
		
		listView = (ListView) findViewById(R.id.comic_fans_listview);
		adapter = new ComicDonateAdapter(this, list);
		listView.setAdapter(adapter);
		res = getResources();
		footerView = getLayoutInflater().inflate(R.layout.infinite_footer_view, null);
		// The footer is a list item too, so it counts in totalItemCount in the scroll check below.
		listView.addFooterView(footerView);
		footerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retries only in the error state, as a refresh that shows the loading view and
				// keeps current_page as it is.
				if(current_status == MORE_STATUS_ERR){
					getComicFansData(true);
					Toast.makeText(ComicDonateActivity.this, "请重新链接网络", Toast.LENGTH_SHORT).show();
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last visible row is the last item, footer included: first 3 with
				// 5 visible in 8 items gives 8 == 8.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if (lastInScreen == totalItemCount&& !loadingMore) {
					// With pageCount 3 and current_page 3 no request is made.
					if (current_page < totalPage && totalPage >= 1) {
						getComicFansData(false);
					}
				}
			}

		});
		
		icons = new ArrayList<>();
		icons.add((ImageView) findViewById(R.id.comic_fans_c1));
		icons.add((ImageView) findViewById(R.id.comic_fans_c2));
		icons.add((ImageView) findViewById(R.id.comic_fans_c3));
		
		values = new ArrayList<>();
		values.add((TextView) findViewById(R.id.comic_fans_value1));
		values.add((TextView) findViewById(R.id.comic_fans_value2));
		values.add((TextView) findViewById(R.id.comic_fans_value3));
		
		names = new ArrayList<>();
		names.add((TextView) findViewById(R.id.comic_fans_name1));
		names.add((TextView) findViewById(R.id.comic_fans_name2));
		names.add((TextView) findViewById(R.id.comic_fans_name3));
		
		parts = new ArrayList<>();
		parts.add((RelativeLayout) findViewById(R.id.comic_fans_part1));
		parts.add((RelativeLayout) findViewById(R.id.comic_fans_part2));
		parts.add((RelativeLayout) findViewById(R.id.comic_fans_part3));
		
		donateBtn = (LinearLayout) findViewById(R.id.comic_fans_btn);
		donateBtn.setOnClickListener(this);
		
		// Built once and reused for every donation; the dismiss listener undoes the dimming that
		// onClick applies.
		donateView = new ComicDonateView(this);
		donateView.setComicDonateListener(this);
		donatePopupWindow = new PopupWindow(donateView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		donatePopupWindow.setOutsideTouchable(true);
		donatePopupWindow.setFocusable(true);
		donatePopupWindow.setAnimationStyle(R.style.BookShareBottomBarAnim);
		donatePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);		
			}
		});
		
		initDonateResultView(rootView);
		
		this.setLoadingView(findViewById(R.id.root));
		errorView = (ErrorView) findViewById(R.id.error_view);

		// First load, as a refresh of page 1.
		getComicFansData(true);
	}

	/**
	 * Both Fresco controllers autoplay their asset GIFs, so the overlay is animated each time it
	 * is shown.
	 */
	private void initDonateResultView(View rootView) {
		donateResultView = rootView.findViewById(R.id.donate_result_view);
		donateResultView.setOnClickListener(this);
		donateResultImg = (ImageView) donateResultView.findViewById(R.id.donate_result_type);
		draweeBgView = (SimpleDraweeView) donateResultView.findViewById(R.id.donate_result_bg);
    	draweeController = Fresco.newDraweeControllerBuilder()
        				.setUri("asset:///comic_donate_bg.gif")
        				.setAutoPlayAnimations(true)
        				.build();
    	draweeBgView.setController(draweeController);
    	
    	draweeflagView = (SimpleDraweeView) donateResultView.findViewById(R.id.donate_result_flag);
    	draweeflagController = Fresco.newDraweeControllerBuilder()
    					.setUri("asset:///comic_donate_flag.gif")
    					.setAutoPlayAnimations(true)
    					.build();
    	draweeflagView.setController(draweeflagController);
	}

	/**
	 * A refresh keeps current_page and shows the loading view, while a next-page load first raises
	 * current_page. loadingMore is set before either, so the scroll listener cannot start a second
	 * request before the reply. The last thread argument is 0 for a refresh and 1 otherwise,
	 * matching the msg.arg1 test in handleMessage that decides whether the header slots are
	 * filled.
	 */
	private void getComicFansData(boolean refresh) {
		loadingMore = true;
		if (!refresh) {
			current_page++;
		} else {
			loading();
		}
		
		String relUrl = Constants.ANDROID_URL_COMIC_DONATE + "donateRankList/108/" + comicId + "?page=" + current_page + "&pageSize=" + count_per_page;
		comicFansThread = new StringSyncThread(handler, relUrl, WHAT_COMIC_FANS, refresh ? 0 : 1);
		comicFansThread.execute(new EnumMethodType[0]);
	}
	
	/**
	 * 获取打赏账户的信息
	 */
	private void getComicAccountData(){
		// Fetches the user's name and balance for the donation popup; the reply is handled under
		// WHAT_COMIC_ACCOUNT.
		String relUrl = Constants.ANDROID_URL_COMIC_DONATE + "object/108/donateType";
		comicAccountThread = new StringSyncThread(handler, relUrl, WHAT_COMIC_ACCOUNT);
		comicAccountThread.execute(new EnumMethodType[0]);
	}
	
	/**
	 * 打赏
	 * @param type 打赏的类型
	 * @param inputCount 打赏的数额
	 */
	private void getComicDonateData(int type,int inputCount){
		// Posts type and inputCount as the request map; the reply either shows the result overlay
		// or toasts the server message.
		String relUrl = Constants.ANDROID_URL_COMIC_DONATE + "object/108/" + comicId + "/donate";
		
		Map<String,Object> map = new HashMap<>();
		map.put("type", type);
		map.put("inputCount", inputCount);
		
		comicDonateThread = new StringSyncThread(handler, relUrl, WHAT_COMIC_DONATE, map);
		comicDonateThread.execute(new EnumMethodType[]{EnumMethodType.POST});
	}
	/**
	 * Every reply passes through here, and disLoading runs for each one before the what code is
	 * checked.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		String str = (String) msg.obj;
		JSONObject json = JsonUtil.getJSONObject(str);
		disLoading();
		switch (msg.what) {
		case WHAT_COMIC_ACCOUNT:
			if(JsonUtil.getBoolean(json, "result")){
				JSONObject data = JsonUtil.getJSONObject(json, "data");
				if(data != null){
					// Balance scaled by 100 and truncated: 12.5 becomes 1250.
					int money = (int) (JsonUtil.getDouble(data, "balance") * 100);
				
					JSONObject userVO = JsonUtil.getJSONObject(data, "userVO");
					String name = JsonUtil.getString(userVO, "name");
					donateView.setDonateAccount(name,money);
				}
			}
			break;
		case WHAT_COMIC_FANS:
			if (JsonUtil.getBoolean(json, "result")) {
				JSONArray jsonArr = JsonUtil.getJSONArray(json, "drf");
				totalPage = JsonUtil.getInt(json, "pageCount"); 
				
				// An empty or missing array hides the header slots and shows the empty footer on a
				// refresh, or shows the end footer on a later page.
				if (jsonArr == null || jsonArr.length() == 0) {
					if (msg.arg1 == 0) {
						for (RelativeLayout part : parts) {
							part.setVisibility(View.INVISIBLE);
						}
						setGetMoreStatus(MORE_STATUS_EMP);
					} else {
						setGetMoreStatus(MORE_STATUS_END);
					}
					// Returns early, skipping the adapter update and the page-end check below.
					return super.handleMessage(msg);
				}
				
				// Refresh (arg1 0): the first three entries fill the header slots in rank order,
				// and slots past the array end are hidden. Two entries hide slot 3; one entry
				// hides slots 2 and 3.
				if (msg.arg1 == 0) {
					for (RelativeLayout part : parts) {
						part.setVisibility(View.VISIBLE);
					}
					if(jsonArr.length() == 2){
						parts.get(2).setVisibility(View.INVISIBLE);
					}
					if(jsonArr.length() == 1){
						parts.get(1).setVisibility(View.INVISIBLE);
						parts.get(2).setVisibility(View.INVISIBLE);
					}
					// The null check skips slots that have no entry.
					for (int i = 0; i < 3; i++) {
						JSONObject object = JsonUtil.getJSONObject(jsonArr, i);
						if(object != null){	
							TextView txtValue = values.get(i);
							TextView txtName = names.get(i);
							ImageView imgView = icons.get(i);
							
							String headUrl = JsonUtil.getString(JsonUtil.getJSONObject(object, "userVO"), "iconUrlSmall");
							String name = JsonUtil.getString(JsonUtil.getJSONObject(object, "userVO"), "name");
							int value = JsonUtil.getInt(object, "money");
							txtValue.setText("" + value);
							txtName.setText("" + name);
							txtValue.setVisibility(View.VISIBLE);
							
							// No avatar path shows the default head picture; a path without an
							// http prefix is joined to IMG_SERVER_DOMAIN.
							if(StringUtil.strIsNull(headUrl)){
								imgView.setImageResource(R.drawable.head_pic);
							} else {
								if(!headUrl.startsWith("http")){
									headUrl = Constants.IMG_SERVER_DOMAIN + headUrl;
								}
								
								ImageLoader.getInstance().displayImage(headUrl, imgView, ImageLoaderOptUtils.getHeaderOpt());
							}
						}
					}

					// Entries from index 3 go to the list, whose rows the adapter numbers from 4.
					for (int i = 3; i < jsonArr.length(); i++) {
						list.add(JsonUtil.getJSONObject(jsonArr, i));
					}

				} else {
					// Later pages carry no header entries, so every entry is appended.
					for (int i = 0; i < jsonArr.length(); i++) {
						list.add(JsonUtil.getJSONObject(jsonArr, i));
					}
				}
				adapter.notifyDataSetChanged();

				// totalPage 0 also ends paging. Otherwise the footer returns to MORE_STATUS_GET,
				// which clears loadingMore so the scroll listener may ask for the next page.
				if ((totalPage == current_page || totalPage == 0)) {
					setGetMoreStatus(MORE_STATUS_END);
				} else {
					setGetMoreStatus(MORE_STATUS_GET);
				}
			} else {
				// The footer state is left as it was and loadingMore stays true, so scrolling
				// requests nothing until a refresh.
				errorView.setVisibility(View.VISIBLE);
			}
			break;
		case WHAT_COMIC_DONATE:
			// The donation reply is judged by its status field, while the other replies use
			// result.
			if(JsonUtil.getBoolean(json, "status")){
				donateResultView.setVisibility(View.VISIBLE);
				// Reloads the ranking from page one so the new donation can appear.
				clickRefresh();
			} else {
				Toast.makeText(this, JsonUtil.getString(json, "message"), Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return super.handleMessage(msg);
	}
	
	/**
	 * 弹起和收起打赏对话框
	 * @param show 开启或关闭
	 */
	private void showDonateView(boolean show){
		if(show){
			// Anchored to the bottom of the decor view at full width.
			donatePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		} else {
			// The dismiss listener then restores full window alpha.
			if(donatePopupWindow != null && donatePopupWindow.isShowing()){
				donatePopupWindow.dismiss();
			}
		}
		
	}
	/**
	 * 背景渐变
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Sets the activity window's own alpha: 0.4 while the popup is open and 1 after it closes.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(lp);
	}

	
	/**
	 * 加载更多
	 * @param status 当获取出现异常时：告诉用户点击重新获取
	 */
	public void setGetMoreStatus(int status) {
		String str = "";
		// Stored first so the footer click can check it.
		current_status = status;
		switch (status) {
		// MORE_STATUS_HID has no break, so it falls into MORE_STATUS_GET: it also clears
		// loadingMore and sets the loading-more text on the hidden footer.
		case MORE_STATUS_HID:
			footerView.setVisibility(View.GONE);
		case MORE_STATUS_GET:
			loadingMore = false;
			str = res.getString(R.string.loading_more);
			break;
		case MORE_STATUS_END:
			loadingMore = true;
			str = res.getString(R.string.no_more);
			break;
		case MORE_STATUS_ERR:
			loadingMore = true;
			str = res.getString(R.string.get_more_when_lose);
			break;
		case MORE_STATUS_EMP:
			loadingMore = true;
			str = res.getString(R.string.review_is_empty);
			break;
		}
		// Needs the inflated footer layout to be a TextView itself.
		TextView txt = (TextView) footerView;
		txt.setText(str);
	}

	@Override
	public void clickRefresh() {
		
		errorView.setVisibility(View.GONE);
		// The list and page are reset before the request, so the refreshed first page does not
		// append to stale rows.
		list.clear();
		adapter.notifyDataSetChanged();
		current_page = 1;
		getComicFansData(true);
	}
	
	/**
	 * Handles the donate button and the result overlay.
	 */
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.comic_fans_btn: // 打赏
			// The popup opens at once; the account request fills in the name and balance when its
			// reply arrives.
			if(isLogin()){
				backgroundAlpha(0.4f);
				getComicAccountData();
				showDonateView(true);
			} else {
				Toast.makeText(this, "登录后才能打赏哦", Toast.LENGTH_SHORT).show();
				forceLogOutAndToLoginKeepBookMark();			
			}
			break;
		case R.id.donate_result_view:
			donateResultView.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * Called by the popup with the chosen kind and amount. Kinds 1 to 4 choose the result image,
	 * and any other kind keeps the previous one.
	 */
	@Override
	public void comicDonate(int which,int value) {
		showDonateView(false);
		switch(which){
		case 1:
			donateResultImg.setBackgroundResource(R.drawable.comic_donate_fish_b);
			break;
		case 2:
			donateResultImg.setBackgroundResource(R.drawable.comic_donate_crap_b);
			break;
		case 3:
			donateResultImg.setBackgroundResource(R.drawable.comic_donate_whale_b);
			break;
		case 4:
			donateResultImg.setBackgroundResource(R.drawable.comic_donate_seafood_b);
			break;
		}
		
		getComicDonateData(which, value);
	}

	/**
	 * Opens MoneyActivity to recharge, leaving the popup as it is.
	 */
	@Override
	public void comicGoCharge() {
		startActivity(new Intent(this, MoneyActivity.class));
	}
}
