/*
 * Base listener for FragmentPageModel, with empty hooks for load start, success and error that
 * subclasses override as needed. The Operate enum marks each event as a first load, an append or a
 * refresh.
 */
package com.solviro.reader.mvp.model;

import org.json.JSONObject;

public class ModelObserver {

    public enum Operate{
        FIRSTLOAD,
        ADD,
        REFRESH
    }

    protected void onLoadingStart(Operate operate){

    }

    protected void onLoadingSuccess(JSONObject result, Operate operate){

    }

    protected void onLoadingError(Operate operate){

    }

    public Operate operate;
    public void setOperate(Operate operate) {
        this.operate = operate;
    }
    public Operate getOperate() {
        return operate;
    }


}
