/*
 * Binds the forgot-password screen's views into the activity's fields and routes clicks on three
 * of them to one handler, onViewClicked(View). The handler switches on the clicked view's id. The
 * constructor fails at once on a missing or wrongly typed view. unbind clears every field,
 * detaches each listener, and throws if called a second time.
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

public class ForgotPasswordActivity_ViewBinding<T extends ForgotPasswordActivity> implements Unbinder {
  protected T target;

  /**
   * These three private fields keep the clickable views so unbind can remove their listeners after
   * the activity's fields are nulled.
   */
  private View tvVCodeView;

  private View forgotButtonView;

  private View itemCountryView;

  @UiThread
  public ForgotPasswordActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.editPhone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'editPhone'", AppCompatEditText.class);
    target.editVCode = Utils.findRequiredViewAsType(source, R.id.edit_verification_code, "field 'editVCode'", AppCompatEditText.class);
    // The description string names both the field and the method, so a missing view reports both
    // in its error.
    view = Utils.findRequiredView(source, R.id.tv_v_code, "field 'tvVCode' and method 'onViewClicked'");
    target.tvVCode = Utils.castView(view, R.id.tv_v_code, "field 'tvVCode'", AppCompatTextView.class);
    tvVCodeView = view;
    // Debounced, so a quick double tap sends only one code request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passing the clicked view lets the shared handler tell the three views apart by id.
        target.onViewClicked(p0);
      }
    });
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'editPassword'", AppCompatEditText.class);
    target.editPasswordAgain = Utils.findRequiredViewAsType(source, R.id.edit_password_again, "field 'editPasswordAgain'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.forgot_button, "field 'forgotButton' and method 'onViewClicked'");
    target.forgotButton = Utils.castView(view, R.id.forgot_button, "field 'forgotButton'", ProgressButton.class);
    forgotButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    // The country row is bound as a LinearLayout; the cast fails if the layout uses another type
    // for this id.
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
    // Guards against a second unbind after target was cleared below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editPhone = null;
    target.editVCode = null;
    target.tvVCode = null;
    target.editPassword = null;
    target.editPasswordAgain = null;
    target.forgotButton = null;
    target.tvName = null;
    target.tvCode = null;
    target.itemCountry = null;

    // Each listener is removed before its reference is dropped, so no view keeps the activity
    // alive.
    tvVCodeView.setOnClickListener(null);
    tvVCodeView = null;
    forgotButtonView.setOnClickListener(null);
    forgotButtonView = null;
    itemCountryView.setOnClickListener(null);
    itemCountryView = null;

    this.target = null;
  }
}
