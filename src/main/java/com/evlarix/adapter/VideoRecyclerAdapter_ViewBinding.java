/*
 * Attaches click listeners to the title and player views found in the source, and each click is
 * forwarded to target.onViewClicked. Both views are kept in fields so that unbind can detach the
 * listeners. unbind then drops the references and fails if it has already been called.
 */
package com.evlarix.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evlarix.R;

public class VideoRecyclerAdapter_ViewBinding<T extends VideoRecyclerAdapter> implements Unbinder {
  protected T target;

  private View tvVideoTitleView;

  private View niceVideoPlayerView;

  @UiThread
  public VideoRecyclerAdapter_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_video_title, "method 'onViewClicked'");
    tvVideoTitleView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.niceVideoPlayer, "method 'onViewClicked'");
    niceVideoPlayerView = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Listeners are removed before the references are dropped, so the views no longer call into a
    // target that has been unbound.
    tvVideoTitleView.setOnClickListener(null);
    tvVideoTitleView = null;
    niceVideoPlayerView.setOnClickListener(null);
    niceVideoPlayerView = null;

    this.target = null;
  }
}
