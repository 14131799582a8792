/*
 * Shows the reader's "more" panel and sends each tap to a share callback or a menu-action callback
 * chosen by the tapped view's id. Child views are looked up and wired in onFinishInflate, so the
 * panel works only when inflated from a layout that contains every referenced id. The select
 * setters let the host mirror auto-buy, shelf and paragraph-comment state on the icons and labels.
 */
package com.solviro.reader.widget.read;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.application.thirdpart.IShareBookListener;

public class ReadMoreView extends LinearLayout implements View.OnClickListener {

    /**
     * Stay null until onFinishInflate runs, which is why each setter checks for null before use.
     */
    private ImageView autoBuyImage;
    private ImageView addShelfImage;
    private ImageView showParaImage;
    private TextView addShelfTv;
    private TextView showParaTv;
    private IReadMoreViewListener listener;
    private IShareBookListener shareBookListener;

    public ReadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadMoreView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById must find each of these ids in the inflated layout, because the click
        // listener is set on every result.
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_qq_zone).setOnClickListener(this);
        findViewById(R.id.share_weixin).setOnClickListener(this);
        findViewById(R.id.share_sina).setOnClickListener(this);
        findViewById(R.id.share_friend).setOnClickListener(this);
        findViewById(R.id.read_book_detail).setOnClickListener(this);
        findViewById(R.id.read_auto_buy).setOnClickListener(this);
        findViewById(R.id.cancel_text).setOnClickListener(this);
        findViewById(R.id.read_book_shelf).setOnClickListener(this);
        findViewById(R.id.read_show_para_comment).setOnClickListener(this);

        autoBuyImage = (ImageView) findViewById(R.id.read_auto_buy_img);
        addShelfImage = (ImageView) findViewById(R.id.read_add_shelf_img);
        addShelfTv = (TextView) findViewById(R.id.read_add_shelf_text);
        showParaImage = (ImageView) findViewById(R.id.read_show_para_img);
        showParaTv = (TextView) findViewById(R.id.read_show_para_text);
        // The panel itself also routes taps to onClick, and because its id matches no case, a tap
        // outside the buttons reaches the default branch and clickMiddle.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // No tap is dispatched, action buttons included, until a share listener is set; the action
        // branches also call listener, so both listeners are needed for those buttons.
        if(shareBookListener!=null) {
            switch (v.getId()) {
                case R.id.share_qq:
                    shareBookListener.shareToQqFriend();
                    break;

                case R.id.share_qq_zone:
                    shareBookListener.shareToQqZone();
                    break;

                case R.id.share_friend:
                    shareBookListener.shareToWeiXinFriendZone();
                    break;

                case R.id.share_weixin:
                    shareBookListener.shareToWeiXinUser();
                    break;

                case R.id.share_sina:
                    shareBookListener.shareToSinaWeiBo();
                    break;

                case R.id.read_auto_buy:
                    listener.clickAutoBuy();
                    break;

                case R.id.read_book_shelf:
                    listener.clickAddShelf();
                    break;

                case R.id.read_book_detail:
                    listener.clickBookDetail();
                    break;

                case R.id.read_show_para_comment:
                    listener.clickShowPara();
                    break;

                case R.id.cancel_text:
                    listener.clickCancelBtn();
                    break;

                default:
                    listener.clickMiddle();
                    break;
            }
        }
    }

    public IShareBookListener getShareBookListener() {
        return shareBookListener;
    }

    public void setShareBookListener(IShareBookListener shareBookListener) {
        this.shareBookListener = shareBookListener;
    }

    public void setListener(IReadMoreViewListener listener) {
        this.listener = listener;
    }

    /**
     * These setters can run before inflation, when they change nothing.
     */
    public void setAutobuySelected(boolean selected) {
        if(autoBuyImage !=null) {
            autoBuyImage.setSelected(selected);
        }
    }

    public void setAddShelfSelected(boolean selected) {
        if(addShelfImage !=null) {
            addShelfImage.setSelected(selected);
        }
        if(addShelfTv !=null) {
            // The label switches between "already on shelf" and "add to shelf" with the selected
            // state, following the icon.
            addShelfTv.setText(selected?"已在书架":"加入书架");
        }
    }

    public void setShowParaSelected(boolean selected) {
        if(showParaImage !=null) {
            showParaImage.setSelected(selected);
        }

        if(showParaTv !=null) {
            showParaTv.setText("评论吐槽");
        }
    }

    public interface IReadMoreViewListener {

        void clickAddShelf();

        void clickBookDetail();

        void clickAutoBuy();

        void clickShowPara();

        void clickCancelBtn();

        void clickMiddle();
    }
}
