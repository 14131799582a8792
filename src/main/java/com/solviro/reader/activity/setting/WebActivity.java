/*
 * In-app browser. onCreate reads the page URL, an optional title and share fields from the
 * launching intent, configures the WebView, copies the app's HTTP cookies into the WebView cookie
 * store, and then loads the page. Each navigation goes through myShouldOverrideUrlLoading, which
 * maps book links and known path fragments to native screens or the share popup and loads anything
 * else in place. The WebViewClient and WebChromeClient drive the loading view, progress bar, error
 * view and toolbar title. Back steps through web history first, refresh reloads the intent URL,
 * and downloads go to APKDownloadManager.
 */
package com.solviro.reader.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.bookLibrary.BookLibraryActivity;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.bookhistory.BookHistoryActivity;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.home.mine.chat.AutoChatActivity;
import com.solviro.reader.activity.home.sort.SortActivity;
import com.solviro.reader.activity.lottery.discount.DiscountActivity;
import com.solviro.reader.activity.setting.detail.DealCheckActivity;
import com.solviro.reader.activity.setting.detail.OrderCheckActivity;
import com.solviro.reader.activity.userinfo.BindPhoneActivity;
import com.solviro.reader.activity.userinfo.PasswordActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.application.thirdpart.iml.ShareListener;
import com.solviro.reader.util.APKDownloadManager;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.ShareBookView;
import com.solviro.reader.widget.ErrorView;
import com.solviro.reader.widget.ErrorView.IErrorViewListener;

/**
 * 网页通用界面
 * <pre>
 * /user/dealActivity      交易查询
 * /user/orderActivity     充值记录查询
 * /user/moneyActivity     我的余额界面
 * /user/historyActivity   阅读记录界面（书籍列表）
 * /user/feedbackActivity  意见反馈界面
 * /user/searchActivity    搜索界面（分类列表）
 * /user/libraryActivity   我的书架界面
 * /user/settingActivity   设置界面
 * /user/questionActivity  常见问题界面
 * </pre>
 *
 */
public class WebActivity extends BaseFragmentActivity implements IErrorViewListener, OnClickListener{

	private WebView webView;
	private ErrorView errorView;
	private ProgressBar progressBar;
	
	/**
	 * Title from the intent. When it is empty, the toolbar shows the default label until
	 * onReceivedTitle replaces it with the page's own title.
	 */
	protected String title;
	protected View toolBar;
	/**
	 * Built on the first share request and reused afterwards. It is dismissed by its cancel button
	 * and in onDestroy.
	 */
	private PopupWindow sharePopupWindow; 
	
	/**
	 * Share fields come only from the launching intent and are passed unchanged to the
	 * ShareListener when the popup is first built.
	 */
	protected String shareTitle;
	protected String shareTitleTimeline;
	protected String shareIntro;
	protected String shareIcon;
	protected String shareUrl;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(true);
		setContentView(R.layout.activity_web);
		
		title = getIntent().getStringExtra("title");
		String titleShow = "活动";
		if(StringUtil.strNotNull(title)){
			titleShow = title;
		}
		shareTitle = getIntent().getStringExtra("shareTitle");
		shareTitleTimeline = getIntent().getStringExtra("shareTitleTimeline");
		shareIntro = getIntent().getStringExtra("shareIntro");
		shareIcon = getIntent().getStringExtra("shareIcon");
		shareUrl = getIntent().getStringExtra("shareUrl");
		
		View rootView = findViewById(R.id.root);
		toolBar = findViewById(R.id.toolbar);
		setToolBarHeight(rootView,toolBar, titleShow);
		
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setMax(100);//设置进度的最大值  
		
		webView = (WebView) findViewById(R.id.web_view);//加载内容的控件 
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);//支持Javascript
		webSettings.setDomStorageEnabled(true);// 开启 DOM storage API 功能
		webSettings.setBuiltInZoomControls(true);//显示右下角的缩放按钮
		webSettings.setSaveFormData(false);//是否需要保存表单数据
		webSettings.setSavePassword(false);//不保存密码
		webSettings.setAllowFileAccess(false);//不允许访问文件
		// This later call overrides the earlier setBuiltInZoomControls(true), so built-in zoom
		// ends up off.
		webSettings.setBuiltInZoomControls(false);//关闭内置缩放机制
		//禁用文件协议
		if (Build.VERSION.SDK_INT >= 16) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		
		// Below API 17, page script can reach every public method of an injected object, so the
		// three framework-injected interfaces are removed and no bridge is added. From API 17,
		// only @JavascriptInterface methods are exposed, and the page can call
		// download.appurl(url) to open a link in another app.
		if (Build.VERSION.SDK_INT < 17) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } else {
            //供网页调用的下载接口，用外部应用打开链接
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface 
                public void appurl(String url) {
                	// Whatever string the page passes is parsed and sent as ACTION_VIEW without
                	// further checks.
                	Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
                }
            }, "download");
        }
		
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		
		errorView = (ErrorView) findViewById(R.id.error_view);
		errorView.setListener(this);
		errorView.setVisibility(View.INVISIBLE);
		
		//加载正在努力中的界面
		setLoadingView(rootView);
		loading();
		
		// Cookies are written before loadUrl so the first request carries them. Both calls use the
		// same intent URL.
		synCookies(getLoadUrl());
		webView.loadUrl(getLoadUrl());
		
		//屏蔽长按保存图片
		webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView offers no action such as
                // saving an image.
                return true;
            }
        });
		
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return myShouldOverrideUrlLoading(view,url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Page finish and 100% progress both hide the loading view and the progress bar,
				// so whichever callback fires first does it.
				disLoading();
				progressBar.setVisibility(View.GONE);
			}
			
			@Override
			public void onReceivedError(WebView view,
					WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Only a failed main-frame load shows the error view; failed images, scripts or
				// frames are ignored.
				if(request.isForMainFrame()){
					errorView.setVisibility(View.VISIBLE);
				}
			}
			
		});
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress below 100 only moves the bar. At 100 the bar is hidden, so its value is
				// never set to 100.
				if(newProgress == 100){
					disLoading();
					progressBar.setVisibility(View.GONE);
				}else{
					progressBar.setProgress(newProgress);
				}
				
				super.onProgressChanged(view, newProgress);
			}
			
			@Override
			public void onReceivedTitle(WebView view, String webTitle) {
				super.onReceivedTitle(view, webTitle);
				// The page title replaces the toolbar label only when no title came with the
				// intent.
				if(StringUtil.strNotNull(webTitle) && StringUtil.strIsNull(title)){
					setToolBarTitle(webTitle);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The popup is closed here so its window does not outlive the activity.
		if(sharePopupWindow != null && sharePopupWindow.isShowing()){
			sharePopupWindow.dismiss();
		}
		
		if (webView != null) {
			webView.destroy();
		}
	}
	
	public void setToolBarTitle(String titleStr){
		if(toolBar != null){
			TextView title = (TextView) toolBar.findViewById(R.id.text_toolbar_title);
			if(title != null){
				title.setText(titleStr);
			}
		}
	}
	
	/**
	 * 同步Cookies
	 */
	public void synCookies(String url) {
		// Clears every cookie in the WebView store. It then splits the app's cookie string on ';'
		// and writes each piece as its own cookie for url, scoped to SITE_DOMAIN and path / with a
		// lifetime of 93600 seconds (26 hours). For example, "a=1;b=2" gives two setCookie calls,
		// "a=1;Max-Age=93600;Domain=…;Path=/" and "b=2;…". A string with no ';' gives one cookie.
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeAllCookie();
		String httpCookies = ReaderApplication.getInstance().getHttpCookies();
		String parts[] = httpCookies.split(";");
		
		// 清除旧Cookies后，写入新的Cookie
		LogUtil.logd("cookie", "length="+parts.length);
		for(int i=0;i<parts.length;i++){
			String str = parts[i]+";Max-Age=93600;Domain="+Constants.SITE_DOMAIN+";Path=/";
			cookieManager.setCookie(url,str);
		}
		
		// From API 21, flush writes the store; older versions go through CookieSyncManager
		// instead. The sleep pauses the calling thread for 100 ms before the page load starts.
		if (Build.VERSION.SDK_INT >= 21) {
			cookieManager.flush(); 
			SystemClock.sleep(100); 
		} else {
			CookieSyncManager.createInstance(getApplicationContext()); 
			CookieSyncManager.getInstance().sync(); 
		}
		
		// Logs only whether any cookie is now readable for url, not its value.
		Log.e("flag", "------------------------同步---getCookie："+(cookieManager.getCookie(url) != null)); 
	}
	
	/**
	 * Returns true for every non-null url, so the WebView never navigates on its own; it returns
	 * false only for null. Checks run in order and the first match wins: first the book id, then
	 * each path fragment through contains.
	 */
	public boolean myShouldOverrideUrlLoading(WebView view,String url) {
		boolean handle = false;
		if(null != url){
			// The book id is the text between the first and second "book/" in the URL, parsed by
			// str2Int. For example, ".../book/123" splits into ["...", "123"] and opens
			// BookDetailActivity with 123. Any "book/" occurrence counts, even inside a longer
			// word, and a result of 0 falls through to the path checks.
			int bookId = 0;
			String [] strs = url.split("book/");
			if(strs != null && strs.length >= 2){
				bookId = StringUtil.str2Int(strs[1]);
			}
			if (bookId != 0) {
				Intent intent = new Intent(this,BookDetailActivity.class);
				intent.putExtra("bookId", bookId);
				startActivity(intent);
				handle = true;
			}else if(url.contains("/package")||url.contains("/baleActivity")){//优惠券界面
				Intent intent = new Intent(this,DiscountActivity.class);;
				startActivity(intent);
				handle = true;
			}else if(url.contains("/orderActivity")){//充值记录界面
				if(ReaderApplication.getInstance().userIsLogin()){
					Intent intent1 = new Intent(this, MoneyActivity.class);
					Intent intent2 = new Intent(this, OrderCheckActivity.class);
					Intent[] intent = { intent1, intent2 };
					intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivities(intent);
				}else{
					Toast.makeText(this, R.string.login_before_to_recharge, Toast.LENGTH_SHORT).show();
					ReaderApplication.getInstance().logout(true);//退出登录并进入登录选择界面
				}
				handle = true;
			}else if(url.contains("/dealActivity")){
				if(ReaderApplication.getInstance().userIsLogin()){
					Intent intent1 = new Intent(this, MoneyActivity.class);
					Intent intent2 = new Intent(this, DealCheckActivity.class);
					Intent[] intent = { intent1, intent2 };
					intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivities(intent);
				}else{
					Toast.makeText(this, R.string.login_before_to_recharge, Toast.LENGTH_SHORT).show();
					ReaderApplication.getInstance().logout(true);//退出登录并进入登录选择界面
				}
				handle = true;
			}else if(url.contains("/moneyActivity")){//我的余额界面
				if(ReaderApplication.getInstance().userIsLogin()){
					Intent intent = new Intent(this, MoneyActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(this, R.string.login_before_to_recharge, Toast.LENGTH_SHORT).show();
					ReaderApplication.getInstance().logout(true);//退出登录并进入登录选择界面
				}
				handle = true;
			}else if(url.contains("/historyActivity")){//阅读记录界面
				Intent intent = new Intent(this,BookHistoryActivity.class);
				startActivity(intent);
				handle = true;
			}else if(url.contains("/questionActivity")){//常见问题界面
				Intent intent = new Intent(this,FAQActivity.class);
				startActivity(intent);
				handle = true;
			}else if(url.contains("/feedbackActivity")){//意见反馈界面
				Intent intent = new Intent(this,FeedbackActivity.class);;
				startActivity(intent);
				handle = true;
			}else if(url.contains("/searchActivity")){//搜索界面（分类列表）
				Intent intent = new Intent(this,SortActivity.class);;
				startActivity(intent);
				handle = true;
			}else if(url.contains("/libraryActivity")){//我的书架界面
				Intent intent = new Intent(this, BookLibraryActivity.class);
				startActivity(intent);
				handle = true;
			}else if(url.contains("/settingActivity")){//设置界面
				Intent intent = new Intent(this, ConfigActivity.class);
				startActivity(intent);
				handle = true;
			}else if(url.contains("/autoChatActivity")){//客服
				Intent intent = new Intent(this, AutoChatActivity.class);
				startActivity(intent);
				handle = true;
			}else if(url.contains("/bindPhoneActivity")){//绑定手机
				Intent intent = new Intent(this, BindPhoneActivity.class);;
				startActivity(intent);
				handle = true;
			}else if(url.contains("/passwordActivity")){//设置密码
				Intent intent = new Intent(this, PasswordActivity.class);;
				startActivity(intent);
				handle = true;
			}else if(url.contains("/inviteShareCode")||url.contains("/share")){//分享
				showShare();
				handle = true;
			}else{
				// Unmatched URLs are loaded in this WebView, so links never open an outside
				// browser.
				view.loadUrl(url);
				handle = true;
			}
		}
		
		return handle;
	}
	
	private void showShare(){
		// The ShareListener and cancel button are wired only when the popup is first built.
		if(sharePopupWindow == null){
			ShareBookView shareBookView = new ShareBookView(this);
			ShareListener myListener = new ShareListener(this,shareTitle,shareTitleTimeline,shareIntro,shareIcon,shareUrl);
			shareBookView.setListener(myListener);
			shareBookView.findViewById(R.id.btn_share_cancel).setOnClickListener(this);
			
			sharePopupWindow = new PopupWindow(shareBookView, 
		    		ViewGroup.LayoutParams.MATCH_PARENT,
		    		ViewGroup.LayoutParams.WRAP_CONTENT);  
			// A background drawable together with outside-touchable lets a tap outside the popup
			// dismiss it.
			sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
			sharePopupWindow.setOutsideTouchable(true);
			//设置能否获取焦点
			sharePopupWindow.setFocusable(true);
			sharePopupWindow.setAnimationStyle(R.style.BookShareBottomBarAnim);
		}  
		
		//显示于Activity中
		sharePopupWindow.showAtLocation(getWindow().getDecorView(),Gravity.BOTTOM , 0, 0);  
	}

	/**
	 * Read from the intent on each call. onCreate and clickRefresh both use it, so refresh reloads
	 * the original page, not the last one visited.
	 */
	public String getLoadUrl() {
		return getIntent().getStringExtra("loadUrl");
	}
	
	/** 返回键按下事件  */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView's history first and closes the screen only when there is
		// none left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void clickRefresh() {
		// Hides the error view and shows the loading view before reloading. Cookies are not
		// re-synced here.
		errorView.setVisibility(View.INVISIBLE);
		loading();
		webView.loadUrl(getLoadUrl());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share_cancel:
			if(sharePopupWindow != null && sharePopupWindow.isShowing()){
				sharePopupWindow.dismiss();
			}
			break;
			
		}
		
	}
	
	/** webView下载 */
	private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {
            // Every download the page starts, whatever its MIME type, goes to APKDownloadManager
            // with the user's sd-card path. Empty URLs are ignored.
            if (StringUtil.strNotNull(url)) {
            	downloadAPK(url);
            }
        }
    }
	
	private void downloadAPK(String apkUrl){
		String path = ReaderApplication.getInstance().getUserSdCardPath();
		APKDownloadManager down = new APKDownloadManager(this, apkUrl, path);
		down.download();
	}
}
