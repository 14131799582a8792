/*
 * Drives a filtered, paged book list for the "/search/all" endpoint. Filter fields are set through
 * the setters or changeSortType, and each loadData call rebuilds the request parameters from them.
 * Paging state is shared by tryToLoadMore, isHasMore and the failure callback. The page counter is
 * moved forward before a load-more request and moved back when there is no next page or the
 * request fails. changeSortType resets paging to the first page and reloads.
 */
package com.solviro.reader.mvp.presenter;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.mvp.entry.BookLibrarySortResult;
import com.solviro.reader.mvp.icontact.IBookLibrarySortContact;
import com.solviro.reader.mvp.model.BookLibrarySortModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BookLibrarySortPresenter extends IBookLibrarySortContact.IBookLibrarySortPresenter {
    private BookLibrarySortResult bookLibrarySortResult;
    public  String finish;
    public  String free;

    public String sortId;
    public int wordsId;
    public int orderId;
    /**
     * Reused for every request and cleared at the start of buildParams, so no filter from an
     * earlier request carries over.
     */
    private Map<String, String> params = new HashMap<>();
    private final String pageSize = "10";
    private  int page = 1;

    public BookLibrarySortPresenter() {
        this.wordsId = 0;
        this.orderId = 0;
    }


    public void setFinish(String finish) {
        this.finish = finish;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setWordsId(int wordsId) {
        this.wordsId = wordsId;
    }

    /**
     * Zero for wordsId or orderId, and an empty or null finish or free, mean "no filter", so those
     * keys are left out of the request. sort and pageSize are always sent, even when sortId is
     * null.
     */
    private void buildParams() {
        params.clear();
        params.put("sort", sortId);// 参数
        params.put("pageSize", pageSize);//每页多少条
        if (wordsId != 0)
            params.put("words", String.valueOf(wordsId));
        if (!TextUtils.isEmpty(free))
            params.put("free", String.valueOf(free));
        params.put("page", String.valueOf(page));
        if (!TextUtils.isEmpty(finish))
            params.put("finish", finish);
        if (orderId != 0)
            params.put("order", String.valueOf(orderId));


    }

    @Override
    public void loadData(final boolean isLoadMore) {
        buildParams();

        // Only a first-page load shows the full loading view; a load-more keeps the current list
        // on screen.
        baseView.setLoadingViewVisibility(isLoadMore?View.GONE:View.VISIBLE);
        model.loadData("/search/all", params, new INetCallBack<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                if (!isLoadMore && baseView != null) {
                    baseView.setLoadingViewVisibility(View.GONE);
                }
                bookLibrarySortResult = new Gson().fromJson(result.toString(), BookLibrarySortResult.class);
                if(baseView != null)
                    baseView.bindAdapter(bookLibrarySortResult.getData(), isLoadMore);

            }

            @Override
            public void onFail(String msg) {
                if(isLoadMore){
                    // Undoes the increment made by isHasMore, so the next tryToLoadMore asks for
                    // the same page again.
                    page--;
                }else if(baseView != null){
                    baseView.setLoadingViewVisibility(View.GONE);
                }
                if(baseView != null)
                    baseView.loadMoreFail();
            }
        });

    }

    /**
     * Advances page before the check and returns whether the new page exists. It needs
     * bookLibrarySortResult, so at least one load must have succeeded first. Example: with
     * totalPage 3 and page 3, page becomes 4 and 4 <= 3 is false.
     */
    private boolean isHasMore() {
        page++;
        Log.e("flag", "------------------page:" + page);
        return page <= bookLibrarySortResult.getTotalPage();
    }
    @Override
    public void tryToLoadMore() {

        if (isHasMore()) {
            loadData(true);
        }else{
            // Rolls back the increment from isHasMore, so page keeps pointing at the last page
            // that was loaded.
            page--;
            if(baseView != null)
                baseView.noHasMore();
        }
    }

    /**
     * type chooses the filter group: 1 is completion or free, 2 is word count, 3 is order. An
     * unknown type or position leaves the filters unchanged but still reloads from page 1.
     */
    public void changeSortType(int clickPosition, int type) {
        switch (type) {
            case 1://是否完结
                switch (clickPosition) {
                    case 0:
                        finish = "";
                        free = "";
                        break;
                    case 1:
                        finish = "true";
                        free = "";
                        break;
                    case 2:
                        finish = "false";
                        free = "";
                        break;
                    // The fourth option filters on free and clears finish. The completion and free
                    // filters are never sent together.
                    case 3:
                        finish = "";
                        free = "true";
                        break;
                }

                break;
            case 2://字数
                switch (clickPosition) {
                    case 0:
                        wordsId = 0;
                        break;
                    case 1:
                        wordsId = 1;
                        break;
                    case 2:
                        wordsId = 2;
                        break;
                    case 3:
                        wordsId = 3;
                        break;
                    case 4:
                        // The fifth word-count option sends 5, not 4.
                        wordsId = 5;
                        break;
                }
                break;
            case 3://排序
                switch (clickPosition) {
                    case 0:
                        orderId = 0;
                        break;
                    case 1:
                        orderId = 1;
                        break;
                    case 2:
                        orderId = 2;
                        break;
                    case 3:
                        orderId = 3;
                        break;
                    case 4:
                        // The fifth order option sends 6.
                        orderId = 6;
                        break;
                }
                break;
        }
        // A changed filter makes the old paging meaningless, so the list restarts at page 1 as a
        // first-page load.
        page = 1;
        loadData(false);

    }

    @Override
    public IBookLibrarySortContact.IBookLibrarySortModel getModel() {
        return new  BookLibrarySortModel();
    }
}
