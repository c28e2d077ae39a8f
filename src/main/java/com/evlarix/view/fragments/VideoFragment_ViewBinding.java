/*
 * Fills VideoFragment's videoRecyclerView from the source view when constructed, throwing if that
 * id is missing or the view is not a RecyclerView; unbind nulls the field and then the target, so
 * a second unbind throws.
 */
package com.evlarix.view.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evlarix.R;

/**
 * Binds the video list of VideoFragment.
 */
public class VideoFragment_ViewBinding<T extends VideoFragment> implements Unbinder {
  protected T target;

  @UiThread
  public VideoFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.videoRecyclerView = Utils.findRequiredViewAsType(source, R.id.videoRecyclerView, "field 'videoRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this the fragment holds no reference to the old list view.
    target.videoRecyclerView = null;

    this.target = null;
  }
}
