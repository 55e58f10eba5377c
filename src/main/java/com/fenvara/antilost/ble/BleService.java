/*
 * Keeps BLE links to a saved list of devices alive from a foreground service and reports every
 * change as an app broadcast. Scans turn advertisements into qualified-device broadcasts: filtered
 * scans for discovery, unfiltered ones for reconnecting. connect() opens one GATT per address in
 * mMapBleGatt, and GattCallback then drives service discovery, notification registration, status
 * changes, write results and RSSI. Each address has a main-looper Handler in deviceHandlerMap that
 * holds that device's delayed retries, so clearing it cancels all of them. Device status is stored
 * on the BleDevice objects in bleDeviceList and set through changeDeviceStatus, while repeating
 * runnables reconnect, read RSSI and re-send the disconnect-alarm setting.
 */
package com.fenvara.antilost.ble;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fanjun.keeplive.config.NotificationUtils;
import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.R;
import com.fenvara.antilost.ble.UUID.BleCodeToDataUtil;
import com.fenvara.antilost.ble.UUID.BleUUIDInfo;
import com.fenvara.antilost.ble.receiver.BleReceiver;
import com.fenvara.antilost.config.BaseConfig;
import com.fenvara.antilost.db.sharepreference.SettingSP;
import com.fenvara.antilost.domain.device.BleDevice;
import com.fenvara.antilost.ui.activity.MainActivity;
import com.fenvara.antilost.util.AlarmJudgeUtil;
import com.fenvara.antilost.util.AlarmSoundAndVibration;
import com.fenvara.antilost.util.GaodeMap.GaoDeMapUtil;
import com.fenvara.antilost.util.NotificationUtil;
import com.fenvara.antilost.util.record.MediaRecorderUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Clients bind through BleServiceBinder and call the public methods directly on this instance. All
 * Handlers here post to the main looper, and from API 27 the GATT callbacks run there too, so the
 * map and list fields are only touched from that thread.
 */
public class BleService extends Service {
    private final String TAG = BleService.class.getSimpleName();
    private final BleServiceBinder mBinder = new BleServiceBinder();
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BleServiceReceiver mReceiver;
    private IntentFilter localIntentFilter;
    /**
     * One Handler per address, created lazily by getDeviceHandler. removeDeviceHandler only
     * empties a handler's queue and keeps it in the map. The map is cleared only in onDestroy.
     */
    private Map<String, Handler> deviceHandlerMap = new HashMap<>();//保存连接的设备的handler
    /**
     * Holds at most one GATT per address. connect() closes any previous entry before it stores the
     * new one. sendDataToDevice, readRssi and getCharacteristic all look up the link through this
     * map.
     */
    private Map<String, BluetoothGatt> mMapBleGatt = new HashMap<>();
    /**
     * Remaining discovery retries per address. STATE_CONNECTED resets the count to MAX_DISCOVER,
     * and the retry loops for a lost connection and for an empty service list both count down this
     * same value.
     */
    private Map<String, Integer> discoverServicesMap = new HashMap<>();
    private static final int MAX_DISCOVER = 10;
    /**
     * True for an address while its first check reply waits for a second one inside the 800 ms
     * window set in onCharacteristicChanged.
     */
    private Map<String, Boolean> doubleAlarmMap = new HashMap<>();//双重警报map
    /**
     * Set by scanLeDevice(true) and reset to null when scanning stops. Only the discovery scan
     * callbacks read it; the reconnect callbacks pass null to nameFilter instead.
     */
    private String[] device_filter_name = null;
    /**
     * Discovery callback used on API 26 and later. Unlike the legacy callback, its broadcast
     * carries no "device_broadcast" hex extra.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            if (TextUtils.isEmpty(device.getName())) {
                //没有名称不处理
                return;
            }
            Log.i(TAG, "onLeScan1---" + device.getAddress() + "," + device.getName() + "广播");
            // On this path the record is parsed before nameFilter sees it. The legacy callback
            // below passes the raw record to the filter and only parses it for the broadcast.
            byte[] scanRecord = result.getScanRecord().getBytes();
            byte[] data = BleUtil.parseData(scanRecord);
            if (BleUtil.nameFilter(device, device_filter_name, data)) {
                Intent intent = new Intent(BleReceiver.ACTION_DEV_QUALIFIED);
                intent.putExtra(BleReceiver.DEVICE_ADDRESS, device.getAddress().trim());
                intent.putExtra(BleReceiver.DEVICE_NAME, device.getName().trim());
                sendBroadcast(intent);
            }
        }
    };
    /**
     * Discovery callback used with BluetoothAdapter.startLeScan below API 26.
     */
    private LeScanCallback mLeScanCallback = new LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
            if (TextUtils.isEmpty(device.getName())) {
                //没有名称不处理
                return;
            }
            if (BleUtil.nameFilter(device, device_filter_name, scanRecord)) {
                Intent intent = new Intent(BleReceiver.ACTION_DEV_QUALIFIED);
                intent.putExtra(BleReceiver.DEVICE_ADDRESS, device.getAddress().trim());
                intent.putExtra(BleReceiver.DEVICE_NAME, device.getName().trim());
                intent.putExtra(BleReceiver.DEVICE_BROADCAST, BleUtil.Bytes2HexString(BleUtil.parseData(scanRecord)));
                sendBroadcast(intent);
            }
        }
    };
    //回连扫描
    private ScanCallback mBackConnectScanCallback = new ScanCallback() {
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            if (TextUtils.isEmpty(device.getName())) {
                //没有名称不处理
                return;
            }
            //回连扫描不过滤名称
            if (BleUtil.nameFilter(device, null, BleUtil.parseData(result.getScanRecord().getBytes()))) {
                Intent intent = new Intent(BleReceiver.ACTION_DEV_BACK_CONNECT_QUALIFIED);
                intent.putExtra(BleReceiver.DEVICE_ADDRESS, device.getAddress().trim());
                intent.putExtra(BleReceiver.DEVICE_NAME, device.getName().trim());
                intent.putExtra(BleReceiver.DEVICE_BROADCAST, BleUtil.Bytes2HexString(BleUtil.parseData(result.getScanRecord().getBytes())));
                sendBroadcast(intent);

            }
        }
    };
    /**
     * Legacy reconnect callback used below API 26. It applies the same unfiltered nameFilter call
     * as the API 26 version.
     */
    private LeScanCallback mBackConnectLeScanCallback = new LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
            if (TextUtils.isEmpty(device.getName())) {
                //没有名称不处理
                return;
            }
            if (BleUtil.nameFilter(device, null, scanRecord)) {
                Intent intent = new Intent(BleReceiver.ACTION_DEV_BACK_CONNECT_QUALIFIED);
                intent.putExtra(BleReceiver.DEVICE_ADDRESS, device.getAddress().trim());
                intent.putExtra(BleReceiver.DEVICE_NAME, device.getName().trim());
                intent.putExtra(BleReceiver.DEVICE_BROADCAST, BleUtil.Bytes2HexString(BleUtil.parseData(scanRecord)));
                sendBroadcast(intent);
            }
        }
    };
    /**
     * Maps an address to a stored RSSI value. mRssiRunnable broadcasts these entries when
     * anonGetRssi runs.
     */
    private Map<String, Integer> mRssiMaps = new HashMap<>();
    private Handler mRssiHandler = new Handler();
    /**
     * Walks mRssiMaps and broadcasts the stored value of each device that is still listed and in
     * status 2, 3 or 4. When an entry is removed, the walk stops, so the entries after it are only
     * reported on the next anonGetRssi call.
     */
    private Runnable mRssiRunnable = new Runnable() {
        @Override
        public void run() {
            Iterator<Map.Entry<String, Integer>> iterator = mRssiMaps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                String deviceAddress = entry.getKey();
                int indexToBleDeviceList = getIndexToBleDeviceList(deviceAddress);
                if (indexToBleDeviceList == -1) {//列表中不存在的设备 移除这个rssi的map
                    iterator.remove();
                    break;
                } else {
                    BleDevice bleDevice = getBleDeviceList().get(indexToBleDeviceList);
                    // Statuses 2, 3 and 4 are the states this class treats as connected, in every
                    // RSSI and settings loop.
                    if (bleDevice.getStatus() != BleDevice.DEVICE_CONNECTED && bleDevice.getStatus() != BleDevice.DEVICE_DOUBLE_ALARM && bleDevice.getStatus() != BleDevice.DEVICE_FIND) {
                        //如果在map中的设备已经不是已经连接的 移除这个rssi的map
                        iterator.remove();
                        break;
                    } else {
                        Intent intent = new Intent(BleReceiver.ACTION_DEV_RSSI);
                        intent.putExtra(BleReceiver.DEVICE_ADDRESS, deviceAddress);
                        intent.putExtra(BleReceiver.DEVICE_RSSI, entry.getValue());
                        sendBroadcast(intent);
                    }
                }
            }
        }
    };
    private Handler readRssiHandler = new Handler();
    /**
     * Staggers the RSSI reads 100 ms apart. The first connected device is read at 200 ms, the
     * second at 300 ms, and so on. The whole pass repeats every 30 s until anonReadRssi or
     * onDestroy clears the queue.
     */
    private Runnable readRssiRunnable = new Runnable() {
        @Override
        public void run() {
            long time = 100;
            for (BleDevice device : getBleDeviceList()) {
                if (device.getStatus() == BleDevice.DEVICE_CONNECTED || device.getStatus() == BleDevice.DEVICE_DOUBLE_ALARM || device.getStatus() == BleDevice.DEVICE_FIND) {
                    time += 100;
                    readRssi(device.getDevice_address(), time);
                }
            }
            readRssiHandler.postDelayed(this, BaseConfig.DEVICE_READ_RSSI_TIME);
        }
    };
    /**
     * Drives the 30 s reconnect loop. It is bound to the main looper in the constructor, so the
     * loop runs on the UI thread whatever thread posts it.
     */
    private Handler backConnectHandler;
    private Runnable backConnectRunnable;

    public BleService() {
        backConnectHandler = new Handler(Looper.getMainLooper());
        // On each pass, for every added device in status 0 or 5, the first such device starts a
        // single 6 s reconnect scan and then each of them gets a direct connect() attempt. The
        // pass always reposts itself 30 s later.
        backConnectRunnable = new Runnable() {
            @Override
            public void run() {
                boolean isFirst = false;
                if (getBleDeviceList().size() > 0) {
                    for (BleDevice device : getBleDeviceList()) {
                        if (device.isAdd()) {
                            if (device.getStatus() == BleDevice.DEVICE_DISCONNECTED || device.getStatus() == BleDevice.DEVICE_DISCONNECT_ALARM) {
                                if (!isFirst) {
                                    isFirst = true;
                                    //回连扫描
                                    backToConnectDevice(true);
                                }
                                connect(device.getDevice_address());
                            }
                        }
                    }
                }
                backConnectHandler.postDelayed(this, 30 * 1000);
            }
        };
    }

    /**
     * Returned from onBind. getService hands out this service instance so callers can invoke its
     * public methods directly.
     */
    public class BleServiceBinder extends Binder {
        /**
         * 获取BLE服务
         *
         * @return
         */
        public BleService getService() {
            return BleService.this;
        }
    }

    /**
     * Returns false when there is no BluetoothManager or no adapter. The methods that need
     * mBluetoothAdapter check it for null and return early rather than retrying this setup.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The adapter is resolved first and foreground mode follows. Then the receiver that
        // watches adapter on/off is registered, and finally the saved devices are loaded.
        initialize();
        startForeground();
        mReceiver = new BleServiceReceiver();
        localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, localIntentFilter);
        // The loaded list object itself becomes bleDeviceList, so every later status change is
        // made on these same BleDevice instances.
        List<BleDevice> deviceList = SettingSP.getInstance().getDeviceList();
        setBleDeviceList(deviceList);
        if (deviceList != null && deviceList.size() > 0) {
            for (BleDevice device : deviceList) {
                // No GATT exists yet after a start, so every device begins at status 0 with RSSI
                // -1. This is what makes the reconnect loop pick them all up.
                device.setStatus(BleDevice.DEVICE_DISCONNECTED);
                device.setDevice_rssi(-1);
                // Registers each address with its type code, so the later address-to-BleUUIDInfo
                // lookups in the GATT callbacks can resolve the device's UUIDs and commands.
                BleCodeToDataUtil.addCodeForAddress(device.getDevice_address(), device.getDevice_type_code());
            }
            setBleDeviceList(deviceList);
        }
        // The first reconnect pass runs 1 s after creation and then keeps repeating itself every
        // 30 s.
        backConnectHandler.postDelayed(backConnectRunnable, 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command re-enters foreground mode as well, not only onCreate.
        startForeground();
        return super.onStartCommand(intent, flags, START_STICKY);
    }

    private void startForeground() {
        // Below API 26 no notification is posted and the service runs without foreground status.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
            Notification notification = NotificationUtils.createNotification(BleService.this,
                    MyApplication.foregroundNotification.getTitle(),
                    MyApplication.foregroundNotification.getDescription(),
                    MyApplication.foregroundNotification.getIconRes(),
                    notificationIntent);
            //使用 id !=0
            startForeground(13691, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // One try block wraps all the teardown steps. An exception in any step skips the rest,
            // including closeAll, and is only printed.
            for (Handler handler : deviceHandlerMap.values()) {
                handler.removeCallbacksAndMessages(null);
            }
            deviceHandlerMap.clear();
            readRssiHandler.removeCallbacksAndMessages(null);
            mRssiHandler.removeCallbacksAndMessages(null);
            backConnectHandler.removeCallbacksAndMessages(null);
            removeSetHandler();
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
            closeAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 地址获取handler
     *
     * @param deviceAddress
     * @return
     */
    private Handler getDeviceHandler(String deviceAddress) {
        // Creates the handler on first use, so posting to an unknown address never fails.
        if (deviceHandlerMap.containsKey(deviceAddress)) {
            return deviceHandlerMap.get(deviceAddress);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            deviceHandlerMap.put(deviceAddress, handler);
            return handler;
        }
    }

    /**
     * 清除该地址handler中的所有任务
     *
     * @param deviceAddress
     */
    private void removeDeviceHandler(String deviceAddress) {
        // Empties the queue but keeps the handler. This is how the pending discovery retries,
        // notify retries, the 800 ms alarm fallback and the 3 s disconnect step for a device are
        // cancelled together.
        if (TextUtils.isEmpty(deviceAddress)) {
            return;
        }
        if (deviceHandlerMap.containsKey(deviceAddress)) {
            if (deviceHandlerMap.get(deviceAddress) != null) {
                Handler handler = deviceHandlerMap.get(deviceAddress);
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Closes every GATT without calling disconnect first, then empties the map.
     */
    public void closeAll() {
        Iterator<String> iterator = mMapBleGatt.keySet().iterator();
        while (iterator.hasNext()) {
            BluetoothGatt bluetoothGatt = mMapBleGatt.get(iterator.next());
            if (bluetoothGatt != null) {
                bluetoothGatt.close();
            }
        }
        mMapBleGatt.clear();
    }

    /**
     * Starts a direct (autoConnect false) connection attempt. Any existing GATT for the address is
     * closed first, so only one callback instance stays active per device. The result comes back
     * later through GattCallback.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        BluetoothGatt bluetoothGatt = mMapBleGatt.get(address);
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            return false;
        }
        BluetoothGatt mBluetoothGatt = null;
        try {
            // The SDK_INT > O check means API 27 and later pass TRANSPORT_LE explicitly and get the
            // callbacks on the main looper, while API 26 and below use the three-argument overload.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                mBluetoothGatt = device.connectGatt(this, false, new GattCallback(), BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK, new Handler(Looper.getMainLooper()));
            } else {
                mBluetoothGatt = device.connectGatt(this, false, new GattCallback());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
        // The method returns true as long as connectGatt did not throw, even when it returned null
        // and nothing was stored.
        if (mBluetoothGatt != null) {
            mMapBleGatt.put(address, mBluetoothGatt);
        }
        return true;
    }

    public void disConnectAndClose(String mDeviceAddress) {
        // The device's pending tasks are cancelled before the adapter check, so they are dropped
        // even when the method then returns early.
        removeDeviceHandler(mDeviceAddress);
        if (mBluetoothAdapter == null || mDeviceAddress == null) {
            return;
        }
        BluetoothGatt bluetoothGatt = mMapBleGatt.get(mDeviceAddress);
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        mMapBleGatt.remove(mDeviceAddress);
    }


    /**
     * A new instance is created for every connect() call. Each callback reads the address from the
     * gatt it receives, not from a field.
     */
    private class GattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
            // Status 133 is checked before newState, so that status goes to dealWith133 whatever
            // the new state is.
            if (status == 133) {
                dealWith133(gatt);
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i("ConnectionStateChange", "STATE_CONNECTED");
                final String device_address = gatt.getDevice().getAddress().trim();
                //记录发现服务的剩余重试次数
                discoverServicesMap.put(device_address, MAX_DISCOVER);
                //连接成功后发现服务
                gatt.discoverServices();
                // Retry loop in case discovery yields nothing. It calls discoverServices at 200 ms
                // and then every 300 ms while the counter lasts: 10 retries give 11 calls, and at
                // 3200 ms the count is 0, so dealWith133 runs. Services found in
                // onServicesDiscovered clear the handler and end the loop.
                getDeviceHandler(device_address).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gatt.discoverServices();
                        int discoverTime = discoverServicesMap.get(device_address);
                        if (discoverTime > 0) {//根据剩余次数判断是否再次查询服务
                            discoverTime--;
                            discoverServicesMap.put(device_address, discoverTime);
                            getDeviceHandler(device_address).postDelayed(this, 300);
                        } else {
                            dealWith133(gatt);
                        }
                    }
                }, 200);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i("ConnectionStateChange", "STATE_DISCONNECTED");
                final String device_address = gatt.getDevice().getAddress();
                // A device that is no longer listed is simply closed, with no status change and no
                // reconnect.
                if (getIndexToBleDeviceList(device_address) == -1) {
                    //断开后关闭连接 清除handler
                    disConnectAndClose(device_address);
                } else {
                    // For a listed device, the disconnected status and the close are deferred by 3
                    // s while a reconnect starts at once. If that reconnect reaches
                    // onServicesDiscovered with services, removeDeviceHandler cancels the deferred
                    // task, so a quick reconnect is never reported as a disconnect.
                    getDeviceHandler(device_address).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            changeDeviceStatus(BleReceiver.ACTION_DEV_DISCONNECTED, device_address, BleDevice.DEVICE_DISCONNECTED, null);
                            disConnectAndClose(device_address);
                        }
                    }, BaseConfig.DISCONNECTED_DELAY_TIME);
                    // The old link is disconnected, its cache refreshed and the link closed before
                    // connect() builds a new GATT. This way the new connection does not reuse the
                    // cached services of the old one.
                    gatt.disconnect();
                    refreshDeviceCache(gatt);
                    gatt.close();
                    connect(device_address);
                }
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final String deviceAddress = gatt.getDevice().getAddress();
                // An empty service list starts the same 300 ms retry loop. It counts down the
                // shared counter, so the retries left over from the connect loop carry on here
                // rather than starting again at 10.
                if (gatt.getServices().size() <= 0) {
                    removeDeviceHandler(deviceAddress);
                    getDeviceHandler(deviceAddress).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gatt.discoverServices();
                            int discoverTime = discoverServicesMap.get(deviceAddress);
                            if (discoverTime > 0) {//根据剩余次数判断是否再次查询服务
                                discoverTime--;
                                discoverServicesMap.put(deviceAddress, discoverTime);
                                getDeviceHandler(deviceAddress).postDelayed(this, 300);
                            } else {
                                dealWith133(gatt);
                            }
                        }
                    }, 300);
                } else {
                    // Services are present, so any discovery retry still queued for this device is
                    // cancelled before notifications are set up.
                    removeDeviceHandler(deviceAddress);
                    // The address resolves to a type code, and the code to the device's UUID set.
                    // Without that set no characteristic can be found, so the link is dropped.
                    final BleUUIDInfo bleUUIDInfo = BleCodeToDataUtil.getBleUUIDInfoForCode(BleCodeToDataUtil.getCodeForAddress(deviceAddress));
                    if (bleUUIDInfo == null) {
                        //拿不到设备类型
                        Log.e("拿不到类型 1 ", "断开");
                        disConnectAndClose(deviceAddress);
                        return;
                    }
                    // After 300 ms, discovery is broadcast and the notify descriptor is written. A
                    // write that is not accepted is retried after 200 ms, then every 200 ms, until
                    // it is accepted or the address has no GATT left in mMapBleGatt.
                    getDeviceHandler(deviceAddress).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(BleReceiver.ACTION_DEV_GATT_SERVICE_DISCOVERED);
                            intent.putExtra(BleReceiver.DEVICE_ADDRESS, deviceAddress);
                            sendBroadcast(intent);
                            boolean mIsRegister = setNotifyStatus(UUID.fromString(bleUUIDInfo.getNotify_service()),
                                    UUID.fromString(bleUUIDInfo.getNotify_characteristic()),
                                    BLEUUID.UUID_DESCRIPTOR_DEF,
                                    true,
                                    gatt);
                            if (!mIsRegister) {//没有注册成功？
                                getDeviceHandler(deviceAddress).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The mapped GATT only decides whether to keep retrying.
                                        // The notify write itself always goes to the gatt this
                                        // callback received.
                                        BluetoothGatt bluetoothGatt = mMapBleGatt.get(deviceAddress);
                                        boolean mIsRegister = setNotifyStatus(UUID.fromString(bleUUIDInfo.getNotify_service()),
                                                UUID.fromString(bleUUIDInfo.getNotify_characteristic()),
                                                BLEUUID.UUID_DESCRIPTOR_DEF,
                                                true,
                                                gatt);
                                        if (!mIsRegister) {//没有注册成功？
                                            if (bluetoothGatt != null) {
                                                deviceHandlerMap.get(bluetoothGatt.getDevice().getAddress()).postDelayed(this, 200);
                                            }
                                        } else if (bluetoothGatt != null) {
                                            removeDeviceHandler(bluetoothGatt.getDevice().getAddress());
                                        }
                                    }
                                }, 200);
                            }
                        }
                    }, 300);
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
        }

        /**
         * 监听特征值数据
         *
         * @param gatt
         * @param characteristic
         */
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are matched as hex strings against the reply codes in the device's
            // BleUUIDInfo. Values from any other characteristic are ignored.
            String deviceAddress = gatt.getDevice().getAddress().trim();
            final BleUUIDInfo bleUUIDInfo = BleCodeToDataUtil.getBleUUIDInfoForCode(BleCodeToDataUtil.getCodeForAddress(deviceAddress));
            if (bleUUIDInfo == null) {
                return;
            }
            //把返回的值转成hex
            if (characteristic.getUuid().equals(UUID.fromString(bleUUIDInfo.getNotify_characteristic()))) {
                String data = BleUtil.Bytes2HexString(characteristic.getValue());
                int deviceIndex = getIndexToBleDeviceList(deviceAddress);
                if (deviceIndex == -1) {
                    //找不到这个item的意外情况
                    return;
                }
                BleDevice device = getBleDeviceList().get(deviceIndex);
                // A double-check reply sets status 4 at once and cancels the device's queued
                // tasks, including a pending 800 ms fallback.
                if (bleUUIDInfo.getReply_double_check() != null && data.equals(bleUUIDInfo.getReply_double_check())) {
                    //复查结果 直接处理为状态4
                    doubleAlarmMap.put(deviceAddress, false);
                    removeDeviceHandler(deviceAddress);
                    changeDeviceStatus(BleReceiver.ACTION_DEV_DATA, deviceAddress, BleDevice.DEVICE_DOUBLE_ALARM, data);
                } else if (data.equals(bleUUIDInfo.getReply_check())) {
                    //如果记录中没有这个设备
                    if (!doubleAlarmMap.containsKey(deviceAddress)) {
                        doubleAlarmMap.put(deviceAddress, false);
                    }
                    if (doubleAlarmMap.get(deviceAddress)) {
                        doubleAlarmMap.put(deviceAddress, false);
                        //第二次收到
                        removeDeviceHandler(deviceAddress);
                        changeDeviceStatus(BleReceiver.ACTION_DEV_DATA, deviceAddress, BleDevice.DEVICE_DOUBLE_ALARM, data);
                    } else {
                        doubleAlarmMap.put(deviceAddress, true);
                        //第一次收到
                        //800毫秒内没有再次收到则恢复为状态2
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                doubleAlarmMap.put(deviceAddress, false);
                                changeDeviceStatus(BleReceiver.ACTION_DEV_DATA, deviceAddress, BleDevice.DEVICE_CONNECTED, data);
                            }
                        };

                        // The fallback shares the device handler, so removeDeviceHandler on the
                        // second reply cancels it. changeDeviceStatus also ignores a 2 while the
                        // status is 4.
                        getDeviceHandler(deviceAddress).postDelayed(runnable, BaseConfig.DOUBLE_TIME);
                    }
                } else if (data.equals(bleUUIDInfo.getReply_auto_stop_alarm())) {
                    //物理键自动停止报警
                    changeDeviceStatus(BleReceiver.ACTION_DEV_DATA, deviceAddress, BleDevice.DEVICE_CONNECTED, data);
                }
            }
        }

        /**
         * 写数据结果
         *
         * @param gatt
         * @param characteristic
         * @param status
         */
        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A successful write to the write or set characteristic counts as ACTION_DEV_SEND_SUC.
            // Writes to the verify characteristic, and any failed write, are broadcast as
            // ACTION_DEV_SEND_ERR with the written value as hex.
            super.onCharacteristicWrite(gatt, characteristic, status);
            String deviceAddress = gatt.getDevice().getAddress();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BleUUIDInfo bleUUIDInfo = BleCodeToDataUtil.getBleUUIDInfoForCode(BleCodeToDataUtil.getCodeForAddress(deviceAddress));
                if (bleUUIDInfo == null) {
                    return;
                }
                if (characteristic.getUuid().equals(UUID.fromString(bleUUIDInfo.getWrite_characteristic()))
                        || characteristic.getUuid().equals(UUID.fromString(bleUUIDInfo.getSet_characteristic()))) {
                    //write 回复
                    Intent intent = new Intent(BleReceiver.ACTION_DEV_SEND_SUC);
                    intent.putExtra(BleReceiver.DEVICE_ADDRESS, deviceAddress);
                    intent.putExtra(BleReceiver.DEVICE_DATA, BleUtil.Bytes2HexString(characteristic.getValue()));
                    sendBroadcast(intent);
                } else {
                    Intent intent = new Intent(BleReceiver.ACTION_DEV_SEND_ERR);
                    intent.putExtra(BleReceiver.DEVICE_ADDRESS, deviceAddress);
                    intent.putExtra(BleReceiver.DEVICE_DATA, BleUtil.Bytes2HexString(characteristic.getValue()));
                    sendBroadcast(intent);
                }
            } else {
                Intent intent = new Intent(BleReceiver.ACTION_DEV_SEND_ERR);
                intent.putExtra(BleReceiver.DEVICE_ADDRESS, deviceAddress);
                intent.putExtra(BleReceiver.DEVICE_DATA, BleUtil.Bytes2HexString(characteristic.getValue()));
                sendBroadcast(intent);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicRead : " + characteristic.getValue() + "," + status + "  " + characteristic.getUuid());
            Log.d("CALM", "exit onCharacteristicRead");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A successful write to the notify characteristic's descriptor is the signal that
            // notifications are active. Only then does the device count as connected.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                UUID characteristicUUID = descriptor.getCharacteristic().getUuid();
                String address = gatt.getDevice().getAddress().trim();
                int deviceIndex = getIndexToBleDeviceList(address);
                if (deviceIndex == -1) {
                    disConnectAndClose(address);
                    return;
                }
                final BleUUIDInfo bleUUIDInfo = BleCodeToDataUtil.getBleUUIDInfoForCode(BleCodeToDataUtil.getCodeForAddress(address));
                if (bleUUIDInfo == null) {
                    disConnectAndClose(address);
                    return;
                }
                if (characteristicUUID.equals(UUID.fromString(bleUUIDInfo.getNotify_characteristic()))) {
                    Log.i("监听结果", "监听成功");
                    // Cancels the notify retry loop before the 100 ms setup task is queued on the
                    // same handler.
                    removeDeviceHandler(address);
                    getDeviceHandler(address).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The order is: the verify command (only when a verify service is
                            // configured), then status 2 with ACTION_DEV_CONNECTED, then the
                            // disconnect-alarm setting chosen by AlarmJudgeUtil for this device,
                            // and last the start of the 30 s RSSI cycle.
                            if (!TextUtils.isEmpty(bleUUIDInfo.getVerify_service())) {
                                sendDataToDevice(VERIFY_CODE, bleUUIDInfo.getSend_connect_verify(), address);
                            }
                            doubleAlarmMap.put(address, false);
                            changeDeviceStatus(BleReceiver.ACTION_DEV_CONNECTED, address, BleDevice.DEVICE_CONNECTED, "");

                            boolean isCanAlarm = AlarmJudgeUtil.isCanAlarmDevice(getBleDeviceList().get(deviceIndex));
                            boolean send = sendDataToDevice(SET_CODE, isCanAlarm ?
                                    bleUUIDInfo.getSet_disconnect_alarm() :
                                    bleUUIDInfo.getSet_disconnect_not_alarm(), address);
                            // The setting is written a second time only when the first
                            // writeCharacteristic call returned false.
                            if (!send) {
                                sendDataToDevice(SET_CODE, isCanAlarm ?
                                        bleUUIDInfo.getSet_disconnect_alarm() :
                                        bleUUIDInfo.getSet_disconnect_not_alarm(), address);
                            }
                            anonReadRssi();
                        }
                    }, 100);
                    try {
                        //连接成功后读取一次电量
                        BluetoothGattCharacteristic characteristic = getCharacteristic(address, UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"));
                        // getCharacteristic returns null when the device lacks that service or
                        // characteristic, and then no read is issued.
                        if (characteristic != null) {
                            gatt.readCharacteristic(characteristic);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        /**
         * Reports only for listed devices in status 2, 3 or 4. The value is sent as its absolute
         * value, for example -67 dBm becomes 67. The status argument is not checked.
         */
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            String deviceAddress = gatt.getDevice().getAddress();
            int deviceIndex = getIndexToBleDeviceList(deviceAddress);
            if (deviceIndex == -1) {
                return;
            }
            BleDevice device = getBleDeviceList().get(deviceIndex);
            if (device.getStatus() == BleDevice.DEVICE_CONNECTED || device.getStatus() == BleDevice.DEVICE_DOUBLE_ALARM || device.getStatus() == BleDevice.DEVICE_FIND) {
                Intent intent = new Intent(BleReceiver.ACTION_DEV_RSSI);
                intent.putExtra(BleReceiver.DEVICE_ADDRESS, deviceAddress);
                intent.putExtra(BleReceiver.DEVICE_RSSI, Math.abs(rssi));
                sendBroadcast(intent);
            }
        }
    }


    /**
     * Returns false and broadcasts ACTION_DEV_STOP_SCAN when there is no adapter or no LE scanner.
     * Any other exception returns false with no broadcast. On API 26 and later the scan has no
     * filters, uses low latency, aggressive matching and all matches, and is limited to legacy
     * advertisements.
     */
    public boolean scanLeDevice(boolean enable, String[] device_filter_name) {
        try {
            if (mBluetoothAdapter == null) {
                sendBroadcast(new Intent(BleReceiver.ACTION_DEV_STOP_SCAN));
                return false;
            }
            if (enable) {
                //记录过滤标识
                this.device_filter_name = device_filter_name;
                //开启扫描前 停掉已经在扫描的
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    mBluetoothAdapter.startLeScan(mLeScanCallback);
                } else {
                    ScanSettings settings = new ScanSettings.Builder()
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                            .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                            .setLegacy(true)
                            .build();
                    if (mBluetoothAdapter.getBluetoothLeScanner() == null) {
                        sendBroadcast(new Intent(BleReceiver.ACTION_DEV_STOP_SCAN));
                        return false;
                    }
                    mBluetoothAdapter.getBluetoothLeScanner().startScan(null, settings, mScanCallback);
                }
                // ACTION_DEV_SCANNING goes out once the scan start call returns without throwing.
                // Results then arrive as ACTION_DEV_QUALIFIED broadcasts.
                sendBroadcast(new Intent(BleReceiver.ACTION_DEV_SCANNING));
                return true;
            } else {
                //去掉一些记录 --通知停止扫描
                this.device_filter_name = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                } else {
                    if (mBluetoothAdapter.getBluetoothLeScanner() == null) {
                        sendBroadcast(new Intent(BleReceiver.ACTION_DEV_STOP_SCAN));
                        return false;
                    }
                    mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
                }
                sendBroadcast(new Intent(BleReceiver.ACTION_DEV_STOP_SCAN));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 回连扫描 扫6s 自动停止
     */
    public void backToConnectDevice(final boolean enable) {
        try {
            if (mBluetoothAdapter == null) {
                return;
            }
            if (enable) {
                //开启扫描前 停掉已经在扫描的
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    mBluetoothAdapter.startLeScan(mBackConnectLeScanCallback);
                } else {
                    ScanSettings settings = new ScanSettings.Builder()
                            .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                            .setLegacy(true)
                            .build();
                    if (mBluetoothAdapter.getBluetoothLeScanner() == null) {
                        return;
                    }
                    mBluetoothAdapter.getBluetoothLeScanner().startScan(null, settings, mBackConnectScanCallback);
                }
                //扫描6s
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        backToConnectDevice(false);
                    }
                }, 6000);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    mBluetoothAdapter.stopLeScan(mBackConnectLeScanCallback);
                } else {
                    if (mBluetoothAdapter.getBluetoothLeScanner() == null) {
                        return;
                    }
                    mBluetoothAdapter.getBluetoothLeScanner().stopScan(mBackConnectScanCallback);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Type codes for sendDataToDevice. Each one selects the characteristic pair for plain,
     * settings or verification commands from the device's BleUUIDInfo.
     */
    public static final int WRITE_CODE = 0;
    public static final int SET_CODE = 1;
    public static final int VERIFY_CODE = 2;

    /**
     * 通过gatt对象写入数据
     *
     * @param type 0正常指令 1设置指令 2验证指令
     * @param hex  写入的数据
     * @return boolean
     */
    public boolean sendDataToDevice(int type, String hex, final String address) {
        byte[] sendBytes = BleUtil.hexString2ByteArray(hex);
        boolean resultOne = false;
        BluetoothGatt bluetoothGatt = mMapBleGatt.get(address);
        if (bluetoothGatt != null) {
            BleUUIDInfo bleUUIDInfo = BleCodeToDataUtil.getBleUUIDInfoForCode(BleCodeToDataUtil.getCodeForAddress(address));
            if (bleUUIDInfo == null) {
                Intent intent = new Intent(BleReceiver.ACTION_DEV_SEND_ERR);
                intent.putExtra(BleReceiver.DEVICE_ADDRESS, address);
                intent.putExtra(BleReceiver.DEVICE_DATA, hex);
                sendBroadcast(intent);
                return false;
            }
            BluetoothGattCharacteristic bluetoothGattCharacteristic = null;
            if (type == SET_CODE) {
                //设置指令
                bluetoothGattCharacteristic = getCharacteristic(address, UUID.fromString(bleUUIDInfo.getSet_service()), UUID.fromString(bleUUIDInfo.getSet_characteristic()));
            } else if (type == WRITE_CODE) {
                //正常指令
                bluetoothGattCharacteristic = getCharacteristic(address, UUID.fromString(bleUUIDInfo.getWrite_service()), UUID.fromString(bleUUIDInfo.getWrite_characteristic()));
            } else if (type == VERIFY_CODE) {
                //验证指令
                bluetoothGattCharacteristic = getCharacteristic(address, UUID.fromString(bleUUIDInfo.getVerify_service()), UUID.fromString(bleUUIDInfo.getVerify_characteristic()));
            }
            if (bluetoothGattCharacteristic != null
                    && (bluetoothGattCharacteristic.getProperties() | BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {

                bluetoothGattCharacteristic.setValue(sendBytes);

                if (mMapBleGatt.get(address) != null) {
                    try {
                        resultOne = mMapBleGatt.get(address).writeCharacteristic(bluetoothGattCharacteristic);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        if (resultOne) {
            return true;
        }
        Intent intent = new Intent(BleReceiver.ACTION_DEV_SEND_ERR);
        intent.putExtra(BleReceiver.DEVICE_ADDRESS, address);
        intent.putExtra(BleReceiver.DEVICE_DATA, hex);
        sendBroadcast(intent);
        return false;
    }

    /**
     * 处理133的问题
     *
     * @param bluetoothGatt 当前的gatt
     */
    public void dealWith133(final BluetoothGatt bluetoothGatt) {
        String device_address = bluetoothGatt.getDevice().getAddress().trim();
        removeDeviceHandler(device_address);
        Log.d("ConnectionStateChange", "发生设备初始连接133情况，需要重新扫描连接设备");
        bluetoothGatt.disconnect();//这里一定要断开连接
        refreshDeviceCache(bluetoothGatt);
        bluetoothGatt.close();
        Intent intent = new Intent(BleReceiver.CONNECT133);
        intent.putExtra(BleReceiver.DEVICE_ADDRESS, device_address);
        sendBroadcast(intent);
    }

    /**
     * 统一设置设备状态
     *
     * @param address 设备mac 必传
     * @param status  设备状态 0,1,2,3,4,5 加-1
     */
    public void changeDeviceStatus(String action, String address, int status, String device_data) {
        int deviceIndex = getIndexToBleDeviceList(address);
        if (deviceIndex == -1) {
            //未添加到列表中的设备不做处理
            return;
        }
        BleDevice device = getBleDeviceList().get(deviceIndex);
        String notificationContent = null;
        // A request for 2 is dropped while the status is 4. Coming from 5, it stops the local
        // alarm. Coming from 5, 1 or 0, it posts a connected notification. Coming from 3 with type
        // code 0, it writes the cancel-alarm command, and if no UUID set is found it returns
        // before anything is broadcast or stored.
        if (status == BleDevice.DEVICE_CONNECTED) {
            if (device.getStatus() == BleDevice.DEVICE_DOUBLE_ALARM) {
                //当前状态为4 忽略 直接return;
                return;
            } else {
                //上一个状态是5 需要停止本地报警
                if (device.getStatus() == BleDevice.DEVICE_DISCONNECT_ALARM) {
                    AlarmSoundAndVibration.stopAlarm(address);
                }
            }
            if (device.getStatus() == BleDevice.DEVICE_DISCONNECT_ALARM || device.getStatus() == BleDevice.DEVICE_CONNECTING || device.getStatus() == BleDevice.DEVICE_DISCONNECTED) {
                //notificationContent = "设备已连接"
                notificationContent = MyApplication.getInstance().getString(R.string.device) + " " + device.getDevice_finally_name() + " " + MyApplication.getInstance().getString(R.string.conned);
            }
            //发送取消报警指令
            if (device.getStatus() == BleDevice.DEVICE_FIND && device.getDevice_type_code() == BleCodeToDataUtil.DEVICE_TYPE_OLD_ITAG) {
                BleUUIDInfo bleUUIDInfo = BleCodeToDataUtil.getBleUUIDInfoForCode(device.getDevice_type_code());
                if (bleUUIDInfo == null) {
                    return;
                }
                sendDataToDevice(WRITE_CODE, bleUUIDInfo.getSend_cancel_alarm(), address);
            }
        } else if (status == BleDevice.DEVICE_DOUBLE_ALARM) {
            // With recording enabled, a 4 only starts the recorder and returns, so no broadcast
            // goes out and the status is left as it was.
            if (SettingSP.getInstance().getDoubleRecord()) {
                //开启了录音 启动录音
                MediaRecorderUtil.toMediaRecorder();
                return;
            }
            // A second 4 while already at 4 works as a toggle. The alarm stops, and status 2 with
            // data "-1" is broadcast and stored.
            if (device.getStatus() == BleDevice.DEVICE_DOUBLE_ALARM) {
                //响铃忽略
                AlarmSoundAndVibration.stopAlarm(address);
                status = BleDevice.DEVICE_CONNECTED;
                device_data = "-1";
            } else {
                //响铃
                AlarmSoundAndVibration.startAlarm(address, device.getAlarm_ling(), -1);
                notificationContent = MyApplication.getInstance().getString(R.string.device) + " " + device.getDevice_finally_name() + " " + MyApplication.getInstance().getString(R.string.find_phone);
            }
        } else if (status == BleDevice.DEVICE_DISCONNECTED) {
            // A disconnect is ignored when the device is already at 0 or 5. When AlarmJudgeUtil
            // allows an app alarm, the phone rings and 5 is stored instead of 0. Location lookup
            // and the disconnected notification happen in both cases.
            if (device.getStatus() == BleDevice.DEVICE_DISCONNECTED || device.getStatus() == BleDevice.DEVICE_DISCONNECT_ALARM) {
                //重复
                return;
            }
            //这里出现断开 优先处理报警信息
            if (AlarmJudgeUtil.isCanAlarmAPP()) {
                //可以报警
                AlarmSoundAndVibration.startAlarm(address, device.getAlarm_ling(), -1);
                status = BleDevice.DEVICE_DISCONNECT_ALARM;
            }
            GaoDeMapUtil.getInstance().startToLocation(device);
            notificationContent = MyApplication.getInstance().getString(R.string.device) + " " + device.getDevice_finally_name() + " " + MyApplication.getInstance().getString(R.string.disconned);
        }
        Intent intent = new Intent(action);
        intent.putExtra(BleReceiver.DEVICE_ADDRESS, address);
        intent.putExtra(BleReceiver.DEVICE_STATUS, status);
        intent.putExtra(BleReceiver.DEVICE_DATA, device_data);
        sendBroadcast(intent);
        if (!TextUtils.isEmpty(notificationContent)) {
            NotificationUtil.sendNotification(notificationContent);
        }
        device.setStatus(status);
    }


    /**
     * 立即广播记录中的rssi
     */
    public void anonGetRssi() {
        mRssiHandler.removeCallbacksAndMessages(null);
        mRssiHandler.post(mRssiRunnable);
    }

    /**
     * 延时读取一次rssi
     */
    private void readRssi(String deviceAddress, long time) {
        final BluetoothGatt localBluetoothGatt = mMapBleGatt.get(deviceAddress);
        if (localBluetoothGatt != null) {
            BluetoothDevice bluetoothDevice = localBluetoothGatt.getDevice();
            int state = mBluetoothManager.getConnectionState(bluetoothDevice, BluetoothProfile.GATT_SERVER);
            if (state == BluetoothGatt.STATE_CONNECTED) {
                Runnable readRunnable = new Runnable() {
                    @Override
                    public void run() {
                        localBluetoothGatt.readRemoteRssi();
                    }
                };

                mRssiHandler.postDelayed(readRunnable, time);
            }
        }
    }

    /**
     * Clears the queue before posting, so the 30 s read cycle never runs twice in parallel, and
     * the first pass starts at once.
     */
    public void anonReadRssi() {
        readRssiHandler.removeCallbacksAndMessages(null);
        readRssiHandler.post(readRssiRunnable);
    }

    /**
     * 清除蓝牙缓存
     */
    public static boolean refreshDeviceCache(BluetoothGatt mBluetoothGatt) {
        if (mBluetoothGatt != null) {
            try {
                final Method refresh = mBluetoothGatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    return (boolean) refresh.invoke(mBluetoothGatt);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("清除蓝牙缓存", "An exception occured while refreshing device");
            }
        }
        return false;
    }


    /**
     * 准备监听
     *
     * @param mGattService        s
     * @param mGattCharacteristic c
     * @param mGattDescriptor     d
     * @param enable              true/false
     */
    public boolean setNotifyStatus(final UUID mGattService, final UUID mGattCharacteristic, final UUID mGattDescriptor, boolean enable, BluetoothGatt rightBluetoothGatt) {
        if (null == rightBluetoothGatt) {
            return false;
        }
        BluetoothGattService gattService = rightBluetoothGatt.getService(mGattService);
        if (null == gattService) {
            return false;
        }
        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(mGattCharacteristic);
        if (null == gattCharacteristic) {
            return false;
        }
        boolean status = rightBluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
        Log.i("boolean status = " + status, "！");
        BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(mGattDescriptor);
        if (descriptor != null) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            return rightBluetoothGatt.writeDescriptor(descriptor);
        } else {
            return false;
        }
    }

    /**
     * Asks for an MTU of 200 on API 21 and later. It returns false for a null gatt, and the new
     * size is reported through onMtuChanged.
     */
    private boolean requestMtu(BluetoothGatt mBluetoothGatt) {
        boolean result = false;
        if (null != mBluetoothGatt && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result = mBluetoothGatt.requestMtu(BaseConfig.MTU);
        }
        return result;
    }

    /**
     * 通过gatt对象获取特征值
     *
     * @param mGatt               当前连接的gatt
     * @param mGattService        服务的uuid
     * @param mGattCharacteristic 特征值的uuid
     */
    private BluetoothGattCharacteristic getCharacteristic(BluetoothGatt mGatt, UUID mGattService, UUID mGattCharacteristic) {

        BluetoothGattCharacteristic characteristic = null;
        if (null != mGatt) {
            BluetoothGattService bluetoothGattService = mGatt.getService(mGattService);
            if (null != bluetoothGattService) {
                characteristic = bluetoothGattService.getCharacteristic(mGattCharacteristic);
            } else {
                Log.i("BluetoothGattService", "=null");
            }
        }

        return characteristic;
    }

    /**
     * Looks the GATT up by address first, so an address without a live entry also yields null.
     */
    private BluetoothGattCharacteristic getCharacteristic(String address, UUID mGattService, UUID mGattCharacteristic) {
        BluetoothGatt mGatt = mMapBleGatt.get(address);
        return getCharacteristic(mGatt, mGattService, mGattCharacteristic);
    }

    /**
     * These two getters let callers stop or restart the 30 s reconnect loop from outside.
     */
    public Handler getBackConnectHandler() {
        return backConnectHandler;
    }

    public Runnable getBackConnectRunnable() {
        return backConnectRunnable;
    }

    /**
     * Shared device list whose order defines the indexes returned by getIndexToBleDeviceList.
     * Elements are replaced or added in place, so references held elsewhere to this list see the
     * changes.
     */
    private List<BleDevice> bleDeviceList = new ArrayList<>();

    /*---------------------- 服务相关列表的操作      start */
    public void setBleDeviceList(List<BleDevice> bleDeviceList) {
        this.bleDeviceList = bleDeviceList;
    }

    /**
     * Compares trimmed addresses on both sides and returns the first match. It returns -1 for an
     * empty address, an empty or null list, or no match.
     */
    public int getIndexToBleDeviceList(String device_address) {
        if (TextUtils.isEmpty(device_address)) {
            return -1;
        }
        if (getBleDeviceList() == null || getBleDeviceList().size() == 0) {
            return -1;
        }
        for (int i = 0; i < getBleDeviceList().size(); i++) {
            if (getBleDeviceList().get(i).getDevice_address().trim().equals(device_address.trim())) {
                return i;
            }
        }
        return -1;
    }

    public List<BleDevice> getBleDeviceList() {
        return bleDeviceList;
    }

    /**
     * Replaces the entry with the same address in place, which keeps its index, or appends a new
     * one.
     */
    public void updateToBleDeviceList(BleDevice savingDevice) {
        if (savingDevice == null) {
            return;
        }
        int index = getIndexToBleDeviceList(savingDevice.getDevice_address());
        if (index == -1) {
            //这种情况 列表里没有这个设备
            getBleDeviceList().add(savingDevice);
        } else {
            getBleDeviceList().set(index, savingDevice);
        }
    }

    /**
     * Appends only when no entry has the same address. Unlike getIndexToBleDeviceList, the
     * addresses are compared without trimming, and an existing entry is kept unchanged.
     */
    public void addToBleDeviceList(BleDevice savingDevice) {
        if (savingDevice == null) {
            return;
        }
        boolean isExist = false;
        if (getBleDeviceList().size() != 0) {
            for (int i = 0; i < getBleDeviceList().size(); i++) {
                if (savingDevice.getDevice_address().equals(getBleDeviceList().get(i).getDevice_address())) {
                    isExist = true;
                    break;
                }
            }
        }
        //已存在就不增加
        if (!isExist) {
            getBleDeviceList().add(savingDevice);
        }
    }

    /**
     * Removes the first entry whose trimmed address equals the argument. The reconnect loop is
     * paused around the removal and then restarted at once, so its next pass sees the shorter
     * list.
     */
    public void removeToBleDeviceList(String device_address) {
        if (TextUtils.isEmpty(device_address)) {
            return;
        }
        if (getBleDeviceList() == null || getBleDeviceList().size() == 0) {
            return;
        }
        for (int i = 0; i < getBleDeviceList().size(); i++) {
            if (getBleDeviceList().get(i).getDevice_address().trim().equals(device_address)) {
                backConnectHandler.removeCallbacksAndMessages(null);
                getBleDeviceList().remove(i);
                backConnectHandler.post(backConnectRunnable);
                return;
            }
        }
    }

    /**
     * Registered in onCreate for adapter state changes only. A switch-off marks connected devices
     * as disconnected, and a switch-on restarts the reconnect loop at once.
     */
    public class BleServiceReceiver extends BroadcastReceiver {
        public BleServiceReceiver() {
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int connectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (connectionState == BluetoothAdapter.STATE_OFF) {
                    for (BleDevice device : getBleDeviceList()) {
                        if (device.getStatus() != BleDevice.DEVICE_DISCONNECT_ALARM && device.getStatus() != BleDevice.DEVICE_DISCONNECTED) {
                            // Runs the normal disconnect path, so the alarm, location and
                            // notification rules of changeDeviceStatus apply to devices lost
                            // through the adapter switching off.
                            changeDeviceStatus(BleReceiver.ACTION_DEV_DISCONNECTED, device.getDevice_address(), BleDevice.DEVICE_DISCONNECTED, null);
                        }
                    }
                } else if (connectionState == BluetoothAdapter.STATE_ON) {
                    backConnectHandler.removeCallbacksAndMessages(null);
                    backConnectHandler.post(backConnectRunnable);
                }
            }
        }
    }

    //定时向已连接设备发送断开报警设置
    public void startSetHandler(long delay) {
        removeSetHandler();
        setHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getBleDeviceList() != null && getBleDeviceList().size() != 0) {
                    for (BleDevice device : getBleDeviceList()) {
                        if (device.getStatus() == BleDevice.DEVICE_CONNECTED || device.getStatus() == BleDevice.DEVICE_DOUBLE_ALARM || device.getStatus() == BleDevice.DEVICE_FIND) {
                            BleUUIDInfo bleUUIDInfo = BleCodeToDataUtil.getBleUUIDInfoForCode(BleCodeToDataUtil.getCodeForAddress(device.getDevice_address()));
                            if (bleUUIDInfo == null) {
                                disConnectAndClose(device.getDevice_address());
                                //拿不到设备类型的异常状况
                                continue;
                            }
                            boolean isCanAlarm = AlarmJudgeUtil.isCanAlarmDevice(device);
                            boolean set = sendDataToDevice(SET_CODE, isCanAlarm ?
                                    bleUUIDInfo.getSet_disconnect_alarm() :
                                    bleUUIDInfo.getSet_disconnect_not_alarm()
                                    , device.getDevice_address());
                            if (!set) {
                                //发送失败
                                sendDataToDevice(SET_CODE, isCanAlarm ?
                                        bleUUIDInfo.getSet_disconnect_alarm() :
                                        bleUUIDInfo.getSet_disconnect_not_alarm()
                                        , device.getDevice_address());
                            }
                        }
                    }
                }
                setHandler.postDelayed(this, BaseConfig.DEVICE_SET_TIME);
            }
        }, delay);
    }

    public void removeSetHandler() {
        setHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Created when the service object is constructed. That happens on the main thread, so tasks
     * posted here run on the main looper.
     */
    private Handler setHandler = new Handler();
}
