/*
 * Connects VersionMessageActivity's BindView fields and its four clickable views to the inflated
 * layout, and later detaches them. The constructor finds each id under source and casts it into
 * the matching field of target. The start, close, cancel and background-run views each get a
 * debouncing listener that forwards to target.onViewClicked, which switches on the view id. Those
 * four views are also kept privately so unbind can remove their listeners after it nulls the
 * activity's fields.
 */
package com.evlarix.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evlarix.R;

public class VersionMessageActivity_ViewBinding<T extends VersionMessageActivity> implements Unbinder {
  /**
   * Not null while bound; unbind sets it to null and uses that to reject a second call.
   */
  protected T target;

  /**
   * Held only for unbind. unbind clears the target's own field for the same view earlier, so this
   * is the remaining handle to reach it.
   */
  private View srartUpdateBound;

  private View imgButCloseBound;

  private View cancelUpdateBound;

  private View backgroundrunBound;

  /**
   * Must run on the main thread with the activity's layout already inflated. A missing id or a
   * wrong view class makes Utils throw, with the quoted field description in the message. Any
   * field the activity marks with BindView stays null unless it is assigned here.
   */
  @UiThread
  public VersionMessageActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.but_srartUpdate, "field 'butSrartUpdate' and method 'onViewClicked'");
    target.butSrartUpdate = Utils.castView(view, R.id.but_srartUpdate, "field 'butSrartUpdate'", Button.class);
    srartUpdateBound = view;
    // A second tap that arrives before the first has been handled is dropped, so a quick double
    // tap calls startUpdate, and with it runDownApp, only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgBut_close, "field 'imgButClose' and method 'onViewClicked'");
    target.imgButClose = Utils.castView(view, R.id.imgBut_close, "field 'imgButClose'", ImageButton.class);
    imgButCloseBound = view;
    // The close button forwards to the same onViewClicked as the others. During a forced update it
    // is kept out of reach by its visibility, not by this listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.viewMessage = Utils.findRequiredViewAsType(source, R.id.view_message, "field 'viewMessage'", ConstraintLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.but_cancel_update, "field 'butCancelUpdate' and method 'onViewClicked'");
    target.butCancelUpdate = Utils.castView(view, R.id.but_cancel_update, "field 'butCancelUpdate'", Button.class);
    cancelUpdateBound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.but_backgroundrun, "field 'butBackgroundrun' and method 'onViewClicked'");
    target.butBackgroundrun = Utils.castView(view, R.id.but_backgroundrun, "field 'butBackgroundrun'", Button.class);
    backgroundrunBound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // viewDownload is only looked up, never clicked, so it gets no listener.
    target.viewDownload = Utils.findRequiredViewAsType(source, R.id.view_download, "field 'viewDownload'", ConstraintLayout.class);
  }

  /**
   * Because of CallSuper, a subclass that overrides unbind has to call this version.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.tvVersion = null;
    target.tvMessage = null;
    target.butSrartUpdate = null;
    target.imgButClose = null;
    target.viewMessage = null;
    target.progressBar = null;
    target.tvProgress = null;
    target.frameLayout = null;
    target.butCancelUpdate = null;
    target.butBackgroundrun = null;
    target.viewDownload = null;

    // Removing the listeners drops the anonymous classes that capture target, so the views no
    // longer reach the activity.
    srartUpdateBound.setOnClickListener(null);
    srartUpdateBound = null;
    imgButCloseBound.setOnClickListener(null);
    imgButCloseBound = null;
    cancelUpdateBound.setOnClickListener(null);
    cancelUpdateBound = null;
    backgroundrunBound.setOnClickListener(null);
    backgroundrunBound = null;

    // Cleared last, because the null check at the top relies on it.
    this.target = null;
  }
}
