/*
 * Network calls for one comment's detail screen: a paged GET of the comment's detail, and POSTs
 * that delete the comment, delete a reply or add a reply. Ids go into the URL path and everything
 * else goes in the parameter map.
 */
package com.solviro.reader.mvp.model;

import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.mvp.icontact.IReviewDetailContact;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReviewDetailMode extends IReviewDetailContact.IReviewDetailModel {

    @Override
    public void getData(int commentId,int pageSize, int page, INetCallBack<JSONObject> callBack) {
        Map<String, String> params = new HashMap<>();
        // page and pageSize are turned into text by string concatenation and sent as given, with
        // no range check.
        params.put("page", "" + page);
        params.put("pageSize", "" + pageSize);

        String url = "/comment/detail/" + commentId;
        // Always sends isAsc as false.
        params.put("isAsc", "false");
        doGet(url, params, callBack);
    }

    @Override
    public void deleteComment(int commentId, INetCallBack<JSONObject> callBack) {
        Map<String, String> params = new HashMap<>();
        String url = "/comment/delete/" + commentId;
        // The delete calls send an empty parameter map, so the id in the path is their only input.
        doPost(url, params, callBack);
    }

    @Override
    public void deleteReply(int replyId, INetCallBack<JSONObject> callBack) {
        Map<String, String> params = new HashMap<>();
        String url = "/reply/delete/" + replyId;
        doPost(url, params, callBack);
    }

    @Override
    public void sendReply(int commentId, int parentId, String content, INetCallBack<JSONObject> callBack) {
        Map<String, String> params = new HashMap<>();
        // parentId is sent as text along with the content; the comment id goes in the path
        // instead.
        params.put("parentId", parentId + "");
        params.put("content", content);
        String url = "/reply/add/" + commentId;
        doPost(url, params, callBack);
    }
}
