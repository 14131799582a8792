/*
 * Checks the reader's barrage (danmaku) features against the test server. watch installs a
 * DrawHandler callback that collects the text of each item the DanmakuView shows. The test turns
 * on per-paragraph counts, opens a paragraph's detail and posts a comment there. It then reopens
 * the reader to see the count and the comment shown as barrage, and finally sends a new one from
 * the send screen. Server answers come on other threads, so each check waits with
 * ReaderTest.until, drawing frames where the danmaku view must run.
 */
package com.solviro.reader.activity.read;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solviro.reader.AppDriver;
import com.solviro.reader.R;
import com.solviro.reader.activity.barrage.BarrageDetailActivity;
import com.solviro.reader.activity.barrage.SendBarrageActivity;
import com.solviro.reader.common.thread.HttpUtils;
import com.solviro.reader.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.ui.widget.DanmakuView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The reader's barrage, its per-paragraph counts, and sending from the reader and a paragraph. */
@RunWith(RobolectricTestRunner.class)
public class BarrageTest {

    /** The texts the danmaku view shows while its frames are drawn. */
    private static List<String> watch(DanmakuView view) {
        // The list is filled as items are drawn, so callers poll it while frames are drawn.
        // Setting this callback replaces any callback the view had before.
        final List<String> shown = new ArrayList<>();
        view.setCallback(new DrawHandler.Callback() {
            public void prepared() {
            }

            public void updateTimer(DanmakuTimer timer) {
            }

            public void danmakuShown(BaseDanmaku danmaku) {
                shown.add(danmaku.text.toString());
            }

            public void drawingFinished() {
            }
        });
        return shown;
    }

    @Test
    public void barrageIsToggledCountedPerParagraphSentAndShown() throws Exception {
        AppDriver.launch();
        ReaderTest.login("13900000801");
        // the book on the account's shelf: a shelf check that finds the shelf empty clears the stored chapters
        HttpUtils.doPost(Constants.ANDROID_REQUEST_URL + "/home/shelf/add", Collections.<String, Object>singletonMap("bookId", 101), false);
        // Chapter 10102 holds the paragraph whose comment thread is used below.
        ReadActivity read = ReaderTest.read(10102);
        ReadFragment fragment = read.getReadFragment();
        ReaderTest.tap(read, 0.5f);
        AppDriver.click(fragment.readView.getPopActionBarView().findViewById(R.id.read_top_btn_more));
        // The paragraph comment switch sits in the top bar's "more" panel, which is reached
        // through a middle tap.
        AppDriver.click(fragment.readView.getReadMoreView().findViewById(R.id.read_show_para_comment));
        RelativeLayout counts = ReaderTest.page(read).getLayoutParagraphComment();
        assertTrue(counts.isShown());
        // Each counter is a child of this layout; the child at index 2 opens the detail of the
        // paragraph quoted at 462.
        assertTrue(counts.getChildCount() >= 4);

        AppDriver.click(counts.getChildAt(2));
        Activity detail = AppDriver.next();
        assertTrue(detail instanceof BarrageDetailActivity);
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains("邮局的柜台底下压着一封信，收信人写的是“灯塔守”。"));
        EditText input = detail.findViewById(R.id.editText_comment);
        input.setText("信是谁寄的？");
        AppDriver.click(detail.findViewById(R.id.button_send));
        TextView count = detail.findViewById(R.id.textView_comment_count);
        // The send is answered on another thread, so the test waits until the counter reads "1";
        // contentEquals compares the CharSequence without converting it.
        ReaderTest.until(() -> "1".contentEquals(count.getText()));
        assertEquals("1", ((TextView) detail.findViewById(R.id.textView_comment_count)).getText().toString());
        assertTrue(AppDriver.texts(detail.findViewById(R.id.listview)).contains("信是谁寄的？"));
        detail.finish();

        read.finish();
        final ReadActivity read2 = ReaderTest.read(10102);
        RelativeLayout reopened = ReaderTest.page(read2).getLayoutParagraphComment();
        // A fresh reader loads the counts from the server again, so the stored comment must show
        // as "1".
        ReaderTest.until(() -> AppDriver.texts(reopened).contains("1"));
        assertTrue(AppDriver.texts(reopened).contains("1"));
        TextView open = read2.findViewById(R.id.textView_send_danmaku);
        // The label reads "打开弹幕" while barrage is off; the first click turns it on instead of
        // opening the send screen.
        assertEquals("打开弹幕", open.getText().toString());
        List<String> shown = watch((DanmakuView) read2.findViewById(R.id.sv_danmaku));
        AppDriver.click(read2.findViewById(R.id.layout_send_danmaku));
        // Items are shown only while frames are drawn, so every poll draws frames before checking
        // the collected texts.
        ReaderTest.until(() -> { ReaderTest.frames(read2); return shown.toString().contains("信是谁寄的？"); });
        assertTrue(shown.toString(), shown.toString().contains("信是谁寄的？"));

        assertEquals("发弹幕", open.getText().toString());
        // With barrage on, the label has switched, and the same layout now opens
        // SendBarrageActivity.
        AppDriver.click(read2.findViewById(R.id.layout_send_danmaku));
        Activity send = AppDriver.next();
        assertTrue(send instanceof SendBarrageActivity);
        ((EditText) send.findViewById(R.id.editText)).setText("灯塔亮了！");
        AppDriver.click(send.findViewById(R.id.button_send));
        ReaderTest.until(() -> { ReaderTest.frames(read2); return shown.toString().contains("灯塔亮了！"); });
        assertTrue(shown.toString(), shown.toString().contains("灯塔亮了！"));
    }
}
