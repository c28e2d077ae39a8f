/*
 * Binds the edit-account screen's views into the activity's fields and sends save-button clicks to
 * the activity, then undoes all of it in unbind. The constructor looks up each view by id and
 * fails at once if a view is missing or has the wrong type. The save button is also kept in a
 * private field so that unbind can detach its listener. unbind works only once, because a second
 * call finds target already null and throws.
 */
package com.evlarix.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evlarix.R;

public class EditAccountInfoActivity_ViewBinding<T extends EditAccountInfoActivity> implements Unbinder {
  protected T target;

  /**
   * Kept separately from target.butSave so the listener can still be removed after the activity's
   * field is cleared.
   */
  private View butSaveView;

  @UiThread
  public EditAccountInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.etNickname = Utils.findRequiredViewAsType(source, R.id.et_nickname, "field 'etNickname'", EditText.class);
    target.etCompanyname = Utils.findRequiredViewAsType(source, R.id.et_companyname, "field 'etCompanyname'", EditText.class);
    target.etAddress = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'etAddress'", EditText.class);
    view = Utils.findRequiredView(source, R.id.but_save, "field 'butSave' and method 'onViewClicked'");
    target.butSave = Utils.castView(view, R.id.but_save, "field 'butSave'", Button.class);
    butSaveView = view;
    // The debouncing listener filters out a quick repeat click, so a double tap calls
    // onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etNickname = null;
    target.etCompanyname = null;
    target.etAddress = null;
    target.butSave = null;

    // Detaching the listener drops the button's reference to the activity through the anonymous
    // class.
    butSaveView.setOnClickListener(null);
    butSaveView = null;

    this.target = null;
  }
}
