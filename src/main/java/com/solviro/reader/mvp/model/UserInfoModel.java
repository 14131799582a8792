/*
 * Updates the user's profile: it uploads a new avatar file through doPostFile and changes the
 * display name with a form POST. The listener gets the JSON reply of each.
 */
package com.solviro.reader.mvp.model;

import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.mvp.icontact.IUserInfoContact;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoModel extends IUserInfoContact.IUserInfoModel {

    @Override
    public void uploadHeader(File file, INetCallBack<JSONObject> listener) {
        // The map is Object-valued so a File can sit next to non-string values for the multipart
        // upload.
        Map<String, Object> params = new HashMap<>();
        params.put("iconfile", file);
        params.put("lala", 545454);
        doPostFile("/accounts/modifyIcon",params,listener);
    }

    @Override
    public void modifyUserName(String userName, INetCallBack<JSONObject> listener) {
        Map<String,String> params = new HashMap<>();
        // The new name is sent as given, with no check for empty or null.
        params.put("name",userName);

        doPost("/accounts/modifyName",params,listener);
    }
}
