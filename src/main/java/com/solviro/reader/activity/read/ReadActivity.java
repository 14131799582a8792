/*
 * Shows a ReadFragment full-screen for one book and clears that book's notification on start. The
 * volume keys turn pages and Back unwinds the drawer, then the menu, then the fragment. On exit,
 * the follow dialog leads into bookFollow. If the user is not logged in, bookFollow starts the
 * login screen and tries again when it returns 1. Otherwise, when the book is not stored locally,
 * it POSTs the id on a StringSyncThread, and handleMessage gets the reply, stores the book,
 * broadcasts the shelf change and finishes. The fields pd and followSyncThread link the request to
 * its reply.
 */
package com.solviro.reader.activity.read;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReadActivity extends BaseFragmentActivity {

    private static final String TAG = "ReadActivity";
    public static final int WHAT_BOOK_FOLLOW = 5;

    private final int REQUEST_CODE_EXIT_FOLLOW_LOGIN = 1210;

    private ReadFragment readFragment;
    private static final int RESULT_CHAPTER_REPLY = 10;

    //--------------- 后台线程 -------------
    private StringSyncThread followSyncThread;
    /**
     * Set while a follow request is in flight and dismissed when the reply arrives.
     */
    private ProgressDialog pd;

    private Book book;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);

        FragmentManager fm = getSupportFragmentManager();
        readFragment = (ReadFragment) fm.findFragmentById(R.id.fragment_read);
        if (readFragment == null) {
            readFragment = new ReadFragment();
            fm.beginTransaction().add(R.id.fragment_read, readFragment).commitAllowingStateLoss();
        }

        // 取消该书对应的通知
        int bookId = getIntent().getIntExtra("bookId", 0);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(bookId);
    }

    @Override
    public void setReadMode() {
    }

    public void  login() {
        Intent intent = new Intent(this, UserLoginActivity.class);
        startActivityForResult(intent, RESULT_CHAPTER_REPLY);
    }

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

    public ReadFragment getReadFragment() {
        return readFragment;
    }

    /**
     * msg.obj is cast to String and parsed before the what code is checked, so every message
     * routed here must carry a String.
     */
    @Override
    public boolean handleMessage(Message msg) {
        String data = (String) msg.obj;
        JSONObject JSONData = JsonUtil.getJSONObject(data);

        if (msg.what == WHAT_BOOK_FOLLOW) {
            // pd is null if no request went through bookFollow, hence the check.
            if (pd != null) {
                pd.dismiss();
            }
            if (JsonUtil.getBoolean(JSONData,"result")) {
                JSONObject jo = JsonUtil.getJSONObject(JSONData,"data");
                Book book = BookService.getBook(jo);
                if (book != null) {
                    // The stored book is stamped with the current time in milliseconds as its
                    // shelf position.
                    book.setPositionInShelf(Calendar.getInstance().getTimeInMillis());
                    BookService.addOrUpdateBook(book);
                    Intent intent = new Intent("local_notify");
                    intent.putExtra("bookId", book.getBookId());
                    // Receivers of "local_notify" learn which book was added to the shelf and that
                    // the type is SHELF_SHOW_ADD.
                    intent.putExtra("type", EnumLocalTType.SHELF_SHOW_ADD.getValue());
                    sendBroadcast(intent);
                }
            } else {
                // Uses the application context so the toast does not depend on this activity,
                // which finishes on the next line.
                Toast.makeText(ReaderApplication.getContext(), R.string.follow_error, Toast.LENGTH_SHORT).show();
            }
            // The activity closes whether the follow succeeded or failed.
            finish();
        }
        return super.handleMessage(msg);
    }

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

    /**
     * There are three outcomes. If the user is not logged in, a toast is shown and login starts
     * under code 1210, which onActivityResult maps back here. If the user is logged in but
     * offline, a toast is shown. If the user is logged in and online, a shelf-add request is sent.
     * When the book already exists locally, no request is sent.
     */
    private void bookFollow(int bookId) {
        //如果没登陆
        if (!ReaderApplication.getInstance().userIsLogin()) {
            Toast.makeText(ReaderApplication.getContext(), R.string.login_before_add_to_shelf, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, UserLoginActivity.class);
            startActivityForResult(intent, REQUEST_CODE_EXIT_FOLLOW_LOGIN);
        } else {
            Book book = BookService.getBook(bookId);
            //如果本地没这本书
            if (book == null) {
                if (ReaderApplication.getInstance().isNetworkConnected()) {
                    // The trailing true, true makes the dialog indeterminate and lets the user
                    // cancel it.
                    pd = ProgressDialog.show(this, getString(R.string.dialog_title), getString(R.string.follow_waiting), true, true);
                    // Any earlier follow request is cancelled first, so only one reply at a time
                    // reaches the handler as WHAT_BOOK_FOLLOW.
                    cancelThread(followSyncThread);
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("bookId", bookId);
                    followSyncThread = new StringSyncThread(handler, "/home/shelf/add", WHAT_BOOK_FOLLOW, param);
                    followSyncThread.execute(EnumMethodType.POST);
                } else {
                    Toast.makeText(ReaderApplication.getContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Only code 1210 is handled. A result code of 1 retries the follow with the fragment's bookId.
     * Any other result, such as 0 when the user backs out of login, closes the reader.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_EXIT_FOLLOW_LOGIN:
                if (resultCode == 1) {
                    bookFollow(readFragment.bookId);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }


}
