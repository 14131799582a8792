/*
 * Simulates push messages under Robolectric and checks where they lead. push broadcasts a
 * custom-message intent to this app, idles the app so its receiver can post a notification, and
 * returns the newest notification. open empties the list of already-started activities and then
 * fires that notification's content intent, so the next reads see only what the push opened. One
 * test logs in and checks the per-user alias and the screens a book push opens. The other sends a
 * push of an unknown type with nobody logged in.
 */
package com.solviro.reader.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solviro.reader.AppDriver;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.home.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** What the push service does with a custom message: hands it to the app's receiver. */
    static Notification push(String extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's receivers. The message and title go in their
        // own extras, and EXTRA_EXTRA carries the JSON whose type and ids choose the notification
        // and the screen.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, "第2章已更新")
                .putExtra(JPushInterface.EXTRA_TITLE, "柠檬").putExtra(JPushInterface.EXTRA_EXTRA, extras));
        // Idling lets the receiver run and post its notification before the manager is read.
        AppDriver.idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.List<Notification> all = shadowOf(manager).getAllNotifications();
        // Taking the last element means notifications posted earlier in the same test don't
        // matter. An empty list would throw here.
        return all.get(all.size() - 1);
    }

    static void open(Notification notification) throws Exception {
        // The empty loop pops every start recorded so far, including the launch's own activities.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        notification.contentIntent.send();
        AppDriver.idle();
    }

    @Test
    public void aPushIsKeptForTheUserPostedAndOpensTheScreenItsTypeNames() throws Exception {
        AppDriver.launch();
        JSONObject user = AppDriver.login("13800000001");
        SharedPreferences jpush = RuntimeEnvironment.getApplication().getSharedPreferences("jpush", 0);
        // After login the "jpush" preferences hold the alias "a_" plus the user's id, for example
        // "a_1" for userId 1.
        assertEquals("a_" + user.getInt("userId"), jpush.getString("alias", null));
        Notification n = push("{\"type\":\"bookPush\",\"bookId\":2,\"title\":\"雾港灯塔\"}");
        // The notification's title is the book title from the extras JSON, not the EXTRA_TITLE
        // sent with the broadcast.
        assertEquals("雾港灯塔", n.extras.getString(Notification.EXTRA_TITLE));
        open(n);
        // home first, the book over it
        Intent book = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getNextStartedActivity returns the most recent start first, so the book screen started
        // last is read before home.
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        // The bookId 2 from the push extras reaches the screen as an int extra.
        assertEquals(2, book.getIntExtra("bookId", 0));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void aPushOfAnUnknownTypeOpensHomeOnly() throws Exception {
        // Only the server is started: no launch and no login before this push.
        AppDriver.startServer();
        open(push("{\"type\":\"surprisePush\",\"bookId\":2}"));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Null means only home opened, even though the extras carry a bookId.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
