/*
 * A SearchView subclass that adds no behaviour; both constructors only pass their arguments on.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SearchView;

public class HYSearchView extends SearchView {

    public HYSearchView(Context context) {
        super(context);
    }

    public HYSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
