/*
 * Presenter for the settings screen; it has no model, and getModel returns null.
 */
package com.solviro.reader.mvp.presenter;

import com.solviro.reader.mvp.base.BaseModel;
import com.solviro.reader.mvp.base.BasePresenter;

public class SettingPresenter extends BasePresenter {
    @Override
    public BaseModel getModel() {
        return null;
    }
}
