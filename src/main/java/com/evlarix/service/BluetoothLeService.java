/*
 * Runs a bound Android service that keeps one GATT connection to a BLE device, writes command
 * packets to a single characteristic and turns the device's notifications into broadcast intents.
 * Callers bind through LocalBinder, call connect with an address, and wait for the connected and
 * services-discovered broadcasts. Service discovery stores the characteristic in target_chara and
 * enables its notifications, after which sendData can write. Replies arrive through
 * onCharacteristicChanged, are reassembled by receiveData when split across notifications, and are
 * decoded in decodeBleData, which routes GET replies by lastSendBleCmd, the command most recently
 * written by sendData. A disconnect closes the gatt and clears the connection state.
 */
package com.evlarix.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.evlarix.entity.BleDevice;
import com.evlarix.utils.DebugLog;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 * 
 */
public class BluetoothLeService extends Service {
	private final static String TAG = BluetoothLeService.class.getSimpleName();
	//扫描特征
	public final static UUID SCAN_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

	/**
	 * The service looked up in onServicesDiscovered; its CHAR_UUID characteristic is both written
	 * by sendData and subscribed to for notifications.
	 */
	private final static UUID SERVICE_UUID = UUID
			.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	private final static UUID CHAR_UUID = UUID
			.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

	/**
	 * Replaced by a new instance on every connection state change and set to null on disconnect;
	 * decodeBleData fills in the device id, version, model, battery and chip id as replies arrive.
	 */
	private BleDevice bleDevice;
	public BleDevice getBleDevice() {
		return bleDevice;
	}
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set by connect and cleared by close or the disconnect callback; the read, write and RSSI
	 * helpers return early while it is null.
	 */
	private BluetoothGatt mBluetoothGatt;
    /**
     * ACTION_DATA_AVAILABLE carries the command code in EXTRA_CMD_BLE and the value in EXTRA_DATA,
     * or in EXTRA_DATA_BOOLE for booleans.
     */
    public static final String ACTION_GATT_CONNECTED = "com.evlarix.ble.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.evlarix.ble.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.evlarix.ble.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE  = "com.evlarix.ble.ACTION_DATA_AVAILABLE";
	public static final String ACTION_CONNECTING_FAIL  = "com.evlarix.ble.ACTION_CONNECTING_FAIL";
    public final static String EXTRA_DATA = "com.evlarix.ble.EXTRA_DATA";
	public final static String EXTRA_DATA_BOOLE  = "com.evlarix.ble.EXTRA_DATA_BOOLE";

	public final static String EXTRA_CMD_BLE = "CMD_BLE";

    private BluetoothDevice mDevice = null ;

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
	/**
	 * Set to connecting by connect, and to connected or disconnected by the GATT callback.
	 */
	private int mConnectionState = STATE_DISCONNECTED;
	/**
	 * Stays null until services are discovered, so sendData returns false before then and again
	 * after a disconnect.
	 */
	private BluetoothGattCharacteristic target_chara = null;
	
	/**
	 * If the manager or adapter cannot be obtained, mBluetoothAdapter stays null and connect plus
	 * the read, write and RSSI helpers all return early.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		initialize();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Every client gets the same LocalBinder and through it this one service instance.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent paramIntent) {
		return super.onUnbind(paramIntent);
	}
	// 存储最后一个发送的命令
	private short lastSendBleCmd = 0;
	//ble连接 绑定
	private final IBinder mBinder = new LocalBinder();
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}
	
	/**
	 * Receives all GATT events for the connection opened in connect: state changes start
	 * discovery, discovery picks the characteristic, and notifications feed receiveData.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			// A fresh BleDevice marked not connected is built before the branch, so an id, version
			// or chip id stored on the previous instance is dropped on every state change.
			bleDevice = new BleDevice(gatt.getDevice().getName(),gatt.getDevice().getAddress(),false);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mDevice = gatt.getDevice();
				Log.i(TAG, "BleDevice CONNECTED");
				bleDevice.setDeviceConectioned(true);
				mConnectionState = STATE_CONNECTED;
				broadcastUpdate(ACTION_GATT_CONNECTED);
				// Discovery starts right after the connected broadcast; nothing can be sent until
				// onServicesDiscovered sets target_chara.
				mBluetoothGatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// The gatt is closed rather than kept for reconnecting, so a later connect to the
				// same address finds mBluetoothGatt null and opens a new connection. Resetting
				// tempBytes and lackCount stops a half-built packet from being completed with the
				// next connection's bytes.
				if (gatt != null)
					gatt.close();
				mConnectionState = STATE_DISCONNECTED;
				mBluetoothGatt = null;
				target_chara = null;
				tempBytes = null;
				lackCount = 0;
				bleDevice = null;
				mDevice = null;
				Log.i(TAG, "BleDevice DISCONNECTED");
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.bluetooth.BluetoothGattCallback#onServicesDiscovered(
		 * android.bluetooth.BluetoothGatt, int)
		 */
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				System.out.println("BroadcastReceiver :device SERVICES_DISCOVERED");
				Log.i(TAG, "--onServicesDiscovered called--");

				BluetoothGattService service = gatt.getService(SERVICE_UUID);
				BluetoothGattCharacteristic characteristic = null;
				if (service != null) {
					characteristic = service.getCharacteristic(CHAR_UUID);
					if (characteristic == null) {
						return;
					}
					target_chara = characteristic;
					// Enabling notification locally only routes incoming notifications to this
					// callback; the device itself is told by writing the enable value into each
					// descriptor of the characteristic below.
					boolean isEnableNotification = gatt.setCharacteristicNotification(characteristic, true);// 设置关注通知
					DebugLog.d(TAG, "setCharacteristicNotification = " + isEnableNotification);
					List<BluetoothGattDescriptor> descriptorList = characteristic
							.getDescriptors();
					if (descriptorList != null && descriptorList.size() > 0) {
						for (BluetoothGattDescriptor descriptor : descriptorList) {
							descriptor
									.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							gatt.writeDescriptor(descriptor);
						}
					}
				}

				// This is also broadcast when the service is missing, and target_chara then keeps
				// its previous value (null after a disconnect). A missing characteristic returns
				// above without broadcasting.
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		// Read results are only logged and never broadcast; callers get replies through
		// notifications instead.
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				DebugLog.i(TAG, "--onCharacteristicRead called--");
				DebugLog.i(TAG, "onCharacteristicRead="
						+ characteristic.getValue().toString());
			}

		}
		// The reassembly state lives in the callback object, so it is shared by every connection
		// made through mGattCallback; it is cleared on disconnect.
		byte [] tempBytes = null;
		// Bytes still missing from tempBytes; zero means no packet is being assembled.
		int lackCount = 0;
		// Each notification's value goes to receiveData, which decodes it directly or buffers it
		// until a full packet has arrived.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			DebugLog.e(TAG, "onCharacteristicChanged");
			if (characteristic != null) {
				DebugLog.i(TAG, "onCharacteristicChanged="
						+ characteristic.getValue().length);
               receiveData(characteristic.getValue());
			}

		}
		// Reassembles a packet that arrives split over several notifications
		private void receiveData(byte [] data){
			// A chunk whose header reports a total size larger than itself starts a new packet; a
			// chunk reporting size 0 fills the gap of a packet in progress; anything else is
			// decoded as it stands.
			if(data==null) return;
			int allSize  = BLECommand.getDataAllSize(data);
			// Example: total size 20 from a 12-byte notification allocates 20 bytes, copies 12 and
			// leaves lackCount 8. A new starting chunk replaces tempBytes, dropping any
			// half-filled packet.
			if(allSize>0 && allSize>data.length){
				tempBytes = new byte[allSize];
				lackCount = allSize-data.length;
				System.arraycopy(data, 0, tempBytes, 0, data.length);
			}else if(lackCount>0 && allSize==0 && tempBytes!=null && data.length>0 ){
				// The gap begins after the bytes already held: with a 20-byte buffer and lackCount
				// 8, copying starts at index 12.
				int start = tempBytes.length - lackCount;
				int copySize = data.length;
				int nextSize = 0;
				// A chunk longer than the gap also carries the start of the next packet: 11 bytes
				// with lackCount 8 copies 8 and leaves nextSize 3 for the recursive call.
				if(data.length>lackCount){
					copySize = lackCount;
					nextSize = data.length-lackCount;
				}
				System.arraycopy(data, 0, tempBytes, start, copySize);
				lackCount -= copySize;
				// The packet is decoded only once full, and the buffer is reset before recursing
				// so the leftover bytes are treated as a fresh chunk.
				if(lackCount==0){
					decodeBleData(tempBytes);
					lackCount = 0;
					tempBytes = null;
					if(nextSize>0){
						byte [] newBytes = new byte[nextSize];
						System.arraycopy(data, data.length-nextSize , newBytes, 0,nextSize);
						receiveData(newBytes);
					}
				}
			}else{
				// Reached by complete single-notification packets and by chunks that arrive while
				// no packet is being assembled.
				decodeBleData(data);
			}

		}

		// Only logged; sendData already counted the write as sent once the stack accepted it, and
		// this result does not change lastSendBleCmd.
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.w(TAG, "--onCharacteristicWrite--: "
					+ ((status == BluetoothGatt.GATT_SUCCESS) ? "成功" : "失败"));
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			Log.w(TAG, "----onDescriptorRead status: " + status);
			byte[] value = descriptor.getValue();
			if (value != null) {
				Log.w(TAG, "----onDescriptorRead value: " + new String(value));
			}
		}

		// Results of the notification-enable writes are logged here only, so callers are not told
		// when one fails.
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			Log.w(TAG, "--onDescriptorWrite--: "
					+ ((status == BluetoothGatt.GATT_SUCCESS) ? "成功" : "失败"));
		}

		// Completes readRssi; the RSSI is broadcast as an int EXTRA_DATA without EXTRA_CMD_BLE,
		// whatever the status.
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			Log.w(TAG, "--onReadRemoteRssi--: " + status);
			broadcastUpdate(ACTION_DATA_AVAILABLE, rssi);

		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			Log.w(TAG, "--onReliableWriteCompleted--: " + status);
		}
	};

	private void decodeBleData(byte[] value) {
		// Packets shorter than 7 bytes are ignored without logging.
		if(value==null || value.length<7) return;
		// decodeBCommand splits the packet into function code, command code and payload; the
		// function picks the branch, then the command or lastSendBleCmd picks how the payload is
		// converted. Any exception, such as a payload too short for an index, is caught so one bad
		// packet does not escape the callback.
		try{
			StringBuffer b = new StringBuffer();
			for (int j = 0; j < value.length; j++) {
				b.append(String.format("%x ", value[j]));
			}

			DebugLog.i("decodeBleData", b.toString());
			BLECommand comm = BLECommand.decodeBCommand(value);
			if(comm==null) return;
			// GET replies are handled only with command 0, so the request they answer comes from
			// lastSendBleCmd, which each branch clears so a later reply is not matched to the same
			// request.
			if(comm.getFunc()==BLECommand.FUNC_GET){
				if (comm.getCmd() == 0) {
					// Reply to the last command that was sent
					if(lastSendBleCmd==BLECommand.CMD_DEVICE_ID){
						lastSendBleCmd = 0;
						short wrkmode = (short)BLECommand.bytesToShort( comm.getData());
						bleDevice.setDeviceId(wrkmode);
						broadcastUpdate(ACTION_DATA_AVAILABLE,BLECommand.CMD_DEVICE_ID,wrkmode);
					}else if(lastSendBleCmd==BLECommand.CMD_DEVICE_INFO){
						lastSendBleCmd = 0;
						byte[] data = comm.getData();
						String type;
						// A zero model byte resends the info request: tryDriverInfo reaches 1, 2
						// and 3 with a resend each; the fourth zero reply falls through with model
						// "0" and resets the counter. The early return relies on an accepted
						// resend having set lastSendBleCmd back to CMD_DEVICE_INFO.
						if(data[4]==0){
							type = "0";
							tryDriverInfo++;
							if(tryDriverInfo <=3){
								sendData(BLECommand.getDrviceInfo());
								DebugLog.i(TAG,"尝试重新读取设备信息"+tryDriverInfo);
								return;
							}
						}else
							type = String.valueOf((char)data[4]);
						tryDriverInfo = 0;
						if(bleDevice!=null){
							bleDevice.setVersions(String.valueOf(new char[]{(char)data[0],(char)data[1],(char)data[2],(char)data[3]}));
							bleDevice.setModel(type);
							bleDevice.setDeviceBattery(data[5]);
						}
						broadcastUpdate(ACTION_DATA_AVAILABLE,BLECommand.CMD_DEVICE_INFO,data[5]+" " +(char)data[0]+(char)data[1]+(char)data[2]+(char)data[3]+" "+type);
					}else if(lastSendBleCmd==BLECommand.CMD_SET_UPDATE_STATUS){
						lastSendBleCmd = 0;
						broadcastUpdate(ACTION_DATA_AVAILABLE,BLECommand.CMD_SET_UPDATE_STATUS,(short)BLECommand.bytesToShort( comm.getData()));
					}else if(lastSendBleCmd==BLECommand.CMD_DEVICE_PARAM){
						lastSendBleCmd = 0;
						broadcastUpdate(ACTION_DATA_AVAILABLE,BLECommand.CMD_DEVICE_PARAM,comm.getData());
					}else if(lastSendBleCmd==BLECommand.CMD_AD_BASE){
						lastSendBleCmd = 0;
						broadcastUpdate(ACTION_DATA_AVAILABLE,BLECommand.CMD_AD_BASE,BLECommand.unsigned4BytesToInt(comm.getData(), 0));
					}else if(lastSendBleCmd==BLECommand.CMD_AD_BASE_VALUE){
						lastSendBleCmd = 0;
						broadcastUpdate(ACTION_DATA_AVAILABLE,BLECommand.CMD_AD_BASE_VALUE,BLECommand.unsigned4BytesToInt(comm.getData(), 0));
					} else if(lastSendBleCmd==BLECommand.CMD_CHIP_ID){
						lastSendBleCmd = 0;
						byte[] data = comm.getData();
						StringBuffer buffer = new StringBuffer();
						for(int i=0;i<data.length;i++){
							buffer.append((char)data[i]);
						}
						bleDevice.setChipId(buffer.toString());
						broadcastUpdate(ACTION_DATA_AVAILABLE,BLECommand.CMD_CHIP_ID,buffer.toString());
					}else{
						lastSendBleCmd = 0;
					}
				}
			}else if(comm.getFunc()==BLECommand.FUNC_INPOUT){
				// The payload is read as consecutive 4-byte floats in ByteBuffer's default
				// big-endian order and joined with tabs at three decimals, e.g. 1.5 and 2.25 give
				// "1.500\t2.250"; a length not divisible by 4 makes the last getFloat throw and
				// the catch drops the packet.
				if (comm.getCmd() == 0) {
					lastSendBleCmd = 0;
					byte[] data = comm.getData();
					ByteBuffer buff = ByteBuffer.wrap(data);
					StringBuffer sb = new StringBuffer();
					for (int j = 0; j < data.length; j += 4) {
						float time = buff.getFloat(j);
						if (j > 0)
							sb.append("\t");
						sb.append(String.format("%.3f", time));
					}
					broadcastUpdate(ACTION_DATA_AVAILABLE, BLECommand.CMD_CHARDATA,sb.toString());
				}else{
					lastSendBleCmd = 0;
				}
			}else if(comm.getFunc()==BLECommand.FUNC_SET){
				// SET replies echo their command code, so they are matched by getCmd rather than
				// by lastSendBleCmd.
				if(comm.getCmd()==BLECommand.CMD_DEVICE_ID){
					lastSendBleCmd = 0;
					short wrkmode = (short)BLECommand.bytesToShort( comm.getData());
					broadcastUpdate(ACTION_DATA_AVAILABLE,BLECommand.CMD_DEVICE_ID,wrkmode);

				}else if(comm.getCmd()==BLECommand.CMD_SET_UPDATE_STATUS){
					lastSendBleCmd = 0;
					short wrkmode = (short)BLECommand.bytesToShort( comm.getData());
					broadcastUpdate(ACTION_DATA_AVAILABLE,BLECommand.CMD_SET_UPDATE_STATUS,wrkmode);
				} else if (comm.getCmd() == BLECommand.CMD_UPDATE_DATA) {
					lastSendBleCmd = 0;
					ByteBuffer buff = ByteBuffer.wrap(comm.getData());
					buff.getInt(0);
					buff.getShort(4);
					// Byte 6 of the payload is broadcast as the update state.
					short state = buff.get(6);
					broadcastUpdate(ACTION_DATA_AVAILABLE, BLECommand.CMD_UPDATE_DATA,state);

				} else if (comm.getCmd() == BLECommand.CMD_UPDATE_DATA_CRC) {
					lastSendBleCmd = 0;
					short wrkmode = (short)BLECommand.bytesToShort(comm.getData());
					broadcastUpdate(ACTION_DATA_AVAILABLE, BLECommand.CMD_UPDATE_DATA_CRC,wrkmode);
				} else if(comm.getCmd()==BLECommand.CMD_DEVICE_PARAM){
					lastSendBleCmd = 0;
					short wrkmode = (short)BLECommand.bytesToShort( comm.getData());
					broadcastUpdate(ACTION_DATA_AVAILABLE,BLECommand.CMD_DEVICE_PARAM,wrkmode);
				} else if(comm.getCmd()==BLECommand.CMD_AD_BASE){
					// The acknowledgement goes out as boolean true in EXTRA_DATA_BOOLE rather than
					// as a value.
					lastSendBleCmd = 0;
					BLECommand.bytesToShort(comm.getData());
					broadcastUpdate(ACTION_DATA_AVAILABLE,BLECommand.CMD_AD_BASE,true);
				} else if(comm.getCmd()==BLECommand.CMD_PROGRESS){
					// Unlike the other SET branches, progress replies leave lastSendBleCmd
					// untouched, so a pending GET request is still matched.
					broadcastUpdate(ACTION_DATA_AVAILABLE,BLECommand.CMD_PROGRESS,BLECommand.bytesToShort(comm.getData()));
				}
			}else if(comm.getFunc()==BLECommand.FUNC_AUTH){
				// Any AUTH reply clears lastSendBleCmd, but only CMD_AUTH_PWD is broadcast.
				lastSendBleCmd = 0;
				if (comm.getCmd() == BLECommand.CMD_AUTH_PWD) {
					broadcastUpdate(ACTION_DATA_AVAILABLE,BLECommand.CMD_AUTH_PWD,(short)BLECommand.bytesToShort(comm.getData()));
				}
			}
			

		}catch (Exception ex){
			ex.printStackTrace();
		}

	}

	/**
	 * Broadcast int类型数据.
	 * 
	 * @param action
	 * @param data
	 */
	private void broadcastUpdate(final String action, int data) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DATA, data);
		sendBroadcast(intent);
	}
	/**
	 * Each overload puts the command under EXTRA_CMD_BLE and the value under EXTRA_DATA; Java
	 * overload resolution on the value's static type picks which one, so receivers must read
	 * EXTRA_DATA with the getter for that type.
	 */
	private void broadcastUpdate(final String action,short cmd, int data) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DATA, data);
		intent.putExtra(EXTRA_CMD_BLE, cmd);
		sendBroadcast(intent);
	}
	private void broadcastUpdate(final String action,short cmd, short data) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DATA, data);
		intent.putExtra(EXTRA_CMD_BLE, cmd);
		sendBroadcast(intent);
	}
	/**
	 * The only overload that uses EXTRA_DATA_BOOLE.
	 */
	private void broadcastUpdate(final String action,short cmd, boolean data) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DATA_BOOLE, data);
		intent.putExtra(EXTRA_CMD_BLE, cmd);
		sendBroadcast(intent);
	}

	/**
	 * Broadcast String类型数据.
	 * 
	 * @param action
	 * @param data
	 */
	private void broadcastUpdate(final String action, short cmd, String data) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DATA, data);
		intent.putExtra(EXTRA_CMD_BLE, cmd);
		sendBroadcast(intent);
	}

	/**
	 * Broadcast byte[]数据.
	 * 
	 * @param action
	 * @param data
	 */
	private void broadcastUpdate(final String action, short cmd, final byte[] data) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DATA, data);
		intent.putExtra(EXTRA_CMD_BLE, cmd);
		sendBroadcast(intent);
	}

	/**
	 * Broadcast double数据.
	 * 
	 * @param action
	 * @param data
	 */
	private void broadcastUpdate(final String action, short cmd, final double data) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DATA, data);
		intent.putExtra(EXTRA_CMD_BLE, cmd);
		sendBroadcast(intent);
	}
	/**
	 * Broadcast long数据.
	 *
	 * @param action
	 * @param data
	 */
	private void broadcastUpdate(final String action, short cmd, final long data) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DATA, data);
		intent.putExtra(EXTRA_CMD_BLE, cmd);
		sendBroadcast(intent);
	}

	/**
	 * Broadcast update.
	 * 
	 * @param action
	 */
	private void broadcastUpdate(final String action) {
		// Carries no extras; used for the connection and discovery state broadcasts.
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	// 初始化蓝牙适配器
	private boolean initialize() {
		// The manager is fetched once, but the adapter is read again on every call.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}
	/**
	 * Counts consecutive device-info replies with a zero model byte; reset to 0 once a reply is
	 * accepted.
	 */
	int tryDriverInfo = 0; //尝试读取版本次数
	
	/**
	 * Returns true once a connection attempt has started, not when it completes; completion
	 * arrives as ACTION_GATT_CONNECTED.
	 */
	public boolean connect(final String address) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG,
					"BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		try {
			// An existing gatt is reused only for the same address when its connect() succeeds.
			// Otherwise it is closed and a new one is opened with autoConnect false.
			if (mBluetoothGatt != null
					&& mBluetoothGatt.getDevice().getAddress().equals(address)) {
				if (mBluetoothGatt.connect()) {
					mConnectionState = STATE_CONNECTING;
					return true;
				}
			}

			// getRemoteDevice throws for a malformed address, which the catch turns into false.
			final BluetoothDevice device = mBluetoothAdapter
					.getRemoteDevice(address);
			if (device == null) {
				DebugLog.w(TAG, "Device not found.  Unable to connect.");
				return false;
			}

			DebugLog.d(TAG, "Trying to create a new connection.");
			// Dropping the previous gatt first keeps only one gatt open at a time.
			close();
			// autoConnect false makes a direct connection attempt instead of waiting for the
			// device to become available.
			mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
			mConnectionState = STATE_CONNECTING;
			DebugLog.d(TAG, "device.getBondState==" + device.getBondState());
			return true;
		} catch (Exception e) {
			DebugLog.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Only requests the disconnect; the gatt is closed and the state cleared later in
	 * onConnectionStateChange.
	 */
	public void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.disconnect();
	}

	/**
	 * Only the gatt reference is cleared here; target_chara, bleDevice and the reassembly state
	 * keep their values until the next state change or discovery.
	 */
	public void close() {
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.close();
		mBluetoothGatt = null;
	}

	/**
	 * Pass-through to the gatt; the result arrives asynchronously in onCharacteristicRead.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.readCharacteristic(characteristic);
	}
	
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}		
		mBluetoothGatt.writeCharacteristic(characteristic);
	}
	
	/**
	 * The value arrives in onReadRemoteRssi and is broadcast from there.
	 */
	public void readRssi() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.readRemoteRssi();
	}
	/**
	 * 发送数据
	 * @param value
	 * @return
	 */
	public boolean sendData(BLECommand value){
		// true means the stack accepted the write, not that the device replied; the reply is
		// matched against lastSendBleCmd in decodeBleData.
		if(value==null)return false;
		DebugLog.i(TAG, "发送命令"+value.toString());
		if (mBluetoothGatt != null && target_chara!=null) {
			target_chara.setValue(value.getData());
			short lastCmd = lastSendBleCmd;
			// lastSendBleCmd is set before writing so a reply that arrives quickly is already
			// routed to this command.
			lastSendBleCmd = value.getCmd();
			// The stack refuses a write while an earlier one is pending: the command is not sent,
			// and the earlier command stays the one its reply is routed by.
			if (!mBluetoothGatt.writeCharacteristic(target_chara)) {
				lastSendBleCmd = lastCmd;
				return false;
			}
			DebugLog.i(TAG, "发送结果：发送中");
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		// Closing releases the gatt when the service is destroyed.
		close();
		DebugLog.i(TAG,"服务onDestroy退出");
		super.onDestroy();
	}
}
