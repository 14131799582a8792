/*
 * Copies the account name from SiteTypeUtil to the clipboard when the follow text is tapped and
 * tells the user to search for it in WeChat. Four seconds later it registers with WeChat through
 * WeiXinUtil and tries to open the app, showing a toast if opening fails.
 */
package com.solviro.reader.activity.setting;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.util.SiteTypeUtil;
import com.solviro.reader.util.WeiXinUtil;

/**
 * 关注微信公众号
 * 
 */
public class FollowWeiXinActivity extends BaseFragmentActivity {

	protected void onCreate(Bundle savedInstanceState) {
		setStatusBar(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_wei_xin);
		View toolbar = findViewById(R.id.toolbar);
		View rootView = findViewById(R.id.root);
		setToolBarHeight(rootView, toolbar, "微信公众号");
		TextView textView_follow = (TextView) findViewById(R.id.textView_follow);
		textView_follow.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				//复制到剪贴板
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Uses the deprecated text-only clipboard API, hence the warning suppression; it
				// replaces the clipboard's current content with plain text.
				cm.setText(SiteTypeUtil.getWeiXinName());
				Toast.makeText(getApplicationContext(),"公众号已复制到剪切板，请在微信搜索公众号",Toast.LENGTH_LONG).show();
				//打开微信
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						WeiXinUtil weiXinUtil = new WeiXinUtil(FollowWeiXinActivity.this);
						// Registration runs before openWeixin on every attempt.
						weiXinUtil.regToWx();//注册到微信
						boolean opened = weiXinUtil.openWeixin();
						// A false result is reported to the user as WeChat not being installed.
						if (!opened){
							Toast.makeText(getApplicationContext(),"您尚未安装微信，请安装后重试",Toast.LENGTH_LONG).show();
						}
					}
				},4000);
			}
		});
	}
}
