/*
 * Scans for Bluetooth Low Energy devices, lists them, and lets the user pick one to connect
 * through a bound BluetoothLeService. onCreate sets up the list and the adapter, binds the service
 * and registers a broadcast receiver. Once the service is bound, a scan starts; pull-to-refresh
 * starts it again. Scan results, item clicks and the receiver all update the one shared
 * bluetoothDevices list and nowSelectDevice. After the connection comes up and services are
 * discovered, the activity asks the device for its info. The reply fills in battery and version,
 * and the activity may finish with RESULT_OK. onDestroy stops the scan, unregisters the receiver
 * and unbinds the service.
 */
package com.evlarix.view;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evlarix.R;
import com.evlarix.adapter.BaseRecyclerAdapter;
import com.evlarix.adapter.DeviceRecyclerAdapter;
import com.evlarix.adapter.DeviceRecyclerAdapter.DeviceViewHolder;
import com.evlarix.adapter.holder.BaseViewHolder;
import com.evlarix.base.BaseActivity;
import com.evlarix.entity.BleDevice;
import com.evlarix.entity.BluetoothDeviceInfo;
import com.evlarix.presenter.IBasePresenter;
import com.evlarix.service.BLECommand;
import com.evlarix.service.BluetoothLeService;
import com.evlarix.utils.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own ServiceConnection, so bleService is non-null only between onServiceConnected and
 * onServiceDisconnected.
 */
public class DeviceManagerActivity extends BaseActivity<IBasePresenter> implements ServiceConnection{

    @BindView(R.id.recycler_device)
    RecyclerView recyclerDevice;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backs the adapter directly, so every change here must be followed by a notify call before
     * the list redraws.
     */
    List<BluetoothDeviceInfo> bluetoothDevices = new ArrayList<>();
    DeviceRecyclerAdapter adapter;
    /**
     * Scan duration in milliseconds; a delayed task stops the scan after this time.
     */
    private static final long SCAN_PERIOD = 5000;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * True from startLeScan until the timeout task or an item click stops the scan; onDestroy
     * reads it to decide whether to stop scanning.
     */
    private boolean mScanning;
    private Handler mHandler = new Handler();
    int REQUEST_ENABLE_BT = 1;
    BluetoothManager bluetoothManager;
    BluetoothLeService bleService;
    private static final String TAG = "DeviceManagerActivity";
    /**
     * Only one permission is requested, and the code reads it as index 0.
     */
    private String[] permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Read from the launching intent; when true, receiving the device info ends the activity with
     * RESULT_OK.
     */
    private boolean CONECTION_ACTION =false;
    /*当前选中的设备*/
    BluetoothDeviceInfo nowSelectDevice;
    @Override
    protected IBasePresenter createPresenter() {
        // This screen uses no presenter.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarLightTextColor(true);
        setContentView(R.layout.activity_device_manager);
        ButterKnife.bind(this);
        // Location is a runtime permission only from Android M on, so the check is skipped on
        // older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this,permissions[0]) != PackageManager.PERMISSION_GRANTED){
            startRequestPermission();
        }
        // The adapter is created before binding, because onServiceConnected runs searchBleDevices,
        // and that calls notifyDataSetChanged on it.
        init();
        init_ble();
        // BIND_AUTO_CREATE starts the service if needed; the first scan starts from
        // onServiceConnected and not from here.
        bindService(new Intent(this, BluetoothLeService.class), this,
                Context.BIND_AUTO_CREATE);
        // Registered for the four actions in makeGattUpdateIntentFilter and unregistered in
        // onDestroy.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        CONECTION_ACTION = getIntent().getBooleanExtra("CONECTION_ACTION",false);
        //判断位置服务是否打开
        isLocationEnabled();
    }
    /**
    * 判断位置服务是否打开
    *return true 表示开启
    */
    public boolean isLocationEnabled() {
        // Left at 0 on the older path, so only the providers string decides there.
        int locationMode = 0;
        String locationProviders = null;
        // KitKat and later give a single LOCATION_MODE value; older versions give a comma list of
        // allowed providers instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(
                        getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                // A missing setting counts as location being off.
                return false;
            }
        } else {
            locationProviders = Settings.Secure.getString(
                    getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        }
        // On KitKat and later locationProviders stays null, so the result depends only on whether
        // the mode is OFF. Before that, locationMode stays 0 (OFF), so an empty providers string
        // means off.
        if (locationMode == Settings.Secure.LOCATION_MODE_OFF && TextUtils.isEmpty(locationProviders)) {
            // The dialog is shown only on M and later, but false is returned on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.open_gps)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.setting,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        Intent intent = new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent);
                                    }
                                }).show();
            }
            return false;
        }
        return true;
    }

    private void startRequestPermission(){
        ActivityCompat.requestPermissions(this,permissions,321);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 321 matches the request code used in startRequestPermission.
        if (requestCode==321&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An empty grant array, as on a cancelled request, is ignored; granting needs no
            // further action.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //是否应该显示请求许可的解释
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    new android.app.AlertDialog.Builder(this).setTitle(R.string.demande_de_permission).setMessage(R.string.ble_permissions).setNegativeButton( R.string.cancel, null).setPositiveButton(getString(R.string.str_button_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //跳转到系统设置权限页面
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package URI makes the settings screen open this app's details.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }).show();

                } else {
                    //请求权限方法
                    startRequestPermission();
                }
            }
        }
    }

    private void init() {
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);//设置进度圈的颜色
        adapter = new DeviceRecyclerAdapter(this, bluetoothDevices);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false);
        recyclerDevice.setLayoutManager(layoutManager);
        recyclerDevice.setAdapter(adapter);
        // Pulling to refresh clears the list and scans again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchBleDevices();
            }
        });
        // Toggles the tapped row, keeps at most one row checked, and starts a connection when a
        // row becomes checked but is not connected.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseViewHolder holder) {
                DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
                BluetoothDeviceInfo bluetoothDeviceInfo = (BluetoothDeviceInfo)holder.getItemViewData();
                // The toggle comes first. When the tapped row is already nowSelectDevice, both
                // steps set it unchecked, and the selection becomes null.
                bluetoothDeviceInfo.setChecked(!bluetoothDeviceInfo.isChecked());
                //更新 选中的状态
                if (nowSelectDevice != null){
                    nowSelectDevice.setChecked(false);
                }
                if (bluetoothDeviceInfo.isChecked()){
                    nowSelectDevice = bluetoothDeviceInfo;
                }else {
                    nowSelectDevice = null;
                }
              if (bluetoothDeviceInfo.isChecked()&&!bluetoothDeviceInfo.isDeviceConectioned()){
                  /*没有被连接则开始建立连接*/
                  if (mScanning){
                      mBluetoothAdapter.stopLeScan(mLeScanCallback);
                      mScanning = false;
                      swipeRefreshLayout.setRefreshing(false);
                  }
                  // The status text is set twice: first for the attempt, then for connecting when
                  // connectionBLE returns true.
                  deviceViewHolder.setDeviceConnectionStr(getString(R.string.try_connect));
                  adapter.notifyItemChanged(deviceViewHolder.getLayoutPosition());
                  boolean connection = connectionBLE(bluetoothDeviceInfo);
                  if (connection){
                      /*返回true表示已发起连接*/
                      deviceViewHolder.setDeviceConnectionStr(getString(R.string.connecting));
                      adapter.notifyItemChanged(deviceViewHolder.getLayoutPosition());
                  }
              }
              // Refreshes every row, because the previously selected row may have been unchecked
              // as well.
              adapter.notifyDataSetChanged();
            }
        });
    }
    private void init_ble(){
        // Use this check to determine whether BLE is supported on the device. Then
        // you can selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToast(R.string.phone_not_support);
            finish();
            return;
        }
        // Initializes a Bluetooth adapter. For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Asks to enable Bluetooth if it is missing or turned off.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }
    private void searchBleDevices(){
        // Does nothing until the service is bound; onServiceConnected calls it again.
        if (bleService==null){
            return;
        }
        //  蓝牙未开启
        if (!mBluetoothAdapter.isEnabled()) {
            DebugLog.i(TAG, "\u84dd\u7259\u672a\u5f00\u542f");
            DebugLog.i(TAG, "\u6b63\u5728\u8bf7\u6c42\u6253\u5f00\u84dd\u7259");
            // enable() returns false when turning Bluetooth on cannot be started, and no scan is
            // made then.
            if (!mBluetoothAdapter.enable()) {
                DebugLog.i(TAG, "\u7528\u6237\u62d2\u7edd\u4f7f\u7528\u84dd\u7259");
                showToast(R.string.msg_ble_open);
                return;
            }
        }
        // Each search starts from an empty list, so devices that are gone drop off the list.
        bluetoothDevices.clear();
        /*判断如果我们的BLE已经连接，则优选将该BLE显示在界面上*/
        BleDevice bleDevice = bleService.getBleDevice();
        if (bleDevice != null){
            BluetoothDeviceInfo bluetoothDeviceInfo = new BluetoothDeviceInfo();
            bluetoothDeviceInfo.setDeviceConectioned(true);
            bluetoothDeviceInfo.setDeviceAddress(bleDevice.getDeviceAddress());
            bluetoothDeviceInfo.setDeviceName(bleDevice.getDeviceName());
            bluetoothDeviceInfo.setChecked(true);
            // Fills the power_and_version format with battery plus "%" and the version. For
            // example, battery 80 and version 1.2 give the arguments "80%" and "1.2".
            bluetoothDeviceInfo.setDeviceBattery(String.format(getString(R.string.power_and_version), bleDevice.getDeviceBattery()+"%",bleDevice.getVersions()));
            this.nowSelectDevice = bluetoothDeviceInfo;
            bluetoothDevices.add(bluetoothDeviceInfo);
            adapter.notifyDataSetChanged();
            // An empty model ends the search here: the connected device is the only entry and no
            // scan starts.
            if(TextUtils.isEmpty(bleDevice.getModel())){
                showToast(R.string.restart_the_device);
                return;
            }
        }
        /*1.开始计时，2.在我们规定的时间后将结束搜索，并且停止更新UI*/
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScanning = false;
                swipeRefreshLayout.setRefreshing(false);
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }, SCAN_PERIOD);
        mScanning = true;
        swipeRefreshLayout.setRefreshing(true);
        // The scan reports only devices that advertise BluetoothLeService.SCAN_UUID.
        UUID[] serviceUuids = {BluetoothLeService.SCAN_UUID};
        mBluetoothAdapter.startLeScan(serviceUuids,mLeScanCallback);

    }
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    if(null == device){
                        return;
                    }
                    String deviceName = device.getName();
                    String devicAddress = device.getAddress();
                    // Devices with no name are listed under their address.
                    if (null == deviceName){
                        deviceName = devicAddress;
                    }
                    BluetoothDeviceInfo deviceInfo  = null;
                    // Matches by address, so repeated reports for one device update a single entry
                    // and don't add rows.
                    for (BluetoothDeviceInfo info: bluetoothDevices
                            ) {
                        if (device.getAddress().equals(info.getDeviceAddress())){
                            deviceInfo = info;
                            break;
                        }
                    }
                    if (deviceInfo ==null){
                        deviceInfo = new BluetoothDeviceInfo();
                        bluetoothDevices.add(deviceInfo);
                    }
                    deviceInfo.setDeviceAddress(devicAddress);
                    deviceInfo.setDeviceName(deviceName);
                    // The adapter is notified through runOnUiThread, so the RecyclerView is
                    // changed only on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            };

    /**
     * Returns false without trying when the service is not bound or no device is given.
     */
    private  boolean  connectionBLE(BluetoothDeviceInfo bluetoothDeviceInfo){
        if (bleService ==null){
            return false;
        }
        if (bluetoothDeviceInfo==null){
            return  false;
        }
        return bleService.connect(bluetoothDeviceInfo.getDeviceAddress());
    }
    // Handles various events fired by the Service.
    // ACTION_GATT_CONNECTED: connected to a GATT server.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    // ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
    // ACTION_DATA_AVAILABLE: received data from the device.
    //This can be a result of read
    //or notification operations.
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch handles one of the actions registered in makeGattUpdateIntentFilter.
            final String action = intent.getAction();
            if ("com.evlarix.ble.ACTION_GATT_CONNECTED".equals(action)) {
                updateConnectTo(true);
            } else if ("com.evlarix.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
                updateConnectTo(false);
            } else if ("com.evlarix.ble.ACTION_DATA_AVAILABLE".equals(action)) {
                // An absent CMD_BLE extra reads as 0.
                if (intent.getShortExtra("CMD_BLE",(short) 0x0000) == BLECommand.CMD_DEVICE_INFO){
                    //获取设备信息
                    String deviceInfo = intent.getStringExtra("com.evlarix.ble.EXTRA_DATA");
                    DebugLog.i("\u8bbe\u5907\u4fe1\u606f\uff1a",deviceInfo);
                    if (nowSelectDevice!=null){
                        // The payload is read as at least two space-separated tokens, battery then
                        // version; fewer tokens make deviceInfos[1] throw.
                        String[] deviceInfos = deviceInfo.split(" ");
                        nowSelectDevice.setDeviceBattery(String.format(getString(R.string.power_and_version),deviceInfos[0]+"%",deviceInfos[1]));
                        adapter.notifyDataSetChanged();
                    }
                    // Finishing here returns RESULT_OK to the caller once the device info has
                    // arrived.
                    if (CONECTION_ACTION){
                        DeviceManagerActivity.this.setResult(Activity.RESULT_OK);
                        finish();
                    }
                }

            }else if ("com.evlarix.ble.ACTION_GATT_SERVICES_DISCOVERED".equals(action)){
                //连接后延时1500毫秒发送指令获得电量和版本号
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            bleService.sendData(BLECommand.getDrviceInfo());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                },1500);

            }
        }
    };

    /**
     * Static and rebuilt for each registration; the four actions must match the strings tested in
     * onReceive.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evlarix.ble.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.evlarix.ble.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.evlarix.ble.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.evlarix.ble.ACTION_GATT_SERVICES_DISCOVERED");
        return intentFilter;
    }
    /*
    * 更新连接的状态
    * */
    private void updateConnectTo(boolean isConnect){
        // Only the selected device changes state; with no selection, the toast is still shown.
        if (nowSelectDevice!=null){
            nowSelectDevice.setDeviceConectioned(isConnect);
            adapter.notifyDataSetChanged();
        }
        if (isConnect){
            showToast(R.string.bluetooth_connected);
        }else {
            showToast(R.string.bluetooth_notconnected);
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast to LocalBinder needs the service to run in this process and return that binder.
        bleService = ((BluetoothLeService.LocalBinder) iBinder).getService();
        // The first scan runs here, because searchBleDevices returns early until bleService is
        // set.
        searchBleDevices();
    }
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        bleService = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a scan that is still running, so the callback is not called after the activity is
        // gone.
        if (mScanning){
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        // Matches the registerReceiver and bindService calls in onCreate.
        unregisterReceiver(mGattUpdateReceiver);
        unbindService(this);
    }
}
