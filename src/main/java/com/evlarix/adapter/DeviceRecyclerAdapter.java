/*
 * Shows Bluetooth device entries in rows inflated from device_manager_item, leaving the empty and
 * paging rows to BaseRecyclerAdapter. Row content is written by DeviceViewHolder.setItemViewData,
 * which the base adapter calls during binding; bindViewHolder adds nothing to that.
 */
package com.evlarix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evlarix.R;
import com.evlarix.adapter.holder.BaseViewHolder;
import com.evlarix.entity.BluetoothDeviceInfo;

import java.util.List;

public class DeviceRecyclerAdapter extends BaseRecyclerAdapter<BluetoothDeviceInfo, DeviceRecyclerAdapter.DeviceViewHolder> {


    public DeviceRecyclerAdapter(Context context) {
        super(context);
    }

    public DeviceRecyclerAdapter(Context context, List<BluetoothDeviceInfo> datas) {
        super(context, datas);
        // Only this constructor starts in check mode, so its rows get selection enabled during
        // binding. The context-only constructor stays in EDIT_MODE_NONE.
        setmEditMode(EDIT_MODE_CHECK_ING);
    }

    @Override
    public View onCreateView(LayoutInflater mLayoutInflater, ViewGroup parent, int viewType) {
        return mLayoutInflater.inflate(R.layout.device_manager_item, parent, false);
    }

    @Override
    public void bindViewHolder(DeviceViewHolder holder, BluetoothDeviceInfo bluetoothDeviceInfo) {

    }

    @Override
    public DeviceViewHolder createViewHolder(View view, int viewType) {
        return new DeviceViewHolder(view);
    }

    public static class DeviceViewHolder extends BaseViewHolder<BluetoothDeviceInfo> {
        @BindView(R.id.tv_device_name)
        TextView tvDeviceName;
        @BindView(R.id.tv_device_battery)
        TextView tvDeviceBattery;
        @BindView(R.id.checkbox_device_connection)
        CheckBox checkboxDeviceConnection;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void setItemViewData(BluetoothDeviceInfo data) {
            super.setItemViewData(data);
            tvDeviceName.setText(data.getDeviceName());
            // An empty or null battery string shows a placeholder resource instead.
            tvDeviceBattery.setText(TextUtils.isEmpty(data.getDeviceBattery()) ? tvDeviceBattery.getResources().getString(R.string.check_battery_version) : data.getDeviceBattery());
            // The connection flag drives both the label and the checkbox tick, so both stay
            // consistent after each bind.
            checkboxDeviceConnection.setText(data.isDeviceConectioned() ? checkboxDeviceConnection.getResources().getString(R.string.ble_state01) : checkboxDeviceConnection.getResources().getString(R.string.ble_state02));
            checkboxDeviceConnection.setChecked(data.isDeviceConectioned());
            // The row's selected look comes from the item's own checked flag.
            itemView.setSelected(data.isChecked());
        }

        /**
         * Replaces the label only until the next bind rewrites it from the item.
         */
        public void setDeviceConnectionStr(String str) {
            checkboxDeviceConnection.setText(str);
        }

        @Override
        public void setHolderSelected(boolean selected) {
            super.setHolderSelected(selected);
            itemView.setSelected(selected);
        }
    }
}
