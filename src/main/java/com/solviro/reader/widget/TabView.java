package com.solviro.reader.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tab bar: items of which one is shown selected (its views take their selected state).
 */
public class TabView extends ItemsView {

    private int tabSelected;

    public TabView(Context context) {
        super(context);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabSelected(int index) {
        tabSelected = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    public int getTabSelected() {
        return tabSelected;
    }
}
