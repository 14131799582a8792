package com.solviro.reader.util;

import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * The shelves' ItemTouchHelper (drag to reorder) driven by the given callback.
 */
public class MyItemTouchHelperExtend extends ItemTouchHelper {

    public MyItemTouchHelperExtend(Callback callback) {
        super(callback);
    }
}
