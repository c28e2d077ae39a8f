// Stand-in for the BLE geophysical instrument (GATT service ffe0 / characteristic ffe1), built on Robolectric's stock Bluetooth shadows.
package com.evlarix.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.evlarix.service.BLECommand;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * A simulated instrument. {@code new Instrument()} (or with an address and name) enables the
 * adapter and makes the device known; {@link #advertise()} reports it to the app's running LE
 * scans; the app's {@code connectGatt} gets the ffe0/ffe1 service and a connection posted to the
 * main looper. Every frame the app writes is answered (posted to the main looper) from the
 * instrument's own state, so what the app reads back is what it set or sent.
 * <p>
 * Replies: device info 0x1000 = 10 bytes {version as 4 ASCII chars e.g. "1.00", model letter,
 * battery %, 0, 0, 0, 0}; chip id 0x1024 = ASCII; AD base 0x1020 / measured AD 0x1022 = 4 bytes
 * BE; measurements (0x16, 0x20, 0x22, 0x24, 0x26) = progress pushes 0x1030 (30, 60, 100) then an
 * INPUT frame of 8 big-endian floats; firmware 0x1100/0x1102/0x1104 as in the app.
 */
public class Instrument {
    public static final String DEFAULT_NAME = "EVLARIX-01";
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHAR = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final byte ADDR = 0x01;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final String name;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    private String version = "1.00";
    private final char model = 'A';
    private int battery = 87;
    private String chipId;
    private int adBase = 1000;
    private int measurements;
    private int adReads = 0;
    private int updateStatus = 0; // GET 0x1100: 0 done/idle, 1 busy, -1 failed
    private byte[] image = new byte[0];
    private int imageLen = 0;
    private int failChunks;
    private boolean corruptNextChunk;
    private int notifySize;
    private final List<byte[]> written = new ArrayList<>();

    public Instrument() {
        this("A4:C1:38:00:00:01", DEFAULT_NAME);
    }

    /** A second instance needs another address, e.g. "A4:C1:38:00:00:02". */
    public Instrument(String address, String name) {
        this.name = name;
        this.chipId = "EVX" + address.replace(":", "").substring(8);
        Context ctx = RuntimeEnvironment.getApplication();
        // The phone has BLE (DeviceManagerActivity closes without it) and Bluetooth switched on.
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnectGatt);
    }

    /** Delivers one advertisement (service fff0, the name) to every LE scan the app runs. */
    public void advertise() {
        byte[] n = name.getBytes();
        ByteArrayOutputStream rec = new ByteArrayOutputStream();
        rec.write(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xFF}, 0, 7);
        rec.write(n.length + 1);
        rec.write(0x09);
        rec.write(n, 0, n.length);
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(device, -60, rec.toByteArray());
        }
    }

    private void onConnectGatt(BluetoothGatt g) {
        gatt = g;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(CHAR,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        ch.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(ch);
        shadowOf(g).addDiscoverableService(service);
        shadowOf(g).allowCharacteristicNotification(ch);
        app = shadowOf(g).getGattCallback();
        shadowOf(g).setGattCallback(new Forwarder(app));
        main.post(() -> shadowOf(g).notifyConnection(device.getAddress()));
    }

    /**
     * Passes to the app's callback what the app's calls lead to (connection, discovery, the
     * notification descriptor, writes); a characteristic write also reaches the instrument.
     */
    private class Forwarder extends BluetoothGattCallback {
        final BluetoothGattCallback to;
        Forwarder(BluetoothGattCallback to) { this.to = to; }
        @Override public void onConnectionStateChange(BluetoothGatt g, int s, int n) { to.onConnectionStateChange(g, s, n); }
        @Override public void onServicesDiscovered(BluetoothGatt g, int s) { to.onServicesDiscovered(g, s); }
        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int s) { to.onDescriptorWrite(g, d, s); }
        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int s) {
            byte[] v = c.getValue() == null ? null : c.getValue().clone();
            to.onCharacteristicWrite(g, c, s);
            if (v != null) receive(v, c);
        }
    }

    private void reply(final BluetoothGattCharacteristic ch, byte... head) {
        final byte[] frame = Arrays.copyOf(head, head.length + 2);
        System.arraycopy(BLECommand.getCRC16(head), 0, frame, head.length, 2);
        final BluetoothGatt g = gatt;
        final BluetoothGattCallback cb = app;
        final int step = notifySize > 0 ? notifySize : frame.length;
        main.post(() -> {
            for (int i = 0; i < frame.length; i += step) {
                ch.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + step)));
                cb.onCharacteristicChanged(g, ch);
            }
        });
    }

    private void replyGet(BluetoothGattCharacteristic ch, byte[] data) {
        byte[] h = new byte[3 + data.length];
        h[0] = ADDR; h[1] = BLECommand.FUNC_GET; h[2] = (byte) data.length;
        System.arraycopy(data, 0, h, 3, data.length);
        reply(ch, h);
    }

    private void replySet(BluetoothGattCharacteristic ch, short cmd, byte[] payload) {
        byte[] h = new byte[4 + payload.length];
        h[0] = ADDR; h[1] = BLECommand.FUNC_SET;
        System.arraycopy(BLECommand.shortToBytes(cmd), 0, h, 2, 2);
        System.arraycopy(payload, 0, h, 4, payload.length);
        reply(ch, h);
    }

    private static byte[] s2(int v) {
        return BLECommand.shortToBytes((short) v);
    }

    /** Decodes one request frame FA func cmdHi cmdLo body crcLo crcHi and answers it. */
    private void receive(byte[] f, BluetoothGattCharacteristic ch) {
        written.add(f);
        int n = f.length;
        if (n < 6 || f[0] != (byte) 0xFA) return;
        boolean crcOk = BLECommand.getCRC16(f, n - 2) == BLECommand.bytesToShort(new byte[]{f[n - 2], f[n - 1]});
        byte func = f[1];
        short cmd = (short) BLECommand.bytesToShort(new byte[]{f[2], f[3]});
        byte[] body = Arrays.copyOfRange(f, 4, n - 2);
        if (func == BLECommand.FUNC_SET && cmd == BLECommand.CMD_UPDATE_DATA) {
            chunk(ch, body, crcOk);
            return;
        }
        if (!crcOk) return; // a real device stays silent on a corrupt frame
        if (func == BLECommand.FUNC_GET) {
            switch (cmd) {
                case BLECommand.CMD_DEVICE_INFO:
                    byte[] info = new byte[10];
                    System.arraycopy(version.getBytes(), 0, info, 0, 4);
                    info[4] = (byte) model;
                    info[5] = (byte) battery;
                    replyGet(ch, info);
                    break;
                case BLECommand.CMD_CHIP_ID: replyGet(ch, chipId.getBytes()); break;
                case BLECommand.CMD_AD_BASE: replyGet(ch, BLECommand.intToByte(adBase)); break;
                case BLECommand.CMD_AD_BASE_VALUE: replyGet(ch, BLECommand.intToByte(measureAd())); break;
                case BLECommand.CMD_SET_UPDATE_STATUS: replyGet(ch, s2(updateStatus)); break;
            }
        } else if (func == BLECommand.FUNC_SET) {
            switch (cmd) {
                case BLECommand.CMD_AD_BASE:
                    adBase = (int) BLECommand.unsigned4BytesToInt(body, 0);
                    replySet(ch, cmd, BLECommand.intToByte(adBase));
                    break;
                case BLECommand.CMD_SET_UPDATE_STATUS:
                    image = new byte[0];
                    imageLen = 0;
                    updateStatus = 1;
                    replySet(ch, cmd, s2(1));
                    break;
                case BLECommand.CMD_UPDATE_DATA_CRC:
                    byte[] crc = BLECommand.shortToBytesL((short) BLECommand.getCRC16(image, imageLen));
                    boolean ok = updateStatus == 1 && imageLen > 0 && body.length == 2
                            && body[0] == crc[0] && body[1] == crc[1];
                    if (ok) {
                        version = versionOf(getReceivedFirmware());
                        updateStatus = 0;
                    } else {
                        updateStatus = -1;
                    }
                    replySet(ch, cmd, s2(ok ? 1 : 0));
                    break;
            }
        } else if (func == BLECommand.FUNC_INPOUT) {
            measure(ch, cmd);
        }
    }

    /** Chunk 0x1102: body offset(4) len(2) data; echo offset, len, state (1 stored, 0 resend). */
    private void chunk(BluetoothGattCharacteristic ch, byte[] body, boolean crcOk) {
        if (body.length < 6) return;
        int off = (int) BLECommand.unsigned4BytesToInt(body, 0);
        int len = BLECommand.bytesToShort(new byte[]{body[4], body[5]});
        boolean ok = crcOk && failChunks == 0 && updateStatus == 1 && body.length == 6 + len;
        if (failChunks > 0) failChunks--;
        if (ok) {
            if (image.length < off + len) image = Arrays.copyOf(image, off + len);
            System.arraycopy(body, 6, image, off, len);
            if (corruptNextChunk) image[off] ^= 0x5A;
            corruptNextChunk = false;
            imageLen = Math.max(imageLen, off + len);
        }
        byte[] p = Arrays.copyOf(body, 7);
        p[6] = (byte) (ok ? 1 : 0);
        replySet(ch, BLECommand.CMD_UPDATE_DATA, p);
    }

    /** Progress pushes 0x1030 (30, 60, 100), then an INPUT frame of 8 big-endian floats. */
    private void measure(BluetoothGattCharacteristic ch, short cmd) {
        int channel = cmd == BLECommand.CMD_CHARDATA ? 0 : (cmd - BLECommand.CMD_CHARDATA1) / 2 + 1;
        int k = measurements++;
        for (int p : new int[]{30, 60, 100}) {
            replySet(ch, BLECommand.CMD_PROGRESS, s2(p));
        }
        ByteBuffer b = ByteBuffer.allocate(4 + 32);
        b.put(ADDR).put(BLECommand.FUNC_INPOUT).putShort((short) 32);
        for (int i = 0; i < 8; i++) {
            b.putFloat(ground(k, channel, i));
        }
        reply(ch, b.array());
    }

    /**
     * Simulated ground: a layered half-space (signal falls with depth level i) with a conductive
     * body under station 6 at mid depth; scaled by the AD base and the channel, plus a small
     * deterministic ripple so no two readings are equal.
     */
    private float ground(int station, int channel, int level) {
        double depth = (level + 1) / 8.0;
        double background = 12.0 * Math.exp(-1.2 * depth) + 1.5 * depth;
        double body = 4.0 * Math.exp(-Math.pow(station - 6, 2) / 8.0) * Math.exp(-Math.pow(depth - 0.5, 2) / 0.05);
        double ripple = 1 + 0.01 * Math.sin(station * 1.7 + level * 0.9 + channel);
        return (float) ((background - body) * Math.max(adBase, 1) / 1000.0 * (1 + 0.25 * channel) * ripple);
    }

    /** The AD value the sensor reads now: near 1000, different each time, never 0. */
    private int measureAd() {
        adReads++;
        return 1000 + (int) Math.round(25 * Math.sin(adReads * 0.9)) + adReads % 7;
    }

    private static final Pattern VERSION_TAG = Pattern.compile("[Vv](\\d{1,2}\\.\\d{1,2})");

    /** New version: the first "V<d.d>" tag in the image (e.g. "APP_v1.01A"), else the old one. */
    private String versionOf(byte[] img) {
        Matcher m = VERSION_TAG.matcher(new String(img, java.nio.charset.StandardCharsets.ISO_8859_1));
        return m.find() ? fit(m.group(1)) : version;
    }

    /** The version goes over BLE as exactly 4 chars: "1.1" becomes "01.1" (leading zeros keep the value). */
    private static String fit(String v) {
        while (v.length() < 4) v = "0" + v;
        return v.substring(0, 4);
    }

    // ---- test hooks ----
    public Instrument setBattery(int percent) { this.battery = percent; return this; }
    public Instrument setChipId(String chipId) { this.chipId = chipId; return this; }
    public Instrument setVersion(String version) { this.version = fit(version); return this; }
    public Instrument setAdBase(int adBase) { this.adBase = adBase; return this; }
    /** The next firmware chunk is answered with state 0 (resend) and not stored. */
    public Instrument failNextChunk() { return failChunks(1); }
    /** The next n firmware chunks are answered with state 0 (resend) and not stored. */
    public Instrument failChunks(int n) { this.failChunks = n; return this; }
    /** The next firmware chunk is acknowledged but stored with a changed byte (the file CRC then fails). */
    public Instrument corruptNextChunk() { this.corruptNextChunk = true; return this; }
    /** Replies go out in notifications of at most n bytes (0: one notification per frame), as over a small MTU. */
    public Instrument setNotifySize(int n) { this.notifySize = n; return this; }
    /** Sends an unsolicited frame: the given head plus its CRC. */
    public void push(byte... head) { if (gatt != null) reply(gatt.getService(SERVICE).getCharacteristic(CHAR), head); }

    public String getVersion() { return version; }
    public int getAdBase() { return adBase; }
    public byte[] getReceivedFirmware() { return Arrays.copyOf(image, imageLen); }
    /** Every frame the app wrote to the characteristic, in order. */
    public List<byte[]> getWrittenFrames() { return written; }
    public String getAddress() { return device.getAddress(); }
    public String getName() { return name; }
}
