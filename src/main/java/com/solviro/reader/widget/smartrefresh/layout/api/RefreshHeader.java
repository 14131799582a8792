package com.solviro.reader.widget.smartrefresh.layout.api;

import android.view.View;

/**
 * The view a RefreshLayout shows above its content while it is pulled and refreshing.
 */
public interface RefreshHeader {

    View getView();

    /** percent: how far it is pulled, 1 = its full height. */
    void onPulling(float percent);

    void onRefreshing(boolean refreshing);
}
