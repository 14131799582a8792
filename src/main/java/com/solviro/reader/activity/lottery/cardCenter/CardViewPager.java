/*
 * Builds a three-tab card list. initView inflates the tab bar and the ViewPager and highlights the
 * first tab, then setData fills the pager with one page per card group, each page a ListView with
 * its own empty view. Tapping a tab moves the pager and recolors the tabs, and swiping recolors
 * them through the page listener that setData adds, so the pager and the tab colors stay in step
 * either way.
 */
package com.solviro.reader.activity.lottery.cardCenter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.ViewPagerAdapterView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CardViewPager extends LinearLayout implements View.OnClickListener {
    private LayoutInflater inflater;
    private ViewPager viewPager;
    private TextView validBtn;
    private TextView usedBtn;
    private TextView voidBtn;
    private ArrayList<View> viewList;
    private CardListAdapter listAdapter;
    private View emptyView;
    Context context;

    public CardViewPager(Context context) {
        super(context);
        initView(context);
    }

    public CardViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CardViewPager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by all three constructors. Inflating with this as the root attaches the layout
     * directly, so the findViewById calls that follow can find the tabs and the pager.
     */
    private void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_card_view_pager, this);
        viewPager = (ViewPager) findViewById(R.id.card_vp);
        validBtn = (TextView) findViewById(R.id.card_valid);
        usedBtn = (TextView) findViewById(R.id.card_used);
        voidBtn = (TextView) findViewById(R.id.card_void);

        validBtn.setOnClickListener(this);
        usedBtn.setOnClickListener(this);
        voidBtn.setOnClickListener(this);

        // Starts with the first tab highlighted, matching the pager's initial page 0.
        setTabStatus(0);
    }

    /**
     * Each inner list becomes one page in order: index 0 feeds the page behind the valid tab,
     * index 1 the used tab and index 2 the void tab. A null or empty outer list returns early and
     * leaves any earlier pages in place. An empty inner list still gets a page, which shows its
     * empty view.
     */
    public void setData(List<List<JSONObject>> cards) {
        if (cards == null || cards.size() == 0) {
            return;
        }
        int size = cards.size();
        if (viewList == null) {
            viewList = new ArrayList<View>();
        } else {
            // Reusing the list drops pages from an earlier call before the new ones are added.
            viewList.clear();
        }
        for (int i = 0; i < size; i++) {
            List<JSONObject> jsons = cards.get(i);
            View view = inflater.inflate(R.layout.layout_card_content_view, null);
            ListView listView = (ListView) view.findViewById(R.id.listview);
            // listAdapter and emptyView are overwritten on each pass, so after the loop they refer
            // to the last page only.
            listAdapter = new CardListAdapter(context, jsons);
            listView.setAdapter(listAdapter);
            emptyView = view.findViewById(R.id.empty_card);
            listView.setEmptyView(emptyView);
            viewList.add(view);
        }

        ViewPagerAdapterView adapter = new ViewPagerAdapterView(viewList);
        viewPager.setAdapter(adapter);

        // Keeps the tab colors in sync when the user swipes rather than taps; onPageSelected
        // passes the new page index straight to setTabStatus.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setTabStatus(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        // Each tab maps to a fixed page index from 0 to 2. The color is set here directly as well
        // as through the page listener.
        switch (v.getId()) {
            case R.id.card_valid:
                viewPager.setCurrentItem(0);
                setTabStatus(0);
                break;
            case R.id.card_used:
                viewPager.setCurrentItem(1);
                setTabStatus(1);
                break;
            case R.id.card_void:
                viewPager.setCurrentItem(2);
                setTabStatus(2);
                break;
        }
    }

    /**
     * Highlights one tab and greys the other two. Only 0 and 1 are checked explicitly, so any
     * other index, for example 2 or 5, highlights the void tab.
     */
    private void setTabStatus(int position) {
        if (position == 0) {
            validBtn.setTextColor(getResources().getColor(R.color.orange_main));
            usedBtn.setTextColor(getResources().getColor(R.color.grey_dark3));
            voidBtn.setTextColor(getResources().getColor(R.color.grey_dark3));
        } else if (position == 1) {
            usedBtn.setTextColor(getResources().getColor(R.color.orange_main));
            validBtn.setTextColor(getResources().getColor(R.color.grey_dark3));
            voidBtn.setTextColor(getResources().getColor(R.color.grey_dark3));
        } else {
            voidBtn.setTextColor(getResources().getColor(R.color.orange_main));
            usedBtn.setTextColor(getResources().getColor(R.color.grey_dark3));
            validBtn.setTextColor(getResources().getColor(R.color.grey_dark3));
        }
    }
}
