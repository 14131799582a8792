/*
 * Hosts the login screen as two fragments, one for the app's own account login and one for
 * third-party login, each in its own container. init reuses fragments the FragmentManager already
 * holds and adds only the missing ones in a single transaction, then logs an "open_login"
 * analytics event. Pressing back sets RESULT_OK before the default handling runs.
 */
package com.solviro.reader.activity.setting.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

public class UserLoginActivity extends BaseFragmentActivity {

    private SolviRoLoginFragment solviRoLoginFragment;

    private ThirdpartLoginFragment thirdpartLoginFragment;

    private SNDreamLoginFragment snDreamLoginFragment;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStatusBarLightMode(false);
        setStatusBar(true);
        setContentView(R.layout.activity_user_login);
        rootView = findViewById(R.id.layout_login_root);
        init();
    }

    private void init() {
        // Looking each fragment up by container id first means a recreated activity keeps the
        // restored fragments instead of stacking new ones on top.
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        solviRoLoginFragment = (SolviRoLoginFragment) fragmentManager.findFragmentById(R.id.fly_solviro_login);
        if (solviRoLoginFragment == null) {
            solviRoLoginFragment = new SolviRoLoginFragment();
            transaction.add(R.id.fly_solviro_login, solviRoLoginFragment);
        }

        thirdpartLoginFragment = (ThirdpartLoginFragment) fragmentManager.findFragmentById(R.id.fly_third_login);
        if (thirdpartLoginFragment == null) {
            thirdpartLoginFragment = new ThirdpartLoginFragment();
            transaction.add(R.id.fly_third_login, thirdpartLoginFragment);
        }

        // Both adds are committed together, and state loss is allowed, so the commit does not
        // throw if state was already saved.
        transaction.commitAllowingStateLoss();

        // Records one "open_login" event with StatService each time init runs.
        StatService.onEvent(UserLoginActivity.this, "open_login", "打开登录页面", 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back reports RESULT_OK with an empty Intent, so the caller gets a success code even
            // though no login took place here.
            setResult(RESULT_OK, new Intent());
        }
        return super.onKeyDown(keyCode, event);
    }
}
