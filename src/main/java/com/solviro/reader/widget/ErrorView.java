package com.solviro.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solviro.reader.R;

/**
 * Shown in place of a screen's content when its request failed: a "tap to retry" message; a tap
 * anywhere on it asks the listener to load again.
 */
public class ErrorView extends LinearLayout implements View.OnClickListener {

    public interface IErrorViewListener {
        void clickRefresh();
    }

    private IErrorViewListener listener;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setText(R.string.error_view_retry);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    public void setListener(IErrorViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.clickRefresh();
        }
    }
}
