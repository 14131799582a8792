/*
 * Single-method callback that receives the RefreshLayout which fired it.
 */
package com.solviro.reader.widget.smartrefresh.layout.listener;

import com.solviro.reader.widget.smartrefresh.layout.api.RefreshLayout;

/**
 * 加载更多监听器
 */
public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
