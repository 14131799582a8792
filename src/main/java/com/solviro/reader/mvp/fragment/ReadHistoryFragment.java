/*
 * Shows the reading history as a list and hands user actions to a ReadHistoryPresenter that
 * supplies the data and calls back into this fragment. onCreateView inflates the layout, wires the
 * list, empty view, loading view, toolbar and clear button in initView, and only then creates the
 * presenter, attaches it and asks it for data. The presenter answers through setAdapter and the
 * notify methods, while item taps, per-row delete taps and the clear button are forwarded back to
 * it. onDestroy detaches the presenter from this view.
 */
package com.solviro.reader.mvp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solviro.reader.R;
import com.solviro.reader.activity.bookhistory.BookHistoryAdapter;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.dic.EnumPresenterType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.mvp.base.PresenterFactory;
import com.solviro.reader.mvp.icontact.IReadHistoryContact;
import com.solviro.reader.mvp.presenter.ReadHistoryPresenter;

import java.util.List;

public class ReadHistoryFragment extends BaseFragment implements IReadHistoryContact.IReadHistoryView,
        AdapterView.OnItemClickListener, BookHistoryAdapter.OnDeleteClickListener, View.OnClickListener {

    private ViewGroup rootReadHistoryView;
    private ListView historyListView;

    private ReadHistoryPresenter readHistoryPresenter;
    private BookHistoryAdapter readHistoryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells the host this fragment contributes options-menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false so the fragment manager adds the view to container itself.
        rootReadHistoryView = (ViewGroup) inflater.inflate(R.layout.fragment_book_history, container,false);
        initView();
        // Runs after initView because getData may call setAdapter at once, and that needs
        // historyListView to exist.
        initData();
        return rootReadHistoryView;
    }

    protected void initData() {
        // The factory result is cast and null-checked; if it is null, no data is ever loaded and
        // the clear button does nothing.
        readHistoryPresenter = (ReadHistoryPresenter) PresenterFactory.createPresenter(EnumPresenterType.READHISTORYPRESENTER);
        if(readHistoryPresenter !=null){
            readHistoryPresenter.attachView(this);
            readHistoryPresenter.getData();
        }
    }

    public void initView() {
        //初始化历史记录ListView
        historyListView = (ListView)rootReadHistoryView.findViewById(R.id.list_history);
        historyListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        View emptyView = rootReadHistoryView.findViewById(R.id.empty);
        // The list shows this view instead of rows whenever the adapter is empty.
        historyListView.setEmptyView(emptyView);
        historyListView.setOnItemClickListener(this);

        setLoadingView(rootReadHistoryView);

        View root = rootReadHistoryView.findViewById(R.id.root);
        View toolBar = rootReadHistoryView.findViewById(R.id.toolbar);
        setToolBarHeight(root, toolBar, getString(R.string.history));

        //清空历史记录View初始化,并且设置点击监听事件
        View btn_clean = rootReadHistoryView.findViewById(R.id.img_clean);
        // Guarded because a layout without the clear icon would otherwise throw here.
        if(btn_clean != null)
            btn_clean.setOnClickListener(this);
    }

    @Override
    public void setLoadingViewVisibility(int vis) {}

    @Override
    public void setAdapter(List<Book> bookList) {
        // Each call builds a new adapter and sets this fragment as its delete listener, so a
        // delete tap arrives at clickDelete below.
        readHistoryAdapter = new BookHistoryAdapter(getActivity(), bookList);
        readHistoryAdapter.setOnDeleteClickListener(this);
        historyListView.setAdapter(readHistoryAdapter);
    }

    @Override
    public void notifyClearHistory(List<Book> bookList) {
        // Only refreshes the adapter made in setAdapter, so setAdapter must have run first; the
        // list passed in is not read here.
        readHistoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDelOneItem(int position) {
        // Closes the row at this position right away instead of animating it.
        readHistoryAdapter.closeItemImmediately(position);
    }

    //ListView点击监听回调
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        readHistoryPresenter.onItemClick(position);
    }


    @Override
    public void clickDelete(int bookId, int bookType) {
        readHistoryPresenter.delOneItemClick(bookId,bookType);
    }

    //清空历史记录按钮监听事件
    @Override
    public void onClick(View v) {
        // Only the clear icon is handled; clicks from any other view fall through the switch and
        // are ignored.
        int clickId = v.getId();
        switch (clickId)
        {
            case R.id.img_clean:
                if(readHistoryPresenter !=null)
                    readHistoryPresenter.clearHistory();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Detaching lets a presenter still working stop calling back into this fragment after it
        // is destroyed.
        super.onDestroy();
        if(readHistoryPresenter !=null)
            readHistoryPresenter.detachView();
    }
}
