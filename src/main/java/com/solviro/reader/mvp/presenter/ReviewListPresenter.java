/*
 * Pages the reviews of the object the view identifies through getObjectId and getObjectType,
 * fetched with the fixed argument "top", and deletes a review on request. page, hasMore, isLoading
 * and loadMoreError drive paging: isLoading blocks overlapping fetches, hasMore follows the
 * server's totalPage, and loadMoreError makes the next load-more fetch the same page again.
 * reloadPending ties deletion to loading: a delete that succeeds during a fetch sets it, and that
 * fetch's callback, success or failure, drops its own result and starts a reload from page 1.
 */
package com.solviro.reader.mvp.presenter;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solviro.reader.model.domain.ReplyBean;
import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.mvp.icontact.IReviewListContact;
import com.solviro.reader.mvp.model.ReviewListModel;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewListPresenter extends IReviewListContact.IReviewListPresenter {
    private int page = 1;
    private final int pageSize = 15;

    private boolean isLoading;
    private boolean hasMore = true;

    private boolean loadMoreError;

    /**
     * Set by a successful delete while a fetch runs; cleared by that fetch's callback when it
     * starts the reload.
     */
    private boolean reloadPending;

    @Override
    public void getData(boolean reLoad, boolean showLoading) {
        // If a load is in flight or there is no view, the call is ignored. A reload after a
        // delete waits for the load in flight to finish.
        if (isLoading || baseView == null) {
            return;
        }

        if (reLoad) {
            hasMore = true;
            page = 1;
        }
        if (showLoading) {
            baseView.setLoadingViewVisibility(View.VISIBLE);
        }
        // Object id and type are read from the view on each fetch rather than kept here.
        getData(baseView.getObjectId(), baseView.getObjectType(), pageSize, page, false);
    }

    @Override
    public void deleteComment(int commentId) {
        if (baseView != null) {
            baseView.showProgress("删除评论中，请稍后...");
            model.deleteComment(commentId, new INetCallBack<JSONObject>() {
                @Override
                public void onSuccess(JSONObject json) {
                    if (baseView == null) {
                        return;
                    }
                    baseView.disProgress();
                    if (JsonUtil.getBoolean(json, "result")) {
                        LemonToast.showToast("删除成功");
                        // page drops to 1 at once; the reload, now or deferred, then fetches page
                        // 1 with paging re-enabled.
                        page = 1;
                        if (isLoading) {
                            reloadPending = true;
                        } else {
                            getData(true, true);
                        }
                    } else {
                        String msg = JsonUtil.getString(json, "message");
                        if (StringUtil.strIsNull(msg)) {
                            msg = "删除失败";
                        }
                        LemonToast.showToast(msg);
                    }
                }

                @Override
                public void onFail(String msg) {
                    if (baseView != null) {
                        baseView.disProgress();
                        LemonToast.showToast("删除失败，请检查网络");
                    }
                }
            });
        }
    }

    @Override
    public void getMoreData(boolean reLoad) {
        if (isLoading) {
            return;
        }
        if (reLoad) {
            // Only hasMore is re-enabled; page is kept.
            hasMore = true;
        }
        if (hasMore) {
            // retry the same page after a failed load
            if (!loadMoreError) {
                page++;
            }
            getData(baseView.getObjectId(), baseView.getObjectType(), pageSize, page, true);
        } else {
            if (baseView != null) {
                baseView.loadComplete(null, false, false);
            }
        }
    }

    @Override
    public IReviewListContact.IReviewListModel getModel() {
        return new ReviewListModel();
    }

    private void getData(int objectId,int objectType, int pageSize, final int page, final boolean isLoadMore) {
        if (baseView == null) {
            return;
        }

        isLoading = true;
        baseView.setErrorViewVisibility(View.GONE);
        baseView.setEmptyViewVisibility(View.GONE);
        model.getData(objectId, objectType, "top", pageSize, page, new INetCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                isLoading = false;
                loadMoreError = false;
                // isLoading was cleared just above, which lets this reload pass the guard in
                // getData; the stale response is never shown.
                if (reloadPending) {
                    reloadPending = false;
                    getData(true, true);
                    return;
                }
                if (baseView != null) {
                    baseView.setLoadingViewVisibility(View.GONE);
                    JSONObject reviewListObj = JsonUtil.getJSONObject(json, "reviewList");
                    // totalPage and the list both sit inside the nested reviewList object.
                    final int totalPage = JsonUtil.getInt(reviewListObj, "totalPage");
                    if (JsonUtil.getBoolean(json, "result")) {
                        // Changes only on a true result: with totalPage 4, page 3 gives true and
                        // page 4 false.
                        hasMore = totalPage > page;
                        baseView.setRecyclerViewVisibility(View.VISIBLE);
                        JSONArray reviewList = JsonUtil.getJSONArray(reviewListObj, "list");
                        // A Gson instance made per response turns each entry's JSON text into a
                        // ReplyBean.
                        Gson gson = new GsonBuilder().create();
                        List<ReplyBean> reviewBeanList = new ArrayList<>();
                        if (reviewList != null) {
                            int len = reviewList.length();
                            if (len > 0) {
                                JSONObject tmp;
                                for (int i = 0; i < len; i++) {
                                    tmp = JsonUtil.getJSONObject(reviewList, i);
                                    if (tmp != null) {
                                        reviewBeanList.add(gson.fromJson(tmp.toString(), ReplyBean.class));
                                    }
                                }
                                baseView.loadComplete(reviewBeanList, hasMore, !isLoadMore);
                                return;
                            }
                        }
                        // An empty result shows the empty view only on page 1; a later empty page
                        // just ends paging.
                        if (page <= 1) {
                            baseView.setEmptyViewVisibility(View.VISIBLE);
                        }
                        baseView.loadComplete(reviewBeanList, false, !isLoadMore);
                    } else {
                        if (page <= 1) {
                            baseView.loadComplete(null, hasMore, true);
                            baseView.setErrorViewVisibility(View.VISIBLE);
                            baseView.setRecyclerViewVisibility(View.GONE);
                        } else {
                            // hasMore is left as it was, so the failed page is retried only if
                            // more pages were expected.
                            loadMoreError = true;
                            baseView.onLoadMoreError();
                        }
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                isLoading = false;
                loadMoreError = false;
                // Same deferred reload as on success, so a failed stale fetch also gives way to
                // it.
                if (reloadPending) {
                    reloadPending = false;
                    getData(true, true);
                    return;
                }
                if (baseView != null) {
                    baseView.setLoadingViewVisibility(View.GONE);
                    // A failed page 1 swaps the list for the error view; a failed later page keeps
                    // the list and marks the page for retry.
                    if (page <= 1) {
                        baseView.setRecyclerViewVisibility(View.GONE);
                        baseView.setErrorViewVisibility(View.VISIBLE);
                        baseView.loadComplete(null, hasMore, true);
                    } else {
                        loadMoreError = true;
                        baseView.onLoadMoreError();
                    }
                }
            }
        });
    }
}
