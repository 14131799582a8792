/*
 * Dialog that shows one donation record taken from a MoreActBean list entry: the type's large
 * image and name, the donor's message, the count, the total price, the donor's name and the time.
 * The bean must be set with setBean before the dialog starts, because init reads it in onStart.
 * Clicks go to an IDonateDialogViewListener; without one, none of the buttons does anything.
 */
package com.solviro.reader.activity.donate;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.dic.EnumDonateType;

public class DonateDialogView extends Dialog implements View.OnClickListener {

    private MoreActBean.DataBean.ListBean bean;

    public DonateDialogView(Context context) {
        super(context);
    }

    public DonateDialogView(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        init(getContext());
    }

    private void init(Context context) {
        if (context != null) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_donate_view, null);
            if (view != null) {

                view.findViewById(R.id.i_want_btn).setOnClickListener(this);

                ImageView imgView = (ImageView) view.findViewById(R.id.img);
                // A missing bean falls back to type 0, and the check below still stops before any
                // of the bean's fields are read.
                int type = bean != null ? bean.getType() : 0;

                EnumDonateType dType = EnumDonateType.getEnum(type);

                // With no bean or an unknown type, the layout is shown as inflated, without the
                // record's details or the close icon's handler.
                if (bean == null || dType == null) {
                    setContentView(view);
                    return;
                }

                imgView.setImageResource(dType.getLargeResId());

                TextView donateName = (TextView) view.findViewById(R.id.donate_name);
                donateName.setText(dType.getClazz());

                ImageView imageView_close = (ImageView) view.findViewById(R.id.imageView_donate_close);
                if (imageView_close != null) {
                    imageView_close.setOnClickListener(this);
                }

                String content = bean.getContent();
                TextView contentTxt = (TextView) view.findViewById(R.id.content);
                contentTxt.setText(Html.fromHtml("<font color='" + context.getString(R.string.grey) + "'>留言：</font>" + content));

                int count = bean.getCount();
                TextView donateNum = (TextView) view.findViewById(R.id.donate_num);
                // The count appears as "x", then the count coloured with R.string.donate_color,
                // then the type's unit.
                donateNum.setText(Html.fromHtml("x <font color='" + context.getString(R.string.donate_color) + "'>" + count + "</font>" + dType.getUnit()));

                TextView rechange = (TextView) view.findViewById(R.id.rechange);
                // Total equals price times count. For example, a price of 10 and a count of 3
                // shows "3", the unit and the type name, then "=30" in colour, then the money
                // unit.
                rechange.setText(Html.fromHtml(count + dType.getUnit() +
                        dType.getClazz() + "=<font color='" +
                        context.getString(R.string.donate_color) + "'>" + (dType.getPrice() * count) + "</font>" +
                        context.getString(R.string.money_danwei)
                ));

                TextView userName = (TextView) view.findViewById(R.id.user_name);
                TextView createTimeTextView = (TextView) view.findViewById(R.id.createTime);

                // Assumes the bean carries a user; a null user would throw here.
                String uname = bean.getUser().getName();
                String createTime = bean.getCreateTime();
                userName.setText("赠送人：" + uname);
                createTimeTextView.setText(createTime);

                setContentView(view);
            }
        }
    }


    @Override
    public void onClick(View v) {

        // Every action, including dismissing through the close icon, needs a listener to be set.
        if (listener != null) {
            if (v.getId() == R.id.close_btn) {
                listener.close();
            } else if (v.getId() == R.id.i_want_btn) {
                listener.goDonate();
            } else if (v.getId() == R.id.imageView_donate_close) {
                dismiss();
            }
        }
    }

    private IDonateDialogViewListener listener;

    public void setListener(IDonateDialogViewListener listener) {
        this.listener = listener;
    }

    public MoreActBean.DataBean.ListBean getBean() {
        return bean;
    }

    public void setBean(MoreActBean.DataBean.ListBean bean) {
        this.bean = bean;
    }

    public interface IDonateDialogViewListener {
        public void close();

        public void goDonate();
    }
}
