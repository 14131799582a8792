/*
 * Runs paged searches for a query string and hands the result items to the view, which either
 * replaces its list or appends to it. loadSearchData builds and sends the request. tryLoadMore
 * checks the haveNextPage flag from the last response, advances the page number and loads the next
 * page. The page counter and the last response's data object are shared between these calls, and
 * setQueryStr must be called before the first load.
 */
package com.solviro.reader.mvp.presenter;

import android.view.View;

import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.mvp.icontact.ISearchResultContact;
import com.solviro.reader.mvp.model.SearchResultModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultPresenter extends ISearchResultContact.ISearchResultPresenter {
    /**
     * Page number, starting at 1, sent with each request. A fresh search resets it to 1, isHasMore
     * advances it, and a failed load-more request rolls it back.
     */
    private int page = 1;
    /**
     * Holds the "data" object from the latest non-null response. It is null until then, so
     * tryLoadMore reports that there are no more pages before the first success.
     */
    private JSONObject data;
    private HashMap<String,String> params = new HashMap<>();
    private String queryStr;

    public void setQueryStr(String queryStr) {
        this.queryStr = queryStr;
    }

    @Override
    public void loadSearchData(final boolean isLoadMore) {
        if(!isLoadMore) page = 1;
        baseView.setLoadingViewVisibility(isLoadMore?View.GONE:View.VISIBLE);
        params.clear();
        params.put("pageSize","20");
        params.put("page",page+"");
        params.put("condition",queryStr);
        model.getData("/search/new", params, new INetCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if(baseView==null) return;
                if(!isLoadMore) baseView.setLoadingViewVisibility(View.GONE);
                if(null!=result){
                    data = result.optJSONObject("data");
                    if(baseView!=null && data!=null)
                        baseView.setAdapter(rebuildData(data.optJSONArray("items")),isLoadMore);
                    else
                        baseView.loadFail();
                }else {
                    baseView.loadFail();
                }
            }

            @Override
            public void onFail(String msg) {
                if(isLoadMore){
                    // Undoes the increment made by isHasMore, so the retry asks for the same page.
                    // For example, if page 2 fails, page goes back to 1 and the next tryLoadMore
                    // requests page 2 again.
                    page--;
                }else if(baseView!=null){
                    baseView.setLoadingViewVisibility(View.GONE);
                    baseView.loadFail();
                }
                if(baseView!=null){
                    baseView.loadMoreFail();
                }
            }
        });
    }

    private List<JSONObject> rebuildData(JSONArray jsonArray) {
        List<JSONObject> jsonObjects = new ArrayList<>();
        // A null or empty items array gives an empty list, and setAdapter still receives it.
        if(null==jsonArray ||(0==jsonArray.length())){
            return jsonObjects;
        }else {
            for(int i =0;i<jsonArray.length();i++){
                jsonObjects.add(jsonArray.optJSONObject(i));
            }
        }
        return jsonObjects;
    }

    @Override
    public void clearHistory() {

    }

    @Override
    public void tryLoadMore(){
        if(isHasMore()){
            loadSearchData(true);
        }else {
            if(baseView!=null)baseView.noHasMore();
        }
    }

    private boolean isHasMore(){
        if(data==null) return false;
        // When the flag is true, the page number is raised before the request is built, for
        // example from 1 to 2. When the flag is false, the page number stays the same.
        page = data.optBoolean("haveNextPage")? ++page: page;
        return data.optBoolean("haveNextPage");
    }

    @Override
    public ISearchResultContact.ISearchResultModel getModel() {
        return new SearchResultModel();
    }
}
