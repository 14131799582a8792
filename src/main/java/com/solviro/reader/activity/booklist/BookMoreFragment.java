/*
 * List for a "see more" page that keeps BookListFrame's loading and URL but parses each response
 * itself. The rows come from the items array of the first element of data.
 */
package com.solviro.reader.activity.booklist;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.ResultUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看更多 列表页面
 */
public class BookMoreFragment extends BookListFrame {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listAdapter = new BookMoreListAdapter(getActivity(), R.layout.home_list_book_item, jsonList);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return super.handleMessage(msg);
    }

    /**
     * Receives the network response. On success it shows the list and returns true; otherwise it
     * returns false and shows the error view.
     */
    @Override
    public boolean refreshListView(Message message) {
        if(loadingView != null){
            loadingView.setVisibility(View.INVISIBLE);
        }
        // Old rows are dropped before parsing, so a failed response also leaves the list empty.
        jsonList.clear();

        String str = (String) message.obj;
        JSONObject jsonObject = JsonUtil.getJSONObject(str);
        boolean listViewShow = false;
        if(ResultUtil.isSuccess(jsonObject)){
            JSONArray jsonArray = JsonUtil.getJSONArray(jsonObject, "data");
            // For data [{"items":[a,b,c]}, {...}], this yields the three rows a, b and c; later
            // data elements are ignored.
            if(jsonArray != null && jsonArray.length() >= 1){
                JSONObject firstData = null;
                try {
                    firstData = (JSONObject) jsonArray.get(0);
                    JSONArray items = JsonUtil.getJSONArray(firstData, "items");
                    if(items != null && items.length() > 0){
                        for(int i = 0; i < items.length(); ++i){
                            jsonList.add(JsonUtil.getJSONObject(items, i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A successful response with no data or no items still shows the list, which then
            // displays emptyView.
            listViewShow = true;
            listView.setVisibility(View.VISIBLE);
            listView.setEmptyView(emptyView);
            listView.setAdapter(listAdapter);
        }
        if(errorView != null){
            errorView.setVisibility(listViewShow ? View.INVISIBLE : View.VISIBLE);
        }
        return listViewShow;
    }
}
