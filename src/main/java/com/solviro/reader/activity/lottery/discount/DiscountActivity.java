/*
 * Hosts the bundle offers screen. It sets up the toolbar, attaches a DiscountFragment once, and
 * opens the bought-bundle screen from a toolbar link. A logged-out user is sent to login first,
 * and a result code of 1 from that login opens the bought screen.
 */
package com.solviro.reader.activity.lottery.discount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

/**
 * 优惠套餐
 */

public class DiscountActivity extends BaseFragmentActivity {
    private DiscountFragment discountFragment;
    private static final int REQUEST_CODE_LOGIN = 52014;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount);
        View toolBar = findViewById(R.id.toolbar);
        View rootView = findViewById(R.id.root);
        setToolBarHeight(rootView, toolBar);
        setToobatTitle("优惠套餐");

        toolBar.findViewById(R.id.text_toolbar_discount_bought).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users go straight to the bought screen. Others see a toast and are
                // sent to login under REQUEST_CODE_LOGIN, which onActivityResult then checks.
                if (isLogin()) {
                    startActivity(new Intent(DiscountActivity.this, BoughtDiscountActivity.class));
                } else {
                    Toast.makeText(getApplicationContext(), R.string.login_please, Toast.LENGTH_SHORT).show();
                    forceLogOutAndToLoginKeepBookMark(REQUEST_CODE_LOGIN);
                }
            }
        });

        discountFragment = (DiscountFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_discount);
        // Reuses a fragment restored under this id, so recreation does not add a second copy.
        if (discountFragment == null) {
            discountFragment = new DiscountFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_discount, discountFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                // Only a result of 1 opens the bought screen; any other result leaves the user on
                // this screen.
                if (resultCode == 1) {
                    startActivity(new Intent(this, BoughtDiscountActivity.class));
                }
                break;
            default:
                break;
        }
    }
}
