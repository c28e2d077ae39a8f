/*
 * Tracks the device location for one host Activity by registering a single listener with both the
 * GPS and network providers, and keeps the newest fix in the static NOW_LOCATION. The host must
 * call init before anything else, then forward onRequestPermissionsResult, onResume and onDestroy
 * to the matching methods. getLocation checks runtime permission, requests updates and returns the
 * last known fix. When permission is missing, it either asks the system or shows a dialog that
 * sends the user to app settings. After a grant or a return from settings, getLocation runs again,
 * and later fixes reach the listener set through setOnLocationChangedListener.
 */
package com.evlarix.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.evlarix.R;

/**
 *  地址管理
 */
public class MapLocationUtil {
    /**
     * Must be an Activity, since permission checks, permission requests and the settings dialog
     * all need one; set only by init.
     */
    private Activity mContext;
    private LocationManager locationManager;                // 定位管理器
    private OnLocationChangedListener onLocationChangedListener;
    /**
     * Only results carrying this code are handled in onRequestPermissionsResult; results with
     * other request codes are ignored.
     */
    private final int REQUEST_PERMISSION_LOCATION = 1501;           // 地址检查请求码
    private final int LOCATION_UPDATE_MIN_DISTANCE = 10;            // 每10米距离更新一次
    /**
     * Passed as the minimum time in milliseconds, 30 * 1000 = 30000, alongside the 10 metre
     * minimum distance above.
     */
    private final int LOCATION_UPDATE_MIN_TIME = 30 * 1000;         // 每30秒更新一次
    /**
     * Static, so every instance writes the same value and callers can read it without an instance;
     * the most recent write from any of them wins.
     */
    public static Location NOW_LOCATION;                                   // 最新的位置
    private boolean showDialog = true;
    private LocationListener mLocationListener = new LocationListener() {
        // 定位得到最新位置
        public void onLocationChanged(Location location) {
            // A null fix is dropped, so NOW_LOCATION keeps its previous value and the callback is
            // not run.
            if (location != null) {
                NOW_LOCATION = location;
                DebugLog.i("MAP_LOCATION", "lat=" + NOW_LOCATION.getLatitude() + "  lon=" + NOW_LOCATION.getLongitude());
                if (onLocationChangedListener != null) {
                    onLocationChangedListener.onChanged(location);
                }
            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        // 状态转换，划分成三个状态，不可用、暂时不可用和可用
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    private boolean isResume;

    public MapLocationUtil() {
        isResume = false;
    }

    public void init(Activity context) {
        init(context, true);
    }

    public void init(Activity context, boolean showDialog) {
        this.mContext = context;
        this.showDialog = showDialog;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    // 定位信息回调接口
    public interface OnLocationChangedListener {
        void onChanged(Location location);
    }

    // 设置地址回调
    public void setOnLocationChangedListener(OnLocationChangedListener onLocationChangedListener) {
        this.onLocationChangedListener = onLocationChangedListener;
    }

    // 获取经纬度
    public Location getLocation() {
        // Before init, returns null at once without checking permission.
        if (locationManager == null) {
            return null;
        }
        if (!checkSelfPermission()) {
            return null;
        }
        // 定位开关状况
        boolean _GPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean _Network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With both providers off, nothing is registered and NOW_LOCATION is left unchanged.
        if (!_GPS && !_Network) {
            return null;
        }
        if (_GPS) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_MIN_TIME, LOCATION_UPDATE_MIN_DISTANCE, mLocationListener);
            NOW_LOCATION = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (_Network) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_MIN_TIME, LOCATION_UPDATE_MIN_DISTANCE, mLocationListener);
            // When both providers are on, a network value replaces the GPS one; a missing one keeps
            // the GPS fix.
            Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (network != null || !_GPS) {
                NOW_LOCATION = network;
            }
        }
        // The value comes from the providers' cached fixes and can be null when none exists yet;
        // fresh fixes arrive later through mLocationListener.
        return NOW_LOCATION;
    }

    public boolean checkSelfPermission() {
        // Below API 23, location permissions are granted at install time, so the method returns
        // true without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int locationPermissionCheck = mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int coarseLocationPermissionCheck = mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            // Either fine or coarse access is enough; the method asks or shows the dialog only
            // when both are denied.
            if (locationPermissionCheck != PackageManager.PERMISSION_GRANTED && coarseLocationPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                // 优先判断用户是否拒绝GPS的使用
                if (mContext.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showPermissionsErrorDialog();
                } else {
                    // 没有权限，申请定位权限(弹出系统申请权限窗口)。
                    mContext.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_LOCATION);
                }
                // Returns false even when a request was just sent; the answer arrives later in
                // onRequestPermissionsResult, which calls getLocation if any permission was
                // granted.
                return false;
            }
        }
        return true;
    }

    // 权限申请结果回调
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_LOCATION) {
            // An empty array leaves isGranted false, so the error dialog is shown.
            if (grantResults == null) return;
            // 判断是否有任一权限被授予
            boolean isGranted = false;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    isGranted = true;
                    break;
                }
            }
            if (!isGranted) {
                showPermissionsErrorDialog();
            } else {
                getLocation();
            }
        }
    }

    public void onResume() {
        // isResume is set when the user chose settings in the dialog, and cleared on the resume
        // that returns from them.
        if (isResume) {
            isResume = false;
            getLocation();
        }
    }

    /**
     * Stops all location callbacks for this listener; NOW_LOCATION keeps its last value.
     */
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(mLocationListener);
        }
    }

    private void showPermissionsErrorDialog() {
        // With showDialog false, a denial ends silently and the user is not sent to settings.
        if (!showDialog) {
            return;
        }
        new AlertDialog.Builder(mContext)
            .setMessage(R.string.need_gps)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 引导用户到设置中去进行设置
                    isResume = true;
                    // The package: URI opens this app's own details page in system settings, where
                    // location permission can be granted.
                    Uri uri = Uri.parse("package:" + mContext.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                    mContext.startActivity(intent);
                }
            })
            .show();
    }


}
