/*
 * Presents an available app update and runs its download. The AppVersions object passed as the
 * APPVERSIONS extra fills the message screen, and inintView decides isMustUpdate from it and the
 * installed version code. Tapping update switches to the download screen and starts
 * AppUpdateManager.runDownApp; its listener moves the progress bar and ends the screen when
 * install is reported. finish is overridden so that while isMustUpdate is true the screen does not
 * close; instead a dialog offers to update or to end the process. The background-run button and
 * the install callback clear the flag first, so they do close the screen.
 */
package com.evlarix.view;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evlarix.R;
import com.evlarix.utils.AppUpdateManager;

public class VersionMessageActivity extends AppCompatActivity {


    //标题
    @BindView(R.id.tv_title)
    TextView tvTitle;
    //版本
    @BindView(R.id.tv_version)
    TextView tvVersion;
    //消息
    @BindView(R.id.tv_message)
    TextView tvMessage;
    //进度
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    //百分比
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;
    //立即更新
    @BindView(R.id.but_srartUpdate)
    Button butSrartUpdate;
    //取消更新
    @BindView(R.id.but_cancel_update)
    Button butCancelUpdate;
    //后台运行
    @BindView(R.id.but_backgroundrun)
    Button butBackgroundrun;
    //关闭按钮
    @BindView(R.id.imgBut_close)
    ImageButton imgButClose;
    //信息界面
    @BindView(R.id.view_message)
    ConstraintLayout viewMessage;
    //下载界面
    @BindView(R.id.view_download)
    ConstraintLayout viewDownload;
    /**
     * Single downloader from getInstance; both starting and cancelling a download go through it.
     */
    AppUpdateManager appUpdateManager;
    AppUpdateManager.AppVersions appVersions;
    /**
     * True when the user may not leave without updating. finish, showMessageView and
     * showDownloadView all read it.
     */
    boolean isMustUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_message);
        //注册注解功能
        ButterKnife.bind(this);
        inintView();
    }

    private void inintView() {
        // Without the extra there is nothing to show, so the screen closes and returns before
        // showMessageView reads appVersions. isMustUpdate is still false at that point, so finish
        // closes normally.
        appVersions = (AppUpdateManager.AppVersions) getIntent().getSerializableExtra("APPVERSIONS");
        if (appVersions == null) {
            this.finish();
            return;
        }
        appUpdateManager = AppUpdateManager.getInstance(this);
        // When a positive minimum comes with the must-update flag, only older installs are forced.
        // A minimum of 5 with version 4 installed gives true; with version 5 installed the flag
        // stays false. Without a positive minimum the flag is taken as it is.
        int fileVersionCode = appVersions.getMinVersioMustUpdate();
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            if (fileVersionCode > 0 && appVersions.isMustUpdate()) {
                if (info.versionCode < fileVersionCode) {
                    isMustUpdate = true;
                }
            } else
                isMustUpdate = appVersions.isMustUpdate();

        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be read, isMustUpdate keeps its false default.
            e.printStackTrace();
        }
        showMessageView();
    }

    private void showMessageView() {
        hideDownloadView();
        // The close button is shown and then hidden again for a forced update, so it stays visible
        // only when the update is optional.
        imgButClose.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        tvVersion.setText(appVersions.getVersionName());
        tvMessage.setText(appVersions.getVersionDesc());
        if (isMustUpdate)
            imgButClose.setVisibility(View.GONE);

        viewMessage.setVisibility(View.VISIBLE);
        viewMessage.startAnimation(animation);

    }

    private void hideMessageView() {
        viewMessage.setVisibility(View.GONE);
        imgButClose.setVisibility(View.GONE);
    }

    private void showDownloadView() {
        hideMessageView();
        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        viewDownload.setVisibility(View.VISIBLE);
        viewDownload.startAnimation(animation);
        // A forced update hides the cancel button, which leaves background-run as the only button
        // out during the download.
        if (isMustUpdate)
            butCancelUpdate.setVisibility(View.GONE);

    }

    private void hideDownloadView() {
        viewDownload.setVisibility(View.GONE);
    }

    @OnClick({R.id.but_srartUpdate, R.id.imgBut_close, R.id.but_cancel_update, R.id.but_backgroundrun})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.but_srartUpdate:
                startUpdate();
                break;
            case R.id.imgBut_close:
                this.finish();
                break;

            // Cancels the download first. With a forced update, finish then shows the must-update
            // dialog instead of closing.
            case R.id.but_cancel_update:
                appUpdateManager.cancelDownload();
                this.finish();

                break;
            case R.id.but_backgroundrun:
                // Clearing the flag makes finish close the screen without the dialog; the download
                // is not cancelled here.
                isMustUpdate = false;
                finish();
        }

    }

    private void updateProgressBar(int percentage) {
        frameLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(percentage);
        tvProgress.setText(percentage + "%");
        // The current params are copied into a FrameLayout type so leftMargin can be set, which
        // moves the label along with the bar. For example, 40% of a 500 px bar gives a 200 px
        // margin. getMeasuredWidth is 0 before layout, which keeps the label at margin 0.
        FrameLayout.LayoutParams paramsTvProgress = new FrameLayout.LayoutParams(tvProgress.getLayoutParams());
        paramsTvProgress.leftMargin = (int) ((percentage / 100f) * progressBar.getMeasuredWidth());
        tvProgress.setLayoutParams(paramsTvProgress);
    }

    private void startUpdate() {
        hideMessageView();
        showDownloadView();
        // onProgress and onInstall are the only way this screen learns how the download is going.
        appUpdateManager.runDownApp(appVersions, new AppUpdateManager.DownloadListener() {
            @Override
            public void onProgress(int percentage) {
                updateProgressBar(percentage);
            }
            @Override
            public void onInstall() {
                // Cleared before finish so the must-update dialog does not appear once install is
                // reported.
                isMustUpdate = false;
                VersionMessageActivity.this.finish();
            }
        });
    }

    @Override
    public void finish() {
        // While an update is forced, finish shows a dialog and returns without closing. The
        // negative button ends the whole process, and the positive one restarts the download
        // through startUpdate.
        if (isMustUpdate) {
            new AlertDialog.Builder(this).setMessage(R.string.must_update).setNegativeButton(R.string.esc, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }).setPositiveButton(getString(R.string.immediately_update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startUpdate();
                }
            }).show();
            return;
        }

        super.finish();
    }
}
