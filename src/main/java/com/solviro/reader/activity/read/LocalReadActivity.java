/*
 * Hosts a LocalReadFragment full-screen and routes hardware keys into it. The volume keys turn
 * pages unless text-to-speech is on, and Back first closes the drawer, then the menu, and only
 * then hands over to the fragment. The fragment is looked up by its container id before a new one
 * is added, so the activity holds exactly one. On exit the fragment can ask for a dialog that
 * offers to follow the book or leave.
 */
package com.solviro.reader.activity.read;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.LogUtil;

public class LocalReadActivity extends BaseFragmentActivity {

    private static final String TAG = "ReadActivity";
    public static final int WHAT_BOOK_FOLLOW = 5;

    private final int REQUEST_CODE_EXIT_FOLLOW_LOGIN = 1210;

    private LocalReadFragment readFragment;
    private static final int RESULT_CHAPTER_REPLY = 10;

    //--------------- 后台线程 -------------
    private StringSyncThread followSyncThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before any content is set; after setContentView
        // the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);

        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment may still be attached to the container, so it
        // is reused rather than added a second time.
        readFragment = (LocalReadFragment) fm.findFragmentById(R.id.fragment_read);
        if (readFragment == null) {
            readFragment = new LocalReadFragment();
            // commitAllowingStateLoss lets the add go through even when the activity's state has
            // already been saved, where a plain commit would throw.
            fm.beginTransaction().add(R.id.fragment_read, readFragment).commitAllowingStateLoss();

        }
    }

    @Override
    public void setReadMode() {
    }

    /**
     * The login result comes back to this activity under request code 10.
     */
    public void  login() {
        Intent intent = new Intent(this, UserLoginActivity.class);
        startActivityForResult(intent, RESULT_CHAPTER_REPLY);
    }

    /**
     * Because super is not called, the framework stores no view or fragment state here, so
     * onCreate builds a new fragment after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.logd(TAG, "onDestroy");
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The volume-page setting is read again for every key event and defaults to on. Both the down
     * and up events of a volume key are consumed, so the system volume does not change. The page
     * turns only on ACTION_UP, so a held key turns one page when it is released.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        boolean useVolume = ConfigService.getBooleanValue("config_read_volume_turn_page", true);
        if (useVolume && !readFragment.isTTSOpened()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if(event.getAction() == KeyEvent.ACTION_UP) readFragment.showNext();
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if(event.getAction() == KeyEvent.ACTION_UP) readFragment.showPrev();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Only the first Back event counts (repeat count 0). Returning false after closing the drawer
     * or the menu skips super, so that press does not leave the screen. Otherwise the fragment's
     * clickBack runs and the key still goes to super for the default Back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (readFragment != null) {
                if (readFragment.isDrawerOpen()) {
                    readFragment.closeDrawer();
                    return false;
                } else if (readFragment.hideMenu()) {
                    return false;
                } else {
                    readFragment.clickBack();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public LocalReadFragment getReadFragment() {
        return readFragment;
    }

    /**
     * Follow passes the fragment's current bookId to bookFollow, and Cancel closes the activity.
     */
    public void followBookDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(R.string.read_back_dialog_title);
        ad.setMessage(R.string.read_back_dialog_message);
        ad.setPositiveButton(R.string.read_back_dialog_follow, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                bookFollow(readFragment.bookId);
            }
        });
        ad.setNegativeButton(R.string.read_back_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        ad.show();
    }

    private void bookFollow(int bookId) {
    }


}
