/*
 * Binds SearchFragment's annotated fields to views in its inflated layout and wires the
 * clear-history icon to clearHistory; unbind reverses both. Created through ButterKnife.bind, it
 * throws if any required view is missing from the layout.
 */
package com.solviro.reader.activity.home.sort;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solviro.reader.R;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  /**
   * Holds the clear-history view so unbind can remove its click listener.
   */
  private View view2131625202;

  @UiThread
  public SearchFragment_ViewBinding(final SearchFragment target, View source) {
    this.target = target;

    View view;
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", TextView.class);
    target.textView_noHistory = Utils.findRequiredViewAsType(source, R.id.textView_no_search_history, "field 'textView_noHistory'", TextView.class);
    target.search_recycler = Utils.findRequiredViewAsType(source, R.id.search_recycler, "field 'search_recycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_clear_history, "field 'iv_clear_history' and method 'clearHistory'");
    target.iv_clear_history = Utils.castView(view, R.id.iv_clear_history, "field 'iv_clear_history'", ImageView.class);
    view2131625202 = view;
    // ButterKnife's debouncing listener filters rapid repeated taps, so clearHistory is not run
    // twice for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearHistory();
      }
    });
    target.searchInfoLayout = Utils.findRequiredView(source, R.id.layout_search_info, "field 'searchInfoLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchFragment target = this.target;
    // A second unbind throws. SearchFragment.onDestroy calls it through the stored Unbinder,
    // guarded only by a null check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyView = null;
    target.textView_noHistory = null;
    target.search_recycler = null;
    target.iv_clear_history = null;
    target.searchInfoLayout = null;

    // Detaching the listener drops its reference to the fragment held by the anonymous class.
    view2131625202.setOnClickListener(null);
    view2131625202 = null;
  }
}
