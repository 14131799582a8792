package com.solviro.reader.widget.smartrefresh.layout.listener;

/**
 * 刷新加载接口
 */
 
public interface OnRefreshLoadmoreListener extends OnRefreshListener, OnLoadmoreListener {
}
