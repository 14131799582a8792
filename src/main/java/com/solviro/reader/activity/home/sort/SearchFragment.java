/*
 * Shows either the search history, as tappable chips in a flow layout, or a paged list of matching
 * books, and serves as the view for a SearchResultPresenter. textChange is the entry point.
 * Non-empty text sets the presenter's query and requests data when the network is up; empty text
 * clears the list and brings history back. The presenter answers through setAdapter, noHasMore,
 * loadMoreFail and loadFail. The isSearchTextEmpty flag makes setAdapter hide results that arrive
 * after the field was cleared. ButterKnife binds the views in onCreateView and unbinds them in
 * onDestroy, where the presenter is also detached.
 */
package com.solviro.reader.activity.home.sort;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.dao.SearchHistoryDao;
import com.solviro.reader.model.domain.SearchHistory;
import com.solviro.reader.model.service.SearchHistoryService;
import com.solviro.reader.mvp.icontact.ISearchResultContact;
import com.solviro.reader.mvp.presenter.SearchResultPresenter;
import com.solviro.reader.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONObject;

public class SearchFragment extends BaseNetListFragment implements View.OnTouchListener, ISearchResultContact.ISearchResultView{

    @BindView(R.id.search_recycler)
    RecyclerView search_recycler;
    private SearchRecyclerAdapter searchRecyclerAdapter;

    @BindView(R.id.empty_view)
    TextView emptyView;

    @Override
    public String getRelUrl() {
        return null;
    }

    @Override
    public boolean isUseCache() {
        return false;
    }

    @Override
    public boolean showLoading() {
        return true;
    }

    /**
     * Found inside searchInfoLayout by initView. It is null before that, which is why
     * loadSearchHistory checks it.
     */
    private FlowLayout flowLayout;
    private LayoutInflater layoutInflater;
    @BindView(R.id.textView_no_search_history)
    TextView textView_noHistory;
    @BindView(R.id.iv_clear_history)
    ImageView iv_clear_history;
    @BindView(R.id.layout_search_info)
    View searchInfoLayout;

    public Unbinder unbinder;
    private SearchResultPresenter searchResultPresenter;

    public interface OnClickSearchHistoryListener {
        void clickSearchHistory(String searchName);
    }

    public interface OnlistViewTouchListener {
        void touchListView();
    }

    /**
     * Set by the host activity; each is null-checked before it is called.
     */
    private OnClickSearchHistoryListener onClickSearchHistoryListener;
    private OnlistViewTouchListener onlistViewTouchListener;

    public void setOnClickSearchHistoryListener(OnClickSearchHistoryListener onClickSearchHistoryListener) {
        this.onClickSearchHistoryListener = onClickSearchHistoryListener;
    }

    public void setOnlistViewTouchListener(OnlistViewTouchListener onlistViewTouchListener) {
        this.onlistViewTouchListener = onlistViewTouchListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // Binding must come before initView and initData, since both read bound fields such as
        // searchInfoLayout and search_recycler.
        unbinder = ButterKnife.bind(this, view);
        layoutInflater = LayoutInflater.from(getActivity());
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        flowLayout = searchInfoLayout.findViewById(R.id.flowLayout_search_history);
        setLoadingView(view);
        loadSearchHistory();
        search_recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Reports touches on the result list back to the activity through onTouch.
        search_recycler.setOnTouchListener(this);
    }

    private void initData() {
        searchResultPresenter = new SearchResultPresenter();
        searchResultPresenter.attachView(this);
        // Starts from an empty mutable list. textChange clears getData() in place, so the backing
        // list must accept clear().
        searchRecyclerAdapter = new SearchRecyclerAdapter(new ArrayList<JSONObject>());
        searchRecyclerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's current data. The book id is read from the
                // item's "bookId" key.
                JSONObject mItem = ((SearchRecyclerAdapter) adapter).getData().get(position);
                int bookId = JsonUtil.getInt(mItem, "bookId");
                openBook(bookId);
            }
        });
        searchRecyclerAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (searchResultPresenter != null) {
                    searchResultPresenter.tryLoadMore();
                }
            }
        }, search_recycler);
        // Asks for the next page when the list comes within three items of its end.
        searchRecyclerAdapter.setPreLoadNumber(3);
        search_recycler.setAdapter(searchRecyclerAdapter);
    }

    private void loadData() {
        // Offline, the request is skipped and a check-network message is shown in the empty view
        // instead.
        if (!ReaderApplication.getInstance().isNetworkConnected()) {
            emptyView.setText("请检查网络连接");
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            searchResultPresenter.loadSearchData(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (searchResultPresenter != null) {
            searchResultPresenter.detachView();
        }
    }

    /**
     * True after the field is emptied; setAdapter uses it to hide late results from an earlier
     * query.
     */
    private boolean isSearchTextEmpty;

    private void getResult(String queryStr) {
        // The query is stored on the presenter before loadData asks it to fetch.
        searchResultPresenter.setQueryStr(queryStr);
        loadData();
    }

    public void loadSearchHistory() {
        if (flowLayout == null) {
            return;
        }
        // Rebuilt from scratch on each call, so calling it again does not duplicate chips.
        flowLayout.removeAllViews();
        List<SearchHistory> searchHistoryList = SearchHistoryDao.listSearchHistory();
        // A null or empty history shows the no-history text, hides the clear icon, and returns
        // before adding any chips.
        if (searchHistoryList != null && searchHistoryList.size() > 0) {
            textView_noHistory.setVisibility(View.INVISIBLE);
            iv_clear_history.setVisibility(View.VISIBLE);
        } else {
            textView_noHistory.setVisibility(View.VISIBLE);
            iv_clear_history.setVisibility(View.INVISIBLE);
            return;
        }
        for (int i = 0; i < searchHistoryList.size(); i++) {
            final SearchHistory history = searchHistoryList.get(i);
            if (history != null) {
                // Inflated with no parent; flowLayout.addView attaches it below.
                View view = layoutInflater.inflate(R.layout.list_item_search_history, null);
                TextView textView = view.findViewById(R.id.textView);
                textView.setText(history.getSearchName());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The activity is told first so the field shows the name. Then the search
                        // runs, the entry is re-saved, and the chips are rebuilt, which also
                        // replaces the view that was tapped.
                        String searchName = history.getSearchName();
                        if (onClickSearchHistoryListener != null) {
                            onClickSearchHistoryListener.clickSearchHistory(searchName);
                        }
                        getResult(searchName);
                        SearchHistoryService.addOrUpdateSearchHistory(searchName);
                        loadSearchHistory();
                    }
                });
                flowLayout.addView(view);
            }
        }
    }

    //输入中监听
    public void textChange(String newText) {
        // Calls made before the views are bound are ignored.
        if (search_recycler == null) {
            return;
        }
        // For example, "a" shows the list and queries "a". The empty string hides the list and the
        // empty view, shows history, and empties the adapter.
        if (newText.length() > 0) {
            search_recycler.setVisibility(View.VISIBLE);
            getResult(newText);
            isSearchTextEmpty = false;
        } else {
            isSearchTextEmpty = true;
            search_recycler.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            searchInfoLayout.setVisibility(View.VISIBLE);
            searchRecyclerAdapter.getData().clear();
            searchRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both DOWN and MOVE trigger the callback, so one scroll can fire it many times. Returning
        // false lets the RecyclerView still handle the scroll.
        if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) && onlistViewTouchListener != null) {
            onlistViewTouchListener.touchListView();
        }
        return false;
    }

    @OnClick(R.id.iv_clear_history)
    public void clearHistory() {
        // Clears both the on-screen chips and the stored history, then shows the no-history state.
        flowLayout.removeAllViews();
        SearchHistoryService.delSearchHistoryAll();
        textView_noHistory.setVisibility(View.VISIBLE);
        iv_clear_history.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setAdapter(List<JSONObject> jsonObjects, boolean isLoadMore) {
        if(isSearchTextEmpty){
            search_recycler.setVisibility(View.GONE);
        }else {
            // Ends the load-more spinner before data is added or replaced.
            searchRecyclerAdapter.loadMoreComplete();
            if (isLoadMore) {
                searchRecyclerAdapter.addData(jsonObjects);
            } else {
                // An empty first page shows the no-book message and hides the history panel. A
                // non-empty one hides the empty view and shows both the list and the history
                // panel.
                if (jsonObjects.size() == 0) {
                    emptyView.setText(getString(R.string.no_book_found));
                }
                upDataEmptyView(jsonObjects.size() == 0);
                search_recycler.setVisibility(jsonObjects.size() == 0 ? View.GONE : View.VISIBLE);
                searchRecyclerAdapter.setNewData(jsonObjects);
            }
        }
    }

    @Override
    public void noHasMore() {
        searchRecyclerAdapter.loadMoreComplete();
        // loadMoreEnd stops further load-more requests for this result set.
        searchRecyclerAdapter.loadMoreEnd();
    }

    @Override
    public void loadMoreFail() {
        searchRecyclerAdapter.loadMoreFail();
    }

    @Override
    public void loadFail() {
        emptyView.setText(R.string.no_book_found);
        upDataEmptyView(true);
    }

    @Override
    public void upDataEmptyView(boolean isShow) {
        // The empty view and the history panel are always shown in opposite states.
        emptyView.setVisibility(isShow? View.VISIBLE:View.GONE);
        searchInfoLayout.setVisibility(isShow? View.GONE:View.VISIBLE);
    }

    @Override
    public void setLoadingViewVisibility(int visibility) {
        loadingView.setVisibility(visibility);
    }
}
