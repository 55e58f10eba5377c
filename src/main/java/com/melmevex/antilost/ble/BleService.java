/*
 * Runs as a bound Android service that owns every Bluetooth LE link to the anti-loss tags. Scans
 * save matching devices in BleConfigStore and announce them by broadcast, while connectDevice
 * stores one BluetoothGatt per address in gattMap. BleGattCallback drives each link: on connect it
 * starts service discovery and an RssiMonitor, and on discovery it enables notifications and
 * starts the ping loop. Button notifications become click, photo, alarm or recording broadcasts,
 * and averaged RSSI samples raise or clear the distance alarm. initialize() must run before
 * scanning or connecting because it sets bluetoothAdapter, and onCreate starts the RSSI, battery
 * and reconnect loops, which all run on the main looper.
 */
package com.melmevex.antilost.ble;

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
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fenvara.antilost.R;
import com.melmevex.antilost.MyApplication;
import com.melmevex.antilost.data.BleConfigStore;
import com.melmevex.antilost.settings.SettingsManager;
import com.melmevex.antilost.util.HexUtil;
import com.melmevex.antilost.util.RecordPaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 蓝牙后台服务类
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleService extends Service {
	/**
	 * Set by the fragment_change broadcast. A value of 1 routes device clicks to photo taking; any
	 * other value, including the default 0, routes them to the anti-loss single/double click
	 * logic.
	 */
	private int activeFragment = 0;
	/**
	 * Static, so it is shared beyond this instance; each STATE_CONNECTED callback for the current
	 * gatt of an address appends that address.
	 */
	public static List<String> connectedAddresses = new ArrayList<>();
	// 是否正在防丢失报警。
	public static boolean antiLostAlarming = false;
	public List<Integer> rssiSampleList = new ArrayList<>();

	private final String TAG = "BleService";
	/**
	 * 用于和Activity通讯的广播。
	 */
	private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
				// Handles four actions sent from the UI or from this service itself: toggle audio
				// recording, end recording, recompute the RSSI alarm threshold, and record the
				// active fragment.
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					Log.d("BleService", "onReceive --- " + action);
					// recordFile doubles as the recording flag: null means idle, so this broadcast
					// starts a recording, otherwise it stops the current one.
					if (action.equals("com.fenvara.ble.action.audio_record")) {
						if (recordFile == null) {
							File dir = new File(RecordPaths.RECORD_DIR);
							// If the directory can neither be found nor created, the broadcast is
							// ignored with no message to the user.
							if (dir.exists() || dir.mkdirs()) {
								// The name is a random UUID with its dashes removed, which gives
								// 32 hex characters plus ".amr", so files do not collide.
								recordFile = new File(dir, UUID.randomUUID().toString().replace("-", "") + ".amr");
								recordFile.setLastModified(System.currentTimeMillis());
								// A recorder left over from an earlier state is reused rather than
								// replaced.
								if (mediaRecorder == null) {
									mediaRecorder = new MediaRecorder();
								}
								// MediaRecorder needs this order: audio source, then output
								// format, then encoder, then output file, all before prepare().
								mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
								mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
								mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
								mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
								try {
									mediaRecorder.prepare();
									mediaRecorder.start();
								    Toast.makeText(BleService.this,getResources().getString(R.string.start_recording),Toast.LENGTH_LONG).show();
									// Recording is now started
								} catch (RuntimeException e) {
									Log.e(TAG, "录音报错：" + e.getMessage());
									e.printStackTrace();
									Toast.makeText(BleService.this,getResources().getString(R.string.end_recording),Toast.LENGTH_LONG).show();
									// Error cleanup resets rather than stops the recorder: it may
									// never have started, and stop() throws IllegalStateException
									// in that state. start() reports a busy microphone as a
									// RuntimeException, so that is cleaned up here too.
									mediaRecorder.reset();
									mediaRecorder.release();
									mediaRecorder = null;
									recordFile = null;
								} catch (IOException e) {
									// prepare() reports file problems as IOException; the same
									// cleanup returns both fields to null so the next broadcast
									// can try again.
									Log.e(TAG, "录音报错：" + e.getMessage());
									e.printStackTrace();
									Toast.makeText(BleService.this,getResources().getString(R.string.end_recording),Toast.LENGTH_LONG).show();
									mediaRecorder.reset();
									mediaRecorder.release();
									mediaRecorder = null;
									recordFile = null;
								}
							}
						} else {
							// 已经开始录音，则本次操作为停止。
							Toast.makeText(BleService.this,getResources().getString(R.string.end_recording),Toast.LENGTH_LONG).show();
							// stop() finalizes the file, release() frees the recorder, and nulling
							// both fields puts the receiver back in its idle state.
							mediaRecorder.stop();
							mediaRecorder.release();
							mediaRecorder = null;
							recordFile = null;
						}
					} else if (action.equals("com.fenvara.ble.action.audio_record_change")) {
						// 音频录制方式发生变化时的操作，结束当前录音
						if (recordFile != null && mediaRecorder != null) {
							// Runs only while a recording is active; otherwise this action does
							// nothing.
							mediaRecorder.stop();
							mediaRecorder.release();
							mediaRecorder = null;
							recordFile = null;
							Toast.makeText(BleService.this,getResources().getString(R.string.end_recording),Toast.LENGTH_LONG).show();
						}
					}else if (action.equals("con.calm.ble.action_alarm_dis_change")) {
						// 报警距离变化时重新计算RSSI阈值
						alarmSetting=SettingsManager.getInstance(BleService.this).getDistanceLevel();
						// Worked example: level 5 gives -3.95*5 - 58.8 = -78.55, and the int cast
						// truncates toward zero to -78.
						rssiThreshold= (int) (-rssiFactor*alarmSetting-rssiOffset);
						Log.e(TAG, "报警距离变化："+alarmSetting+","+rssiThreshold);

					} else if ("com.fenvara.ble.action.fragment_change".equals(action)) {
						// A missing extra falls back to 0, which selects the anti-loss branch.
						activeFragment = intent.getIntExtra("active_fragment", 0);
					}
				}
			};
	/**
	 * Non-null only while a recording is being set up or running.
	 */
	private MediaRecorder mediaRecorder;
	private File recordFile;
	/**
	 * Returned from onBind so bound clients in this process can call the service directly.
	 */
	private LocalBinder binder = new LocalBinder();
	/**
	 * Holds the pending 500 ms single-click decisions; handleAlarm clears all of them at once.
	 */
	private Handler clickHandler = new Handler();
	/**
	 * Shared by scan timeouts, the delayed service discovery, the delayed battery broadcast and
	 * ReconnectTask retries.
	 */
	private Handler delayHandler = new Handler();
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Address to gatt map, created in onCreate. Every method that reads it needs onCreate to have
	 * run first.
	 */
	private Map<String, BluetoothGatt> gattMap;
	/**
	 * A single field shared by all devices, overwritten by each successful service discovery, so
	 * the ping loop follows only the most recently discovered device.
	 */
	private BluetoothGattCharacteristic pingCharacteristic;
	/**
	 * The gatt of the most recent service discovery; the ping loop continues on it.
	 */
	private BluetoothGatt activeGatt;
	/**
	 * The scan callback used for scanning.
	 */
	public BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		// Runs for each advertisement during scanDevices. Devices whose name passes the filter are
		// saved on first sight and announced on every sighting.
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			Log.d(TAG, "onLeScan---" + device.getAddress()+","+device.getName());
			//添加到我的设备列表里面去
			String deviceName = device.getName();
			// Devices that advertise no name, or an empty one, are ignored.
			if (!TextUtils.isEmpty(deviceName)) {
				if (matchesFilter(deviceName)) {
					// Saving happens once per address. Two names, compared trimmed and
					// case-insensitive, get type 1 and every other name gets 0.
					if (!BleConfigStore.isSaved(device.getAddress())) {
						if(deviceName.trim().equalsIgnoreCase("E-TRACKER")||deviceName.trim().equalsIgnoreCase("PEUGEOT")) {
							BleConfigStore.save(device.getAddress(), deviceName, 1);
						}else{
							BleConfigStore.save(device.getAddress(), deviceName, 0);
						}
					}

					Intent intent = new Intent("com.fenvara.ble.action.device_found");
					// The name is read back from the store, so a saved name takes priority over
					// the advertised one.
					intent.putExtra("device_name", BleConfigStore.getName(device.getAddress()));
					intent.putExtra("device_address", device.getAddress());
					sendBroadcast(intent);
				}
			}
		}
	};
	/**
	 * Per address, true means a first click was seen and its 500 ms window is open. put(address,
	 * false) autoboxes to the cached Boolean.FALSE, which is why the == comparisons below work; an
	 * address that is absent compares unequal and takes the second-click branch.
	 */
	private Map<String, Boolean> clickStates = new HashMap<>();
	/**
	 * Only the main-thread RSSI loop touches this list: readRssi fills it and handleMessage drains
	 * it.
	 */
	private List<String> rssiPendingAddresses = new ArrayList<>();
	/**
	 * Started by onCreate with message 1. It keeps posting itself, so the loop runs until
	 * onDestroy clears this handler.
	 */
	private Handler rssiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Every 100 ms each monitored address gets an RSSI read request. Addresses found
				// disconnected are only removed after the loop. rssiMonitors and gattMap are
				// concurrent maps, because GATT callbacks write them on a binder thread while
				// this loop iterates them on the main thread.
				for (String addr : rssiMonitors.keySet()) {
					readRssi(addr);
				}
				// Removal is deferred to this second loop so the key set is not changed while
				// readRssi walks it.
				for (String addr : rssiPendingAddresses) {
					rssiMonitors.remove(addr);
				}
				rssiPendingAddresses.clear();
				// Re-arms the loop, so about ten RSSI requests per second go to each connected
				// device.
				rssiHandler.sendEmptyMessageDelayed(1, 100);
			}
		}

	};
	/**
	 * One monitor per connected address, created on connect or on the first RSSI reply.
	 */
	private Map<String, RssiMonitor> rssiMonitors = new ConcurrentHashMap<>();
	/**
	 * Distance level from SettingsManager; it is loaded in onCreate and refreshed by the alarm
	 * distance broadcast.
	 */
	private  int alarmSetting;
	private  double rssiFactor = 3.95;
	private  double rssiOffset = 58.8;
	/**
	 * At field initialization alarmSetting is still 0, so this is (int)(-58.8) = -58 until the
	 * receiver or an RssiMonitor constructor recomputes it.
	 */
	private  int rssiThreshold=(int)(-rssiFactor*alarmSetting-rssiOffset);



	/**
	 * Address to battery level, where the level is the first byte of the battery characteristic
	 * read as a signed value.
	 */
	private Map<String, Integer> batteryLevels = new ConcurrentHashMap<>();
	/**
	 * Started in onCreate. Each run requests fresh readings, broadcasts a minute later if any
	 * reply arrived, and then schedules the next run an hour later.
	 */
	private Handler batteryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The map is cleared first, so devices that no longer answer drop out, and it
				// stays empty until replies reach onCharacteristicRead.
				refreshBatteryLevels();
				delayHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!batteryLevels.isEmpty()) {
							Intent i = new Intent("com.fenvara.ble.action_update_battery_level");
							sendBroadcast(i);
						}
					}
				}, 60000L);

				// 每小时更新一次电池电量。
				batteryHandler.sendEmptyMessageDelayed(1, 60 * 60000L);
			}
		}
	};
	/**
	 * Used by scanTimingDevices. Unlike scanCallback, it reports only devices that have not been
	 * saved, uses the advertised name, and saves nothing.
	 */
	private BluetoothAdapter.LeScanCallback timingScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// 只显示支持的设备列表。
			String deviceName = device.getName();
			if (!TextUtils.isEmpty(deviceName)) {
				if (matchesFilter(deviceName)) {

					if (!BleConfigStore.isSaved(device.getAddress())) {
						Intent intent = new Intent("com.fenvara.ble.action.device_timing_found");
						intent.putExtra("device_name", deviceName);
						intent.putExtra("device_address", device.getAddress());
						sendBroadcast(intent);
					}
				}
			}
		}
	};
	/**
	 * Counts scheduled ping read-backs across all devices; onServicesDiscovered resets it, and
	 * onCharacteristicRead stops the loop at 5.
	 */
	private int readCount = 0;

	/**
	 * Returns null when the gatt is null or when the service or the characteristic is missing, so
	 * callers check only for null.
	 */
	private BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, UUID serviceUuid, UUID charUuid) {
		if (gatt == null) {
			return null;
		}

		BluetoothGattService service = gatt.getService(serviceUuid);
		if (service != null) {
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(charUuid);
			if (characteristic != null) {
				return characteristic;
			}
		}

		return null;
	}

	private BluetoothGattCharacteristic findCharacteristicByAddress(String address, UUID serviceUuid, UUID charUuid) {
		BluetoothGatt gatt = gattMap.get(address);
		return findCharacteristic(gatt, serviceUuid, charUuid);
	}

	/**
	 * Uppercase digit table, so bytesToHex yields uppercase text such as "A0".
	 */
	private final byte[] hexDigits = "0123456789ABCDEF".getBytes();


	private String bytesToHex(byte[] data) {
		byte[] bytes = new byte[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// The byte is sign-extended, and the masks keep one nibble each. For example, byte -1
			// gives (-1 >> 4) & 0x0F = 15 and -1 & 0x0F = 15, so the output is "FF".
			int value = data[i];
			bytes[i * 2] = hexDigits[(value >> 4) & 0x0F];
			bytes[i * 2 + 1] = hexDigits[value & 0x0F];
		}

		return new String(bytes);
	}

	/**
	 * Turns on local delivery of notifications and then writes the client configuration
	 * descriptor, which the device needs before it sends any notification.
	 */
	private void setNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable) {
		Log.d("CALM", "enter setCharacteristicNotification ...");
		boolean success = gatt.setCharacteristicNotification(characteristic, enable);
		if (!success) {
			Log.e("CALM", "Seting proper notification status for characteristic failed!");
		}

		// Only the click and secondary notify characteristics get the descriptor write; the
		// descriptor UUID is kept as a string and parsed on each call.
		if (BleUuids.clickCharUuid.equals(characteristic.getUuid())) {
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(BleUuids.descriptorUuid));
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}
		}else if (BleUuids.secondaryNotifyCharUuid.equals(characteristic.getUuid())) {
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(BleUuids.descriptorUuid));
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}
		}

		Log.d("CALM", "exit setCharacteristicNotification ...");
	}

	private void sendDeviceBroadcast(String action, String address, String deviceName) {
		Intent intent = new Intent(action);
		intent.putExtra("device_address", address);
		intent.putExtra("device_name", deviceName);
		sendBroadcast(intent);
	}

	/**
	 * The read is asynchronous; the value arrives in onCharacteristicRead, which stores it in
	 * batteryLevels.
	 */
	private void readBatteryLevel(BluetoothGatt gatt) {
		// 读一下电池信息
		BluetoothGattCharacteristic characteristic = findCharacteristic(gatt,
				UUID.fromString(BleUuids.batteryServiceUuid), UUID.fromString(BleUuids.batteryCharUuid));
		if (characteristic != null) {
			gatt.readCharacteristic(characteristic);
		}
	}

	private void sendAddressBroadcast(String action, String address) {
		Intent intent = new Intent(action);
		intent.putExtra("device_address", address);
		sendBroadcast(intent);
	}

	/**
	 * Asks only devices that BluetoothManager reports as connected for the GATT_SERVER profile;
	 * other gatts in the map are skipped.
	 */
	private void refreshBatteryLevels() {
		batteryLevels.clear();
		for (String addr : gattMap.keySet()) {
			BluetoothGatt gatt = gattMap.get(addr);
			if (gatt != null) {
				BluetoothDevice device = gatt.getDevice();
				int bleState = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT_SERVER);
				if (bleState == BluetoothProfile.STATE_CONNECTED) {
					readBatteryLevel(gatt);
				}
			}
		}
	}

	/**
	 * The filter is a comma-separated list from MyApplication. An empty filter accepts every name.
	 * Entries are not trimmed but the name is, so filter "TAG,KEY" matches the name " tag ".
	 */
	private boolean matchesFilter(String deviceName) {
		String filter = MyApplication.getInstance().getBleFilters();
		if (!filter.isEmpty()) {
			String[] array = filter.split(",");
			for (int i = 0; i < array.length; i++) {
				if (array[i].equalsIgnoreCase(deviceName.trim())) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	private void sendActionBroadcast(String action) {
		Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	/**
	 * A gatt that is connected gets a read request. One that is not is queued for removal from
	 * rssiMonitors, and an address with no gatt is left untouched.
	 */
	private void readRssi(final String address) {
		final BluetoothGatt gatt = gattMap.get(address);
		if (gatt != null) {
			BluetoothDevice device = gatt.getDevice();
			int bleState = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT_SERVER);
			if (bleState == BluetoothProfile.STATE_CONNECTED) {
				// A zero delay still queues the read behind the current message, so every request
				// is issued after the monitoring loop ends.
				rssiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						gatt.readRemoteRssi();
					}
				}, 0);
			} else {
				rssiPendingAddresses.add(address);
			}
		}
	}

	/**
	 * 16进制字符串转换为字节数组
	 */
	private   final byte[] hexToBytes(String hexStr) {
		// Null or empty input gives null; otherwise two characters make one byte, so an odd final
		// character is dropped.
		if (hexStr == null || "".equals(hexStr)) {
			return null;
		}
		int length = hexStr.length() / 2;
		char[] hexChars = hexStr.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			// Only lowercase hex digits are recognized, and a low digit outside that set makes the
			// whole result null.
			int h = "0123456789abcdef".indexOf(hexChars[pos]) << 4;
			int l = "0123456789abcdef".indexOf(hexChars[pos + 1]);
			if (h == -1 || l == -1) {
				return null;
			}
			// Example: "0f" gives h = 0 << 4 = 0 and l = 15, so the byte is 15.
			d[i] = (byte) (h | l);
		}
		return d;
	}

	/**
	 * Gets battery level.
	 */
	public int getBleBatteryLevel(String address) {
		Log.d(TAG, "enter getBleBatteryLevel");
		// Sends a fresh read request when a gatt exists, but does not wait for the reply.
		BluetoothGatt gatt = gattMap.get(address);
		if (gatt != null) {
			readBatteryLevel(gatt);
		}

		Log.d(TAG, "start to read battery level");
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "now you can return");
			}
		}, 500);
		// The read above is asynchronous and the posted runnable does not delay this return. The
		// level is whatever was cached, or -1 while no reply has arrived for this address.
		int result = batteryLevels.containsKey(address) ? batteryLevels.get(address) : -1;
		Log.d(TAG, "enter getBleBatteryLevel with battery level of " + result);
		return result;
	}

	/**
	 * Returns the service's own concurrent map, not a copy, so callers see later updates and the
	 * clearing done by refreshBatteryLevels.
	 */
	public Map<String, Integer> getBatteryLevels() {
		return batteryLevels;
	}

	/**
	 * Accepts only the values 0, 1 and 2 and writes them as one byte to the find characteristic.
	 * Any other value, or an address whose gatt lacks the characteristic, does nothing.
	 */
	public void writeFindPeerCommand(byte value, String address) {
		Log.d("CALM", "enter findPeerDevice-- value:" + value + ",address:" + address);
		if (value == 2 || value == 1 || value == 0) {
			BluetoothGattCharacteristic findCharacteristic = findCharacteristicByAddress(address,
					BleUuids.findServiceUuid, BleUuids.findCharUuid);
			if (findCharacteristic != null) {
				int charaProp = findCharacteristic.getProperties();
				if ((charaProp | BluetoothGattCharacteristic.PROPERTY_WRITE) >= 0) {
					findCharacteristic.setValue(new byte[] { value });
					BluetoothGatt gatt = gattMap.get(address);
					gatt.writeCharacteristic(findCharacteristic);
				}

			}

			Log.d("CALM", "exit findPeerDevice ...");
		}
	}

	/**
	 * One round of the ping loop: write the ping value, then read the characteristic back 3 s
	 * later. The read reply in onCharacteristicRead decides whether another round follows.
	 */
	public void pingPeer(final BluetoothGatt gatt) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (pingCharacteristic != null&&gatt!=null) {
					pingCharacteristic.setValue(hexToBytes("888888"));
					gatt.writeCharacteristic(pingCharacteristic);
					// This is created inside a runnable on the main looper, so it binds to the
					// main looper too.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// A device discovered meanwhile without the ping characteristic sets
							// pingCharacteristic to null.
							if (pingCharacteristic != null) {
								gatt.readCharacteristic(pingCharacteristic);
							}
							readCount++;
						}
					}, 3000);
				}
			}
		});

	}

	/**
	 * The click characteristic takes priority; the secondary notify characteristic is used only
	 * when the click characteristic is absent.
	 */
	public void enablePeerNotify(BluetoothGatt gatt, boolean enable) {
		Log.d("CALM", "enter enablePeerDeviceNotifyMe," + enable);
		BluetoothGattCharacteristic clickChar = findCharacteristic(gatt, BleUuids.clickServiceUuid,
				BleUuids.clickCharUuid);
		BluetoothGattCharacteristic secondaryNotifyChar = findCharacteristic(gatt, BleUuids.secondaryServiceUuid,
				BleUuids.secondaryNotifyCharUuid);
		if (clickChar != null
				&& (clickChar.getProperties() | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
			setNotification(gatt, clickChar, enable);
		} else if (secondaryNotifyChar != null
				&& (secondaryNotifyChar.getProperties() | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
			setNotification(gatt, secondaryNotifyChar, enable);
		}
		Log.d("CALM", "exit enablePeerDeviceNotifyMe...");
	}

	/**
	 * The comparison trims the value, and the two accepted commands go to the secondary write
	 * characteristic.
	 */
	public void writeHexCommand(String value, String address) {
		Log.d("CALM", "enter findPeerDevice-- value:" + value + ",address:" + address);
		// Only the two commands below are written; null or any other value is ignored.
		if (value!=null&&("5a6b03000101ca".equals(value.trim())||"5a6b03000100c9".equals(value.trim()))) {
			BluetoothGattCharacteristic findCharacteristic = findCharacteristicByAddress(address,
					BleUuids.secondaryServiceUuid, BleUuids.secondaryWriteCharUuid);
			if (findCharacteristic != null) {
				int charaProp = findCharacteristic.getProperties();
				if ((charaProp | BluetoothGattCharacteristic.PROPERTY_WRITE) >= 0) {
					findCharacteristic.setValue(HexUtil.hexToBytes(value));
					BluetoothGatt gatt = gattMap.get(address);
					gatt.writeCharacteristic(findCharacteristic);
				}

			}

			Log.d("CALM", "exit findPeerDevice ...");
		}
	}

	/**
	 * Enabling starts a scan that stops itself after 5 s. Each enable call posts its own stop, and
	 * both paths broadcast the scan state. bluetoothAdapter must already be set by initialize().
	 */
	public void scanDevices(boolean enable) {
		if (enable) {
			bluetoothAdapter.startLeScan(scanCallback);
			sendActionBroadcast("com.fenvara.ble.action.device_scanning");
			delayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					bluetoothAdapter.stopLeScan(scanCallback);
					sendActionBroadcast("com.fenvara.ble.action.device_stop_scan");
				}
			}, 5000);
		} else {
			bluetoothAdapter.stopLeScan(scanCallback);
			sendActionBroadcast("com.fenvara.ble.action.device_stop_scan");
		}
	}

	/**
	 * Closes each gatt without calling disconnect first, then empties the map, so no further
	 * callbacks arrive for these links.
	 */
	public void closeAllConnections() {
		BluetoothGatt gatt = null;
		for (String addr : gattMap.keySet()) {
			gatt = gattMap.get(addr);
			if (gatt != null) {
				gatt.close();
			}
		}
		gattMap.clear();
	}

	/**
	 * Also called from the disconnect callback, so the address leaves gattMap and the RSSI loop
	 * stops reading it.
	 */
	public void closeConnection(String address) {
		BluetoothGatt gatt = gattMap.get(address);
		if (gatt != null) {
			gatt.close();
		}
		gattMap.remove(address);
	}

	/**
	 * Same 5 s self-stop as scanDevices, but with no state broadcasts.
	 */
	public void scanTimingDevices(boolean enable) {
		if (enable) {
			bluetoothAdapter.startLeScan(timingScanCallback);
			delayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					bluetoothAdapter.stopLeScan(timingScanCallback);
				}
			}, 5000);
		} else {
			bluetoothAdapter.stopLeScan(timingScanCallback);
		}
	}

	/**
	 * connectDevice replaces map entries while this loop runs; ConcurrentHashMap iterators are
	 * weakly consistent, so this does not throw.
	 */
	public void reconnectAll() {
		for (String address : gattMap.keySet()) {
			connectDevice(address);
		}
	}

	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 *
	 * @param address
	 *            The device address of the destination device.
	 *
	 * @return Return true if the connection is initiated successfully. The
	 *         connection result is reported asynchronously through the
	 *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 *         callback.
	 */
	public boolean connectDevice(final String address) {
		Log.d("CALM", "enter connect ...");
		if (bluetoothAdapter == null || address == null) {
			return false;
		}

		// Any earlier gatt for the address is closed first, so only one gatt per device remains
		// open and registered.
		BluetoothGatt originalGatt = gattMap.get(address);
		if (originalGatt != null) {
			originalGatt.close();
		}

		final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			return false;
		}

		BluetoothGatt bluetoothGatt = null;
		try {
			// autoConnect is false, so this is a direct connection attempt. Each link gets its own
			// BleGattCallback, but all of them share this service's fields.
			bluetoothGatt = device.connectGatt(BleService.this, false, new BleGattCallback());
			if (BleConfigStore.getFlag(address) == 0) {
				BleConfigStore.setFlag(address);
			}
		} catch (RuntimeException ex) {
			Log.e(TAG, "connect device failed ...", ex);
			ex.printStackTrace();
			return false;
		}

		// true means only that no exception was thrown. A null gatt is not stored but still
		// returns true; false comes only from a missing adapter, address or device, or a
		// RuntimeException.
		if (bluetoothGatt != null) {
			gattMap.put(address, bluetoothGatt);
		}
		Log.d("CALM", "exit connect ...");
		return true;

	}

	/**
	 * Disconnects an existing connection or cancel a pending connection. The
	 * disconnection result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 * callback.
	 */
	public void disconnectDevice(String address) {
		// Only asks the link to drop; the gatt is closed and removed later, when
		// onConnectionStateChange reports STATE_DISCONNECTED.
		Log.d("CALM", "enter disconnect ...");
		if (bluetoothAdapter == null || address == null) {
			return;
		}

		BluetoothGatt gatt = gattMap.get(address);
		if (gatt != null) {
			gatt.disconnect();
		}
		Log.d("CALM", "exit disconnect ...");
	}

	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 *
	 * @return Return true if the initialization is successful.
	 */
	@SuppressLint("NewApi")
	public boolean initialize() {
		// Safe to call repeatedly: the manager is fetched once and the adapter again on each call.
		Log.d("CALM", "enter initialize ...");
		// For API level 18 and above, get a reference to BluetoothAdapter
		// through
		// BluetoothManager.
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				return false;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();
		Log.d("CALM", "exit initialize ...");
		return (bluetoothAdapter != null);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Only alarmSetting is loaded here; rssiThreshold catches up when the first RssiMonitor is
		// built.
		alarmSetting = SettingsManager.getInstance(this).getDistanceLevel();
		// The message is handled only after onCreate returns to the main looper, by which time
		// gattMap below has been assigned.
		rssiHandler.sendEmptyMessage(1);
		gattMap = new ConcurrentHashMap<>();
		batteryHandler.sendEmptyMessage(1);
		IntentFilter filter = new IntentFilter("com.fenvara.ble.action.audio_record");
		filter.addAction("com.fenvara.ble.action.audio_record_change");
		filter.addAction("con.calm.ble.action_alarm_dis_change");
		filter.addAction("com.fenvara.ble.action.fragment_change");
		// From API 33 the export flag is passed, so the receiver does not accept broadcasts from
		// other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(controlReceiver, filter);
		}


		// Every saved device is announced to the UI right away and gets its own retry task.
		List<String>list=BleConfigStore.getAllAddresses();
		if(list!=null) {
			for (final String address : list) {
				Intent i = new Intent("com.fenvara.ble.action.device_found");
				i.putExtra("device_name", BleConfigStore.getName(address));
				i.putExtra("device_address", address);
				sendBroadcast(i);
				ReconnectTask reconnectTask
						= new ReconnectTask();
				reconnectTask.startReconnect(address);
			}
		}else{
			Log.e("TAG","当前用户之前没有连接过任何设备");
		}
	}

	/**
	 * 尝试重新连接
	 */
	private class ReconnectTask {
		/**
		 * Keeps retrying connectDevice for one address until a connection attempt starts.
		 */
		private String address;
		private boolean connected = false;
		private Runnable retryRunnable = new Runnable() {
			@Override
			public void run() {
				if(connected){
					retryHandler.removeCallbacks(retryRunnable);
				}
				// Success means only that connectDevice returned true. On false the task tries
				// again in 5 s, with no limit on retries.
				if (connectDevice(address)) {
					Log.e("1111","回连成功!");
					connected=true;
				}else{

					retryHandler.postDelayed(retryRunnable, 5000);
					Log.e("1111","回连失败!");
				}
			}
		};

		// Shares delayHandler, so onDestroy's clearing of it also stops pending retries.
		private Handler retryHandler = delayHandler;

		public void startReconnect(final String deviceAddress) {
			this.address = deviceAddress;
			// The first attempt waits 1 s.
			retryHandler.postDelayed(retryRunnable, 1000); // 1秒后开始首次回连
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Handlers are cleared before the connections close so no queued RSSI, battery or
		// reconnect work touches closed gatts.
		unregisterReceiver(controlReceiver);
		// A recording still running is ended so the microphone and file are released.
		if (recordFile != null && mediaRecorder != null) {
			mediaRecorder.stop();
			mediaRecorder.release();
			mediaRecorder = null;
			recordFile = null;
		}
		clickHandler.removeCallbacksAndMessages(null);
		delayHandler.removeCallbacksAndMessages(null);
		batteryHandler.removeCallbacksAndMessages(null);
		rssiHandler.removeCallbacksAndMessages(null);
		closeAllConnections();
	}

	/**
	 * Hands out the service instance itself, which works only for clients in the same process.
	 */
	public class LocalBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	/**
	 * Collects 20 RSSI samples per device, then reduces them to one trimmed average for the alarm
	 * check.
	 */
	private class RssiMonitor {
		private int sampleCount = 0;
		private int[] rssiSamples = new int[20];

		public RssiMonitor() {
			// Each new monitor recomputes the shared threshold from the current alarmSetting.
			rssiThreshold= (int) (-rssiFactor*alarmSetting-rssiOffset);
		}

		/**
		 * Samples beyond the 20th are dropped; onReadRemoteRssi evaluates the buffer once it is
		 * full.
		 */
		public void addSample(int value) {
			if (sampleCount < 20) {
				rssiSamples[sampleCount] = value;
				sampleCount++;
			}
		}

		public boolean isSampleFull() {
			return sampleCount >= 20;
		}

		public void reset() {
			sampleCount = 0;
			for (int i = 0; i < rssiSamples.length; i++) {
				rssiSamples[i] = 0;
			}
		}

		public boolean checkSignalLoss() {
			boolean needWarning = false;
			// Sorting is ascending. RSSI values are negative, so the weakest signals come first.
			Arrays.sort(rssiSamples);
			int rssiReal = 0;
			// Indices 3 to 17 drop the three weakest and the two strongest samples, which leaves
			// 15 values.
			for (int i = 3; i < 18; i++) {
				rssiReal += rssiSamples[i];
			}

			// Resetting before the division empties the buffer for the next 20 samples; the local
			// sum is already held in rssiReal.
			reset();
			// Integer division truncates toward zero; a sum of -1205 averages to -80.
			rssiReal /= 15;
			Log.e(TAG, "rssiReal-->" + rssiReal + ", mRssiThreshold-->" + rssiThreshold);
			// Absolute values are compared because a more negative RSSI means a weaker signal.
			// Example: average -80 against threshold -78 gives 80 >= 78, so the alarm fires.
			if (Math.abs(rssiReal) >= Math.abs(rssiThreshold)) {
				// 达到报警阈值，needWarning设置为true
				needWarning = true;
			}

			return needWarning;
		}
	}

	/**
	 * Callback to deal with gatt operation.
	 */
	// Implements callback methods for GATT events that the app cares about. For
	// example, connection change and services discovered.
	private class BleGattCallback extends BluetoothGattCallback {

		/**
		 * Cancels every pending click window, clears this address's click state, then either
		 * broadcasts a find warning (alarm mode 0) or toggles recording through this service's own
		 * controlReceiver.
		 */
		private void handleAlarm(String address) {
			clickHandler.removeCallbacksAndMessages(null);
			clickStates.put(address, false);

			if (SettingsManager.getInstance(BleService.this).getAlarmMode() == 0) {
				sendAddressBroadcast("com.fenvara.ble.action.find_waring", address);
			} else {
				// 启动，结束录音
				sendActionBroadcast("com.fenvara.ble.action.audio_record");
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Log.d("CALM", "enter onCharacteristicChanged : " + characteristic.getUuid());

			final UUID uuid = characteristic.getUuid();
			if (uuid.equals(BleUuids.clickCharUuid)) {
				final String address = gatt.getDevice().getAddress();
				byte[] bytes = characteristic.getValue();
				// Byte -95 raises the alarm directly, bytes 1 and 17 are treated as a button
				// press, and any other value is ignored.
				switch (bytes[0]) {
				case -95:
					handleAlarm(address);
					break;
				case 1:
				case 17:
					switch (activeFragment) {
					case 1://自拍界面，单击拍照
						if (clickStates.get(address) == Boolean.FALSE) {// 首次点击。
							clickStates.put(address, true);
							Log.d(TAG, "ACTION_DEV_SINGLE_CLICK-------------------");
							// A second press within 500 ms finds the state true and raises the
							// alarm instead; otherwise this runnable treats the press as a single
							// click.
							clickHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (clickStates.get(address) == Boolean.TRUE) {
										// 未点第二次，认为是单击，通知拍照。
										clickStates.put(address, false);
										sendActionBroadcast("com.fenvara.ble.action_take_photo");
									}
								}
							}, 500);
						} else {// 再点击第二次。
							Log.d(TAG, "ACTION_DEV_DOUBLE_CLICK---------");
							handleAlarm(address);
						}
						break;
					default://其他界面，可以实现防丢功能
						if (clickStates.get(address) == Boolean.FALSE) {// 首次点击。
							clickStates.put(address, true);
							Log.d(TAG, "ACTION_DEV_SINGLE_CLICK-------------------");
							clickHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (clickStates.get(address) == Boolean.TRUE) {
										// 未点第二次，认为是操作第一次，则广播出去。让Activity处理。
										clickStates.put(address, false);
										sendDeviceBroadcast("com.fenvara.ble.action.device_single_click", address,
												gatt.getDevice().getName());
									}
								}
							}, 500);
						} else {// 再点击第二次。
							// 认为是ACTION_DEV_DOUBLE_CLICK
							Log.d(TAG, "ACTION_DEV_DOUBLE_CLICK---------");
							handleAlarm(address);
						}
						break;
					}
					break;
				default:
					break;
				}
			}else if (uuid.equals(BleUuids.secondaryNotifyCharUuid)) {
				final String address = gatt.getDevice().getAddress();
				Log.d("CALM", "获取到的值："+HexUtil.bytesToHex(characteristic.getValue()));

				String result = "-1";
				final String payload = HexUtil.bytesToHex(characteristic.getValue());
				// The payload text is matched exactly and case-sensitively against the three known
				// values; anything else maps to "-1" and is ignored.
				switch (payload) {
					case "5A6B010000C6":
						result = "0";//自拍
						break;
					case "5A6B020000C7":
						result = "1";
						break;
					case "5A6B050001642F":
						result = "2";
						break;
					default:
						break;
				}
				switch (result) {
					case "-1":
						break;
					case "0":
						// On the photo fragment a "0" takes the photo at once, with no
						// double-click window.
						switch (activeFragment) {
							case 1://自拍界面

								sendActionBroadcast("com.fenvara.ble.action_take_photo");
								break;
							default://其他界面，可以实现防丢功能
								if (clickStates.get(address) == Boolean.FALSE) {// 首次点击。
									clickStates.put(address, true);
									Log.d(TAG, "ACTION_DEV_SINGLE_CLICK-------------------");
									clickHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (clickStates.get(address) == Boolean.TRUE) {
												// 未点第二次，认为是操作第一次，则广播出去。让Activity处理。
												clickStates.put(address, false);
												sendDeviceBroadcast("com.fenvara.ble.action.device_single_click", address,
														gatt.getDevice().getName());
											}
										}
									}, 500);
								} else {// 再点击第二次。
									// 认为是ACTION_DEV_DOUBLE_CLICK
									Log.d(TAG, "ACTION_DEV_DOUBLE_CLICK---------");
								}
								break;
						}
						break;
					case "1":
						handleAlarm(address);
						break;
					// Code "2" is recognized but triggers nothing.
					case "2":
						break;
				}
			}
			Log.d("CALM", "exit onCharacteristicChanged");
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				int status) {
			Log.d(TAG, "onCharacteristicRead : " + characteristic.getValue()+","+status);
			// Failed reads are ignored, so a failed ping read ends the ping loop.
			if(status == BluetoothGatt.GATT_SUCCESS) {
				if (characteristic.getUuid().equals(UUID.fromString(BleUuids.batteryCharUuid))) {
					// 读到电池电量
					batteryLevels.put(gatt.getDevice().getAddress(), (int) characteristic.getValue()[0]);
				}
				// pingCharacteristic is set in onServicesDiscovered, and is null before then or when
				// the latest discovered device lacks it; such reads skip the ping check.
				if (pingCharacteristic != null && characteristic.getUuid().toString().equals(pingCharacteristic.getUuid().toString())) {
					String reply = bytesToHex(characteristic.getValue());
					// Ping loop: write, then read 3 s later. The loop stops when the device
					// answers with the expected value or when readCount reaches 5. readCount is
					// shared by all devices and reset when a device's services are discovered.
					if("999999".equals(reply)||readCount>=5) return;
					// The next round runs on activeGatt, the most recently discovered device, not
					// necessarily the one that sent this reply.
					pingPeer(activeGatt);
				}
			}
			Log.d("CALM", "exit onCharacteristicRead");
		}

		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			Log.d(TAG, "enter onConnectionStateChange:" + "status=" + status + ",newState=" + newState);

			// A connect report from a gatt that is no longer the map entry for its address, such
			// as one replaced by a newer connectDevice call, only triggers a restart broadcast.
			if (newState == BluetoothProfile.STATE_CONNECTED && gattMap.get(gatt.getDevice().getAddress()) != gatt) {
				sendActionBroadcast("com.calm.ble.action_restart_ble");
			} else if (newState == BluetoothProfile.STATE_CONNECTED) {

				final String address = gatt.getDevice().getAddress();
				connectedAddresses.add(address);
				sendAddressBroadcast("com.fenvara.ble.action.device_connected", address);
				// Discovers services with delay.
				delayHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						gatt.discoverServices();
					}
				}, 200);

				// 通知更新电池电量
				sendAddressBroadcast("com.fenvara.ble.action_update_battery_level", address);
				// A reconnecting device keeps its monitor, but its buffer is emptied so old
				// samples do not mix with new ones.
				RssiMonitor rssiMonitor = rssiMonitors.get(address);
				if (rssiMonitor != null) {
					rssiMonitor.reset();
				} else {
					rssiMonitors.put(address, new RssiMonitor());
				}
				// Arms single-click detection for this address.
				clickStates.put(address, false);
			} else {
				if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					sendAddressBroadcast("com.fenvara.ble.action.device_disconnected", gatt.getDevice().getAddress());

					// Notifications are disabled before closeConnection closes and removes the
					// gatt.
					enablePeerNotify(gatt, false);
					closeConnection(gatt.getDevice().getAddress());
				}

				Log.d("CALM", "exit onConnectionStateChange");
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// A reply for an address with no monitor creates one and discards that sample.
			RssiMonitor rssiMonitor = rssiMonitors.get(gatt.getDevice().getAddress());
			if (rssiMonitor != null) {
				// A full buffer is evaluated on the next reply, and that reply is not stored. At
				// about 100 ms per request this takes 21 replies, roughly 2.1 s per evaluation.
				if (rssiMonitor.isSampleFull()) {
					// 检测一次
					if (rssiMonitor.checkSignalLoss()) {
						// Send broadcast to turn on alarm
						Log.d(TAG, "发送防丢警报");
						// The flag is static and shared by all devices, so a later in-range result
						// from any device sends the stop broadcast.
						antiLostAlarming = true;
						sendAddressBroadcast("com.fenvara.ble.action.antiloss_waring", gatt.getDevice().getAddress());
					} else {
						if (antiLostAlarming) {
							Log.d(TAG, "停止防丢报警");
							// Send broadcast to turn off alarm
							sendAddressBroadcast("com.fenvara.ble.action.waring_stop", gatt.getDevice().getAddress());
							antiLostAlarming = false;
						}
					}
				} else {
					rssiMonitor.addSample(rssi);
				}
			} else {
				rssiMonitors.put(gatt.getDevice().getAddress(), new RssiMonitor());
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Log.d(TAG, "enter onServicesDiscovered : status = " + status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				sendAddressBroadcast("com.fenvara.ble.action.device_gatt_services_discovered",
						gatt.getDevice().getAddress());
				enablePeerNotify(gatt, true);
				BluetoothGattCharacteristic findChar = findCharacteristicByAddress(gatt.getDevice().getAddress(),
						BleUuids.findServiceUuid, BleUuids.findCharUuid);
				if (findChar != null) {
					gatt.readCharacteristic(findChar);
				}
				// Reads the gatt from the map rather than using the callback argument;
				// findCharacteristic and pingPeer both tolerate a null result.
				activeGatt=gattMap.get(gatt.getDevice().getAddress());
				pingCharacteristic = findCharacteristic(activeGatt, BleUuids.clickServiceUuid,
						BleUuids.pingCharUuid);
				readCount = 0;
				pingPeer(activeGatt);

			}
			Log.d(TAG, "exit onServicesDiscovered");
		}
	}
}
