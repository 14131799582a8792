/*
 * Configures a home-list fragment for the limited-free listing: it points the base list at a fixed
 * server path and picks which shelf layouts to show from the build's site type.
 */
package com.solviro.reader.activity.home.free;

import android.os.Bundle;

import com.solviro.reader.activity.home.BaseHomeListFragmentNew;
import com.solviro.reader.activity.home.views.ViewAdapterCreator;
import com.solviro.reader.util.Constants;

import java.util.ArrayList;

/**
 * 限免界面
 */
public class LimitFreeFragment extends BaseHomeListFragmentNew {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUrl("/xianmian/template");
    }

    @Override
    public void initShelfType() {
        // Starts from a fresh empty list, so any site type outside the four listed cases ends up
        // with no shelf layout at all.
        shelfTypeList = new ArrayList<ViewAdapterCreator.EnumShelfLayoutType>();
        switch (Constants.SITE_TYPE) {
            case LEMON:
            case ZHANG_WEN:
            case RUO_XIA:
            case RUO_CHU:
                shelfTypeList.add(ViewAdapterCreator.EnumShelfLayoutType.Layout_7);
                break;
            default:
                break;
        }
    }

}
