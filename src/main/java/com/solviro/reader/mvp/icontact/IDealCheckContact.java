/*
 * Declares the contract for a screen that lists records between a begin date and an end date. The
 * view holds the chosen date strings and shows the results as JSONObject rows, with separate error
 * and empty states. It can also send the user to login. The presenter reacts to each date
 * selection and to getData, and the model queries by begin and end.
 */
package com.solviro.reader.mvp.icontact;

import com.solviro.reader.mvp.base.BaseNetModel;
import com.solviro.reader.mvp.base.BasePresenter;
import com.solviro.reader.mvp.base.IBaseView;
import com.solviro.reader.mvp.callback.INetCallBack;
import com.solviro.reader.mvp.model.DealCheckModel;

import java.util.List;

import org.json.JSONObject;

public interface IDealCheckContact {

    interface IDealCheckView extends IBaseView{
        void setBeginText(String data);

        void setEndText(String data);

        /**
         * The view owns the selected dates, so a presenter's getData, which takes no arguments,
         * reads them back through these getters.
         */
        String getBeginDate();

        String getEndDate();

        void setAdapter(List<JSONObject> jsonObjects);

        void setErrorViewVisibility(int visibility);

        void setEmptyViewVisibility(int visibility);

        void goLogin();
    }

    /**
     * The model type argument is the concrete DealCheckModel, so the presenter is bound to that
     * class rather than only to IDealCheckModel's getData.
     */
    abstract class IDealCheckPresenter extends BasePresenter<IDealCheckView,DealCheckModel>{
        public abstract void getData();

        public abstract void onBeginSelected(String data);

        public abstract void onEndSelected(String data);
    }

    abstract class IDealCheckModel extends BaseNetModel{
        public abstract void getData(String begin,String end,INetCallBack<JSONObject> callback);
    }
}
