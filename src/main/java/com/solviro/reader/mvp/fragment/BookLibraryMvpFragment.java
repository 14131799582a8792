/*
 * Shows book library entries in a two-column grid, supplying the layout manager, adapter and
 * presenter through BaseMvpFragment's overrides. Responses arrive as a JSONObject and are parsed
 * with Gson into BookLibraryResult. Depending on the operation, the parsed entries are either
 * appended to the list or replace it.
 */
package com.solviro.reader.mvp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.google.gson.Gson;
import com.solviro.reader.dic.EnumPresenterType;
import com.solviro.reader.mvp.adapter.BaseAdapter;
import com.solviro.reader.mvp.adapter.BookLibraryMvpAdapter;
import com.solviro.reader.mvp.base.BaseMvpFragment;
import com.solviro.reader.mvp.base.PresenterFactory;
import com.solviro.reader.mvp.entry.BookLibraryResult;
import com.solviro.reader.mvp.icontact.IBookLibraryContact;
import com.solviro.reader.mvp.model.ModelObserver;
import com.solviro.reader.mvp.presenter.BookLibraryPresenter;

import org.json.JSONObject;

public class BookLibraryMvpFragment extends BaseMvpFragment<BookLibraryPresenter> implements IBookLibraryContact.IBookLibraryView {
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The path is handed to the base class's setUrl only after the base class's own
        // onActivityCreated has run.
        setUrl("/search/bookstore");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initClick() {

    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new GridLayoutManager(getContext(), 2);
    }

    @Override
    public BaseAdapter buildAdapter() {
        return new BookLibraryMvpAdapter();
    }

    /**
     * 绑定数据
     *
     * @param jsonObject
     * @param operate
     */
    @Override
    public void bindAdapter(JSONObject jsonObject, ModelObserver.Operate operate) {
        Gson gson = new Gson();
        // The JSON object is converted back to a string so that Gson can map it onto
        // BookLibraryResult.
        BookLibraryResult bookLibraryResult = gson.fromJson(jsonObject.toString(),BookLibraryResult.class);
        Log.e("flag","------------shuju:"+bookLibraryResult.toString() + "----结婚："+bookLibraryResult.getData());
        // ADD appends the parsed entries to the current list; every other Operate value replaces
        // the whole list through refresh.
        if (operate == ModelObserver.Operate.ADD) {
            baseRecyclerViewAdapter.addData(bookLibraryResult.getData());
        } else {
            baseRecyclerViewAdapter.refresh(bookLibraryResult.getData());
        }
    }

    @Override
    protected BookLibraryPresenter getPresenter() {
        // Each call creates a new presenter from the factory and casts it to BookLibraryPresenter.
        return (BookLibraryPresenter) PresenterFactory.createPresenter(EnumPresenterType.BOOKLIBRARYPRESENTER);
    }
}
