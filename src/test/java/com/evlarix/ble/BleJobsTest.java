/*
 * Exercises the Bluetooth instrument features on Robolectric's Bluetooth shadows with Instrument
 * devices and an InstrumentServer. It covers scanning and connecting in the device manager,
 * reading, measuring and restoring the base value on the parameter screen, and firmware version
 * checks with a chunked download. BLECommand's frame layout, CRC handling and reply decoding are
 * tested too. Each test creates one BluetoothLeService and returns it to every bindService call,
 * so screens and tests share its connection and broadcasts. Device replies come back as broadcast
 * intents, which the tests poll with until() while advancing the main looper.
 */
package com.evlarix.ble;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothStatusCodes;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evlarix.R;
import com.evlarix.common.LoginManager;
import com.evlarix.entity.LoginUser;
import com.evlarix.service.BLECommand;
import com.evlarix.service.BluetoothLeService;
import com.evlarix.stubs.Instrument;
import com.evlarix.stubs.InstrumentServer;
import com.evlarix.utils.ByteUtils;
import com.evlarix.view.DeviceManagerActivity;
import com.evlarix.view.DeviceUpdateVersionActivity;
import com.evlarix.view.MainActivity;
import com.evlarix.view.SetParamActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The BLE instrument jobs (device manager, parameters, firmware update) on the stand-ins, and the protocol rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BleJobsTest {
    /**
     * The same Application receives the binder registration, the broadcasts and the toasts that
     * the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothLeService service;
    private InstrumentServer server;

    @Before
    public void setUp() throws Exception {
        butterknife.internal.Clicks.enable();
        // One service instance, bound by every screen, as Android does.
        service = Robolectric.buildService(BluetoothLeService.class).create().get();
        // The binder is registered for the service's component, so every bindService for
        // BluetoothLeService gets this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        // Role 100 by default; the parameter test switches roles itself before opening its
        // screens.
        login(100);
        // Started fresh for each test and stopped in tearDown, with three firmware files keyed by
        // version string.
        server = new InstrumentServer().start(9990);
        server.addFirmware("1.01A", firmware("1.01"));
        server.addFirmware("0.50A", firmware("0.50"));
        server.addFirmware("3.00B", firmware("3.00"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void login(int role) {
        LoginUser user = new LoginUser();
        user.setUserName("13800138000");
        user.setRole(role);
        LoginManager.saveLogin(user);
    }

    /** 450 bytes (chunks of 200, 200, 50) carrying the version tag the instrument adopts. */
    private static byte[] firmware(String version) {
        byte[] b = new byte[450];
        // Filler bytes i*7 cut to a byte, then the version tag overwrites the start, so each
        // version gives different bytes and a different CRC.
        for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 7);
        byte[] tag = ("APP_v" + version + "A").getBytes();
        System.arraycopy(tag, 0, b, 0, tag.length);
        return b;
    }

    private String s(int id) {
        return app.getString(id);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Ten-second wall deadline; each pass advances the looper 100 ms and sleeps 5 ms so
            // the device and server threads can run.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity a) {
        RecyclerView list = a.findViewById(R.id.recycler_device);
        // Measures and lays out on every call, so view holders exist for the adapter positions
        // read next.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String row(Activity a, int position, int id) {
        return ((TextView) list(a).findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static ShadowBluetoothGatt gatt(Instrument dev) {
        // Takes the first gatt recorded for the device's address; the close check below relies on
        // that device having been connected once.
        return shadowOf(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(dev.getAddress())).getBluetoothGatts().get(0));
    }

    @Test
    public void scanAndConnectFromAccountTab() throws Exception {
        Instrument one = new Instrument();
        Instrument two = new Instrument("A4:C1:38:00:00:02", "EVLARIX-02").setBattery(55);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        idle();
        main.findViewById(R.id.view_device_manager).performClick();
        DeviceManagerActivity dm = Robolectric.buildActivity(DeviceManagerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        // one advertises twice, yet the list holds two entries, so repeated advertising does not
        // add a row.
        one.advertise();
        two.advertise();
        one.advertise();
        idle();
        assertEquals(2, list(dm).getAdapter().getItemCount());
        assertEquals("EVLARIX-02", row(dm, 1, R.id.tv_device_name));

        list(dm).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The expected battery text is built from the resource format with 55%, the battery set on
        // two, and 1.00 as the version.
        String shown = String.format(s(R.string.power_and_version), "55%", "1.00");
        until(() -> shown.equals(row(dm, 1, R.id.tv_device_battery)));
        assertEquals(s(R.string.ble_state01), row(dm, 1, R.id.checkbox_device_connection));
        assertFalse(dm.isFinishing());
        // one connected toast, one device-info request (the receiver is registered once)
        assertEquals(1, shadowOf(app).getShownToasts().size());
        // Counts frames written to two with bytes 2 and 3 equal to 0x10 and 0, the same bytes
        // getDrviceInfo's frame has there.
        assertEquals(1, two.getWrittenFrames().stream().filter(f -> f[2] == 0x10 && f[3] == 0).count());

        // Fires the swipe listener through its private field, as a pull-down would, to start a
        // rescan.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(dm.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        idle();
        one.advertise();
        two.advertise();
        idle();
        assertEquals(2, list(dm).getAdapter().getItemCount());
        // After the rescan the connected device is listed first and keeps its battery and version
        // text.
        assertEquals("EVLARIX-02", row(dm, 0, R.id.tv_device_name));
        assertEquals(shown, row(dm, 0, R.id.tv_device_battery));
        // The device that is not connected shows the ble_state02 state.
        assertEquals(s(R.string.ble_state02), row(dm, 1, R.id.checkbox_device_connection));
        // choosing the other device releases the first one's gatt
        list(dm).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(gatt(two).isClosed());
    }

    @Test
    public void parametersReadMeasureAndRestore() throws Exception {
        // Role 101 is refused: the screen toasts not_rootuser and is already finishing when setup
        // returns.
        login(101);
        ActivityController<SetParamActivity> refused = Robolectric.buildActivity(SetParamActivity.class).setup();
        assertEquals(s(R.string.not_rootuser), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.get().isFinishing());
        refused.destroy();

        login(100);
        Instrument dev = new Instrument().setAdBase(1200);
        SetParamActivity sp = Robolectric.buildActivity(SetParamActivity.class).setup().get();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no connection the screen asks to connect; confirming starts DeviceManagerActivity
        // for a result, with CONECTION_ACTION set to true.
        assertEquals(s(R.string.ble_notconnect), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(sp).getNextStartedActivityForResult().intent;
        assertTrue(next.getBooleanExtra("CONECTION_ACTION", false));
        DeviceManagerActivity dm = Robolectric.buildActivity(DeviceManagerActivity.class, next).setup().get();
        idle();
        dev.advertise();
        idle();
        list(dm).findViewHolderForAdapterPosition(0).itemView.performClick();
        // In connect mode the manager finishes with RESULT_OK once the chosen device connects, and
        // the parameter screen then shows the base 1200 set on dev.
        until(dm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dm).getResultCode());
        assertEquals("1200", text(sp, R.id.edit_base_value));

        sp.findViewById(R.id.button_measure).performClick();
        until(() -> !text(sp, R.id.edit_measure_value).isEmpty());
        // After measure, set and restoration the device's base must equal this measured value,
        // checked once the success toast appears.
        String measured = text(sp, R.id.edit_measure_value);
        idle();
        sp.findViewById(R.id.button_set).performClick();
        idle();
        sp.findViewById(R.id.button_restoration).performClick();
        until(() -> s(R.string.set_value_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Integer.parseInt(measured), dev.getAdBase());
        // a base value above int range, as the device reports it, is written back
        ((TextView) sp.findViewById(R.id.edit_base_value)).setText("4294967295");
        sp.findViewById(R.id.button_restoration).performClick();
        // 4294967295 is 0xFFFFFFFF; once written as 32 bits it reads back as -1 in the
        // instrument's int base.
        until(() -> dev.getAdBase() == -1);
    }

    @Test
    public void leavingTheScreensRightAfterDiscovery() throws Exception {
        ActivityController<SetParamActivity> sp = Robolectric.buildActivity(SetParamActivity.class).setup();
        ActivityController<DeviceUpdateVersionActivity> up = Robolectric.buildActivity(DeviceUpdateVersionActivity.class).setup();
        connect(new Instrument());
        // Both screens are destroyed right after the discovery broadcast; a second of idling then
        // lets queued follow-up work reach them after destroy.
        sp.destroy();
        up.destroy();
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private void connect(Instrument dev) throws InterruptedException {
        service.connect(dev.getAddress());
        // Waits for the services-discovered broadcast; the tests send commands only after it has
        // been recorded.
        until(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(i.getAction())));
    }

    /** Connects, opens the update screen (device info and chip id read) and presses once (version check). */
    private DeviceUpdateVersionActivity checked(Instrument dev, int tip) throws InterruptedException {
        connect(dev);
        DeviceUpdateVersionActivity a = Robolectric.buildActivity(DeviceUpdateVersionActivity.class).setup().get();
        // The button stays disabled until the screen's first reads finish; the first press then
        // asks the server for a newer version.
        until(() -> a.findViewById(R.id.button).isEnabled());
        assertEquals(dev.getName(), text(a, R.id.tvdrivername));
        a.findViewById(R.id.button).performClick();
        idle();
        until(() -> text(a, R.id.tv_tips).equals(s(tip)));
        return a;
    }

    private static long chunks(Instrument dev) {
        // Counts written frames whose bytes 2 and 3 are 0x11 and 0x02, the header
        // sendDrviceUpdataData builds, so each counted frame is one chunk attempt.
        return dev.getWrittenFrames().stream().filter(f -> f[2] == 0x11 && f[3] == 0x02).count();
    }

    private void download(DeviceUpdateVersionActivity a, int tip) throws InterruptedException {
        a.findViewById(R.id.button).performClick();
        idle();
        until(() -> text(a, R.id.tv_tips).equals(s(tip)));
    }

    @Test
    public void firmwareUpdateToNewerVersion() throws Exception {
        Instrument dev = new Instrument();
        DeviceUpdateVersionActivity a = checked(dev, R.string.find_newversion);
        assertEquals("1.00", text(a, R.id.tvdriverVersions));
        assertEquals("V1.01", text(a, R.id.tv_new_versions));

        // Only the next chunk fails, and only once, so the download still completes after one
        // resend.
        dev.failNextChunk();
        download(a, R.string.update_successfully);
        assertArrayEquals(firmware("1.01"), dev.getReceivedFirmware());
        assertEquals(4, chunks(dev)); // 200 + 200 + 50 bytes, the first sent twice
        // The displayed version is read again after the update and must become 1.01.
        until(() -> "1.01".equals(text(a, R.id.tvdriverVersions)));
    }

    @Test
    public void olderFirmwareIsNotOffered() throws Exception {
        DeviceUpdateVersionActivity a = checked(new Instrument().setVersion("2.00"), R.string.latest_version);
        // The server's newest version is still shown, but with the instrument at 2.00 the button
        // stays disabled.
        assertEquals("V1.01", text(a, R.id.tv_new_versions));
        assertFalse(a.findViewById(R.id.button).isEnabled());
    }

    @Test
    public void unknownChipIdIsRefused() throws Exception {
        DeviceUpdateVersionActivity a = checked(new Instrument().setChipId("EVX9999"), R.string.Instrument_unauthorized);
        // Waits until the server has handled its pending requests; the extra sleep and idle let a
        // late reply arrive, and the tip must still read unauthorized.
        assertTrue(server.awaitIdle(5000));
        Thread.sleep(100);
        idle();
        assertEquals(s(R.string.Instrument_unauthorized), text(a, R.id.tv_tips));
    }

    @Test
    public void fileCrcMismatchIsReported() throws Exception {
        Instrument dev = new Instrument();
        DeviceUpdateVersionActivity a = checked(dev, R.string.find_newversion);
        // Corrupting the next chunk makes the whole-file CRC check fail, and the instrument stays
        // at 1.00.
        dev.corruptNextChunk();
        download(a, R.string.failed_upgrade_file_validation);
        assertEquals("1.00", dev.getVersion());
    }

    @Test
    public void failingChunkIsRetriedFourTimesThenGivenUp() throws Exception {
        Instrument dev = new Instrument();
        DeviceUpdateVersionActivity a = checked(dev, R.string.find_newversion);
        // Chunks keep failing, so one try plus four retries gives 5 chunk frames before the
        // device_again tip.
        dev.failChunks(99);
        download(a, R.string.device_again);
        assertEquals(5, chunks(dev));
    }

    private static byte[] hex(String s) {
        // Parses space-separated hex pairs; values above 0x7F wrap into negative bytes through the
        // cast.
        String[] p = s.split(" ");
        byte[] b = new byte[p.length];
        for (int i = 0; i < p.length; i++) b[i] = (byte) Integer.parseInt(p[i], 16);
        return b;
    }

    @Test
    public void framesCarryModbusCrcAndCorruptRepliesAreDropped() throws Exception {
        assertArrayEquals(hex("FA 03 10 00 00 05 94 82"), BLECommand.getDrviceInfo().getData());
        // intToByte(1000) supplies the four data bytes placed before the frame's CRC.
        assertArrayEquals(hex("FA 06 10 20 00 00 03 E8 2A D9"), BLECommand.setDrviceAdBase(BLECommand.intToByte(1000)).getData());
        byte[] chunk = BLECommand.sendDrviceUpdataData(400, new byte[]{1, 2, 3}).getData();
        // Compares only the first 13 bytes: the header, with offset 400 and length 3 as big-endian
        // fields, then the three payload bytes.
        assertArrayEquals(hex("FA 06 11 02 00 00 01 90 00 03 01 02 03"), Arrays.copyOf(chunk, 13));
        // the whole-file CRC, fed chunk by chunk, equals the CRC over the file
        byte[] file = firmware("1.01");
        // Starting from 0xFFFF, the first 200 bytes and then the remaining 250 are folded into a
        // running CRC; getDispersetAllCRC16 finishes it so it equals getCRC16 over all 450 bytes.
        int crc = BLECommand.dispersetCRC16(0xFFFF, file, 200);
        crc = BLECommand.dispersetCRC16(crc, Arrays.copyOfRange(file, 200, 450), 250);
        assertEquals(BLECommand.getCRC16(file, 450), BLECommand.getDispersetAllCRC16(crc));

        byte[] reply = hex("01 03 04 00 00 04 B0 00 00");
        // The last two bytes are overwritten with the CRC of the first seven, which makes the
        // reply valid.
        System.arraycopy(BLECommand.getCRC16(Arrays.copyOf(reply, 7)), 0, reply, 7, 2);
        assertArrayEquals(hex("00 00 04 B0"), BLECommand.decodeBCommand(reply).getData());
        // Flipping one bit in a data byte breaks the CRC, so decodeBCommand returns null.
        reply[6] ^= 1;
        assertNull(BLECommand.decodeBCommand(reply));
        // an AUTH reply is 8 bytes: addr, func, cmd, 2 bytes, CRC
        byte[] auth = hex("01 10 00 02 00 01 00 00");
        // The CRC of the first six bytes goes into the last two, the same way as for the longer
        // reply above.
        System.arraycopy(BLECommand.getCRC16(Arrays.copyOf(auth, 6)), 0, auth, 6, 2);
        assertNotNull(BLECommand.decodeBCommand(auth));
        assertArrayEquals(hex("00 01"), BLECommand.decodeBCommand(auth).getData());
        // CRC16_Check returns the CRC as a four-character hex string.
        assertEquals("0073", new ByteUtils().CRC16_Check(new byte[]{0, 4}, 2));
    }

    private Intent reply(int cmd) throws InterruptedException {
        // Polls for a broadcast whose CMD_BLE short extra equals cmd, returns the first match,
        // then clears every recorded broadcast so the next call sees only newer ones.
        until(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getShortExtra("CMD_BLE", (short) 0) == cmd));
        Intent found = shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getShortExtra("CMD_BLE", (short) 0) == cmd).findFirst().get();
        shadowOf(app).clearBroadcastIntents();
        return found;
    }

    @Test
    public void splitRepliesAreReassembledAndRoutedByTheLastCommand() throws Exception {
        // A notify size of 8 splits longer replies into several notifications that the service has
        // to join.
        Instrument dev = new Instrument().setNotifySize(8);
        connect(dev);
        service.sendData(BLECommand.getDrviceInfo());
        // The CMD_BLE on the broadcast follows the command last sent, so each reply is routed by
        // what was asked.
        assertEquals("87 1.00 A", reply(4096).getStringExtra(BluetoothLeService.EXTRA_DATA));
        service.sendData(BLECommand.getDrviceChipId());
        // a write the stack refuses is reported, and the pending reply keeps its command
        gatt(dev).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        // sendData returns false when the stack refuses the write.
        assertFalse(service.sendData(BLECommand.getDrviceInfo()));
        gatt(dev).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        // The chip id reply still arrives under its own command, even with the refused write in
        // between.
        assertEquals("EVX0001", reply(4132).getStringExtra(BluetoothLeService.EXTRA_DATA));
        service.sendData(BLECommand.getDrviceAdBase());
        assertEquals(1000, reply(4128).getLongExtra(BluetoothLeService.EXTRA_DATA, 0));
        service.sendData(BLECommand.readCharData());
        // The readCharData reply is broadcast as tab-separated text with eight fields.
        assertEquals(8, reply(0x16).getStringExtra(BluetoothLeService.EXTRA_DATA).split("\t").length);
        // a GET reply nobody asked for is dropped
        dev.push((byte) 1, (byte) 3, (byte) 4, (byte) 0, (byte) 0, (byte) 0, (byte) 7);
        idle();
        // The unsolicited reply produces no broadcast at all.
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());
    }
}
