package com.solviro.reader.widget.smartrefresh.layout.listener;

import com.solviro.reader.widget.smartrefresh.layout.api.RefreshHeader;
import com.solviro.reader.widget.smartrefresh.layout.api.RefreshLayout;

/**
 * Listener of a SmartRefreshLayout with empty defaults: the header being pulled and the refresh
 * starting.
 */
public class SimpleMultiPurposeListener implements OnRefreshListener {

    /**
     * percent is offset / headerHeight; extendHeight is how far past the header it may be pulled.
     */
    public void onHeaderPulling(RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight) {
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
    }
}
