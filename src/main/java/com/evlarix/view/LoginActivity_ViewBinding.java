/*
 * Wires LoginActivity's annotated fields and its click handler to the views of an inflated layout.
 * The constructor looks up each view in source, casts it into the matching target field, and gives
 * six of them a debounced listener that forwards to onViewClicked. It keeps its own references to
 * those six views so unbind can detach their listeners after the target fields are cleared. unbind
 * nulls every field, and a second call throws.
 */
package com.evlarix.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evlarix.R;
import com.evlarix.widget.ProgressButton;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind, and unbind uses null to detect a repeated call.
   */
  protected T target;

  /**
   * The six view fields are kept apart from the target's fields so unbind can still remove
   * listeners after clearing those.
   */
  private View checkboxPwdView;

  private View forgotPasswordView;

  private View signInView;

  private View registerView;

  private View imageWxView;

  private View imageQqView;

  /**
   * Must run on the UI thread because it reads and modifies views. The source view must contain
   * every id below.
   */
  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // The required lookups fail with an exception that includes the description string when an id
    // is missing or the view has another type.
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'etEmail'", AppCompatEditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'etPassword'", AppCompatEditText.class);
    View view;
    // The view is looked up once and reused for the typed field, the saved reference and the
    // listener.
    view = Utils.findRequiredView(source, R.id.checkbox_pwd, "field 'checkboxPwd' and method 'onViewClicked'");
    target.checkboxPwd = Utils.castView(view, R.id.checkbox_pwd, "field 'checkboxPwd'", AppCompatCheckedTextView.class);
    checkboxPwdView = view;
    // The debouncing listener ignores clicks that arrive before its re-enable post has run, so a
    // fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forgot_password, "field 'tvForgotPassword' and method 'onViewClicked'");
    target.tvForgotPassword = Utils.castView(view, R.id.tv_forgot_password, "field 'tvForgotPassword'", AppCompatTextView.class);
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_in_button, "field 'signInButton' and method 'onViewClicked'");
    target.signInButton = Utils.castView(view, R.id.sign_in_button, "field 'signInButton'", ProgressButton.class);
    signInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_button, "field 'registerButton' and method 'onViewClicked'");
    target.registerButton = Utils.castView(view, R.id.register_button, "field 'registerButton'", AppCompatTextView.class);
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_wx, "field 'imageWx' and method 'onViewClicked'");
    target.imageWx = Utils.castView(view, R.id.image_wx, "field 'imageWx'", AppCompatImageView.class);
    imageWxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_qq, "field 'imageQq' and method 'onViewClicked'");
    target.imageQq = Utils.castView(view, R.id.image_qq, "field 'imageQq'", AppCompatImageView.class);
    imageQqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already released, so a second unbind fails here rather
    // than on null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etEmail = null;
    target.etPassword = null;
    target.checkboxPwd = null;
    target.tvForgotPassword = null;
    target.signInButton = null;
    target.registerButton = null;
    target.imageWx = null;
    target.imageQq = null;

    // Removing each listener drops the anonymous instances that hold the target, so the views no
    // longer reach the activity.
    checkboxPwdView.setOnClickListener(null);
    checkboxPwdView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
    signInView.setOnClickListener(null);
    signInView = null;
    registerView.setOnClickListener(null);
    registerView = null;
    imageWxView.setOnClickListener(null);
    imageWxView = null;
    imageQqView.setOnClickListener(null);
    imageQqView = null;

    // Clearing target last marks this binding as used for the check above.
    this.target = null;
  }
}
