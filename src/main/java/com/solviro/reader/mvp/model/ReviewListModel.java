/*
 * Loads a page of comments for one object, given by its id and type, with a GET, and deletes a
 * comment with a POST. The ids go in the URL path; type, showType and the paging values go as
 * parameters.
 */
package com.solviro.reader.mvp.model;

import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.mvp.icontact.IReviewListContact;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReviewListModel extends IReviewListContact.IReviewListModel {

    @Override
    public void getData(int objectId, int objectType, String showType, int pageSize, int page, INetCallBack<JSONObject> callBack) {
        Map<String, String> param = new HashMap<>();
        param.put("objectType", String.valueOf(objectType));
        // The ints are converted with String.valueOf; showType is passed through unchanged.
        param.put("showType", showType);
        param.put("pageSize", String.valueOf(pageSize));
        param.put("page", String.valueOf(page));
        String url = "/comment/list/" + objectId;
        doGet(url, param, callBack);
    }

    @Override
    public void deleteComment(int commentId, INetCallBack<JSONObject> callBack) {
        // Builds the same delete path as the detail model, with an empty parameter map.
        String url = "/comment/delete" + "/" + commentId;
        Map<String, String> params = new HashMap<>();
        doPost(url, params, callBack);
    }
}
