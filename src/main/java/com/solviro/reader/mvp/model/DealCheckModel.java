/*
 * Requests the payment history between two dates with a GET to a fixed accounts path, and the
 * caller's callback gets the JSON reply.
 */
package com.solviro.reader.mvp.model;

import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.mvp.icontact.IDealCheckContact;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DealCheckModel extends IDealCheckContact.IDealCheckModel {
    @Override
    public void getData(String beginDate, String endDate, INetCallBack<JSONObject> callBack) {
        // Both dates are put in as given, with no check of their format or order, next to a fixed
        // version parameter.
        Map<String, String> params = new HashMap<>();
        params.put("begindate", beginDate);
        params.put("enddate", endDate);
        params.put("version", "1");
        doGet("/accounts/pay/history", params, callBack);
    }
}
