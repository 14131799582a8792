/*
 * Builds the book store screen: it inflates the layout, sizes a status-bar background view to the
 * status bar height on KitKat and later, and makes the toolbar search button open SearchActivity.
 * A RecommendFragment is hosted as a child fragment in the recommend_layout container and is
 * reused if the child fragment manager already holds one. setToolBarHeight overrides a
 * BaseFragment hook that pads the toolbar down by the status bar height and makes it taller by the
 * same amount, so the toolbar content sits below the status bar.
 */
package com.solviro.reader.activity.home.BookStore;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.activity.home.recommend.RecommendFragment;
import com.solviro.reader.activity.home.sort.SearchActivity;
import com.solviro.reader.application.ReaderApplication;

public class BookStoreFragment extends BaseFragment {

    private View rootView;
    private RecommendFragment recommendFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_book_store,container,false);
        View toolbar = rootView.findViewById(R.id.toolbar);

        final View statusBg = rootView.findViewById(R.id.status_bg);
        // The LinearLayout params fit only when status_bg sits inside a LinearLayout. Below KitKat
        // the view keeps the height given in the XML.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ReaderApplication.getInstance().getStatusBarHeight());
            statusBg.setLayoutParams(params);
        }
        // The layout may lack a toolbar, and then no search click handler is set.
        if(toolbar!=null) {
            toolbar.findViewById(R.id.btn_toolbar_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                }
            });
        }
        // After the fragment is recreated, the child manager may already hold a restored
        // RecommendFragment. Looking it up first stops a second one from being stacked in the same
        // container.
        recommendFragment = (RecommendFragment) getChildFragmentManager().findFragmentById(R.id.recommend_layout);

        if(recommendFragment==null) {
            recommendFragment = new RecommendFragment();
            // commitAllowingStateLoss lets the add go through even after the host's state has been
            // saved, instead of throwing.
            getChildFragmentManager().beginTransaction().add(R.id.recommend_layout,recommendFragment).commitAllowingStateLoss();
        }

        return rootView;
    }

    @Override
    public void setToolBarHeight(View rootView, View toolBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (rootView == null || toolBar == null)
                return;
            // Fitting to system windows is turned off so the root adds no inset padding of its
            // own. The toolbar's top padding does that job instead.
            rootView.setFitsSystemWindows(false);
            int statusHeight = ReaderApplication.getInstance().getStatusBarHeight();
            toolBar.setPadding(0, statusHeight, 0, 0);
            // Worked example: with a 24px status bar and a 48px toolbar_height_search, the toolbar
            // gets 24px top padding and a 72px height. A root that is not one of the three layout
            // types keeps its old params, but the padding is still applied.
            int toolBarHeight = (int) getResources().getDimension(R.dimen.toolbar_height_search);
            if (rootView instanceof LinearLayout) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolBarHeight + statusHeight);
                toolBar.setLayoutParams(params);
            } else if (rootView instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolBarHeight + statusHeight);
                toolBar.setLayoutParams(params);
            } else if (rootView instanceof FrameLayout) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolBarHeight + statusHeight);
                toolBar.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
