/*
 * Shows the about screen: the version, a phone number and email chosen per site, and a control
 * that copies the account name and then tries to open the messaging app through WeiXinUtil.
 * Constants.SITE_TYPE chooses the contact values and, for SN_DREAM on KitKat and later, a
 * transparent toolbar. Tapping R.id.textView five or more times shows the channel from
 * ManifestUtil and a hidden layout with a button that opens TestActivity.
 */
package com.solviro.reader.activity.setting;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.dic.EnumSiteType;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.ManifestUtil;
import com.solviro.reader.util.SiteTypeUtil;
import com.solviro.reader.util.WeiXinUtil;

/**
 * 关于界面
 */

public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener
{
    /**
     * Counts taps on R.id.textView for the activity's lifetime; it is never reset.
     */
    private int clickCount = 0;

    /**
     * Default contact values, kept for any site type other than the three handled in onCreate.
     */
    private String phone = "000-00000001";
    private String eMail = "contact@site-one.example";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.about_solviro);
        View rootView = findViewById(R.id.root);
        View toolBar = findViewById(R.id.toolbar);
        setToolBarHeight(rootView, toolBar, getString(R.string.setting_aboue));
        if (Constants.SITE_TYPE == EnumSiteType.SN_DREAM) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color
                        .transparent));
            }
        }
        findViewById(R.id.textView).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.text_view_2);
        textView.setText("当前版本：" + ReaderApplication.getVersionName());
        if (Constants.SITE_TYPE == EnumSiteType.SN_DREAM && Build.VERSION.SDK_INT >= Build
                .VERSION_CODES.KITKAT) {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R
                    .color.transparent));
        }

        // ZHANG_WEN and LEMON share one phone number but use different email addresses.
        if (Constants.SITE_TYPE == EnumSiteType.SN_DREAM) {
            phone = "000-00000002";
            eMail = "contact@site-two.example";
        } else if (Constants.SITE_TYPE == EnumSiteType.ZHANG_WEN) {
            phone = "000-00000003";
            eMail = "channel@site-three.example";
        }else if (Constants.SITE_TYPE == EnumSiteType.LEMON) {
            phone = "000-00000003";
            eMail = "support@site-three.example";
        }
        ((TextView) findViewById(R.id.textView_contact_phone)).setText(phone);
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed.
        findViewById(R.id.layout_contact_phone).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        });
        ((TextView) findViewById(R.id.textView_contact_email)).setText(eMail);

        TextView textView_follow = (TextView) findViewById(R.id.textView_follow);
        textView_follow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The name is copied first so it is ready to paste into search once the other app
                // opens.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context
                        .CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setText(SiteTypeUtil.getWeiXinName());
                Toast.makeText(getApplicationContext(), "公众号已复制到剪切板，请在微信搜索公众号",
                        Toast.LENGTH_LONG).show();
                // The app is opened after 4000 ms, which lets the long toast be read before the
                // other app covers the screen.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        WeiXinUtil weiXinUtil = new WeiXinUtil(AboutActivity.this);
                        weiXinUtil.regToWx();
                        // Registration comes before opening; a false result from openWeixin is
                        // reported to the user as the app not being installed.
                        boolean isOpen = weiXinUtil.openWeixin();
                        if (!isOpen) {
                            Toast.makeText(getApplicationContext(), "您尚未安装微信，请安装后重试",
                                    Toast
                                            .LENGTH_LONG).show();
                        }
                    }
                }, 4000);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        clickCount++;
        // Taps 1 to 4 do nothing; the fifth makes clickCount 5, which passes the check. Every
        // later tap repeats the reveal and sets the test button's listener again.
        if (clickCount > 4) {
            try {
                // The channel is read before any view changes, so if getChannel throws, nothing is
                // shown and the exception is only printed.
                String from = ManifestUtil.getChannel(this);
                View hiddenView = findViewById(R.id.layout_hidden);
                if (hiddenView != null) {
                    hiddenView.setVisibility(View.VISIBLE);
                    findViewById(R.id.button_test).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            startActivity(new Intent(AboutActivity.this,TestActivity.class));
                        }
                    });
                }
                TextView txtView = (TextView) findViewById(R.id.text_view_1);
                txtView.setVisibility(View.VISIBLE);
                txtView.setText(from);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
