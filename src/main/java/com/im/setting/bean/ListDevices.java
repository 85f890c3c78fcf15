package com.im.setting.bean;

import java.util.List;

import im.Device;

/**
 * The account's linked devices as the server lists them: active and sealed devices, the
 * auto-logout timer (1 = one week, 2 = one month, 3 = three months, 4 = six months, else never)
 * and the number of devices the account may link, which the app config also reports.
 */
public class ListDevices {
    private List<Device> devices;
    private List<Device> sealedDevices;
    private int deleteTimer;
    private int deviceNumberLimit;

    public List<Device> getDevices() {
        return devices;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    public List<Device> getSealedDevices() {
        return sealedDevices;
    }

    public void setSealedDevices(List<Device> sealedDevices) {
        this.sealedDevices = sealedDevices;
    }

    public int getDeleteTimer() {
        return deleteTimer;
    }

    public void setDeleteTimer(int deleteTimer) {
        this.deleteTimer = deleteTimer;
    }

    public void setDeviceNumberLimit(int deviceNumberLimit) {
        this.deviceNumberLimit = deviceNumberLimit;
    }

    public int getDeviceLevel() {
        return deviceNumberLimit;
    }

    public int getDeviceStatus() {
        return deviceNumberLimit;
    }

    public void setDeviceStatus(int deviceNumberLimit) {
        this.deviceNumberLimit = deviceNumberLimit;
    }
}
