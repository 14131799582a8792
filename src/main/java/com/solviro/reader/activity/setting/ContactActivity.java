/*
 * Shows a contact screen with a phone number and an email address chosen by the build's site type,
 * and hands each off to another app when tapped. onCreate sets up the toolbar, swaps in the
 * site-specific contact values, fills the two text views and then wires the listeners. Tapping the
 * phone row opens the dialer with the number filled in. Tapping the email text calls
 * sendMailByIntent, which starts a mail compose intent addressed to that email.
 */
package com.solviro.reader.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.dic.EnumSiteType;
import com.solviro.reader.util.Constants;

/**
 * 联系我们
 */
public class ContactActivity extends BaseFragmentActivity {
    /**
     * Default contact values, kept when the site type matches neither branch in onCreate; the
     * click listeners read these fields at click time, not at creation time.
     */
    private String phone = "010-00000000";
    private String eMail = "service@reader-one.example";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_contact);
        View rootView = findViewById(R.id.root);
        View toolBarView = findViewById(R.id.toolbar);
        setToolBarHeight(rootView, toolBarView, getString(R.string.setting_contact));
        // The toolbar is made transparent only for SN_DREAM builds on API 19 or higher; other
        // builds keep the layout's toolbar color.
        if (Constants.SITE_TYPE == EnumSiteType.SN_DREAM && Build.VERSION.SDK_INT >= 19) {
            toolBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        }
        // The overrides must run before the text views below are filled, because setText shows the
        // value held at that moment.
        if (Constants.SITE_TYPE == EnumSiteType.SN_DREAM) {
            phone = "010-00000001";
            eMail = "service@reader-two.example";
        } else if (Constants.SITE_TYPE == EnumSiteType.ZHANG_WEN) {
            phone = "010-00000002";
            eMail = "channel@reader-three.example";
        }

        TextView textView_contact_phone = (TextView) findViewById(R.id.textView_contact_phone);
        textView_contact_phone.setText(phone);
        findViewById(R.id.layout_contact_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and leaves the call
                // to the user, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                ContactActivity.this.startActivity(intent);
            }
        });
        TextView textView_contact_email = (TextView) findViewById(R.id.textView_contact_email);
        textView_contact_email.setText(eMail);
        textView_contact_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMailByIntent(eMail);
            }
        });
    }

    public void sendMailByIntent(String emailAddress) {
        // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to mail apps; the recipient
        // goes in EXTRA_EMAIL as an array, and the subject is a fixed string.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        String[] tos = {emailAddress};
        intent.putExtra(Intent.EXTRA_EMAIL, tos);
        intent.putExtra(Intent.EXTRA_SUBJECT, "标题");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(intent);
    }
}
