/*
 * Binds a BookLibrarySortFragment's layout to its fields and routes clicks on the back button, the
 * network-error text and every sort option to the fragment's single onSortTypeClick handler. The
 * constructor looks up each required view in the source hierarchy, casts it where a typed field
 * needs it, and fills the fragment's fields. For each clickable view it also keeps its own View
 * reference, so that unbind can later detach the listener without going back through the fragment.
 * The sort options are also grouped into three BottomLineTextView arrays, one per filter row.
 * Bindings must be created once and cleared once, with unbind called when the fragment's view is
 * torn down.
 */
package com.solviro.reader.mvp.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solviro.reader.R;
import com.solviro.reader.mvp.widget.BottomLineTextView;

public class BookLibrarySortFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; null after unbind, which is how a second unbind call is
   * detected.
   */
  private BookLibrarySortFragment target;

  /**
   * This and the following View fields exist only so unbind can clear each click listener; they
   * hold the same objects as the fragment's fields or array entries.
   */
  private View ivBackView;

  private View tvNetErrorView;

  private View tvTypeAllView;

  private View tvTypeOverView;

  private View tvTypeSerializView;

  private View tvTypeFreeView;

  private View tvWordsAllView;

  private View tvLess30View;

  private View tvMore30View;

  private View tvMore50View;

  private View tvMoreMillionView;

  private View tvPopularAllView;

  private View tvWeekView;

  private View tvMonthView;

  private View tvAllView;

  private View tvWordsNumView;

  /**
   * Must run on the main thread; any missing id or wrong view type throws during construction, so
   * no partial binding is ever returned to the fragment.
   */
  @UiThread
  public BookLibrarySortFragment_ViewBinding(final BookLibrarySortFragment target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a click listener, so the lookup happens
    // once and then feeds the cast, the saved reference and the listener.
    View view;
    // ButterKnife's Utils lookups throw if the id is absent, and the quoted description names the
    // field or method in that error message.
    target.emptyView = Utils.findRequiredView(source, R.id.empty, "field 'emptyView'");
    target.loading_view = Utils.findRequiredView(source, R.id.loading_view, "field 'loading_view'");
    // The description names both a field and a method because this one view fills iv_back and also
    // gets the click handler.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'onSortTypeClick'");
    // castView checks the view is an ImageView before it is stored, failing with the same kind of
    // descriptive error as a missing view.
    target.iv_back = Utils.castView(view, R.id.iv_back, "field 'iv_back'", ImageView.class);
    ivBackView = view;
    // Debounced listeners drop extra clicks that arrive before clicking is re-enabled on the main
    // thread, so a quick double tap reaches onSortTypeClick once; the handler gets the clicked
    // view and must tell the sources apart by its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortTypeClick(p0);
      }
    });
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.book_recycler_view = Utils.findRequiredViewAsType(source, R.id.book_recycler_view, "field 'book_recycler_view'", RecyclerView.class);
    target.ll_sort = Utils.findRequiredViewAsType(source, R.id.ll_sort, "field 'll_sort'", LinearLayout.class);
    target.netErrorView = Utils.findRequiredView(source, R.id.error_view, "field 'netErrorView'");
    target.text_empty_notice = Utils.findRequiredViewAsType(source, R.id.text_empty_notice, "field 'text_empty_notice'", TextView.class);
    // The network-error text is both a field and a click target, so a tap on it goes to the same
    // handler as the sort options.
    view = Utils.findRequiredView(source, R.id.tv_net_error, "field 'tv_net_error' and method 'onSortTypeClick'");
    target.tv_net_error = Utils.castView(view, R.id.tv_net_error, "field 'tv_net_error'", TextView.class);
    tvNetErrorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortTypeClick(p0);
      }
    });
    target.sort_toolbar = Utils.findRequiredViewAsType(source, R.id.sort_toolbar, "field 'sort_toolbar'", AppBarLayout.class);
    target.ll_empty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'll_empty'", LinearLayout.class);
    // From here on the sort options are looked up only to get a click listener; their typed
    // references are assigned to the arrays at the end of the constructor.
    view = Utils.findRequiredView(source, R.id.tv_type_all, "method 'onSortTypeClick'");
    tvTypeAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortTypeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_type_over, "method 'onSortTypeClick'");
    tvTypeOverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortTypeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_type_serializ, "method 'onSortTypeClick'");
    tvTypeSerializView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortTypeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_type_free, "method 'onSortTypeClick'");
    tvTypeFreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortTypeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_words_all, "method 'onSortTypeClick'");
    tvWordsAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortTypeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_less_30, "method 'onSortTypeClick'");
    tvLess30View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortTypeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more_30, "method 'onSortTypeClick'");
    tvMore30View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortTypeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more_50, "method 'onSortTypeClick'");
    tvMore50View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortTypeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more_million, "method 'onSortTypeClick'");
    tvMoreMillionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortTypeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_popular_all, "method 'onSortTypeClick'");
    tvPopularAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortTypeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_week, "method 'onSortTypeClick'");
    tvWeekView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortTypeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_month, "method 'onSortTypeClick'");
    tvMonthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortTypeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_all, "method 'onSortTypeClick'");
    tvAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortTypeClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_words_num, "method 'onSortTypeClick'");
    tvWordsNumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortTypeClick(p0);
      }
    });
    // The four type options are looked up again by the same ids, giving the same view objects
    // already wired for clicks, now checked as BottomLineTextView; array order follows the ids
    // here and is the order the fragment sees.
    target.tvTypeOne = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.tv_type_all, "field 'tvTypeOne'", BottomLineTextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_type_over, "field 'tvTypeOne'", BottomLineTextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_type_serializ, "field 'tvTypeOne'", BottomLineTextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_type_free, "field 'tvTypeOne'", BottomLineTextView.class));
    // Five word-count options in layout order: all, under 30, over 30, over 50 and the million
    // option.
    target.tvTypeTwo = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.tv_words_all, "field 'tvTypeTwo'", BottomLineTextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_less_30, "field 'tvTypeTwo'", BottomLineTextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_more_30, "field 'tvTypeTwo'", BottomLineTextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_more_50, "field 'tvTypeTwo'", BottomLineTextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_more_million, "field 'tvTypeTwo'", BottomLineTextView.class));
    // Five popularity options; tv_words_num is grouped here with the popularity row rather than
    // with the word-count row.
    target.tvTypeThree = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.tv_popular_all, "field 'tvTypeThree'", BottomLineTextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_week, "field 'tvTypeThree'", BottomLineTextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_month, "field 'tvTypeThree'", BottomLineTextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_all, "field 'tvTypeThree'", BottomLineTextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_words_num, "field 'tvTypeThree'", BottomLineTextView.class));
  }

  /**
   * Subclasses that override this must call super so these fields and listeners are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    BookLibrarySortFragment target = this.target;
    // A second call finds target already null and fails at once instead of clearing half-released
    // state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work so the guard above trips even if a later step throws.
    this.target = null;

    // Nulling the fragment's fields drops its references to the destroyed view hierarchy so those
    // views can be collected.
    target.emptyView = null;
    target.loading_view = null;
    target.iv_back = null;
    target.tv_title = null;
    target.book_recycler_view = null;
    target.ll_sort = null;
    target.netErrorView = null;
    target.text_empty_notice = null;
    target.tv_net_error = null;
    target.sort_toolbar = null;
    target.ll_empty = null;
    // Only the arrays are released; the BottomLineTextViews inside them are still reachable
    // through the saved click views below until those are nulled too.
    target.tvTypeOne = null;
    target.tvTypeTwo = null;
    target.tvTypeThree = null;

    // Removing each listener breaks the link from the view to the anonymous class, which captures
    // the fragment, before the saved reference is dropped.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvNetErrorView.setOnClickListener(null);
    tvNetErrorView = null;
    tvTypeAllView.setOnClickListener(null);
    tvTypeAllView = null;
    tvTypeOverView.setOnClickListener(null);
    tvTypeOverView = null;
    tvTypeSerializView.setOnClickListener(null);
    tvTypeSerializView = null;
    tvTypeFreeView.setOnClickListener(null);
    tvTypeFreeView = null;
    tvWordsAllView.setOnClickListener(null);
    tvWordsAllView = null;
    tvLess30View.setOnClickListener(null);
    tvLess30View = null;
    tvMore30View.setOnClickListener(null);
    tvMore30View = null;
    tvMore50View.setOnClickListener(null);
    tvMore50View = null;
    tvMoreMillionView.setOnClickListener(null);
    tvMoreMillionView = null;
    tvPopularAllView.setOnClickListener(null);
    tvPopularAllView = null;
    tvWeekView.setOnClickListener(null);
    tvWeekView = null;
    tvMonthView.setOnClickListener(null);
    tvMonthView = null;
    tvAllView.setOnClickListener(null);
    tvAllView = null;
    tvWordsNumView.setOnClickListener(null);
    tvWordsNumView = null;
  }
}
