/*
 * Declares the contract for a comment's detail screen: a header ReplyBean plus a paged list of
 * replies. The model fetches replies for a comment id by page size and page number. It also sends
 * a reply under a parent id and deletes a reply or the comment itself, with every call answering
 * through a JSON callback. The view handles progress, empty, list and error states, the reply
 * input, and closing with a result code.
 */
package com.solviro.reader.mvp.icontact;

import com.solviro.reader.model.domain.ReplyBean;
import com.solviro.reader.mvp.base.BaseNetModel;
import com.solviro.reader.mvp.base.BasePresenter;
import com.solviro.reader.mvp.base.IBaseView;
import com.solviro.reader.mvp.callback.INetCallBack;

import java.util.List;

import org.json.JSONObject;

public interface IReviewDetailContact {

    interface IReviewDetailView extends IBaseView{
        /**
         * Two flags come with each batch: whether further pages exist, and whether this batch is a
         * refresh or a continuation.
         */
        void loadComplete(List<ReplyBean> datas, boolean isHasMore, boolean isRefresh);

        void showProgress(String message);

        void disProgress();

        void setEmptyViewVisibility(int visible);

        void setRecyclerViewVisibility(int visible);

        void setErrorViewVisibility(int visible);

        /**
         * The header arrives as a single ReplyBean, apart from the paged list passed to
         * loadComplete.
         */
        void loadHeaderComplete(ReplyBean info);

        void onLoadMoreError();

        void clearInput();

        void hideInput();

        /**
         * The result code lets a presenter end the screen with a result for its caller.
         */
        void finish(int resultCode);
    }

    abstract class IReviewDetailModel extends BaseNetModel{
        /**
         * Paging is by pageSize and page number, so the page position has to be kept by whoever
         * calls this.
         */
        public abstract void getData(int commentId,int pageSize,int page,INetCallBack<JSONObject> callBack);

        public abstract void sendReply(int commentId,int parentId,String content,INetCallBack<JSONObject> callBack);

        public abstract void deleteReply(int id,INetCallBack<JSONObject> callBack);

        public abstract void deleteComment(int id,INetCallBack<JSONObject> callBack);
    }

    /**
     * Presenter calls that change the list take the comment id because the model's getData needs it
     * with the page number.
     */
    abstract class IReviewDetailPresenter extends BasePresenter<IReviewDetailView,IReviewDetailModel>{
        public abstract void getData(int commentId, boolean isRefresh, boolean needShowProgress);

        /**
         * No page number is passed here, so a presenter implementation must track the next page
         * itself. The reLoad flag separates a retry from a normal next-page request.
         */
        public abstract void getMoreData(int commentId, boolean reLoad);

        public abstract void sendReply(int commentId, int parentId, String content);

        /**
         * The model's deleteReply takes only the reply id, while this also receives commentId.
         */
        public abstract void deleteReply(int commentId, int replyId);

        public abstract void deleteComment(int id);

        public abstract void onItemClick(int position);
    }

}
