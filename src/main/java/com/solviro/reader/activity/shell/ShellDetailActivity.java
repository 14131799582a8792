/*
 * Shows the coupon lookup screen: a toolbar titled for coupon lookup over a ShellDetailFragment
 * placed in the fragment_content container.
 */
package com.solviro.reader.activity.shell;

import android.os.Bundle;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

/**
 * 柠檬券查询
 */
public class ShellDetailActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_deal_check);
        View root = findViewById(R.id.root);
        View toolBar = findViewById(R.id.toolbar);
        this.setToolBarHeight(root, toolBar, "柠檬券查询");
        // The fragment is added only on a first start; after recreation the FragmentManager
        // restores the one it had, and adding again would stack a duplicate.
        if(savedInstanceState==null){
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_content, new ShellDetailFragment())
                    .commitAllowingStateLoss();
        }
    }
}
