/*
 * Turns broadcast intents into calls on one HandleBroadcast callback. The intents are the app's
 * own BLE events (scan, connect, data, RSSI, location) plus system Bluetooth-state and
 * location-provider changes. addAllAction fills the IntentFilter that the receiver is registered
 * with. onReceive first reads every shared extra into locals, then tests the action against each
 * known constant in turn. Each match makes exactly one callback and returns; any other action is
 * ignored. The handler must be set through setHandleBroadcast before broadcasts arrive, because
 * onReceive calls it without a null check.
 */
package com.fenvara.antilost.ble.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.domain.device.LostInfo;

public class BleReceiver extends BroadcastReceiver {
    public static final String GPS_ACTION = "android.location.PROVIDERS_CHANGED";
    public final static String DEVICE_ADDRESS = "device_address";
    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_DATA = "device_data";
    public final static String DEVICE_STATUS = "device_status";
    public static final String DEVICE_BROADCAST = "device_broadcast";
    public final static String DEVICE_RSSI = "device_RSSI";
    public final static String LOCATION_DATA = "location_data";

    /**
     * These action strings join the application's package name with a suffix when the class is
     * initialised, so MyApplication.getInstance() must already return the running application
     * before this class is first touched.
     */
    public final static String ACTION_DEV_SCANNING = MyApplication.getInstance().getPackageName() + "action.device_scanning";
    public final static String ACTION_DEV_STOP_SCAN = MyApplication.getInstance().getPackageName() + "action.device_stop_scan";
    public final static String ACTION_DEV_QUALIFIED = MyApplication.getInstance().getPackageName() + "action.device_qualified_equipment";
    public final static String ACTION_DEV_BACK_CONNECT_QUALIFIED = MyApplication.getInstance().getPackageName() + "action.device_back_connect_qualified_equipment";
    public final static String ACTION_DEV_GATT_SERVICE_DISCOVERED = MyApplication.getInstance().getPackageName() + "action.device_gatt_services_discovered";
    public final static String CONNECT133 = MyApplication.getInstance().getPackageName() + "action_no_connected_113";
    public final static String ACTION_DEV_CONNECTED = MyApplication.getInstance().getPackageName() + "action.device_connected";
    public final static String ACTION_DEV_DISCONNECTED = MyApplication.getInstance().getPackageName() + "action.device_disconnected";
    public final static String ACTION_DEV_SEND_ERR = MyApplication.getInstance().getPackageName() + "action_dev_find_err";
    public final static String ACTION_DEV_SEND_SUC = MyApplication.getInstance().getPackageName() + "action_dev_find_suc";
    public final static String ACTION_DEV_DATA = MyApplication.getInstance().getPackageName() + "action_device_data";
    public final static String ACTION_DEV_BROADCAST_PACKAGE = MyApplication.getInstance().getPackageName() + "action_dev_broadcast_package";
    public final static String ACTION_DEV_RSSI = MyApplication.getInstance().getPackageName() + "action.action_device_rssi";
    public final static String ACTION_LOCATION = MyApplication.getInstance().getPackageName() + "action.action_location";


    /**
     * The single receiver of all dispatched events; it is replaced, not added to, by
     * setHandleBroadcast.
     */
    private HandleBroadcast handlebroadcast;

    public HandleBroadcast getHandleBroadcast() {
        return handlebroadcast;
    }

    public void setHandleBroadcast(HandleBroadcast handlebroadcast) {
        this.handlebroadcast = handlebroadcast;
    }

    /**
     * Adds the 16 actions onReceive understands, including the system Bluetooth and
     * location-provider actions; the caller owns the filter and does the registration.
     */
    public static void addAllAction(IntentFilter localIntentFilter) {
        localIntentFilter.addAction(ACTION_DEV_SCANNING);
        localIntentFilter.addAction(ACTION_DEV_STOP_SCAN);
        localIntentFilter.addAction(ACTION_DEV_QUALIFIED);
        localIntentFilter.addAction(ACTION_DEV_BACK_CONNECT_QUALIFIED);
        localIntentFilter.addAction(ACTION_DEV_GATT_SERVICE_DISCOVERED);
        localIntentFilter.addAction(ACTION_DEV_CONNECTED);
        localIntentFilter.addAction(ACTION_DEV_DISCONNECTED);
        localIntentFilter.addAction(CONNECT133);
        localIntentFilter.addAction(ACTION_DEV_SEND_ERR);
        localIntentFilter.addAction(ACTION_DEV_SEND_SUC);
        localIntentFilter.addAction(ACTION_DEV_DATA);
        localIntentFilter.addAction(ACTION_DEV_BROADCAST_PACKAGE);
        localIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        localIntentFilter.addAction(GPS_ACTION);
        localIntentFilter.addAction(ACTION_DEV_RSSI);
        localIntentFilter.addAction(ACTION_LOCATION);
    }


    /**
     * 手机的GPS或网络定位是否开启了
     *
     * @param context
     * @return GPS或网络定位任一开启时为 true
     */
    public boolean gpsIsOpen(final Context context) {
        // If no LocationManager is available the method falls through to false, the same as both
        // providers being off.
        LocationManager lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (gps || network) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        final String action = intent.getAction();
        String mDeviceName = null;
        String mDeviceAddress = null;
        String device_broadcast = null;
        String device_data = null;
        // When an extra is absent the ints stay -1 and the strings stay null, and these defaults
        // are passed to the handler unchanged.
        int device_rssi = -1;
        int device_status = -1;

        if (intent.getExtras() != null) {

            mDeviceAddress = intent.getExtras().getString(DEVICE_ADDRESS, null);
            mDeviceName = intent.getExtras().getString(DEVICE_NAME, null);
            device_data = intent.getExtras().getString(DEVICE_DATA, null);
            device_status = intent.getExtras().getInt(DEVICE_STATUS, -1);
            device_broadcast = intent.getExtras().getString(DEVICE_BROADCAST, null);
            device_rssi = intent.getExtras().getInt(DEVICE_RSSI, -1);

        }

        // The extras are read before this null check, but nothing is dispatched for a null action.
        if (action == null) return;

        if (action.equals(ACTION_DEV_RSSI)) {
            handlebroadcast.rssi(mDeviceAddress, device_rssi);
            return;
        }

        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // A missing EXTRA_STATE is reported as 0 rather than as a real BluetoothAdapter state.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            handlebroadcast.bluetoothState(state);
            return;
        }

        if (action.equals(GPS_ACTION)) {
            // The provider-change intent carries no on/off flag that is read here, so the current
            // state is queried from LocationManager each time.
            handlebroadcast.gpsState(gpsIsOpen(context));
            return;
        }

        if (action.equals(ACTION_DEV_SCANNING)) {
            handlebroadcast.scanning();
            return;
        }

        if (action.equals(ACTION_DEV_STOP_SCAN)) {
            handlebroadcast.stopScan();
            return;
        }

        if (action.equals(ACTION_DEV_QUALIFIED)) {
            // For the qualified-device actions, device_broadcast is passed from the
            // DEVICE_BROADCAST extra, not from DEVICE_DATA.
            handlebroadcast.scanCorrespond(mDeviceName, mDeviceAddress, device_broadcast);
            return;
        }

        if (action.equals(ACTION_DEV_BACK_CONNECT_QUALIFIED)) {
            handlebroadcast.backScanCorrespond(mDeviceName, mDeviceAddress, device_broadcast);
            return;
        }

        if (action.equals(ACTION_DEV_CONNECTED)) {
            handlebroadcast.connected(mDeviceName, mDeviceAddress);
            return;
        }

        if (action.equals(ACTION_DEV_GATT_SERVICE_DISCOVERED)) {
            handlebroadcast.disService(mDeviceAddress);
            return;
        }

        if (action.equals(ACTION_DEV_DISCONNECTED)) {
            handlebroadcast.disConnect(mDeviceAddress);
            return;
        }

        if (CONNECT133.equals(action)) {
            handlebroadcast.connect133(mDeviceAddress);
            return;
        }

        if (ACTION_DEV_SEND_ERR.equals(action)) {
            handlebroadcast.sendErr(mDeviceAddress, device_data);
            return;
        }

        if (ACTION_DEV_SEND_SUC.equals(action)) {
            handlebroadcast.sendSuc(mDeviceAddress, device_data);
            return;
        }

        if (ACTION_DEV_BROADCAST_PACKAGE.equals(action)) {
            handlebroadcast.broadcastPackageData(mDeviceAddress, device_data);
            return;
        }

        if (ACTION_DEV_DATA.equals(action)) {
            // Only this action uses device_status, which stays -1 if the sender left it out.
            handlebroadcast.processData(mDeviceAddress, device_status, device_data);
            return;
        }

        if (ACTION_LOCATION.equals(action)) {
            try {
                // If there are no extras at all, this line throws and the catch below absorbs it,
                // so no callback is made.
                String jsonData = intent.getExtras().getString(LOCATION_DATA);
                // A null or empty payload is skipped; otherwise Gson maps the JSON onto LostInfo,
                // and parse errors are printed and dropped.
                if (!TextUtils.isEmpty(jsonData)) {
                    LostInfo lostInfo = new Gson().fromJson(jsonData, LostInfo.class);
                    handlebroadcast.location(mDeviceAddress, lostInfo);
                }
            } catch (Exception e ) {
                e.printStackTrace();
            }
            return;
        }
    }
}
