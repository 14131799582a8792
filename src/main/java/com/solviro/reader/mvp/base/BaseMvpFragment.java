/*
 * Subclasses supply the layout manager, the adapter and the presenter. onCreateView binds and
 * configures the list, onActivityCreated attaches the presenter and runs initData and initClick,
 * and onViewCreated posts the first load. The presenter calls back upDataLoadingView,
 * upDataLoadingError, upDataEmptyView and upDataNetErrorView to switch between list, footer,
 * loading, empty and net-error states. isLoadData stays true after a load starts, until a footer
 * retry, the net-error click or onDestroyView clears it.
 */
package com.solviro.reader.mvp.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.mvp.adapter.BaseAdapter;
import com.solviro.reader.mvp.icontact.IBaseFragmentContact;
import com.solviro.reader.mvp.model.FragmentPageModel;
import com.solviro.reader.mvp.model.ModelObserver.Operate;
import com.solviro.reader.mvp.recycler.RecyclerViewHeaderFooterHelper;
import com.solviro.reader.mvp.recycler.footer.IFooter;
import com.solviro.reader.mvp.recycler.footer.LemonFooterView;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.widget.smartrefresh.header.MaterialHeader;
import com.solviro.reader.widget.smartrefresh.layout.SmartRefreshLayout;
import com.solviro.reader.widget.smartrefresh.layout.api.RefreshHeader;
import com.solviro.reader.widget.smartrefresh.layout.api.RefreshLayout;
import com.solviro.reader.widget.smartrefresh.layout.listener.SimpleMultiPurposeListener;

/**
 * Base for paged list fragments. It binds a shared layout with a refresh header, list, empty,
 * loading and net-error views. A load starts only once the view exists, the fragment is visible,
 * the network is up and, unless it is a pull-to-refresh, no load is marked in progress.
 */
public abstract class BaseMvpFragment<P extends BasePresenter> extends Fragment implements IBaseFragmentContact.IFragmentBaseView {

    @BindView(R.id.refresh_root)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    View baseEmptyView;
    @BindView(R.id.loading_view)
    View baseLoadingView;
    @BindView(R.id.net_error_view)
    View net_error_view;
    @BindView(R.id.text_empty_notice)
    TextView text_empty_notice;

    private Unbinder unbinder;
    protected View rootView;
    protected Context context;
    protected P presenter;
    private IFooter footerView;
    public BaseAdapter baseRecyclerViewAdapter;
    private RecyclerViewHeaderFooterHelper recyclerViewHeaderFooterHelper;
    /**
     * True from onViewCreated until onDestroyView, so visibility changes before the view exists do
     * not start a load.
     */
    private boolean isInit;
    /**
     * Set after each started load. While it is true, FIRSTLOAD and ADD requests through
     * canLoadData are dropped.
     */
    private boolean isLoadData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);

        initView();
        return rootView;
    }

    private void initView() {
        // The cast requires the layout's refresh header to be a MaterialHeader. A null header only
        // skips the color setup.
        MaterialHeader materialHeader = (MaterialHeader) smartRefreshLayout.getRefreshHeader();
        if (null != materialHeader) {
            materialHeader.setColorSchemeColors(0xffaa66cc, 0xff00ddff, 0xffffbb33, 0xffff4444);
        }
        smartRefreshLayout.setDisableContentWhenRefresh(false);
        smartRefreshLayout.setEnableHeaderTranslationContent(false);
        smartRefreshLayout.setEnableOverScrollBounce(false);

        // Reassigns the field ButterKnife already bound, using the same view id.
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Forces the list to the full screen width in pixels, whatever width the layout declares.
        recyclerView.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
        recyclerView.requestLayout();
        recyclerView.setItemViewCacheSize(2);
        recyclerView.setItemAnimator(null);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        // View type 0 is the type BaseAdapter returns for every row, so up to 10 of those rows are
        // kept for reuse.
        viewPool.setMaxRecycledViews(0, 10);
        recyclerView.setRecycledViewPool(viewPool);
        recyclerView.setLayoutManager(getLayoutManager());
        baseRecyclerViewAdapter = buildAdapter();

        // The wrapper adds footer support around the subclass adapter, and the list displays the
        // wrapper, not the inner adapter.
        recyclerViewHeaderFooterHelper = new RecyclerViewHeaderFooterHelper<>(baseRecyclerViewAdapter, new RecyclerViewHeaderFooterHelper.HeaderFooterHolderCreator<BaseViewHolder>() {
            @Override
            public BaseViewHolder generateHolder(View view) {
                return new BaseViewHolder(view);
            }
        });
        recyclerView.setAdapter(recyclerViewHeaderFooterHelper.getWrapperAdapter());

        smartRefreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderPulling(RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight) {
                super.onHeaderPulling(header, percent, offset, headerHeight, extendHeight);

            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-to-refresh goes through the same gate, but isLoadData does not block it.
                canLoadData(Operate.REFRESH);
            }
        });
        footerView = new LemonFooterView(recyclerView.getContext());
        footerView.getView().setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        footerView.setOnRetryClickLisetner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a footer showing the load-failure text acts as a retry, so clicks in the
                // loading or end states are ignored. Clearing isLoadData lets the ADD request pass
                // the gate in canLoadData.
                if (footerView.getMessage().equals(getResources().getString(R.string.get_more_when_lose))) {
                    isLoadData = false;
                    canLoadData(Operate.ADD);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter stays null until this point, so setUrl called earlier does nothing.
        presenter = getPresenter();
        presenter.attachView(this);
        initData();
        initClick();
    }

    @Override
    public void upDataLoadingView(boolean isLoading, Operate operate, boolean isHasMore) {
        // For ADD the footer switches to its loading layout. Once loading stops with no more
        // pages, it switches to the end layout.
        if (operate == Operate.ADD) {
            footerView.setFooterLoadingLayout();
        }
        if (!isLoading && !isHasMore) {
            footerView.setFooterEndLoadingLayout();
        }

        // The full-screen loading view is used only for non-ADD loads while the header is not
        // refreshing, so a pull-to-refresh shows only the header spinner. An ADD attaches the
        // footer instead.
        if (!smartRefreshLayout.isRefreshing() && operate != Operate.ADD) {
            setLoadingViewVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
        //没有刷新可以出现LoadingView上拉加载可以出现FooterLodingView
        else if (!smartRefreshLayout.isRefreshing() && operate == Operate.ADD) {
            recyclerViewHeaderFooterHelper.setFooter(footerView.getView());
        }
        // Only a finished REFRESH closes the header. FIRSTLOAD and ADD leave it alone.
        if (!isLoading && operate == Operate.REFRESH) {
            smartRefreshLayout.finishRefresh();
        }
    }

    @Override
    public void setLoadingViewVisibility(int visibility) {
        baseLoadingView.setVisibility(visibility);
    }

    @Override
    public void upDataLoadingError() {
        // Shows the failure footer, whose text the retry listener checks, and closes the header in
        // case the failed load was a refresh.
        footerView.setFooterLoadingFailLayout();
        recyclerViewHeaderFooterHelper.setFooter(footerView.getView());
        smartRefreshLayout.finishRefresh();
    }

    @Override
    public void upDataNetErrorView(int visiblity) {
        net_error_view.setVisibility(visiblity);
    }

    @Override
    public void upDataEmptyView(boolean isEmpty, Operate operate) {
        // ADD never shows the empty view, so an empty next page keeps the rows already displayed.
        baseEmptyView.setVisibility(isEmpty && operate != Operate.ADD ? View.VISIBLE : View.GONE);
    }

    public void setEmptyMessage(String emptyMessage) {
        text_empty_notice.setText(emptyMessage);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //判断是否已经加载完view，可以开始加载数据了
        //获取上下文对象
        this.context = getActivity();
        this.isInit = true;
        // Posting delays the first load past the current lifecycle pass, which normally lets
        // onActivityCreated attach the presenter first.
        view.post(new Runnable() {
            @Override
            public void run() {
                canLoadData(Operate.FIRSTLOAD);
            }
        });
    }

    @OnClick(R.id.net_error_view)
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.net_error_view:
                // Clearing isLoadData lets the retried first load through even though a load was
                // already started.
                isLoadData = false;
                canLoadData(Operate.FIRSTLOAD);
                break;
        }
    }

    private void canLoadData(Operate operate) {
        // Example: after a FIRSTLOAD sets isLoadData, a second FIRSTLOAD from setUserVisibleHint
        // returns here. A REFRESH still passes, provided the fragment is visible and online.
        if (!isInit || !checkNetWorkEnable(operate) || !getUserVisibleHint() || (isLoadData && operate != Operate.REFRESH)) {
            return;
        }
        loadData(operate);
        // Set after the call, so the flag marks a load as started, not finished. Nothing in this
        // class clears it when a load completes.
        isLoadData = true;
    }

    /**
     * When offline, FIRSTLOAD shows the net-error view. ADD or REFRESH
     * stops the refresh header and shows a toast.
     */
    private boolean checkNetWorkEnable(Operate operate) {
        boolean isEnable = false;
        if (!ReaderApplication.getInstance().isNetworkConnected()) {
            if (operate == Operate.FIRSTLOAD) {
                upDataNetErrorView(View.VISIBLE);
            }
            if (operate == Operate.REFRESH || operate == Operate.ADD) {
                smartRefreshLayout.finishRefresh();
                LemonToast.showToast("请检查网络连接！");
            }
        } else {
            isEnable = true;
        }
        return isEnable;
    }

    private void loadData(Operate operate) {
        if (presenter != null) {
            presenter.loadData(operate);
        }
    }

    public abstract RecyclerView.LayoutManager getLayoutManager();

    /**
     * 初始化baseRecyclerViewAdapter
     */
    public abstract BaseAdapter buildAdapter();

    /**
     * 获取对象
     */
    protected abstract P getPresenter();

    public void setUrl(String url) {
        if (presenter != null) {
            // Links the adapter to the presenter's model so BaseAdapter can request the next page
            // itself. The model must be a FragmentPageModel or the cast throws.
            this.presenter.setUrl(url);
            baseRecyclerViewAdapter.setFragmentPageModel((FragmentPageModel) presenter.model);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onCreateView, in which case isInit is still false and stops the
        // load.
        canLoadData(Operate.FIRSTLOAD);
    }


    protected int getLayoutId() {
        return R.layout.base_mvp_fragment;
    }

    /**
     * 加载数据
     */
    protected abstract void initData();

    /**
     * 点击事件
     */
    protected abstract void initClick();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Resetting both flags lets a recreated view run its first load again.
        isInit = false;
        isLoadData = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Detaching here, not in onDestroyView, keeps the presenter attached while the
            // fragment exists without a view.
            presenter.detachView();
        }
    }
}
