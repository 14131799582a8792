/*
 * Opens a web page whose URL carries an RSA-encrypted key built from the user id and device info,
 * plus an optional extra query string. init runs before super.onCreate, so loadUrl is already set
 * before any call to getLoadUrl made during the base setup.
 */
package com.solviro.reader.activity.lottery;

import android.os.Bundle;

import com.solviro.reader.activity.setting.WebActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.RSACodeHelper;
import com.solviro.reader.util.StringUtil;

public class LotteryActivity extends WebActivity {

  private static final String TAG = "LotteryActivity";

  private String loadUrl;


  @Override protected void onCreate(Bundle savedInstanceState) {
    init();
    super.onCreate(savedInstanceState);
  }

  private void init() {
    Bundle extras = getIntent().getExtras();
    ReaderApplication reader = ReaderApplication.getInstance();
    String deviceInfo = reader.getDeviceInfo();
    int myUserId = reader.getMyUserId();
    RSACodeHelper rsaCodeHelper = new RSACodeHelper();
    rsaCodeHelper.initKey();
    // The plain text joins the user id and the device info with #.
    String encrypt = rsaCodeHelper.encrypt(myUserId + "#" + deviceInfo);
    String param = "";
    if (StringUtil.strNotNull(extras.getString("param"))) {
      param = "&" + extras.getString("param");
    }
    // The result has the form base?key=<encrypted>&param, and the &param part is added only when
    // the param extra is non-empty.
    loadUrl = extras.getString("loadUrl") + "?key=" + encrypt + param;

    // Only the base URL is logged, without the key.
    LogUtil.logd(TAG, "loadUrl=" + extras.getString("loadUrl"));
  }

  @Override public String getLoadUrl() {
    return loadUrl;
  }
}
