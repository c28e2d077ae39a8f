/*
 * Drives the point screen, the device manager, the new-point form and the picture screen under
 * Robolectric. A bound BluetoothLeService links them to an Instrument and to an InstrumentServer
 * on port 9990. setUp binds the service, saves the login, grants fine location, clears the static
 * location and starts the server, and tearDown stops it. Helpers run the main looper (idle,
 * until), press buttons, pick a gear in the dialog, reload the record and its DAT lines as GBK,
 * and draw a view into a canvas whose shadow records paths and texts. Tests check the DAT file,
 * table and chart after measuring and deleting, the GPS record, the uploaded xyz and the returned
 * picture with its axes, the failure toasts and the screenshot consent.
 */
package com.evlarix.measure;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.display.DisplayManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.IInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlarix.R;
import com.evlarix.common.LoginManager;
import com.evlarix.entity.GpsInfo;
import com.evlarix.entity.LoginUser;
import com.evlarix.entity.MeasureItemInfo;
import com.evlarix.service.BluetoothLeService;
import com.evlarix.stubs.Instrument;
import com.evlarix.stubs.InstrumentServer;
import com.evlarix.utils.MapLocationUtil;
import com.evlarix.view.DeviceManagerActivity;
import com.evlarix.view.MainActivity;
import com.evlarix.view.MeasureActivity;
import com.evlarix.view.MeasureDrawViewActivity;
import com.evlarix.widget.AxisImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The measuring screen and the drawing on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest {
    /**
     * Owner of records that open normally; a record owned by another name makes the screen close.
     */
    static final String USER = "13800138000";
    final Application app = RuntimeEnvironment.getApplication();
    BluetoothLeService service;
    InstrumentServer server;
    Instrument ins;

    @Before
    public void setUp() throws Exception {
        butterknife.internal.Clicks.enable();
        // The created service's binder is registered for its component, so any bindService from a
        // screen reaches this same instance, and connect() on it is seen by the screens.
        service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        LoginUser user = new LoginUser();
        user.setUserName(USER);
        LoginManager.saveLogin(user);
        // Granted before any screen starts, so location code runs without asking for the
        // permission.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // A static field, cleared so a location from an earlier test cannot leak into this one.
        MapLocationUtil.NOW_LOCATION = null;
        // Each test gets a fresh server on port 9990, stopped in tearDown so the port is free for
        // the next.
        server = new InstrumentServer().start(9990);
        ins = new Instrument();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Polls for up to 10 seconds, advancing the main looper by 100 ms and sleeping 5 ms each pass
     * so work on other threads can finish. It fails with "timed out" once the time is up.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    static void click(Activity a, int id) {
        // Idling after the click runs whatever the click posted to the main looper before the test
        // checks the screen.
        a.findViewById(id).performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    String s(int id) {
        return app.getString(id);
    }

    static MeasureItemInfo record(String name, String owner) {
        // The address is "Hill " plus the name, which the picture screen later shows.
        MeasureItemInfo r = new MeasureItemInfo(name, "1", "5", "Hill " + name, owner, "2024-05-01 10:00:00");
        r.save();
        return r;
    }

    static MeasureActivity open(long id) {
        // setup() takes the activity through create, start and resume, and the id travels as the
        // MEASURE_ID extra the screen reads.
        MeasureActivity a = Robolectric.buildActivity(MeasureActivity.class,
                new Intent().putExtra("MEASURE_ID", id)).setup().get();
        idle();
        return a;
    }

    MeasureActivity connectedPoint(String name) {
        // Connecting before opening lets the new screen find the device already connected.
        service.connect(ins.getAddress());
        idle();
        return open(record(name, USER).getId());
    }

    /** The first press asks for the gear (0 = shallowest); every press adds a reading. */
    static void measure(MeasureActivity a, int gear, int n) {
        // Makes n presses in all; the gear is the list position in the dialog the first press
        // opens.
        click(a, R.id.imgbut_measure);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, gear, gear);
        idle();
        for (int i = 1; i < n; i++) click(a, R.id.imgbut_measure);
    }

    static MeasureItemInfo stored(MeasureActivity a) {
        // Reloads the record from the database, so values the screen saved are seen, not the copy
        // the test made.
        return MeasureItemInfo.findById(MeasureItemInfo.class, a.getIntent().getLongExtra("MEASURE_ID", 0));
    }

    static List<String> dat(MeasureActivity a) throws Exception {
        return Files.readAllLines(new File(stored(a).getDATFilePath()).toPath(), java.nio.charset.Charset.forName("GBK"));
    }

    static ShadowCanvas drawn(View v) {
        // Measured as exactly 1080 by 1920 and laid out, so children get positions before drawing;
        // the shadow canvas records every path and text drawn.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        Canvas c = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        v.draw(c);
        return shadowOf(c);
    }

    /** Table rows and chart lines the screen shows. */
    static void shows(MeasureActivity a, int rows) {
        RecyclerView table = a.findViewById(R.id.recyclerView_measures);
        // With no rows the adapter still reports one item, while the chart draws one path per row
        // and so none.
        assertEquals(rows == 0 ? 1 : rows, table.getAdapter().getItemCount());
        assertEquals(rows, drawn(a.findViewById(R.id.lineChart_measure)).getPathPaintHistoryCount());
    }

    @Test
    public void openPointFromNewPointFormThenConnectThroughDeviceManager() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        int[] ids = {R.id.edit_measure_name, R.id.edit_measure_add_number, R.id.edit_measure_dj, R.id.edit_measure_address};
        String[] values = {"L7", "2", "10", "North ridge"};
        // Fills name, number, distance and address in the new-point form.
        for (int i = 0; i < 4; i++) ((TextView) main.findViewById(ids[i])).setText(values[i]);
        click(main, R.id.button_measure_add);
        // The screen is built from the intent the form started, not from a saved id.
        MeasureActivity a = Robolectric.buildActivity(MeasureActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("L7", ((android.support.v7.widget.Toolbar) a.findViewById(R.id.toolbar)).getTitle());
        // The distance entered as 10 is shown with the metre sign.
        assertEquals("10米", text(a, R.id.tv_measure_dj));
        assertEquals("North ridge", text(a, R.id.tv_measure_address));
        assertEquals(s(R.string.measure_gear_none), text(a, R.id.tv_measure_gears));
        assertEquals(s(R.string.measure_no_device), text(a, R.id.tv_device_name));

        // With no device connected the screen opens a dialog at start, and its positive button
        // starts the device manager for a result.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(s(R.string.ble_notconnect), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(next.getBooleanExtra("CONECTION_ACTION", false));
        DeviceManagerActivity dm = Robolectric.buildActivity(DeviceManagerActivity.class, next).setup().get();
        idle();
        // The instrument advertises with 64% battery, and clicking the first list entry connects
        // and closes the device manager.
        ins.setBattery(64).advertise();
        idle();
        RecyclerView list = dm.findViewById(R.id.recycler_device);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        until(dm::isFinishing);
        assertEquals(Instrument.DEFAULT_NAME, text(a, R.id.tv_device_name));
        assertEquals("64%", text(a, R.id.tv_power));
        // Gear position 1 is shown as 200 metres, and position 0 as 100 (see the next test).
        measure(a, 1, 1);
        assertEquals("200米", text(a, R.id.tv_measure_gears));
    }

    @Test
    public void pointOfAnotherUserOrNoneClosesWithMessage() {
        assertTrue(open(record("X1", "13900000009").getId()).isFinishing());
        // Built without an id, the screen finds no record; each case shows one toast, so two in
        // all, the latest being "not found".
        assertTrue(Robolectric.buildActivity(MeasureActivity.class).setup().get().isFinishing());
        assertEquals(s(R.string.measure_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void measuringAppendsRowsFromTheGearTemplateAtTwoPoints() throws Exception {
        MeasureActivity a = connectedPoint("P1");
        click(a, R.id.imgbut_measure);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        View bar = a.findViewById(R.id.measure_progress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(s(R.string.measure_measuring), text(a, R.id.tv_measure));
        idle();
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // After idling the reading is done: progress at 100 and the bar hidden.
        assertEquals(100, ((android.widget.ProgressBar) bar).getProgress());
        click(a, R.id.imgbut_measure);
        click(a, R.id.imgbut_measure);
        List<String> lines = dat(a);
        assertEquals("name\tnumber\t1700Hz\t1200Hz\t800Hz\t500Hz\t300Hz\t170Hz\t100Hz\t60Hz\tx\ty", lines.get(0));
        assertEquals(4, lines.size());
        for (int i = 1; i < 4; i++) {
            // Row i holds name, i, eight readings with 3 decimals, 5×i with 2 decimals (5.00,
            // 10.00, 15.00) and 0.
            assertTrue(lines.get(i), lines.get(i).matches("P1\t" + i + "(\t\\d+\\.\\d{3}){8}\t" + 5 * i + "\\.00\t0"));
        }
        shows(a, 3);
        assertEquals("100米", text(a, R.id.tv_measure_gears));
        // The DAT file name starts with the point name and the chosen gear, 100.
        assertTrue(stored(a).getDatFile().startsWith("P1_100_"));

        MeasureActivity b = open(record("P2", USER).getId());
        measure(b, 2, 2);
        // Gear position 2 uses another template, whose header starts at 170Hz.
        assertTrue(dat(b).get(0).startsWith("name\tnumber\t170Hz\t100Hz\t60Hz\t34Hz\t20Hz\t12Hz\t7Hz\t4Hz\t"));
        assertEquals(3, dat(b).size());
        shows(b, 2);
        // Measuring the second point leaves the first point's file at header plus three rows.
        assertEquals(4, dat(a).size());
        // gear n is read with readCharData<n>: input registers 0x20 (gear 1), 0x24 (gear 3)
        List<Integer> regs = new ArrayList<>();
        // Takes byte 3 of each frame written to the instrument whose byte 1 is 4: three readings
        // at gear position 0 and two at position 2.
        for (byte[] f : ins.getWrittenFrames()) if (f[1] == 4) regs.add((int) f[3]);
        assertEquals(Arrays.asList(0x20, 0x20, 0x20, 0x24, 0x24), regs);
    }

    @Test
    public void selectedRowsAreDeletedKeepingTheHeader() throws Exception {
        MeasureActivity a = connectedPoint("P3");
        measure(a, 0, 3);
        List<String> before = dat(a);
        RecyclerView table = a.findViewById(R.id.recyclerView_measures);
        drawn(table);
        // Laying out first creates the view holders; a long press on table position 1 enters
        // selection mode.
        table.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.checkView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.view_option_bar).getVisibility());
        click(a, R.id.botton_delete);
        assertEquals(Arrays.asList(before.get(0), before.get(1), before.get(3)), dat(a));
        shows(a, 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_option_bar).getVisibility());
        // The drawing intent's DRAW_X equals the 2 rows left.
        assertEquals(2f, draw(a).getFloatExtra("DRAW_X", 0), 0); // x of the picture runs over the rows left

        drawn(table);
        table.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Select-all after a long press marks every row, so delete leaves only the header.
        click(a, R.id.botton_all);
        click(a, R.id.botton_delete);
        assertEquals(Arrays.asList(before.get(0)), dat(a));
        shows(a, 0);
    }

    @Test
    public void aShorterRowKeepsNoTextOfTheRowShownBefore() throws Exception {
        MeasureItemInfo r = record("P9", USER);
        r.newDatFile(app, "gear1.DAT");
        r.writeDatas("P9\t1\t1\t2\t3\t4\t5\t6\t7\t8\t5\t0");
        // The second row has the number and one reading, against eight in the first row.
        r.writeDatas("P9\t2\t9\t10\t0"); // one reading
        MeasureActivity a = open(r.getId());
        RecyclerView table = a.findViewById(R.id.recyclerView_measures);
        drawn(table);
        // Deleting the first, full row makes the short row show at position 0 in the same row
        // view.
        table.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        click(a, R.id.botton_delete);
        drawn(table);
        ViewGroup row = table.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linear_views);
        // The view keeps the 23 children built for the first row, and child 10, a text column past
        // the short row's fields, must be blank.
        assertEquals(23, row.getChildCount()); // 12 columns of the first row, 11 dividers
        assertEquals("", ((TextView) row.getChildAt(10)).getText().toString());
    }

    @Test
    public void gpsFixIsStoredForThePointAndShownOnItsPicture() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // The GPS provider is enabled and a fix simulated before the screen opens, so opening it
        // stores that fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.397);
        fix.setLatitude(39.908);
        fix.setAltitude(48.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        MeasureActivity a = connectedPoint("P4");
        // GpsInfo rows are tied to the point through the mid column holding its id.
        List<GpsInfo> gps = GpsInfo.find(GpsInfo.class, "mid = ?", String.valueOf(stored(a).getId()));
        assertEquals(1, gps.size());
        assertEquals("116.397", gps.get(0).getGps_longitude());
        assertEquals("39.908", gps.get(0).getGps_latitude());
        assertEquals("48.5", gps.get(0).getGps_altitude());

        measure(a, 0, 2);
        Activity v = view(draw(a));
        assertEquals("116.397", text(v, R.id.gps_longitude));
        assertEquals("39.908", text(v, R.id.gps_latitude));
        // The picture screen shows the altitude with two decimals, 48.5 as 48.50.
        assertEquals("48.50", text(v, R.id.gps_altitude));
    }

    static Intent draw(MeasureActivity a) throws Exception {
        click(a, R.id.imgbut_huitu);
        // The drawing finishes off the main thread, so the test waits for the started activity and
        // then takes it.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static Activity view(Intent i) {
        Activity v = Robolectric.buildActivity(MeasureDrawViewActivity.class, i).setup().get();
        idle();
        return v;
    }

    @Test
    public void drawingShowsTheServersPictureOnItsAxes() throws Exception {
        // A decimal-comma locale checks that the xyz text sent and the file still match.
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        MeasureActivity a = connectedPoint("P5");
        measure(a, 0, 4);
        a.findViewById(R.id.imgbut_huitu).performClick();
        // Right after the click, before the looper runs, the drawing progress is visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.measure_draw_progress).getVisibility());
        Intent shown = draw(a);
        File jpg = new File(shown.getStringExtra("DRAW_IMAGE"));
        // The saved JPEG holds exactly the bytes the server returned, and its file name is stored
        // on the record.
        assertArrayEquals(server.getLastImage(), Files.readAllBytes(jpg.toPath()));
        assertEquals(jpg.getName(), stored(a).getDrawImage());
        assertEquals(new String(Files.readAllBytes(new File(stored(a).getXYZFilePath()).toPath())), server.getLastXyzText());
        assertEquals(InstrumentServer.DEFAULT_CHIP_ID, server.getLastChipId());
        // DRAW_X is the 4 readings and DRAW_Y is -100, the depth of gear 100.
        assertEquals(4f, shown.getFloatExtra("DRAW_X", 0), 0);
        assertEquals(-100f, shown.getFloatExtra("DRAW_Y", 0), 0);
        assertEquals(s(R.string.measure_button_draw), text(a, R.id.tv_measure_draw));

        Activity v = view(shown);
        assertEquals("P5", text(v, R.id.measure_name));
        assertEquals("Hill P5", text(v, R.id.measure_address));
        assertEquals("5", text(v, R.id.measure_dj));
        // the axes: X from 1 to the number of readings, Y from 0 down to the gear's depth
        ShadowCanvas c = drawn(v.getWindow().getDecorView());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < c.getTextHistoryCount(); i++) labels.add(c.getDrawnTextEvent(i).text);
        // Among the drawn labels are the X values 1 to 4 and the Y values -30 and -90 between 0
        // and -100.
        assertTrue(labels.toString(), labels.containsAll(Arrays.asList("1", "2", "3", "4", "-30", "-90")));
    }

    @Test
    public void manyReadingsLabelTheXAxisWhereTheValuesStand() {
        ShadowCanvas c = drawn(view(new Intent().putExtra("DRAW_X", 40f).putExtra("DRAW_Y", -100f)).findViewById(R.id.axisImage));
        ShadowCanvas.TextHistoryEvent first = c.getDrawnTextEvent(0), e = c.getDrawnTextEvent(1);
        // Pixels per unit come from the first two labels. E.g. "1" at 100 and "5" at 180 give 20,
        // so "9" belongs at 260.
        float perUnit = (e.x - first.x) / (Float.parseFloat(e.text) - 1);
        // Walks the labels on the first label's baseline, stopping at the first one drawn at
        // another height.
        for (int i = 2; e.y == first.y; e = c.getDrawnTextEvent(i++)) {
            assertEquals(e.text, first.x + (Float.parseFloat(e.text) - 1) * perUnit, e.x, 0.5);
        }
    }

    @Test
    public void drawingNeedsReadingsAndAKnownIdleInstrument() throws Exception {
        MeasureActivity a = connectedPoint("P6");
        click(a, R.id.imgbut_huitu);
        // With no readings, only a toast is shown.
        assertEquals(s(R.string.measure_draw_no_data), ShadowToast.getTextOfLatestToast());
        measure(a, 0, 2);
        // A busy server gives the service-exception toast; with the chip id no longer known, the
        // second attempt gives the unauthorized toast. The button is enabled again after each
        // failure.
        server.setBusy(true);
        click(a, R.id.imgbut_huitu);
        until(() -> s(R.string.service_exception).equals(ShadowToast.getTextOfLatestToast()));
        server.setBusy(false);
        server.removeKnownChipId(InstrumentServer.DEFAULT_CHIP_ID);
        until(() -> a.findViewById(R.id.imgbut_huitu).isEnabled());
        click(a, R.id.imgbut_huitu);
        until(() -> s(R.string.Instrument_unauthorized).equals(ShadowToast.getTextOfLatestToast()));
        until(() -> a.findViewById(R.id.imgbut_huitu).isEnabled());
        // Two connections, one for each attempt made with readings; the press with no data made
        // none. No picture screen started and no image stored.
        assertEquals(2, server.getConnectionCount());
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertNull(stored(a).getDrawImage());
    }

    @Test
    public void putFramesAreCheckedOnBothSides() throws Exception {
        MeasureItemInfo r = record("P7", USER);
        // The chip id, mode and gear are set directly instead of by measuring.
        r.setChipId(InstrumentServer.DEFAULT_CHIP_ID);
        r.setMeasureModel("A");
        r.setGearsModel("100");
        r.newDatFile(app, "gear1.DAT");
        // 150 rows of 8 readings give 1200 xyz points, enough text to need more than one upload
        // frame.
        for (int i = 1; i <= 150; i++) r.writeDatas("P7\t" + i + "\t" + i % 7 + "\t2\t3\t4\t5\t6\t7\t" + i % 5 + "\t0\t0");
        MeasureActivity a = open(r.getId());
        // With the next image corrupted, the draw fails with a toast, starts nothing and stores no
        // image.
        server.corruptNextImage();
        click(a, R.id.imgbut_huitu);
        until(() -> s(R.string.measure_draw_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertNull(stored(a).getDrawImage());

        // The next draw succeeds, and the server received the xyz file's text unchanged.
        draw(a);
        assertTrue(server.getLastXyzText().length() > 19456); // two upload frames
        assertEquals(new String(Files.readAllBytes(new File(r.getXYZFilePath()).toPath())), server.getLastXyzText());
    }

    @Test
    public void pictureViewZoomsWithinLimitsClosesAndShowsTheLogoWithoutPicture() {
        Activity v = Robolectric.buildActivity(MeasureDrawViewActivity.class).setup().get();
        // Without an image path, a toast says the image is missing and the logo is shown instead.
        assertEquals(s(R.string.image_not_exist), ShadowToast.getTextOfLatestToast());
        uk.co.senab.photoview.PhotoView photo =
                (uk.co.senab.photoview.PhotoView) ((android.view.ViewGroup) v.findViewById(R.id.axisImage)).getChildAt(0);
        assertEquals(R.mipmap.logo_w, shadowOf(photo.getDrawable()).getCreatedFromResId());
        assertEquals(1f, photo.getMinimumScale(), 0);
        assertEquals(3f, photo.getMaximumScale(), 0);
        AxisImageView axes = v.findViewById(R.id.axisImage);
        // Setting another range keeps one child, so the picture view is not added twice.
        axes.setAxisXY(1, -50, 8, 0, 1000); // another range
        assertEquals(1, axes.getChildCount());
        click(v, R.id.img_close);
        assertTrue(v.isFinishing());
    }

    @Test
    public void screenshotAsksConsentAndMirrorsTheScreen() {
        Activity v = Robolectric.buildActivity(MeasureDrawViewActivity.class, new Intent().putExtra("name", "P8")).setup().get();
        click(v, R.id.img_download);
        // The download button asks for screen-capture consent with request code 0.
        ShadowActivity.IntentForResult consent = shadowOf(v).getNextStartedActivityForResult();
        assertTrue(consent.intent.getComponent().getClassName().endsWith("MediaProjectionPermissionActivity"));
        assertEquals(0, consent.requestCode);
        List<String> calls = new ArrayList<>();
        // The proxy records each method name and answers true for boolean methods, 0 for int
        // methods and null otherwise.
        Object projection = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(), new Class[]{IMediaProjection.class},
                (p, m, args) -> {
                    calls.add(m.getName());
                    return m.getReturnType() == boolean.class ? (Object) true : m.getReturnType() == int.class ? (Object) 0 : null;
                });
        Binder token = new Binder();
        token.attachInterface((IInterface) projection, "android.media.projection.IMediaProjection");
        // Returning RESULT_OK with the projection binder in the extra makes the screen start the
        // projection.
        shadowOf(v).receiveResult(consent.intent, Activity.RESULT_OK,
                new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token));
        idle();
        assertTrue(calls.contains("start"));
        Display[] displays = app.getSystemService(DisplayManager.class).getDisplays();
        // The screen adds a display named ScreenShot, the last in the list, as wide as the first
        // display.
        Display mirror = displays[displays.length - 1];
        assertEquals("ScreenShot", mirror.getName());
        assertEquals(displays[0].getWidth(), mirror.getWidth());
    }
}
