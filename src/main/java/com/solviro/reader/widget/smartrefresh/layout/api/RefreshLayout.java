package com.solviro.reader.widget.smartrefresh.layout.api;

/**
 * A layout that refreshes its content when pulled down.
 */
public interface RefreshLayout {

    boolean isRefreshing();

    /** Ends a running refresh and hides the header. */
    void finishRefresh();
}
