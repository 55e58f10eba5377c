/*
 * Hosts the app's five-tab screen, binds and starts BleService, and turns the service's broadcasts
 * into fragment updates, reconnect bookkeeping and location fixes. BleReceiver dispatches by
 * action. Device events go to DeviceFragment, and lost or re-found addresses are kept in
 * lostAddresses, timingAddresses and newScanAddresses. A single click or a device-lost event sets
 * currentName, currentAddress and isLost before starting a fix, which comes from the Baidu
 * LocationClient when the map type is 1 or from Google Play services plus GeocodeTask, and is
 * saved through BleConfigStore. Two handler loops repeat every 5 s from onCreate until onDestroy,
 * one scanning while a device is lost and the other reconnecting lost devices found again; the
 * server reply to a device report sets the usable state that onCreate checks before showing the
 * main layout.
 */
package com.melmevex.antilost.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.fenvara.antilost.R;
import com.melmevex.antilost.BaseActivity;
import com.melmevex.antilost.ble.BleService;
import com.melmevex.antilost.data.BleConfigStore;
import com.melmevex.antilost.dialog.CustomDialog;
import com.melmevex.antilost.model.Device;
import com.melmevex.antilost.model.DeviceCountResponse;
import com.melmevex.antilost.settings.SettingsManager;
import com.melmevex.antilost.util.AppUtils;
import com.melmevex.antilost.util.PermissionHelper;
import com.melmevex.antilost.util.SoundPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Turns the location SDK's error broadcasts into toasts; it is registered together with
     * bleReceiver and unregistered with it in onDestroy.
     */
    private LocationErrorReceiver errorReceiver;
    private BleReceiver bleReceiver;

    /**
     * Index of the selected tab: 0 device, 1 photograph, 2 location, 3 setting, 4 introduce.
     * saveActiveTab persists the same numbers under "active_fragment" for initViews to restore.
     * Being static, it is shared by every instance of this activity.
     */
    private static int currentTab = 0;

    /**
     * Name and address of the device whose location is being fixed. The location callbacks read
     * them when a result arrives, so they must be set before a fix starts, as the single-click and
     * device-lost branches do.
     */
    private String currentName;
    private String currentAddress;
    /**
     * Adapter from BluetoothManager; onCreate finishes when it is null, and later code toggles it
     * to restart Bluetooth and checks it in onResume.
     */
    private BluetoothAdapter bluetoothAdapter;
    private BleService bleService;
    /**
     * Source of the map type (1 selects the Baidu path, anything else Google Play services), the
     * usable state and the stored error message.
     */
    private SettingsManager storage;

    /**
     * Fragment now shown in R.id.fragment_content; switchFragment compares against and updates it,
     * and onSaveInstanceState saves it under "mLastFragment".
     */
    private Fragment currentFragment;
    /**
     * Created and configured in onCreate only when the usable state is 1; start() is called per
     * fix and the listener stops it once an address arrives.
     */
    private LocationClient baiduLocationClient;

    // Google 定位服务连接失败
    GooglePlayServicesClient.OnConnectionFailedListener googleConnectionFailedListener =
            new GooglePlayServicesClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult result) {
                    // Failure is reported only for a fix the user asked for; during a device-lost
                    // fix (isLost true) the toast is suppressed.
                    if (!isLost) {
                        Toast.makeText(MainActivity.this,
                                MainActivity.this.getResources().getString(R.string.google_locate_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };
    /**
     * Null until the first Google fix; locateWithGooglePlay creates and connects it, and onDestroy
     * disconnects it when connected.
     */
    com.google.android.gms.location.LocationClient googleLocationClient;

    // Google 定位服务连接成功后取最后位置并逆解析
    GooglePlayServicesClient.ConnectionCallbacks googleConnectionCallbacks =
            new GooglePlayServicesClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    // Runs after connect() completes; the cached last location is passed to
                    // GeocodeTask, whose onPostExecute saves the resolved address.
                    if (googleLocationClient != null) {
                        if (googleLocationClient.getLastLocation() == null) {
                            Toast.makeText(MainActivity.this,
                                    MainActivity.this.getResources().getString(R.string.locate_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                        new GeocodeTask(MainActivity.this).execute(
                                new Location[]{googleLocationClient.getLastLocation()});
                    }
                }

                @Override
                public void onDisconnected() {
                }
            };
    /**
     * The body is empty, so the activity does not act on the outcome of the permission request.
     */
    PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionsChecked() {
        }
    };
    public BaiduLocationListener locationListener = new BaiduLocationListener();

    /**
     * Preferences file "state" holding "active_fragment"; the editor is kept so saveActiveTab can
     * write without reopening it.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Created lazily by the device tab or by BleReceiver on its first broadcast, whichever comes
     * first, so the receiver's calls on it have an instance.
     */
    private DeviceFragment deviceFragment;

    private PhotographFragment photographFragment;
    private IntroduceFragment introduceFragment;
    private BaiduLocationFragment baiduLocateFragment;
    private GoogleLocationFragment googleLocateFragment;
    private SettingFragment settingFragment;

    /**
     * Plain radio buttons whose mutual exclusion is done by hand in onCheckedChanged, each checked
     * case unchecking the other four.
     */
    private RadioButton tabDevice, tabIntroduce, tabPhotograph, tabLocation, tabSetting;
    /**
     * Created without a looper argument while the activity is built on the main thread, so the
     * runnables posted to them run on the main thread.
     */
    private Handler connHandler = new Handler();
    private Handler restartHandler = new Handler();
    /**
     * True for a fix started by a device-lost broadcast, false for one started by a click; it
     * picks saveLostLocation over saveLocation and suppresses some failure toasts.
     */
    private boolean isLost = false;
    /**
     * Holds bindService's return value; onDestroy unbinds only when it is true.
     */
    private boolean serviceBound = false;
    /**
     * Addresses reported by the add-lost broadcast. An entry leaves when its device's services are
     * discovered or a lost-remove broadcast arrives, and timingRunnable scans while the list is
     * non-empty.
     */
    private List<String> lostAddresses = new ArrayList<String>();

    /**
     * First-run dialog, shown while BleConfigStore's dialog state is 0.
     */
    private CustomDialog logoutDialog;


    private final String tag = "MainActivity";


    /**
     * Wires the tab buttons to onCheckedChanged, where checking one swaps the fragment. A fresh
     * start checks the device tab; a restore first puts the saved fragment back into
     * currentFragment, then checks the tab stored in prefs, falling back to the device tab for any
     * index outside 0 to 4.
     */
    @SuppressLint("WrongConstant")
    private void initViews(Bundle state) {
        prefs = getSharedPreferences("state", Context.MODE_APPEND);
        prefsEditor = prefs.edit();

        tabDevice = findViewById(R.id.main_tab_device);
        tabPhotograph = findViewById(R.id.main_tab_photograph);
        tabLocation = findViewById(R.id.main_tab_location);
        tabSetting = findViewById(R.id.main_tab_setting);
        tabIntroduce = findViewById(R.id.main_tab_introduce);
        tabDevice.setOnCheckedChangeListener(this);
        tabPhotograph.setOnCheckedChangeListener(this);
        tabLocation.setOnCheckedChangeListener(this);
        tabSetting.setOnCheckedChangeListener(this);
        tabIntroduce.setOnCheckedChangeListener(this);

        if (state == null) {
            tabDevice.setChecked(true);

        } else {
            // Must come before setChecked, because setChecked runs onCheckedChanged at once and
            // switchFragment compares its target with currentFragment.
            currentFragment = getSupportFragmentManager().getFragment(
                    state, "mLastFragment");
            switch (prefs.getInt("active_fragment", 0)) {
                case 0:
                    tabDevice.setChecked(true);
                    break;
                case 1:
                    tabPhotograph.setChecked(true);
                    break;
                case 2:
                    tabLocation.setChecked(true);
                    break;
                case 3:
                    tabSetting.setChecked(true);
                    break;
                case 4:
                    tabIntroduce.setChecked(true);
                    break;
                default:
                    tabDevice.setChecked(true);
                    break;
            }
        }
    }


    /**
     * True only for a non-null string whose trimmed form is neither empty nor the literal "null";
     * "  null " gives false and " Main St" gives true. GeocodeTask uses it to skip address parts
     * the geocoder left out.
     */
    public boolean isValidText(String str) {

        if (str != null && str.length() != 0 && !"".equals(str.trim())
                && !"null".equals(str.trim())) {
            return true;
        }
        return false;
    }


    /**
     * Null until bleServiceConnection connects and again after the service disconnects.
     */
    public BleService getBleService() {
        return bleService;
    }

    /**
     * Does nothing when the target is already current. Otherwise it adds the target to
     * R.id.fragment_content under targetTag if the manager doesn't hold it yet, reattaches it if
     * detached, and makes it currentFragment. Every caller here passes null for targetTag and
     * fragmentToAdd.
     */
    private void switchFragment(FragmentActivity activity, Fragment targetFragment,
                                String targetTag, Fragment fragmentToAdd) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        if (currentFragment != targetFragment) {
            if (targetFragment != null) {

                if (currentFragment != null && currentFragment != targetFragment) {
                    ft.b(currentFragment);
                }

                if (fragmentToAdd != null) {
                    ft.a(fragmentToAdd);
                }
            }

            // The fragment manager rejects adding an already-added fragment, so a reused fragment
            // is added only on its first showing.
            if (!targetFragment.isAdded()) {
                ft.add(R.id.fragment_content, targetFragment, targetTag);
            }

            if (targetFragment.isDetached()) {
                ft.attach(targetFragment);
            }

            currentFragment = targetFragment;
            ft.b();
        }
    }

    /**
     * The only button finishes the activity, so any error shown here ends the screen.
     */
    private void showErrorDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(msg);
        builder.setNegativeButton(getString(R.string.about_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
            }
        });
        builder.create().show();
    }

    /**
     * Reports a device with the app package name and device address. An exception while handling
     * the reply shows the error dialog; a network error is only logged, so the device stays not
     * uploaded and is sent again on its next services discovery while the network is up.
     */
    private void uploadDeviceInfo(String name, final String address) {
        String language = getResources().getConfiguration().locale.getCountry();
        String lang;
        // Only the locale's country is checked: "CN" gives "cn", and every other country, such as
        // "US" or "TW", gives "en".
        if (language.equals("CN")) {
            lang = "cn";
        } else if (language.equals("US")) {
            lang = "en";
        } else {
            lang = "en";
        }
        Log.e(tag, "取到的语言是：  " + lang);
        Log.d(tag, "上传的包名为： " + name + "   设备地址： " + address);
        String url = "http://device-cloud.example/api/device/count?";
        RequestParams request = new RequestParams(url);
        request.b("lang", lang);
        request.b("package_name", name);
        request.b("device_serial", address);

        x.d().a(request, new Callback.CommonCallback<Object>() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(Object result) {
                // The reply is cast to String before parsing; any exception from the cast, the
                // JSON parse or the fields read in handleDeviceInfo ends in the error dialog.
                Log.d(tag, "网络请求成功------------------:" + (String) result);
                // 解析Json
                try {
                    handleDeviceInfo((String) result, address);
                } catch (Exception e) {
                    showErrorDialog("该应用没有在示例云平台注册，请联系管理员！");
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i(tag, "网络请求失败------------------:" + ex);
            }
        });
    }

    /**
     * From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED, so only this app's
     * broadcasts reach it; older versions take no such flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * commit() writes synchronously, so the index is stored before the broadcast goes out and
     * before a later restore in initViews reads it.
     */
    private void saveActiveTab(int activeFragment) {
        prefsEditor.putInt("active_fragment", activeFragment);
        prefsEditor.commit();
        broadcastTabChange(activeFragment);
    }

    private void broadcastTabChange(int activeFragment) {
        Intent intent = new Intent("com.fenvara.ble.action.fragment_change");
        intent.putExtra("active_fragment", activeFragment);
        sendBroadcast(intent);
    }

    /***********************************************************************
     *     处理Google地图定位
     *     逆向解析地址
     */
    private class GeocodeTask extends
            AsyncTask {
        /**
         * context builds the Geocoder; location is set by reverseGeocode on the background thread
         * and read later by showAddress on the main thread.
         */
        Context context;
        Location location;

        public GeocodeTask(Context context) {
            this.context = context;
        }

        /**
         * Runs off the main thread because Geocoder.getFromLocation blocks. The cast works because
         * execute was given a Location[], which Java passes through as the varargs array itself.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            Location[] addressLocation = (Location[]) params;
            return reverseGeocode(addressLocation);
        }

        /**
         * A null or empty array, a null first entry or a geocoder reply without an address gives
         * "No address found."; an IOException gives null; an IllegalArgumentException gives a
         * message naming the coordinates. Otherwise valid parts from country down to street are
         * joined without separators and the latitude and longitude follow after spaces, e.g.
         * "CountryProvinceCity 22.5 114.1".
         */
        protected String reverseGeocode(Location[] addressLocation) {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());

            // Call the synchronous getFromLocation() method by passing in the
            // lat/long values.
            String addressText;
            if (addressLocation == null || addressLocation.length == 0) {
                addressText = "No address found.";
            } else {
                // Stored in the field so showAddress can save its latitude and longitude after
                // onPostExecute.
                location = addressLocation[0];
                if (location == null) {
                    addressText = "No address found.";
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    try {
                        List<Address> addresses = geocoder.getFromLocation(
                                location.getLatitude(), location.getLongitude(),
                                // get just a single address.
                                1);

                        if (addresses != null && addresses.size() > 0) {
                            // If the reverse geocode returned an address, join
                            // its parts into a single string.
                            Address address = addresses.get(0);

                            for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                            }

                            // Each part is appended only when isValidText accepts it, so missing
                            // parts and the text "null" are skipped.
                            if (isValidText(address.getCountryName())) {
                                stringBuilder.append(address.getCountryName());
                            }// 国家

                            if (isValidText(address.getAdminArea())) {
                                stringBuilder.append(address.getAdminArea());
                            }// 省

                            if (isValidText(address.getLocality())) {
                                stringBuilder.append(address.getLocality());
                            }// 市

                            if (isValidText(address.getSubLocality())) {
                                stringBuilder.append(address.getSubLocality());
                            }// 区

                            if (isValidText(address.getThoroughfare())) {
                                stringBuilder.append(address.getThoroughfare());
                            }// 街道

                            // These coordinates come from the geocoded Address, while the ones
                            // saved in showAddress come from the Location field.
                            stringBuilder.append(" " + address.getLatitude());
                            stringBuilder.append(" " + address.getLongitude());

                        } else {
                            stringBuilder.append("No address found.");
                        }
                        addressText = stringBuilder.toString();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        // No address: showAddress reports a failed locate and saves nothing.
                        return null;
                    } catch (IllegalArgumentException e2) {
                        // Returned as the result; being non-empty, showAddress saves it like an
                        // address.
                        String errorString = "Illegal arguments "
                                + Double.toString(location.getLatitude()) + " , "
                                + Double.toString(location.getLongitude())
                                + " passed to address service";
                        e2.printStackTrace();
                        return errorString;
                    }
                }
            }

            return addressText;
        }

        // 显示并保存地址结果
        protected void showAddress(String addressText) {
            Log.d("CALM", "Google 定位:" + addressText);
            if (TextUtils.isEmpty(addressText)) {
                if (!isLost && showToast) {
                    Toast.makeText(
                            MainActivity.this,
                            MainActivity.this.getResources().getString(
                                    R.string.locate_fail), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!isLost) {
                    if (showToast) {
                        Toast.makeText(
                                MainActivity.this,
                                MainActivity.this.getResources().getString(
                                        R.string.locate_succeed), Toast.LENGTH_SHORT).show();
                    }
                    BleConfigStore.saveLocation(location.getLatitude(), location.getLongitude(),
                            addressText, currentName, currentAddress);

                } else {
                    BleConfigStore.saveLostLocation(location.getLatitude(), location.getLongitude(),
                            addressText, currentName, currentAddress);
                    BleConfigStore.commitLostLocation();
                }
            }
        }

        @Override
        protected void onPostExecute(Object object) {
            // onPostExecute runs on the main thread, which the toasts in showAddress need.
            showAddress((String) object);
        }

    }

    /**
     * Dispatches the service's broadcasts by action. The device_address and device_name extras
     * stay null when the intent has no extras.
     */
    public class BleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ensures deviceFragment exists even when a broadcast arrives before the device tab
            // has been shown.
            if (deviceFragment == null) {
                deviceFragment = new DeviceFragment();
            }
            String action = intent.getAction();
            String address = null;
            String deviceName = null;
            if (intent.getExtras() != null) {
                address = intent.getExtras().getString(
                        "device_address", null);
                deviceName = intent.getExtras().getString(
                        "device_name", null);
            }
            Log.d(tag, "BleReceiver------action:" + action
                    + " ---- device_address:" + address);
            if (action.equals("com.fenvara.ble.action.device_found")) {
                // Only devices known to BleConfigStore are reported; the broadcast's name replaces
                // the stored one before the device reaches the fragment.
                Device device = BleConfigStore
                        .getDevice(address);
                if (device != null) {
                    device.setName(deviceName);
                    deviceFragment.onDeviceFound(device);
                }
            } else if (action.equals("com.fenvara.ble.action.antiloss_waring")) {
                deviceFragment.setDeviceState(address, 0, true);
                deviceFragment
                        .onAntiLossWarning(address);

            } else if (action.equals("com.fenvara.ble.action.device_single_click")) {
                Log.d(tag, "Mainactivity ---ACTION_DEV_SINGLE_CLICK  -<-----------");
                // On the photograph tab a device click takes a photo. Elsewhere a click stops the
                // warning when the device's clickStates entry is true; when it is false or
                // missing, the click starts a user fix for that device.
                if (tabPhotograph.isChecked()) {
                    // 拍照

                    photographFragment.clickedTakePhoto();
                } else {
                    Boolean state = DeviceFragment.clickStates
                            .get(address);
                    if (state != null && state) {
                        deviceFragment.stopWarning(address);
                    } else {
                        Log.d(tag, "定位:----------------------");
                        currentName = BleConfigStore
                                .getDeviceName(address);
                        currentAddress = address;
                        // Marks a user fix, so the result is saved as a normal location and
                        // failures can be toasted.
                        isLost = false;
                        if (storage.getMapType() == 1) {
                            Log.d(tag, "百度定位--");
                            baiduLocationClient.start();
                        } else {
                            Log.d(tag, "google定位--");
                            locateWithGooglePlay();
                        }
                    }
                }
            } else if (action.equals("com.fenvara.ble.action.waring_stop")) {

                // Stops the warning, clears the click state so the next click starts a fix again,
                // and sends the find-peer command with 0 to the device.
                deviceFragment.stopWarning(address);
                DeviceFragment.clickStates.put(
                        address, false);
                bleService
                        .writeFindPeerCommand(
                                (byte) 0, address);
                deviceFragment.setDeviceState(address, 1, true);

                // A stream id of 0 means no alarm stream is playing, so stopping the sound and
                // cancelling the blink are skipped.
                if (SoundPlayer.soundPool != null
                        && SoundPlayer.streamId != 0) {
                    SoundPlayer.soundPool.stop(SoundPlayer.streamId);
                    deviceFragment.blinkHandler
                            .removeCallbacks(deviceFragment.blinkRunnable);
                }
            } else if (action
                    .equals("com.fenvara.ble.action.find_waring")) {
                deviceFragment
                        .onFindWarning(address);
            } else if (action
                    .equals("com.fenvara.ble.action.device_gatt_services_discovered")) {
                deviceFragment.setDeviceState(address, 1, true);

                // 上传设备数量
                boolean isUploaded = BleConfigStore
                        .isUploaded(address);
                // Reported to the server only while not marked uploaded and with the network up;
                // handleDeviceInfo marks it on a successful reply.
                if (!isUploaded) {
                    Log.e(tag, "此设备没有上传---------");
                    boolean network = AppUtils.isNetworkAvailable(MainActivity.this);
                    if (network) {
                        Log.e(tag, "手机网络正常---------");
                        uploadDeviceInfo(AppUtils.getAppPackageName(MainActivity.this),
                                address);
                    }
                }
                // Copying, clearing and refilling drops every copy of the address, where
                // List.remove(Object) drops only the first, and avoids changing a list while
                // iterating it: lostAddresses [A, B, A] with address A becomes [B].
                List<String> temp_lost = new ArrayList<String>();
                temp_lost.addAll(lostAddresses);
                List<String> temp_newScan = new ArrayList<String>();
                temp_newScan.addAll(newScanAddresses);

                lostAddresses.clear();
                newScanAddresses.clear();

                for (String dev : temp_newScan) {
                    if (!address.equals(dev)) {
                        newScanAddresses.add(dev);
                    }
                }
                for (String dev : temp_lost) {
                    if (!address.equals(dev)) {
                        lostAddresses
                                .add(dev);
                    }
                }
            } else if (action.equals("com.fenvara.ble.action.device_connected")) {
                Log.d(tag, "设备(" + address + ")已连接 ...");
            } else if (action.equals("com.fenvara.ble.action.action_lost_remove")) {
                // Same filtering as on services discovery; newScanAddresses is also de-duplicated
                // while refilling, so [B, C, B] with address C becomes [B].
                List<String> temp = new ArrayList<String>();
                temp.addAll(lostAddresses);
                lostAddresses.clear();
                for (String dev : temp) {
                    if (!address.equals(dev)) {
                        lostAddresses.add(dev);
                    }
                }
                List<String> temp_new = new ArrayList<String>();
                temp_new.addAll(newScanAddresses);
                newScanAddresses.clear();
                for (String dev : temp_new) {
                    if (!address.equals(dev)) {
                        if (!newScanAddresses.contains(dev)) {
                            newScanAddresses.add(dev);
                        }
                    }
                }
            }

            // 定时回连
            else if (action
                    .equals("com.fenvara.ble.action.device_timing_found")) {
                // Each address is kept once until connRunnable's next cycle reads and clears the
                // list.
                if (!timingAddresses.contains(address)) {
                    timingAddresses.add(address);
                }
            }
            else if (action.equals("com.calm.ble.action_restart_ble")) {
                // Full restart: the fragment is told, all connections close and the adapter turns
                // off. After 2 s it turns back on, and after a further 2 s Thread.sleep in the
                // same runnable the fragment is told and the service reconnects all devices.
                Toast.makeText(
                        MainActivity.this,
                        MainActivity.this.getResources().getString(
                                R.string.restatrbluetooth), Toast.LENGTH_SHORT).show();
                deviceFragment.onBluetoothRestarting();
                bleService.closeAllConnections();
                bluetoothAdapter.disable();
                restartHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothAdapter.enable();
                        try {
                            Thread.sleep(2 * 1000);
                            deviceFragment.onBluetoothRestarted();
                            bleService.reconnectAll();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }, 2 * 1000);
            } else if (action.equals("com.calm.ble.action_restart_ble1")) {
                // Quieter restart: connections closed, adapter off and back on after 3 s, with no
                // fragment notice and no reconnect call.
                bleService.closeAllConnections();
                bluetoothAdapter.disable();
                restartHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothAdapter.enable();
                    }
                }, 3 * 1000);
            } else if (action
                    .equals("com.fenvara.ble.action.device_scanning")) {
                deviceFragment.onScanning();
            } else if (action
                    .equals("com.fenvara.ble.action.device_stop_scan")) {
                deviceFragment.onScanStopped();
            } else if (action.equals("com.fenvara.ble.action_update_battery_level")) {
                Log.d(tag, "更新电量:设备地址：" + address);
                // With no address in the broadcast all battery levels are refreshed from the
                // service; with one, only that device's level.
                if (address == null) {
                    deviceFragment.updateBatteryLevels(bleService
                            .getBatteryLevels());
                } else {
                    deviceFragment.updateBatteryLevel(address, bleService
                            .getBleBatteryLevel(address));
                }
            }
            else if (action.equals("com.fenvara.ble.action.device_disconnected")) {
                // reconnect is true only when the address was in the service's connectedAddresses,
                // from which it is then removed; the fragment gets that flag with state 0.
                boolean reconnect = false;
                if (BleService.connectedAddresses
                        .contains(address)) {
                    BleService.connectedAddresses
                            .remove(address);
                    reconnect = true;
                }
                currentAddress = address;
                deviceFragment.setDeviceState(address, 0,
                        reconnect);
            } else if (action
                    .equals("com.calm.ble.action_dev_add_lost")) {
                // Added once; a non-empty list makes timingRunnable start timing scans.
                if (!lostAddresses.contains(address)) {
                    lostAddresses.add(address);
                }
            } else if ("com.fenvara.ble.action_take_photo"
                    .equals(action)) {
                photographFragment
                        .clickedTakePhoto();
            } else if (action.equals("com.fenvara.ble.action.device_lost")) {
                // Located with isLost true, so the fix is saved as a lost location; the name comes
                // from the extras, while the click branch looks it up in BleConfigStore.
                Bundle bundle = intent.getExtras();
                currentName = bundle.getString(
                        "device_name", null);
                currentAddress = address;
                isLost = true;
                if (storage.getMapType() == 1) {
                    baiduLocationClient.start();
                } else {
                    locateWithGooglePlay();
                }
            }
        }
    }

    /**
     * With the scan span set in onCreate the client keeps delivering fixes; only one with address
     * text stops it, so null or address-less fixes leave it running, each giving a failure toast
     * on the location tab.
     */
    private class BaiduLocationListener implements BDLocationListener {
        /**
         * 接收异步返回的定位结果，参数是BDLocation类型参数
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                String address = location.getAddrStr();
                if (!TextUtils.isEmpty(address)) {
                    baiduLocationClient.stop();
                    // The client is already stopped here, so a fix with an empty currentName ends
                    // the run without saving.
                    if (!TextUtils.isEmpty(currentName)) {
                        if (isLost) {
                            BleConfigStore.saveLostLocation(lat, lng, address, currentName,
                                    currentAddress);
                        } else {
                            BleConfigStore.saveLocation(lat, lng, address, currentName,
                                    currentAddress);
                        }
                        if (showToast) {
                            Toast.makeText(
                                    MainActivity.this,
                                    MainActivity.this.getResources()
                                            .getString(R.string.locate_succeed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (showToast) {
                        Toast.makeText(
                                MainActivity.this,
                                MainActivity.this.getResources().getString(
                                        R.string.locate_fail), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            } else {
                if (showToast) {
                    Toast.makeText(
                            MainActivity.this,
                            MainActivity.this.getResources().getString(
                                    R.string.locate_fail), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    private class LocationErrorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(tag, "百度地图action: " + action);
            if (action.equals("permission check error")) {
                Toast.makeText(MainActivity.this, R.string.baidu_lbs_api_key_error, Toast.LENGTH_SHORT).show();
            } else if (action.equals("network error")) {
                Toast.makeText(MainActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Without Google Play services it only toasts. A first call creates the client and connects,
     * and onConnected finishes the fix; a connected client's last location goes straight to
     * GeocodeTask; an existing but disconnected client is reconnected.
     */
    private void locateWithGooglePlay() {
        int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (playServicesStatus != ConnectionResult.SUCCESS) {
            Toast.makeText(this, getResources().getString(R.string.google_service_invalid), Toast.LENGTH_SHORT).show();
            return;
        }
        // 是否连接
        if (googleLocationClient == null) {
            googleLocationClient = new com.google.android.gms.location.LocationClient(this, googleConnectionCallbacks, googleConnectionFailedListener);
            googleLocationClient.connect();

        } else if (googleLocationClient.isConnected()) {
            Location location = googleLocationClient.getLastLocation();
            if (location == null) {
                Toast.makeText(this, getResources().getString(R.string.locate_fail), Toast.LENGTH_SHORT).show();
            } else {
                // 逆解析GoogleMap
                new GeocodeTask(this).execute(new Location[]{location});
            }
        } else {
            googleLocationClient.connect();
        }
    }

    /**
     * Cached GPS state, false until refreshGpsState runs, which is why the delayed runnables in
     * onCreate refresh it just before checkLocationPermission.
     */
    private boolean gpsEnabled = false;
    /**
     * True only while the location tab is selected; it gates the location success and failure
     * toasts.
     */
    private boolean showToast = false;

    /**
     * 刷新手机GPS状态
     */
    private boolean refreshGpsState() {
        // Only the GPS provider is checked, so network location alone still counts as off.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gpsEnabled;
    }

    /**
     * From Android 6 the dialog appears when coarse location is not granted or GPS is off; before
     * that only GPS matters, as permissions are granted at install.
     */
    private void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查定位权限
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || !gpsEnabled) {
                showGpsSettingsDialog();
            }
        } else if (!gpsEnabled) {
            showGpsSettingsDialog();

        }
    }

    private void showGpsSettingsDialog() {
        // Not cancelable, so the user must pick a button; the positive one opens location settings
        // with request code 2, which onActivityResult checks.
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(getString(R.string.open_Gps))
                .setMessage(getString(R.string.please_open_Gps))
                .setNegativeButton(getString(R.string.switch_off_DND), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(MainActivity.this, getString(R.string.no_open_Gps), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.switch_on_DND), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 2);
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private ServiceConnection bleServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to BleService.LocalBinder to reach the service. A failed
            // initialize finishes the activity; otherwise a scan starts at once.
            bleService = ((BleService.LocalBinder) service)
                    .getService();
            if (!bleService.initialize()) {
                Log.d(tag, "BleService initialize failed  ...");
                finish();
            } else {
                Log.d(tag, "Scanning from MainActivity  ...");
                bleService.scanDevices(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bleService = null;
        }
    };

    /*********************************************************************
     *  定时回连(每5s回连1次)
     */
    private List<String> timingAddresses = new ArrayList<String>();
    /**
     * timingAddresses gathers addresses from timing scans within one 5 s cycle; newScanAddresses
     * holds lost addresses seen again, which each cycle tries to connect until services discovery
     * or a lost-remove broadcast takes them out.
     */
    private List<String> newScanAddresses = new ArrayList<String>();
    private Handler timingHandler = new Handler();

    /**
     * Each cycle moves every timing-found address also in lostAddresses into newScanAddresses
     * once; timing [A, B] and lost [B, C] add B. It then asks the service to connect each entry,
     * sets state 4 for each accepted request, clears timingAddresses and reposts itself for 5 s
     * later.
     */
    private Runnable connRunnable = new Runnable() {
        @Override
        public void run() {
            // 常规扫描发现的设备
            for (String addr : timingAddresses) {
                for (String lost : lostAddresses) {
                    if (addr.equals(lost)) {
                        if (!newScanAddresses.contains(addr)) {
                            newScanAddresses.add(addr);
                        }
                    }
                }
            }
            if (newScanAddresses.size() > 0) {
                Log.d(tag,
                        "connRunnable-----2----newScanDeviceAddress:"
                                + newScanAddresses);
            }
            // 回连
            for (String addr : newScanAddresses) {
                Log.d(tag, "connRunnable:addr:" + addr);
                if (bleService.connectDevice(addr)) {
                    deviceFragment.setDeviceState(addr, 4, true);
                }
            }

            // Cleared so the next cycle matches only the latest scan; newScanAddresses is kept, so
            // attempts repeat until a broadcast removes the address.
            timingAddresses.clear();
            connHandler.postDelayed(this, 5 * 1000);
        }
    };
    /**
     * 有丢失设备时定时扫描
     */
    private Runnable timingRunnable = new Runnable() {
        @Override
        public void run() {
            // Timing scans run only while a device is lost, but the runnable reposts itself either
            // way, until onDestroy removes it.
            if (lostAddresses.size() > 0) {
                Log.d(tag,
                        "timingRunnable-----lostDeviceAddress:"
                                + lostAddresses);
                bleService.scanTimingDevices(true);
            }
            timingHandler.postDelayed(this, 5 * 1000);
        }

    };
    /***********************************************************/

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Only a button becoming checked is handled; the setChecked(false) calls below fire this
        // listener again with false, which falls through. Each case shows its fragment, unchecks
        // the other tabs and saves the index; only the location tab turns showToast on.
        if (isChecked) {
            switch (button.getId()) {
                case R.id.main_tab_device:
                    showToast = false;
                    if (deviceFragment == null) {
                        deviceFragment = new DeviceFragment();
                    }
                    switchFragment(this, deviceFragment, null, null);
                    tabPhotograph.setChecked(false);
                    tabLocation.setChecked(false);
                    tabSetting.setChecked(false);
                    tabIntroduce.setChecked(false);
                    currentTab = 0;
                    saveActiveTab(currentTab);
                    break;
                case R.id.main_tab_introduce:
                    showToast = false;
                    currentTab = 4;
                    saveActiveTab(currentTab);
                    if (introduceFragment == null) {
                        introduceFragment = new IntroduceFragment();
                    }
                    switchFragment(this, introduceFragment, null, null);
                    tabDevice.setChecked(false);
                    tabPhotograph.setChecked(false);
                    tabLocation.setChecked(false);
                    tabSetting.setChecked(false);
                    break;
                case R.id.main_tab_location:
                    showToast = true;
                    currentTab = 2;
                    saveActiveTab(currentTab);
                    // With map type 1 the Baidu fragment is shown. Otherwise the Google fragment
                    // is shown only when Play services is available; if not, a toast appears, the
                    // previous fragment stays while the location tab is checked, and index 2 is
                    // already saved.
                    if (storage.getMapType() == 1) {
                        if (baiduLocateFragment == null) {
                            baiduLocateFragment = new BaiduLocationFragment();
                        }

                        switchFragment(this, baiduLocateFragment, null, null);
                    } else {

                        int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
                        if (playServicesStatus == ConnectionResult.SUCCESS) {

                            if (googleLocateFragment == null) {
                                googleLocateFragment = new GoogleLocationFragment();
                            }
                            switchFragment(this, googleLocateFragment, null, null);
                        } else {
                            Toast.makeText(
                                    MainActivity.this,
                                    MainActivity.this.getResources()
                                            .getString(R.string.not_support_google),
                                    Toast.LENGTH_SHORT).show();

                        }
                    }

                    tabDevice.setChecked(false);
                    tabPhotograph.setChecked(false);
                    tabSetting.setChecked(false);
                    tabIntroduce.setChecked(false);
                    break;
                case R.id.main_tab_photograph:
                    showToast = false;
                    if (photographFragment == null) {
                        photographFragment = new PhotographFragment();
                    }
                    switchFragment(this, photographFragment, null, null);
                    currentTab = 1;
                    tabDevice.setChecked(false);
                    tabLocation.setChecked(false);
                    tabSetting.setChecked(false);
                    tabIntroduce.setChecked(false);
                    saveActiveTab(currentTab);
                    break;
                case R.id.main_tab_setting:
                    showToast = false;
                    currentTab = 3;
                    saveActiveTab(currentTab);
                    if (settingFragment == null) {
                        settingFragment = new SettingFragment();
                    }
                    switchFragment(this, settingFragment, null, null);
                    tabDevice.setChecked(false);
                    tabPhotograph.setChecked(false);
                    tabLocation.setChecked(false);
                    tabIntroduce.setChecked(false);
                    break;
            }
        }
    }

    /**
     * Keeps the screen on, then finishes when there is no Bluetooth adapter or no BLE. On first
     * run, permissions, the battery exemption, the GPS check and service binding wait for the
     * dialog's OK, and Cancel finishes; later runs do them at once. A usable state other than 1
     * brings the error dialog instead of the layout; otherwise tabs, receivers, the Baidu client
     * and both loops are set up.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        storage = SettingsManager.getInstance(this);
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported,
                    Toast.LENGTH_SHORT).show();
            finish();
        } else if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported,
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {

            // OK sets the state to 1, so the dialog appears only until it is accepted once.
            int dialogState = BleConfigStore.getDialogState();
            Log.e("pp", dialogState + "");
            if (dialogState == 0) {

                logoutDialog = new CustomDialog(this, R.layout.dialog_logout, new int[]{R.id.dialog_cancel,
                        R.id.dialog_ok});

                logoutDialog.setOnDialogClickListener(new CustomDialog.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(CustomDialog dialog, View view) {
                        switch (view.getId()) {
                            case R.id.dialog_cancel:
                                logoutDialog.dismiss();
                                finish();
                                break;
                            case R.id.dialog_ok:
                                BleConfigStore.setDialogState(1);
                                String[] perms = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS
                                };
                                PermissionHelper.getInstance().requestPermissions(MainActivity.this, perms, permissionCallback);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    try {
                                        Intent intent = new Intent();
                                        String packageName = getPackageName();
                                        PowerManager pm = (PowerManager) MainActivity.this.getSystemService(POWER_SERVICE);
                                        // Only when the app isn't already exempt; any exception
                                        // from starting the settings screen is caught and logged
                                        // so setup continues.
                                        if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                                            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                            intent.setData(Uri.parse("package:" + packageName));
                                            startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // GPS state and location permission are checked 5 s after OK; the
                                // later-run branch waits 8 s from onCreate.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        refreshGpsState();
                                        checkLocationPermission();
                                    }
                                }, 5000);
                                // 绑定服务

                                Intent gattServiceIntent = new Intent();
                                gattServiceIntent.setClass(MainActivity.this, BleService.class);
                                gattServiceIntent
                                        .setAction("com.fenvara.ble.action.normal_start");
                                // BIND_AUTO_CREATE creates the service if needed, and startService
                                // keeps it running on its own after the activity unbinds.
                                serviceBound = bindService(gattServiceIntent, bleServiceConnection, BIND_AUTO_CREATE);
                                startService(gattServiceIntent);
                                logoutDialog.dismiss();

                                break;
                        }
                    }
                });
                logoutDialog.show();

            } else {
                String[] perms = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS
                };
                PermissionHelper.getInstance().requestPermissions(this, perms, permissionCallback);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        Intent intent = new Intent();
                        String packageName = getPackageName();
                        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                        if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            intent.setData(Uri.parse("package:" + packageName));
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        refreshGpsState();
                        checkLocationPermission();
                    }
                }, 8000);
                // 绑定服务
                Intent gattServiceIntent = new Intent();
                gattServiceIntent.setClass(MainActivity.this, BleService.class);
                gattServiceIntent
                        .setAction("com.fenvara.ble.action.normal_start");
                serviceBound = bindService(gattServiceIntent, bleServiceConnection, BIND_AUTO_CREATE);
                startService(gattServiceIntent);
            }


            Log.d(tag, "取出手机能否使用的状态是：  " + storage.getUsableState());
            // The usable state comes from handleDeviceInfo. Any value but 1 shows the stored
            // message in a dialog that finishes the activity, with no layout, receivers or loops
            // set up, although the service may already be bound.
            if (storage.getUsableState() != 1) {
                Log.e(tag, "设备数量超过指定数量---------");
                showErrorDialog(storage.getErrorMessage());
            } else {

                setContentView(R.layout.activity_main);
                initViews(savedInstanceState);

                bleReceiver = new BleReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.fenvara.ble.action.device_found");
                filter.addAction("com.fenvara.ble.action.device_scanning");
                filter.addAction("com.fenvara.ble.action.device_stop_scan");
                filter.addAction("com.fenvara.ble.action.device_connected");
                filter.addAction("com.fenvara.ble.action.device_disconnected");
                filter.addAction("com.fenvara.ble.action.find_waring");

                filter.addAction("com.fenvara.ble.action.waring_stop");
                filter.addAction("com.fenvara.ble.action.device_single_click");
                filter.addAction("com.fenvara.ble.action.device_gatt_services_discovered");
                filter.addAction("com.fenvara.ble.action.device_lost");
                filter.addAction("com.fenvara.ble.action.antiloss_waring");
                filter.addAction("com.calm.ble.action_restart_ble");
                filter.addAction("com.calm.ble.action_restart_ble1");
                filter.addAction("com.fenvara.ble.action.device_timing_found");
                filter.addAction("com.fenvara.ble.action.action_lost_remove");
                filter.addAction("com.calm.ble.action_dev_add_lost");
                filter.addAction("com.fenvara.ble.action_take_photo");
                registerAppReceiver(bleReceiver, filter);

                baiduLocationClient = new LocationClient(this);
                baiduLocationClient.registerLocationListener(locationListener);

                // Turns on GPS, asks for full address info, which the listener needs as it accepts
                // only fixes with address text, and sets the scan span that makes the client
                // report until stopped.
                LocationClientOption option = new LocationClientOption();
                option.setOpenGps(true);
                option.setCoorType("bd09ll");
                option.setAddrType("all");
                option.setScanSpan(1000);
                baiduLocationClient.setLocOption(option);

                IntentFilter permissionFilter = new IntentFilter();
                permissionFilter.addAction("permission check error");
                permissionFilter.addAction("network error");
                errorReceiver = new LocationErrorReceiver();
                registerAppReceiver(errorReceiver, permissionFilter);


                // Both loops first run 5 s after creation and repeat until onDestroy removes them.
                timingHandler.postDelayed(timingRunnable, 5 * 1000);
                connHandler.postDelayed(connRunnable, 5 * 1000);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The service is bound only after the first-run dialog is accepted, and the receivers are
        // registered only when the usable state is 1.
        if (serviceBound) {
            unbindService(bleServiceConnection);
        }
        if (bleReceiver != null) {
            unregisterReceiver(bleReceiver);
            unregisterReceiver(errorReceiver);
        }

        if (googleLocationClient != null && googleLocationClient.isConnected()) {
            googleLocationClient.disconnect();
        }
        // Ends the self-reposting loops, which would otherwise keep running against a destroyed
        // activity.
        timingHandler.removeCallbacks(timingRunnable);
        connHandler.removeCallbacks(connRunnable);
        // The process ends only when the activity really finishes; a configuration change only
        // recreates it.
        if (isFinishing()) {
            System.exit(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the home screen instead of finishing, so the activity, its receivers and
        // its loops keep running; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(tag, "返回主页");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for Bluetooth each time the activity resumes with it off; request code 1 is handled
        // in onActivityResult.
        if (!bluetoothAdapter.isEnabled()) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refusing to enable Bluetooth finishes the activity and skips the superclass call.
        if (requestCode == 1
                && resultCode == Activity.RESULT_CANCELED) {
            finish();
        } else {

            // Returning from location settings with anything but RESULT_OK re-reads the GPS state
            // and toasts again if it is still off.
            if (requestCode == 2 && resultCode != Activity.RESULT_OK) {
                refreshGpsState();
                if (!gpsEnabled) {
                    Toast.makeText(this, getString(R.string.please_open_Gps), Toast.LENGTH_SHORT).show();
                }
            }


            super.onActivityResult(requestCode, resultCode, data);

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves currentFragment through the fragment manager so initViews can get the same
        // instance back on restore.
        getSupportFragmentManager().putFragment(outState, "mLastFragment",
                currentFragment);
        super.onSaveInstanceState(outState);
    }


    /**
     * Parses the reply with Gson. Only when c equals 1 is the device marked uploaded and infos.a.b
     * stored as the usable state; if that is not 1, infos.b.a becomes the error message and is
     * shown in the dialog that finishes the activity. Any other c is only logged, so the device is
     * sent again later.
     */
    protected void handleDeviceInfo(String result, String address) {
        DeviceCountResponse infos = new Gson().fromJson(result, DeviceCountResponse.class);
        if (infos.c == 1) {
            int count = infos.a.b;
            int use = infos.a.a;
            Log.e(tag, "usagle=: " + count + "  count=: " + use);
            BleConfigStore.markUploaded(address, AppUtils.getAppPackageName(this));
            storage.setUsableState(count);
            if (storage.getUsableState() != 1) {
                storage.setErrorMessage(infos.b.a);
                showErrorDialog(infos.b.a);

            }
        } else {
            Log.d(tag, "输入的设备不存在------------------------:");
        }

    }


}
