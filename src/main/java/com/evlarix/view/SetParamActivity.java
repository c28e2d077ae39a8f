/*
 * Lets a user with the manager role read, measure and write a Bluetooth LE device's base value.
 * onCreate binds BluetoothLeService and registers a receiver for GATT broadcasts. Once the service
 * is connected with a device, or services are discovered, getBaseValue enables the buttons and
 * requests the stored base value. Replies arrive as ACTION_DATA_AVAILABLE broadcasts, told apart
 * by the CMD_BLE extra, and fill the base or measure field. The user can measure, copy the
 * measured value into the base field, and write the base value back; onDestroy unregisters the
 * receiver, unbinds the service and clears bleService.
 */
package com.evlarix.view;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evlarix.R;
import com.evlarix.base.BaseActivity;
import com.evlarix.common.LoginManager;
import com.evlarix.entity.BleDevice;
import com.evlarix.presenter.IBasePresenter;
import com.evlarix.service.BLECommand;
import com.evlarix.service.BluetoothLeService;

import java.io.IOException;

public class SetParamActivity extends BaseActivity<IBasePresenter> implements ServiceConnection {
    @BindView(R.id.edit_base_value)
    EditText editBaseValue;
    @BindView(R.id.button_set)
    Button buttonSet;
    @BindView(R.id.edit_measure_value)
    EditText editMeasureValue;
    @BindView(R.id.button_measure)
    Button buttonMeasure;
    @BindView(R.id.button_restoration)
    Button buttonRestoration;
    @BindView(R.id.ad_1)
    CheckedTextView ad1;
    @BindView(R.id.ad_10)
    CheckedTextView ad10;
    @BindView(R.id.ad_20)
    CheckedTextView ad20;
    @BindView(R.id.ad_50)
    CheckedTextView ad50;
    @BindView(R.id.ad_100)
    CheckedTextView ad100;
    @BindView(R.id.ad_200)
    CheckedTextView ad200;
    @BindView(R.id.ad_500)
    CheckedTextView ad500;
    @BindView(R.id.ad_1000)
    CheckedTextView ad1000;
    @BindView(R.id.adView)
    ConstraintLayout adView;
    @BindView(R.id.but_setting_param)
    Button butSettingParam;
    /**
     * Set in onServiceConnected and cleared in onDestroy; while it is null, checkBleconnect
     * returns false, which guards measure and restoration.
     */
    BluetoothLeService bleService;

    @Override
    protected IBasePresenter createPresenter() {
        // No presenter is used: this screen talks to the BLE service directly.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarLightTextColor(true);
        setContentView(R.layout.activity_set_param);
        ButterKnife.bind(this);
        // The ad option group stays hidden, though its options are still wired to adViewClicked.
        adView.setVisibility(View.GONE);
        // Anyone not logged in, or logged in without the manager role, gets a toast and the
        // activity finishes. finish() does not return from onCreate, so the binding and receiver
        // registration below still run, matching the unbind and unregister in onDestroy.
        if (!LoginManager.isLogined()||LoginManager.getLoginUser().getRole() != LoginManager.SYS_ROLE_MANAGER) {
            showToast(R.string.not_rootuser);
            finish();
        }
        bindService(new Intent(this, BluetoothLeService.class), this, BIND_AUTO_CREATE);
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        // All four action buttons start disabled; only getBaseValue turns them on.
        buttonRestoration.setEnabled(false);
        buttonMeasure.setEnabled(false);
        butSettingParam.setEnabled(false);
        buttonSet.setEnabled(false);
    }
    @OnClick({R.id.but_setting_param, R.id.button_measure, R.id.button_restoration, R.id.button_set})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.but_setting_param:
                applyParams();
                break;
            case R.id.button_measure:
                if (checkBleconnect()) {
                    measure();
                }
                break;
            case R.id.button_restoration:
                if (checkBleconnect()) {
                    restoration();
                }
                break;
            case R.id.button_set:
                measureSetting();
                break;
        }
    }
    /**
     * The option clicked last, used to keep at most one option checked.
     */
    CheckedTextView nowChecked;
    @OnClick({R.id.ad_1, R.id.ad_10, R.id.ad_20, R.id.ad_50, R.id.ad_100, R.id.ad_200, R.id.ad_500, R.id.ad_1000})
    public void adViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ad_1:
                ad1.setChecked(!ad1.isChecked());
                break;
            case R.id.ad_10:
                ad10.setChecked(!ad10.isChecked());
                break;
            case R.id.ad_20:
                ad20.setChecked(!ad20.isChecked());
                break;
            case R.id.ad_50:
                ad50.setChecked(!ad50.isChecked());
                break;
            case R.id.ad_100:
                ad100.setChecked(!ad100.isChecked());
                break;
            case R.id.ad_200:
                ad200.setChecked(!ad200.isChecked());
                break;
            case R.id.ad_500:
                ad500.setChecked(!ad500.isChecked());
                break;
            case R.id.ad_1000:
                ad1000.setChecked(!ad1000.isChecked());
                break;
            // Unknown ids return before nowChecked changes.
            default:
                return;
        }
        // Clicking a different option unchecks the previous one, so the group behaves as a single
        // choice; clicking the same option again only toggles it, which can leave none checked.
        if (nowChecked != null && nowChecked.getId() != view.getId()) {
            nowChecked.setChecked(false);
        }
        nowChecked = (CheckedTextView) view;
    }

    /**
     * BriefDescribe :广播接收器
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.evlarix.ble.ACTION_GATT_CONNECTED".equals(action)) {
                showToast(R.string.bluetooth_connected);
            } else if ("com.evlarix.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
                hideLoading();
                showToast(R.string.bluetooth_notconnected);
            } else if ("com.evlarix.ble.ACTION_DATA_AVAILABLE".equals(action)) {//收到返回数据
                hideLoading();
                // The command id tells a base-value reply from a measure reply; both carry their
                // value under the same EXTRA_DATA key.
                short cmd = intent.getShortExtra("CMD_BLE", (short) 0);
                if (cmd == BLECommand.CMD_AD_BASE) {//获取基准值
                    // -100000 is the default for a missing long extra. A reply with a value is a
                    // read of the base; a reply without one is treated as the acknowledgement of a
                    // write and reports success only when EXTRA_DATA_BOOLE is true.
                    long value = intent.getLongExtra("com.evlarix.ble.EXTRA_DATA", -100000);
                    if (value != -100000) {//是long类型值
                        editBaseValue.setText(String.valueOf(value));// base value
                        showToast(R.string.reference_value_successfully);
                    } else {
                        if (intent.getBooleanExtra("com.evlarix.ble.EXTRA_DATA_BOOLE", false)) {
                            showToast(R.string.set_value_successfully);
                        }
                    }
                } else if (cmd == BLECommand.CMD_AD_BASE_VALUE) {//获取测量值
                    // A reply without a value leaves the field unchanged, but the success toast is
                    // still shown. The value is unsigned, so 0 is a reading like any other.
                    long value = intent.getLongExtra("com.evlarix.ble.EXTRA_DATA", -1);
                    if (value != -1) {
                        editMeasureValue.setText(String.valueOf(value));
                    }
                    showToast(R.string.measure_success);
                }
            } else if ("com.evlarix.ble.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {// 发现服务
                //请求基准值
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (bleService != null)
                            getBaseValue();
                    }
                },500);
            }
        }
    };

    /**
     * The four actions must match the strings compared in mGattUpdateReceiver; an action handled
     * there but not added here is never delivered.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evlarix.ble.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.evlarix.ble.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.evlarix.ble.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.evlarix.ble.ACTION_GATT_SERVICES_DISCOVERED");
        return intentFilter;
    }


    private void restoration() {//向设备写入基准值
        String basevalue = editBaseValue.getText().toString();
        // An empty field shows its own hint as the prompt and sends nothing.
        if (TextUtils.isEmpty(basevalue)) {
            showToast(editBaseValue.getHint().toString());
            return;
        }
        // The loading indicator is hidden when a data or disconnect broadcast arrives, or when the
        // write cannot be built.
        showLoading();
        try {
            // The device reports its base value as 4 unsigned bytes, so it may exceed int range;
            // its low 4 bytes are the ones written back.
            long baseValue = Long.parseLong(basevalue);
            bleService.sendData(BLECommand.setDrviceAdBase(BLECommand.intToByte((int) baseValue)));
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            hideLoading();
            showToast(R.string.error_1000);
        }
    }

    /**
     * The reading comes back as a CMD_AD_BASE_VALUE broadcast, which fills the measure field.
     */
    private void measure() {//向蓝牙发送测量命令
        showLoading();
        try {
            bleService.sendData(BLECommand.getDrviceAdBaseValue());
        } catch (IOException e) {
            e.printStackTrace();
            hideLoading();
            showToast(R.string.error_1000);
        }
    }

    /**
     * Copies the measured text into the base field only; nothing reaches the device until
     * restoration writes it.
     */
    private void measureSetting() {//将测量值应用到基准中
        String measureValueStr = editMeasureValue.getText().toString();
        if (TextUtils.isEmpty(measureValueStr)) {
            showToast(editMeasureValue.getHint().toString());
            return;
        }
        editBaseValue.setText(measureValueStr);
    }


    /**
     * Only closes the screen; nothing is sent from here.
     */
    private void applyParams() {// 应用
        finish();
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to the service's LocalBinder, which fits the in-process
        // BluetoothLeService bound in onCreate.
        bleService = ((BluetoothLeService.LocalBinder) service).getService();
        // With a device already present the base value is requested at once; without one, the
        // connect dialog is offered.
        if (bleService != null) {
            if (bleService.getBleDevice() != null) {
                //请求基准值
                getBaseValue();
            } else {
                checkBleconnect();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen; before the service connects, bleService is null and
        // this does nothing.
        checkBleconnect();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    /**
     * Returns true only when the service is bound and its device reports a live connection.
     * Otherwise a dialog offers to open DeviceManagerActivity with CONECTION_ACTION set, under
     * request code 1000.
     */
    private boolean checkBleconnect() {// 检查蓝牙连接，未连接时提示去连接
        if (bleService == null) {
            return false;
        }
        BleDevice bleDevice = bleService.getBleDevice();
        if (bleDevice == null || !bleDevice.isDeviceConectioned()) {
            new AlertDialog.Builder(this).setMessage(R.string.ble_notconnect).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ble_toconnect, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent();
                    intent.putExtra("CONECTION_ACTION", true);
                    intent.setClass(SetParamActivity.this, DeviceManagerActivity.class);
                    startActivityForResult(intent, 1000);
                }
            }).show();
            return false;
        }
        return true;
    }

    //请求基准值
    private void getBaseValue() {//获取测量当前基准值
        // The buttons are enabled before the send, so they stay usable even when the request
        // fails.
        buttonRestoration.setEnabled(true);
        buttonMeasure.setEnabled(true);
        butSettingParam.setEnabled(true);
        buttonSet.setEnabled(true);
        try {
            showLoading();
            bleService.sendData(BLECommand.getDrviceAdBase());
        } catch (IOException e) {
            e.printStackTrace();
            hideLoading();
            showToast(R.string.error_1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered and the service unbound here because onCreate always
        // registers and binds both. Clearing bleService makes the delayed request in the receiver
        // skip its call.
        unregisterReceiver(mGattUpdateReceiver);
        unbindService(this);
        bleService = null;
    }
}
