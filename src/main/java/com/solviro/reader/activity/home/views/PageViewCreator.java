/*
 * Builds a home page by asking one shared ShelfViewCreator for a view per shelf, chosen by the
 * shelf's layoutId. Each non-null view is appended to the given root LinearLayout, which is also
 * the returned view.
 */
package com.solviro.reader.activity.home.views;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.solviro.reader.util.BaseShelf;

import java.util.List;

public class PageViewCreator {

    private FragmentActivity mContext;
    private ShelfViewCreator.ShelfViewClickListener mShelfViewClickListner;
    private LinearLayout mRootView;
    private ShelfViewCreator shelfViewCreator;

    public PageViewCreator(FragmentActivity context, LinearLayout rootview, ShelfViewCreator.ShelfViewClickListener listner) {
        mContext = context;
        mShelfViewClickListner = listner;
        mRootView = rootview;
        shelfViewCreator = new ShelfViewCreator(mContext,listner);
    }

    public View createView(List<BaseShelf> shelfModes) {
        // Without a root there is nothing to fill, so null is returned.
        if (mRootView == null) return null;

        if (shelfViewCreator != null){
            // Called on the shared creator before each rebuild. Children already in the root are
            // not removed here, so new views are appended after them.
            shelfViewCreator.onDestroy();
        }

        for (BaseShelf shelfModel : shelfModes) {

            View view = shelfViewCreator.createView(shelfModel, ShelfViewCreator.EnumShelfLayoutType.getEnum(shelfModel.layoutId));

            // Shelves for which the creator returns no view are skipped.
            if (view != null) {
                mRootView.addView(view);
            }
        }
        return mRootView;
    }
}
