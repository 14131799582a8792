/*
 * Shows the settings list: two switch rows, then rows that each open another screen. onCreate
 * fills a SampleAdapter in a fixed order that must stay in step with TARGETS, since onItemClick
 * uses the tapped position both to pick the screen to open and to find the row that carries the
 * red dot. Tapping that row saves config_first_start_config as false and hides the dot at once, so
 * it is also gone the next time the list is built. The last row also shows the app's version name.
 */
package com.solviro.reader.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.activity.common.SampleAdapter;
import com.solviro.reader.activity.common.SampleAdapter.EnumSampleItemType;
import com.solviro.reader.activity.common.SampleAdapter.SampleItem;
import com.solviro.reader.activity.setting.message.InvitationActivity;
import com.solviro.reader.activity.setting.message.MessageCenterActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.service.ConfigService;

/**
 * 设置: row 0 the push switch and row 1 the image switch (SampleAdapter saves each under its
 * item's name, config_accept_notify and config_show_image; row 0 also stops or resumes push),
 * then the message centre, invitation, WeChat account, app recommendation, app wall, contact and
 * about screens. Row DOTE_INDEX carries the red dot of config_first_start_config until it is
 * opened.
 */
public class ConfigActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

    /**
     * Index 5 is the row built from R.string.action_recommend, whose target is AppActivity.
     */
    private static final int DOTE_INDEX = 5;
    /**
     * The screen each row opens, by position; the switch rows open none.
     */
    private static final Class<?>[] TARGETS = {null, null, MessageCenterActivity.class, InvitationActivity.class,
            FollowWeiXinActivity.class, AppActivity.class, AppWallActivity.class, ContactActivity.class, AboutActivity.class};

    private SampleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_config);
        setToolBarHeight(findViewById(R.id.root), findViewById(R.id.toolbar), "设置");

        adapter = new SampleAdapter(this);
        adapter.add(new SampleItem("接收推送消息", ConfigService.getBooleanValue("config_accept_notify", true),
                "config_accept_notify", EnumSampleItemType.CHECKED));
        adapter.add(new SampleItem("2G/3G/4G网络下显示图片", ConfigService.getBooleanValue("config_show_image", true),
                "config_show_image", EnumSampleItemType.CHECKED));
        adapter.add(new SampleItem("消息中心", false, EnumSampleItemType.NORMAL));
        adapter.add(new SampleItem("邀请好友", false, EnumSampleItemType.NORMAL));
        adapter.add(new SampleItem("关注微信公众号", false, EnumSampleItemType.NORMAL));
        // The dot shows while config_first_start_config is true, and is shown by default when it
        // was never saved.
        adapter.add(new SampleItem(getString(R.string.action_recommend), false,
                ConfigService.getBooleanValue("config_first_start_config", true), EnumSampleItemType.NORMAL));
        adapter.add(new SampleItem("更多应用", false, EnumSampleItemType.NORMAL));
        adapter.add(new SampleItem(getString(R.string.setting_contact), false, EnumSampleItemType.NORMAL));
        adapter.add(new SampleItem(getString(R.string.setting_aboue), false, "v" + ReaderApplication.getVersionName(),
                EnumSampleItemType.NORMAL));

        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows 0 and 1 have no target, so a tap on them opens nothing from here.
        if (TARGETS[position] == null) {
            return;
        }
        if (position == DOTE_INDEX) {
            // The flag is saved and the live item updated, so the dot disappears now and stays
            // hidden after a restart.
            ConfigService.saveValue("config_first_start_config", false);
            adapter.getItem(position).doteVisible = false;
            adapter.notifyDataSetChanged();
        }
        startActivity(new Intent(this, TARGETS[position]));
    }
}
