/*
 * A login screen fragment that takes a phone number and a verification code and hands the login
 * and code-fetch work to a LoginPresenter. The presenter reads input and drives the fetch button,
 * focus and progress dialog through the ILoginView methods implemented here. It is created and
 * attached in onCreateView and detached in onDestroy. While the view exists, a global layout
 * listener on the window's decor view estimates the soft keyboard height and stores it in
 * ConfigService. Links open password reset and phone registration, and a finished registration
 * closes the host activity.
 */
package com.solviro.reader.activity.setting.user;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.mvp.icontact.ILoginContact;
import com.solviro.reader.mvp.presenter.LoginPresenter;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.LogUtil;

/**
 * 登陆页面
 */

public class SolviRoLoginFragment extends BaseFragment implements View.OnClickListener, DialogInterface.OnCancelListener, ILoginContact.ILoginView {

    private EditText phoneText;
    private TextView fetchPhoneCodeBtn;

    private EditText codeText;
    private ILoginContact.ILoginPresenter presenter;

    private ProgressDialog pd;

    private View keyboardRoot;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_solviro_login, container, false);
        phoneText = (EditText) view.findViewById(R.id.email);
        // The phone field, which has the layout id email, is prefilled with the config value saved
        // under "email".
        phoneText.setText(ConfigService.getStringValue("email"));
        codeText = (EditText) view.findViewById(R.id.password);

        fetchPhoneCodeBtn = (TextView) view.findViewById(R.id.register_get_code);
        fetchPhoneCodeBtn.setOnClickListener(this);

        view.findViewById(R.id.login_button).setOnClickListener(this);
        view.findViewById(R.id.text_password_forget).setOnClickListener(this);
        view.findViewById(R.id.register_phone).setOnClickListener(this);
        view.findViewById(R.id.button_back).setOnClickListener(this);
        // The listener sits on the activity's decor view and measures the whole window. It is
        // removed in onDestroyView, so it fires on every layout pass while this view lives.
        addKeyboardListener();

        // Attached after the views are bound, because every ILoginView method here reads or writes
        // those fields.
        presenter = new LoginPresenter();
        presenter.attachView(this);
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void onDestroyView() {
        // Both are null when there was no activity or decor view at creation, in which case no
        // listener was registered.
        if (keyboardRoot != null && keyboardListener != null) {
            keyboardRoot.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
        }
        // Cleared so the fragment no longer holds the old window's decor view and listener.
        keyboardRoot = null;
        keyboardListener = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The host activity closes only when both the request code and the registration result
        // code match; any other result keeps the login screen.
        if (requestCode == SNDreamLoginFragment.REQUEST_CODE_REGISTER_PHONE && resultCode == RegisterPhoneActivity.RESULT_CODE_REGISTER_PHONE) {
            getActivity().finish();
        }
    }

    /**
     * 获取键盘高度
     */
    private void addKeyboardListener() {
        if (getActivity() != null) {
            final View root = getActivity().getWindow().getDecorView();
            if (root == null) {
                return;
            }
            keyboardRoot = root;
            keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    root.getWindowVisibleDisplayFrame(r);
                    // heightDiff is the part of the window below the visible frame, which holds
                    // the keyboard and, on some devices, the navigation bar. Example: a root
                    // height of 1920 with a visible bottom of 1080 gives 840.
                    int heightDiff = root.getRootView().getHeight() - r.bottom;

                    // A difference of 100 px or less counts as no keyboard, and nothing is saved.
                    if (heightDiff > 100) { // 说明键盘弹起
                        if (Build.VERSION.SDK_INT >= 20) {
                            // On API 20 and up the navigation bar height is subtracted, so 840 -
                            // 120 = 720.
                            heightDiff = heightDiff - getSoftButtonsBarHeight();
                        }
                        System.out.println("--->键盘弹起, 高度=" + heightDiff);
                        if (heightDiff < 0) {
                            LogUtil.logw("", "警告：键盘高度获取结果为 " + heightDiff);
                        }

                        // Only positive heights are stored under "config_soft_input_height"; a
                        // negative result is logged and never overwrites the saved value.
                        if (heightDiff > 0) {
                            ConfigService.saveValue("config_soft_input_height", heightDiff);
                        }
                    }
                }
            };
            root.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        }
    }

    /**
     * 获取虚拟按键的高度
     */
    @TargetApi(17)
    private int getSoftButtonsBarHeight() {
        // Without an activity it returns a fixed 40 dp estimate, converted to pixels.
        if (getActivity() == null) {
            return DensityUtil.dip2px(ReaderApplication.getContext(), 40);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        //这个方法获取可能不是真实屏幕的高度
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // getMetrics gives the height available to the app, while getRealMetrics (API 17+) gives
        // the full display, so the gap is the navigation bar. Example: real 2040 and usable 1920
        // give 120; without a bar the result is 0.
        int usableHeight = metrics.heightPixels;
        //获取当前屏幕的真实高度
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }


    @Override
    public void onClick(View v) {
        if (R.id.login_button == v.getId()) {
            presenter.login();
        } else if (v.getId() == R.id.button_back) {
            // Back hands RESULT_OK with an empty intent to the caller before closing.
            getActivity().setResult(Activity.RESULT_OK, new Intent());
            getActivity().finish();
        } else if (v.getId() == R.id.register_get_code) {
            presenter.fetchVerifyCode();
        } else if (v.getId() == R.id.text_password_forget) {
            startActivity(new Intent(getActivity(), PasswordForgetActivity.class));
        } else if (v.getId() == R.id.register_phone) {
            // Uses SNDreamLoginFragment's request code, the same one onActivityResult checks.
            startActivityForResult(new Intent(getActivity(), RegisterPhoneActivity.class), SNDreamLoginFragment.REQUEST_CODE_REGISTER_PHONE);
        }
    }

    @Override
    public void showProgress(String tip) {
        // A cancelable dialog with this fragment as its cancel listener, so cancelling it calls
        // presenter.cancel.
        pd = ProgressDialog.show(getActivity(), getString(R.string.dialog_title), tip, true,
                true, this);
        pd.setOnCancelListener(this);
        pd.show();
    }

    @Override
    public void disProgress() {
        // pd is null until showProgress has run at least once.
        if (pd != null) {
            pd.dismiss();
        }
    }

    @Override
    public String getPhoneNum() {
        // Returned untrimmed, so the presenter gets the raw text.
        return phoneText.getText().toString();
    }

    @Override
    public String getCode() {
        return codeText.getText().toString();
    }

    @Override
    public void setPhoneNum(String num) {
        phoneText.setText(num);
    }

    @Override
    public void setCountText(String text) {
        fetchPhoneCodeBtn.setText(text);
    }

    @Override
    public void setCountBtnClickable(boolean value) {
        fetchPhoneCodeBtn.setClickable(value);
    }

    @Override
    public void focusPhoneEditText() {
        phoneText.requestFocus();
    }

    @Override
    public void focusCodeEditText() {
        codeText.requestFocus();
    }

    @Override
    public void setLoadingViewVisibility(int visibility) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        presenter.cancel();
    }

}
