/*
 * Walks the settings list reached from the Mine tab. Two switches are checked through the stored
 * config and their effects, and six rows must each start their screen. The contact page's mail
 * intent, the about page and its hidden test screen (log saving and the network check) are also
 * checked. tapRow builds a row's view from the adapter, so rows that are not shown can still be
 * clicked. A second test checks that a switch stays off after a row redraws the list.
 */
package com.solviro.reader.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.setting.message.InvitationActivity;
import com.solviro.reader.activity.setting.message.MessageCenterActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.widget.TabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static void tapRow(ListView list, int position) {
        // getView with a null convertView builds a fresh row for any position, and the position is
        // also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppDriver.idle();
    }

    @Test
    public void mineOpensSettingsWhoseSwitchesTakeEffectAndWhoseRowsOpenTheirScreens() {
        Activity home = AppDriver.launch();
        AppDriver.click(((TabView) home.findViewById(R.id.tab_layout)).getChildAt(3));
        AppDriver.click(home.findViewById(R.id.mine_settings));
        Activity config = AppDriver.next();
        ListView list = config.findViewById(R.id.list_view);
        assertTrue(AppDriver.texts(list).contains("接收推送消息"));
        // push off: kept, and the push service posts nothing more
        AppDriver.click(list.getChildAt(0).findViewById(R.id.toggle_button));
        assertFalse(ConfigService.getBooleanValue("config_accept_notify", true));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("jpush", 0).getBoolean("stopped", false));
        // images off on mobile data: the lists stop loading covers
        assertTrue(ReaderApplication.getInstance().showImage());
        AppDriver.click(list.getChildAt(1).findViewById(R.id.toggle_button));
        assertFalse(ReaderApplication.getInstance().showImage());

        // Rows 2 to 7, in order, start these six screens; each started intent is opened, so page
        // ends on ContactActivity.
        Class<?>[] screens = {MessageCenterActivity.class, InvitationActivity.class, FollowWeiXinActivity.class,
                AppActivity.class, AppWallActivity.class, ContactActivity.class};
        Activity page = null;
        for (int i = 0; i < screens.length; i++) {
            tapRow(list, i + 2);
            Intent started = shadowOf(config).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            page = AppDriver.open(org.robolectric.Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started));
        }
        // the contact page's address starts a mail to it
        android.widget.TextView mail = page.findViewById(R.id.textView_contact_email);
        AppDriver.click(mail);
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // The mail intent uses ACTION_SENDTO, and its first EXTRA_EMAIL entry equals the address
        // shown on the page.
        assertEquals(mail.getText().toString(), sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Row 8 opens the about page, which shows version 1.0.0.
        tapRow(list, 8);
        Activity about = AppDriver.next();
        assertTrue(AppDriver.texts(about.getWindow().getDecorView()).contains("当前版本：1.0.0"));
        // five taps on the name show the test button: logs on, then the network check
        for (int i = 0; i < 5; i++) {
            AppDriver.click(about.findViewById(R.id.textView));
        }
        AppDriver.click(about.findViewById(R.id.button_test));
        Activity test = AppDriver.next();
        ListView tests = test.findViewById(R.id.listView_test);
        tapRow(tests, 0);
        assertTrue(ConfigService.getBooleanValue("config_save_log") && LogUtil.isSaveLog());
        tapRow(tests, 3);
        Activity net = AppDriver.next();
        AppDriver.advance(500);
        // After 500 of advanced time, the joined texts must contain "：正常".
        assertTrue(AppDriver.texts(net.getWindow().getDecorView()).toString().contains("：正常"));
    }

    @Test
    public void aSwitchTurnedOffStaysOffWhenTheListIsRedrawn() {
        AppDriver.launch();
        Activity config = AppDriver.open(org.robolectric.Robolectric.buildActivity(ConfigActivity.class));
        ListView list = config.findViewById(R.id.list_view);
        // The switch in child 1 is turned off before row 5 redraws the list, and it must still be
        // unchecked afterwards.
        AppDriver.click(list.getChildAt(1).findViewById(R.id.toggle_button));
        // the recommend row clears its dot and redraws the list
        tapRow(list, 5);
        assertFalse(((CompoundButton) list.getChildAt(1).findViewById(R.id.toggle_button)).isChecked());
    }
}
