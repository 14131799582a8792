package android.support.v7.widget;

import android.content.Context;

/**
 * The grid layout of the book and comic shelves (the shelves build it with 3 columns).
 */
public class ShelfLayoutManager extends GridLayoutManager {

    public ShelfLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
