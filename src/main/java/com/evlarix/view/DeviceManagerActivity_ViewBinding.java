/*
 * Butter Knife binding: the constructor fills the activity's list and refresh-layout fields from
 * the inflated view, and unbind clears them. findRequiredViewAsType throws when an id is missing
 * or its view has another type, so the layout must contain both views. unbind works once; a second
 * call throws IllegalStateException.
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
 * Binds the device list and its pull-to-refresh layout of DeviceManagerActivity.
 */
public class DeviceManagerActivity_ViewBinding<T extends DeviceManagerActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DeviceManagerActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerDevice = Utils.findRequiredViewAsType(source, R.id.recycler_device, "field 'recyclerDevice'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerDevice = null;
    target.swipeRefreshLayout = null;

    // A null target marks the binding as used up, which the check at the top of unbind relies on.
    this.target = null;
  }
}
