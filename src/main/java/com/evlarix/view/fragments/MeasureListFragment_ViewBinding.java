/*
 * Wires a MeasureListFragment's list, refresh layout, edit bar, empty view and buttons into its
 * fields from the inflated root. It routes clicks through debouncing listeners to the fragment's
 * two onViewClicked overloads. unbind clears every field and detaches every listener, and a second
 * call throws.
 */
package com.evlarix.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evlarix.R;

public class MeasureListFragment_ViewBinding<T extends MeasureListFragment> implements Unbinder {
  protected T target;

  private View checkboxAllView;

  private View bottonExportView;

  private View bottonDeleteView;

  private View refreshButtonView;

  @UiThread
  public MeasureListFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.recyclerMeasures = Utils.findRequiredViewAsType(source, R.id.recycler_measures, "field 'recyclerMeasures'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.linearlayoutEdit = Utils.findRequiredViewAsType(source, R.id.linearlayout_edit, "field 'linearlayoutEdit'", LinearLayoutCompat.class);
    View view;
    // The checkbox, export and delete views all call the one-argument onViewClicked with the
    // clicked view, which then switches on its id.
    view = Utils.findRequiredView(source, R.id.checkbox_all, "field 'checkboxAll' and method 'onViewClicked'");
    target.checkboxAll = Utils.castView(view, R.id.checkbox_all, "field 'checkboxAll'", AppCompatCheckBox.class);
    checkboxAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.botton_export, "field 'bottonExport' and method 'onViewClicked'");
    target.bottonExport = Utils.castView(view, R.id.botton_export, "field 'bottonExport'", AppCompatButton.class);
    bottonExportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.botton_delete, "field 'bottonDelete' and method 'onViewClicked'");
    target.bottonDelete = Utils.castView(view, R.id.botton_delete, "field 'bottonDelete'", AppCompatButton.class);
    bottonDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", ConstraintLayout.class);
    // The refresh button has no field on the fragment. It is kept here only so its listener can be
    // removed, and it calls the no-argument onViewClicked.
    view = Utils.findRequiredView(source, R.id.button_refresh, "method 'onViewClicked'");
    refreshButtonView = view;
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
    // A null target means unbind already ran, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerMeasures = null;
    target.swipeRefreshLayout = null;
    target.linearlayoutEdit = null;
    target.checkboxAll = null;
    target.bottonExport = null;
    target.bottonDelete = null;
    target.emptyView = null;

    // Each listener is removed before its view reference is dropped, which releases the listeners'
    // hold on the fragment.
    checkboxAllView.setOnClickListener(null);
    checkboxAllView = null;
    bottonExportView.setOnClickListener(null);
    bottonExportView = null;
    bottonDeleteView.setOnClickListener(null);
    bottonDeleteView = null;
    refreshButtonView.setOnClickListener(null);
    refreshButtonView = null;

    this.target = null;
  }
}
