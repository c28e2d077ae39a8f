package com.evlarix.view;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evlarix.R;
import com.evlarix.base.BaseActivity;
import com.evlarix.presenter.IBasePresenter;
import com.evlarix.utils.AppUpdateManager;

/**
 * Shows the installed version name, then runs an update check on open and again when the check
 * button is tapped. The update listener shows a latest-version toast only for a tapped check that
 * finds nothing newer. It fills the update-log text only when the reported version code equals the
 * installed one.
 */
public class AboutActivity extends BaseActivity<IBasePresenter> {


    @BindView(R.id.tv_app_version)
    AppCompatTextView tvAppVersion;
    @BindView(R.id.tv_app_size)
    AppCompatTextView tvAppSize;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_app_update_logs)
    AppCompatTextView tvAppUpdateLogs;
    @BindView(R.id.but_checkv)
    Button butCheckv;

    /**
     * Stays 0 if getPackageInfo fails, in which case logs show only for a reported version code of
     * 0.
     */
    int versionCode = 0;
    /**
     * Set only by the button, so the automatic check in onCreate never shows the toast.
     */
    boolean isChecking = false;                     // 是否点击了检查最新版本

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ButterKnife.bind(this);

        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
            // 版本大小
            tvAppSize.setText("");
            // 版本信息
            tvAppVersion.setText(getString(R.string.app_name) + " V" + info.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set here in onCreate, before onViewClicked can use it.
        appUpdateManager = AppUpdateManager.getInstance(this);
        appUpdateManager.setUpdateAppListener(new AppUpdateManager.UpdateAppListener() {
            @Override
            public void onChecked(final boolean isNewVersions) {
                // The toast and the isChecking change are posted to the UI thread, so onChecked
                // works from any calling thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 手动检查且已是最新版本时提示
                        if (!isNewVersions && isChecking){
                            isChecking = false;
                            showToast(R.string.latest_version);
                        }
                    }
                });
            }
            @Override
            public void onVersionsInfo(AppUpdateManager.AppVersions appVersions) {
                if (appVersions != null){
                    // With installed code 12, a report of 12 shows its description, while 13
                    // leaves the text as it is.
                    if (versionCode == appVersions.getVersionCode()){
                        tvAppUpdateLogs.setText(appVersions.getVersionDesc());
                    }
                }
            }
        });

        appUpdateManager.runCheck(true);
    }

    AppUpdateManager appUpdateManager;
    @Override
    protected IBasePresenter createPresenter() {
        return null;
    }

    @OnClick(R.id.but_checkv)
    public void onViewClicked() {
        isChecking = true;
        appUpdateManager.runCheck(true);
    }
}
