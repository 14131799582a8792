/*
 * Runs the QQ login page in the shared web screen and sends the login result back to the caller.
 * getLoadUrl builds the start URL from Constants.SERVER and the configured site type.
 * myShouldOverrideUrlLoading watches each navigation: when the page redirects to the third-party
 * verify path, the full URL is returned under "key" with result code 1000 and the screen closes.
 */
package com.solviro.reader.activity.setting.user;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.solviro.reader.activity.setting.WebActivity;
import com.solviro.reader.dic.EnumSiteType;
import com.solviro.reader.util.Constants;

public class WebLoginActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolBarTitle("登录");
    }

    /**
     * Only RUO_XIA sends fromAndroid=true. Every type asks this machine's server (Constants.SERVER).
     * SN_DREAM adds state=sndream.
     */
    @Override
    public String getLoadUrl() {
        String URL;
        // RUO_CHU and every site type not listed build the same URL.
        if(Constants.SITE_TYPE == EnumSiteType.RUO_XIA){
            URL = Constants.SERVER + "/web2/qq/login?fromAndroid=true";
        }else if (Constants.SITE_TYPE == EnumSiteType.RUO_CHU){
            URL = Constants.SERVER + "/web2/qq/login?fromAndroid=false";
        }else if (Constants.SITE_TYPE == EnumSiteType.SN_DREAM) {
            URL = Constants.SERVER + "/web2/qq/login?fromAndroid=false&state=sndream";
        }else{
            URL = Constants.SERVER + "/web2/qq/login?fromAndroid=false";
        }
        return URL;
    }

    @Override
    public boolean myShouldOverrideUrlLoading(WebView view, String url) {
        //腾讯登录返回参数
        boolean handled;
        // The verify URL is not loaded; the caller receives it whole and takes the login result
        // from it.
        if (url.contains("/third/part/verfiy")) {
            Intent intent = new Intent();
            intent.putExtra("key",url);
            setResult(1000 , intent);
            finish();
            handled = true;
        } else {
            // Every other URL is left to the base WebActivity handling.
            handled = super.myShouldOverrideUrlLoading(view , url);
        }
        return handled;
    }
}
