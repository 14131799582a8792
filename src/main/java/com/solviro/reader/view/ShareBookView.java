/*
 * Inline version of the share buttons: it inflates a share layout into itself and passes each
 * button click to an IShareBookListener. Only the Context and Context-with-layout constructors
 * inflate and wire the buttons; the XML constructors do neither.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.solviro.reader.R;
import com.solviro.reader.application.thirdpart.IShareBookListener;

public class ShareBookView extends RelativeLayout implements View.OnClickListener {

    private Context mContext;
    private IShareBookListener listener;
    private View rootView;

    public ShareBookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor and the layout constructor store the context; the three-argument one
     * leaves mContext null.
     */
    public ShareBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ShareBookView(Context context) {
        // Uses the default share layout; the layoutId constructor lets callers supply another
        // layout that has the same five button ids.
        this(context, R.layout.layout_share);

    }

    /**
     * 初始化视图
     *
     * @param context  上下文
     * @param layoutId 视图布局id
     */
    public ShareBookView(Context context, int layoutId) {
        super(context);
        mContext = context;

        if (isInEditMode()) {
            return;
        }


        // Attached to this view, so inflate returns this view itself and rootView is the
        // ShareBookView, not the layout's root.
        rootView = LayoutInflater.from(mContext).inflate(layoutId, this, true);

        rootView.findViewById(R.id.btn_share_weixin).setOnClickListener(this);
        rootView.findViewById(R.id.btn_share_weixin_friend).setOnClickListener(this);
        rootView.findViewById(R.id.btn_share_sina).setOnClickListener(this);
        rootView.findViewById(R.id.btn_share_qq_zone).setOnClickListener(this);
        rootView.findViewById(R.id.btn_share_qq).setOnClickListener(this);

    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
    }

    @Override
    public void onClick(View v) {
        // There is no null check here: setListener must be called before any button can be
        // clicked, or the click throws a NullPointerException.
        if (v.getId() == R.id.btn_share_weixin) {
            listener.shareToWeiXinUser();
        } else if (v.getId() == R.id.btn_share_weixin_friend) {
            listener.shareToWeiXinFriendZone();
        }else if (v.getId() == R.id.btn_share_sina) {
            listener.shareToSinaWeiBo();
        }else if (v.getId() == R.id.btn_share_qq_zone) {
            listener.shareToQqZone();
        }else if (v.getId() == R.id.btn_share_qq) {
            listener.shareToQqFriend();
        }
    }


    public IShareBookListener getListener() {
        return listener;
    }

    public void setListener(IShareBookListener listener) {
        this.listener = listener;
    }
}
