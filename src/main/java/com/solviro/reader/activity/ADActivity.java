/*
 * Shows a full-screen splash page loaded from a bundled HTML asset, with a "跳过 Ns" countdown
 * label, then replaces itself with HomeActivity. Three paths lead to gotoHome: the timer finishing
 * or a tap on the label passes 0, and a touch on the page passes 3. The two manual paths cancel
 * the timer first, so onFinish cannot start HomeActivity a second time. The back key is swallowed,
 * so these paths are the only way off the screen.
 */
package com.solviro.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.home.HomeActivity;

public class ADActivity extends BaseFragmentActivity{
	private  CountDownTimer downTimer;
	private TextView textView_time;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		// FLAG_FULLSCREEN hides the status bar and FLAG_LAYOUT_NO_LIMITS lets the window extend
		// past the screen decorations, so the page fills the display.
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		textView_time = (TextView) findViewById(R.id.textView_time);
		webView = (WebView) findViewById(R.id.web_view_ad);

		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		webView.loadUrl("file:///android_asset/ad.html");

		// Runs for 3510 ms with a tick every 100 ms. The label shows whole seconds by integer
		// division, so 3510 reads 3s, 2999 reads 2s and anything below 1000 reads 0s.
		downTimer = new CountDownTimer(3510, 100) {
			public void onTick(long millisUntilFinished){
				textView_time.setText("跳过 " + millisUntilFinished / 1000 +"s");
		    }
		      
			public void onFinish() {
				textView_time.setText("跳过 " + 0 +"s");
				gotoHome(0);
		    }
		}.start();
		
		textView_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downTimer.cancel();
				gotoHome(0);
			}
		});
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downTimer.cancel();
						gotoHome(3);
						break;
					default:
						break;
				}
				// Returning false leaves the event unconsumed, so the WebView still receives the
				// touch.
				return false;
			}
		});
	}
	
	/**
	 * finish() drops the splash from the back stack, so Back on the home screen cannot return
	 * here; the fade pair replaces the default transition.
	 */
	public void gotoHome(int storeIndex){
		Intent intent = new Intent();
		intent.setClass(ADActivity.this, HomeActivity.class);
		intent.putExtra("storeIndex", storeIndex);
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}
	
	@Override
    protected void onDestroy() {
        // Cancelling here stops a pending onFinish from calling gotoHome after the activity is
        // destroyed.
        downTimer.cancel();
        super.onDestroy();
    }
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		}
		return super.handleMessage(msg);
	}
	
	//取消返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // KEYCODE_BACK is reported as handled without any action, so Back does nothing here; every
        // other key gets the default handling.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
