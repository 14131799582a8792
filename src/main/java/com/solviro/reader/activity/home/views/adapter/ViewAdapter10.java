/*
 * Renders one sticky header row that stays pinned while its section scrolls. Its title toggles a
 * filter open or closed, and a separate entry opens the monthly view. The open/closed state lives
 * in isFilterOpen inside the adapter. A title click flips it, redraws the arrow next to the title
 * and reports the new value through OnOpenMonthlyClickListener. setFilterOpen lets outside code
 * set the state, and the arrow follows whatever isFilterOpen holds when setArrowStatus runs.
 */
package com.solviro.reader.activity.home.views.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.StickyLayoutHelper;
import com.solviro.reader.R;
import com.solviro.reader.util.BaseShelf;

/**
 * Sticky header with the filter toggle and the monthly entry
 */
public class ViewAdapter10 extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Starts false, so the first bind shows the down arrow.
     */
    private boolean isFilterOpen;
    public ViewAdapter10(Context context, OnOpenMonthlyClickListener openMonthlyClickListener) {
        this.context = context;
        this.openMonthlyClickListener = openMonthlyClickListener;
    }

    private OnOpenMonthlyClickListener openMonthlyClickListener;

    /**
     * The shelf argument is unused. The call only forces the header to rebind, which also redraws
     * the arrow from the current isFilterOpen.
     */
    public void setData(BaseShelf baseShelf) {
        this.notifyDataSetChanged();
    }
    /**
     * Does not notify the adapter, so the arrow changes only on the next bind, for example after
     * setData.
     */
    public void setFilterOpen( boolean isFilterOpen) {
        this.isFilterOpen = isFilterOpen;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {

        // StickyLayoutHelper pins this single item at the top while the content after it scrolls.
        return new StickyLayoutHelper();
    }

    @Override
    public ViewHolderHeader onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolderHeader(LayoutInflater.from(context).inflate(R.layout.list_item_shelf_header_monthly, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolderHeader holderHeader = (ViewHolderHeader) holder;
        // The title text is a fixed literal here, not a value taken from a shelf.
        holderHeader.shelfName.setText("筛选");
        setArrowStatus(holderHeader);
        holderHeader.layout_divider.setVisibility(View.GONE);
        // Listeners are set again on every bind, replacing earlier ones, so each click acts on the
        // holder bound last.
        holderHeader.layout_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(openMonthlyClickListener!= null){
                    openMonthlyClickListener.onMonthlyClick();
                }
            }
        });
        holderHeader.shelfName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips before the arrow is redrawn and before the listener is told, so
                // both see the new value. Example: closed, then a click gives an up arrow and
                // onFilterClick(true).
                isFilterOpen = !isFilterOpen;
                setArrowStatus(holderHeader);
                if(openMonthlyClickListener!= null){
                    openMonthlyClickListener.onFilterClick( isFilterOpen);
                }
            }
        });
    }

    public void setArrowStatus(ViewHolderHeader holderHeader) {
        Drawable drawable;
        if(isFilterOpen) {
            drawable=  ContextCompat.getDrawable(context, R.drawable.title_arrow_up);
        }else
        {
            drawable=  ContextCompat.getDrawable(context, R.drawable.title_arrow_down);
        }
        // setCompoundDrawables draws with the drawable's existing bounds, so they must be set
        // first. Without this step the arrow would have empty bounds and not appear.
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        holderHeader.shelfName.setCompoundDrawables(null,null,drawable,null);
    }
    @Override
    public int getItemCount() {
        // There is exactly one header row.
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

        public ViewHolderHeader(View itemView) {
            super(itemView);
            shelfName = (TextView) itemView.findViewById(R.id.title);
            layout_more = itemView.findViewById(R.id.layout_open_monthly);
            layout_divider = itemView.findViewById(R.id.layout_header_divider);
        }
    }
    public interface OnOpenMonthlyClickListener {
        void onMonthlyClick();
        void onFilterClick(boolean isFilterOpen);
        /**
         * This is part of the listener contract, but nothing in this adapter calls it.
         */
        void onFilterOkClick();
    }


}
