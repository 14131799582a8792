/*
 * Declares the contract for a paged list of comments on an object. The view supplies the object id
 * and type, which is why the presenter's calls carry only flags. The model fetches pages of
 * comments and deletes a comment by id, answering in JSON. The view shows loaded batches, the
 * progress, empty, list and error states, and failures to load more.
 */
package com.solviro.reader.mvp.icontact;

import com.solviro.reader.model.domain.ReplyBean;
import com.solviro.reader.mvp.base.BaseNetModel;
import com.solviro.reader.mvp.base.BasePresenter;
import com.solviro.reader.mvp.base.IBaseView;
import com.solviro.reader.mvp.callback.INetCallBack;

import java.util.List;

import org.json.JSONObject;

public interface IReviewListContact {

    interface ReviewListView extends IBaseView{
        void loadComplete(List<ReplyBean> datas, boolean isHasMore, boolean isRefresh);

        void showProgress(String message);

        void disProgress();

        void setEmptyViewVisibility(int visible);

        void setRecyclerViewVisibility(int visible);

        void setErrorViewVisibility(int visible);

        void onLoadMoreError();

        /**
         * These getters are where a presenter gets the objectId and objectType that the model's
         * getData needs.
         */
        int getObjectId();

        int getObjectType();
    }

    abstract class IReviewListModel extends BaseNetModel{
        /**
         * showType is passed as a string, and paging uses page and pageSize.
         */
        public abstract void getData(int objectId,int objectType,String showType,int pageSize,int page,INetCallBack<JSONObject> callBack);

        public abstract void deleteComment(int id,INetCallBack<JSONObject> callBack);
    }

    abstract class IReviewListPresenter extends BasePresenter<ReviewListView, IReviewListModel>{
        /**
         * The isRefresh flag marks a reload from the start. The needShowProgress flag decides
         * whether the view's progress indicator is shown for this call.
         */
        public abstract void getData(boolean isRefresh, boolean needShowProgress);

        /**
         * There is no page argument, so the next page number has to be tracked inside the
         * presenter implementation.
         */
        public abstract void getMoreData(boolean reLoad);

        public abstract void deleteComment(int id);
    }
}
