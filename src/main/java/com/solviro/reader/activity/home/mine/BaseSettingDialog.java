/*
 * Provides a shared dialog frame for the personal-centre settings dialogs, with a top panel
 * holding an icon and a title, a close image, an OK button and an empty panel that subclasses
 * fill. The constructor inflates the layout and wires the buttons before any subclass code runs. A
 * subclass's own setup can therefore call setTitle, setIcon, setTopBackground and setCustomView
 * straight away. Clicks go to two optional listeners that can be set at any time, because each
 * listener is read only when its click happens.
 */
package com.solviro.reader.activity.home.mine;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solviro.reader.R;

/**
 * 个人中心基础dialog
 */
public class BaseSettingDialog extends Dialog {
    public interface OnOkClickListener {
        public void clickOk();
    }

    public interface OnCancelClickListener {
        public void clickCancel();
    }

    private OnOkClickListener onOkClickListener;
    private OnCancelClickListener onCancelClickListener;


    public void setOnCancelClickListener(OnCancelClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }


    public void setOnOkClickListener(OnOkClickListener onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
    }

    private View rootView;
    private View topView;
    private ImageView imageView_close;
    private ImageView imageView_icon;
    private Button button_ok;
    private TextView textView_title;
    private LinearLayout customView;


    protected BaseSettingDialog(Context context) {
        super(context);
        init(context);
    }

    protected BaseSettingDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * Private, so a subclass method with the same signature does not override it; each constructor
     * runs this base setup before the subclass constructor body continues.
     */
    private void init(Context context) {
        rootView = View.inflate(context, R.layout.dialog_layout_base_setting, null);

        topView = rootView.findViewById(R.id.topPanel);
        imageView_close = (ImageView) rootView.findViewById(R.id.imageView_close);
        imageView_icon = (ImageView) rootView.findViewById(R.id.icon);
        button_ok = (Button) rootView.findViewById(R.id.button_ok);
        textView_title = (TextView) rootView.findViewById(R.id.alertTitle);
        customView = (LinearLayout) rootView.findViewById(R.id.customPanel);

        // Close always dismisses the dialog, even when no cancel listener is set; a cancel
        // listener, if present, is told only afterwards.
        imageView_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onCancelClickListener != null) {
                    onCancelClickListener.clickCancel();
                }
            }
        });
        // OK does not dismiss the dialog. Only the listener, if one is set, reacts, so the dialog
        // stays open until it is closed some other way.
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOkClickListener != null) {
                    onOkClickListener.clickOk();
                }
            }
        });

        setContentView(rootView);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (null != textView_title) {
            textView_title.setText(title);
        }
    }

    public void setTopBackground(int res) {
        if (null != topView) {
            topView.setBackgroundResource(res);
        }
    }

    public void setTopBackgroundColor(int color) {
        if (null != topView) {
            // Expects the top panel's background to be a GradientDrawable; the cast fails for any
            // other drawable type, while a missing background is simply skipped.
            GradientDrawable myGrad = (GradientDrawable) topView.getBackground();
            if (null != myGrad) {
                myGrad.setColor(color);
            }
        }
    }

    public void setIcon(int res) {
        if (null != imageView_icon) {
            imageView_icon.setImageResource(res);
        }
    }

    /**
     * Appends rather than replaces, so calling this twice leaves both views in the panel.
     */
    public void setCustomView(View view) {
        if (null != customView) {
            customView.addView(view);
        }
    }

    @Override
    public void create() {
        super.create();
    }

    public LinearLayout getCustomView() {
        return customView;
    }
}
