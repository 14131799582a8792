/*
 * Hosts the home shelf as a two-page ViewPager, with a grid shelf page and a comic shelf page
 * under a toolbar. The toolbar's search button opens SearchActivity. Its add button pops up a
 * one-item menu whose choice opens LocalBookActivity. onCreateView creates both child pages and
 * keeps them in fields that onBack later reads. onBack therefore expects the view to have been
 * created first.
 */
package com.solviro.reader.activity.home.shelf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solviro.reader.R;
import com.solviro.reader.activity.bookdetail.ViewPagerAdapterRecommend;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.activity.home.comic.ComicShelfFragment;
import com.solviro.reader.activity.home.sort.SearchActivity;
import com.solviro.reader.activity.localBook.LocalBookActivity;

import java.util.ArrayList;
import java.util.List;

public class ShelfFragment extends BaseFragment
        implements PopupMenu.OnMenuItemClickListener {


    private boolean showIndicator;

    private View rootView;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts the fragment into options-menu callbacks from its host activity.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shelf_holder, container, false);
        viewPager=(ViewPager) rootView.findViewById(R.id.viewPager_shelf);
        View toolBar = rootView.findViewById(R.id.toolbar);
        setToolBarHeight(rootView,toolBar);
        toolBar.findViewById(R.id.btn_toolbar_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });
        toolBar.findViewById(R.id.btn_toolbar_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                popupMenu.getMenu().add(Menu.NONE, R.id.book_add_file, Menu.NONE, R.string.book_add_file);
                // The fragment itself handles the popup's clicks, through onMenuItemClick below.
                popupMenu.setOnMenuItemClickListener(ShelfFragment.this);
                popupMenu.show();
            }
        });

        showIndicator=false;
        // Page order follows insertion: index 0 is the grid shelf and index 1 is the comic shelf.
        List<Fragment> fragmentList = new ArrayList<>();
        shelfFragmentGrid = new ShelfFragmentGrid();
        fragmentList.add(shelfFragmentGrid);
        comicShelfFragment = new ComicShelfFragment();
        fragmentList.add(comicShelfFragment);
        ViewPagerAdapterRecommend adapterRecommend = new ViewPagerAdapterRecommend(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(adapterRecommend);
        // The limit equals the page count, so no page is destroyed when swiping away from it.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        return rootView;
    }
    private ShelfFragmentGrid shelfFragmentGrid;
    private ComicShelfFragment comicShelfFragment;
    public ViewPager getViewPager(){
        return viewPager;
    }

    public boolean onBack() {
        // Once the inherited onDestory flag is set, back presses are not offered to the pages at
        // all.
        if (onDestory){
            return false;
        }
        // Both pages are asked with separate calls rather than a short-circuit ||. If the grid
        // page returns true, the comic page still receives its onBack.
        boolean gridConsumed=shelfFragmentGrid.onBack();
        boolean comicConsumed=false;
        if (comicShelfFragment!=null){
            comicConsumed=comicShelfFragment.onBack();
        }
        if (gridConsumed||comicConsumed){
            return true;
        }
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.book_add_file:
                startActivity(new Intent(getActivity(), LocalBookActivity.class));
                break;
            default:
                break;
        }
        return false;
    }
}
