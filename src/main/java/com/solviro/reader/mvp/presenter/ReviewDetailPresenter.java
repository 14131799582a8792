/*
 * Pages the replies of one comment from the model into the view, and handles deleting the comment,
 * deleting a reply and sending a reply. page, hasMore, isLoading and loadMoreError are shared by
 * the two public loaders and the private getData that does the fetch: isLoading blocks overlapping
 * requests, hasMore follows the server's totalPage, and loadMoreError makes the next load-more
 * fetch the same page again. A deleted or sent reply triggers a reload from page 1, while deleting
 * the comment closes the screen. Each callback checks baseView first, since the view may be gone
 * when it returns.
 */
package com.solviro.reader.mvp.presenter;

import android.view.View;

import com.solviro.reader.model.domain.ReplyBean;
import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.mvp.icontact.IReviewDetailContact;
import com.solviro.reader.mvp.model.ReviewDetailMode;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewDetailPresenter extends IReviewDetailContact.IReviewDetailPresenter {
    /**
     * 1-based number of the page last requested; reset to 1 by a reload and advanced by
     * getMoreData.
     */
    private int page = 1;
    private final int pageSize = 15;

    /**
     * True from the start of a fetch until either callback runs; while set, both public loaders
     * return at once.
     */
    private boolean isLoading;
    private boolean hasMore = true;

    /**
     * Set when a later page failed, so the next getMoreData fetches that page again instead of
     * incrementing.
     */
    private boolean loadMoreError;

    @Override
    public void getData(int commentId, boolean reLoad, boolean showLoading) {
        if (isLoading) {
            return;
        }
        // A reload restarts at page 1 and assumes more pages until the response says otherwise.
        if (reLoad) {
            hasMore = true;
            page = 1;
        }
        if (baseView != null && showLoading) {
            baseView.setLoadingViewVisibility(View.VISIBLE);
        }
        // isLoadMore is false, so the result is delivered as a first-page load.
        getData(commentId, pageSize, page, false);
    }

    @Override
    public void getMoreData(int commentId, boolean reLoad) {
        if (isLoading) {
            return;
        }
        // Here reLoad only re-enables paging; page is not reset.
        if (reLoad) {
            hasMore = true;
        }
        if (hasMore) {
            // With loadMoreError clear, page 2 becomes 3 and page 3 is fetched; with it set, page
            // 2 is fetched again.
            if (!loadMoreError) {
                page++;
            }
            getData(commentId, pageSize, page, true);
        } else {
            if (baseView != null) {
                // No more pages: the view gets no data and hasMore false.
                baseView.loadComplete(null, false, false);
            }
        }
    }

    @Override
    public void onItemClick(int commentId) {

    }

    @Override
    public void deleteComment(final int commentId) {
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
                        // The comment no longer exists, so the screen is closed rather than
                        // reloaded.
                        baseView.finish(1);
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
    public void deleteReply(final int commentId, int replyId) {
        if (baseView != null) {
            baseView.showProgress("删除回复中，请稍后...");
            model.deleteReply(replyId, new INetCallBack<JSONObject>() {
                @Override
                public void onSuccess(JSONObject json) {
                    if (baseView == null) {
                        return;
                    }
                    baseView.disProgress();
                    if (JsonUtil.getBoolean(json, "result")) {
                        LemonToast.showToast("删除成功");
                        // Reloads from page 1 with the loading view so the removed reply
                        // disappears from the list.
                        getData(commentId, true, true);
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
    public void sendReply(final int commentId, int parentId, String content) {
        if (baseView != null) {
            baseView.showProgress("发送回复中，请稍后...");
            model.sendReply(commentId, parentId, content, new INetCallBack<JSONObject>() {
                @Override
                public void onSuccess(JSONObject json) {
                    if (baseView == null) {
                        return;
                    }
                    baseView.disProgress();
                    if (JsonUtil.getBoolean(json, "result")) {
                        LemonToast.showToast("回复成功");
                        // The input is cleared and hidden before the reload that brings in the new
                        // reply.
                        baseView.clearInput();
                        baseView.hideInput();
                        getData(commentId, true, true);
                    } else {
                        String msg = JsonUtil.getString(json, "message");
                        if (StringUtil.strIsNull(msg)) {
                            msg = "回复失败";
                        }
                        LemonToast.showToast(msg);
                    }
                }

                @Override
                public void onFail(String msg) {
                    if (baseView != null) {
                        baseView.disProgress();
                        LemonToast.showToast("回复失败，请检查网络");
                    }
                }
            });
        }
    }

    @Override
    public IReviewDetailContact.IReviewDetailModel getModel() {
        return new ReviewDetailMode();
    }

    private void getData(final int commentId, int pageSize, final int page, final boolean isLoadMore) {
        if (baseView == null) {
            return;
        }

        // Error and empty views are hidden before every fetch; the callbacks decide which to show
        // again.
        isLoading = true;
        baseView.setErrorViewVisibility(View.GONE);
        baseView.setEmptyViewVisibility(View.GONE);
        model.getData(commentId, pageSize, page, new INetCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                isLoading = false;
                loadMoreError = false;
                if (baseView != null) {
                    baseView.setLoadingViewVisibility(View.GONE);
                    final int totalPage = JsonUtil.getInt(json, "totalPage");
                    // Set before result is checked: with totalPage 3, page 2 gives true and page 3
                    // gives false.
                    hasMore = totalPage > page;
                    if (JsonUtil.getBoolean(json, "result")) {
                        baseView.setRecyclerViewVisibility(View.VISIBLE);
                        JSONArray replyList = JsonUtil.getJSONArray(json, "replyList");
                        JSONObject comment = JsonUtil.getJSONObject(json, "comment");

                        // The header comment is sent to the view on every successful page, not
                        // only the first.
                        baseView.loadHeaderComplete(convertBean(comment.toString(), ReplyBean.class));

                        List<ReplyBean> replyBeanList = new ArrayList<>();
                        if (replyList != null) {
                            int len = replyList.length();
                            if (len > 0) {
                                JSONObject tmp;
                                for (int i = 0; i < len; i++) {
                                    tmp = JsonUtil.getJSONObject(replyList, i);
                                    if (tmp != null) {
                                        replyBeanList.add(convertBean(tmp.toString(), ReplyBean.class));
                                    }
                                }
                                // A non-empty page ends here; the third argument is true only for
                                // a fetch that did not come from getMoreData.
                                baseView.loadComplete(replyBeanList, hasMore, !isLoadMore);
                                return;
                            }
                        }
                        // An empty result shows the empty view only on page 1; a later empty page
                        // just stops paging.
                        if (page <= 1) {
                            baseView.setEmptyViewVisibility(View.VISIBLE);
                        }
                        baseView.loadComplete(replyBeanList, false, !isLoadMore);
                    } else {
                        // A false result on page 1 swaps the list for the error view; on a later
                        // page hasMore and loadMoreError are both set so the next getMoreData
                        // retries that page.
                        if (page <= 1) {
                            baseView.loadComplete(null, hasMore, true);
                            baseView.setErrorViewVisibility(View.VISIBLE);
                            baseView.setRecyclerViewVisibility(View.GONE);
                        } else {
                            hasMore = true;
                            loadMoreError = true;
                            baseView.onLoadMoreError();
                        }
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                isLoading = false;
                // Cleared here and set again below only when a later page failed.
                loadMoreError = false;
                if (baseView != null) {
                    baseView.setLoadingViewVisibility(View.GONE);
                    // A failed page 1 shows the error view in place of the list; a failed later
                    // page keeps the list, leaves hasMore as it was, and marks the page for retry.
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
