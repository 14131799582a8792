package com.solviro.reader.activity.home.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * An endless pager over a fixed list of views: position p shows views.get(p % size), so the pager
 * can start in the middle (e.g. at 300) and go either way.
 */
public class SimplePagerCircleAdapter extends PagerAdapter {

    private final List<View> views;

    public SimplePagerCircleAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position % views.size());
        // With few views one view may still sit on a neighbouring page: move it here.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // With fewer than three views the live pages share a view, which instantiateItem moves.
        if (views.size() > 2) {
            container.removeView((View) object);
        }
    }
}
