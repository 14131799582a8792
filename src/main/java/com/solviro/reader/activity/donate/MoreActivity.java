/*
 * Shows a donation screen for one book: a header where the user picks one of six gift types,
 * enters a count and a message and sees the cost and balance, above a list of recent donations
 * loaded from the server. onCreate reads the book id and title and starts the list request, then
 * builds the header and list. Each server reply arrives in handleMessage, keyed by its what code,
 * which refills the list and balance or reports the donate result. Donating needs a login first; a
 * successful login result is posted back as WHAT_OPEN_DONATE so that handleMessage opens
 * DonateDialog. The fields type and dType hold the current selection, and money holds the balance
 * shown in every balance label.
 */
package com.solviro.reader.activity.donate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumDonateType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ErrorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreActivity extends BaseFragmentActivity implements View.OnClickListener, TextWatcher,
	AdapterView.OnItemClickListener, DonateDialogView.IDonateDialogViewListener, ErrorView.IErrorViewListener,
	DonateDialog.IDonateDialogListener {

	/**
	 * Message codes that let handleMessage tell apart the list reply, the donate reply and the
	 * request to open the dialog after login.
	 */
	private static final int WHAT_GET_CONTENT = 1;
	private static final int WHAT_BOOK_PENG_CHAHNG = 3;
	private static final int WHAT_OPEN_DONATE = 4;

	/**
	 * Request code for the login screen; onActivityResult checks only the result code, not this
	 * value.
	 */
	private static final int GO_TO_LOGIN = 11;

	private ErrorView errorView;
	private ListView listView;
	/**
	 * Donation records shown by DonateAdapter; handleMessage clears and refills this same instance
	 * rather than replacing it, then notifies the adapter.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private DonateAdapter adapter;
	/**
	 * Created by doDonate; handleMessage dismisses it at the start of every message it handles.
	 */
	private ProgressDialog pd;

	private StringSyncThread pengchangSyncThread;

	private int bookId;
	
	private DonateDialog donateDialog;
	private DonateDialogView donateViewDialog;

	private View headerView;
	/**
	 * Balance, taken from the list reply or from the login result extras; it is 0 until one of
	 * these arrives.
	 */
	private int money;

	/**
	 * Index into iconList of the icon whose tag supplies the fallback type when type has no
	 * matching enum.
	 */
	public static final int TYPE_FIRST = 0;
	
	/**
	 * Starts at 1; initHeaderView replaces it with the first icon's tag value if EnumDonateType
	 * has no entry for 1.
	 */
	private int type = 1;
	private EnumDonateType dType;
	/**
	 * iconList and selectList are parallel: index i holds the icon and the selection marker of the
	 * same slot.
	 */
	private List<ImageView> iconList = new ArrayList<ImageView>();
	private List<ImageView> selectList = new ArrayList<ImageView>();
	private TextView donateName;
	private EditText editText;
	private EditText contentText;
	private TextView rechangeTxt;
	private TextView textView_rechange;
	private int firstType;
	/**
	 * Parsed tag values of the icons, in icon order, so getSelectionFromType can map a type back
	 * to a slot index.
	 */
	private List<Integer> typeList = new ArrayList<Integer>();

	/**
	 * Does not call super, so nothing is written to outState here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(true);
		setContentView(R.layout.activity_more);
		
		String title = getIntent().getStringExtra("title");
		// An absent or empty title falls back to the default donate title.
		if(StringUtil.strIsNull(title)){
			title = "打赏";
		}
		
		View rootView = findViewById(R.id.root);
		View toolBar = findViewById(R.id.toolbar);
		setToolBarHeight(rootView, toolBar,title);
		setLoadingView(rootView);
		// Defaults to 0 when absent; it is appended to both the list URL and the donate URL.
		bookId = getIntent().getIntExtra("bookId", 0);
		
		errorView = (ErrorView) findViewById(R.id.error_view);
		errorView.setListener(this);
		
		// The reply handling uses adapter and headerView, which are assigned further down in this
		// method.
		loadData();
		
		listView = (ListView) findViewById(R.id.list_view);
		headerView = LayoutInflater.from(this).inflate(R.layout.activity_more_donate_header, null);
		initHeaderView();
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		
		// The header is added before setAdapter, so list positions are shifted by the header
		// count, which onItemClick subtracts.
		listView.addHeaderView(headerView);
		adapter = new DonateAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		donateViewDialog = new DonateDialogView(this, R.style.setting_dialog);
		donateViewDialog.setListener(this);
	}

	/**
	 * Gathers the six icons and markers, resolves dType from type, wires icon clicks, then fills
	 * the name, description, price and balance fields; if no type resolves it returns early and
	 * those fields stay null.
	 */
	private void initHeaderView() {
		if(headerView != null){
			
			iconList.add((ImageView) headerView.findViewById(R.id.imageView_donate_1));
			iconList.add((ImageView) headerView.findViewById(R.id.imageView_donate_2));
			iconList.add((ImageView) headerView.findViewById(R.id.imageView_donate_3));
			iconList.add((ImageView) headerView.findViewById(R.id.imageView_donate_4));
			iconList.add((ImageView) headerView.findViewById(R.id.imageView_donate_5));
			iconList.add((ImageView) headerView.findViewById(R.id.imageView_donate_6));
			
			selectList.add((ImageView) headerView.findViewById(R.id.imageView_select_1));
			selectList.add((ImageView) headerView.findViewById(R.id.imageView_select_2));
			selectList.add((ImageView) headerView.findViewById(R.id.imageView_select_3));
			selectList.add((ImageView) headerView.findViewById(R.id.imageView_select_4));
			selectList.add((ImageView) headerView.findViewById(R.id.imageView_select_5));
			selectList.add((ImageView) headerView.findViewById(R.id.imageView_select_6));
			
			// Each icon needs a tag set in the layout; its trimmed text is parsed as the donate
			// type code.
			String firstTag = iconList.get(TYPE_FIRST).getTag().toString().trim();
			firstType = StringUtil.str2Int(firstTag);
			
			dType = EnumDonateType.getEnum(type);
			
			if(dType == null){
				dType = EnumDonateType.getEnum(firstType);
				type = firstType;
				
				if(dType == null){
					return;
				}
			}

			ImageView imgView = (ImageView)headerView.findViewById(R.id.img);
			if(imgView != null){
				imgView.setImageResource(dType.getLargeResId());
			}
			
			for(int i=0;i<iconList.size();i++){
				
				final int selectIndex = i;
				
				if(iconList.get(i) != null){
					String tagStr = iconList.get(i).getTag().toString().trim();
					 int tmpType = StringUtil.str2Int(tagStr);
					 typeList.add(tmpType);
					// The listener uses donateName, editText and the other fields assigned below;
					// this works because clicks only arrive after this method has finished.
					iconList.get(i).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							setSelection(selectIndex);
							
							String str = (String) v.getTag();
							type = StringUtil.str2Int(str);
							dType = EnumDonateType.getEnum(type);

							if(dType != null){
								donateName.setText(dType.getClazz());
								contentText.setText(dType.getDesc());
								// Shows the price per unit, e.g. a price of 10 gives "(10"
								// followed by the money unit, "/", the gift unit and ")".
								textView_rechange.setText("(" + dType.getPrice() + ReaderApplication.getContext().getString(R.string.money_danwei) + "/"+ dType.getUnit() +")");
								String strNum = editText.getText().toString().trim();
								showRechangeTxt(strNum);
							}

						}
					});
				}
			}
			
			// Highlights the slot whose tag matches type, or slot 0 if none matches.
			setSelection(getSelectionFromType(type));

			donateName = (TextView) headerView.findViewById(R.id.donate_name);
			donateName.setText(dType.getClazz());
			headerView.findViewById(R.id.do_donate).setOnClickListener(this);
			editText = (EditText) headerView.findViewById(R.id.edit_text);
			editText.addTextChangedListener(this);
			contentText = (EditText) headerView.findViewById(R.id.content);
			contentText.setText(dType.getDesc());
			textView_rechange = (TextView) headerView.findViewById(R.id.rechange);
			textView_rechange.setText("(" + dType.getPrice() + ReaderApplication.getContext().getString(R.string.money_danwei) + "/"+ dType.getUnit() +")");
			rechangeTxt = (TextView) headerView.findViewById(R.id.rechange_txt);
			// A null count is shown as 1, so the header starts with the price of a single gift.
			showRechangeTxt(null);

			TextView myMoneyTextView = (TextView) headerView.findViewById(R.id.my_money);
			myMoneyTextView.setText(Html.fromHtml("我的余额：<font color='" + ReaderApplication.getContext().getString(R.string.donate_money_color) + "'>" + money + "</font> " + ReaderApplication.getContext().getString(R.string.money_danwei)));
			
		}
	}

	/**
	 * Rewrites the cost line for the typed count: an empty count counts as 1, and the cost is
	 * price times count, e.g. price 5 and "3" typed shows 3, the unit and the gift name, then 15
	 * in the highlight colour.
	 */
	private void showRechangeTxt(String str) {
		if(StringUtil.strIsNull(str)){
			str = "1";
		}
		
		int num = StringUtil.str2Int0(str);

		if(rechangeTxt != null && dType != null){
			rechangeTxt.setText(Html.fromHtml( num + dType.getUnit() +  dType.getClazz() +"=<font color='" + ReaderApplication.getContext().getString(R.string.donate_color) + "'>"+ dType.getPrice() *num +"</font>"+ReaderApplication.getContext().getString(R.string.money_danwei)));
		}
		
	}

	/**
	 * Cancels any list request still running before starting a new one, so only the latest reply
	 * refills the list; up to 20 records are asked for.
	 */
	private void loadData() {
		loading();
		cancelThread(syncThread);
		syncThread = new StringSyncThread(handler, Constants.ANDROID_URL_DONATE_LIST + bookId + "?pageSize=20", WHAT_GET_CONTENT);
		syncThread.execute();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if(pd != null){
			 pd.dismiss();
		}

		boolean result;
		if(onDestory){
			result = false;
		}else {
			String str = (String) msg.obj;
			JSONObject json = JsonUtil.getJSONObject(str);
			String message = JsonUtil.getString(json, "message");
			String code = JsonUtil.getString(json, "code");
			switch (msg.what) {
				case WHAT_GET_CONTENT:
					disLoading();
					// The list is only cleared on success, so on failure the error view is shown
					// over the old rows.
					if(JsonUtil.getBoolean(json, "result")){
						errorView.setVisibility(View.INVISIBLE);
						listView.setVisibility(View.VISIBLE);
						JSONArray jsonArray = JsonUtil.getJSONArray(json, "donatelist");
						list.clear();
						if(jsonArray != null && jsonArray.length() > 0){
							for(int i=0;i<jsonArray.length();i++){
								list.add(JsonUtil.getJSONObject(jsonArray, i));
							}
						}
						
						adapter.notifyDataSetChanged();
						
						// The balance label is rewritten here because the header was built before
						// this reply with money still 0.
						money = JsonUtil.getInt(json, "money");
						
						TextView myMoneyTextView = (TextView) headerView.findViewById(R.id.my_money);
						myMoneyTextView.setText(Html.fromHtml("我的余额：<font color='" + ReaderApplication.getContext().getString(R.string.donate_money_color) + "'>" + money + "</font> " + ReaderApplication.getContext().getString(R.string.money_danwei)));
						
					} else {
						errorView.setVisibility(View.VISIBLE);
					}
					break;
				case WHAT_BOOK_PENG_CHAHNG:
					if(JsonUtil.getBoolean(json, "result")){
						JsonUtil.getInt(json, "totalDonate");
						JsonUtil.getJSONObject(json, "donate");
						if(donateDialog != null){
							donateDialog.dismiss();
						}
						
						Toast.makeText(ReaderApplication.getContext(), "打赏成功", Toast.LENGTH_SHORT).show();
						// Reloads the list so the new donation and the reduced balance appear.
						loadData();
						adapter.notifyDataSetChanged();
					} else {
						// This code means the session is no longer valid, so the user is logged
						// out and sent to login.
						if("ac-62".equals(code)){
							Toast.makeText(ReaderApplication.getContext(), R.string.login_before_vote, Toast.LENGTH_SHORT).show();
							forceLogOutAndToLoginKeepBookMark();
						} else{
							if(StringUtil.strIsNull(message)){
								message = "操作失败，请稍后重试";
							}
							Toast.makeText(ReaderApplication.getContext(), message, Toast.LENGTH_SHORT).show();
							
						}
						
					}
					break;
				case WHAT_OPEN_DONATE:
					// arg1 carries the type chosen before login, and money was already set from
					// the login result.
					openDonateDialog(msg.arg1);
					TextView myMoneyTextView = (TextView) headerView.findViewById(R.id.my_money);
					myMoneyTextView.setText(Html.fromHtml("我的余额：<font color='" + ReaderApplication.getContext().getString(R.string.donate_money_color) + "'>" + money + "</font> " + ReaderApplication.getContext().getString(R.string.money_danwei)));
					break;
				default:
					break;
			}
			// super handles every message code once this activity has not been destroyed.
			result = super.handleMessage(msg);
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		if (!ReaderApplication.getInstance().isNetworkConnected()) {
			Toast.makeText(ReaderApplication.getContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
		} else {
			switch (v.getId()) {
			case R.id.do_donate:
				String text = editText.getText().toString();
				int count = StringUtil.str2Int0(text);
				
				if(count <= 0){
					makeText("请输入正确的数量");
					return;
				}
				
				String content = contentText.getText().toString();
				
				if(StringUtil.strIsNull(content)){
					makeText("请输入内容");
					return;
				}
				
				if(!ReaderApplication.getInstance().userIsLogin()){
					Intent intent = new Intent(this, UserLoginActivity.class);
					// The chosen type travels through the login screen and comes back as the dType
					// extra, so the dialog reopens on the same type.
					intent.putExtra("dType", type);
					Toast.makeText(this, R.string.login_before_donate, Toast.LENGTH_SHORT).show();
					startActivityForResult(intent, GO_TO_LOGIN);
					if(donateDialog != null){
						donateDialog.dismiss();
					}
				} else {
					doDonate(type, count, content);
				}
				break;
			default:
				break;
			}
		}
		
	}

	/**
	 * The type parameter shadows the field; negative values are clamped to 0 before reaching the
	 * dialog, e.g. -1 becomes 0.
	 */
	public void openDonateDialog(int type) {
		if(!ReaderApplication.getInstance().userIsLogin()){
			Intent intent = new Intent(this, UserLoginActivity.class);
			intent.putExtra("dType", type);
			Toast.makeText(this, R.string.login_before_donate, Toast.LENGTH_SHORT).show();
			startActivityForResult(intent, GO_TO_LOGIN);
			
		} else {
			donateDialog = new DonateDialog(this, R.style.setting_dialog);
			donateDialog.setListener(this);
			if(type <= 0){
				type = 0;
			}
			donateDialog.setType(type);
			donateDialog.setMoney(money);
			donateDialog.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 1 is acted on; missing money or dType extras default to 0.
		if(resultCode == 1){
			money = data.getIntExtra("money", 0);
			int dType = data.getIntExtra("dType", 0);
			// Sending through the handler makes handleMessage open the dialog, dismiss pd and
			// refresh the balance label in one place.
			Message obtainMessage = handler.obtainMessage();
			obtainMessage.what = WHAT_OPEN_DONATE;
			obtainMessage.arg1 = dType;
			obtainMessage.sendToTarget();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Recomputes the cost line on every edit of the count field.
		showRechangeTxt(s.toString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position minus the header count gives the record index; a click on the header gives -1
		// and is ignored.
		int i = position - listView.getHeaderViewsCount();
		if(i >= 0 && i <= list.size()){
			donateViewDialog.show();
		}
	}

	@Override
	public void close() {
		if(donateViewDialog != null){
			donateViewDialog.dismiss();
		}
	}

	@Override
	public void goDonate() {
		if(donateViewDialog != null){
			donateViewDialog.dismiss();
		}
	}

	@Override
	public void doDonate(int type, int count, String content) {
		pd = ProgressDialog.show(this, getString(R.string.dialog_title), getString(R.string.vote_waiting), true, true);
		cancelThread(pengchangSyncThread);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("count", count);
		map.put("content", content);
		
		pengchangSyncThread = new StringSyncThread(handler, Constants.ANDROID_URL_DONATE + bookId, WHAT_BOOK_PENG_CHAHNG, map);
		pengchangSyncThread.execute(EnumMethodType.POST);
	}

	@Override
	public void goPay() {
		if(donateDialog != null){
			donateDialog.dismiss();
			//充值
			Intent intent = new Intent(this, MoneyActivity.class);
			startActivity(intent);
		}
		
	}

	@Override
	public void clickRefresh() {
		loadData();
	}
	
	/**
	 * Returns the slot of the first icon whose tag equals type, or 0 if none does; e.g. typeList
	 * [1, 2, 3] and type 3 give 2.
	 */
	private int getSelectionFromType(int type){
		
		int ret = 0;
		
		for(int i=0;i<typeList.size();i++){
			
			if(typeList.get(i) == type){
				ret = i;
				break;
			}
			
		}
		
		return ret;
	}
	
	/**
	 * Dims every icon to half opacity and hides every marker, then restores full opacity and the
	 * marker for index, which must be in range of both lists.
	 */
	private void setSelection(int index){
		
		for(int i=0;i<iconList.size();i++){
			iconList.get(i).setAlpha(0.5f);
		}
		
		for(int i=0;i<selectList.size();i++){
			selectList.get(i).setVisibility(View.INVISIBLE);
		}
		
		iconList.get(index).setAlpha(1f);
		selectList.get(index).setVisibility(View.VISIBLE);
		
	}
	
	
	/**
	 * Uses the application context so the toast does not hold on to this activity.
	 */
	private void makeText(String text){
		Toast.makeText(ReaderApplication.getContext(), text, Toast.LENGTH_SHORT).show();
	}
	
}
