/*
 * Shows one fixed promotional image row in a vlayout list. It takes no data, and each bind sets
 * the same drawable into the holder's ImageView.
 */
package com.solviro.reader.activity.home.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.solviro.reader.R;

/**
 * 月票区 宣传
 */
public class ViewAdapter8 extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    public ViewAdapter8(Context context) {
        this.context = context;
    }
    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Full-width linear section for the one row.
        return new LinearLayoutHelper();
    }

    @Override
    public ViewHolderHeader onCreateViewHolder(ViewGroup parent, int viewType) {
        // The return type is narrowed to ViewHolderHeader, which onBindViewHolder casts back to.
        return new ViewHolderHeader(LayoutInflater.from(context).inflate(R.layout.list_item_shelf_8, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderHeader holderHeader = (ViewHolderHeader) holder;
        // The image is set again on every bind, so a reused holder always shows this drawable.
        holderHeader.imageView.setImageResource(R.drawable.monthly_intro);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Constant view type zero for the single row.
        return 0;
    }

    private class ViewHolderHeader extends RecyclerView.ViewHolder{
        ImageView imageView;
        public ViewHolderHeader(View itemView) {
            super(itemView);
            // The inflated layout must contain an ImageView with id imageView_monthly_intro.
            imageView = (ImageView) itemView.findViewById(R.id.imageView_monthly_intro);
        }
    }
}
