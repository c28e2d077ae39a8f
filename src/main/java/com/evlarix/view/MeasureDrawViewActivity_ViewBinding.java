/*
 * Links the drawing-preview screen's zoomable image, its close and download buttons and six text
 * views to a MeasureDrawViewActivity, and sends both clicks to its onViewClicked. Each lookup
 * searches the given source view and throws if the id is missing or the view has the wrong type.
 * unbind releases everything once and throws on a second call.
 */
package com.evlarix.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evlarix.R;
import com.evlarix.widget.AxisImageView;

public class MeasureDrawViewActivity_ViewBinding<T extends MeasureDrawViewActivity> implements Unbinder {
  protected T target;

  /**
   * Raw close and download views, kept so unbind can detach their listeners after the activity
   * fields are nulled.
   */
  private View imgCloseView;

  private View imgDownloadView;

  @UiThread
  public MeasureDrawViewActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.axisImage = Utils.findRequiredViewAsType(source, R.id.axisImage, "field 'axisImage'", AxisImageView.class);
    // Looked up untyped and cast separately, so the same object can be stored both here and in
    // target.imgClose.
    view = Utils.findRequiredView(source, R.id.img_close, "field 'imgClose' and method 'onViewClicked'");
    target.imgClose = Utils.castView(view, R.id.img_close, "field 'imgClose'", ImageView.class);
    imgCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both clicks share this method, where the activity's switch on view id decides between
        // finishing and starting the capture.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_download, "field 'imgDownload' and method 'onViewClicked'");
    target.imgDownload = Utils.castView(view, R.id.img_download, "field 'imgDownload'", ImageView.class);
    imgDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.measureName = Utils.findRequiredViewAsType(source, R.id.measure_name, "field 'measureName'", TextView.class);
    target.measureAddress = Utils.findRequiredViewAsType(source, R.id.measure_address, "field 'measureAddress'", TextView.class);
    target.measureDj = Utils.findRequiredViewAsType(source, R.id.measure_dj, "field 'measureDj'", TextView.class);
    target.gpsLongitude = Utils.findRequiredViewAsType(source, R.id.gps_longitude, "field 'gpsLongitude'", TextView.class);
    target.gpsLatitude = Utils.findRequiredViewAsType(source, R.id.gps_latitude, "field 'gpsLatitude'", TextView.class);
    target.gpsAltitude = Utils.findRequiredViewAsType(source, R.id.gps_altitude, "field 'gpsAltitude'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A released binding has a null target, so unbind can run only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.axisImage = null;
    target.imgClose = null;
    target.imgDownload = null;
    target.measureName = null;
    target.measureAddress = null;
    target.measureDj = null;
    target.gpsLongitude = null;
    target.gpsLatitude = null;
    target.gpsAltitude = null;

    // Detaching the listeners stops later clicks from reaching the activity once its fields are
    // null.
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    imgDownloadView.setOnClickListener(null);
    imgDownloadView = null;
  }
}
