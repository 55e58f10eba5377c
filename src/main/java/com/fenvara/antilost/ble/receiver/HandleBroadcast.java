/*
 * Declares the callback contract BleReceiver dispatches to, with one abstract method per action it
 * handles. A subclass must implement all of them. The parameters arrive straight from intent
 * extras, so strings may be null and ints may be -1 when an extra was absent.
 */
package com.fenvara.antilost.ble.receiver;

import com.fenvara.antilost.domain.device.LostInfo;

public abstract class HandleBroadcast {

    /**
     * Gets the raw BluetoothAdapter EXTRA_STATE value, or 0 if the intent lacked it.
     */
    public abstract void bluetoothState(int state);

    public abstract void gpsState(boolean isOpen);

    public abstract void scanning();

    public abstract void stopScan();

    public abstract void scanCorrespond(String mDeviceName, String mDeviceAddress, String device_broadcast);

    public abstract void backScanCorrespond(String mDeviceName, String mDeviceAddress, String device_broadcast);

    public abstract void connected(String mDeviceName, String mDeviceAddress);

    public abstract void connect133(String mDeviceAddress);

    /**
     * For sendErr and sendSuc, status carries the DEVICE_DATA string extra.
     */
    public abstract void sendErr(String mDeviceAddress, String status);

    public abstract void sendSuc(String mDeviceAddress, String status);

    public abstract void broadcastPackageData(String mDeviceAddress, String broadcastPackageData);

    public abstract void processData(String mDeviceAddress, int status, String data);

    public abstract void disConnect(String mDeviceAddress);

    public abstract void disService(String mDeviceAddress);

    public abstract void rssi(String mDeviceAddress, int rssi);

    /**
     * Called only when the LOCATION_DATA JSON was non-empty and parsed; never with a null
     * LostInfo.
     */
    public abstract void location(String mDeviceAddress, LostInfo lostInfo);
}
