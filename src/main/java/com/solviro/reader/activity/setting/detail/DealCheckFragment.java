/*
 * Shows consumption totals per transaction type for a chosen date range, and routes a tapped type
 * to a deeper screen. Loading is left to DealCheckPresenter, which gets this fragment as its view.
 * Through the view methods the presenter can read the dates, receive picked dates via
 * onBeginSelected and onEndSelected, and set rows, date text and the loading, error and empty
 * views. The date fields and search button belong to the host activity's layout and are found
 * through mActivity. BalanceOrderAdapter draws the rows in jsonList with signed, coloured amounts.
 */
package com.solviro.reader.activity.setting.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseHomeAdapter;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumConsumeType;
import com.solviro.reader.mvp.icontact.IDealCheckContact;
import com.solviro.reader.mvp.presenter.DealCheckPresenter;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.view.CalendarPopupWindow;
import com.solviro.reader.widget.ErrorView;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class DealCheckFragment extends BaseNetListFragment implements IDealCheckContact.IDealCheckView {

	private Button searchButton;
	private TextView startDateTextView;
	private TextView endDateTextView;

	/**
	 * Range of the last loaded list, copied in setAdapter; row clicks send it on, so the next
	 * screen uses the range that produced the rows even if the fields changed since.
	 */
	private String beginDate;
	private String endDate;

	private LayoutInflater inflater;

	private final int REQUEST_SEARCH = 100;

	private ErrorView errorView;
	private View emptyView;

	private CalendarPopupWindow calendarPopupWindow;

	private Activity mActivity;

	private StringSyncThread searchSyncThread;
	private DealCheckPresenter presenter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Used to find the activity's widgets and to show toasts; onAttach runs before
		// onCreateView, so it is set by the time setupViews needs it.
		this.mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelThread(searchSyncThread);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.list_view_container_no_pull, container, false);
		this.inflater = inflater;

		setupViews(rootView);
		setupListeners();

		// The presenter is made only after the views exist, since getData may call setAdapter and
		// the visibility setters right away.
		presenter = new DealCheckPresenter();
		presenter.attachView(this);
		presenter.getData();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching keeps the presenter away from views being torn down; the next onCreateView
		// makes and attaches a new presenter.
		presenter.detachView();
	}

	private void setupViews(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.list_view);
		listView.setFooterDividersEnabled(true);
		// error view
		errorView = (ErrorView) rootView.findViewById(R.id.error_view);
		errorView.setListener(this);
		// empty view
		emptyView = rootView.findViewById(R.id.empty_view);
		((TextView) emptyView.findViewById(R.id.text_empty_notice)).setText("无交易记录");
		//loading view
		setLoadingView(rootView);

		// These widgets sit in the activity's layout, not in rootView, so they are looked up on
		// mActivity.
		searchButton = (Button) mActivity.findViewById(R.id.btn_search);
		startDateTextView = (TextView) mActivity.findViewById(R.id.text_date_start);
		endDateTextView = (TextView) mActivity.findViewById(R.id.text_date_end);

		// jsonList and listAdapter are shared fields; setAdapter refills this same list and
		// notifies this adapter.
		listAdapter = new BalanceOrderAdapter(getActivity(), R.layout.deal_check_item_view, jsonList);
		listView.setAdapter(listAdapter);

		// set date
		Calendar calendar = Calendar.getInstance();
		// These locals only seed the text views with the first of the current month and today; the
		// beginDate and endDate fields stay unset until setAdapter runs.
		String beginDate = String.format("%d-%02d-01", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
		String endDate = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
		startDateTextView.setText(beginDate);
		endDateTextView.setText(endDate);
	}

	private void setupListeners() {
		// search button
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				presenter.getData();
			}
		});

		// start date text view
		startDateTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picked dates go to the presenter, which can write them back through setBeginText
				// and setEndText; the shared popup gets a new listener on each click.
				getCalendarPopupWindow().setOnCalendarSelectListener(new CalendarPopupWindow.OnCalendarSelectListener() {

					@Override
					public void onCalendarSelect(String value) {
						presenter.onBeginSelected(value);
					}
				});
				getCalendarPopupWindow().show(mActivity.getWindow().getDecorView(), getBeginDate());
			}
		});

		// end date text view
		endDateTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCalendarPopupWindow().setOnCalendarSelectListener(new CalendarPopupWindow.OnCalendarSelectListener() {

					@Override
					public void onCalendarSelect(String value) {
						presenter.onEndSelected(value);
					}
				});
				getCalendarPopupWindow().show(mActivity.getWindow().getDecorView(), getEndDate());
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject object = (JSONObject) parent.getItemAtPosition(position);

				// Sent as a byte, matching the byte extra that BookConsumeActivity reads.
				int value = JsonUtil.getInt(object, "value");
				String desc = JsonUtil.getString(object, "desc");

				Intent intent = new Intent();
				intent.putExtra("value", (byte) value);
				intent.putExtra("beginDate", beginDate);
				intent.putExtra("endDate", endDate);
				intent.putExtra("desc", desc);
				// The listed types open the per-book list; every other type goes straight
				// to the detail screen.
				if (value == EnumConsumeType.CHAPTER.getValue() || value == EnumConsumeType.CARTOON_CHAPTER.getValue()
						|| value == EnumConsumeType.SHELL_U_MONEY_SUB.getValue() || value == EnumConsumeType.LOTTERY_AWARDS_PAY_REFUND.getValue()) {
					intent.setClass(getActivity(), BookConsumeActivity.class);
				} else {
					intent.setClass(getActivity(), DetailCheckActivity.class);
				}

				startActivity(intent);
			}
		});
	}

	/**
	 * Created lazily with the activity as context and reused for both date fields.
	 */
	private CalendarPopupWindow getCalendarPopupWindow() {
		if (calendarPopupWindow == null) {
			calendarPopupWindow = new CalendarPopupWindow(mActivity);
		}
		return calendarPopupWindow;
	}

	public void alert(String info) {
		Toast.makeText(mActivity, info, Toast.LENGTH_SHORT).show();
	}

	@Override
	public String getRelUrl() {
		return null;
	}

	@Override
	public void setLoadingViewVisibility(int visibility) {
		setLoadingVisibility(visibility);
	}

	@Override
	public void setErrorViewVisibility(int visibility) {
		if (errorView != null) {
			errorView.setVisibility(visibility);
		}

	}

	@Override
	public void setEmptyViewVisibility(int visibility) {
		if (emptyView != null) {
			emptyView.setVisibility(visibility);
		}
	}

	@Override
	public void setAdapter(List<JSONObject> objects) {
		// Replaces the rows rather than appending, so each load shows only its own result, and an
		// empty result clears the list.
		jsonList.clear();
		jsonList.addAll(objects);
		listAdapter.notifyDataSetChanged();

		//保存当前状态
		beginDate = getBeginDate();
		endDate = getEndDate();
	}

	@Override
	public String getBeginDate() {
		return startDateTextView.getText().toString().trim();
	}

	@Override
	public String getEndDate() {
		return endDateTextView.getText().toString().trim();
	}

	@Override
	public void setBeginText(String text) {
		startDateTextView.setText(text);
	}

	@Override
	public void setEndText(String text) {
		endDateTextView.setText(text);
	}

	@Override
	public void goLogin() {
		forceLogOutAndToLogin();
	}

	/**
	 * Reloads through the presenter, the same path as the search button.
	 */
	@Override
	public void clickRefresh() {
		presenter.getData();
	}

	//**********************
	//		内部类
	//**********************

	public class BalanceOrderAdapter extends BaseHomeAdapter {

		public BalanceOrderAdapter(Context context, int resourceItem, List<JSONObject> data) {
			super(context, resourceItem, 0, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject dataObj = getItem(position);
			String countText;
			int colorId;

			ViewCache viewCache;
			if (convertView == null) {
				// Uses the fragment's inflater saved in onCreateView; the holder stored as the tag
				// lets a recycled row skip the findViewById calls.
				convertView = inflater.inflate(resourceItem, null);
				viewCache = new ViewCache();
				viewCache.typeTextView = (TextView) convertView.findViewById(R.id.text_deal_type);
				viewCache.countTextView = (TextView) convertView.findViewById(R.id.text_deal_count);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}

			// Example: a price of 12 shows "+12" in orange; -5 shows "-5" in green, since %d keeps
			// the sign; 0 shows "0" in gray.
			int count = JsonUtil.getInt(dataObj, "price");
			if (count > 0) {
				countText = String.format("+%d", count);
				colorId = R.color.orange_main;
			} else if (count < 0) {
				countText = String.format("%d", count);
				colorId = R.color.order_text_green;
			} else {
				countText = "0";
				colorId = R.color.order_text_gray;
			}
			viewCache.typeTextView.setText(JsonUtil.getString(dataObj, "desc"));
			viewCache.countTextView.setText(countText);
			viewCache.countTextView.setTextColor(ContextCompat.getColor(getContext(), colorId));
			return convertView;
		}

		/**
		 * Holds one row's two text views so a recycled row can be rebound without searching its
		 * views again.
		 */
		public final class ViewCache {
			private TextView typeTextView;
			private TextView countTextView;
		}
	}
}
