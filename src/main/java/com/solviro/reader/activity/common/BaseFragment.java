/*
 * Base class for support-library fragments that gives subclasses a message handler, login-state
 * helpers, show/hide toggles for loading, error and empty placeholder views, and toolbar sizing
 * for a status bar drawn over content. onCreate builds the Handler around this fragment's
 * handleMessage, so subclasses that send messages rely on onCreate having run first. Subclasses
 * assign syncThread themselves, and onDestroy cancels whatever thread that field holds at that
 * moment. The placeholder fields stay null until the matching setter is given a root view
 * containing the right id, and each toggle does nothing while its view is null.
 */
package com.solviro.reader.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solviro.reader.R;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.widget.ErrorView;

import org.json.JSONObject;

public class BaseFragment extends Fragment implements Handler.Callback {
    /**
     * Style codes compared by value in setListViewStyle (1, 2 or 3); they are instance fields, so
     * a subclass or caller can change them before use.
     */
    public int STYLE_LIGHT_BROWN = 1;
    public int STYLE_WHITE = 2;
    public int STYLE_GREY = 3;
    protected Handler handler;
    protected View emptyView;
    protected ErrorView errorView;
    protected View loadingView;
    /**
     * Background task assigned by subclasses; onDestroy cancels it, and cancelThread skips a null
     * value.
     */
    protected StringSyncThread syncThread;
    /**
     * Becomes true in onDestroy and is never reset in this class, so code running later can test
     * it before touching views.
     */
    protected boolean onDestory;
    protected int openBookVersion;

    private SimpleDraweeView draweeView;
    private DraweeController draweeController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this as the callback routes every message sent through handler to handleMessage,
        // on the looper of the thread that runs onCreate.
        handler = new Handler(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets the Handler fall back to its own handleMessage; subclasses override
        // this to consume messages and return true.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onDestory = true;
        // Passes true to cancel for the current syncThread; a thread replaced earlier in the field
        // is not cancelled here.
        cancelThread(syncThread);
    }

    public boolean isNetworkConnected() {
        return ReaderApplication.getInstance().isNetworkConnected();
    }

    /**
     * Writes the flag under the config key "visiterLogin" and into the application singleton, so
     * the stored value and the in-memory value match; the two branches differ only in the boolean.
     */
    public void setVisitorLoginInfo(boolean isVisitorLogin) {
        if (isVisitorLogin) {
            ConfigService.saveValue("visiterLogin", true);
            ReaderApplication.getInstance().setVisitor(true);
        } else {
            ConfigService.saveValue("visiterLogin", false);
            ReaderApplication.getInstance().setVisitor(false);
        }

    }

    /**
     * The visitor flag is set before the JSON reaches the application's login, so it already holds
     * when login runs.
     */
    protected void setVisitorLogin(JSONObject json) {
        setVisitorLoginInfo(true);
        ReaderApplication.getInstance().login(json);
    }

    protected boolean isVisitorLogin() {
        return ReaderApplication.getInstance().isVisitor();
    }

    protected boolean isLogin() {
        return ReaderApplication.getInstance().userIsLogin();
    }

    /**
     * Same order as setVisitorLogin, but the flag is cleared before login.
     */
    protected void setNormLogin(JSONObject json) {
        setVisitorLoginInfo(false);
        ReaderApplication.getInstance().login(json);
    }

    protected void cancelThread(StringSyncThread thread) {
        if (thread != null) {
            thread.cancel(true);
        }
    }

    protected void setLoadingView(View view) {
        // Searches inside the given root, so pass the inflated fragment layout; a layout without
        // R.id.loading_view leaves the field null and loading() and disLoading() then do nothing.
        loadingView = view.findViewById(R.id.loading_view);
    }

    protected void setErrorView(View view) {
        errorView = (ErrorView) view.findViewById(R.id.error_view);
    }

    protected void setEmptyView(View view) {
        emptyView = view.findViewById(R.id.empty_view);
    }

    protected void setErrorViewListener(ErrorView.IErrorViewListener l) {
        if (errorView != null) errorView.setListener(l);
    }

    /**
     * Applies one of three preset looks by comparing against the style fields; any other value
     * leaves the list as it was. Colors and drawables are resolved through getContext().
     */
    public void setListViewStyle(ListView listView, int style) {
        if (style == STYLE_LIGHT_BROWN) {
            listView.setBackgroundResource(R.color.light_brown);
            listView.setCacheColorHint(ContextCompat.getColor(getContext(), R.color.light_brown));
            listView.setDivider(ContextCompat.getDrawable(getContext(), R.color.light_brown_divider));
            listView.setSelector(ContextCompat.getDrawable(getContext(), R.drawable
                    .selector_light_brown));
            // Only the light brown style keeps a divider, one pixel high; the white and grey
            // styles remove it.
            listView.setDividerHeight(1);
        } else if (style == STYLE_WHITE) {
            listView.setDivider(null);
            listView.setBackgroundResource(R.color.white);
            listView.setSelector(ContextCompat.getDrawable(getContext(), R.drawable.selector_white));
            listView.setCacheColorHint(ContextCompat.getColor(getContext(), R.color.white));
        } else if (style == STYLE_GREY) {
            listView.setDivider(null);
            // Grey uses a transparent background and cache hint with the white selector, so
            // whatever lies behind the list shows through.
            listView.setBackgroundResource(R.color.transparent);
            listView.setSelector(ContextCompat.getDrawable(getContext(), R.drawable.selector_white));
            listView.setCacheColorHint(ContextCompat.getColor(getContext(), R.color.transparent));
        }
    }

    protected void loading() {
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
    }

    protected void disLoading() {
        if (loadingView != null) loadingView.setVisibility(View.GONE);
    }


    protected void setLoadingVisibility(int visibility) {
        if (loadingView != null) loadingView.setVisibility(visibility);
    }

    protected void setErrorVisibility(int visibility) {
        if (errorView != null) errorView.setVisibility(visibility);
    }

    protected void setEmptyVisibility(int visibility) {
        if (emptyView != null) emptyView.setVisibility(visibility);
    }

    protected void forceLogOutAndToLogin() {
        // 退出登录
        ReaderApplication.getInstance().logout();
        // The isAdded check guards the getActivity() call used to build the Intent; logout has
        // already happened either way.
        if (isAdded()) startActivity(new Intent(getActivity(), UserLoginActivity.class));
    }

    protected void forceLogOutAndToLoginKeepBookMark() {
        // 退出登录
        ReaderApplication.getInstance().logout(true);
        if (isAdded()) startActivity(new Intent(getActivity(), UserLoginActivity.class));
    }

    protected void forceLogOutAndToLoginKeepBookMark(int requestCode) {
        // 退出登录
        ReaderApplication.getInstance().logout(true);
        if (isAdded()) {
            // Uses startActivityForResult so this fragment's onActivityResult receives requestCode
            // when the login screen returns.
            startActivityForResult(new Intent(getContext(), UserLoginActivity.class), requestCode);
        }

    }

    /**
     * On KitKat and later the toolbar is stretched under the status bar: root stops fitting system
     * windows, the toolbar gets the status bar height as top padding, and its height becomes
     * toolbar_height plus that. Example: toolbar_height 56px and a 24px status bar give an 80px
     * toolbar whose content starts 24px down. toolBar is assumed to be a direct child of rootView,
     * so the LayoutParams type follows the root's class; any other root keeps its old params but
     * still gets the padding.
     */
    public void setToolBarHeight(View rootView, View toolBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (rootView != null && toolBar != null) {
                rootView.setFitsSystemWindows(false);
                int statusHeight = ReaderApplication.getInstance().getStatusBarHeight();
                toolBar.setPadding(0, statusHeight, 0, 0);
                int toolBarHeight = (int) getResources().getDimension(R.dimen.toolbar_height);
                if (rootView instanceof LinearLayout) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup
                            .LayoutParams.MATCH_PARENT, toolBarHeight + statusHeight);
                    toolBar.setLayoutParams(params);
                } else if (rootView instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup
                            .LayoutParams.MATCH_PARENT, toolBarHeight + statusHeight);
                    toolBar.setLayoutParams(params);
                } else if (rootView instanceof FrameLayout) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup
                            .LayoutParams.MATCH_PARENT, toolBarHeight + statusHeight);
                    toolBar.setLayoutParams(params);
                } else if(rootView instanceof CoordinatorLayout){
                    CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, toolBarHeight + statusHeight);
                    toolBar.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Adds to the two-argument version a back button that finishes the host activity and the title
     * text; ids missing from the toolbar are skipped.
     */
    public void setToolBarHeight(View rootView, View toolBar, String titleStr) {
        if (rootView != null && toolBar != null) {
            setToolBarHeight(rootView, toolBar);
            View back = toolBar.findViewById(R.id.img_toolbar_back);
            if (back != null) {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isAdded keeps the click from calling finish through getActivity() after
                        // the fragment has been detached.
                        if (isAdded()) getActivity().finish();
                    }
                });
            }
            TextView title = (TextView) toolBar.findViewById(R.id.text_toolbar_title);
            if (title != null) title.setText(titleStr);
        }
    }

    /**
     * Hides the soft keyboard for whichever view of the host activity currently has focus; nothing
     * happens when no view is focused or it has no window token.
     */
    public void hideKeybord() {
        View v = getActivity().getWindow().getCurrentFocus();
        if (v != null && v.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(),
                    0);
        }
    }
}
