/*
 * Runs paged GET requests against one URL and reports their progress to registered observers.
 * Callers set the URL, register ModelObserver instances, then call tryToLoadData. loadData
 * rebuilds the page parameter, marks a load as running, and tells every observer of the start and
 * then of success or error, together with the current Operate. The isLoading flag is set on start
 * and cleared on either outcome, which stops tryToLoadData from starting a second request while
 * one is still running.
 */
package com.solviro.reader.mvp.model;

import android.util.Log;

import com.solviro.reader.mvp.base.BaseNetModel;
import com.solviro.reader.mvp.callback.INetCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class FragmentPageModel extends BaseNetModel{

    /**
     * Reused for every request; buildParams clears it first, so pageNum is the only parameter
     * sent.
     */
    private Map<String, String> params = new HashMap<>();
    private String requestUrl;

    /**
     * Starts at 0 and is raised only by hasMore, so the first page requested through tryToLoadData
     * is 1. Calling loadData directly first sends pageNum 0.
     */
    private int currentPagePosition;
    private boolean isLoading;
    private ModelObserver.Operate operate;

    /**
     * Copy-on-write, so an observer can be added or removed while a notify loop is iterating
     * without a ConcurrentModificationException.
     */
    private List<ModelObserver> modelObserverList = new CopyOnWriteArrayList<>();

    //设置请求地址
    public void setRequestUrl(String url){
        this.requestUrl = url;
    }

    public void setOperate(ModelObserver.Operate operate){
        this.operate = operate;
    }

    //添加观察者
    public void addModelObserver(ModelObserver modelObserver){
        // Null and duplicate observers are ignored, so each registered observer hears each event
        // once.
        if (modelObserver != null && !modelObserverList.contains(modelObserver)){
            modelObserverList.add(modelObserver);
        }
    }

    public void removeModelObserver(ModelObserver modelObserver){
        if (modelObserverList.contains(modelObserver)){
            modelObserverList.remove(modelObserver);
        }
    }


    private void notifyLoadingStart(ModelObserver.Operate operate){
        isLoading = true;
        for (ModelObserver observer : modelObserverList){
            observer.onLoadingStart(operate);
        }
    }

    private void notifyLoadingSuccess(JSONObject result, ModelObserver.Operate operate){
        isLoading = false;
        for (ModelObserver observer : modelObserverList){
            observer.onLoadingSuccess(result, operate);
        }
    }

    private void notifyLoadingError(ModelObserver.Operate operate){
        isLoading = false;
        for (ModelObserver observer : modelObserverList){
            observer.onLoadingError(operate);
        }
    }


    // advances to the next page, up to 30 pages
    public boolean hasMore(){
        boolean hasMore = false;
        // Example: at 29 the check passes and the counter becomes 30. The next call returns false
        // and leaves it at 30.
        if (currentPagePosition < 30){
            hasMore = true;
            currentPagePosition++;
        }
        return hasMore;
    }


    public void tryToLoadData(boolean isLoadMore, ModelObserver.Operate operate){
        setOperate(operate);

        // The order matters. hasMore runs, and moves to the next page, only when no load is
        // pending. When it returns false, isLoadMore true still forces a reload of the unchanged
        // page. Example: at page 30, tryToLoadData(true, ADD) requests page 30 again.
        if (!isLoading && (hasMore() || isLoadMore)){
            loadData();
        }
    }

    public void loadData(){
        buildParams();
        // The callbacks read the operate field when they fire, not when the request starts. A
        // tryToLoadData call that sets a new Operate before the reply arrives changes the Operate
        // the observers are given.
        notifyLoadingStart(operate);
        doGet(requestUrl, params, new INetCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // Logs the whole raw reply at error level before the observers are notified.
                Log.e("flag", "----------------拉取的数据"+result.toString());
                notifyLoadingSuccess(result,operate);
            }

            @Override
            public void onFail(String msg) {
                notifyLoadingError(operate);
            }
        });
    }

    private void buildParams(){
        params.clear();
        params.put("pageNum", String.valueOf(currentPagePosition));
    }

}
