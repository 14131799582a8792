package com.solviro.reader.activity.lottery.discount;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

/**
 * Grid of the books in an offered bundle: the bought bundle's grid without the overdue mark.
 */
public class GridViewAdapterDiscount extends GridViewAdapterDiscountBought {

    public GridViewAdapterDiscount(Context context, List<JSONObject> list) {
        super(context, list, false);
    }
}
