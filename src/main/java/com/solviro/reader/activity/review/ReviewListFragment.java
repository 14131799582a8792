/*
 * Shows a paged, swipe-refreshable list of replies for one object and lets the user open or delete
 * them. Arguments from the hosting activity fill objectId and objectType, which the presenter
 * reads through getObjectId and getObjectType. A ReviewListPresenter is created and attached in
 * onCreateView, starts the first load there, and is detached in onDestroyView. It drives the
 * screen through callbacks such as loadComplete, the visibility setters and the progress dialog.
 * Detail screens are opened with REQUEST_CODE, and a result code of 1 from them reloads the list.
 */
package com.solviro.reader.activity.review;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.model.domain.ReplyBean;
import com.solviro.reader.mvp.adapter.ReviewListAdapter;
import com.solviro.reader.mvp.icontact.IReviewListContact;
import com.solviro.reader.mvp.presenter.ReviewListPresenter;

import java.util.ArrayList;
import java.util.List;

public class ReviewListFragment extends BaseNetListFragment implements
        IReviewListContact.ReviewListView,
        SwipeRefreshLayout.OnRefreshListener,
        ReviewListAdapter.OnDeleteClickListener
{
    /**
     * Used for both the detail screen and the editor; ReviewListActivity forwards results with
     * this code to the fragment.
     */
    public static final int REQUEST_CODE = 5454; //打开其他Activity需要返回Fragment的code
    private RecyclerView recyclerView = null;
    private ReviewListAdapter adapter;
    private String bookName = "";
    private int bookUserId = 0;
    private ProgressDialog progressDialog;
    private int showType;
    /**
     * Backing list shared with the adapter by reference; it is changed in place and the adapter
     * notified, never replaced, so the adapter keeps seeing the same data.
     */
    public ArrayList<ReplyBean> reviewBeanList = new ArrayList<>();
    /**
     * Created and attached in onCreateView and detached in onDestroyView; before the first
     * onCreateView it is null.
     */
    private IReviewListContact.IReviewListPresenter presenter;

    /**
     * 需指定一个传入对象ID,一个传入对象类型 ID
     */
    private int objectId;
    private int objectType;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Arguments are read before super.onCreate. showType is never put by ReviewListActivity,
        // so it stays 0. authorId is read into bookUserId.
        Bundle bundle = getArguments();
        if (bundle != null) {
            showType = bundle.getInt("showType");
            bookUserId = bundle.getInt("authorId");
            bookName = bundle.getString("name");
            objectId = bundle.getInt("objectId");
            objectType = bundle.getInt("objectType");
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The getData flags differ by caller: the first load passes (false, true), a swipe passes
        // (true, false), and the retry button and returning screens pass (true, true).
        View rootView = inflater.inflate(R.layout.recycler_view_container, container, false);
        initView(rootView);
        presenter = new ReviewListPresenter();
        presenter.attachView(this);
        presenter.getData(false, true);
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Pairs with attachView in onCreateView; each time the view is recreated a new presenter
        // is made.
        presenter.detachView();
    }

    private void initView(View rootView)
    {
        // swipeRefreshLayout is not declared in this class; it is an inherited field that this
        // method assigns.
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshable_view);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_blue_bright, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new ReviewListAdapter(getContext(), reviewBeanList);
        // After a load-more request, the adapter is settled either by loadComplete
        // (loadMoreComplete or loadMoreEnd) or by onLoadMoreError (loadMoreFail).
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener()
        {
            @Override
            public void onLoadMoreRequested()
            {
                presenter.getMoreData(false);
            }
        }, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                // Ignores any position at or beyond the data size, so get cannot throw for rows
                // the adapter adds beyond the data.
                if (position < reviewBeanList.size()) {
                    ReplyBean reply = reviewBeanList.get(position);
                    Intent intent = new Intent(getActivity(), ReviewDetailActivity.class);
                    intent.putExtra("commentId", reply.getId());
                    intent.putExtra("name", bookName);
                    // A screen opened from this list always gets is_author false, along with the
                    // book owner's id taken from authorId.
                    intent.putExtra("is_author", false);
                    intent.putExtra("bookUserId", bookUserId);
                    startActivityForResult(intent, REQUEST_CODE);
                }

            }
        });
        adapter.setOnDeleteClickListener(this);
        recyclerView.setAdapter(adapter);
        setLoadingView(rootView);
        setErrorView(rootView);
        setEmptyView(rootView);
        setErrorViewListener(this);
    }

    @Override
    public String getRelUrl()
    {
        // No URL is supplied here; data is fetched through the presenter.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        //根据请求码处理不同的二级页面跳转之后的返回数据
        System.out.println("--->F onActivityResult" + requestCode + "," + resultCode);
        switch (requestCode) {
            case REQUEST_CODE:
                // Only result code 1 triggers a full reload; any other code keeps the current
                // list.
                if (resultCode == 1) {
                    presenter.getData(true, true);
                }
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }


    @Override
    public void setErrorViewVisibility(int visibility)
    {
        setErrorVisibility(visibility);
    }

    @Override
    public void setEmptyViewVisibility(int visibility)
    {
        setEmptyVisibility(visibility);
    }

    @Override
    public void loadComplete(List<ReplyBean> replyBeanArrayList, boolean hasNext, boolean
            isRefresh)
    {
        // A refresh replaces the list and load-more appends to it, so a null or empty refresh
        // empties it and a null or empty load-more page leaves it as it is.
        if (isRefresh) {
            reviewBeanList.clear();
        }
        if (replyBeanArrayList != null && replyBeanArrayList.size() > 0) {
            reviewBeanList.addAll(replyBeanArrayList);
        }
        adapter.notifyDataSetChanged();
        // With hasNext false the adapter is marked as ended, so it stops asking for more pages.
        if (hasNext) {
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd();
        }

    }

    @Override
    public void showProgress(String title)
    {
        // Each call makes a new dialog, and disProgress dismisses only the latest one stored in
        // progressDialog.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.dialog_title);
        progressDialog.setMessage(title);
        progressDialog.show();
    }

    @Override
    public void disProgress()
    {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public int getObjectId()
    {
        return objectId;
    }

    @Override
    public int getObjectType()
    {
        return objectType;
    }

    @Override
    public void onLoadMoreError()
    {
        adapter.loadMoreFail();
    }

    @Override
    public void onRefresh()
    {
        // The swipe spinner is stopped later, in setLoadingViewVisibility, once the loading view
        // is hidden.
        presenter.getData(true, false);
    }

    @Override
    public void clickRefresh()
    {
        presenter.getData(true, true);
    }

    /**
     * replyId comes from the adapter's delete button. Nothing is deleted until the user confirms,
     * and the cancel button only closes the dialog.
     */
    @Override
    public void onDeleteClick(final int replyId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("温馨提示");
        builder.setMessage("确定删除这条评论吗？");
        builder.setNegativeButton("取消",null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                presenter.deleteComment(replyId);
            }
        });
        builder.show();
    }

    @Override
    public void setRecyclerViewVisibility(int visibility)
    {
        recyclerView.setVisibility(visibility);
    }

    @Override
    public void setLoadingViewVisibility(int visibility)
    {
        setLoadingVisibility(visibility);
        // The spinner is turned off whenever loading is hidden, so it ends after both a pull
        // refresh and a full reload.
        if(visibility!=View.VISIBLE){
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
