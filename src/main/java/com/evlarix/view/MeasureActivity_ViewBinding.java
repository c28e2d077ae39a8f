/*
 * Wires the measurement screen's views into the fields of a MeasureActivity and sends four
 * clickable views to its onViewClicked method, using ButterKnife's lookup helpers. The constructor
 * must run after the activity's layout is in place, because every lookup searches the given source
 * view and throws for any id it can't find. The four click views are also kept here so that unbind
 * can remove their listeners. unbind then nulls every field it set and can run only once per
 * binding.
 */
package com.evlarix.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.evlarix.R;

/**
 * Generic in T so that a subclass of MeasureActivity can be bound with the same wiring.
 */
public class MeasureActivity_ViewBinding<T extends MeasureActivity> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  protected T target;

  /**
   * Kept only so unbind can detach the click listener; the same object is also stored in
   * target.imgbutMeasure.
   */
  private View imgbutMeasureView;

  private View imgbutHuituView;

  /**
   * No target field matches this one, because the delete view is bound for its click only.
   */
  private View bottonDeleteView;

  private View bottonAllView;

  @UiThread
  public MeasureActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each of the four click views. Each is looked up untyped and then cast separately,
    // so the raw View can be stored for unbind.
    View view;
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.tvPower = Utils.findRequiredViewAsType(source, R.id.tv_power, "field 'tvPower'", TextView.class);
    target.tvMeasureValue = Utils.findRequiredViewAsType(source, R.id.tv_measure_value, "field 'tvMeasureValue'", TextView.class);
    target.tvMeasureDj = Utils.findRequiredViewAsType(source, R.id.tv_measure_dj, "field 'tvMeasureDj'", TextView.class);
    target.tvMeasureAddress = Utils.findRequiredViewAsType(source, R.id.tv_measure_address, "field 'tvMeasureAddress'", TextView.class);
    target.mLineChart = Utils.findRequiredViewAsType(source, R.id.lineChart_measure, "field 'mLineChart'", LineChart.class);
    // The description names both the field and the method, so a missing id reports both bindings
    // in the exception message.
    view = Utils.findRequiredView(source, R.id.imgbut_measure, "field 'imgbutMeasure' and method 'onViewClicked'");
    target.imgbutMeasure = Utils.castView(view, R.id.imgbut_measure, "field 'imgbutMeasure'", FrameLayout.class);
    imgbutMeasureView = view;
    // DebouncingOnClickListener drops clicks that arrive before its shared flag is reset on the
    // main thread, so a quick double tap on this or any other debounced view yields a single call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four click views end in this same method and pass the clicked view, so the activity
        // has to tell them apart itself.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgbut_huitu, "field 'imgbutHuitu' and method 'onViewClicked'");
    target.imgbutHuitu = Utils.castView(view, R.id.imgbut_huitu, "field 'imgbutHuitu'", FrameLayout.class);
    imgbutHuituView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.recyclerViewMeasures = Utils.findRequiredViewAsType(source, R.id.recyclerView_measures, "field 'recyclerViewMeasures'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.linearLayout_title = Utils.findRequiredViewAsType(source, R.id.linearLayout_title, "field 'linearLayout_title'", LinearLayout.class);
    target.hScrollView = Utils.findRequiredViewAsType(source, R.id.hScrollView, "field 'hScrollView'", HorizontalScrollView.class);
    target.measureProgress = Utils.findRequiredViewAsType(source, R.id.measure_progress, "field 'measureProgress'", ProgressBar.class);
    target.tvMeasure = Utils.findRequiredViewAsType(source, R.id.tv_measure, "field 'tvMeasure'", TextView.class);
    target.measureDrawProgress = Utils.findRequiredViewAsType(source, R.id.measure_draw_progress, "field 'measureDrawProgress'", ProgressBar.class);
    target.tvMeasureDraw = Utils.findRequiredViewAsType(source, R.id.tv_measure_draw, "field 'tvMeasureDraw'", TextView.class);
    // These three fields take plain View, so no type cast is checked for them.
    target.optionView = Utils.findRequiredView(source, R.id.view_option_bar, "field 'optionView'");
    target.checkView = Utils.findRequiredView(source, R.id.checkView, "field 'checkView'");
    target.checkViewSpilt = Utils.findRequiredView(source, R.id.checkViewSpilt, "field 'checkViewSpilt'");
    target.tvMeasureGears = Utils.findRequiredViewAsType(source, R.id.tv_measure_gears, "field 'tvMeasureGears'", TextView.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScrollView, "field 'nestedScrollView'", NestedScrollView.class);
    view = Utils.findRequiredView(source, R.id.botton_delete, "method 'onViewClicked'");
    bottonDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.botton_all, "method 'onViewClicked'");
    bottonAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before this.target is cleared, so a second call finds null and throws
    // instead of repeating the work.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDeviceName = null;
    target.tvPower = null;
    target.tvMeasureValue = null;
    target.tvMeasureDj = null;
    target.tvMeasureAddress = null;
    target.mLineChart = null;
    target.imgbutMeasure = null;
    target.imgbutHuitu = null;
    target.recyclerViewMeasures = null;
    target.toolbar = null;
    target.linearLayout_title = null;
    target.hScrollView = null;
    target.measureProgress = null;
    target.tvMeasure = null;
    target.measureDrawProgress = null;
    target.tvMeasureDraw = null;
    target.optionView = null;
    target.checkView = null;
    target.checkViewSpilt = null;
    target.tvMeasureGears = null;
    target.nestedScrollView = null;

    // Listeners are removed before the references are dropped, so these views stop calling back
    // into the released activity.
    imgbutMeasureView.setOnClickListener(null);
    imgbutMeasureView = null;
    imgbutHuituView.setOnClickListener(null);
    imgbutHuituView = null;
    bottonDeleteView.setOnClickListener(null);
    bottonDeleteView = null;
    bottonAllView.setOnClickListener(null);
    bottonAllView = null;
  }
}
