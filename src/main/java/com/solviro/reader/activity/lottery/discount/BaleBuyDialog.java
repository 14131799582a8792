/*
 * Shows a purchase dialog with no title bar for a bundle, with its title, price, discount and
 * coupon details, and forwards its three clicks to one listener. Both constructors run init, which
 * inflates the layout, wires the clicks and sets the layout as content. The setters and the coupon
 * show/hide methods then only write into the views found there. Clicks are ignored until
 * setBaleDialogListener supplies a listener.
 */
package com.solviro.reader.activity.lottery.discount;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solviro.reader.R;

public class BaleBuyDialog extends Dialog implements View.OnClickListener {

    /**
     * 点击对话框按钮事件
     */
    public interface IBaleDialogListener {

        /**
         * Called when the confirm view textView_bale_ok is clicked.
         */
        void onClickBuy();

        /**
         * Called when the cancel view is clicked; the dialog does not dismiss itself.
         */
        void onClickCancel();

        /**
         * Called when the coupon row layout_coupon is clicked.
         */
        void onClickCoupon();
    }

    /**
     * layout_coupon is the clickable coupon row, and layout_couponMoney is its amount row;
     * hideCoupon and showCoupon always switch the two together.
     */
    private View rootView, layout_coupon, layout_couponMoney;

    private TextView textView_title, textView_price, textView_discount, textView_couponCount,
            textView_couponMoney, textView_cancel, textView_buy;

    private IBaleDialogListener iBaleDialogListener;


    /**
     * Replaces any earlier listener; passing null makes onClick drop all three events.
     */
    public void setBaleDialogListener(IBaleDialogListener iBaleDialogListener) {
        this.iBaleDialogListener = iBaleDialogListener;
    }

    public BaleBuyDialog(Context context) {
        super(context);
        init(context);
    }

    public BaleBuyDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * If inflation yields null, no view is looked up and no content is set. Every setter below
     * then does nothing, because each one checks its view for null.
     */
    private void init(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_bale_buy, null);
        if (rootView != null) {
            textView_title = (TextView) rootView.findViewById(R.id.textView_bale_title);
            textView_price = (TextView) rootView.findViewById(R.id.textView_bale_money);
            textView_discount = (TextView) rootView.findViewById(R.id.textView_bale_discount);
            textView_couponCount = (TextView) rootView.findViewById(R.id.textView_bale_coupon_count);
            textView_couponMoney = (TextView) rootView.findViewById(R.id.textView_bale_coupon_money);

            layout_couponMoney = rootView.findViewById(R.id.layout_coupon_money);
            layout_coupon = rootView.findViewById(R.id.layout_coupon);
            layout_coupon.setOnClickListener(this);


            textView_cancel = (TextView) rootView.findViewById(R.id.textView_bale_cancel);
            textView_cancel.setOnClickListener(this);
            textView_buy = (TextView) rootView.findViewById(R.id.textView_bale_ok);
            textView_buy.setOnClickListener(this);


            // The no-title feature is requested before setContentView, because Android refuses
            // window feature requests once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(rootView);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Only the coupon row, the cancel view and the confirm view have
        // this dialog as their listener, and none of the three cases dismisses the dialog.
        switch (v.getId()) {
            case R.id.layout_coupon:
                if (iBaleDialogListener != null) {
                    iBaleDialogListener.onClickCoupon();
                }
                break;
            case R.id.textView_bale_cancel:
                if (iBaleDialogListener != null) {
                    iBaleDialogListener.onClickCancel();
                }
                break;
            case R.id.textView_bale_ok:
                if (iBaleDialogListener != null) {
                    iBaleDialogListener.onClickBuy();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        // Overloads Dialog.setTitle for String arguments, writing into the layout's own title view
        // rather than the window title, which is turned off.
        if (textView_title != null) {
            textView_title.setText(title);
        }
    }

    /**
     * 设置价格
     */
    public void setPrice(String price) {
        if (textView_price != null) {
            textView_price.setText(price);
        }
    }

    /**
     * 设置折扣
     */
    public void setDiscount(String discount) {
        if (textView_discount != null) {
            textView_discount.setText(discount);
        }
    }

    /**
     * 设置优惠券数量
     */
    public void setCouponCount(String count) {
        if (textView_couponCount != null) {
            textView_couponCount.setText(count);
        }
    }

    /**
     * 设置优惠券面值
     */
    public void setCouponMoney(String money) {
        if (textView_couponMoney != null) {
            textView_couponMoney.setText(money);
        }
    }


    /**
     * 隐藏优惠券
     */
    public void hideCoupon() {
        // GONE removes both coupon rows from the layout so they take no space; showCoupon restores
        // both.
        if (layout_coupon != null) {
            layout_coupon.setVisibility(View.GONE);
        }
        if (layout_couponMoney != null) {
            layout_couponMoney.setVisibility(View.GONE);
        }
    }

    /**
     * 显示优惠券
     */
    public void showCoupon() {
        if (layout_coupon != null) {
            layout_coupon.setVisibility(View.VISIBLE);
        }
        if (layout_couponMoney != null) {
            layout_couponMoney.setVisibility(View.VISIBLE);
        }
    }

}
