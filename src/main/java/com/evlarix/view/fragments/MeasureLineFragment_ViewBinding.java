/*
 * Wires a MeasureLineFragment's views into its fields from the inflated root, and routes clicks on
 * the cancel text to its onViewClicked through a debouncing listener. unbind clears those fields
 * and the listener, so it can run only once per binding.
 */
package com.evlarix.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evlarix.R;

public class MeasureLineFragment_ViewBinding<T extends MeasureLineFragment> implements Unbinder {
  protected T target;

  private View tvBarCancelView;

  @UiThread
  public MeasureLineFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.tabLayoutMeasureTitle = Utils.findRequiredViewAsType(source, R.id.tabLayout_measure_title, "field 'tabLayoutMeasureTitle'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_bar_cancel, "field 'tvBarCancel' and method 'onViewClicked'");
    target.tvBarCancel = Utils.castView(view, R.id.tv_bar_cancel, "field 'tvBarCancel'", TextView.class);
    // The view is kept so unbind can detach its click listener after the fragment's field is
    // cleared.
    tvBarCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already nulled and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabLayoutMeasureTitle = null;
    target.viewPager = null;
    target.tvBarCancel = null;

    // Dropping the listener releases its reference to the target fragment.
    tvBarCancelView.setOnClickListener(null);
    tvBarCancelView = null;

    this.target = null;
  }
}
