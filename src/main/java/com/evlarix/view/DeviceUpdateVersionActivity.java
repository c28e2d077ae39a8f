/*
 * Runs a firmware update for the BLE device held by BluetoothLeService: it reads the device's info
 * and chip ID, asks AppHardwareUpdateManager for a newer version, downloads the binary, then
 * streams it to the device in 200-byte chunks with a running CRC16. Each step is started by the
 * reply to the previous one, which arrives as a broadcast in mGattUpdateReceiver: start status,
 * then chunk acknowledgments, then the overall CRC result, then the final update status. The
 * fields read, sendTotal, allCRC, restCount and versionFileStream carry the transfer between these
 * replies. The flags isUpdateFileing (sending) and isUpdateing (waiting for the device to finish)
 * record the phase, gate the Handler messages and make finish() ask before leaving.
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
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evlarix.R;
import com.evlarix.base.BaseActivity;
import com.evlarix.common.Common;
import com.evlarix.entity.BleDevice;
import com.evlarix.presenter.IBasePresenter;
import com.evlarix.service.BLECommand;
import com.evlarix.service.BluetoothLeService;
import com.evlarix.utils.AppHardwareUpdateManager;
import com.evlarix.utils.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 设备升级版本
 * <p>
 * TODO：注意升级问题,每次断开服务一定要确保关闭FileinputStream，防止手机断开蓝牙后发送数据抛出异常。
 */
public class DeviceUpdateVersionActivity extends BaseActivity implements ServiceConnection {
    /**
     * Calling toString on a Class yields "class " followed by the fully qualified name, and that
     * text is the log tag.
     */
    static final String TAG = DeviceUpdateVersionActivity.class.toString();
    @BindView(R.id.tvdrivername)
    TextView tvdrivername;
    @BindView(R.id.tvdriverVersions)
    TextView tvdriverVersions;
    @BindView(R.id.tv_new_versions)
    TextView tvNewVersions;
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.tv_tips)
    TextView tvTips;
    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    /**
     * Set in onServiceConnected and cleared in onDestroy, so delayed runnables and the handler
     * check it for null before sending.
     */
    BluetoothLeService bleService;
    /**
     * Refreshed from the service on resume, on service connect, on device info replies and after a
     * successful update.
     */
    BleDevice bleDevice;
    /**
     * Holds the server version only when checkVersion found it newer than the device's. While it
     * is empty, the button runs a version check instead of a download, and download progress is
     * ignored.
     */
    String newVersion = null;
    /**
     * Set by onDownloadComplete. sendDrviceUpdate stops with updatedata_lost when it is null.
     */
    File versionFile = null;
    /**
     * True from the moment the device accepts the overall CRC until a final status, a disconnect
     * or a reconnect. The handler drops its messages while this is false.
     */
    boolean isUpdateing = false;
    boolean isUpdateFileing = false;//发送升级文件时不允许退出
    /**
     * what codes for updateHandlerOutTime; outTime is in milliseconds.
     */
    final int OUTTIME = 1000;
    final int CHECK_UPDATED = 1001;//检查升级状态
    final int outTime = 60 * 1000;//60秒 超时
    private AlertDialog outTimeAlert = null;
    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, so
     * these messages are handled on the UI thread and may touch views.
     */
    private Handler updateHandlerOutTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that fire after success or failure have cleared isUpdateing are ignored, so
            // a late timeout does not show an alert.
            if (!isUpdateing)
                return;
            if (msg.what == OUTTIME) {
                // Posted 60 s after the CRC is accepted. It only shows a dialog and leaves both
                // flags as they are.
                outTimeAlert = new AlertDialog.Builder(DeviceUpdateVersionActivity.this).setMessage(R.string.upgrade_timeout).setPositiveButton(R.string.str_button_ok, null).show();
            } else if (msg.what == CHECK_UPDATED && bleService != null) {
                try {
                    // Sent once, 5 s after the CRC is accepted. The reply arrives as
                    // CMD_SET_UPDATE_STATUS in mGattUpdateReceiver.
                    bleService.sendData(BLECommand.getDrviceUpdataStatus());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    AppHardwareUpdateManager updateManager;
    /**
     * Every callback hops to the UI thread through runOnUiThread before changing widgets, so the
     * manager may call it from any thread.
     */
    AppHardwareUpdateManager.AppHardwareUpdateListener updateListener = new AppHardwareUpdateManager.AppHardwareUpdateListener() {

        @Override
        public void onProgress(final int progress) {
            // During a version check newVersion is still empty, so only download progress moves
            // the bar.
            if (TextUtils.isEmpty(newVersion))
                return;
            runOnUiThread(new Runnable() {
                public void run() {
                    updateProgressBar(progress);
                }
            });
        }

        @Override
        public void onSrarted() {
            runOnUiThread(new Runnable() {
                public void run() {
                    tvTips.setText(R.string.now_connectservice);
                }
            });
        }

        @Override
        public void onConnected(final boolean isConnected) {
            runOnUiThread(new Runnable() {
                public void run() {
                    tvTips.setText(isConnected ? getString(R.string.servers_progress) : getString(R.string.unable_connect));
                    // The button is re-enabled only when the connection fails, which lets the user
                    // retry.
                    button.setEnabled(!isConnected);
                }
            });
        }

        @Override
        public void onIdentification(final boolean idResult, final boolean sysBusy) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!idResult) {
                        tvTips.setText(sysBusy ? getString(R.string.service_exception) : getString(R.string.Instrument_unauthorized));
                        // idResult is false in this branch, so this always enables the button for
                        // a retry.
                        button.setEnabled(!idResult);

                    } else {
                        // An empty newVersion means the manager is in the version-check step;
                        // otherwise it is downloading.
                        if (TextUtils.isEmpty(newVersion)) {
                            tvTips.setText(R.string.getting_version);
                        } else {
                            tvTips.setText(R.string.devices_being_upgraded);
                        }
                    }
                }
            });
        }

        @Override
        public void onVersions(final String versions) {
            runOnUiThread(new Runnable() {
                public void run() {
                    button.setEnabled(true);
                    if (!TextUtils.isEmpty(versions)) {

                        // Shows the version without its revision suffix, e.g. "13.3Q" is shown as
                        // "V13.3".
                        tvNewVersions.setText("V" + versionSubstring(versions));
                        tvTips.setText(R.string.getversion_successfully);
                        // Only a newer version is stored in newVersion, so the next click
                        // downloads it. An equal or older one disables the button.
                        if (checkVersion(versions)) {
                            tvTips.setText(R.string.find_newversion);
                            button.setText(R.string.start_update);
                            newVersion = versions;
                        } else {
                            tvTips.setText(R.string.latest_version);
                            button.setEnabled(false);
                            button.setText(R.string.start_update);
                        }
                    } else {
                        // An empty version string from the server means no update is available.
                        tvNewVersions.setText(R.string.notfind_update);
                        tvTips.setText("");
                    }
                }
            });
        }

        @Override
        public void onDownloadComplete(final File file) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // A null file means the download failed; the button is re-enabled so the user
                    // can start again.
                    if (file != null) {
                        versionFile = file;
                        button.setEnabled(false);
                        tvTips.setText(R.string.devices_being_upgraded);
                        // Starts the BLE transfer chain; the rest is driven by replies in
                        // mGattUpdateReceiver.
                        startDrviceUpdate();

                    } else {
                        button.setEnabled(true);
                        tvTips.setText(R.string.update_failed);
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_update_version);
        ButterKnife.bind(this);
        // The button stays disabled until init finds a device.
        button.setEnabled(false);
        tvTips.setText("");
        init();
        Intent intent = new Intent(this, BluetoothLeService.class);
        // Binding is asynchronous. Until onServiceConnected runs, bleService is null and
        // checkBleconnect in onResume returns false without prompting.
        bindService(intent, this, Context.BIND_AUTO_CREATE);
        // Unregistered in onDestroy; all device replies for this screen arrive through this
        // receiver.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    /**
     * Resets the labels and progress to placeholders. It is called at creation, on service connect
     * and on each device-info reply, so it must be harmless to repeat.
     */
    private void init() {
        frameLayout.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        tvProgress.setText("0%");
        tvdrivername.setText(R.string.connection_display);
        tvdriverVersions.setText(R.string.connection_display);
        tvNewVersions.setText(R.string.dont_know);
        // With no device, the screen keeps its placeholders and the button stays disabled.
        if (bleDevice == null) {
            return;
        }
        button.setEnabled(true);
        tvdrivername.setText(bleDevice.getDeviceName());
        tvdriverVersions.setText(bleDevice.getVersions());
        if (versionFile != null && versionFile.exists()) {
            button.setText(R.string.start_update);
            button.setEnabled(true);
        }
    }

    /**
     * 监控蓝牙通讯相关状态，用来监听各项指令是否执行以及状态信息
     */
    private IntentFilter makeGattUpdateIntentFilter() {
        // Exactly the four actions that mGattUpdateReceiver branches on.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evlarix.ble.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.evlarix.ble.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.evlarix.ble.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.evlarix.ble.ACTION_GATT_SERVICES_DISCOVERED");
        return intentFilter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onServiceConnected runs the same check for the first bind, when bleService was still
        // null here.
        checkBleconnect();
    }

    /**
     * 如果蓝牙没连接，就去连接蓝牙
     *
     * @return 蓝牙是否已连接
     */
    private boolean checkBleconnect() {
        if (bleService == null)
            return false;
        // Re-read on each call, because the device may have been connected or replaced on another
        // screen.
        bleDevice = bleService.getBleDevice();
        // A missing or unconnected device gets a dialog that can open DeviceManagerActivity; on
        // return, onResume runs this check again.
        if (bleDevice == null || !bleDevice.isDeviceConectioned()) {
            new AlertDialog.Builder(this).setMessage(R.string.ble_notconnect)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ble_toconnect, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.putExtra("CONECTION_ACTION", true);//在连接蓝牙建立过度界面
                            intent.setClass(DeviceUpdateVersionActivity.this, DeviceManagerActivity.class);//去连接蓝牙
                            startActivityForResult(intent, 1000);
                        }
                    }).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * 更新升级进度条
     *
     * @param progress 进度百分比
     */
    private void updateProgressBar(int progress) {
        // The progress area stays invisible until the first progress value arrives.
        frameLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        tvProgress.setText(progress + "%");
        FrameLayout.LayoutParams paramsTvProgress = new FrameLayout.LayoutParams(tvProgress.getLayoutParams());
        // Moves the percentage label along the bar, e.g. a measured width of 600 px at 40% gives a
        // left margin of 240. Before the bar is measured its width is 0, so the margin is 0.
        paramsTvProgress.leftMargin = (int) (progressBar.getMeasuredWidth() * (progress / 100.0F));
        tvProgress.setLayoutParams(paramsTvProgress);

    }


    @OnClick(R.id.button)
    public void onViewClicked(View view) {
        if (view.getId() == R.id.button) {
            // A new manager is built on every click, and the listener is attached before any task
            // starts so no callback is missed.
            updateManager = new AppHardwareUpdateManager(this, Common.host("203.0.113.10"), 9990);
            updateManager.setAppHardwareUpdateListener(updateListener);
            button.setEnabled(false);
            // The same button does two jobs: with no newVersion it checks for a version; with a
            // newer one it downloads.
            if (TextUtils.isEmpty(newVersion)) {
                button.setEnabled(false);
                updateManager.startCheckVersionTask(bleDevice.getChipId(), bleDevice.getModel());//检查版本
            } else if (checkVersion(newVersion)) {
                button.setEnabled(false);
                // Model "0" cannot be updated, so the download is not started and the button stays
                // disabled.
                if ("0".equalsIgnoreCase(bleDevice.getModel())) {
                    tvTips.setText(R.string.not_support_update);
                    showToast(R.string.not_support_update);
                    return;
                }
                // For example, newVersion "13.4" requests "APP_v13.4.bin".
                String binName = String.format("APP_v%s.bin", newVersion);
                updateManager.startDownloadVersionTask(bleDevice.getChipId(), newVersion, binName);//发送请求，下载文件
            }
        }
    }

    /**
     * 判断是否有新版本
     *
     * @param newVersion
     * @return
     */
    private boolean checkVersion(String newVersion) {
        // Without a device, a new version or a current version, the result is false, so nothing is
        // offered.
        if (bleDevice == null || TextUtils.isEmpty(newVersion))
            return false;
        String versions = bleDevice.getVersions();//当前版本
        if (TextUtils.isEmpty(versions))
            return false;
        // Example: current "V13.3Q" is uppercased, cut at Q to "V13.3", stripped of V to "13.3"
        // and split into ["13", "3"].
        String[] oldStrArr = versionSubstring(versions.toUpperCase()).replace("V", "").split("\\.");
        String[] newStrArr = versionSubstring(newVersion.toUpperCase()).replace("V", "").split("\\.");
        // Compares segments left to right; a segment missing from the old version counts as 0. So
        // 13.3.1 against 13.3 is true, equal versions are false, and extra old segments are never
        // read. A non-numeric segment makes parseInt throw NumberFormatException, which is not
        // caught here.
        for (int i = 0; i < newStrArr.length; i++) {
            int newNum = Integer.parseInt(newStrArr[i]);
            int oldNum = oldStrArr.length > i ? Integer.parseInt(oldStrArr[i]) : 0;
            if (newNum > oldNum)
                return true;
            if (newNum < oldNum)
                return false;
        }
        return false;
    }


    private String versionSubstring(String versionA) {
        // Letters are tried in the fixed order A, B, C, D, E, M, N, O, P, Q, and the first one
        // present cuts the string at its first occurrence. V is not in the list, so a leading V is
        // kept.
        int index = versionA.indexOf("A");
        if (index == -1) {
            index = versionA.indexOf("B");
        }
        if (index == -1) {
            index = versionA.indexOf("C");
        }
        if (index == -1) {
            index = versionA.indexOf("D");
        }
        if (index == -1) {
            index = versionA.indexOf("E");
        }
        if (index == -1) {
            index = versionA.indexOf("M");//版本处理
        }
        if (index == -1) {
            index = versionA.indexOf("N");//版本处理
        }
        if (index == -1) {
            index = versionA.indexOf("O");//版本处理
        }
        if (index == -1) {
            index = versionA.indexOf("P");//版本处理
        }
        if (index == -1) {
            index = versionA.indexOf("Q");//版本处理
        }
        // A string containing none of the letters is returned unchanged.
        if (index == -1) {
            return versionA;
        }
        //13.3Q  舍弃掉Q以后的改版说明
        versionA = versionA.substring(0, index);
        return versionA;
    }


    //发送升级相关信息
    double total = 0;
    int sendTotal = 0;//已发送的数据长度
    /**
     * Chunk buffer. A full read sends all 200 bytes as one packet.
     */
    byte[] sendDatas = new byte[200];
    /**
     * Length of the last chunk read. A retry resends it, and an acknowledgment adds it to
     * sendTotal.
     */
    int read = 0;
    /**
     * Starting value of the running CRC16; it is folded with each chunk and finalized at end of
     * file.
     */
    int allCRC = 0xFFFF;
    int restCount = 0;//重复发送次数

    /**
     * 开始发送升级信息
     */
    private void startDrviceUpdate() {
        // Only sends the start command. The device's status reply of 1, while isUpdateFileing is
        // true, makes the receiver send the first chunk.
        try {
            tvTips.setText(R.string.start_hardware_update);
            isUpdateFileing = true;
            bleService.sendData(BLECommand.startDrviceUpdate());//下发校验MD5指令
        } catch (IOException e) {
            e.printStackTrace();
            isUpdateFileing = false;
            tvTips.setText(R.string.update_failed);
        }
    }

    /**
     * Open only while chunks are being sent. When it is null, the next sendDrviceUpdate call
     * reopens the file and resets all transfer counters.
     */
    FileInputStream versionFileStream = null;

    /**
     * 发送升级数据
     *
     * @param isRetry 是否需要重发
     */
    private void sendDrviceUpdate(boolean isRetry) {

        if (versionFile == null) {
            tvTips.setText(R.string.updatedata_lost);
            isUpdateFileing = false;
            return;
        }
        try {
            // After the same chunk has been retried more than three times (restCount reaches 4),
            // the transfer stops and the stream is closed, so a later start begins at the top of
            // the file.
            if (restCount > 3) {
                showToast(R.string.device_again);
                tvTips.setText(R.string.device_again);
                versionFileStream.close();
                versionFileStream = null;
                return;
            }
            // First call of a transfer: reset the counters and open the file.
            if (versionFileStream == null) {
                restCount = 0;
                read = 0;//记录上一次读取的内容长度
                allCRC = 0xFFFF;//已计算的CRC16校验码。更新文件分包传输时的临时校验CRC码
                sendDatas = new byte[200];//每次发送数据的缓存数组。默认为200byte,在进行CRC校验时要用到
                sendTotal = 0;//累计发送出去的字节数
                total = versionFile.length();//升级文件总长度
                versionFileStream = new FileInputStream(versionFile);
                tvTips.setText(R.string.start_hardware_update);
                isUpdateFileing = true;
            }
            //(sendTotal/total) *100%
            tvTips.setText(R.string.devices_being_upgraded);
            // For example, 1000 of 4000 bytes gives 25. For an empty file, 0 / 0.0 is NaN, which
            // the int cast turns into 0.
            updateProgressBar((int) (sendTotal / total * 100));
            // A retry keeps the previous buffer and read value and only counts the attempt.
            if (!isRetry)
                read = versionFileStream.read(sendDatas);//读取文件
            else
                restCount++;
            // At end of file the CRC is finalized and sent; the device answers with
            // CMD_UPDATE_DATA_CRC.
            if (read == -1) {//读取完成所有字节
                versionFileStream.close();
                versionFileStream = null;
                allCRC = BLECommand.getDispersetAllCRC16(allCRC);//获得所有数据的CRC；
                DebugLog.d(TAG, "发送所有数据CRC=" + allCRC);
                bleService.sendData(BLECommand.sendDrviceUpdataDataCRC(BLECommand.shortToBytesL((short) allCRC)));
                return;
            } else if (read < sendDatas.length) {
                byte[] sendByte = new byte[read];
                System.arraycopy(sendDatas, 0, sendByte, 0, read);
                // The CRC is folded only on the first send of a chunk, so a retry does not count
                // the same bytes twice.
                if (!isRetry)
                    allCRC = BLECommand.dispersetCRC16(allCRC, sendByte, read);
                // sendTotal is the offset of this chunk within the file.
                bleService.sendData(BLECommand.sendDrviceUpdataData(sendTotal, sendByte));//在总字节里面的位置
                return;
            }

            if (!isRetry)
                allCRC = BLECommand.dispersetCRC16(allCRC, sendDatas, read);
            // Full chunk: the whole 200-byte buffer is sent at offset sendTotal.
            bleService.sendData(BLECommand.sendDrviceUpdataData(sendTotal, sendDatas));

        } catch (IOException e) {
            e.printStackTrace();
            isUpdateFileing = false;
            tvTips.setText(R.string.update_failed);
        }
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The LocalBinder cast holds only for a service running in this process.
        bleService = ((BluetoothLeService.LocalBinder) service).getService();
        if (bleService != null) {
            bleDevice = bleService.getBleDevice();
        }
        // Runs after bleDevice is read, so the labels show the connected device.
        init();//蓝牙连接后初始化数据
        if (bleDevice != null) {
            try {
                // Its reply (CMD_DEVICE_INFO) leads to the chip-ID request and enables the button.
                bleService.sendData(BLECommand.getDrviceInfo());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            checkBleconnect();
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mGattUpdateReceiver);
        unbindService(this);
        // Pending delayed runnables still run after this, but they find bleService null and send
        // nothing.
        bleService = null;
        // Dropping pending status checks and timeouts keeps the handler from showing dialogs for a
        // destroyed activity.
        updateHandlerOutTime.removeMessages(OUTTIME);
        updateHandlerOutTime.removeMessages(CHECK_UPDATED);
        if (updateManager != null)
            updateManager.close();

        if (versionFileStream != null) {
            try {
                versionFileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        // Confirming clears the current flag and calls finish again. That re-runs these checks, so
        // a second flag still set asks again before the activity closes.
        if (isUpdateFileing) {
            new AlertDialog.Builder(this).setMessage(R.string.want_to_exit).setNegativeButton(getString(R.string.continue_to_upgrade), null).setPositiveButton(getString(R.string.esc), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isUpdateFileing = false;
                    finish();
                }
            }).show();

        } else if (isUpdateing) {
            new AlertDialog.Builder(this).setMessage(R.string.want_to_exit2).setNegativeButton(getString(R.string.continue_to_upgrade), null).setPositiveButton(getString(R.string.esc), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isUpdateing = false;
                    finish();
                }
            }).show();
        } else {
            super.finish();
        }
    }

    /**
     * Called after a successful update. versionFile keeps its reference, but exists() then returns
     * false, so init no longer offers it.
     */
    public void deleteUpdateFileData() {
        if (versionFile == null) {
            return;
        }

        try {
            if (versionFile != null) {
                versionFile.delete();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    protected IBasePresenter createPresenter() {
        return null;
    }

    /**
     * 处理蓝牙通过广播反馈的各项信息
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction(); //获取跳转过来的Action并处理
            // A new connection resets both flags and the stream reference, so the next transfer
            // restarts from the first byte.
            if ("com.evlarix.ble.ACTION_GATT_CONNECTED".equals(action)) {//连接成功
                showToast(R.string.bluetooth_connected);
                isUpdateFileing = false;
                isUpdateing = false;
                versionFileStream = null;
            } else if ("com.evlarix.ble.ACTION_GATT_DISCONNECTED".equals(action)) {//连接断开
                // Closing the stream on disconnect ends the transfer; a later start reopens the
                // file from the beginning.
                isUpdateFileing = false;
                isUpdateing = false;
                tvTips.setText(R.string.bluetooth_notconnected);
                if (versionFileStream != null) {
                    try {
                        versionFileStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                versionFileStream = null;
                showToast(R.string.bluetooth_notconnected);
            } else if ("com.evlarix.ble.ACTION_DATA_AVAILABLE".equals(action)) {//返回数据

                // CMD_BLE tells which command this reply answers; 0 is used when the extra is
                // missing.
                short cmdId = intent.getShortExtra("CMD_BLE", (short) 0);
                // Device info: model "0" asks the user to restart the device and stops here.
                // Otherwise the chip ID is requested next.
                if (cmdId == BLECommand.CMD_DEVICE_INFO) {//设备信息
                    if (bleService != null) {
                        bleDevice = bleService.getBleDevice();
                        if (bleDevice != null && "0".equals(bleDevice.getModel())) {
                            new AlertDialog.Builder(getViewContext()).setMessage(R.string.restart_the_device).setPositiveButton(R.string.str_button_ok, null).show();
                            return;
                        }
                        tvTips.setText("");
                        try {
                            bleService.sendData(BLECommand.getDrviceChipId());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    init();
                } else if (cmdId == BLECommand.CMD_CHIP_ID) {//芯片ID
                    // The chip ID is needed for both the version check and the download, so the
                    // button is enabled only once one has arrived.
                    String id = intent.getStringExtra("com.evlarix.ble.EXTRA_DATA");
                    if (id != null) {
                        bleDevice.setChipId(id);
                    }
                    button.setEnabled(id != null);

                } else if (cmdId == BLECommand.CMD_SET_UPDATE_STATUS) {//MD5校验及升级状态
                    // Status codes: 1 means ready for data (after the start command), 0 means the
                    // update finished, -1 means failure. A missing extra reads as -1.
                    short md5 = intent.getShortExtra("com.evlarix.ble.EXTRA_DATA", (short) -1);
                    System.out.println(md5);
                    // Acted on only during the sending phase. versionFileStream is null here, so
                    // sendDrviceUpdate opens the file and sends the first chunk.
                    if (md5 == 1 && isUpdateFileing) {
                        tvTips.setText(R.string.devices_being_upgraded);
                        isUpdateFileing = true;
                        sendDrviceUpdate(false);
                    } else if (md5 == 0 && isUpdateing) {//升级成功，移除超时的handler
                        isUpdateing = false;
                        isUpdateFileing = false;
                        tvTips.setText(R.string.update_successfully);
                        deleteUpdateFileData();
                        button.setEnabled(false);
                        //重新获取版本号等信息
                        if (bleService != null) {
                            bleDevice = bleService.getBleDevice();
                            updateHandlerOutTime.removeMessages(OUTTIME);
                            updateHandlerOutTime.removeMessages(CHECK_UPDATED);
                            //升级成功后，延迟5秒，获取版本号
                            Handler handler = new Handler();
                            Runnable runnable = new Runnable() {
                                public void run() {
                                    try {
                                        if (bleService != null)
                                            bleService.sendData(BLECommand.getDrviceInfo());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            handler.postDelayed(runnable, 5000);
                        }
                    } else if (md5 == -1) {//md5 校验失败
                        isUpdateing = false;
                        isUpdateFileing = false;
                        tvTips.setText(R.string.update_failed);
                    }
                } else if (cmdId == BLECommand.CMD_UPDATE_DATA) {//检查数据块返回值
                    // An acknowledgment of 0 resends the same chunk. Any other value advances
                    // sendTotal by the chunk length and sends the next one.
                    if (intent.getShortExtra("com.evlarix.ble.EXTRA_DATA", (short) 0) == 0) {
                        sendDrviceUpdate(true);//资源错误需要重发
                    } else {
                        restCount = 0;
                        sendTotal += read;
                        sendDrviceUpdate(false);//接着发送
                    }
                    //若收到的是0，则为资源错误。此时本次发送的数据包需要重新发送
                } else if (cmdId == BLECommand.CMD_UPDATE_DATA_CRC) {//发送数据CRC
                    // 1 means the device accepted the whole file. A status check is posted for 5 s
                    // later and a timeout alert for 60 s later.
                    if (intent.getShortExtra("com.evlarix.ble.EXTRA_DATA", (short) 0) == 1) {
                        isUpdateFileing = false;
                        isUpdateing = true;
                        tvTips.setText(R.string.devices_being_upgraded);
                        updateHandlerOutTime.sendEmptyMessageDelayed(CHECK_UPDATED, 5000);//发送状态查询
                        updateHandlerOutTime.sendEmptyMessageDelayed(OUTTIME, outTime);//延时机制
                    } else {
                        tvTips.setText(R.string.failed_upgrade_file_validation);
                        isUpdateFileing = false;
                        isUpdateing = false;
                    }

                }
            } else if ("com.evlarix.ble.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {//服务和特征值
                // Device info is requested 500 ms after services are discovered. The runnable
                // skips the send if the activity has cleared bleService by then.
                tvTips.setText(R.string.bluetooth_device_information);
                Handler h = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            if (bleService != null)
                                bleService.sendData(BLECommand.getDrviceInfo());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };
                h.postDelayed(r, 500);
            }
        }
    };
}
