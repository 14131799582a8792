/*
 * Declares the contract for search results that load in pages. The model fetches JSON from a url
 * with a parameter map. The presenter loads or refreshes a search, loads further pages and clears
 * search history. The view tells an initial load failure from a failed extra page and from
 * reaching the end.
 */
package com.solviro.reader.mvp.icontact;

import com.solviro.reader.mvp.base.BaseNetModel;
import com.solviro.reader.mvp.base.BasePresenter;
import com.solviro.reader.mvp.base.IBaseView;
import com.solviro.reader.mvp.callback.INetCallBack;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface ISearchResultContact {

    interface ISearchResultView extends IBaseView {
        /**
         * The isLoadMore flag tells the view whether these rows follow an existing page or start a
         * new result set.
         */
        void setAdapter(List<JSONObject> datas, boolean isLoadMore);

        void noHasMore();

        /**
         * This is kept apart from loadFail, so a failed extra page can be shown without throwing
         * away rows already on screen.
         */
        void loadMoreFail();

        void loadFail();

        void upDataEmptyView(boolean isEmpty);
    }

    abstract class ISearchResultPresenter extends BasePresenter<ISearchResultView, ISearchResultModel> {
        public abstract void loadSearchData(boolean isRefresh);

        public abstract void clearHistory();

        public abstract void tryLoadMore();
    }

    abstract class ISearchResultModel extends BaseNetModel{
        public abstract void getData(String url,Map<String,String> map,INetCallBack<JSONObject> netCall);
    }
}
