/*
 * Lists the books of one category, whose id and title are read from the fragment arguments sortId
 * and sortName, with three rows of filter tabs above a vertical list. A presenter from
 * PresenterFactory receives the category id and loads the first page. Each tab tap passes that
 * tab's index and row to it through changeSortType. The presenter answers through bindAdapter,
 * noHasMore and loadMoreFail, and the adapter asks it for further pages as the list nears its end.
 * While the app bar collapses, the loading and empty views are moved so they stay below it.
 * onCreateView binds views and runs initView before initData, which attaches the adapter and
 * load-more hook to the bound RecyclerView.
 */
package com.solviro.reader.mvp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.dic.EnumPresenterType;
import com.solviro.reader.mvp.adapter.BookLibrarySortAdapter;
import com.solviro.reader.mvp.base.PresenterFactory;
import com.solviro.reader.mvp.entry.BookLibrarySortResult;
import com.solviro.reader.mvp.icontact.IBookLibrarySortContact;
import com.solviro.reader.mvp.intentutils.ActivityUtils;
import com.solviro.reader.mvp.presenter.BookLibrarySortPresenter;
import com.solviro.reader.mvp.widget.BottomLineTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页面
 */

public class BookLibrarySortFragment extends BaseFragment implements
        IBookLibrarySortContact.IBookLibrarySortView {

    @BindView(R.id.sort_toolbar)
    AppBarLayout sort_toolbar;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.book_recycler_view)
    RecyclerView book_recycler_view;
    @BindView(R.id.empty)
    View emptyView;

    /**
     * Shown instead of the filter bar when there is no network; tapping its tv_net_error text
     * retries the load.
     */
    @BindView(R.id.error_view)
    View netErrorView;

    @BindView(R.id.loading_view)
    View loading_view;

    @BindView(R.id.tv_net_error)
    TextView tv_net_error;
    @BindView(R.id.text_empty_notice)
    TextView text_empty_notice;
    @BindView(R.id.ll_empty)
    LinearLayout ll_empty;
    @BindView(R.id.ll_sort)
    LinearLayout ll_sort;
    //大类别
    @BindViews({R.id.tv_type_all, R.id.tv_type_over, R.id.tv_type_serializ, R.id.tv_type_free})
    BottomLineTextView[] tvTypeOne = new BottomLineTextView[4];
    //字数类别
    @BindViews({R.id.tv_words_all, R.id.tv_less_30, R.id.tv_more_30, R.id.tv_more_50, R.id.tv_more_million})
    BottomLineTextView[] tvTypeTwo = new BottomLineTextView[5];
    //热门类别
    @BindViews({R.id.tv_popular_all, R.id.tv_week, R.id.tv_month, R.id.tv_all, R.id.tv_words_num})
    BottomLineTextView[] tvTypeThree = new BottomLineTextView[5];

    private Unbinder unbinder;

    private BookLibrarySortAdapter bookLibrarySortAdapter;
    private BookLibrarySortPresenter bookLibrarySortPresenter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_book_sort_layout, container, false);
        // Binding must come first: initView reads the bound views, and ButterKnife replaces the
        // three tab arrays with the bound views in the order their ids are listed, which is the
        // index order used by changeTextColor and onSortTypeClick.
        unbinder = ButterKnife.bind(this, rootView);
        // initView runs before initData here, so the RecyclerView already has its layout manager
        // when initData attaches the adapter and the load-more listener.
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        book_recycler_view.setLayoutManager(linearLayoutManager);
        //将一级二级三级的分类类别设置为默认选择‘全部’
        changeTextColor(0, tvTypeOne);
        changeTextColor(0, tvTypeTwo);
        changeTextColor(0, tvTypeThree);
        //初始化view的文字
        text_empty_notice.setText("没有找到该类型数据~");
        //网络错误提示居中显示
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centered in its parent so the retry text sits in the middle of the error view.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv_net_error.setLayoutParams(params);


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams layoutParamsEmpty = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Initial placement, as if the bar were 400 tall: 700 - 400 gives 300, which is also the
        // lower limit.
        reSetLoadingViewMargin(layoutParams, layoutParamsEmpty, 400);
        // As the bar scrolls, recompute its visible height and move the loading and empty views to
        // follow it.
        sort_toolbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int range = sort_toolbar.getTotalScrollRange();
                // percent is how far the bar has collapsed: 0 when fully shown and 1 when fully
                // scrolled away. For example, an offset of -150 with a range of 300 gives 0.5.
                // With a range of 0, the float division yields NaN, which the int cast in
                // reSetLoadingViewMargin turns into 0, giving a margin of 700.
                float percent = Math.abs(verticalOffset * 1f / range);
                Log.e("flag", "-----------------滑动后的verticalOffset："
                        + verticalOffset + "-- sort_toolbar.getHeight()" + sort_toolbar.getHeight()
                        + "-------滑动百分比：" + percent + "---高度："
                        + sort_toolbar.getHeight() * percent + "---此时头部高度" + (sort_toolbar.getHeight() -
                        sort_toolbar.getHeight() * percent));
                // Visible bar height; with a height of 400 and a percent of 0.5 this is 200, which
                // gives a top margin of 500.
                float appBarHeight = sort_toolbar.getHeight() - sort_toolbar.getHeight() * percent;
                reSetLoadingViewMargin(layoutParams, layoutParamsEmpty, appBarHeight);
            }
        });
    }

    /**
     * 重新设置loading和empty页面的位置
     *
     * @param layoutParams
     * @param layoutParamsEmpty
     * @param appBarHeight
     */
    private void reSetLoadingViewMargin(RelativeLayout.LayoutParams layoutParams,
                                        RelativeLayout.LayoutParams layoutParamsEmpty, float appBarHeight) {
        // The margin grows as the bar shrinks: a bar of 0 gives 700, a bar of 250 gives 450, and a
        // bar of 400 or more gives 300 after the clamp below.
        int topMargin = 700 - (int) appBarHeight;
        if (topMargin < 300) {
            topMargin = 300;
        }
        // The same LayoutParams objects are reused on every call; addRule sets the centering rule
        // again, and setLayoutParams makes each view lay out with the new margin.
        layoutParams.topMargin = topMargin;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        loading_view.setLayoutParams(layoutParams);

        layoutParamsEmpty.topMargin = topMargin;
        layoutParamsEmpty.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ll_empty.setLayoutParams(layoutParamsEmpty);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Defaults to an empty id when there are no arguments; if arguments exist but lack the
        // sortId key, getString returns null instead.
        String sortId = "";
        if (getArguments() != null) {
            sortId = getArguments().getString("sortId");
            tv_title.setText(getArguments().getString("sortName"));
        }

        bookLibrarySortPresenter = (BookLibrarySortPresenter) PresenterFactory.createPresenter(EnumPresenterType.BOOKSORTPRESENTER);
        if (bookLibrarySortPresenter != null) {
            bookLibrarySortPresenter.attachView(this);
            // The id is set before loadData so that the first request is already for this
            // category.
            bookLibrarySortPresenter.setSortId(sortId);
            loadData();
        }

        bookLibrarySortAdapter = new BookLibrarySortAdapter(new ArrayList<BookLibrarySortResult.SortEntry>());
        bookLibrarySortAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Log.e("flag", "----------------bookId:" + ((BookLibrarySortResult.SortEntry) adapter.getData().get(position)).getBookId());
                ActivityUtils.goBookDetailActivity(
                        BookLibrarySortFragment.this.getActivity(),
                        ((BookLibrarySortResult.SortEntry) adapter.getData().get(position)).getBookId());
            }
        });

        // Passing the RecyclerView lets the adapter watch scrolling and call tryToLoadMore as the
        // end approaches; the presenter is checked because the factory may return null.
        bookLibrarySortAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (bookLibrarySortPresenter != null) {
                    bookLibrarySortPresenter.tryToLoadMore();
                }
            }
        }, book_recycler_view);
        // Load-more is requested once the list scrolls to within 3 items of its end, rather than
        // at the very last item.
        bookLibrarySortAdapter.setPreLoadNumber(3);
        // Attached last, after both listeners have been registered.
        book_recycler_view.setAdapter(bookLibrarySortAdapter);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // When offline, show the error view, hide the filter bar and make no request; when online,
        // restore both and ask the presenter for the first page.
        if (!ReaderApplication.getInstance().isNetworkConnected()) {
            netErrorView.setVisibility(View.VISIBLE);
            sort_toolbar.setVisibility(View.GONE);
        } else {
            sort_toolbar.setVisibility(View.VISIBLE);
            netErrorView.setVisibility(View.GONE);
            bookLibrarySortPresenter.loadData(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Bindings are released before the presenter is detached, so the bound fields are already
        // null when detach runs.
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }

        if (bookLibrarySortPresenter != null) {
            bookLibrarySortPresenter.detachView();
        }
    }

    @Override
    public void setLoadingViewVisibility(int loadingViewVisibility) {
        loading_view.setVisibility(loadingViewVisibility);
    }

    public void upDataEmptyView(boolean isEmpty) {
        // bindAdapter calls this for a first page, passing whether that page has no entries.
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * 改变选中与非选中的颜色
     *
     * @param clickPosition
     * @param tvArray
     */
    private void changeTextColor(int clickPosition, BottomLineTextView[] tvArray) {
        // Exactly one tab per row is highlighted: the tab at clickPosition gets an orange
        // underline and orange text, and the rest get a white underline and the unselected text
        // color. A position outside the array leaves every tab unselected.
        for (int i = 0; i < tvArray.length; i++) {
            tvArray[i].setBottomLineColor(i == clickPosition ?
                    getResources().getColor(R.color.orange_main) : getResources().getColor(R.color.white));
            tvArray[i].setTextColor(i == clickPosition ?
                    getResources().getColor(R.color.orange_main) : getResources().getColor(R.color.unselect_sort_type));
        }
    }

    private void changeSortType(int selectPosition, int sortType) {
        if (bookLibrarySortPresenter != null) {
            // Forwards the tab's index within its row and the row number to the presenter: 1 for
            // status, 2 for word count and 3 for popularity. Nothing happens when no presenter
            // exists.
            bookLibrarySortPresenter.changeSortType(selectPosition, sortType);
        }
    }

    /**
     * 选择类型
     *
     * @param view
     */
    @OnClick({R.id.tv_type_all, R.id.tv_type_over, R.id.tv_type_serializ, R.id.tv_type_free,
            R.id.tv_words_all, R.id.tv_less_30, R.id.tv_more_30, R.id.tv_more_50, R.id.tv_more_million,
            R.id.tv_popular_all, R.id.tv_week, R.id.tv_month, R.id.tv_all, R.id.tv_words_num,
            R.id.iv_back, R.id.tv_net_error})
    public void onSortTypeClick(View view) {
        // Each tab first updates the highlight in its own row, leaving the other rows' selections
        // unchanged, then reports its index and row; for example, tv_more_50 is index 3 of row 2,
        // so it calls changeSortType(3, 2).
        switch (view.getId()) {
            case R.id.tv_type_all:
                changeTextColor(0, tvTypeOne);
                changeSortType(0, 1);
                break;
            case R.id.tv_type_over:
                changeTextColor(1, tvTypeOne);
                changeSortType(1, 1);
                break;
            case R.id.tv_type_serializ:
                changeTextColor(2, tvTypeOne);
                changeSortType(2, 1);
                break;
            case R.id.tv_type_free:
                changeTextColor(3, tvTypeOne);
                changeSortType(3, 1);
                break;
            case R.id.tv_words_all:
                changeTextColor(0, tvTypeTwo);
                changeSortType(0, 2);
                break;
            case R.id.tv_less_30:
                changeTextColor(1, tvTypeTwo);
                changeSortType(1, 2);
                break;
            case R.id.tv_more_30:
                changeTextColor(2, tvTypeTwo);
                changeSortType(2, 2);
                break;
            case R.id.tv_more_50:
                changeTextColor(3, tvTypeTwo);
                changeSortType(3, 2);
                break;
            case R.id.tv_more_million:
                changeTextColor(4, tvTypeTwo);
                changeSortType(4, 2);
                break;
            case R.id.tv_popular_all:
                changeTextColor(0, tvTypeThree);
                changeSortType(0, 3);
                break;
            case R.id.tv_week:
                changeTextColor(1, tvTypeThree);
                changeSortType(1, 3);
                break;
            case R.id.tv_month:
                changeTextColor(2, tvTypeThree);
                changeSortType(2, 3);
                break;
            case R.id.tv_all:
                changeTextColor(3, tvTypeThree);
                changeSortType(3, 3);
                break;
            case R.id.tv_words_num:
                changeTextColor(4, tvTypeThree);
                changeSortType(4, 3);
                break;
            case R.id.iv_back:
                // The back arrow leaves the screen by finishing the host activity.
                getActivity().finish();
                break;
            case R.id.tv_net_error:
                // Retrying from the error text repeats the network check before any request is
                // made.
                loadData();
                break;
        }

    }

    @Override
    public void bindAdapter(List<BookLibrarySortResult.SortEntry> listModels, boolean isLoadMore) {
        // Clears the adapter's loading-more state before new data is added, whether this page is
        // the first or a later one.
        bookLibrarySortAdapter.loadMoreComplete();
        // A later page is appended and leaves the empty view as it was; a first page replaces the
        // list and shows the empty view only when it has no entries.
        if (isLoadMore) {
            bookLibrarySortAdapter.addData(listModels);
        } else {
            upDataEmptyView(listModels.size() == 0);
            bookLibrarySortAdapter.setNewData(listModels);
        }
    }

    /**
     * 没有更多数据了
     */
    @Override
    public void noHasMore() {
        //显示没有了
        bookLibrarySortAdapter.loadMoreComplete();
        // loadMoreEnd puts the footer into its no-more state, so the adapter stops asking for
        // further pages.
        bookLibrarySortAdapter.loadMoreEnd();
    }

    /**
     * Puts the adapter's load-more footer into its failed state.
     */
    @Override
    public void loadMoreFail() {
        //加载更多失败
        bookLibrarySortAdapter.loadMoreFail();
    }
}
