/*
 * Mutable data holder for one device: the three-argument constructor fills name, address and
 * connection flag. Id, chip id, model, battery level and version text are set only through setters
 * and otherwise keep Java defaults (0 or null). toString prints every field for logging.
 */
package com.evlarix.entity;

public class BleDevice {
    private String deviceName;
    private String deviceAddress;
    /**
     * True while the device is recorded as connected; only the constructors and
     * setDeviceConectioned set it.
     */
    private boolean deviceConectioned;
    private short deviceId;
    private String chipId;//芯片id
    private String model;//芯片类型
    private int deviceBattery;
    private String versions;

    /**
     * Leaves deviceId and deviceBattery at 0 and chipId, model and versions at null until their
     * setters run.
     */
    public BleDevice(String deviceName, String deviceAddress, boolean deviceConectioned) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        this.deviceConectioned = deviceConectioned;
    }

    @Override
    public String toString() {
        // Unset strings print as null here, so a fresh device shows chipId=null, model=null,
        // versions=null.
        return "BleDevice{" +
                "deviceName='" + deviceName + '\'' +
                ", deviceAddress='" + deviceAddress + '\'' +
                ", deviceConectioned=" + deviceConectioned +
                ", deviceId=" + deviceId +
                ", chipId=" + chipId +
                ", model=" + model +
                ", deviceBattery=" + deviceBattery +
                ", versions=" + versions +
                '}';
    }

    public String getVersions() {
        return versions;
    }

    public void setVersions(String versions) {
        this.versions = versions;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getChipId() {
        return chipId;
    }

    public void setChipId(String chipId) {
        this.chipId = chipId;
    }

    public int getDeviceBattery() {
        return deviceBattery;
    }

    public void setDeviceBattery(int deviceBattery) {
        this.deviceBattery = deviceBattery;
    }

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

    public boolean isDeviceConectioned() {
        return deviceConectioned;
    }

    public void setDeviceConectioned(boolean deviceConectioned) {
        this.deviceConectioned = deviceConectioned;
    }

    public short getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(short deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The no-argument form leaves every field at its default: deviceName and deviceAddress are
     * null and the connection flag is false.
     */
    public BleDevice() {
    }
}
