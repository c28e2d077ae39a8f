/*
 * Connects the views of a device firmware update screen to the fields of a
 * DeviceUpdateVersionActivity. The constructor looks up each view in the root, casts it and
 * assigns it. For the single button it also attaches a debounced listener that forwards clicks to
 * the activity's onViewClicked. unbind sets every field to null and removes the listener, and it
 * may be called only once.
 */
package com.evlarix.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evlarix.R;

public class DeviceUpdateVersionActivity_ViewBinding<T extends DeviceUpdateVersionActivity> implements Unbinder {
  /**
   * Non-null only between construction and the first unbind; unbind uses it to detect a repeat
   * call.
   */
  protected T target;

  /**
   * Kept so unbind can remove the click listener. The field is named after the activity field.
   */
  private View buttonView;

  @UiThread
  public DeviceUpdateVersionActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvdrivername = Utils.findRequiredViewAsType(source, R.id.tvdrivername, "field 'tvdrivername'", TextView.class);
    target.tvdriverVersions = Utils.findRequiredViewAsType(source, R.id.tvdriverVersions, "field 'tvdriverVersions'", TextView.class);
    target.tvNewVersions = Utils.findRequiredViewAsType(source, R.id.tv_new_versions, "field 'tvNewVersions'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", FrameLayout.class);
    // The description string names both the field and the method, so the error for a missing view
    // points to both uses.
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'onViewClicked'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    buttonView = view;
    // The listener captures target and drops rapid repeat taps, so onViewClicked gets one call per
    // burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeat unbind throws instead of setting fields to null again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvdrivername = null;
    target.tvdriverVersions = null;
    target.tvNewVersions = null;
    target.progressBar = null;
    target.tvProgress = null;
    target.frameLayout = null;
    target.button = null;
    target.tvTips = null;

    // Removing the listener releases the captured activity from the button view.
    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
