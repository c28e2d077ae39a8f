/*
 * onCreate loads the record for the MEASURE_ID extra, binds the BLE service and registers the GATT
 * receiver; most later work arrives through that receiver. A measurement runs as a chain. measure
 * checks the connection and asks for the device info or chip id when either is missing, and
 * measureAfterReply makes that reply call measure again. On a first run measure creates the DAT
 * file, then sendRead sends the gear's read command and starts a timeout that each progress push
 * extends. onMeasured appends the reply as a row, and reload rebuilds the table, header and chart
 * from the file. The drawing listener switches back to the UI thread to save the image name and
 * open the picture screen.
 */
package com.evlarix.view;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyroto.utils.Point3D;
import com.evlarix.R;
import com.evlarix.adapter.BaseRecyclerAdapter;
import com.evlarix.adapter.MeasureDataRecyclerAdapter;
import com.evlarix.adapter.holder.BaseViewHolder;
import com.evlarix.base.BaseActivity;
import com.evlarix.common.Common;
import com.evlarix.contract.MeasuerContract;
import com.evlarix.entity.BleDevice;
import com.evlarix.entity.GpsInfo;
import com.evlarix.entity.MeasureData;
import com.evlarix.entity.MeasureItemInfo;
import com.evlarix.presenter.MeasuerChartPresenter;
import com.evlarix.service.BLECommand;
import com.evlarix.service.BluetoothLeService;
import com.evlarix.utils.GeophysicalThread;
import com.evlarix.utils.MapLocationUtil;
import com.github.mikephil.charting.charts.LineChart;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 测点测量界面: reads the point's readings from the instrument over BLE into its DAT file, shows
 * them as a table and a chart, deletes rows, and has the drawing server draw the section.
 * <p>
 * Gears: the gears of a model are the depths getModeDepth distinguishes for it (A: 100/200/300 m,
 * B: 200/300/400, …, M–Q one each). The n-th gear of a model (shallowest first) is read with
 * readCharData&lt;n&gt; and its DAT file starts from the template dat_template/gear&lt;n&gt;.DAT.
 */
public class MeasureActivity extends BaseActivity<MeasuerContract.IMeasuerChartPresenter>
        implements MeasuerContract.IMeasuerChartView, ServiceConnection {
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.tv_power)
    TextView tvPower;
    @BindView(R.id.tv_measure_value)
    TextView tvMeasureValue;
    @BindView(R.id.tv_measure_dj)
    TextView tvMeasureDj;
    @BindView(R.id.tv_measure_address)
    TextView tvMeasureAddress;
    @BindView(R.id.lineChart_measure)
    LineChart mLineChart;
    @BindView(R.id.imgbut_measure)
    FrameLayout imgbutMeasure;
    @BindView(R.id.imgbut_huitu)
    FrameLayout imgbutHuitu;
    @BindView(R.id.recyclerView_measures)
    RecyclerView recyclerViewMeasures;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Header row built in code by reload, one TextView per column, sized like the adapter's row
     * cells.
     */
    @BindView(R.id.linearLayout_title)
    LinearLayout linearLayout_title;
    @BindView(R.id.hScrollView)
    HorizontalScrollView hScrollView;
    @BindView(R.id.measure_progress)
    ProgressBar measureProgress;
    @BindView(R.id.tv_measure)
    TextView tvMeasure;
    @BindView(R.id.measure_draw_progress)
    ProgressBar measureDrawProgress;
    @BindView(R.id.tv_measure_draw)
    TextView tvMeasureDraw;
    @BindView(R.id.view_option_bar)
    View optionView;
    @BindView(R.id.checkView)
    View checkView;
    @BindView(R.id.checkViewSpilt)
    View checkViewSpilt;
    @BindView(R.id.tv_measure_gears)
    TextView tvMeasureGears;
    @BindView(R.id.nestedScrollView)
    NestedScrollView nestedScrollView;

    /** Every depth getModeDepth can return, in metres; a model's gears are those it maps to themselves. */
    private static final int[] DEPTHS = {30, 50, 60, 80, 100, 200, 300, 400, 500, 600, 800};
    /** A measurement without a reply or progress push for this long is given up. */
    private static final int MEASURE_TIMEOUT = 30 * 1000;
    /**
     * Colour bar of the drawn picture (SURFER0): its left edge and width as fractions of the
     * picture width, its height as a fraction of the picture height. The section fills the part
     * left of the bar, which is what axisW (per mille of the width) tells the picture screen.
     */
    private static final double BAR_LEFT = 0.85;
    private static final double BAR_WIDTH = 0.04;
    /**
     * Kept as text and handed to GeophysicalThread unchanged, next to the two double fractions.
     */
    private static final String BAR_HEIGHT = "0.8";
    /**
     * 0.85 × 1000 = 850, the per-mille value openDrawing sends as axisW.
     */
    private static final int AXIS_W = (int) (BAR_LEFT * 1000);

    /**
     * The point being measured, loaded in onCreate. It is null only when no record matched; the
     * activity then finishes, and onDestroy skips its teardown.
     */
    MeasureItemInfo record;
    /**
     * Null until onServiceConnected and again after onDestroy. showDevice and checkBleconnect test
     * for that.
     */
    BluetoothLeService bleService;
    MeasureDataRecyclerAdapter adapter;
    /** The DAT rows after the header (row i here is line i + 1 of the file). */
    final List<MeasureData> rows = new ArrayList<>();
    final MapLocationUtil mapLocation = new MapLocationUtil();
    /**
     * Non-null while a drawing runs. draw refuses to start a second one, and the listener's
     * onFinish clears it.
     */
    GeophysicalThread drawThread;
    /**
     * True from sendRead until stopMeasuring. While it is set, measure ignores taps, and only then
     * does the receiver pass on progress and readings.
     */
    boolean measuring = false;
    /** A measurement waits for the device info or chip id it asked for. */
    boolean measureAfterReply = false;
    /**
     * Set when the server refuses identification, so onFinish does not add a second, generic
     * failure toast.
     */
    boolean drawRefused = false;
    /**
     * Created during construction on the main thread, so the timeout runnable runs on the UI
     * thread.
     */
    private final Handler handler = new Handler();
    /**
     * Posted by sendRead, posted again by each progress push, and removed by stopMeasuring.
     */
    private final Runnable measureTimeout = new Runnable() {
        @Override
        public void run() {
            stopMeasuring();
            showToast(R.string.measure_timeout);
        }
    };

    @Override
    protected MeasuerContract.IMeasuerChartPresenter createPresenter() {
        return new MeasuerChartPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarLightTextColor(true);
        setContentView(R.layout.activity_measure);
        ButterKnife.bind(this);
        // A missing extra gives -1. A null record closes the screen before any listener, service,
        // receiver or location helper is set up.
        record = getPresenter().getMeasuerById(getIntent().getLongExtra("MEASURE_ID", -1));
        if (record == null) {
            showToast(R.string.measure_not_found);
            finish();
            return;
        }
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The adapter is given the rows list itself, so changes reload makes in place show up
        // after notifyDataSetChanged.
        adapter = new MeasureDataRecyclerAdapter(this, rows);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseViewHolder holder) {
                // Taps only toggle selection in edit mode; outside it they do nothing.
                if (adapter.getEditMode() == BaseRecyclerAdapter.EDIT_MODE_CHECK_ING) {
                    MeasureData data = (MeasureData) holder.getItemViewData();
                    data.setSelected(!data.isSelected());
                    adapter.notifyItemChanged(holder.getLayoutPosition());
                }
            }
        });
        // A long press on a row opens the edit mode with that row selected.
        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(BaseViewHolder holder) {
                ((MeasureData) holder.getItemViewData()).setSelected(true);
                // Called after the row is selected: entering edit mode keeps selections, and only
                // leaving it clears them.
                setEditMode(true);
                adapter.notifyItemChanged(holder.getLayoutPosition());
            }
        });
        recyclerViewMeasures.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is off, so the list scrolls with the outer NestedScrollView instead of
        // on its own.
        recyclerViewMeasures.setNestedScrollingEnabled(false);
        recyclerViewMeasures.setAdapter(adapter);
        // Puts the buttons, progress bars and labels into their idle state before the first data
        // is shown.
        setEditMode(false);
        stopMeasuring();
        setDrawing(false);
        showRecord();
        reload();

        // Each location change stores a fix only when the point has none yet (saveGps(false)).
        mapLocation.init(this);
        mapLocation.setOnLocationChangedListener(new MapLocationUtil.OnLocationChangedListener() {
            @Override
            public void onChanged(Location location) {
                saveGps(false);
            }
        });
        // A fix already known at start is stored at once, without waiting for a change.
        if (mapLocation.getLocation() != null) {
            saveGps(false);
        }

        // Answered by onServiceConnected, which sets bleService; until then measure returns
        // without doing anything.
        bindService(new Intent(this, BluetoothLeService.class), this, BIND_AUTO_CREATE);
        // Unregistered in onDestroy, which is reached only when record was found.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    @OnClick({R.id.imgbut_measure, R.id.imgbut_huitu, R.id.botton_delete, R.id.botton_all})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imgbut_measure:
                measure();
                break;
            case R.id.imgbut_huitu:
                draw();
                break;
            case R.id.botton_delete:
                deleteSelected();
                break;
            case R.id.botton_all:
                // Select-all toggles. If every row is already selected it clears them all;
                // otherwise it selects all. With no rows, all stays true, so setSelectAll(false)
                // is called.
                boolean all = true;
                for (MeasureData data : rows) {
                    all &= data.isSelected();
                }
                adapter.setSelectAll(!all);
                break;
        }
    }

    private void showRecord() {
        toolbar.setTitle(record.getName());
        tvMeasureValue.setText(record.getAddValue());
        tvMeasureDj.setText(getString(R.string.measure_metres, record.getDistance()));
        tvMeasureAddress.setText(record.getAddress());
        // An empty gear shows measure_gear_none; a gear such as "200" is shown through
        // measure_metres.
        tvMeasureGears.setText(TextUtils.isEmpty(record.getGearsModel()) ? getString(R.string.measure_gear_none)
                : getString(R.string.measure_metres, record.getGearsModel()));
    }

    private void showDevice() {
        BleDevice device = bleService == null ? null : bleService.getBleDevice();
        if (device == null || !device.isDeviceConectioned()) {
            tvDeviceName.setText(R.string.measure_no_device);
            tvPower.setText("--");
        } else {
            tvDeviceName.setText(device.getDeviceName());
            // The battery is known once the device info (4096) has been read.
            tvPower.setText(device.getModel() == null ? "--" : device.getDeviceBattery() + "%");
        }
    }

    /** Reads the DAT file again into the table header, the rows and the chart. */
    private void reload() {
        // A read failure leaves all null: the rows are emptied, the header is dropped and the
        // chart gets null as its first argument.
        List<MeasureData> all = null;
        try {
            all = record.readDatas();
        } catch (IOException e) {
            e.printStackTrace();
        }
        rows.clear();
        // Entry 0 is the header line, and only entries from 1 on become rows, so a file with just
        // a header gives none.
        if (all != null && all.size() > 1) {
            rows.addAll(all.subList(1, all.size()));
        }
        adapter.notifyDataSetChanged();

        linearLayout_title.removeAllViews();
        if (all != null && all.size() > 0) {
            List<String> columns = new ArrayList<>();
            columns.add(getString(R.string.measure_head_name));
            columns.add(getString(R.string.measure_head_number));
            // Columns: name, number, one per frequency from getHzHeard, then X and Y. For example,
            // 3 frequencies give 7 columns with 6 dividers between them.
            columns.addAll(record.getHzHeard());
            columns.add("X");
            columns.add("Y");
            // Same columns as the rows of MeasureDataRecyclerAdapter: 110 px, 1 px dividers.
            for (int i = 0; i < columns.size(); i++) {
                if (i > 0) {
                    View divider = new View(this);
                    divider.setBackgroundColor(Color.LTGRAY);
                    linearLayout_title.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                TextView column = new TextView(this);
                column.setText(columns.get(i));
                column.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                column.setGravity(Gravity.CENTER);
                linearLayout_title.addView(column, new LinearLayout.LayoutParams(110, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        // Only rows with parsed values go into the chart; rows whose getFloatDatas is null are
        // left out.
        List<float[]> lines = new ArrayList<>();
        for (MeasureData data : rows) {
            if (data.getFloatDatas() != null) {
                lines.add(data.getFloatDatas());
            }
        }
        // The header entry's values are passed first, and the rows' values as the lines.
        mLineChart.setLines(all == null || all.isEmpty() ? null : all.get(0).getFloatDatas(), lines);
    }

    /**
     * Leaving edit mode clears every row's selection. The normal option bar and the selection bar
     * swap visibility either way.
     */
    private void setEditMode(boolean edit) {
        if (!edit) {
            for (MeasureData data : rows) {
                data.setSelected(false);
            }
            adapter.notifyDataSetChanged();
        }
        adapter.setmEditMode(edit ? BaseRecyclerAdapter.EDIT_MODE_CHECK_ING : BaseRecyclerAdapter.EDIT_MODE_NONE);
        optionView.setVisibility(edit ? View.GONE : View.VISIBLE);
        checkView.setVisibility(edit ? View.VISIBLE : View.GONE);
        checkViewSpilt.setVisibility(edit ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // adapter is null when onCreate stopped early, and back then simply closes the screen.
        if (adapter != null && adapter.getEditMode() == BaseRecyclerAdapter.EDIT_MODE_CHECK_ING) {
            setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }

    private void deleteSelected() {
        List<Integer> lines = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).isSelected()) {
                lines.add(i + 1);// line 0 is the header
            }
        }
        if (lines.isEmpty()) {
            showToast(R.string.measure_select_rows);
            return;
        }
        try {
            // An IOException is only printed, and the steps below still run. reload then shows
            // whatever the file holds.
            record.deleteDATLines(lines);
        } catch (IOException e) {
            e.printStackTrace();
        }
        setEditMode(false);
        reload();
        showToast(R.string.delete_ok);
    }

    // ---------------------------------------------------------------- measuring

    /** The gears (depths in metres, shallowest first) getModeDepth distinguishes for a model. */
    private static List<String> gearsOf(String model) {
        // Probes a throwaway record. For each entry of DEPTHS it sets that gear and keeps it if
        // getModeDepth returns its negative. DEPTHS is ascending, so the list comes out shallowest
        // first; model A, for example, keeps 100, 200, 300.
        MeasureItemInfo probe = new MeasureItemInfo();
        probe.setMeasureModel(model);
        List<String> gears = new ArrayList<>();
        for (int depth : DEPTHS) {
            probe.setGearsModel(String.valueOf(depth));
            if (probe.getModeDepth() == -depth) {
                gears.add(String.valueOf(depth));
            }
        }
        return gears;
    }

    /** 1 for the record's shallowest gear, 2 for the next, … */
    private int gearNumber() {
        // indexOf gives -1 for a gear not in the list, and max turns that into 0, so such a gear
        // counts as gear 1. For example, model B with gear 300 has index 1, so gear 2.
        return Math.max(gearsOf(record.getMeasureModel()).indexOf(record.getGearsModel()), 0) + 1;
    }

    /**
     * The receiver calls this again once a requested reply arrives, so each missing piece costs
     * one round trip and all checks start over.
     */
    private void measure() {
        if (measuring || !checkBleconnect()) {
            return;
        }
        final BleDevice device = bleService.getBleDevice();
        // No model means the device info has not been read yet. Ask for it, and the reply calls
        // measure again.
        if (TextUtils.isEmpty(device.getModel())) {
            request(BLECommand.CMD_DEVICE_INFO);
            return;
        }
        // An existing DAT file fixes the model and gear, so the connected instrument must report
        // the same model (case ignored).
        if (record.checkDATFile()) {
            if (!device.getModel().equalsIgnoreCase(record.getMeasureModel())) {
                showToast(R.string.measure_model_mismatch);
                return;
            }
            sendRead();
            return;
        }
        // First measurement of the point: model, gear and chip id go into the record.
        if (TextUtils.isEmpty(device.getChipId())) {
            request(BLECommand.CMD_CHIP_ID);
            return;
        }
        // Gears come from the connected device's model, since this is the point's first
        // measurement.
        final List<String> gears = gearsOf(device.getModel());
        if (gears.isEmpty()) {
            showToast(R.string.measure_model_unsupported);
        } else if (gears.size() == 1) {
            // A model with a single gear skips the dialog.
            startPoint(device, gears.get(0));
        } else {
            String[] items = new String[gears.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = getString(R.string.measure_metres, gears.get(i));
            }
            new AlertDialog.Builder(this).setTitle(R.string.measure_choose_gear)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is an index into items, which was built in the same order as
                            // gears.
                            startPoint(device, gears.get(which));
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        }
    }

    /** Asks the device for its info (model, battery) or chip id, and measures on the reply. */
    private void request(short cmd) {
        boolean sent = false;
        try {
            // Any command other than CMD_CHIP_ID asks for the device info.
            sent = bleService.sendData(cmd == BLECommand.CMD_CHIP_ID
                    ? BLECommand.getDrviceChipId() : BLECommand.getDrviceInfo());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Set only when the command went out, so a failed send does not leave the receiver waiting
        // to call measure again.
        measureAfterReply = sent;
        if (!sent) {
            showToast(R.string.bluetooth_notconnected);
        }
    }

    /**
     * Order matters: model and gear are set before gearNumber reads them to pick the template. For
     * example, gear 200 of model B is its first gear, so gear1.DAT.
     */
    private void startPoint(BleDevice device, String gear) {
        record.setMeasureModel(device.getModel());
        record.setGearsModel(gear);
        // Kept on the record because draw needs it for the server.
        record.setChipId(device.getChipId());
        // newDatFile saves the record once the template is copied.
        if (!record.newDatFile(this, "gear" + gearNumber() + ".DAT")) {
            showToast(R.string.measure_file_failed);
            return;
        }
        // showRecord and reload pick up the new gear and the template's header before the read is
        // sent.
        showRecord();
        reload();
        sendRead();
    }

    private void sendRead() {
        measuring = true;
        imgbutMeasure.setEnabled(false);
        measureProgress.setVisibility(View.VISIBLE);
        measureProgress.setProgress(0);
        tvMeasure.setText(R.string.measure_measuring);
        // The timeout is started before sending; if the send fails, stopMeasuring removes it
        // again.
        handler.postDelayed(measureTimeout, MEASURE_TIMEOUT);
        boolean sent = false;
        try {
            // Gear 3 and gear 2 pick their own commands; any other number, 1 included, sends
            // readCharData1.
            int gear = gearNumber();
            sent = bleService.sendData(gear == 3 ? BLECommand.readCharData3()
                    : gear == 2 ? BLECommand.readCharData2() : BLECommand.readCharData1());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!sent) {
            stopMeasuring();
            showToast(R.string.bluetooth_notconnected);
        }
    }

    private void onProgress(int progress) {
        // Each progress push restarts the 30 000 ms timeout, so only 30 s without any push ends
        // the measurement.
        handler.removeCallbacks(measureTimeout);
        handler.postDelayed(measureTimeout, MEASURE_TIMEOUT);
        measureProgress.setProgress(progress);
        tvMeasure.setText(getString(R.string.measure_measuring) + " " + progress + "%");
    }

    /**
     * Also used for the idle state in onCreate; removing the timeout does nothing when none is
     * posted.
     */
    private void stopMeasuring() {
        measuring = false;
        handler.removeCallbacks(measureTimeout);
        imgbutMeasure.setEnabled(true);
        measureProgress.setVisibility(View.INVISIBLE);
        tvMeasure.setText(R.string.measure_button_measure);
    }

    /** The reply: TAB-separated readings, one per frequency column, appended as a new row. */
    private void onMeasured(String data) {
        // Measuring ends before the reply is checked, so a rejected reply still re-enables the
        // button.
        stopMeasuring();
        String[] values = data == null ? new String[0] : data.split("\t");
        // The reply must have exactly one value per frequency column. A null reply becomes zero
        // values and fails here unless getHzHeard is empty.
        if (values.length != record.getHzHeard().size()) {
            showToast(R.string.measure_data_error);
            return;
        }
        // Number: the last row's number + 1. With no rows, or when that number is not an integer,
        // rows.size() + 1 is used. For example, 4 rows ending at "12" give 13, and 4 rows ending
        // at "A" give 5.
        int number = rows.size() + 1;
        try {
            if (!rows.isEmpty()) {
                number = Integer.parseInt(rows.get(rows.size() - 1).getNumber()) + 1;
            }
        } catch (NumberFormatException ignored) {
        }
        // The record's distance as a float, or 1 when parseFloat rejects it with
        // NumberFormatException.
        float spacing = 1;
        try {
            spacing = Float.parseFloat(record.getDistance());
        } catch (NumberFormatException ignored) {
        }
        StringBuilder line = new StringBuilder(record.getName()).append('\t').append(number);
        try {
            // Written with a decimal point whatever the locale the service formatted with.
            for (String value : values) {
                // A comma becomes a point first, so "1,5" is written as 1.500. A value that still
                // fails drops the whole reply without writing anything.
                line.append('\t').append(String.format(Locale.US, "%.3f", Float.parseFloat(value.replace(',', '.'))));
            }
        } catch (NumberFormatException e) {
            showToast(R.string.measure_data_error);
            return;
        }
        // X is number × spacing with two decimals and Y is 0. For example, number 5 with distance
        // "2.5" gives 12.50. The finished line is name, number, readings, X, Y, all TAB-separated.
        line.append('\t').append(String.format(Locale.US, "%.2f", number * spacing)).append("\t0");
        try {
            // An IOException is only printed; reload then shows whatever the file holds.
            record.writeDatas(line.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With update true, the stored fix is replaced by the current one each time a row is
        // written.
        saveGps(true);
        reload();
    }

    // ---------------------------------------------------------------- GPS

    private GpsInfo findGps() {
        // Sugar ORM query on column mid, which holds the point's id as text; when several rows
        // match, the first is used.
        List<GpsInfo> list = GpsInfo.find(GpsInfo.class, "mid = ?", String.valueOf(record.getId()));
        return list.isEmpty() ? null : list.get(0);
    }

    /** Stores the current fix for the point: the first one known, then the one of each measurement. */
    private void saveGps(boolean update) {
        // Reads the shared NOW_LOCATION, not a listener argument; without a fix or a record
        // nothing is stored.
        Location location = MapLocationUtil.NOW_LOCATION;
        if (location == null || record == null) {
            return;
        }
        GpsInfo gps = findGps();
        // Without update an existing fix is kept. With update it is overwritten, and a missing one
        // is created in both cases.
        if (gps != null && !update) {
            return;
        }
        if (gps == null) {
            gps = new GpsInfo();
            gps.setMid(String.valueOf(record.getId()));
        }
        gps.setGps_longitude(String.valueOf(location.getLongitude()));
        gps.setGps_latitude(String.valueOf(location.getLatitude()));
        gps.setGps_altitude(String.valueOf(location.getAltitude()));
        gps.save();
    }

    /** longitude, latitude, altitude of the point (0 when none is known). */
    private double[] gpsOfPoint() {
        // A stored value that is null or fails to parse gives all zeros, never a partial triple.
        GpsInfo gps = findGps();
        try {
            if (gps != null) {
                return new double[]{Double.parseDouble(gps.getGps_longitude()),
                        Double.parseDouble(gps.getGps_latitude()), Double.parseDouble(gps.getGps_altitude())};
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return new double[]{0, 0, 0};
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded to the location helper; if a current fix exists afterwards, it is stored when
        // the point has none.
        mapLocation.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (MapLocationUtil.NOW_LOCATION != null) {
            saveGps(false);
        }
    }

    // ---------------------------------------------------------------- drawing

    private void draw() {
        // A running drawing makes the tap do nothing silently. The checks below run in order
        // (rows, xyz file, chip id), each with its own toast.
        if (drawThread != null) {
            return;
        }
        if (rows.isEmpty()) {
            showToast(R.string.measure_draw_no_data);
            return;
        }
        List<Point3D> points = null;
        try {
            // Writes the xyz file. IOException, runtime errors and LinkageError are all caught,
            // and each ends in the no-file toast.
            points = record.createNormalizationFile();
        } catch (IOException | RuntimeException | LinkageError e) {
            e.printStackTrace();
        }
        if (points == null || record.getXYZFilePath() == null || !new File(record.getXYZFilePath()).exists()) {
            showToast(R.string.measure_draw_no_file);
            return;
        }
        if (TextUtils.isEmpty(record.getChipId())) {
            showToast(R.string.measure_no_chip);
            return;
        }
        double[] gps = gpsOfPoint();
        // Reset for every run, so a refusal in an earlier run cannot hide this run's failure
        // toast.
        drawRefused = false;
        drawThread = new GeophysicalThread(this, Common.SERVICE_IP, Common.SERVICE_PORT, gps[0], gps[1],
                BAR_LEFT, BAR_WIDTH, BAR_HEIGHT);
        // Set before the task starts, so no callback is missed.
        drawThread.setGeophysicalListener(drawListener);
        setDrawing(true);
        drawThread.startUpdateTask(record.getChipId(), new File(record.getXYZFilePath()));
    }

    private void setDrawing(boolean drawing) {
        imgbutHuitu.setEnabled(!drawing);
        measureDrawProgress.setVisibility(drawing ? View.VISIBLE : View.INVISIBLE);
        // Reset in both states, so each new drawing starts its bar at 0.
        measureDrawProgress.setProgress(0);
        tvMeasureDraw.setText(drawing ? R.string.measure_drawing : R.string.measure_button_draw);
    }

    /** Called on the drawing thread. */
    private final GeophysicalThread.GeophysicalListener drawListener = new GeophysicalThread.GeophysicalListener() {
        @Override
        public void onStarted() {
        }

        @Override
        public void onProgress(final int progress) {
            runOnUiThread(new Runnable() {
                public void run() {
                    measureDrawProgress.setProgress(progress);
                    tvMeasureDraw.setText(progress + "%");
                }
            });
        }

        @Override
        public void onIdentification(final boolean isReady, final boolean isBusy) {
            // A ready identification needs nothing. Otherwise the server is busy
            // (service_exception) or the instrument is unauthorised, and the refusal is marked for
            // onFinish.
            if (isReady) {
                return;
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    drawRefused = true;
                    showToast(isBusy ? R.string.service_exception : R.string.Instrument_unauthorized);
                }
            });
        }

        @Override
        public void onUpdateXYZComplete() {
        }

        @Override
        public void onDownloadImageComplete(final File file) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Only the file name goes on the record, and it is saved before the picture is
                    // opened.
                    record.setDrawImage(file.getName());
                    record.save();
                    // No picture screen is opened while this one is closing.
                    if (!isFinishing()) {
                        openDrawing(file);
                    }
                }
            });
        }

        @Override
        public void onFinish(final boolean isSuccess) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Clearing drawThread lets draw start again, whether or not this run
                    // succeeded.
                    drawThread = null;
                    setDrawing(false);
                    if (!isSuccess && !drawRefused) {
                        showToast(R.string.measure_draw_failed);
                    }
                }
            });
        }
    };

    private void openDrawing(File image) {
        double[] gps = gpsOfPoint();
        Intent intent = new Intent(this, MeasureDrawViewActivity.class);
        intent.putExtra("DRAW_IMAGE", image.getAbsolutePath());
        // The xyz x of a row is its position 1..n (createNormalizationFile), not its number.
        intent.putExtra("DRAW_X", (float) rows.size());
        // For a gear picked through gearsOf this is the negated depth, for example -200 for gear
        // 200.
        intent.putExtra("DRAW_Y", (float) record.getModeDepth());
        intent.putExtra("axisW", AXIS_W);
        intent.putExtra("gears_model", record.getGearsModel());
        intent.putExtra("name", record.getName());
        intent.putExtra("address", record.getAddress());
        intent.putExtra("dj", record.getDistance());
        intent.putExtra("gps_longitude", gps[0]);
        intent.putExtra("gps_latitude", gps[1]);
        intent.putExtra("gps_altitude", gps[2]);
        startActivity(intent);
    }

    // ---------------------------------------------------------------- BLE

    private boolean checkBleconnect() {// 检查蓝牙连接，未连接时提示去连接
        // Without a bound service it returns false without any prompt. Without a connected device
        // it also offers the device screen, with CONECTION_ACTION set.
        if (bleService == null) {
            return false;
        }
        BleDevice bleDevice = bleService.getBleDevice();
        if (bleDevice == null || !bleDevice.isDeviceConectioned()) {
            new AlertDialog.Builder(this).setMessage(R.string.ble_notconnect).setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ble_toconnect, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            intent.putExtra("CONECTION_ACTION", true);
                            intent.setClass(MeasureActivity.this, DeviceManagerActivity.class);
                            startActivityForResult(intent, 1000);
                        }
                    }).show();
            return false;
        }
        return true;
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered without a handler runs on the main thread, so it may touch
            // views directly.
            final String action = intent.getAction();
            if ("com.evlarix.ble.ACTION_GATT_CONNECTED".equals(action)) {
                showToast(R.string.bluetooth_connected);
            } else if ("com.evlarix.ble.ACTION_GATT_DISCONNECTED".equals(action)) {
                // A disconnect cancels a pending call back into measure and any running
                // measurement.
                measureAfterReply = false;
                if (measuring) {
                    stopMeasuring();
                }
                showToast(R.string.bluetooth_notconnected);
            } else if ("com.evlarix.ble.ACTION_DATA_AVAILABLE".equals(action)) {
                short cmd = intent.getShortExtra("CMD_BLE", (short) 0);
                if (cmd == BLECommand.CMD_PROGRESS) {
                    // Progress and readings that arrive while not measuring, for example after the
                    // timeout, are dropped.
                    if (measuring) {
                        onProgress(intent.getIntExtra("com.evlarix.ble.EXTRA_DATA", 0));
                    }
                } else if (cmd == BLECommand.CMD_CHARDATA) {
                    if (measuring) {
                        onMeasured(intent.getStringExtra("com.evlarix.ble.EXTRA_DATA"));
                    }
                } else if (cmd == BLECommand.CMD_DEVICE_INFO || cmd == BLECommand.CMD_CHIP_ID) {
                    if (measureAfterReply) {
                        measureAfterReply = false;
                        BleDevice device = bleService == null ? null : bleService.getBleDevice();
                        // After a chip-id request, a reply that still leaves the chip id empty
                        // ends the chain with a toast instead of asking again.
                        if (cmd == BLECommand.CMD_CHIP_ID && (device == null || TextUtils.isEmpty(device.getChipId()))) {
                            showToast(R.string.measure_no_chip);
                        } else {
                            measure();
                        }
                    }
                }
            }
            // Every broadcast refreshes the device name and battery, including
            // services-discovered, which has no branch of its own.
            showDevice();
        }
    };

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evlarix.ble.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.evlarix.ble.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.evlarix.ble.ACTION_DATA_AVAILABLE");
        // Registered only so that showDevice runs when services are discovered.
        intentFilter.addAction("com.evlarix.ble.ACTION_GATT_SERVICES_DISCOVERED");
        return intentFilter;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        bleService = ((BluetoothLeService.LocalBinder) service).getService();
        // checkBleconnect may show the connect dialog here too. A connected device without a model
        // is asked for its info, and since measureAfterReply is false, the reply only refreshes
        // the display.
        if (checkBleconnect() && bleService.getBleDevice().getModel() == null) {
            try {
                bleService.sendData(BLECommand.getDrviceInfo());// battery and model
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        showDevice();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null record means onCreate stopped early, and the location helper was never
        // initialised.
        if (record != null) {
            showDevice();
            mapLocation.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the timeout and any other posts, also when the screen closed early.
        handler.removeCallbacksAndMessages(null);
        if (record == null) {// finished in onCreate before anything was started
            return;
        }
        unregisterReceiver(mGattUpdateReceiver);
        unbindService(this);
        bleService = null;
        mapLocation.onDestroy();
        if (drawThread != null) {
            // The listener is removed before close, so no drawing callback reaches the destroyed
            // screen.
            drawThread.setGeophysicalListener(null);
            drawThread.close();
            drawThread = null;
        }
    }
}
