/*
 * Fills the settings dialog frame with three password fields (old, new, and new repeated) and
 * forwards their texts to a change-password listener when OK is pressed. Setup runs after the base
 * constructor, so the custom panel and title views already exist. No comparison or validation of
 * the passwords happens here, and pressing OK leaves the dialog open.
 */
package com.solviro.reader.activity.home.mine;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.solviro.reader.R;

/**
 * 修改密码
 */
public class ChangePassWordDialog extends BaseSettingDialog implements BaseSettingDialog.OnOkClickListener {
    public interface OnChangePasswordOkClickListener {
        public void clickChangePasswordOk(String oldPW, String newPW, String newPWRepeat);
    }

    private OnChangePasswordOkClickListener onChangePasswordOkClickListener;

    public void setOnChangePasswordOkClickListener(OnChangePasswordOkClickListener onChangePasswordOkClickListener) {
        this.onChangePasswordOkClickListener = onChangePasswordOkClickListener;
    }

    private View customView;
    private EditText editText_old;
    private EditText editText_new;
    private EditText editText_new_repeat;

    protected ChangePassWordDialog(Context context) {
        super(context);
        init(context);
    }

    protected ChangePassWordDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        customView = View.inflate(context, R.layout.dialog_custom_change_password, null);
        editText_old = (EditText) customView.findViewById(R.id.editText_old_pw);
        editText_new = (EditText) customView.findViewById(R.id.editText_new_pw);
        editText_new_repeat = (EditText) customView.findViewById(R.id.editText_new_pw_repeat);

        setCustomView(customView);
        // Routes the base OK button to clickOk below; the close button keeps its base behaviour.
        setOnOkClickListener(this);

        setTopBackground(R.drawable.dialog_top_bg_green);
        setTitle("修改密码");
        setIcon(R.drawable.sn_password_top);
    }

    @Override
    public void clickOk() {
        // Silently ignores OK when no listener is set; otherwise the three texts go out exactly as
        // typed, untrimmed, even when empty.
        if (null != onChangePasswordOkClickListener && null != customView && null != editText_old && null != editText_new && null != editText_new_repeat) {
            String oldPW = editText_old.getText().toString();
            String newPW = editText_new.getText().toString();
            String newPWRepeat = editText_new_repeat.getText().toString();
            onChangePasswordOkClickListener.clickChangePasswordOk(oldPW, newPW, newPWRepeat);
        }
    }
}
