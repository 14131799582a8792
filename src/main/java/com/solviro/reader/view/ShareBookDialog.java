/*
 * Dialog showing five share buttons and turning each click into the matching IShareBookListener
 * call. Both constructors run init to inflate and wire the layout, and setListener must be called
 * before clicks do anything.
 */
package com.solviro.reader.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.application.thirdpart.IShareBookListener;

public class ShareBookDialog extends Dialog implements View.OnClickListener {

    private View rootView;

    private IShareBookListener listener;

    public ShareBookDialog(Context context) {
        super(context);
        init(context);
    }

    public ShareBookDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        // init view
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_share_pop, null);
        // Inflated with no parent, so the layout's root params are ignored and the dialog window
        // sizes the content; if inflation gives null the dialog gets no content view.
        if (rootView != null) {
            rootView.findViewById(R.id.btn_share_weixin).setOnClickListener(this);
            rootView.findViewById(R.id.btn_share_weixin_friend).setOnClickListener(this);
            rootView.findViewById(R.id.btn_share_sina).setOnClickListener(this);
            rootView.findViewById(R.id.btn_share_qq_zone).setOnClickListener(this);
            rootView.findViewById(R.id.btn_share_qq).setOnClickListener(this);

            setContentView(rootView);
        }
    }

    @Override
    public void onClick(View v) {

        // With no listener set, clicks are ignored; each button id maps to exactly one listener
        // method, and any other id does nothing.
        if (listener != null) {
            if (v.getId() == R.id.btn_share_weixin) {
                listener.shareToWeiXinUser();
            } else if (v.getId() == R.id.btn_share_weixin_friend) {
                listener.shareToWeiXinFriendZone();
            } else if (v.getId() == R.id.btn_share_sina) {
                listener.shareToSinaWeiBo();
            } else if (v.getId() == R.id.btn_share_qq_zone) {
                listener.shareToQqZone();
            } else if (v.getId() == R.id.btn_share_qq) {
                listener.shareToQqFriend();
            }
        }
    }

    public IShareBookListener getListener() {
        return listener;
    }

    public void setListener(IShareBookListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
