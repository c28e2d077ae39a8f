/*
 * Binds the three DeviceViewHolder view fields by looking them up in the row view by id, and
 * unbind clears them again. findRequiredViewAsType fails at construction if a view is missing or
 * of the wrong class.
 */
package com.evlarix.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evlarix.R;

public class DeviceRecyclerAdapter$DeviceViewHolder_ViewBinding<T extends DeviceRecyclerAdapter.DeviceViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public DeviceRecyclerAdapter$DeviceViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.tvDeviceBattery = Utils.findRequiredViewAsType(source, R.id.tv_device_battery, "field 'tvDeviceBattery'", TextView.class);
    target.checkboxDeviceConnection = Utils.findRequiredViewAsType(source, R.id.checkbox_device_connection, "field 'checkboxDeviceConnection'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvDeviceName = null;
    target.tvDeviceBattery = null;
    target.checkboxDeviceConnection = null;

    this.target = null;
  }
}
