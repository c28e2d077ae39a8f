/*
 * Hosts the app's three tab screens (measurement, video and account) in one container, keeping
 * each fragment alive and switching by hiding and showing them. On creation it initializes
 * SugarContext, creates the first two fragments, requests storage permission, starts
 * BluetoothLeService and, when the CHECK_LOGIN extra is true, asks the presenter to check the
 * login. A failed check sends the user to LoginActivity. Back presses go first to the video
 * player, then to the fragment back stack, and exit only when pressed twice within one second.
 */
package com.evlarix.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orm.SugarContext;
import com.evlarix.R;
import com.evlarix.base.BaseActivity;
import com.evlarix.contract.LoginContract;
import com.evlarix.presenter.LoginPresenter;
import com.evlarix.service.BluetoothLeService;
import com.evlarix.view.fragments.AccountFragment;
import com.evlarix.view.fragments.MeasureLineFragment;
import com.evlarix.view.fragments.VideoFragment;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

public class MainActivity extends BaseActivity<LoginContract.ILoginPresenter> implements LoginContract.ILoginView {

    /**
     * Matched in onRequestPermissionsResult to pick out the storage request.
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 123;//读写
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    /**
     * Stays true for one second after a first back press, so a second press in that window exits.
     */
    boolean isExit = false;//退出程序标识
    /**
     * Remembers the visible fragment so the next switch can hide it and skip reselecting it.
     */
    Fragment nowFragment; //当前显示的Fragment


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Initialized with the application context rather than the activity.
        SugarContext.init(getApplicationContext());

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //TabLayout切换
                showTabFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Index 1 is added first and then hidden when index 0 is shown, so the video fragment
        // exists but only the measurement fragment is visible. The account fragment is created
        // only when its tab is first selected.
        showTabFragment(1);
        showTabFragment(0);
        requestStoragePermission();
        startService(new Intent(this,BluetoothLeService.class));
        // Defaults to false. LoginActivity's LoginSucceed starts this activity without the extra,
        // so no check runs on that path.
        boolean isCheckLogin = getIntent().getBooleanExtra("CHECK_LOGIN",false);
        if(isCheckLogin) {//是否验证登录
            getPresenter().checkLogin();//登录验证
        }

    }

    @Override
    protected LoginContract.ILoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    /**
     * 切换Fragment
     *
     * @param index 下标
     */
    private void showTabFragment(int index) {
        // Only indexes 0 to 2 map to a fragment class.
        Fragment fragment = null;
        // Each index has a stable tag such as "tag_2", so an existing instance, including one
        // restored after recreation, is found instead of added again.
        String tag = "tag_" + index;
        // One back-stack entry is popped before switching, so a pushed screen does not stay over
        // the new tab.
        if(this.getSupportFragmentManager().getBackStackEntryCount()>0){//如果当前 FragmentManager 中的返回栈不为空
            this.getSupportFragmentManager().popBackStack();
        }
        fragment = this.getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if (fragment == null) {
            switch (index) {
                case 0://测量
                    fragment = MeasureLineFragment.newInstance();
                    break;
                case 1://体检视频
                    fragment = VideoFragment.newInstance();
                    break;
                case 2://我的
                    fragment = AccountFragment.newInstance();
                    break;
            }
            transaction.add(R.id.fragment, fragment, tag);
        } else {
            // Reselecting the visible fragment returns before commit, so the begun transaction is
            // simply discarded.
            if (nowFragment == fragment)
                return;
            transaction.show(fragment);
        }
        if (nowFragment != null)
            transaction.hide(nowFragment);
        transaction.commit();
        nowFragment = fragment;
        // The account tab sets the light-text flag to false, and every other tab sets it to true.
        if (nowFragment instanceof AccountFragment) {
            setStatusBarLightTextColor(false);
        } else {
            setStatusBarLightTextColor(true);
        }
    }

    /**
     * 退出应用
     */
    private boolean outToHome() {
        // Returns true only on a second press while the flag is still set. For example, presses at
        // 0 s and 0.6 s exit, but presses at 0 s and 1.2 s show the toast twice.
        if (isExit) return true;
        isExit = true;
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                isExit = false;
            }
        };
        // Clears the flag 1000 ms after the first press, which closes the exit window.
        handler.sendEmptyMessageDelayed(0, 1000);
        Toast.makeText(this, R.string.exit_again, Toast.LENGTH_SHORT).show();
        return false;
    }


    /**
     * The video player gets the first chance, for example to leave a full-screen player. Pending
     * back-stack entries are popped before the double-press exit logic runs.
     */
    @Override
    public void onBackPressed() {
        if (NiceVideoPlayerManager.instance().onBackPressd()) return;
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        if(!outToHome()) return;
        super.onBackPressed();
    }

    @Override
    public void LoginSucceed() {

    }

    @Override
    public void LoginToBindPhone() {

    }

    @Override
    public void LoginError() {
        Intent intent = new Intent(this,LoginActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * Runtime permission requests exist only from API 23 (M). Below that level the method does
     * nothing, and it asks only while write access is not granted.
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            if (getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                 //申请Manifest.permission.WRITE_EXTERNAL_STORAGE权限
                ActivityCompat.requestPermissions(this, mPermissionList, REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * An empty grantResults, as for an interrupted request, is treated like a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE://写入
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // After a denial, a false rationale result usually means the user chose not to
                    // be asked again. The dialog then sends them to this app's settings page, and
                    // otherwise the permission is requested again at once.
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.demande_de_permission)
                                .setMessage(R.string.sd_permissions)
                                .setPositiveButton(getString(R.string.str_button_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // The "package" URI with this app's package name opens its
                                        // own details page in system settings.
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }else{
                        requestStoragePermission();
                    }
                }
                break;
        }
    }
}
