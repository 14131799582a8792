/*
 * Loads the records for the date range currently shown in the view, and checks the begin and end
 * dates the user picks. Both handlers reject a date later than now or one that would invert the
 * range. Otherwise they update the view and call getData. All requests share one callback.
 * isSearching and needReload serialise them, so at most one request is in flight. A call made
 * during a request is replayed once, with the view's current dates, after that request ends.
 */
package com.solviro.reader.mvp.presenter;

import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.mvp.icontact.IDealCheckContact;
import com.solviro.reader.mvp.model.DealCheckModel;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealCheckPresenter extends IDealCheckContact.IDealCheckPresenter {

    /**
     * True from the moment a request is sent until its callback runs, in onSuccess or onFail.
     */
    private boolean isSearching = false;

    /**
     * Set when getData is called while a request is running, so the latest dates are loaded next.
     */
    private boolean needReload = false;

    private INetCallBack<JSONObject> callBack = new INetCallBack<JSONObject>(){

        @Override
        public void onSuccess(JSONObject json) {
            isSearching = false;
            // Any result that arrives while a reload is pending is discarded. The range has
            // changed, so the request is sent again instead.
            if(needReload){
                needReload = false;
                if(baseView != null)
                    getData();
                return;
            }
            if(baseView != null){
                baseView.setLoadingViewVisibility(View.GONE);
                String code = JsonUtil.getString(json, "code");
                String message = JsonUtil.getString(json, "message");
                // When "result" is false, the response code decides between sending the user to
                // log in and showing the generic error view.
                if(JsonUtil.getBoolean(json, "result")){
                    baseView.setErrorViewVisibility(View.GONE);
                    List<JSONObject> datas = new ArrayList<>();

                    JSONArray jsonArray = JsonUtil.getJSONArray(json, "datas");
                    // Null entries are skipped. An empty or missing array shows the empty view,
                    // but the adapter is still given an empty list.
                    if(jsonArray != null && jsonArray.length() > 0){
                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject object = JsonUtil.getJSONObject(jsonArray, i);
                            if(object != null)
                                datas.add(object);
                        }
                    }else{
                        baseView.setEmptyViewVisibility(View.VISIBLE);
                    }
                    baseView.setAdapter(datas);
                }else{
                    // This code makes the view prompt for login and navigate there instead of
                    // showing an error.
                    if("ac-62".equals(code)){
                        LemonToast.showToast(R.string.login_before_search_deal);
                        baseView.goLogin();
                    }else {
                        baseView.setErrorViewVisibility(View.VISIBLE);
                    }

                }
            }
        }

        @Override
        public void onFail(String msg) {
            isSearching = false;
            if(needReload){
                needReload = false;
                if(baseView != null)
                    getData();
                return;
            }
            if(baseView != null){
                baseView.setLoadingViewVisibility(View.GONE);
                baseView.setErrorViewVisibility(View.VISIBLE);
            }
        }
    };
    @Override
    public void getData() {
        // Dereferences baseView without a null check, so it must only run while a view is
        // attached.
        if(!isSearching){
            isSearching = true;
            baseView.setLoadingViewVisibility(View.VISIBLE);
            baseView.setErrorViewVisibility(View.GONE);
            baseView.setEmptyViewVisibility(View.GONE);

            model.getData(baseView.getBeginDate(), baseView.getEndDate(), callBack);
        }else{
            needReload = true;
        }
    }

    @Override
    public void onBeginSelected(String date) {
        if(checkDate(date)){
            // Begin equal to end is accepted; only a strictly later begin is rejected.
            if(getTimeInMillisFromString(date) > getTimeInMillisFromString(baseView.getEndDate())){
                LemonToast.showToast("起始日期不能大于结束日期");
            }else{
                baseView.setBeginText(date);
                getData();
            }
        }else{
            LemonToast.showToast("起始日期不能大于今天");
        }

    }

    @Override
    public void onEndSelected(String date) {
        if(checkDate(date)){
            // End equal to begin is accepted; only a strictly earlier end is rejected.
            if(getTimeInMillisFromString(date) < getTimeInMillisFromString(baseView.getBeginDate())){
                LemonToast.showToast("结束日期不能小于起始日期");
            }else{
                baseView.setEndText(date);
                getData();
            }
        }else{
            LemonToast.showToast("结束日期不能大于今天");
        }


    }

    /**
     * Returns false only for a moment later than now. The parsed date is taken at midnight.
     */
    public boolean checkDate(String dataStr){
        Calendar calendar = Calendar.getInstance();
        long currTime = calendar.getTimeInMillis();
        long selectTime = getTimeInMillisFromString(dataStr);
        if(selectTime > currTime)
            return false;

        return true;
    }

    /**
     * Expects "year-month-day" separated by '-'. A string with fewer than three parts throws
     * ArrayIndexOutOfBoundsException. Each part goes through StringUtil.str2Int.
     */
    public long getTimeInMillisFromString(String selectDateStr){
        Calendar calendar = Calendar.getInstance();
        String[] arr = selectDateStr.split("-");
        int year = StringUtil.str2Int(arr[0]);
        int month = StringUtil.str2Int(arr[1]);
        int day = StringUtil.str2Int(arr[2]);

        // Calendar months start at 0, so month 3 here is passed as 2. Hour, minute, second and
        // millisecond are cleared to midnight.
        calendar.clear();
        calendar.set(year, month-1, day);

        return calendar.getTimeInMillis();
    }

    @Override
    public DealCheckModel getModel() {
        return new DealCheckModel();
    }

}
