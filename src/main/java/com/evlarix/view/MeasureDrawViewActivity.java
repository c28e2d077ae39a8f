/*
 * Shows a measurement drawing on a zoomable axis view, together with the device name, address, dj
 * text and GPS values that arrive as Intent extras, and lets the user save a screen capture into
 * DCIM/Camera. onCreate reads all extras, derives the axis arguments and loads the image from the
 * DRAW_IMAGE URI or a fallback logo. The download button asks the system for screen-capture
 * consent. onActivityResult then hands the granted result to ScreenShotHelper, whose listener
 * writes the bitmap as PNG through save and asks the media scanner to index the file. mName,
 * gearsModel, simpleDateFormat and date are set in onCreate and read later by that listener.
 */
package com.evlarix.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evlarix.R;
import com.evlarix.utils.ScreenShotHelper;
import com.evlarix.widget.AxisImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MeasureDrawViewActivity extends AppCompatActivity {

    @BindView(R.id.axisImage)
    AxisImageView axisImage;
    @BindView(R.id.img_close)
    ImageView imgClose;
    @BindView(R.id.img_download)
    ImageView imgDownload;
    @BindView(R.id.measure_name)
    TextView measureName;
    @BindView(R.id.measure_address)
    TextView measureAddress;
    @BindView(R.id.measure_dj)
    TextView measureDj;
    @BindView(R.id.gps_longitude)
    TextView gpsLongitude;
    @BindView(R.id.gps_latitude)
    TextView gpsLatitude;
    @BindView(R.id.gps_altitude)
    TextView gpsAltitude;

    /**
     * URI string of the image to show; when it is null or empty, onCreate shows a toast and the
     * fallback logo.
     */
    String DRAW_IMAGE = null;
    /**
     * Never assigned, so it keeps Java's default of 0, and both startActivityForResult and
     * onActivityResult match on request code 0.
     */
    private static int REQUEST_MEDIA_PROJECTION;
    SimpleDateFormat simpleDateFormat;
    /**
     * Captured once in onCreate, so every screenshot saved by this activity instance carries the
     * time the screen was opened, not the time of the capture.
     */
    Date date;

    String mName = null;//设备名称
    String gearsModel = null;//档位model

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_draw_view);
        ButterKnife.bind(this);

        // Used only to build screenshot file names, with the default locale.
        simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        date = new Date(System.currentTimeMillis());

        DRAW_IMAGE = getIntent().getStringExtra("DRAW_IMAGE");
        // With all three extras missing, the defaults 10, 10 and 1000 lead below to setAxisXY(1,
        // 0, 10, 10, 1000).
        float DRAW_X = getIntent().getFloatExtra("DRAW_X", 10);
        float DRAW_Y = getIntent().getFloatExtra("DRAW_Y", 10);
        int axisW = getIntent().getIntExtra("axisW", 1000);
        gearsModel = getIntent().getStringExtra("gears_model");
        measureName.setText(getIntent().getStringExtra("name"));
        mName = getIntent().getStringExtra("name");
        measureAddress.setText(getIntent().getStringExtra("address"));
        measureDj.setText(getIntent().getStringExtra("dj"));
        // With no extra, longitude and latitude show "0.0" through String.valueOf. Altitude is
        // formatted to two decimals, so 12.3 shows as "12.30", with the decimal separator taken
        // from the default locale.
        gpsLongitude.setText(String.valueOf(getIntent().getDoubleExtra("gps_longitude",0)));
        gpsLatitude.setText(String.valueOf(getIntent().getDoubleExtra("gps_latitude",0)));
        gpsAltitude.setText(String.format("%.2f", getIntent().getDoubleExtra("gps_altitude",0)));

        axisImage.setScaleType(ImageView.ScaleType.FIT_XY);
        axisImage.setZoomable(true);
        // Zoom is kept between 1x and 3x. FIT_XY stretches the image to the view bounds and
        // ignores its aspect ratio.
        axisImage.setMinimumScale(1);
        axisImage.setMaximumScale(3);
        float x = 0, y = 0;
        // Traced cases: DRAW_X 0.5 gives x 1 and keeps DRAW_X at 0.5; DRAW_X 20 with DRAW_Y -5
        // gives x 20, DRAW_X -5 and y 0; DRAW_X 20 with DRAW_Y 8 gives x 20, DRAW_X 0 and y 8.
        if(DRAW_X < 1){
            x = 1;
        }else {
            x = DRAW_X;
            // second axis argument: raw X below 1, else a negative Y, else 0
            DRAW_X = DRAW_Y < 0 ? DRAW_Y : 0;
        }
        // A negative DRAW_Y becomes 0 for y. When DRAW_X was at least 1, that negative value has
        // already been moved into DRAW_X above, so this check must stay after that block.
        if(DRAW_Y < 0){
            y = 0;
        }else {
            y = DRAW_Y;
        }
        axisImage.setAxisXY(1,DRAW_X,x,y,axisW);
        axisImage.setReverseY(true);
        if (TextUtils.isEmpty(DRAW_IMAGE)) {
            Toast.makeText(this, R.string.image_not_exist, Toast.LENGTH_SHORT).show();
            // The fallback logo keeps the view filled when no image URI was passed.
            axisImage.setImageResource(R.mipmap.logo_w);
        } else {
            axisImage.setImageURI(Uri.parse(DRAW_IMAGE));
        }
    }

    @OnClick({R.id.img_close, R.id.img_download})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                finish();
                break;
            // Saves a screen capture rather than copying the DRAW_IMAGE file.
            case R.id.img_download:
                try2StartScreenShot();
                break;
            default:
        }
    }


    //保存到相册
    private void savePhotos() {
        if (TextUtils.isEmpty(DRAW_IMAGE)) return;
        InputStream is = null;
        FileOutputStream os = null;
        try {
            String filename = new Date().getTime() + ".jpg";
            File sdCardDir = Environment.getExternalStorageDirectory();
            String savePath = sdCardDir + File.separator + Environment.DIRECTORY_DCIM
                    + File.separator + "Camera" + File.separator;
            File file = new File(DRAW_IMAGE);
            if (!file.exists()) return;
            File saveFile = new File(savePath, filename);
            if (saveFile.exists()) return;
            is = new FileInputStream(file);
            os = new FileOutputStream(saveFile);
            byte[] b = new byte[1024];
            int len;
            while (-1 != (len = is.read(b))) {
                os.write(b, 0, len);
            }
            os.flush();
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(saveFile);
            intent.setData(uri);
            sendBroadcast(intent);
            Toast.makeText(this, R.string.image_save_success, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Opens the system consent dialog for screen capture, and its answer returns to
     * onActivityResult under REQUEST_MEDIA_PROJECTION. MediaProjectionManager exists from API 21
     * on.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void try2StartScreenShot() {
        MediaProjectionManager mgr = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        Intent intent = mgr.createScreenCaptureIntent();
        startActivityForResult(intent, REQUEST_MEDIA_PROJECTION);
    }

    /**
     * bitmap是否为空
     * @param src 源图片
     * @return {@code true}: 是<br>{@code false}: 否
     */
    public static boolean isEmptyBitmap(Bitmap src) {
        // A null bitmap, or one with zero width or height, counts as empty.
        return src == null || src.getWidth() == 0 || src.getHeight() == 0;
    }

    /**
     * @param src         源图片
     * @param file        要保存到的文件
     * @param format      格式
     * @param recycle     是否回收
     * @return {@code true}: 成功<br>{@code false}: 失败
     */
    public static boolean save(Bitmap src, File file, Bitmap.CompressFormat format, boolean recycle) {
        // An empty bitmap returns false before the output file is opened.
        if (isEmptyBitmap(src)) return false;
        OutputStream os = null;
        boolean ret = false;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            // Quality 100 is passed, but PNG, as used by the listener, is lossless and ignores it.
            // ret carries compress's own success flag and stays false if opening the stream
            // throws.
            ret = src.compress(format, 100, os);
            // Recycling runs only when asked, and then whether or not compress succeeded, so the
            // caller must not use src afterwards.
            if (recycle && !src.isRecycled()) src.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally also flushes the buffered stream. A failing close is only logged
            // and does not change ret.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A declined consent dialog returns a result other than RESULT_OK or null data, and then
        // nothing happens.
        if(requestCode == REQUEST_MEDIA_PROJECTION && resultCode == RESULT_OK && data != null){
            ScreenShotHelper shotHelper = new ScreenShotHelper(this, resultCode,
                    data, new ScreenShotHelper.OnScreenShotListener() {
                @Override
                public void onFinish(Bitmap bitmap) {
                    File sdCardDir = Environment.getExternalStorageDirectory();
                    String savePath = sdCardDir + File.separator + Environment.DIRECTORY_DCIM
                            + File.separator + "Camera" + File.separator;
                    File file = null;
                    // Example: mName "A1" with an empty gearsModel gives "A1_截图_<formatted
                    // date>.png", and with gearsModel "G2" it gives "A1_G2_截图_<formatted
                    // date>.png". A null mName appears as "null" in the name.
                    if(TextUtils.isEmpty(gearsModel))
                        file = new File(savePath, mName + "_" + "截图" + "_" +  simpleDateFormat.format(date) + ".png");
                    else file = new File(savePath, mName + "_" + gearsModel + "_" + "截图" + "_" + simpleDateFormat.format(date) + ".png");
                    try {
                        // The file is created first, and save then opens and overwrites it. Any
                        // exception here, such as a missing DCIM/Camera folder, is only logged and
                        // no toast is shown.
                        if (!file.exists())file.createNewFile();
                        if (save(bitmap, file, Bitmap.CompressFormat.PNG, true)) {
                            // The scanner broadcast and the toast happen only when save reports
                            // success, so the gallery hears of the file only after the PNG data is
                            // written.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(file);
                            intent.setData(uri);
                            sendBroadcast(intent);
                            Toast.makeText(MeasureDrawViewActivity.this, R.string.image_save_success, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            shotHelper.startScreenShot();
        }
    }
}
