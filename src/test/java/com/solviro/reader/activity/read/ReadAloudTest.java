/*
 * Checks text-to-speech in the reader with Robolectric's TextToSpeech shadow. The test opens
 * read-aloud from the top bar, sets a voice and a speed in the read-aloud panel, and drives
 * playback through the ongoing notification. tapNotificationButton inflates that notification's
 * views and presses its play button. The test also reports the engine's start itself. The spoken
 * list shows paragraph order and that the pages follow the speech, and quitting must shut the
 * engine and remove the notification.
 */
package com.solviro.reader.activity.read;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.model.service.ConfigService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader's text read aloud through the speech stand-in, with its panel and notification. */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {

    /** The user taps the button of the ongoing read-aloud notification. */
    private static void tapNotificationButton() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The reader posts the read-aloud notification with id 5; the helper fails with a
        // NullPointerException if it is not posted.
        Notification notification = shadowOf(manager).getNotification(5);
        // Applying the RemoteViews to a new parent gives real views whose click runs the handler
        // the notification carries.
        View shown = notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        AppDriver.click(shown.findViewById(R.id.imageView_tts_notification_play));
    }

    @Test
    public void theTextIsSpokenParagraphByParagraphTurningThePagesWithVoiceSpeedAndTheNotification() {
        AppDriver.launch();
        ReadActivity read = ReaderTest.read(10101);
        ReadFragment fragment = read.getReadFragment();
        ReaderTest.tap(read, 0.5f);
        AppDriver.click(fragment.readView.getPopActionBarView().findViewById(R.id.read_top_btn_tts));
        assertTrue(fragment.isTTSOpened());
        NotificationManager manager = (NotificationManager) read.getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening read-aloud posts the notification right away.
        assertTrue(shadowOf(manager).getNotification(5) != null);

        ReaderTest.tap(read, 0.5f);
        assertTrue(fragment.readView.getPopTTSWindow().isShowing());
        View panel = fragment.readView.getTtsView();
        RecyclerView voices = panel.findViewById(R.id.recyclerView_tts_online);
        // The click goes to the row that holds the voice's text, not the text view itself.
        AppDriver.click((View) AppDriver.withText(voices, "情感男声").getParent());
        assertEquals(EnumTTSVoice.VOICE_3.getId(), ConfigService.getIntValue("config_tts_voice"));
        SeekBar speed = panel.findViewById(R.id.seekBar_tts_speed);
        speed.setProgress(8);
        // setProgress alone changes nothing in the config; the value is saved in
        // onStopTrackingTouch, which is called here by hand.
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        assertEquals(8, ConfigService.getIntValue("config_tts_speed"));
        ReaderTest.tap(read, 0.5f);
        assertFalse(fragment.readView.getPopTTSWindow().isShowing());

        tapNotificationButton();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine does not report its start, so onInit is given SUCCESS here before
        // anything is spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        AppDriver.idle();
        // The first notification tap paused playback, so nothing has been spoken yet.
        assertTrue("paused from the notification", shadowOf(tts).getSpokenTextList().isEmpty());
        tapNotificationButton();
        // Each paragraph is spoken separately, starting with the chapter title.
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertEquals("第一章 夜雾", spoken.get(0));
        assertTrue(spoken.contains("邮局的柜台底下压着一封信，收信人写的是“灯塔守”。"));
        assertTrue(spoken.indexOf("他揉了揉眼睛，灯光已经不见了，只剩潮水一下一下拍着石阶。")
                < spoken.indexOf("邮局的柜台底下压着一封信，收信人写的是“灯塔守”。"));
        // Speech reaching the end of a page turns it, so the fragment reaches chapter 3.
        ReaderTest.until(() -> "第三章 灯塔守".equals(fragment.chapterName));
        assertEquals("the page turned with the speech", "第三章 灯塔守", fragment.chapterName);

        ReaderTest.tap(read, 0.5f);
        AppDriver.click(panel.findViewById(R.id.quit_tts));
        assertFalse(fragment.isTTSOpened());
        // Quitting must shut the engine down and cancel notification 5.
        assertTrue(shadowOf(tts).isShutdown());
        assertNull(shadowOf(manager).getNotification(5));
    }
}
