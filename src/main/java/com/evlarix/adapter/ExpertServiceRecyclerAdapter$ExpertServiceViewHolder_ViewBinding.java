/*
 * Binds six ExpertServiceViewHolder fields (five TextViews and one app ImageView) by id from the
 * row view, and unbind nulls them so the holder no longer references the views. A missing or
 * mistyped view makes the lookup fail during construction.
 */
package com.evlarix.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evlarix.R;
import com.evlarix.widget.ImageView;

public class ExpertServiceRecyclerAdapter$ExpertServiceViewHolder_ViewBinding<T extends ExpertServiceRecyclerAdapter.ExpertServiceViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ExpertServiceRecyclerAdapter$ExpertServiceViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvphone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvphone'", TextView.class);
    target.tvQQ = Utils.findRequiredViewAsType(source, R.id.tv_qq, "field 'tvQQ'", TextView.class);
    target.tvWX = Utils.findRequiredViewAsType(source, R.id.tv_wx, "field 'tvWX'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", TextView.class);
    // The lookup expects the app's own ImageView class, so the layout must declare that type under
    // img_heand.
    target.imgHand = Utils.findRequiredViewAsType(source, R.id.img_heand, "field 'imgHand'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because target is nulled at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvName = null;
    target.tvphone = null;
    target.tvQQ = null;
    target.tvWX = null;
    target.tvEmail = null;
    target.imgHand = null;

    this.target = null;
  }
}
