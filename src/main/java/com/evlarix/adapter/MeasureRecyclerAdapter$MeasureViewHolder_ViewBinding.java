/*
 * Connects a MeasureRecyclerAdapter.MeasureViewHolder to its row layout. The constructor finds the
 * name text, the check icon and the background view inside the source view and stores them in the
 * holder. unbind clears the fields and throws if called a second time.
 */
package com.evlarix.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evlarix.R;

public class MeasureRecyclerAdapter$MeasureViewHolder_ViewBinding<T extends MeasureRecyclerAdapter.MeasureViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MeasureRecyclerAdapter$MeasureViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvMeasureName = Utils.findRequiredViewAsType(source, R.id.txt_measure_name, "field 'tvMeasureName'", TextView.class);
    target.checkStatusImg = Utils.findRequiredViewAsType(source, R.id.img_check, "field 'checkStatusImg'", ImageView.class);
    // Found as a plain View with no cast, because the holder only sets its background.
    target.measure_view = Utils.findRequiredView(source, R.id.measure_view, "field 'measure_view'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvMeasureName = null;
    target.checkStatusImg = null;
    target.measure_view = null;

    this.target = null;
  }
}
