/*
 * Dialog for sending a donation. The user picks one of six donation types, enters or taps a count,
 * writes a message, and the choice is passed to IDonateDialogListener.doDonate. Each type icon's
 * tag holds its numeric type, which is mapped through EnumDonateType to name, description, price
 * and unit. setType and setMoney must be called before the dialog starts, because init reads both
 * in onStart. Changes to the count field recompute the total through showRechangeTxt.
 */
package com.solviro.reader.activity.donate;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.dic.EnumDonateType;
import com.solviro.reader.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DonateDialog extends Dialog implements android.view.View.OnClickListener, TextWatcher {

    /**
     * Icons and selection marks share indices 0 to 5, so setSelection can highlight both with one
     * index.
     */
    private List<ImageView> iconList = new ArrayList<>();
    private List<ImageView> selectList = new ArrayList<>();
    private TextView donateName;

    private EditText editText;

    private TextView rechangeTxt;

    private TextView textView_rechange;

    public static final int TYPE_FIRST = 0;

    private IDonateDialogListener listener;

    /**
     * Types read from the icon tags, in icon order, used by getSelectionFromType to turn a type
     * into an index.
     */
    private List<Integer> typeList = new ArrayList<>();
    private EditText contentText;

    /**
     * The chosen donation type; it starts from setType and is changed by icon clicks.
     */
    private int type;
    /**
     * The balance shown as "我的余额"; it is only read in init, so it must be set before the dialog
     * starts.
     */
    private int money;
    private EnumDonateType dType;

    public DonateDialog(Context context) {
        super(context);
    }

    public DonateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // init rebuilds and replaces the content view each time the dialog starts, so the views
        // reflect the current type and balance.
        init(getContext());
    }

    public int getFirstType() {
        return TYPE_FIRST;
    }

    private int firstType;
    private void init(Context context) {
        if (context != null) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_donate, null);
            if (view != null) {

                // The lists are fields and init can run again on a later onStart, so they are
                // emptied first to keep six entries each.
                iconList.clear();
                selectList.clear();
                typeList.clear();
                iconList.add((ImageView) view.findViewById(R.id.imageView_donate_1));
                iconList.add((ImageView) view.findViewById(R.id.imageView_donate_2));
                iconList.add((ImageView) view.findViewById(R.id.imageView_donate_3));
                iconList.add((ImageView) view.findViewById(R.id.imageView_donate_4));
                iconList.add((ImageView) view.findViewById(R.id.imageView_donate_5));
                iconList.add((ImageView) view.findViewById(R.id.imageView_donate_6));

                selectList.add((ImageView) view.findViewById(R.id.imageView_select_1));
                selectList.add((ImageView) view.findViewById(R.id.imageView_select_2));
                selectList.add((ImageView) view.findViewById(R.id.imageView_select_3));
                selectList.add((ImageView) view.findViewById(R.id.imageView_select_4));
                selectList.add((ImageView) view.findViewById(R.id.imageView_select_5));
                selectList.add((ImageView) view.findViewById(R.id.imageView_select_6));

                String firstTag = iconList.get(TYPE_FIRST).getTag().toString().trim();
                // The first icon's tag gives the fallback type when the type set from outside is
                // unknown.
                firstType = StringUtil.str2Int(firstTag);

                dType = EnumDonateType.getEnum(type);

                if (dType == null) {
                    dType = EnumDonateType.getEnum(firstType);
                    type = firstType;
                    // When neither the given type nor the first icon's type maps to an
                    // EnumDonateType, init returns before setContentView, so the dialog gets no
                    // content from this call.
                    if (dType == null) {
                        return;
                    }
                }

                final ImageView imgView = (ImageView) view.findViewById(R.id.img);

                if (imgView != null) {
                    imgView.setImageResource(dType.getLargeResId());
                }

                for (int i = 0; i < iconList.size(); i++) {
                    final int selectIndex = i;
                    if (iconList.get(i) != null) {

                        String tagStr = iconList.get(i).getTag().toString().trim();
                        int tmpType = StringUtil.str2Int(tagStr);
                        typeList.add(tmpType);
                        // The click handler reads donateName, contentText, textView_rechange and
                        // editText, which are assigned further down in init; clicks can only come
                        // after init finishes, so they are set by then.
                        iconList.get(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setSelection(selectIndex);

                                String str = (String)v.getTag();
                                // The clicked icon's tag is parsed again to get the new type,
                                // which is then shown as name, description, price per unit and a
                                // new total for the current count.
                                type = StringUtil.str2Int(str);
                                // update view
                                dType = EnumDonateType.getEnum(type);
                                if (dType != null) {
                                    donateName.setText(dType.getClazz());
                                    contentText.setText(dType.getDesc());
                                    textView_rechange.setText("(" + dType.getPrice() +
                                        getContext().getString(R.string.money_danwei) + "/" + dType.getUnit() + ")");
                                    String strNum = editText.getText().toString().trim();
                                    showRechangeTxt(strNum);
                                }
                            }
                        });
                    }
                }

                // The current type is turned into an icon index to highlight; an unmatched type
                // highlights index 0.
                setSelection(getSelectionFromType(type));
                donateName = (TextView) view.findViewById(R.id.donate_name);
                donateName.setText(dType.getClazz());
                view.findViewById(R.id.btn1).setOnClickListener(this);
                view.findViewById(R.id.btn2).setOnClickListener(this);
                view.findViewById(R.id.btn3).setOnClickListener(this);
                view.findViewById(R.id.do_donate).setOnClickListener(this);
                view.findViewById(R.id.imageView_donate_close).setOnClickListener(this);
                editText = (EditText) view.findViewById(R.id.edit_text);
                editText.addTextChangedListener(this);

                contentText = (EditText) view.findViewById(R.id.content);
                contentText.setText(dType.getDesc());
                textView_rechange = (TextView) view.findViewById(R.id.rechange);
                textView_rechange.setText("(" + dType.getPrice() + getContext().getString(R.string.money_danwei) + "/" + dType.getUnit() + ")");

                //rechangeTxt
                rechangeTxt = (TextView) view.findViewById(R.id.rechange_txt);
                // Passing null makes the first total use a count of 1.
                showRechangeTxt(null);


                TextView myMoneyTextView = (TextView) view.findViewById(R.id.my_money);
                // The balance is wrapped in a font tag coloured from R.string.donate_money_color,
                // followed by the money unit string.
                myMoneyTextView.setText(Html.fromHtml("我的余额：<font color='" + getContext().getString(R.string.donate_money_color) + "'>" + money + "</font> " + getContext().getString(R.string.money_danwei)));

                setContentView(view);

            }
        }
    }

    /**
     * Linear search over the tag types. For example, with typeList [3, 5, 7] and type 5 it returns
     * 1; with no match it returns 0.
     */
    private int getSelectionFromType(int type) {
        for (int i = 0; i < typeList.size(); i++) {
            if (typeList.get(i) == type) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1:
            case R.id.btn2:
            case R.id.btn3:
                // The preset buttons show their amount as text, which is parsed and written into
                // the count field; that edit fires afterTextChanged, which updates the total.
                TextView txtView = (TextView) v;
                String str = txtView.getText().toString();
                int money = StringUtil.str2Int0(str);
                editText.setText(String.valueOf(money));
                break;
            case R.id.do_donate:
                String text = editText.getText().toString();
                int count = StringUtil.str2Int0(text);
                // The count must be positive; any text that str2Int0 turns into zero or less shows
                // a toast and stops here.
                if(count <= 0) {
                    makeText("请输入正确的数量");
                    break;
                }
                String content = contentText.getText().toString();
                if (StringUtil.strIsNull(content)) {
                    makeText("请输入内容");
                    break;
                }
                if (listener != null) {
                    // The dialog stays open after handing off the donation; closing it is left to
                    // the listener or the close icon.
                    listener.doDonate(type, count, content);
                }
                break;
            case R.id.imageView_donate_close:
                dismiss();
                break;

        }
    }

    /**
     * Dims every icon to half opacity and hides every mark, then restores full opacity and shows
     * the mark at index. Index must lie within both lists.
     */
    private void setSelection(int index) {
        for (int i = 0; i < iconList.size(); i++) {
            iconList.get(i).setAlpha(0.5f);
        }
        for (int i = 0; i < selectList.size(); i++) {
            selectList.get(i).setVisibility(View.INVISIBLE);
        }
        iconList.get(index).setAlpha(1.0f);
        selectList.get(index).setVisibility(View.VISIBLE);
    }

    private void makeText(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public void setListener(IDonateDialogListener listener) {
        this.listener = listener;
    }

    private class DonateItem {
        public ImageView imageView;
        public ImageView imageView_select;
    }

    /**
     * Only read by init, so it takes effect the next time the dialog starts.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public interface IDonateDialogListener {
        public void doDonate(int type, int count, String content);
        public void goPay();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        showRechangeTxt(str);
    }

    private void showRechangeTxt(String str) {
        // When StringUtil.strIsNull reports the text as empty, the total is computed for a count
        // of 1.
        int num = StringUtil.str2Int0(StringUtil.strIsNull(str) ? "1" : str);

        // Both are null until init has run, so text changes before that are ignored.
        if (rechangeTxt != null && dType != null){
            // The total is the price times the count. For example, a price of 5 and a count of 3
            // shows "3", the unit and the type name, then "=15" in colour, then the money unit.
            rechangeTxt.setText(Html.fromHtml(num + dType.getUnit() +
                dType.getClazz() + "=<font color='" +
                getContext().getString(R.string.donate_color) + "'>" + (dType.getPrice() * num) + "</font>"+
                getContext().getString(R.string.money_danwei)
            ));
        }
    }

    public void setMoney(int money) {
        this.money = money;
    }
}
