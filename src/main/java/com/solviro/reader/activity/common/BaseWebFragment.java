/*
 * Hosts one web page inside a fragment and sends every link the page follows to another screen. A
 * link with a numeric id after "book/" opens the book detail screen, and any other link opens a
 * new WebActivity with that URL. onCreateView takes the URL from setUrl or, failing that, from the
 * host activity's "loadUrl" intent extra. With no URL it only wires an invisible error view and
 * webView stays null. The WebViewClient drives the loading and error views, clickRefresh reloads
 * the same URL from the error view, and an "isHome" argument decides whether the toolbar with its
 * search and library buttons is shown.
 */
package com.solviro.reader.activity.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solviro.reader.R;
import com.solviro.reader.activity.bookLibrary.BookLibraryActivity;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.home.sort.SortActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.NetUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.ScrollWebView;
import com.solviro.reader.widget.ErrorView;

public class BaseWebFragment extends BaseFragment implements ErrorView.IErrorViewListener {

    String Tag = BaseWebFragment.class.getSimpleName();

    protected StringSyncThread bookThread;
    private View rootView;
    /**
     * Page address: it may be set by setUrl before the view exists, is otherwise read from the
     * intent in onCreateView, and is reused by clickRefresh.
     */
    private String url;
    protected ScrollWebView webView;
    private ErrorView errorView;
    protected static final int WHAT_BOOK_PRE_LOAD = -100;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // isHome stays false when the fragment has no arguments or the key is absent.
        boolean isHome = false;
        Bundle b = getArguments();
        if (b != null) {
            isHome = b.getBoolean("isHome");
        }
        rootView = inflater.inflate(R.layout.fragment_web, container, false);
        View view = rootView.findViewById(R.id.toolbar);
        if (isHome) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                setToolBarHeight(rootView, view);
                view.findViewById(R.id.btn_toolbar_search).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isAdded guards against a click that arrives after the fragment is
                        // detached, when getActivity would return null.
                        if (isAdded()) {
                            Intent intent = new Intent(getActivity(), SortActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                view.findViewById(R.id.btn_toolbar_library).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAdded()) {
                            Intent intent = new Intent(getActivity(), BookLibraryActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }
        } else {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        // A URL given through setUrl before the view is built takes precedence; the activity's
        // "loadUrl" extra is read only when StringUtil.strIsNull reports url as missing.
        if (StringUtil.strIsNull(url)) {
            url = getActivity().getIntent().getStringExtra("loadUrl");
        }
        if (StringUtil.strIsNull(url)) {
            // No URL: only the error view is wired and kept invisible, no page loads, and webView
            // and the loading view are not set up here, so methods that touch webView need the URL
            // case.
            errorView = (ErrorView) rootView.findViewById(R.id.error_view);
            errorView.setListener(this);
            errorView.setVisibility(View.INVISIBLE);
        } else {
            webView = (ScrollWebView) rootView.findViewById(R.id.web_view);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            // Form data, passwords and file access are turned off; the two file-URL settings exist
            // only from API 16, hence the version check.
            webSettings.setSaveFormData(false);
            webSettings.setSavePassword(false);
            webSettings.setAllowFileAccess(false);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }
            errorView = (ErrorView) rootView.findViewById(R.id.error_view);
            errorView.setListener(this);
            errorView.setVisibility(View.INVISIBLE);
            loadingView = rootView.findViewById(R.id.loading_view);

            // The loading view is shown before loadUrl so it covers the page until onPageFinished
            // hides it.
            loadingView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
            webView.setFocusable(false);
            webView.setScroll(true);

            // These three named JavaScript interfaces are removed only below API 17, with
            // JavaScript enabled above.
            if (Build.VERSION.SDK_INT < 17) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    loadingView.setVisibility(View.VISIBLE);
                    return myShouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    errorView.setVisibility(View.VISIBLE);
                }
            });
        }

        return rootView;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView is null when no URL was found, so the check is needed before destroy.
        if (webView != null) {
            webView.destroy();
        }
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean isNetworkConnected() {
        return ReaderApplication.getInstance().isNetworkConnected();
    }

    public boolean myShouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.logd("webView", url);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // Example: for a URL ending in "/book/42" the split gives two parts and bookId comes from
        // StringUtil.str2Int("42"). With no "book/" there is one part, bookId stays 0, and the
        // link goes to WebActivity instead.
        int bookId = 0;
        String[] strs = url.split("book/");
        if (strs != null && strs.length >= 2) {
            bookId = StringUtil.str2Int(strs[1]);
        }
        if (bookId != 0) {
            openBook(bookId);
        } else {
            // Non-book links open a new WebActivity with the URL in "loadUrl", the same extra
            // onCreateView falls back to.
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("loadUrl", url);
            setWebActiviyTitle(intent, url);
            startActivity(intent);
        }
        return true;
    }

    private void setWebActiviyTitle(Intent intent, String url) {
        if (intent == null || StringUtil.strIsNull(url))
            return;
        // URLs containing "paihang" get a fixed title; every other URL gets an empty "titleName"
        // extra.
        String titleName = "";
        if(url.contains("paihang")){
            titleName = "更多";
        }
        intent.putExtra("titleName",titleName);
    }



    public void setUrl(String url) {
        this.url = url;
        // A missing value falls back to the intent extra only once the fragment is attached.
        // Before that it stays missing, and onCreateView applies the same fallback.
        if (StringUtil.strIsNull(url) && isAdded()) {
            this.url = getActivity().getIntent().getStringExtra("loadUrl");
        }
    }

    @Override
    public void clickRefresh() {
        // The reload uses errorView, loadingView and webView, which onCreateView sets up together
        // only when it found a URL.
        if (StringUtil.strNotNull(url)) {
            errorView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
    }


    private String getBookUrl(int bookId) {
        return NetUtil.getBookRelUrl(bookId);
    }

    public void openBook(int bookId) {
        // Only the id is passed, as the "bookId" extra.
        Intent intent = new Intent(getActivity(), BookDetailActivity.class);
        intent.putExtra("bookId", bookId);
        startActivity(intent);
    }

    public void open(Book book) {
        if (isAdded() && book != null) {
            Bundle data = new Bundle();
            // Unlike openBook, the whole Book travels as a serializable "book" extra, and the
            // loading view is hidden once the screen is started.
            data.putSerializable("book", book);
            Intent intent = new Intent(getActivity(), BookDetailActivity.class);
            intent.putExtras(data);
            startActivity(intent);
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    public String getLoadUrl() {
        // Reads the extra afresh on each call, so it can differ from url after setUrl.
        return getActivity().getIntent().getStringExtra("loadUrl");
    }

    public void disableClick() {
        // Without an activity or window there is nothing to flag, so the call does nothing.
        if (getActivity() == null || getActivity().getWindow() == null) {
            return;
        }
        // FLAG_NOT_TOUCHABLE stops the whole window receiving touches until enableClick clears it,
        // so the two calls must be paired.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void enableClick() {
        if (getActivity() == null || getActivity().getWindow() == null) {
            return;
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    public void switchAndroid(boolean state) {
        // Passes the flag to ScrollWebView.setScroll; webView exists only when onCreateView found
        // a URL.
        webView.setScroll(state);
    }
}
