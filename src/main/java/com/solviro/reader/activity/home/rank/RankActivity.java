/*
 * Shows the ranking screen by setting up the status bar and a toolbar titled "排行", then placing a
 * RankFragment in the rank_fragment container. The fragment is looked up by id first, so a
 * recreated activity reuses the restored fragment instead of adding a second one.
 */
package com.solviro.reader.activity.home.rank;

import android.os.Bundle;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

/**
 * 排行
 */
public class RankActivity extends BaseFragmentActivity {
    private RankFragment rankFragment;
    @Override
    protected void onCreate( Bundle savedInstanceState  ) {
        setStatusBar(true);
        super.onCreate( savedInstanceState );

        setContentView(R.layout.activity_rank);
        View rootView = this.findViewById(R.id.root);
        View toolBar = findViewById( R.id.toolbar );
        setToolBarHeight(rootView, toolBar ,"排行");


        rankFragment = (RankFragment) getSupportFragmentManager().findFragmentById(R.id.rank_fragment);
        if (rankFragment == null) {
            rankFragment = new RankFragment();
            // commitAllowingStateLoss lets the add go ahead even if the activity's state has
            // already been saved.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.rank_fragment, rankFragment).commitAllowingStateLoss();
        }
    }

}
