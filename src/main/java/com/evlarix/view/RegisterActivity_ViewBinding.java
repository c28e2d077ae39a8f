/*
 * Binds RegisterActivity's views from a source View into its fields and attaches click listeners
 * that forward to onViewClicked; unbind then undoes all of it. The constructor must run before any
 * bound field is used. unbind may be called only once: target is cleared at its end, and a second
 * call throws IllegalStateException.
 */
package com.evlarix.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evlarix.R;
import com.evlarix.widget.ProgressButton;

public class RegisterActivity_ViewBinding<T extends RegisterActivity> implements Unbinder {
  /**
   * Set in the constructor and nulled at the end of unbind; a null value means the bindings are
   * already cleared.
   */
  protected T target;

  /**
   * The three clickable views are kept so that unbind can remove their listeners after the
   * target's fields are nulled.
   */
  private View itemCountryView;

  private View registerButtonView;

  private View tvVCodeView;

  @UiThread
  public RegisterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the id is missing from the source or the view has another type; the
    // quoted text names the field in that error.
    target.editPhone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'editPhone'", AppCompatEditText.class);
    target.editVCode = Utils.findRequiredViewAsType(source, R.id.edit_verification_vode, "field 'editVCode'", AppCompatEditText.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'editPassword'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.register_button, "field 'registerButton' and method 'onViewClicked'");
    target.registerButton = Utils.castView(view, R.id.register_button, "field 'registerButton'", ProgressButton.class);
    registerButtonView = view;
    // The debouncing listener filters rapid repeat clicks before calling doClick, which passes the
    // clicked view on so onViewClicked can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_v_code, "field 'tvVCode' and method 'onViewClicked'");
    target.tvVCode = Utils.castView(view, R.id.tv_v_code, "field 'tvVCode'", AppCompatTextView.class);
    tvVCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_country, "field 'itemCountry' and method 'onViewClicked'");
    target.itemCountry = Utils.castView(view, R.id.item_country, "field 'itemCountry'", LinearLayout.class);
    itemCountryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the field first, so the null check and the clearing below use one reference.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editPhone = null;
    target.editVCode = null;
    target.editPassword = null;
    target.registerButton = null;
    target.tvVCode = null;
    target.itemCountry = null;
    target.tvCode = null;
    target.tvName = null;

    // Listeners are cleared before the view references are dropped, so the views no longer hold
    // the activity through them.
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
    tvVCodeView.setOnClickListener(null);
    tvVCodeView = null;
    itemCountryView.setOnClickListener(null);
    itemCountryView = null;

    this.target = null;
  }
}
