/*
 * Forwards every BLE event from HandleBroadcast, plus the scanning and stop-scan notices, to a
 * single replaceable BleBroadProcess, renaming each callback with a ba prefix. Each forward is
 * skipped when no processor is set. Events that arrive before setBleBroadProcess, or after it is
 * given null, are dropped, not queued. Screens choose the events they handle by subclassing
 * BleBroadProcess and overriding only those methods; the rest fall through to empty defaults.
 */
package com.fenvara.antilost.ble;

import com.fenvara.antilost.ble.receiver.HandleBroadcast;
import com.fenvara.antilost.domain.device.LostInfo;

/**
 * 广播相应的接口
 * 扫描中、停止扫描、发现设备、已发现的设备、已连接、断开服务、断开、connect133、
 * 失败回调、成功回调、解包后数据的回调、广播包回调
 */
public class BleBroadcast extends HandleBroadcast {
    /**
     * Only one processor receives events at a time; setting a new one replaces the previous one.
     */
    private BleBroadProcess bleBroadProcess;

    /**
     * 扫描中
     */
    public void scanning() {
        // scanning and stopScan do not override HandleBroadcast, so they reach the processor only
        // when called directly on this object.
        if (bleBroadProcess != null) {
            bleBroadProcess.baScanning();
        }
    }

    public void stopScan() {
        if (bleBroadProcess != null) {
            bleBroadProcess.baStopScan();
        }
    }

    /**
     * 已发现的设备
     */
    @Override
    public void backScanCorrespond(String deviceName, String mac, String broadcast) {
        // Kept apart from scanCorrespond, so a processor can treat already-found devices
        // differently from newly found ones.
        if (bleBroadProcess != null) {
            bleBroadProcess.baBackScanCorrespond(deviceName, mac, broadcast);
        }
    }

    /**
     * 发现设备
     */
    @Override
    public void scanCorrespond(String deviceName, String mac, String broadcast) {
        if (bleBroadProcess != null) {
            bleBroadProcess.baCorrespond(deviceName, mac, broadcast);
        }
    }

    /**
     * 已连接
     */
    @Override
    public void connected(String name, String mac) {
        if (bleBroadProcess != null) {
            bleBroadProcess.baConnected(name, mac);
        }
    }

    /**
     * 断开服务
     */
    @Override
    public void disService(String mac) {
        if (bleBroadProcess != null) {
            bleBroadProcess.baDisService(mac);
        }
    }

    /**
     * 断开
     */
    @Override
    public void disConnect(String mac) {
        if (bleBroadProcess != null) {
            bleBroadProcess.baDisConnect(mac);
        }
    }

    @Override
    public void connect133(String mac) {
        if (bleBroadProcess != null) {
            bleBroadProcess.baConnect133(mac);
        }
    }

    /**
     * 发送失败
     */
    @Override
    public void sendErr(String mac, String message) {
        if (bleBroadProcess != null) {
            bleBroadProcess.baSendErr(mac, message);

        }
    }

    /**
     * 发送成功
     */
    @Override
    public void sendSuc(String mac, String message) {
        if (bleBroadProcess != null) {
            bleBroadProcess.baSendSuc(mac, message);
        }
    }

    /**
     * 解包后数据的回调
     */
    @Override
    public void processData(String mac, int keyValue, String hexData) {
        // keyValue and hexData are passed through unchanged; the processor interprets them.
        if (bleBroadProcess != null) {
            bleBroadProcess.baProcessData(mac, keyValue, hexData);
        }
    }

    /**
     * 广播包数据
     */
    @Override
    public void broadcastPackageData(String mac, String message) {
        if (bleBroadProcess != null) {
            bleBroadProcess.baBroadcastPackageData(mac, message);
        }
    }

    /**
     * 蓝牙开关状态
     */
    @Override
    public void bluetoothState(int bluetoothState) {
        // The int state is forwarded exactly as received, with no mapping to on or off.
        if (bleBroadProcess != null) {
            bleBroadProcess.baBluetoothState(bluetoothState);
        }
    }

    /**
     * GPS状态
     */
    @Override
    public void gpsState(boolean isOpen) {
        if (bleBroadProcess != null) {
            bleBroadProcess.baGpsState(isOpen);
        }
    }

    /**
     * 信号强度回调
     */
    @Override
    public void rssi(String mac, int rssi) {
        // Called once per signal-strength reading; with no processor set, the reading is simply
        // lost.
        if (bleBroadProcess != null) {
            bleBroadProcess.baRssi(mac, rssi);
        }
    }

    /**
     * 定位结果接口
     */
    @Override
    public void location(String mac, LostInfo lostInfo) {
        if (bleBroadProcess != null) {
            bleBroadProcess.baLocation(mac, lostInfo);
        }
    }

    /**
     * Passing null stops all forwarding until another processor is set.
     */
    public void setBleBroadProcess(BleBroadProcess bleBroadProcess) {
        this.bleBroadProcess = bleBroadProcess;
    }

    /**
     * Abstract but with no abstract methods, so subclasses override only the callbacks they need;
     * every default does nothing.
     */
    public static abstract class BleBroadProcess {
        public void baScanning() {
        }

        public void baStopScan() {
        }

        public void baCorrespond(String deviceName, final String mac, String broadcast) {
        }

        public void baBackScanCorrespond(String deviceName, final String mac, String broadcast) {
        }

        public void baConnected(String name, final String mac) {
        }

        public void baDisService(String mac) {
        }

        public void baDisConnect(String mac) {
        }

        public void baConnect133(String mac) {
        }

        public void baSendErr(String mac, String message) {
        }

        public void baSendSuc(String mac, String message) {
        }

        public void baProcessData(String mac, int keyValue, String hexData) {
        }

        public void baBroadcastPackageData(String mac, String message) {

        }

        public void baBluetoothState(int bluetoothState) {
        }

        public void baGpsState(boolean isOpen) {
        }

        public void baRssi(String mac, int rssi) {
        }

        public void baLocation(String mac, LostInfo lostInfo) {
        }
    }
}
