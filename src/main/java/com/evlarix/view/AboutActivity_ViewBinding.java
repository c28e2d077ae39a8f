/*
 * Binds AboutActivity's views by id and wires the check button to onViewClicked. The constructor
 * throws when a required view is missing or of the wrong type, and unbind clears every field and
 * the click listener, throwing if called twice.
 */
package com.evlarix.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evlarix.R;

public class AboutActivity_ViewBinding<T extends AboutActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the listener after the target's butCheckv field is cleared.
   */
  private View butCheckvView;

  @UiThread
  public AboutActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'tvAppVersion'", AppCompatTextView.class);
    target.tvAppSize = Utils.findRequiredViewAsType(source, R.id.tv_app_size, "field 'tvAppSize'", AppCompatTextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvAppUpdateLogs = Utils.findRequiredViewAsType(source, R.id.tv_app_update_logs, "field 'tvAppUpdateLogs'", AppCompatTextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.but_checkv, "field 'butCheckv' and method 'onViewClicked'");
    target.butCheckv = Utils.castView(view, R.id.but_checkv, "field 'butCheckv'", Button.class);
    butCheckvView = view;
    // The debouncing listener drops taps that come before the main thread re-enables clicks, so a
    // quick double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvAppVersion = null;
    target.tvAppSize = null;
    target.toolbar = null;
    target.tvAppUpdateLogs = null;
    target.butCheckv = null;

    butCheckvView.setOnClickListener(null);
    butCheckvView = null;

    // A null target is what makes a second unbind throw.
    this.target = null;
  }
}
