/*
 * Home-screen list fragment for recommendations. It reports itself as a recommend page, sets its
 * request path during onCreate, and picks its shelf layouts from the build's site type.
 */
package com.solviro.reader.activity.home.recommend;

import android.content.Context;
import android.os.Bundle;

import com.solviro.reader.activity.home.BaseHomeListFragmentNew;
import com.solviro.reader.activity.home.views.ViewAdapterCreator;
import com.solviro.reader.util.Constants;

import java.util.ArrayList;

public class RecommendFragment extends BaseHomeListFragmentNew {

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public boolean isRecommend() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setUrl("/home/18/template");

    }

    @Override
    public void initShelfType() {
        // A fresh list is built on each call. All four listed site types get Layout_5, and any
        // other site type leaves the list empty.
        shelfTypeList = new ArrayList<ViewAdapterCreator.EnumShelfLayoutType>();
        switch (Constants.SITE_TYPE) {
            case RUO_CHU:
            case RUO_XIA:
            case ZHANG_WEN:
                shelfTypeList.add(ViewAdapterCreator.EnumShelfLayoutType.Layout_5);
                break;
            case LEMON:
                shelfTypeList.add(ViewAdapterCreator.EnumShelfLayoutType.Layout_5);
                break;
        }
    }
}
