package com.fenvara.antilost.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.fenvara.antilost.R;
import com.fenvara.antilost.db.sharepreference.SettingSP;
import com.fenvara.antilost.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: plays an anti-loss tag, and the phone's Bluetooth stack around it, through
 * Robolectric's Bluetooth shadows. preparePhone() comes first (permissions, Bluetooth and GPS on,
 * BleService handed to bindService); then startMain(), or the service alone. A tag advertises to
 * the app's running LE scans, accepts the app's latest GATT connection with the services of its
 * type (a new iTag or mytag: ffe0 with write ffe1 and notify ffe2; an old iTag: ffe0 with notify
 * ffe1 and set ffe2, plus 1802 with write 2a06), and notifies its presses on the characteristic the
 * app subscribed to. Writes are confirmed by the GATT shadow itself unless failWrites() was called.
 */
public class FakeTag {
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final String address;
    public final String name;
    private final boolean oldType;

    /** valid: whether its advertisement passes the record check (an iTag that fails it is an old iTag). */
    public FakeTag(String address, String name, boolean valid) {
        this.address = address;
        this.name = name;
        this.oldType = !valid;
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static BluetoothAdapter adapter() {
        return ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** The phone: permissions granted, Bluetooth LE and GPS on, no prompts, no do-not-disturb; BleService is created and bound on request. */
    public static BleService preparePhone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SettingSP.getInstance().setBackgroundLocation(true);
        SettingSP.getInstance().setBackgroundPermission(true);
        // Do-not-disturb is on by default (23:00 to 07:00): off here, so alarms don't hang on the clock.
        SettingSP.getInstance().setSleepSwitch(false);
        Intent intent = new Intent(app(), BleService.class);
        BleService service = Robolectric.buildService(BleService.class, intent).create().startCommand(0, 1).get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), BleService.class), service.onBind(intent));
        return service;
    }

    /** MainActivity with its Device tab, bound to the service. */
    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        return main;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Switches the phone's Bluetooth and tells the apps, as the system does. */
    public static void switchBluetooth(boolean on) {
        shadowOf(adapter()).setEnabled(on);
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        idle(0);
    }

    public BluetoothDevice device() {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** One advertisement, delivered to every LE scan the app is running. */
    public void advertise() {
        byte[] data = {0, 0, 0, 0, 0x34, 0x56, 0, 0, 0, 0x26, (byte) (oldType ? 0 : 0x44)};
        byte[] record = new byte[data.length + 2];
        record[0] = (byte) (data.length + 1);
        record[1] = (byte) 0xFF;
        System.arraycopy(data, 0, record, 2, data.length);
        ScanResult result = new ScanResult(device(), ScanRecord.parseFromBytes(record), -60, 0);
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        idle(0);
    }

    /** The app's latest GATT to this tag, or null. */
    public BluetoothGatt gatt() {
        List<BluetoothGatt> gatts = shadowOf(device()).getBluetoothGatts();
        return gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
    }

    /** Accepts the app's latest connection attempt; the app's set-up runs to its end. */
    public void acceptConnection() {
        BluetoothGatt gatt = gatt();
        BluetoothGattService main = new BluetoothGattService(uuid("ffe0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        main.addCharacteristic(characteristic("ffe1", oldType));
        main.addCharacteristic(characteristic("ffe2", !oldType));
        shadowOf(gatt).addDiscoverableService(main);
        if (oldType) {
            BluetoothGattService verify = new BluetoothGattService(uuid("1802"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            verify.addCharacteristic(characteristic("2a06", true));
            shadowOf(gatt).addDiscoverableService(verify);
        }
        shadowOf((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).addDevice(BluetoothProfile.GATT_SERVER, BluetoothProfile.STATE_CONNECTED, device());
        // Straight to the app's callback: the shadow's own connected state would make each later
        // disconnect() call back at once, which the app's handler answers with disconnect() again.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(1000);
    }

    /** Pairs from the Device tab as a user does: scan, this advertisement, a tap on its row's status, connection accepted. */
    public void pair(MainActivity main) {
        main.findViewById(R.id.iv_scan).performClick();
        advertise();
        main.findViewById(R.id.iv_scan).performClick();
        ListView list = main.findViewById(R.id.swipe_listView);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        list.getChildAt(main.getIndexToDeviceList(address)).findViewById(R.id.tv_status).performClick();
        acceptConnection();
    }

    /** The link drops (the tag is out of range); the app's grace period is not idled. */
    public void goOutOfRange() {
        BluetoothGatt gatt = gatt();
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle(0);
    }

    /** Status 133 on the latest connection attempt. */
    public void fail133() {
        BluetoothGatt gatt = gatt();
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        idle(0);
    }

    public void failWrites() {
        shadowOf(gatt()).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
    }

    public void setRssi(int rssi) {
        shadowOf(gatt()).setRssi(rssi);
    }

    /** The bytes the app last wrote to the tag, as hex. */
    public String lastWritten() {
        return BleUtil.Bytes2HexString(shadowOf(gatt()).getLatestWrittenBytes());
    }

    /** Sends hex on the characteristic whose notifications the app enabled. */
    public void notify(String hex) {
        BluetoothGatt gatt = gatt();
        for (BluetoothGattCharacteristic c : gatt.getService(uuid("ffe0")).getCharacteristics()) {
            BluetoothGattDescriptor cccd = c.getDescriptor(CCCD);
            if (cccd != null && Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                c.setValue(BleUtil.hexString2ByteArray(hex));
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
            }
        }
        idle(0);
    }

    /** A single press, resolved once the app's 800 ms double-press window has passed. */
    public void singlePress() {
        notify(oldType ? "01" : "5A510401");
        idle(1000);
    }

    public void doublePress() {
        notify(oldType ? "01" : "5A510401");
        idle(300);
        notify(oldType ? "01" : "5A510401");
    }

    private static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
    }

    private static BluetoothGattCharacteristic characteristic(String short16, boolean notify) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(short16),
                notify ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (notify) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }
}
