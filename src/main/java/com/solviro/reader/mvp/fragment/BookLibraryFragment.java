/*
 * Shows the book library's category grid. A presenter from PresenterFactory loads the categories
 * and calls back into the view methods below, which toggle the loading and empty views and hand
 * the list to the adapter. onCreateView binds the views first, then initData creates the
 * presenter, starts a load and builds the adapter, and only after that does initView configure the
 * grid and attach that adapter. Tapping a category opens its sort screen with the category id and
 * description, the search icon opens search, and the error view retries the load. onDestroyView
 * detaches the presenter and releases the bindings.
 */
package com.solviro.reader.mvp.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.dic.EnumPresenterType;
import com.solviro.reader.mvp.adapter.BookLibraryAdapter;
import com.solviro.reader.mvp.base.PresenterFactory;
import com.solviro.reader.mvp.entry.BookLibraryResult;
import com.solviro.reader.mvp.icontact.IBookLibrarysContact;
import com.solviro.reader.mvp.intentutils.ActivityUtils;
import com.solviro.reader.mvp.presenter.NewBookLibraryPresenter;
import com.solviro.reader.mvp.recycler.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 书库-分类页面
 */

public class BookLibraryFragment extends BaseFragment implements IBookLibrarysContact.IBookView,
        SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.status_bg)
    View statusBg;//用于设置沉浸式状态栏背景

    @BindView(R.id.book_recycler_view)
    RecyclerView book_recycler_view;

    @BindView(R.id.empty)
    View emptyView;

    @BindView(R.id.error_view)
    View error_view;

    @BindView(R.id.loading_view)
    View loadingView;

    @BindView(R.id.book_library_search)
    ImageView book_library_search;

    private Unbinder unbinder;

    /**
     * Stays null if the factory returns nothing; each call site either checks it or is only
     * reached after such a check.
     */
    private NewBookLibraryPresenter bookLibraryPresenter;
    private BookLibraryAdapter bookLibraryAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_layout, container, false);
        // Binding must come first, because initData may call loadData, which touches error_view.
        unbinder = ButterKnife.bind(this, rootView);
        // initData must run before initView, because initView attaches bookLibraryAdapter, which
        // initData creates; in the reverse order setAdapter would receive null.
        initData();
        initView();
        return rootView;
    }

    private void initView() {
        //如果是版本大于等于4.4，则statusBg设置为statusBarHeight
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    ReaderApplication.getInstance().getStatusBarHeight()
            );
            statusBg.setLayoutParams(params);
        }

        book_recycler_view.setLayoutManager(new GridLayoutManager(
                getContext(), 2));
        //设置条目间距
        book_recycler_view.addItemDecoration(new SpacesItemDecoration(
                50, 60, true));
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_blue_bright, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Refreshing is switched off and the layout is disabled, so the pull gesture never starts
        // and data arrives only through loadData.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
        book_recycler_view.setAdapter(bookLibraryAdapter);
        // The search icon is wired here rather than through @OnClick, but its clicks still end in
        // the same onClick switch below.
        book_library_search.setOnClickListener(this);
    }

    private void initData() {
        // The factory result is cast directly; if it is null, no load is started, but the adapter
        // is still built, so the grid simply stays empty.
        bookLibraryPresenter = (NewBookLibraryPresenter) PresenterFactory.createPresenter(EnumPresenterType.BOOKLIBRARYNEWPRESENTER);
        if (bookLibraryPresenter != null) {
            bookLibraryPresenter.attachView(this);
            loadData();
        }

        bookLibraryAdapter = new BookLibraryAdapter(new ArrayList<BookLibraryResult.BookLibraryType>());
        bookLibraryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped item's numeric id is converted to a string and passed along with its
                // description; for example, an id of 12 becomes "12".
                BookLibraryResult.BookLibraryType bookLibraryType = (BookLibraryResult.BookLibraryType) adapter.getData().get(position);
                ActivityUtils.goBookSortActivity(
                        BookLibraryFragment.this.getActivity(),
                        String.valueOf(bookLibraryType.getId()),
                        bookLibraryType.getDesc()
                );
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData(){
        // When offline, show the error view and make no request, so the user can tap it to retry;
        // when online, hide it and ask the presenter to fetch.
        if(!ReaderApplication.getInstance().isNetworkConnected()){
            error_view.setVisibility(View.VISIBLE);
        }else{
            error_view.setVisibility(View.GONE);
            bookLibraryPresenter.loadData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detach the presenter from this view, then release the ButterKnife bindings, which sets
        // the bound view fields to null.
        if (bookLibraryPresenter != null) {
            bookLibraryPresenter.detachView();
        }

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void setLoadingViewVisibility(int visibility) {
        loadingView.setVisibility(visibility);
    }

    @Override
    public void upDataEmptyView(boolean isEmpty) {
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bindAdapter(List<BookLibraryResult.BookLibraryType> listModels) {
        // Ends any refresh indicator and replaces the whole list with the new categories.
        swipeRefreshLayout.setRefreshing(false);
        bookLibraryAdapter.setNewData(listModels);
    }

    @Override
    public void onRefresh() {

    }

    /**
     * error_view clicks arrive through the generated binding's listener and search clicks through
     * setOnClickListener in initView; both end in this switch.
     */
    @OnClick(R.id.error_view)
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.error_view:
                // Retry only when a presenter exists, because loadData calls it without checking.
                if(bookLibraryPresenter != null){
                    loadData();
                }
                break;
            case R.id.book_library_search:
                ActivityUtils.goSearchActivity(getActivity());
                break;
        }
    }
}
