package com.solviro.reader.mvp.recycler.footer;

import android.view.View;

/**
 * Footer of a paged list: loading, failed (tap to retry), end and hidden states.
 */
public interface IFooter {

    void setFooterLoadingFailLayout();

    void setOnRetryClickLisetner(View.OnClickListener onRetryClickLisetner);

    void setFooterLoadingLayout();

    void setFooterEndLoadingLayout();

    void setFooterHideEndLoadingLayout();

    View getView();

    /** The text the footer shows now. */
    String getMessage();
}
