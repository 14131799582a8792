/*
 * Binds three groups of six text views from a MoneyActivity layout to array fields on the
 * activity, in ButterKnife's Unbinder form. The one-argument constructor binds against the
 * window's decor view. The two-argument one looks up each id under source, fails if a view is
 * missing or is not a TextView, and stores each array in order from one to six. unbind nulls the
 * three arrays and the target, so a second call throws.
 */
package com.solviro.reader.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solviro.reader.R;

public class MoneyActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value means the bindings are already cleared.
   */
  private MoneyActivity target;

  @UiThread
  public MoneyActivity_ViewBinding(MoneyActivity target) {
    // Uses the decor view as the root so every lookup covers the whole window, so the content view
    // must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoneyActivity_ViewBinding(MoneyActivity target, View source) {
    this.target = target;

    // Array index follows the id suffix: tv_money_one is at index 0 and tv_money_six at index 5.
    // The quoted field name appears in the error raised when a view is missing.
    target.tvMoneyArray = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.tv_money_one, "field 'tvMoneyArray'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_money_two, "field 'tvMoneyArray'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_money_three, "field 'tvMoneyArray'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_money_four, "field 'tvMoneyArray'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_money_five, "field 'tvMoneyArray'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_money_six, "field 'tvMoneyArray'", TextView.class));
    // Same order, one to six, for the lemon money views.
    target.tvLemonArray = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.tv_lemon_money_one, "field 'tvLemonArray'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_lemon_money_two, "field 'tvLemonArray'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_lemon_money_three, "field 'tvLemonArray'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_lemon_money_four, "field 'tvLemonArray'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_lemon_money_five, "field 'tvLemonArray'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_lemon_money_six, "field 'tvLemonArray'", TextView.class));
    // Same order, one to six, for the coupon views.
    target.tvCouponArray = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.tv_coupon_one, "field 'tvCouponArray'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_coupon_two, "field 'tvCouponArray'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_coupon_three, "field 'tvCouponArray'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_coupon_four, "field 'tvCouponArray'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_coupon_five, "field 'tvCouponArray'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_coupon_six, "field 'tvCouponArray'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    MoneyActivity target = this.target;
    // Calling unbind twice throws here, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the arrays drops the activity's references to the bound views once unbinding is
    // done.
    target.tvMoneyArray = null;
    target.tvLemonArray = null;
    target.tvCouponArray = null;
  }
}
