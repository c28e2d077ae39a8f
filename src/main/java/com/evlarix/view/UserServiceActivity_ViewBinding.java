/*
 * Fills UserServiceActivity's webView1 from the source view when constructed, throwing if no view
 * with that id exists or it is not a WebView; unbind nulls that field and then the target, so a
 * second unbind throws.
 */
package com.evlarix.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.webkit.WebView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evlarix.R;

/**
 * Binds the web view of UserServiceActivity; the title view is found by hand there.
 */
public class UserServiceActivity_ViewBinding<T extends UserServiceActivity> implements Unbinder {
  protected T target;

  @UiThread
  public UserServiceActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.webView1 = Utils.findRequiredViewAsType(source, R.id.webView1, "field 'webView1'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView1 = null;

    // Clearing the target marks this binding as used up.
    this.target = null;
  }
}
