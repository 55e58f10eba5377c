/*
 * Keeps BLE connections to several peer tags, keyed by device address in gattMap, and reports
 * their events to the rest of the app as broadcasts. initialize must succeed before connect or
 * scanning, because those calls use the adapter and the manager it caches. connect opens a GATT
 * client and stores it. The connection callback then drives discovery, a battery read through
 * queueBatteryRead, and disconnect alarms. Two looping Handlers started in onCreate retry battery
 * reads every 5 s and reopen dropped links every 40 s. A receiver handles audio recording, a
 * changed alarm distance, and notification refresh. onDestroy stops all of this and closes every
 * GATT.
 */
package com.fenvara.antiloss.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.fenvara.antiloss.config.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleService extends Service {
	private final String tag = "BleService";
	BluetoothAdapter bluetoothAdapter;

	int state = 0;
	
	private BluetoothManager bluetoothManager;
	Map<String, BluetoothGatt> gattMap;

	MediaRecorder mediaRecorder;
	File audioFile;
	
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The recorder is created lazily and then reused. The setters follow the order
			// MediaRecorder requires: source, then format, then output file and encoder, then
			// prepare and start. Recording stops itself after 30 s. Failures are only printed.
			if ("com.fenvara.ble.action.audio_record".equals(action)) {
				if (mediaRecorder == null) {
					mediaRecorder = new MediaRecorder();
					audioFile = BleUtils.getAudioRecordFile();
				}
				try {
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
					mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
					mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					mediaRecorder.setMaxDuration(30 * 1000);
					mediaRecorder.prepare();
					mediaRecorder.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("com.fenvara.ble.action.audio_record_change".equals(action)) {
				if (mediaRecorder != null) {
					audioFile = BleUtils.getAudioRecordFile();
					try {
						mediaRecorder.stop();
						// reset returns the recorder to its initial state, so the whole
						// configuration must be applied again, this time pointing at the freshly
						// obtained file.
						mediaRecorder.reset();
						mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
						mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
						mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
						mediaRecorder.prepare();
						mediaRecorder.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if ("con.calm.ble.action_alarm_dis_change".equals(action)) {
				// A missing extra yields 0. The threshold is recomputed as in onCreate.
				// peerDevices is cleared so that devices already seen are checked and reported
				// again against the new threshold.
				txPower = intent.getByteExtra(BleUtils.EXTRA_DATA, (byte)0x00);
				rssiThreshold = (int) (-pathLossFactor * txPower - referenceRssi);
				peerDevices.clear();
				sendBroadcast(new Intent(BleUtils.ACTION.ACTION_ALARM_DIS_CHANGE_REPLY));
			} else if ("com.fenvara.ble.action.fragment_change".equals(action)) {
				// This local map comes from DataService and shadows the peerDevices field. Only
				// devices with notify set and an open GATT have their notification turned off and
				// then on again.
				Map<String, PeerDevice> peerDevices = DataService.getInstance(BleService.this).getPeerDevices();
				
				for (String key : peerDevices.keySet()) {
					PeerDevice peerDevice = peerDevices.get(key);
					if (peerDevice.isNotify()) {
						BluetoothGatt gatt = gattMap.get(key);
						if (gatt != null) {
							enablePeerDeviceNotify(gatt, false);
							enablePeerDeviceNotify(gatt, true);
						}
					}
				}
			}
		}
	};
	
	private final LocalBinder binder = new LocalBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	Handler generalHandler = new Handler();
	Handler scanHandler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
		
		// The threshold follows the stored transmit power. For example, a txPower of 4 gives
		// -(3.95*4)-58.8 = -74.6, which truncates to -74.
		txPower = AppConfig.getInstance(this).getTxPower();
		rssiThreshold = (int) (-pathLossFactor * txPower - referenceRssi);
		
		// sendEmptyMessage only enqueues the message, so handleMessage runs after onCreate
		// returns. By then gattMap, which it relies on indirectly, already exists.
		connectHandler.sendEmptyMessage(1);
		gattMap = new HashMap<String, BluetoothGatt>();
		
		reconnectHandler.sendEmptyMessage(1);
		
		IntentFilter intentFilter = new IntentFilter("com.fenvara.ble.action.audio_record");
		intentFilter.addAction("com.fenvara.ble.action.audio_record_change");
		intentFilter.addAction("con.calm.ble.action_alarm_dis_change");
		intentFilter.addAction("com.fenvara.ble.action.fragment_change");
		// On API 33 and later the receiver is registered as not exported, so broadcasts from other
		// apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(actionReceiver, intentFilter);
		}
	}
	
	final void readAllBatteryLevels() {
		// Clearing first means that devices which are no longer connected lose their old level.
		// Connected devices get a new value later, through onCharacteristicRead.
		batteryLevels.clear();
		BluetoothGatt gatt = null;
		Iterator<String> iterator = gattMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			gatt = gattMap.get(key);
			if (gatt == null) {
				continue;
			}
			// Needs bluetoothManager, so initialize must have succeeded before this is called.
			if (bluetoothManager.getConnectionState(gatt.getDevice(), BluetoothProfile.GATT_SERVER) == BluetoothGatt.STATE_CONNECTED) {
				readBatteryLevel(gatt);
			}
		}
	}
	
	final boolean isAddressValid(String address) {
		return true;
	}
	
	final void broadcastAction(String action) {
		Intent intent = new Intent(action);
		sendBroadcast(intent);
	}
	
	private void broadcastDeviceAddress(String action, String address) {
		Intent intent = new Intent(action);
		intent.putExtra("device_address", address);
		sendBroadcast(intent);
	}

	private void broadcastDeviceStatus(String action, String address, int status) {
		Intent intent = new Intent(action);
		intent.putExtra("device_address", address);
		intent.putExtra("status", status);
		sendBroadcast(intent);
	}
	
	private void broadcastDeviceName(String action, String address, String name) {
		Intent intent = new Intent(action);
		intent.putExtra("device_address", address);
		intent.putExtra("device_name", name);
		sendBroadcast(intent);
	}
	
	@SuppressLint("NewApi")
	public boolean initialize() {
		Log.d("CALM", "enter initialize ...");

		// The manager is cached across calls. The adapter is fetched again each time, and the
		// method returns false whenever no adapter is available.
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				return false;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();

		Log.d("CALM", "exit initialize ...");

		return bluetoothAdapter != null;
	}

	public boolean connect(final String address) {
		Log.d("CALM", "enter connect ...");
	
		if (bluetoothAdapter == null || address == null) {
			return false;
		}
		
		// Any previous GATT for this address is closed before reconnecting, so at most one client
		// per address is stored in gattMap.
		BluetoothGatt gatt = gattMap.get(address);
		if (gatt != null) {
			gatt.close();
		}
		
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			return false;
		}
		
		BluetoothGatt bluetoothGatt;
		try {
			// Uses autoConnect false, so this is a direct connection attempt. The callbacks arrive
			// on a binder thread, not on the main thread.
			bluetoothGatt = device.connectGatt(this, false, new BluetoothGattCallback() {
				@Override
				public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
					String address = gatt.getDevice().getAddress();
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						broadcastDeviceAddress(BleUtils.ACTION_GATT_CONNECTED, address);
						
						// Service discovery starts only after the connected broadcast. Its result
						// arrives in onServicesDiscovered.
						gatt.discoverServices();
					}
					
					if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						PeerDevice peerDevice = peerDevices.get(address);
						// The alarm broadcast goes out only for a known peer with notify enabled,
						// and it is sent before the generic disconnected broadcast.
						if (peerDevice != null && peerDevice.isNotify()) {
							broadcastDeviceName(BleUtils.ACTION_PEER_DEVICE_ALARM, address, peerDevice.getName());
						}
						
						broadcastDeviceAddress(BleUtils.ACTION_GATT_DIS_CONNECTED, address);
					}
				}

				@Override
				public void onServicesDiscovered(BluetoothGatt gatt, int status) {
					String address = gatt.getDevice().getAddress();
					if (status == BluetoothGatt.GATT_SUCCESS) {
						broadcastDeviceAddress(BleUtils.ACTION_DEVICE_SERVICE_FOUND, address);
						queueBatteryRead(address);
					} else {
						// If discovery fails, the link is dropped. reconnectHandler can later
						// reopen it unless the peer is marked active.
						gatt.disconnect();
					}
				}

				@Override
				public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
					String addr = gatt.getDevice().getAddress();
					if (status == BluetoothGatt.GATT_SUCCESS) {
						if (UUID.fromString(BleUtils.BATTERY_LEVEL).equals(characteristic.getUuid())) {
							// The battery level is read as an unsigned byte at offset 0, so it
							// ranges from 0 to 255. Receivers get it in the "status" extra.
							int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
							batteryLevels.put(addr, value);
							
							broadcastDeviceStatus(BleUtils.ACTION_BLE_DATA_AVAILABLE, addr, value);
						}
					}
				}

				@Override
				public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
				}

				@Override
				public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
				}

				@Override
				public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
				}

				@Override
				public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
				}

				@Override
				public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
				}
			});
		} catch (RuntimeException e) {
			Log.e(tag, "connect device failed ...", e);
			e.printStackTrace();
			return false;
		}

		// The method returns true whenever connectGatt did not throw. The client is stored only if
		// it is non-null.
		if (bluetoothGatt != null) {
			gattMap.put(address, bluetoothGatt);
		}
		
		Log.d("CALM", "exit connect ...");

		return true;
	}

	public void disconnect(String address) {
		Log.d("CALM", "enter disconnect ...");
		if (bluetoothAdapter == null || address == null) {
			return;
		}

		BluetoothGatt gatt = gattMap.get(address);
		if (gatt != null) {
			// Only disconnects. The GATT stays in gattMap, so reconnectHandler may reconnect it
			// unless the peer is active.
			gatt.disconnect();
		}

		Log.d("CALM", "exit disconnect ...");
	}
	
	// reads the battery level now if connected, otherwise retries it from connectHandler
	final void queueBatteryRead(String address) {
		BluetoothGatt gatt = gattMap.get(address);
		if (gatt != null) {
			BluetoothDevice device = gatt.getDevice();
			// The 100 ms delay runs the read on connectHandler's thread rather than inside the
			// GATT callback that called this method.
			if (bluetoothManager.getConnectionState(device, BluetoothProfile.GATT_SERVER) == BluetoothGatt.STATE_CONNECTED) {
				connectHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						readBatteryLevel(gatt);
					}
				}, 100);
			} else {
				// Locked because connectHandler swaps the list's contents under the same monitor.
				synchronized (pendingAddresses) {
					pendingAddresses.add(address);
				}
			}
		}
	}
	Map<String, Boolean> deviceFlags = new HashMap<String, Boolean>();
	List<String> pendingAddresses = new ArrayList<String>();
	
	Handler connectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The pending list is copied and cleared under the lock before the addresses are
			// processed. queueBatteryRead may add an address back, and working on the copy avoids
			// changing the list while it is being iterated. An address keeps being retried every 5
			// s until it connects or its GATT is removed.
			if (pendingAddresses.size() != 0) {
				List<String> addresses;
				synchronized (pendingAddresses) {
					addresses = new ArrayList<String>(pendingAddresses);
					pendingAddresses.clear();
				}
				Iterator<String> iterator = addresses.iterator();
				while (iterator.hasNext()) {
					String address = iterator.next();
					queueBatteryRead(address);
				}
			}
			// Rescheduling itself keeps the loop running until onDestroy removes its messages.
			connectHandler.sendEmptyMessageDelayed(0, 5000);
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(actionReceiver);
		
		generalHandler.removeCallbacksAndMessages(null);
		scanHandler.removeCallbacksAndMessages(null);
		if (bluetoothAdapter != null) {
			// Both scan callbacks are stopped because either scan might still be running when the
			// service is destroyed.
			bluetoothAdapter.stopLeScan(scanCallback);
			bluetoothAdapter.stopLeScan(filteredScanCallback);
		}
		reconnectHandler.removeCallbacksAndMessages(null);
		connectHandler.removeCallbacksAndMessages(null);
		closeAllConnections();
		if (mediaRecorder != null) {
			mediaRecorder.release();
		}
	}

	public void closeAllConnections() {
		BluetoothGatt gatt = null;
		Iterator<String> iterator = gattMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			gatt = gattMap.get(key);
			if (gatt != null) {
				gatt.close();
			}
		}
		
		// The map is cleared after the loop rather than inside it, because removing entries while
		// iterating the key set would fail.
		gattMap.clear();
	}
	
	public void removeConnection(String address) {
		BluetoothGatt gatt = gattMap.get(address);
		if (gatt != null) {
			gatt.close();
		}

		gattMap.remove(address);
	}

	Map<String, PeerDevice> peerDevices = new HashMap<String, PeerDevice>();
	BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			String address;
			// Only a signal strictly above the threshold counts. With a threshold of -74, an RSSI
			// of -74 is ignored and -73 is accepted.
			if (rssi > rssiThreshold) {
				address = device.getAddress();

				boolean found = false;
				Iterator<String> iterator = peerDevices.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					PeerDevice knownDevice = peerDevices.get(key);
					// Known devices are matched by address, ignoring case. A device seen again is
					// not reported a second time until peerDevices is cleared.
					if ((knownDevice != null) && (knownDevice.getAddress().equalsIgnoreCase(address))) {
						found = true;
						break;
					}
				}

				if (!found) {
					// New devices start with notify off and are stored under their own address.
					PeerDevice peerDevice = new PeerDevice(address, device.getName(), false);
					peerDevices.put(peerDevice.getAddress(), peerDevice);
					broadcastDeviceAddress(BleUtils.ACTION_DEVICE_FOUND, address);
				}
			}
		}
	};
	
	double pathLossFactor = 3.95;
	double referenceRssi = 58.8;
	int txPower;
	// minimum RSSI for a scanned device to be reported
	int rssiThreshold = (int) (-pathLossFactor * txPower - referenceRssi);
	
	public void setScanning(boolean flag) {
		if (flag) {
			bluetoothAdapter.startLeScan(scanCallback);
			broadcastAction("com.fenvara.ble.action.device_scanning");
			// Scanning stops automatically after 5 s. Each call with true posts its own stop.
			scanHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setScanning(false);
				}
			}, 5000);
		} else {
			bluetoothAdapter.stopLeScan(scanCallback);
			broadcastAction("com.fenvara.ble.action.device_stop_scan");
		}
	}
	
	BluetoothAdapter.LeScanCallback filteredScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			String name = DeviceFilter.getName(scanRecord);
			// Only devices advertising one fixed name, taken from the scan record, are considered.
			if (name != null && name.equalsIgnoreCase("LenzeTagger")) {
				String address = device.getAddress();
				// The address without colons is converted to six bytes, which are passed to
				// DeviceFilter.contains in reverse order. For example, AA:BB:CC:DD:EE:FF becomes
				// FF, EE, DD, CC, BB, AA. On a match, the device is connected.
				byte[] addrBytes = BleUtils.hexStringToBytes(address.replace(":", ""));
				if (DeviceFilter.contains(addrBytes[5], addrBytes[4], addrBytes[3], addrBytes[2], addrBytes[1], addrBytes[0])) {
				    connect(address);
				}
			}
		}
	};
	
	public void setFilteredScanning(boolean flag) {
		if (flag) {
			bluetoothAdapter.startLeScan(filteredScanCallback);
			scanHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setFilteredScanning(false);
				}
			}, 5000);
		} else {
			bluetoothAdapter.stopLeScan(filteredScanCallback);
		}
	}
	
	Handler reconnectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Iterates over a copy of the keys, because removeConnection and connect modify
			// gattMap inside the loop.
			for (String address : new ArrayList<String>(gattMap.keySet())) {
				PeerDevice pd = peerDevices.get(address);
				// Peers marked active are skipped. Every other link found disconnected or
				// disconnecting is closed and opened again.
				if (pd != null && pd.isActive()) {
					continue;
				}
				
				BluetoothGatt gatt = gattMap.get(address);
				if (gatt == null) {
					continue;
				} else {
					BluetoothDevice device = gatt.getDevice();
					int status = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
					if (status == BluetoothGatt.STATE_DISCONNECTED || status == BluetoothGatt.STATE_DISCONNECTING) {
						removeConnection(address);
						connect(address);
					}
				}
			}
			reconnectHandler.sendEmptyMessageDelayed(0, 40000);
		}
	};
	
	public void connectAll() {
		// connect replaces each entry's GATT with a new one for the same key, so the key set
		// itself does not change.
		for (String address : gattMap.keySet()) {
			connect(address);
		}
	}
	
	
	private BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid) {
		BluetoothGattService bluetoothGattService = null;
		if (gatt != null) {
			bluetoothGattService = gatt.getService(serviceUuid);
			if (bluetoothGattService != null) {
				return bluetoothGattService.getCharacteristic(characteristicUuid);
			}
		}
		
		return null;
	}
	
	/**
	 * Returns null when there is no GATT for the address, or when the service or characteristic is
	 * missing.
	 */
	private BluetoothGattCharacteristic findCharacteristic(String address, UUID serviceUuid, UUID characteristicUuid) {
		BluetoothGatt gatt = gattMap.get(address);
		return findCharacteristic(gatt, serviceUuid, characteristicUuid);
	}
	
	private void setNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final boolean enable) {
		Log.d("CALM", "enter setCharacteristicNotification ...");
		// setCharacteristicNotification changes only local delivery. For the notify
		// characteristic, the peer must also have its client configuration descriptor written,
		// which the block below does.
		if (!gatt.setCharacteristicNotification(characteristic, enable)) {
			Log.e("CALM", "Seting proper notification status for characteristic failed!");
		}

		// write the client characteristic configuration descriptor of the notify characteristic
		if (BleUtils.NOTIFY_CHARACTERISTIC.equals(characteristic.getUuid())) {
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(BleUtils.CLIENT_CHARACTERISTIC_CONFIG));
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}
		}
		Log.d("CALM", "exit setCharacteristicNotification ...");
	}
	
	private void readBatteryLevel(BluetoothGatt gatt) {
		BluetoothGattCharacteristic characteristic = findCharacteristic(gatt, UUID.fromString(BleUtils.BATTERY_SERVICE), UUID.fromString(BleUtils.BATTERY_LEVEL));
		if (characteristic != null) {
			gatt.readCharacteristic(characteristic);
		}
	}
	
	public void enablePeerDeviceNotify(BluetoothGatt gatt, boolean value) {
        Log.d("CALM", "enter enablePeerDeviceNotifyMe," + value);
		
		BluetoothGattCharacteristic chara = findCharacteristic(gatt, BleUtils.NOTIFY_SERVICE, BleUtils.NOTIFY_CHARACTERISTIC);
		if (chara != null) {
			// Notification is changed only when the characteristic has the notify property bit.
			if ((chara.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
				setNotification(gatt, chara, value);
			}
		}
		
		Log.d("CALM", "exit enablePeerDeviceNotifyMe...");
	}
	
	public void findPeerDevice(byte value, String address) {
		Log.d("CALM", "enter findPeerDevice-- value:" + value + ",address:" + address);
		// Only alert values 0, 1 and 2 are accepted. Any other value is ignored without a write.
		if ((value == 0x02) || (value == 0x01) || (value == 0x00)) {
			BluetoothGattCharacteristic chara = findCharacteristic(address, BleUtils.ALERT_SERVICE, BleUtils.ALERT_LEVEL);
			if (chara != null) {
				if ((chara.getProperties() | BluetoothGattCharacteristic.PROPERTY_WRITE) >= 0) {
					// The chosen alert value is written as a single byte to the alert level
					// characteristic.
					chara.setValue(new byte[] { value });
					BluetoothGatt gatt = gattMap.get(address);
					gatt.writeCharacteristic(chara);
				}
			}
			Log.d("CALM", "exit findPeerDevice ...");
		}
	}
	
	/**
	 * Concurrent, because it is written from GATT callback threads and read from callers on other
	 * threads. getBatteryLevels hands out this live map.
	 */
	Map<String, Integer> batteryLevels = new ConcurrentHashMap<String, Integer>();
	
	public int getBatteryLevel(final String address) {
		Log.d("BleService", "enter getBleBatteryLevel");
		BluetoothGatt gatt = gattMap.get(address);
		if (gatt != null) {
			// Starts an asynchronous read. Its result reaches batteryLevels only later, through
			// onCharacteristicRead.
			readBatteryLevel(gatt);
		}
		Log.d("BleService", "start to read battery level");
		scanHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 500);
		// the read above is asynchronous, so this is the last level received, or -1 while none has arrived
		Integer value = batteryLevels.get(address);
		Log.d("BleService", "enter getBleBatteryLevel with battery level of " + value);
		return value != null ? value : -1;
	}
	
	public Map<String, Integer> getBatteryLevels() {
		return batteryLevels;
	}
}
