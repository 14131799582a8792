/*
 * Search model that hands the caller's URL, parameters and listener straight to the inherited
 * doGet.
 */
package com.solviro.reader.mvp.model;

import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.mvp.icontact.ISearchResultContact;

import java.util.Map;

import org.json.JSONObject;

public class SearchResultModel extends ISearchResultContact.ISearchResultModel {

    @Override
    public void getData(String url, Map<String, String> params, INetCallBack<JSONObject> listener) {
        doGet(url, params, listener);
    }
}
