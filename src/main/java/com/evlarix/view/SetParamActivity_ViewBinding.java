/*
 * Wires SetParamActivity's layout into its fields and click handlers, and later undoes that
 * wiring. The constructor looks up each view by id under source and casts it into a field of
 * target. Each clickable view gets a debouncing listener that forwards the click: the four action
 * buttons go to target.onViewClicked, and the eight ad_ check views go to target.adViewClicked.
 * Each clickable view is also kept in a private field so unbind can detach its listener. unbind
 * may run only once per binding.
 */
package com.evlarix.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evlarix.R;

public class SetParamActivity_ViewBinding<T extends SetParamActivity> implements Unbinder {
  /**
   * The activity whose fields are filled here; unbind sets it to null, and that is how a second
   * unbind call is detected.
   */
  protected T target;

  /**
   * These views are kept only so unbind can clear their click listeners. unbind nulls the target's
   * own fields first, so these references are the remaining way to reach the views.
   */
  private View restorationBound;

  private View measureBound;

  private View setBound;

  private View settingParamBound;

  private View ad1Bound;

  private View ad10Bound;

  private View ad20Bound;

  private View ad50Bound;

  private View ad100Bound;

  private View ad200Bound;

  private View ad500Bound;

  private View ad1000Bound;

  /**
   * Must run on the main thread with the activity's layout already inflated, because every lookup
   * searches source. A missing id or a view of the wrong class makes Utils throw, and the quoted
   * description names the field in the message.
   */
  @UiThread
  public SetParamActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // This variable is reused for each clickable view: the view is found once, cast into the
    // target field, remembered in its ...Bound field, then given its listener.
    View view;
    target.editBaseValue = Utils.findRequiredViewAsType(source, R.id.edit_base_value, "field 'editBaseValue'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_restoration, "field 'buttonRestoration' and method 'onViewClicked'");
    target.buttonRestoration = Utils.castView(view, R.id.button_restoration, "field 'buttonRestoration'", Button.class);
    restorationBound = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled on the main thread, so a fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All four buttons share this handler, so onViewClicked has to tell them apart by the
        // clicked view's id.
        target.onViewClicked(clicked);
      }
    });
    target.editMeasureValue = Utils.findRequiredViewAsType(source, R.id.edit_measure_value, "field 'editMeasureValue'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_measure, "field 'buttonMeasure' and method 'onViewClicked'");
    target.buttonMeasure = Utils.castView(view, R.id.button_measure, "field 'buttonMeasure'", Button.class);
    measureBound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_set, "field 'buttonSet' and method 'onViewClicked'");
    target.buttonSet = Utils.castView(view, R.id.button_set, "field 'buttonSet'", Button.class);
    setBound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.but_setting_param, "field 'butSettingParam' and method 'onViewClicked'");
    target.butSettingParam = Utils.castView(view, R.id.but_setting_param, "field 'butSettingParam'", Button.class);
    settingParamBound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The eight ad_ views form one group handled by adViewClicked rather than onViewClicked.
    // Adding another one needs its own field, lookup, listener and unbind lines here.
    view = Utils.findRequiredView(source, R.id.ad_1, "field 'ad1' and method 'adViewClicked'");
    target.ad1 = Utils.castView(view, R.id.ad_1, "field 'ad1'", CheckedTextView.class);
    ad1Bound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.adViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ad_10, "field 'ad10' and method 'adViewClicked'");
    target.ad10 = Utils.castView(view, R.id.ad_10, "field 'ad10'", CheckedTextView.class);
    ad10Bound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.adViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ad_20, "field 'ad20' and method 'adViewClicked'");
    target.ad20 = Utils.castView(view, R.id.ad_20, "field 'ad20'", CheckedTextView.class);
    ad20Bound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.adViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ad_50, "field 'ad50' and method 'adViewClicked'");
    target.ad50 = Utils.castView(view, R.id.ad_50, "field 'ad50'", CheckedTextView.class);
    ad50Bound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.adViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ad_100, "field 'ad100' and method 'adViewClicked'");
    target.ad100 = Utils.castView(view, R.id.ad_100, "field 'ad100'", CheckedTextView.class);
    ad100Bound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.adViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ad_200, "field 'ad200' and method 'adViewClicked'");
    target.ad200 = Utils.castView(view, R.id.ad_200, "field 'ad200'", CheckedTextView.class);
    ad200Bound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.adViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ad_500, "field 'ad500' and method 'adViewClicked'");
    target.ad500 = Utils.castView(view, R.id.ad_500, "field 'ad500'", CheckedTextView.class);
    ad500Bound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.adViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ad_1000, "field 'ad1000' and method 'adViewClicked'");
    target.ad1000 = Utils.castView(view, R.id.ad_1000, "field 'ad1000'", CheckedTextView.class);
    ad1000Bound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.adViewClicked(clicked);
      }
    });
    // adView is only looked up, never clicked, so it has no ...Bound field and no listener to
    // remove.
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", ConstraintLayout.class);
  }

  /**
   * Because of CallSuper, a subclass that overrides unbind has to call this version.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag. After a first unbind it is null, so a second call fails
    // here instead of calling setOnClickListener on fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the activity's fields drops its references to views of a layout that is being torn
    // down.
    target.editBaseValue = null;
    target.buttonRestoration = null;
    target.editMeasureValue = null;
    target.buttonMeasure = null;
    target.buttonSet = null;
    target.butSettingParam = null;
    target.ad1 = null;
    target.ad10 = null;
    target.ad20 = null;
    target.ad50 = null;
    target.ad100 = null;
    target.ad200 = null;
    target.ad500 = null;
    target.ad1000 = null;
    target.adView = null;

    // Detaching the listeners removes the anonymous classes, which capture target, from the views.
    restorationBound.setOnClickListener(null);
    restorationBound = null;
    measureBound.setOnClickListener(null);
    measureBound = null;
    setBound.setOnClickListener(null);
    setBound = null;
    settingParamBound.setOnClickListener(null);
    settingParamBound = null;
    ad1Bound.setOnClickListener(null);
    ad1Bound = null;
    ad10Bound.setOnClickListener(null);
    ad10Bound = null;
    ad20Bound.setOnClickListener(null);
    ad20Bound = null;
    ad50Bound.setOnClickListener(null);
    ad50Bound = null;
    ad100Bound.setOnClickListener(null);
    ad100Bound = null;
    ad200Bound.setOnClickListener(null);
    ad200Bound = null;
    ad500Bound.setOnClickListener(null);
    ad500Bound = null;
    ad1000Bound.setOnClickListener(null);
    ad1000Bound = null;

    // Cleared last, because this is the value the check at the top reads on a repeated call.
    this.target = null;
  }
}
