/*
 * Supplies its base list fragment with the relative URL /recommend/template and a cache flag, and
 * handles the network reply in handleMessage. A reply whose result flag is true is saved to the
 * cache under that same URL and hides the error view; any other reply shows the error view. The
 * loading view is hidden in both cases.
 */
package com.solviro.reader.activity.read;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.util.GenerateLayout;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;

import org.json.JSONObject;

public class LastChapterEndRecomendFragment extends BaseNetListFragment {

    String TAG = "LastChapterEndRecomendFragment";
    private GenerateLayout gl;
    private LayoutInflater layoutInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = getLayoutInflater(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_last_chapter_end_recomend,container,false);
    }

    @Override
    public boolean isUseCache() {
        return true;
    }

    @Override
    public String getRelUrl() {
        return "/recommend/template";
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Once onDestory is set, the reply is dropped and false is returned, so the views of a
        // destroyed fragment are not touched.
        if(onDestory){
            return false;
        }
        // Starts as true so that a reply without a true result flag leaves the error view visible.
        boolean error = true;
        if(loadingView != null){
            loadingView.setVisibility(View.INVISIBLE);
        }
        String data = (String)msg.obj;
        JSONObject json = JsonUtil.getJSONObject(data);
        LogUtil.logd(TAG, data);
        if(JsonUtil.getBoolean(json, "result")){
            JsonUtil.getJSONArray(json, "data");
            error = false;

            // 保存成功获取到的数据到缓存文件
            StringHelper.saveCacheString(data, getRelUrl());
        }
        if(errorView != null){
            errorView.setVisibility(error?View.VISIBLE:View.INVISIBLE);
        }
        return true;
    }
}
