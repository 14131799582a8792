/*
 * Receives WeChat payment results. onResp acts only on responses whose type is pay-by-WeChat. It
 * shows a short toast for the known error codes. It then broadcasts a success flag and the
 * prepayId, only inside this app's package, under the pay action from SiteTypeUtil, and finishes.
 * onCreate and onNewIntent both send the intent through the SDK's handleIntent to reach onResp.
 */
package com.lemon.reader.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.solviro.reader.util.SiteTypeUtil;
import com.solviro.reader.util.StringUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String TAG = "WXPayEntryActivity";
	private IWXAPI api;
	private String appId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appId = SiteTypeUtil.getWxAppId();
		api = WXAPIFactory.createWXAPI(this, appId);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	
	@Override
	public void onResp(BaseResp resp) {
		String string = "";
		String prepayId = "";
		PayResp payResp = (PayResp) resp;
		// A response of any other type is ignored, and the activity stays open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			boolean success = false;
			// Codes 0, -2, -3, -4 and -5 each get a message. Any other code leaves the message
			// empty, so no toast is shown, and success stays false.
			switch (resp.errCode) {
			case -2:
				string = "充值取消";
				break;
			case -3:
				string = "充值失败";
				break;
			case -4:
				string = "充值被拒绝";
				break;
			case -5:
				string = "暂不不支持该渠道充值";
				break;
			case 0:
				string = "充值成功";
				success = true; 
				break;
			default:
				break;
			}
			if (StringUtil.strNotNull(string)){
				Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
			}
			// The broadcast is sent for every pay response, failures included. Receivers tell the
			// outcome apart by the success extra, which is true only for code 0.
			Intent intent = new Intent();
			intent.setAction(SiteTypeUtil.getWxPayIntentFilterAction());
			intent.setPackage(getPackageName());
			intent.putExtra("success", success);
			prepayId = payResp.prepayId;
			intent.putExtra("prepayId", prepayId);
			sendBroadcast(intent);
			finish();
		}
	}

}
