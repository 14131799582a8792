/*
 * Declares the contract for a paged sort listing. The model fetches JSON from a url with a string
 * parameter map. The presenter loads a first page or a following one, and can retry paging through
 * tryToLoadMore. The view receives SortEntry lists and two paging signals: no more pages, or a
 * failed page load.
 */
package com.solviro.reader.mvp.icontact;

import com.solviro.reader.mvp.base.BaseNetModel;
import com.solviro.reader.mvp.base.BasePresenter;
import com.solviro.reader.mvp.base.IBaseView;
import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.mvp.entry.BookLibrarySortResult;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface IBookLibrarySortContact {

    interface IBookLibrarySortView extends IBaseView {
        /**
         * The isLoadMore flag carries the same name as the argument of the presenter's loadData,
         * so a view can tell a first page from an appended one.
         */
        void bindAdapter(List<BookLibrarySortResult.SortEntry> entries, boolean isLoadMore);

        void noHasMore();

        void loadMoreFail();
    }

    abstract class IBookLibrarySortPresenter extends BasePresenter<IBookLibrarySortView, IBookLibrarySortModel> {
        public abstract void loadData(boolean isLoadMore);

        public abstract void tryToLoadMore();

    }

    abstract class IBookLibrarySortModel extends BaseNetModel {
        public abstract void loadData(String url, Map<String, String> map, INetCallBack<JSONObject> callback);
    }
}
