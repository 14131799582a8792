/*
 * Receives the results that the WeChat app sends back to this app. Both onCreate and onNewIntent
 * pass the incoming intent to the SDK's handleIntent, which then calls onReq or onResp on this
 * activity. onResp maps the error code to a toast message. On a successful SendAuth response it
 * also broadcasts the returned code, only inside this app's package, under the login action from
 * SiteTypeUtil. The activity finishes after every response.
 */
package com.lemon.reader.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.solviro.reader.util.SiteTypeUtil;
import com.lemon.reader.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private String appId;
	protected boolean onDestory;
	private final int REQUEST_ACCESSTOKEN = 1;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appId = SiteTypeUtil.getWxAppId();
        // The SDK object is created and registered with the app id from SiteTypeUtil before the
        // first intent is handled, so the callback can be decoded.
        api = WXAPIFactory.createWXAPI(this, appId, false);
        api.registerApp(appId);
        api.handleIntent(getIntent(), this);
    }
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so a later getIntent returns this newest callback rather
        // than the one that first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
	

	@Override
	public void onReq(BaseReq req) {
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		int result;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// Only an authorization response carries a login code. Any other successful response
			// type falls through to the generic success message.
			if(resp instanceof SendAuth.Resp)
			{
				SendAuth.Resp sresp = (SendAuth.Resp) resp;
				result=R.string.errcode_auth_success;
				Intent intent = new Intent();
				intent.setAction(SiteTypeUtil.getWxLoginIntentFilterAction());
				// Limiting the broadcast to this package means only receivers inside this app get
				// the login code.
				intent.setPackage(getPackageName());
				intent.putExtra("weixinCode", sresp.code);
				sendBroadcast(intent);
				break;
			}
			result=R.string.errcode_success;
			break;
	     case BaseResp.ErrCode.ERR_USER_CANCEL:
	         result=R.string.errcode_cancel;
	        break;
	     case BaseResp.ErrCode.ERR_AUTH_DENIED:
	         result=R.string.errcode_deny;
	    break;
		default:
			result=R.string.errcode_unknown;
			break;
		}
		// A toast is shown for every error code, known or not, and the activity closes right away.
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		finish();
	}
}
