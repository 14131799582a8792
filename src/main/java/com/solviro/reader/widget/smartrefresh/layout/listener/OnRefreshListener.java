/*
 * Single-method callback; SmartRefreshLayout calls it through its listener when a released pull
 * starts a refresh.
 */
package com.solviro.reader.widget.smartrefresh.layout.listener;

import com.solviro.reader.widget.smartrefresh.layout.api.RefreshLayout;

/**
 * 刷新监听器
 */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}
