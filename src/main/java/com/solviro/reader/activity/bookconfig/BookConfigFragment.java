/*
 * Settings screen for the book whose id comes from the bookId intent extra: a two-row switch list
 * (update notice at position 0, auto-subscribe at 1) and a footer follow button. Every reply
 * arrives in handleMessage, is routed by msg.what, and first dismisses the shared progress dialog
 * pd; a reply with any other msg.what is treated as the auto-subscribe state query built from
 * getRelUrl. Whether the button follows or unfollows depends on whether BookService holds the book
 * locally. Each success updates the local store, broadcasts local_notify to reload the shelf and
 * syncs the button and the notice switch. autoJson keeps the latest auto-subscribe reply and gates
 * taps on that row.
 */
package com.solviro.reader.activity.bookconfig;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.common.SampleAdapter;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumFollowStatus;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.dic.EnumMQTTType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.NetUtil;
import com.solviro.reader.widget.switchbutton.SwitchButton;

import java.util.Calendar;

import org.json.JSONObject;

public class BookConfigFragment extends BaseNetListFragment implements View.OnClickListener {
	/**
	 * Request codes passed to StringSyncThread and read back as msg.what to route replies in
	 * handleMessage.
	 */
	private static final int WHAT_BOOK_FOLLOW = 1;
	private static final int WHAT_BOOK_AUTO = 2;
	private static final int WHAT_BOOK_DEL_FOLLOW = 3;
	
	/**
	 * Used both as adapter positions and as listView.getChildAt indexes, which match only while
	 * the first row is at the top of the list.
	 */
	private static final int NOTIFY_INDEX = 0;
	private static final int AUTO_INDEX = 1;
	private View footerView;
	private SampleAdapter adapter;
	private int bookId;
	private ProgressDialog pd;
	private StringSyncThread followSyncThread;
	private StringSyncThread autoSyncThread;
	private Button followBtn;
	/**
	 * Latest auto-subscribe reply. It is null until one arrives, and onItemClick refuses taps on
	 * the auto row until then.
	 */
	private JSONObject autoJson;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new SampleAdapter(getActivity());
		bookId = this.getActivity().getIntent().getIntExtra("bookId", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_view_container_no_pull, container, false);
		
		listView = (ListView) view.findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		setListViewStyle(STYLE_LIGHT_BROWN);
		footerView = inflater.inflate(R.layout.book_config_footer, null);
		followBtn = (Button) footerView.findViewById(R.id.follow_button);
		followBtn.setOnClickListener(this);
		listView.addFooterView(footerView, null, false);
		setLoadingView(view);
		
		Book book = BookService.getBook(bookId);
		
		// The notice switch starts on only when the book is stored locally with follow status
		// NORMAL; auto-subscribe starts off until the server answers.
		boolean isFollow = (book == null ? false : book.getFollowStatus() == EnumFollowStatus.NORMAL.getValue());
		
		adapter.add(new SampleAdapter.SampleItem(getString(R.string.book_detail_button_update_notice), isFollow, SampleAdapter.EnumSampleItemType.CHECKED));
    	adapter.add(new SampleAdapter.SampleItem(getString(R.string.book_detail_button_auto_subscribe), false, SampleAdapter.EnumSampleItemType.CHECKED));
    	listView.setAdapter(adapter);
    	
    	toggleFollowStatus(isFollow);
    	
		return view;
	}
	
	/**
	 * 追书状态切换
	 * 
	 * @param isFollow
	 */
	public void toggleFollowStatus(boolean isFollow) {
		// The followed state shows a disabled-colour background, and the unfollowed state uses the
		// submit-button selector.
		if (isFollow) {
			followBtn.setText("已追");
			followBtn.setBackgroundResource(R.color.login_button_disabled_bg);
		} else {
			followBtn.setText("追书");
			followBtn.setBackgroundResource(R.drawable.selector_submit_btn);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels both request threads started by this fragment; handleMessage also returns early
		// once onDestory is set.
		this.cancelThread(followSyncThread);
		this.cancelThread(autoSyncThread);
	}

	@Override
	public String getRelUrl() {
		// Auto-subscribe state path, for example /book/42/autoSubscribe, or null when the fragment
		// is detached.
		return this.isAdded() ? "/book/" + this.getActivity().getIntent().getIntExtra("bookId", 0) + "/autoSubscribe" : null;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Dismissed first so the dialog closes on every reply, including ones that arrive after
		// destruction.
		if (pd != null) 
			pd.dismiss();
		if (onDestory) 
			return false;
		String str = (String) msg.obj;
		JSONObject json = null;
		switch (msg.what) {
			case WHAT_BOOK_FOLLOW: // 追书
				json = JsonUtil.getJSONObject(str);
				if (JsonUtil.getBoolean(json, "result")) {
					json = JsonUtil.getJSONObject(json, "data");
					Book book = BookService.getBook(json);
					// The server data becomes the local Book, stamped with the current time in
					// milliseconds as its shelf position before saving.
					book.setPositionInShelf(Calendar.getInstance().getTimeInMillis());
					BookService.addOrUpdateBook(book);
					Intent tIntent = new Intent("local_notify");
					tIntent.putExtra("type", EnumLocalTType.RELOAD_SHELF_FROM_DB.getValue());
					if (this.isAdded()) 
						this.getActivity().sendBroadcast(tIntent);
					
					toggleFollowStatus(true);
					setChecked(NOTIFY_INDEX, true);
				} else if (!TextUtils.isEmpty(str)) {
					String message = JsonUtil.getString(json, "message");
					if (this.isAdded())
						Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT).show();
				}
				break;
			case WHAT_BOOK_AUTO:
				// The toggle reply replaces autoJson, so the next tap sends the opposite of this
				// reply's auto value.
				autoJson = json = JsonUtil.getJSONObject(str);
				if (JsonUtil.getBoolean(json, "result")) {
					boolean autor = JsonUtil.getBoolean(json, "auto");
					SampleAdapter.SampleItem item = adapter.getItem(AUTO_INDEX);
					item.checked = autor;
					adapter.notifyDataSetChanged();
				} else {
					if (this.isAdded())
						Toast.makeText(this.getActivity(), this.getString(R.string.autor_setting_error), Toast.LENGTH_SHORT).show();
				}
				break;
			case WHAT_BOOK_DEL_FOLLOW:
				json = JsonUtil.getJSONObject(str);
				if (JsonUtil.getBoolean(json, "result")) {
					 // Unfollowing removes the book locally, clears the notice switch, tells the
					 // shelf to reload and resets the follow button.
					 BookService.delBook(bookId);
					 
					 setChecked(NOTIFY_INDEX, false);
					 Intent tIntent = new Intent("local_notify");
					 tIntent.putExtra("type", EnumLocalTType.RELOAD_SHELF_FROM_DB.getValue());
					 if (this.isAdded()) 
						 this.getActivity().sendBroadcast(tIntent);
					 //保存同步标识
					 ConfigService.saveValue("config_sync_tag", true);
					 
					 toggleFollowStatus(false);
				} else {
					String message = JsonUtil.getString(json, "message");
					if (this.isAdded())
						Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				// Initial state query. Both the adapter item and the visible row's switch are set
				// here, whereas the WHAT_BOOK_AUTO branch relies on notifyDataSetChanged.
				autoJson = json = JsonUtil.getJSONObject(str);
				listView.setVisibility(View.VISIBLE);
				// 切换状态按钮
				View autoView = listView.getChildAt(AUTO_INDEX);
				loadingView.setVisibility(View.INVISIBLE);
				SwitchButton tButton = (SwitchButton) autoView.findViewById(R.id.toggle_button);
				if (JsonUtil.getBoolean(json, "result")) {
					boolean autoVal = JsonUtil.getBoolean(json, "auto");
					adapter.getItem(AUTO_INDEX).checked = autoVal;
					tButton.setChecked(autoVal);
				}
				break;
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Book book = BookService.getBook(bookId);
		if (position == NOTIFY_INDEX) {	// 通知
			if (book == null) {
				if (this.isAdded())
					Toast.makeText(this.getActivity(), this.getString(R.string.please_follow_book), Toast.LENGTH_SHORT).show();
			} else {
				// Flips the notice item and its switch, then stores NORMAL when turned on and
				// READED when turned off.
				boolean isUpdate = changeStatus(view, position);
				BookService.updateBookNotify(bookId, (isUpdate ? EnumFollowStatus.NORMAL : EnumFollowStatus.READED));
				EnumMQTTType type = (isUpdate ? EnumMQTTType.SHELF_YES : EnumMQTTType.SHELF_NO);
			}
		} else if (position == AUTO_INDEX) {	// 自动订阅
			if (autoJson == null) {
				if (this.isAdded())
					Toast.makeText(this.getActivity(), this.getString(R.string.load_autosubscribe_fail), Toast.LENGTH_SHORT).show();
			} else if (JsonUtil.getBoolean(autoJson, "result")) {
				// Asks for the opposite of the current state: with auto true for book 42, the POST
				// goes to /book/42/autoSubscribe?auto=false.
				boolean auto = JsonUtil.getBoolean(autoJson, "auto");
				pd = ProgressDialog.show(this.getActivity(), this.getString(R.string.dialog_title), this.getString(R.string.loading), true, true);
				String relUrl = "/book/" + bookId + "/autoSubscribe?auto=" + !auto;
				autoSyncThread = new StringSyncThread(handler, relUrl, WHAT_BOOK_AUTO);
				autoSyncThread.execute(EnumMethodType.POST);
			} else {
				if (this.isAdded())
					Toast.makeText(this.getActivity(), JsonUtil.getString(autoJson, "message"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * change the status.
	 * 
	 * @param parent
	 * @param position
	 */
	private boolean changeStatus(View parent, int position) {
		// Flips the adapter item's checked flag and the switch inside the tapped row, then returns
		// the new state.
		boolean isUpdate = !adapter.getItem(position).checked;
		adapter.getItem(position).checked = isUpdate;
		SwitchButton tButton = (SwitchButton) parent.findViewById(R.id.toggle_button);
		tButton.setChecked(isUpdate);
		return isUpdate;
	}
	
	@Override
	public void onClick(View view) {
		// A locally stored book means it is already followed, so the button unfollows; otherwise
		// it follows. Both URLs come from NetUtil with this class's simple name.
		if (view.getId() == R.id.follow_button) {
			Book book = BookService.getBook(bookId);
			if (book != null) {
				// The dialog is shown only when the fragment is attached, but the request is sent
				// either way.
				if (this.isAdded())
					pd = ProgressDialog.show(this.getActivity(), this.getString(R.string.dialog_title), this.getString(R.string.del_follow_waiting), true, true);
				followSyncThread = new StringSyncThread(handler, NetUtil.getBookUnFollowRelUrl(bookId, this.getClass().getSimpleName()), WHAT_BOOK_DEL_FOLLOW);
			    followSyncThread.execute();
			} else {
				if (this.isAdded())
					pd = ProgressDialog.show(this.getActivity(), this.getString(R.string.dialog_title), this.getString(R.string.follow_waiting), true, true);
				followSyncThread = new StringSyncThread(handler, NetUtil.getBookFollowRelUrl(bookId, this.getClass().getSimpleName()), WHAT_BOOK_FOLLOW);
				followSyncThread.execute();
			}
		}
	}
	
	/**
	 * set whether checked.
	 * 
	 * @param position
	 * @param checked
	 */
	private void setChecked(int position, boolean checked) {
		// Updates the model item and the on-screen switch. The child view is looked up by
		// position, so the row must be visible.
		if (adapter.getItem(position) != null) {
			adapter.getItem(position).checked = checked;
			View container = listView.getChildAt(position);
			SwitchButton tButton = (SwitchButton) container.findViewById(R.id.toggle_button);
			tButton.setChecked(checked);
		}
	}
	
}
