/*
 * Hosts the bought-bundle screen: it sets up the status bar and a toolbar titled 已购买套餐, then
 * attaches a BoughtDiscountFragment.
 */
package com.solviro.reader.activity.lottery.discount;

import android.os.Bundle;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

/**
 * 已购套餐
 **/
public class BoughtDiscountActivity extends BaseFragmentActivity {
    private BoughtDiscountFragment boughtDiscountFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_bought_discount);
        View toolBar = findViewById(R.id.toolbar);
        View rootView = findViewById(R.id.root);
        setToolBarHeight(rootView, toolBar, "已购买套餐");

        boughtDiscountFragment = (BoughtDiscountFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_bought_discount);
        // After recreation the fragment manager already holds the restored fragment under this id,
        // so a new one is added only when none is found; this keeps two copies from stacking.
        // commitAllowingStateLoss lets the add go through even after state was saved.
        if (boughtDiscountFragment == null) {
            boughtDiscountFragment = new BoughtDiscountFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_bought_discount, boughtDiscountFragment).commitAllowingStateLoss();
        }
    }
}
