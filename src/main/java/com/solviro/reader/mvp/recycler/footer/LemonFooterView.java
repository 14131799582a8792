/*
 * A LinearLayout that shows load-more state in a single text view, as loading, failed, no more, or
 * hidden. Callers switch state through the IFooter setters, and the retry listener is set on that
 * same text view, so a tap fires whichever message is showing. getView returns the layout itself
 * so it can be added as a footer, and getMessage reads back the current text.
 */
package com.solviro.reader.mvp.recycler.footer;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solviro.reader.R;

/**
 * 加载更多的footer, 显示加载中、加载失败和没有更多的提示.
 */

public class LemonFooterView extends LinearLayout implements IFooter{

    private TextView tv_loading_text;

    public LemonFooterView(Context context) {
        this(context, null, 0);
    }

    public LemonFooterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LemonFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.lemon_footer_view, this);
        // Looked up after inflating into this layout; every setter relies on the layout containing
        // this id.
        tv_loading_text = (TextView) findViewById(R.id.tv_loading_text);
    }

    @Override
    public void setFooterLoadingFailLayout() {
        // One text view carries the failed, loading and end states; each shows it with its text.
        tv_loading_text.setVisibility(VISIBLE);
        tv_loading_text.setText(getResources().getString(R.string.get_more_when_lose));
    }

    @Override
    public void setOnRetryClickLisetner(OnClickListener onRetryClickLisetner) {
        // The listener stays on the text view in every state, including loading and end, because
        // the state setters never remove it.
        tv_loading_text.setOnClickListener(onRetryClickLisetner);
    }

    @Override
    public void setFooterLoadingLayout() {
        tv_loading_text.setVisibility(VISIBLE);
        tv_loading_text.setText(getResources().getString(R.string.loading_more));
    }

    @Override
    public void setFooterEndLoadingLayout() {
        tv_loading_text.setVisibility(VISIBLE);
        tv_loading_text.setText(getResources().getString(R.string.no_more));
    }

    @Override
    public void setFooterHideEndLoadingLayout() {
        // The other setters make the text visible again when they change its state.
        tv_loading_text.setVisibility(GONE);
    }


    @Override
    public View getView() {
        return this;
    }

    @Override
    public String getMessage() {
        // Returns an empty string when the text view was never found.
        return tv_loading_text != null ? tv_loading_text.getText().toString() : "";
    }
}
