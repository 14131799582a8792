/*
 * Wraps whatever adapter is set in a WrapAdapter that mirrors its rows and, once a footer view is
 * set, adds one footer row after them. An observer on the inner adapter forwards its change
 * notices to the wrapper and refreshes the empty view. When scrolling settles with the last inner
 * row visible, the footer is shown and onLoadMore is called. The loading flag then blocks further
 * calls until loadMoreComplete or setNoMore.
 */
package com.solviro.reader.widget.srecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Collections;

/**
 * RecyclerView with load-more: when a scroll stops at the last row it shows the progress footer
 * and asks the listener for the next page, until loadMoreComplete or setNoMore. An empty view
 * shows while the list has no rows.
 */
public class SRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onLoadMore();
    }

    /**
     * View type the wrapper reserves for the footer row. The inner adapter's own types must differ
     * from it for rows to be routed correctly.
     */
    private static final int TYPE_FOOTER = -10001;

    private LoadingListener loadingListener;
    private FrameLayout footer;
    private View emptyView;
    private boolean loading;
    private boolean noMore;
    private Adapter inner;
    private final WrapAdapter wrapAdapter = new WrapAdapter();
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        // Positions need no shifting because the footer sits after all inner rows.
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A move is forwarded as a full refresh rather than as a move notice.
            wrapAdapter.notifyDataSetChanged();
        }
    };

    public SRecyclerView(Context context) {
        this(context, null);
    }

    public SRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /** The footer shown while the next page loads, inflated from the given layout. */
    public void setLoadingMoreProgressView(int layoutId) {
        footer = new FrameLayout(getContext());
        LayoutInflater.from(getContext()).inflate(layoutId, footer, true);
        // Hidden until a load starts. The notify makes the wrapper's count include the new footer
        // row.
        footer.setVisibility(GONE);
        wrapAdapter.notifyDataSetChanged();
    }

    public void loadMoreComplete() {
        loading = false;
        // Clearing the flag lets the next idle scroll at the end load again.
        if (footer != null) footer.setVisibility(GONE);
    }

    /** True once the last page is in: no more loads until set back to false. */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadMoreComplete();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // Shown when there is no adapter or it has no rows.
            emptyView.setVisibility(inner == null || inner.getItemCount() == 0 ? VISIBLE : GONE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer moves from the old adapter to the new one. The RecyclerView itself always
        // holds the wrapper, never the inner adapter.
        if (inner != null) inner.unregisterAdapterDataObserver(observer);
        inner = adapter;
        if (inner != null) inner.registerAdapterDataObserver(observer);
        super.setAdapter(wrapAdapter);
        updateEmptyView();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Checks only when scrolling stops. It skips the check while a load runs, after
        // setNoMore(true), or without a listener or adapter.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || loading || noMore || inner == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        int last = -1;
        // GridLayoutManager extends LinearLayoutManager, so grids are handled here too. Other
        // layout managers leave last at -1 and never trigger a load.
        if (layoutManager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span, and the largest is taken.
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
        }
        // Example: with 20 inner rows and last visible position 19, loading starts. The footer at
        // position 20 also passes this test.
        if (inner.getItemCount() > 0 && last >= inner.getItemCount() - 1) {
            loading = true;
            if (footer != null) footer.setVisibility(VISIBLE);
            loadingListener.onLoadMore();
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        private boolean isFooter(int position) {
            // The footer is the row just past the inner rows. It is counted whenever a footer view
            // exists, even while GONE, when it takes no space.
            return footer != null && position == inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return inner == null ? 0 : inner.getItemCount() + (footer != null ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? TYPE_FOOTER : inner.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                // There is only one footer view, so it is detached from any earlier parent before
                // a new holder takes it; a view can have only one parent.
                if (footer.getParent() != null) ((ViewGroup) footer.getParent()).removeView(footer);
                LayoutParams params = getLayoutManager().generateDefaultLayoutParams();
                // In a staggered grid, the footer spans all columns.
                if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
                }
                footer.setLayoutParams(params);
                // ViewHolder is abstract, hence the empty anonymous subclass.
                return new ViewHolder(footer) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!isFooter(position)) {
                // the form with payloads: vlayout's DelegateAdapter binds its rows only there
                inner.onBindViewHolder(holder, position, Collections.emptyList());
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // The existing span lookup is wrapped so the footer fills a whole row and other
            // positions keep their sizes. This runs on attach, so a GridLayoutManager set after
            // the adapter is not wrapped.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
                final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isFooter(position) ? grid.getSpanCount() : lookup.getSpanSize(position);
                    }
                });
            }
        }
    }
}
