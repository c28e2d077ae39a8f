/*
 * Connects a MeasureDataRecyclerAdapter.MeasureViewHolder to its row layout. The constructor finds
 * the column container and the check icon inside the source view and stores them in the holder's
 * fields. unbind sets those fields back to null.
 */
package com.evlarix.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evlarix.R;

public class MeasureDataRecyclerAdapter$MeasureViewHolder_ViewBinding<T extends MeasureDataRecyclerAdapter.MeasureViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MeasureDataRecyclerAdapter$MeasureViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Lookups are required, so a layout without these ids fails here rather than leaving a field
    // null.
    target.linear_views = Utils.findRequiredViewAsType(source, R.id.linear_views, "field 'linear_views'", LinearLayout.class);
    target.checkStatusImg = Utils.findRequiredViewAsType(source, R.id.img_check, "field 'checkStatusImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.linear_views = null;
    target.checkStatusImg = null;

    this.target = null;
  }
}
