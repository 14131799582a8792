/*
 * Shows one header row for a shelf inside a vlayout DelegateAdapter. The row holds the shelf's
 * name, a "more" area that is visible only when StringUtil.strNotNull accepts the shelf's moreUrl,
 * and an optional divider below. The shelf in baseShelf is read on every bind and on every "more"
 * click, so setData changes what both show and triggers a rebind. Clicks go to the
 * OnShelfViewClickListener when one was given.
 */
package com.solviro.reader.activity.home.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.solviro.reader.R;
import com.solviro.reader.activity.home.views.OnShelfViewClickListener;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.StringUtil;

/**
 * Single header row of a shelf: title, optional "more" entry and divider
 */
public class ViewAdapter0 extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private BaseShelf baseShelf;

    private OnShelfViewClickListener mOnShelfViewClickListener;

    /**
     * Only the four-argument constructor sets this. The three-argument constructor leaves it
     * false, so the divider is hidden with GONE.
     */
    private boolean showDivider ;

    public ViewAdapter0(Context context, BaseShelf baseShelf,OnShelfViewClickListener mOnShelfViewClickListener) {
        this.context = context;
        this.baseShelf = baseShelf;
        this.mOnShelfViewClickListener =mOnShelfViewClickListener;
    }

    public ViewAdapter0(Context context, BaseShelf baseShelf,OnShelfViewClickListener mOnShelfViewClickListener,boolean showDivider) {
        this.context = context;
        this.baseShelf = baseShelf;
        this.mOnShelfViewClickListener =mOnShelfViewClickListener;
        this.showDivider = showDivider;
    }
    /**
     * Replaces the shelf and calls notifyDataSetChanged, so the single row is bound again with the
     * new title and "more" state.
     */
    public void setData(BaseShelf baseShelf) {
        this.baseShelf = baseShelf;
        this.notifyDataSetChanged();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public ViewHolderHeader onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because this adapter only ever builds one kind of row.
        return new ViewHolderHeader(LayoutInflater.from(context).inflate(R.layout.list_item_shelf_header, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderHeader holderHeader = (ViewHolderHeader) holder;
        holderHeader.shelfName.setText(this.baseShelf.shelfName);

        // The click handler reads the baseShelf field at click time, not at bind time, so after
        // setData a click reports the current shelf.
        if(StringUtil.strNotNull(baseShelf.moreUrl)){
            holderHeader.layout_more.setVisibility(View.VISIBLE);
            holderHeader.layout_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnShelfViewClickListener!=null)
                        mOnShelfViewClickListener.onMoreViewClick(baseShelf);
                }
            });
        }else{
            // INVISIBLE rather than GONE keeps the "more" area's space reserved in the row layout.
            holderHeader.layout_more.setVisibility(View.INVISIBLE);
        }
        holderHeader.layout_divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // There is always exactly one row, whatever the shelf contains.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private class ViewHolderHeader extends RecyclerView.ViewHolder {
        TextView shelfName;
        View layout_more;
        View layout_divider;

        /**
         * Looks up the three child views once per holder, so binding does not repeat findViewById.
         */
        public ViewHolderHeader(View itemView) {
            super(itemView);
            shelfName = (TextView) itemView.findViewById(R.id.title);
            layout_more = itemView.findViewById(R.id.layout_more);
            layout_divider = itemView.findViewById(R.id.layout_header_divider);
        }
    }



}
