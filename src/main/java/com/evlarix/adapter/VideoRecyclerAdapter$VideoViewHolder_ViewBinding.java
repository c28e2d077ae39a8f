/*
 * Connects a VideoRecyclerAdapter.VideoViewHolder to its layout. The constructor finds the title
 * text and the NiceVideoPlayer in the source view and stores them in the holder. unbind nulls both
 * fields and throws if the bindings were already cleared.
 */
package com.evlarix.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evlarix.R;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

public class VideoRecyclerAdapter$VideoViewHolder_ViewBinding<T extends VideoRecyclerAdapter.VideoViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public VideoRecyclerAdapter$VideoViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvVideoTitle = Utils.findRequiredViewAsType(source, R.id.tv_video_title, "field 'tvVideoTitle'", TextView.class);
    // Typed as NiceVideoPlayer so the holder can call player methods without casting.
    target.niceVideoPlayer = Utils.findRequiredViewAsType(source, R.id.niceVideoPlayer, "field 'niceVideoPlayer'", NiceVideoPlayer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvVideoTitle = null;
    target.niceVideoPlayer = null;

    this.target = null;
  }
}
