/*
 * Third-party login screen that hands the work to a presenter. The presenter is attached in
 * `onCreateView` and detached in `onDestroyView`. Clicks on the QQ and WeChat buttons start their
 * presenter flows. A WeChat login comes back as a broadcast to `weixinReceiver`, which is
 * registered in `onCreate` and unregistered in `onDestroy`; it shows progress and passes the
 * received code to `presenter.login`. Cancelling the progress dialog calls `presenter.cancel`.
 */
package com.solviro.reader.activity.setting.user;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.dic.EnumThirdpartType;
import com.solviro.reader.mvp.icontact.ThirdPartyLoginContact;
import com.solviro.reader.mvp.presenter.ThirdPartyLoginPresenter;
import com.solviro.reader.util.SiteTypeUtil;

/**
 * 第三方登录fragment
 */
public class ThirdpartLoginFragment extends BaseFragment implements View.OnClickListener,
		DialogInterface.OnCancelListener, ThirdPartyLoginContact.IThirdPartyLoginView {
	private ProgressDialog pd;
	public static final int WEB_LOGIN = 1000;

	private ThirdPartyLoginContact.IThirdPartyLoginPresenter presenter;

	private TextView loginVersion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_thirdpart_login,
				container, false);
		view.findViewById(R.id.tvWeibo).setOnClickListener(this);
		view.findViewById(R.id.tvQq).setOnClickListener(this);
		view.findViewById(R.id.tvBd).setOnClickListener(this);
		view.findViewById(R.id.tvWx).setOnClickListener(this);
		// Five buttons share this listener, but `onClick` only acts on `tvQq` and `tvWx`; the
		// others do nothing after the network check.
		view.findViewById(R.id.tvVT).setOnClickListener(this);


		loginVersion = (TextView) view.findViewById(R.id.login_version);
		loginVersion.setText(ReaderApplication.getVersionName());

		presenter = new ThirdPartyLoginPresenter();
		presenter.attachView(this);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SiteTypeUtil.getWxLoginIntentFilterAction());
		// From API 33 the flag form is used; `RECEIVER_NOT_EXPORTED` limits delivery to broadcasts
		// sent from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(weixinReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(weixinReceiver,intentFilter);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result goes to the presenter unfiltered.
		presenter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (!isNetworkConnected()) {
			if (isAdded()) {
				Toast.makeText(getActivity(), R.string.network_fail,
						Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if (v.getId() == R.id.tvQq) {
			presenter.QQLogin();
		} else if (v.getId() == R.id.tvWx) {
			presenter.WXLogin();
		}
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		presenter.cancel();
	}

	private BroadcastReceiver weixinReceiver = new BroadcastReceiver() {
		//通知登录事件
		@Override
		public void onReceive(Context context, Intent intent) {
			showProgress(getString(R.string.login_waiting));
			// The WeChat code arrives in the "weixinCode" extra of the broadcast.
			String code = intent.getStringExtra("weixinCode");
			presenter.login(EnumThirdpartType.WEIXIN, code);

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration done in `onCreate`.
		getActivity().unregisterReceiver(weixinReceiver);//取消绑定接收器
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		presenter.detachView();
	}

	@Override
	public void setLoadingViewVisibility(int visible) {

	}

	@Override
	public void showProgress(String msg) {
		// The dialog can be cancelled and has `this` as its listener, so pressing back reaches
		// `onCancel` and then `presenter.cancel`.
		pd = ProgressDialog.show(getActivity(),
				getString(R.string.dialog_title),
				msg, true, true, this);
		pd.setOnCancelListener(this);
		pd.show();
	}

	@Override
	public void disProgress() {
		// A null check covers calls made before any dialog was shown.
		if (pd != null) {
			pd.dismiss();
		}
	}
}
