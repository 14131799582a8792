/*
 * Shares the plumbing of list adapters: count, item and id come from the held list, with a null
 * list counting as empty. getView hands each row to the subclass's bindView, which also decides
 * whether to reuse convertView. ViewHolder.get lets bindView fetch child views without calling
 * findViewById each time.
 */
package com.solviro.reader.activity.home.mine.chat;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of T: getView hands each row to the subclass's bindView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> list;
    protected LayoutInflater mInflater;

    public BaseListAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    public abstract View bindView(int position, View convertView, ViewGroup parent);

    /**
     * Finds a row's child views once and keeps them in the row's tag.
     */
    public static class ViewHolder {
        @SuppressWarnings("unchecked")
        public static <V extends View> V get(View view, int id) {
            // The row's tag is taken over as the cache, so a row whose tag holds anything else
            // fails this cast.
            SparseArray<View> holder = (SparseArray<View>) view.getTag();
            if (holder == null) {
                holder = new SparseArray<>();
                view.setTag(holder);
            }
            View child = holder.get(id);
            // The first lookup of an id in this row does the search and stores the result; later
            // calls for the same id return the stored view.
            if (child == null) {
                child = view.findViewById(id);
                holder.put(id, child);
            }
            return (V) child;
        }
    }
}
