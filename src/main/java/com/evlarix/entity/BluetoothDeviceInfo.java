/*
 * Plain bean for one row of the device list. It holds the name, the address, a display string for
 * battery and version, and two flags: one for the connection state and one for list selection. The
 * setters store values as given, with no checks.
 */
package com.evlarix.entity;

/**
 * One row of the Bluetooth scan list.
 */
public class BluetoothDeviceInfo {
    private String deviceName;
    /**
     * Only a string; nothing here checks its format.
     */
    private String deviceAddress;
    /**
     * Display text (the formatted power_and_version string), not a number.
     */
    private String deviceBattery;
    private boolean deviceConectioned;
    /**
     * Selection state of the row, kept apart from the connection flag above. Like that flag, it
     * starts false.
     */
    private boolean checked;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceBattery() {
        return deviceBattery;
    }

    public void setDeviceBattery(String deviceBattery) {
        this.deviceBattery = deviceBattery;
    }

    public boolean isDeviceConectioned() {
        return deviceConectioned;
    }

    public void setDeviceConectioned(boolean deviceConectioned) {
        this.deviceConectioned = deviceConectioned;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
