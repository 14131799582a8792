/*
 * Base RecyclerView adapter that inflates one layout for every row, binds rows by position from a
 * held list, and asks a FragmentPageModel for the next page when the last row attaches. refresh
 * replaces the list and addData appends to it, and both redraw every row. setFragmentPageModel
 * must be called before the last row attaches, because the load-more callback reads that model.
 */
package com.solviro.reader.mvp.adapter;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solviro.reader.mvp.base.BaseViewHolder;
import com.solviro.reader.mvp.model.FragmentPageModel;
import com.solviro.reader.mvp.model.ModelObserver;

import java.util.List;

public abstract  class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    private List<T> listModel;
    private FragmentPageModel fragmentPageModel;

    public FragmentPageModel getFragmentPageModel() {
        return fragmentPageModel;
    }

    public void setFragmentPageModel(FragmentPageModel fragmentPageModel) {
        this.fragmentPageModel = fragmentPageModel;
    }

    public void refresh(List<T> datas) {
        // Keeps the caller's list reference as is, so later addData calls append into that same
        // list object.
        this.listModel = datas;
        notifyDataSetChanged();
    }

    public void addData(List<T> datas) {
        listModel.addAll(datas);
        Log.e("flag", "------------------addData后的数据个数为：" + listModel);
        notifyDataSetChanged();

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new BaseViewHolder(view);
    }

    public abstract int getLayoutId();

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Positions past the end of the list, such as a footer slot added by a wrapping adapter,
        // are left unbound.
        if (listModel != null && position < listModel.size()) {
            Log.e("flag", "------------------------整体个数为：" + listModel.size() + "-----当前position为:" + position);
            bindData(holder, listModel.get(position));
        }
    }

    protected abstract void bindData(BaseViewHolder holder, T data);

    @Override
    public int getItemCount() {
        return listModel != null ? listModel.size() : 0;
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        tryToLoadMore(holder.getAdapterPosition(), getItemCount());
    }

    private void tryToLoadMore(int position, final int totalCount) {
        Log.e("flag", "--------tryToLoadMore------position:" + position + "----totalCount:" + totalCount);
        // Example: with 20 items, attaching the row at position 19 gives 20 >= 20 and starts a
        // load, while row 18 gives 19 and does not.
        if ((position + 1) >= totalCount) {
            // Posting runs the load in a later message on this thread, outside the attach
            // callback. It calls the model directly, so it skips the load gate in BaseMvpFragment.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    fragmentPageModel.tryToLoadData(false, ModelObserver.Operate.ADD);
                }
            });
        }
    }


}
