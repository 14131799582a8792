/*
 * Base list fragment that builds a list without pull-to-refresh, overlays a full-size error view,
 * and starts loading as soon as the view is created. Its request URL is the bookListUrl extra of
 * the host activity. The subclasses shown replace listAdapter in their onCreate.
 */
package com.solviro.reader.activity.booklist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.widget.ErrorView;

/**
 * 列表页面
 */
public class BookListFrame extends BaseNetListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The style is applied here, after onCreateView has assigned listView.
        setListViewStyle(STYLE_WHITE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.list_view_container_no_pull, null);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The error view is inflated with no parent, so it is added below with an explicit
        // match-parent size to cover the list.
        errorView = (ErrorView) inflater.inflate(R.layout.network_error, null);
        errorView.setListener(this);
        emptyView = rootView.findViewById(R.id.empty_view);

        rootView.addView(errorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLoadingView(rootView);
        // listView, errorView and emptyView must all be assigned before loading starts here.
        loading();
        return rootView;
    }

    @Override
    public String getRelUrl() {
        return getActivity().getIntent().getStringExtra("bookListUrl");
    }
}
