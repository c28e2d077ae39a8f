/*
 * Connects the views of a phone-binding screen to the fields of a BindPhoneActivity and routes
 * three view clicks to its onViewClicked handler. The constructor looks up each view in the given
 * root, casts it to the field's type and assigns it. For the three clickable views it keeps the
 * view and attaches a debounced listener. The one handler receives the clicked view, so the
 * activity has to tell the three apart by view. unbind reverses all of this and may run only once.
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

public class BindPhoneActivity_ViewBinding<T extends BindPhoneActivity> implements Unbinder {
  /**
   * Set by the constructor and cleared by the first unbind; null means the bindings are already
   * gone.
   */
  protected T target;

  /**
   * Each clickable view is kept so unbind can detach its listener. The field is named after the
   * activity field it holds.
   */
  private View registerButtonView;

  private View tvVCodeView;

  private View itemCountryView;

  @UiThread
  public BindPhoneActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view, because the plain View is needed both for the cast field and
    // for the listener.
    View view;
    target.editPhone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'editPhone'", AppCompatEditText.class);
    target.editVCode = Utils.findRequiredViewAsType(source, R.id.edit_verification_vode, "field 'editVCode'", AppCompatEditText.class);
    // The description string names both the field and the method, so a missing view produces an
    // error that points to both uses.
    view = Utils.findRequiredView(source, R.id.register_button, "field 'registerButton' and method 'onViewClicked'");
    target.registerButton = Utils.castView(view, R.id.register_button, "field 'registerButton'", ProgressButton.class);
    registerButtonView = view;
    // The anonymous listener captures target, so it holds the activity until unbind removes it;
    // fast repeat taps are dropped.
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
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.item_country, "field 'itemCountry' and method 'onViewClicked'");
    target.itemCountry = Utils.castView(view, R.id.item_country, "field 'itemCountry'", LinearLayout.class);
    itemCountryView = view;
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
    T target = this.target;
    // A second unbind fails here instead of setting fields to null twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editPhone = null;
    target.editVCode = null;
    target.registerButton = null;
    target.tvVCode = null;
    target.tvName = null;
    target.tvCode = null;
    target.itemCountry = null;

    // Removing each listener drops the listener's reference to the activity, so the views no
    // longer keep it reachable.
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
    tvVCodeView.setOnClickListener(null);
    tvVCodeView = null;
    itemCountryView.setOnClickListener(null);
    itemCountryView = null;
  }
}
