/*
 * Wraps an existing RecyclerView adapter so that an optional header view sits at position 0 and an
 * optional footer view at the last position, while the wrapped adapter keeps seeing its own
 * positions, shifted back by one when a header exists. The helper holds the header and footer
 * views, and the inner WrapperAdapter reads them on every count, type, id and bind query, so each
 * set or remove call ends with a full data-set change. Changes reported by the wrapped adapter
 * reach the list through an observer that adds the header offset. Header and footer holders come
 * from the supplied creator, and in grid or staggered layouts those rows span the full width.
 */
package com.solviro.reader.mvp.recycler;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class RecyclerViewHeaderFooterHelper<T extends RecyclerView.ViewHolder> {
    // ---------------装饰者相关的-------------
    private View headerView;
    private View footerView;

    /**
     * Built once in the constructor; the RecyclerView must be given getWrapperAdapter(), not the
     * base adapter, for the header and footer to appear.
     */
    private WrapperAdapter wrapperAdapter;

    public RecyclerViewHeaderFooterHelper(RecyclerView.Adapter<T> baseAdapter, HeaderFooterHolderCreator<T> creator) {
        wrapperAdapter = new WrapperAdapter(baseAdapter, creator);
    }

    /**
     * Header ViewHolder
     *  Footer ViewHolder
     */
    public interface HeaderFooterHolderCreator<T> {
        /**
         * Receives the stored header or footer View itself, so every holder of that type wraps the
         * same View instance.
         */
        T generateHolder(View itemView);
    }
    /**
     * 设置Header头部View
     *
     * @param header
     */
    public void setHeader(View header) {
        // A null argument is ignored rather than clearing the header; removeHeader is the way to
        // drop it.
        if(header == null)
            return ;
        this.headerView = header;
        // A full refresh is used because adding a header shifts every base item down by one
        // position.
        wrapperAdapter.notifyDataSetChanged();
    }
    
    /**
     * 设置Footer尾部View
     *
     * @param footer
     */
    public void setFooter(View footer) {
        if(footer == null)
            return ;
        this.footerView = footer;
        wrapperAdapter.notifyDataSetChanged();
    }

    /**
     * 移除Footer尾部View
     */
    public void removeFooter() {
        // With the field null, isFooter is false everywhere and getItemCount drops by one.
        footerView = null;
        wrapperAdapter.notifyDataSetChanged();
    }

    /**
     * 移除Header头部View
     */
    public void removeHeader() {
        headerView = null;
        wrapperAdapter.notifyDataSetChanged();
    }

    /**
     * get WrapperAdapter
     *
     * @return
     */
    public WrapperAdapter getWrapperAdapter() {
        return wrapperAdapter;
    }

    public class WrapperAdapter extends RecyclerView.Adapter<T> {
        /**
         * Returned by getItemViewType for the header and footer rows and matched in
         * onCreateViewHolder to pick which stored view to wrap.
         */
        private static final int VIEW_TYPE_HEADER = 1;
        private static final int VIEW_TYPE_FOOTER = 2;

        private final RecyclerView.Adapter<T> baseAdapter;
        private final HeaderFooterHolderCreator<T> creator;
        

        private WrapperAdapter(RecyclerView.Adapter<T> baseAdapter, HeaderFooterHolderCreator<T> creator) {
            this.creator = creator;
            assert baseAdapter != null;
            this.baseAdapter = baseAdapter;
            // The base adapter's changes reach the list through the wrapper, shifted past the
            // header.
            baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    // Example: with a header present, a base change at position 3 is reported as
                    // position 4 of the wrapper.
                    notifyItemRangeChanged(positionStart + (headerView != null ? 1 : 0), itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + (headerView != null ? 1 : 0), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + (headerView != null ? 1 : 0), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // Forwarded as a single-item move with both ends shifted by the header offset;
                    // the itemCount argument is not passed on.
                    notifyItemMoved(fromPosition + (headerView != null ? 1 : 0), toPosition + (headerView != null ? 1 : 0));
                }
            });
        }

        private boolean isHeader(int position) {
            return headerView != null && position == 0;
        }

        private boolean isFooter(int position) {
            // Example: 5 base items plus a header and a footer give a count of 7, so the footer is
            // at position 6.
            return footerView != null && position == getItemCount() - 1;
        }

        @Override
        public void onBindViewHolder(T holder, int position, List<Object> payloads) {
            // Header and footer rows are not bound because their views arrive already built; other
            // positions lose one when a header exists, e.g. wrapper position 3 binds base item 2.
            if (!isHeader(position) && !isFooter(position))
                baseAdapter.onBindViewHolder(holder, headerView != null ? position - 1 : position, payloads);
        }

        @Override
        public int getItemViewType(int position) {
            // The header check runs first, then the footer, and only the remaining positions reach
            // the base adapter's own types.
            return isHeader(position) ? VIEW_TYPE_HEADER : (isFooter(position) ? VIEW_TYPE_FOOTER : baseAdapter.getItemViewType(headerView != null ? position - 1 : position));
        }

        @Override
        public void setHasStableIds(boolean hasStableIds) {
            baseAdapter.setHasStableIds(hasStableIds);
        }

        @Override
        public long getItemId(int position) {
            // Header and footer rows report id -1; every other id comes from the base adapter at
            // the shifted position.
            return isHeader(position) || isFooter(position) ? -1 : baseAdapter.getItemId(headerView != null ? position - 1 : position);
        }

        @Override
        public void onViewRecycled(T holder) {
            baseAdapter.onViewRecycled(holder);
        }

        @Override
        public boolean onFailedToRecycleView(T holder) {
            return baseAdapter.onFailedToRecycleView(holder);
        }

        @Override
        public void onViewAttachedToWindow(T holder) {
            baseAdapter.onViewAttachedToWindow(holder);
            // The layout position decides whether this holder is a header or footer that must span
            // all columns.
            handleLayoutIfStaggeredGridLayout(holder, holder.getLayoutPosition());
        }

        private void handleLayoutIfStaggeredGridLayout(RecyclerView.ViewHolder holder, int position) {
            if (isHeader(position) || isFooter(position)) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                    if (p != null) {
                        // Makes the header or footer row stretch across every column of a
                        // StaggeredGridLayoutManager.
                        p.setFullSpan(true);
                    }
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow(T holder) {
            baseAdapter.onViewDetachedFromWindow(holder);
        }

        @Override
        public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            super.registerAdapterDataObserver(observer);
        }

        @Override
        public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            super.unregisterAdapterDataObserver(observer);
        }

        @Override
        public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
            // After forwarding, any span size lookup already set on a GridLayoutManager is
            // replaced by the one below.
            baseAdapter.onAttachedToRecyclerView(recyclerView);
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Example: with a span count of 3, the header and footer take 3 spans and
                        // each base item takes 1.
                        return isHeader(position) || isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
            }
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            baseAdapter.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        public T onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header and footer holders are created from the stored views; every other view type
            // is built by the base adapter.
            return viewType == VIEW_TYPE_HEADER ? creator.generateHolder(headerView) : (viewType == VIEW_TYPE_FOOTER ? creator.generateHolder(footerView) : baseAdapter.onCreateViewHolder(parent, viewType));
        }

        @Override
        public void onBindViewHolder(T holder, int position) {
            Log.e("flag", "--------------------绑定onBindViewHolder："+position);
            // Same position mapping as the payload variant above.
            if (!isHeader(position) && !isFooter(position))
                baseAdapter.onBindViewHolder(holder, headerView != null ? position - 1 : position);
        }

        @Override
        public int getItemCount() {
            // Example: 5 base items with both a header and a footer give 5 + 1 + 1 = 7.
            int itemCount = baseAdapter.getItemCount() + (headerView != null ? 1 : 0) + (footerView != null ? 1 : 0);
            Log.e("flag","---------------------当前的WrapitemCount为："+itemCount+"-----原来的："+baseAdapter.getItemCount());
            return itemCount;
        }
    }



}
