/*
 * Binds BaseMvpFragment's annotated view fields from the root view and routes clicks on the
 * net-error view to the fragment's onClick. Each required lookup throws, naming the field, when
 * the id is missing or the view has the wrong type. unbind clears every bound field and the click
 * listener, and a second unbind throws.
 */
package com.solviro.reader.mvp.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solviro.reader.R;
import com.solviro.reader.widget.smartrefresh.layout.SmartRefreshLayout;

public class BaseMvpFragment_ViewBinding implements Unbinder {
  private BaseMvpFragment target;

  /**
   * Kept so unbind can remove the listener from the net-error view after the target's field has
   * been cleared.
   */
  private View view7f080262;

  @UiThread
  public BaseMvpFragment_ViewBinding(final BaseMvpFragment target, View source) {
    this.target = target;

    View view;
    target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_root, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.baseEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'baseEmptyView'");
    target.baseLoadingView = Utils.findRequiredView(source, R.id.loading_view, "field 'baseLoadingView'");
    view = Utils.findRequiredView(source, R.id.net_error_view, "field 'net_error_view' and method 'onClick'");
    target.net_error_view = view;
    view7f080262 = view;
    // The debouncing listener drops further clicks until a posted reset runs after the current
    // click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.text_empty_notice = Utils.findRequiredViewAsType(source, R.id.text_empty_notice, "field 'text_empty_notice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseMvpFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind hit the exception above.
    this.target = null;

    target.smartRefreshLayout = null;
    target.recyclerView = null;
    target.baseEmptyView = null;
    target.baseLoadingView = null;
    target.net_error_view = null;
    target.text_empty_notice = null;

    view7f080262.setOnClickListener(null);
    view7f080262 = null;
  }
}
