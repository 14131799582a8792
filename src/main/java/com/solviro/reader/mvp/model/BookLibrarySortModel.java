/*
 * Model for the book-library sort contract that hands the caller's URL, parameters and JSON
 * callback unchanged to the inherited doGet.
 */
package com.solviro.reader.mvp.model;

import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.mvp.icontact.IBookLibrarySortContact;

import java.util.Map;

import org.json.JSONObject;

public class BookLibrarySortModel extends IBookLibrarySortContact.IBookLibrarySortModel {

    @Override
    public void loadData(String url, Map<String, String> params, INetCallBack<JSONObject> iNetCallback) {
        doGet(url, params, iNetCallback);
    }
}
