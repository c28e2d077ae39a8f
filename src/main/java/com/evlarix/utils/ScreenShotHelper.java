/*
 * startScreenShot builds a projection, an ImageReader sized to the display and a mirroring virtual
 * display. The reader's callback turns the first usable frame into a Bitmap and hands it to
 * finish. finish releases everything and posts the result. The finished flag is shared by the
 * callback and finish, so later frames and repeated calls are ignored. Each instance takes one
 * shot: once finished is true, a second startScreenShot never reaches the listener again.
 */
package com.evlarix.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.nio.ByteBuffer;

/**
 * Takes one screenshot through MediaProjection (the user's consent from
 * createScreenCaptureIntent: resultCode and data): the screen is mirrored into an ImageReader
 * and its first frame is handed to the listener on the main thread, then everything is released.
 * A capture that cannot start gives onFinish(null).
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenShotHelper {

    /**
     * Receives the captured bitmap, or null when setup failed; always called on the main thread.
     */
    public interface OnScreenShotListener {
        void onFinish(Bitmap bitmap);
    }

    private final Activity activity;
    private final int resultCode;
    private final Intent data;
    private final OnScreenShotListener listener;
    /**
     * Bound to the main looper, so the reader callback, the projection callback and the listener
     * all run on the main thread, whichever thread calls startScreenShot.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaProjection projection;
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;
    /**
     * Set once by finish. The image callback checks it, so frames arriving after the first are
     * closed and ignored.
     */
    private boolean finished = false;

    public ScreenShotHelper(Activity activity, int resultCode, Intent data, OnScreenShotListener l) {
        this.activity = activity;
        this.resultCode = resultCode;
        this.data = data;
        this.listener = l;
    }

    public void startScreenShot() {
        try {
            MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // A null projection means resultCode and data did not grant capture; that ends at
            // onFinish(null) with nothing to release.
            projection = manager.getMediaProjection(resultCode, data);
            if (projection == null) {
                finish(null);
                return;
            }
            // Android 14 wants a callback registered before the virtual display is created.
            projection.registerCallback(new MediaProjection.Callback() {
            }, mainHandler);
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            final int width = metrics.widthPixels;
            final int height = metrics.heightPixels;
            // RGBA_8888 gives 4 bytes per pixel, the same as the ARGB_8888 bitmap, so the plane's
            // bytes can be copied straight in. maxImages 2 leaves room for acquireLatestImage to
            // drop an older frame.
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // acquireLatestImage keeps only the newest queued frame and closes older ones.
                    // It returns null when no frame is ready, and that call is simply skipped.
                    Image image = reader.acquireLatestImage();
                    if (image == null || finished) {
                        if (image != null) image.close();
                        return;
                    }
                    Bitmap bitmap;
                    try {
                        Image.Plane plane = image.getPlanes()[0];
                        ByteBuffer buffer = plane.getBuffer();
                        int pixelStride = plane.getPixelStride();
                        // A row may be longer than width * pixelStride; the padding is cut off.
                        int rowWidth = plane.getRowStride() / pixelStride;
                        // Example: width 1080, pixelStride 4 and rowStride 4352 give rowWidth
                        // 1088. The padded bitmap is then 1088 wide and is cropped back to 1080
                        // below.
                        Bitmap padded = Bitmap.createBitmap(rowWidth, height, Bitmap.Config.ARGB_8888);
                        padded.copyPixelsFromBuffer(buffer);
                        // With no row padding the padded bitmap is used as is. Otherwise a width ×
                        // height piece is cut from its left edge.
                        bitmap = rowWidth == width ? padded : Bitmap.createBitmap(padded, 0, 0, width, height);
                    } finally {
                        // Closed in finally, so the reader's buffer slot is returned even if
                        // reading the plane throws.
                        image.close();
                    }
                    finish(bitmap);
                }
            }, mainHandler);
            // Mirrors the display into the reader's surface at the display's size and density;
            // from here on, frames arrive at onImageAvailable.
            virtualDisplay = projection.createVirtualDisplay("ScreenShot", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Any RuntimeException during setup releases whatever was created so far and reports
            // null.
            finish(null);
        }
    }

    /**
     * Releases in reverse order of creation: the display first, so no more frames are produced,
     * then the reader, then the projection. Fields still null after an early failure are skipped.
     */
    private void finish(final Bitmap bitmap) {
        if (finished) {
            return;
        }
        // Set before anything is released, so a repeated call from the callback or from the catch
        // does nothing.
        finished = true;
        if (virtualDisplay != null) virtualDisplay.release();
        if (imageReader != null) imageReader.close();
        if (projection != null) projection.stop();
        // Posted, so that onFinish always comes on the main thread and never inside startScreenShot.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(bitmap);
            }
        });
    }
}
