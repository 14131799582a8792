/*
 * Generated ButterKnife binder for BookLibraryFragment. The constructor looks up each annotated
 * view in the inflated layout, assigns it to the fragment's fields, and fails if a required id is
 * missing or has the wrong type; it also routes the error view's clicks to onClick. unbind clears
 * those fields and the listener, and it may be called only once.
 */
package com.solviro.reader.mvp.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solviro.reader.R;

public class BookLibraryFragment_ViewBinding implements Unbinder {
  private BookLibraryFragment target;

  /**
   * Holds the error view so that unbind can still remove its click listener after the fragment's
   * field has been nulled.
   */
  private View view2131624326;

  @UiThread
  public BookLibraryFragment_ViewBinding(final BookLibraryFragment target, View source) {
    this.target = target;

    View view;
    target.book_library_search = Utils.findRequiredViewAsType(source, R.id.book_library_search, "field 'book_library_search'", ImageView.class);
    target.book_recycler_view = Utils.findRequiredViewAsType(source, R.id.book_recycler_view, "field 'book_recycler_view'", RecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.empty, "field 'emptyView'");
    target.loadingView = Utils.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.statusBg = Utils.findRequiredView(source, R.id.status_bg, "field 'statusBg'");
    view = Utils.findRequiredView(source, R.id.error_view, "field 'error_view' and method 'onClick'");
    target.error_view = view;
    view2131624326 = view;
    // The debouncing listener ignores taps that arrive before the main thread has run its pending
    // re-enable, so a quick double tap triggers only one retry.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BookLibraryFragment target = this.target;
    // A second call throws, because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.book_library_search = null;
    target.book_recycler_view = null;
    target.emptyView = null;
    target.loadingView = null;
    target.swipeRefreshLayout = null;
    target.statusBg = null;
    target.error_view = null;

    // Removing the listener drops the view's reference to the fragment.
    view2131624326.setOnClickListener(null);
    view2131624326 = null;
  }
}
