/*
 * Butter Knife binding: the constructor fills the activity's refresh-layout and expert-list fields
 * from the inflated view, and unbind clears them. findRequiredViewAsType throws when an id is
 * missing or its view has another type, so the layout must contain both views. unbind works once;
 * a second call throws IllegalStateException.
 */
package com.evlarix.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evlarix.R;

/**
 * Binds the expert list and its pull-to-refresh layout of ExpertServiceActivity.
 */
public class ExpertServiceActivity_ViewBinding<T extends ExpertServiceActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ExpertServiceActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerExpert = Utils.findRequiredViewAsType(source, R.id.recycler_expert, "field 'recyclerExpert'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.swipeRefreshLayout = null;
    target.recyclerExpert = null;

    // A null target marks the binding as used up, which the check at the top of unbind relies on.
    this.target = null;
  }
}
