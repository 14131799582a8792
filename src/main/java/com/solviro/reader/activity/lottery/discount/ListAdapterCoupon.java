/*
 * Backs a list of coupon rows built from JSON objects, each row showing the coupon's price, its
 * spending threshold and a radio button. A single selectedPosition, starting at 0, decides which
 * row is checked; setSelectedPosition moves it and redraws the list, getSelectedPositionByCouponId
 * turns a coupon id into a position for it, and getSelectedCoupon reads the chosen object back.
 */
package com.solviro.reader.activity.lottery.discount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * The coupons usable for a bundle ({id, price, minmum}), one of them marked as chosen.
 */
public class ListAdapterCoupon extends BaseAdapter {

    private Context context;
    private List<JSONObject> list;
    /**
     * Starts at 0, so the first coupon counts as chosen until a position is set.
     */
    private int selectedPosition;

    public ListAdapterCoupon(Context context, List<JSONObject> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty rather than failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * The position of the coupon with this id, or 0 (the first) when none has it.
     */
    public int getSelectedPositionByCouponId(int couponId) {
        // With duplicate ids the first match wins; an id found nowhere falls back to the first
        // row.
        for (int i = 0; i < getCount(); i++) {
            if (JsonUtil.getInt(list.get(i), "id") == couponId) {
                return i;
            }
        }
        return 0;
    }

    public JSONObject getSelectedCoupon() {
        // Null when the list is null or empty, or when the stored position lies past its end.
        return selectedPosition < getCount() ? list.get(selectedPosition) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_coupon, parent, false);
        }
        // Every field, the radio button included, is set on each call, so a recycled row never
        // keeps another coupon's text or check state.
        JSONObject json = list.get(position);
        // A minmum of 0 shows the no-threshold label; any other value, such as 50, is shown as
        // 满50元使用.
        int minmum = JsonUtil.getInt(json, "minmum");
        ((TextView) convertView.findViewById(R.id.textView_coupon_price)).setText("优惠券 ¥" + JsonUtil.getString(json, "price"));
        ((TextView) convertView.findViewById(R.id.textView_coupon_minmum)).setText(minmum == 0 ? "无使用门槛" : "满" + minmum + "元使用");
        ((RadioButton) convertView.findViewById(R.id.radioButton_coupon)).setChecked(position == selectedPosition);
        return convertView;
    }
}
