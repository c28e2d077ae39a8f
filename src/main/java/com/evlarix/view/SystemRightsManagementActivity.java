/*
 * Shows whether the app holds location and external-storage write permission, and sends the user
 * to the app's system settings page to change them. onCreate inflates the layout, looks up the two
 * rows and two status labels, and attaches click listeners. It then checks each permission once
 * and sets the matching label's hint to the allowed string when that permission is granted. Both
 * rows open the same settings screen. The labels are computed only in onCreate, so they show the
 * state from when the activity was created.
 */
package com.evlarix.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlarix.R;
import com.evlarix.base.BaseActivity;
import com.evlarix.presenter.IBasePresenter;

//系统权限管理
public class SystemRightsManagementActivity extends BaseActivity<IBasePresenter> {

    /**
     * Filled by inintView, which must run after setContentView and before setOnClick and
     * setSwitchText use these fields.
     */
    LinearLayout butLinearGps;
    LinearLayout butLinearData;
    TextView textGpsSwitch;
    TextView textDataSwitch;
    @Override
    protected IBasePresenter createPresenter() {
        // This screen has no presenter and returns null.
        return null;
    }


    /**
     * activity启动入口
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarLightTextColor(true);
        setContentView(R.layout.activity_system_rights_management);
        inintView();
        setOnClick();
        setSwitchText();
    }

    private void inintView(){
        butLinearGps = findViewById(R.id.but_linear_gps);
        butLinearData = findViewById(R.id.but_linear_data);
        textGpsSwitch = findViewById(R.id.text_gps_switch);
        textDataSwitch= findViewById(R.id.text_data_switch);
    }
    /**
     *  检查GPS定位权限
     */
    private boolean checkGpsPermission() {
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION};
        // 低于API 23时视为已授权
        int permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? getApplicationContext().checkSelfPermission(permissions[0]) : PackageManager.PERMISSION_GRANTED;
     return permission == PackageManager.PERMISSION_GRANTED ? true : false;
    }

    /**
     * 检查写文件的权限
     */
    private boolean checkDataPermission() {
        // Same check as checkGpsPermission, but for WRITE_EXTERNAL_STORAGE. On API 23 and up the
        // answer comes from the application context; below that it counts as granted.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? getApplicationContext().checkSelfPermission(permissions[0]) : PackageManager.PERMISSION_GRANTED;
        return permission == PackageManager.PERMISSION_GRANTED ? true : false;
    }

    private void setOnClick(){
        //GPS
        butLinearGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                            // Opens the system application-details screen for this package, where
                            // the user can change its permissions. The intent is built from the
                            // settings action string and a package: URI.
                            Intent localIntent = new Intent();
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(localIntent);
            }
        });

        //data
        butLinearData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same intent as the GPS row, so both rows lead to one settings page.
                Intent localIntent = new Intent();
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(localIntent);
            }
        });
    }


    private void setSwitchText(){

        // Only the granted case changes a label; when a permission is denied, the hint defined in
        // the layout stays as it is.
        if(checkGpsPermission()){
            textGpsSwitch.setHint(R.string.beallow);
        }

        if(checkDataPermission()){
            textDataSwitch.setHint(R.string.beallow);
        }
    }

}
