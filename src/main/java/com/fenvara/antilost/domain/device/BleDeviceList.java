/*
 * Wraps a list of BleDevice in one bean with a getter and setter; the list stays null until it is
 * set.
 */
package com.fenvara.antilost.domain.device;

import java.util.List;

/**
 * 保存的设备列表(SettingSP 以 JSON 形式存取)
 */
public class BleDeviceList {
    private List<BleDevice> bleDevices;

    public List<BleDevice> getBleDevices() {
        return bleDevices;
    }

    public void setBleDevices(List<BleDevice> bleDevices) {
        this.bleDevices = bleDevices;
    }
}
