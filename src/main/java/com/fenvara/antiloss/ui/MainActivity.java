/*
 * Hosts the app's five-tab main screen once the phone is shown to support Bluetooth Low Energy and
 * the stored usable state allows use. Checking a tab radio button runs onCheckedChanged, which
 * creates that tab's fragment on first use, swaps it in through switchFragment, unchecks the other
 * four buttons and records the tab index in the "state" preferences and in a broadcast. On full
 * setup onCreate also registers receivers for BLE and location error broadcasts, binds and starts
 * BleService, configures the Baidu location client and schedules two delayed tasks; onDestroy
 * releases the receivers, the binding and the tasks. reportDevice posts the device serial to a
 * server, and handleDeviceCountResponse parses a reply, stores the usable state it carries and
 * shows a limit message when that state is not 1. requestLocation finds the phone's position
 * through Google Play services.
 */
package com.fenvara.antiloss.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.fenvara.antiloss.BaseActivity;
import com.fenvara.antiloss.data.DeviceSettings;
import com.fenvara.antiloss.model.DeviceCountResponse;
import com.fenvara.antiloss.config.AppConfig;
import com.fenvara.antiloss.util.DeviceInfo;
import com.fenvara.antiloss.ble.BleService;
import com.fenvara.antilost.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    final private String tag = "MainActivity";
    /**
     * Index of the last chosen tab: 0 device, 1 photograph, 2 location, 3 setting, 4 introduce. It
     * is static, so every instance of this activity shares it, while initTabs restores from the
     * copy saved in preferences.
     */
    private static int activeTab = 0;
    /**
     * Fragment now shown in R.id.fragment_content. switchFragment compares the requested fragment
     * with it and does nothing when they match, and onSaveInstanceState stores it under
     * mLastFragment.
     */
    private Fragment currentFragment;
    private RadioButton deviceTab, locationTab, settingTab, introduceTab;
    RadioButton photographTab;
    /**
     * Each tab fragment is created the first time its tab is checked and then reused for later
     * switches.
     */
    DeviceFragment deviceFragment;
    private SettingFragment settingFragment;
    private IntroduceFragment introduceFragment;
    private BaiduLocationFragment baiduLocationFragment;
    private GoogleLocationFragment googleLocationFragment;
    PhotographFragment photographFragment;
    /**
     * Preferences file "state", holding the int active_fragment; it and its editor are set at the
     * start of initTabs.
     */
    private SharedPreferences statePrefs;
    private SharedPreferences.Editor prefsEditor;
    BleService bleService;
    private BleReceiver bleReceiver;
    AppConfig appConfig;
    /**
     * Runs locateTimeoutTask, posted once from onCreate and removed in onDestroy.
     */
    Handler locateHandler = new Handler();
    Handler delayHandler = new Handler();
    boolean pendingFlag = false;
    List<String> pendingNames = new ArrayList<String>();
    String pendingDeviceSerial;
    String pendingPackageName;
    private NetworkErrorReceiver networkErrorReceiver;
    /**
     * Created in requestLocation on the first call, not in onCreate, and disconnected in onDestroy
     * only if it is connected.
     */
    com.google.android.gms.location.LocationClient googleLocationClient;
    /**
     * These two listeners are handed to the Google location client when requestLocation constructs
     * it.
     */
    GooglePlayServicesClient.ConnectionCallbacks googleConnectionCallbacks = new GoogleConnectionCallbacks(this);
    GooglePlayServicesClient.OnConnectionFailedListener googleConnectionFailedListener = new GoogleConnectionFailedListener(
            this);
    /**
     * Created and configured only on the full setup branch of onCreate.
     */
    LocationClient baiduLocationClient;
    public BaiduLocationListener baiduLocationListener = new BaiduLocationListener(this);
    /**
     * Used both to bind BleService in onCreate and to unbind it in onDestroy, so the same instance
     * must be kept.
     */
    private ServiceConnection bleServiceConnection = new BleServiceConnection(this);
    /**
     * Taken from BluetoothManager in onCreate; onResume reads it on every resume to check whether
     * Bluetooth is enabled.
     */
    BluetoothAdapter bluetoothAdapter;
    List<String> pendingDeviceList = new ArrayList<String>();
    List<String> pendingPackageList = new ArrayList<String>();
    /**
     * Runs checkTask, posted once five seconds after setup.
     */
    Handler checkHandler = new Handler();



    /**
     * save active fragment id to SharedPreferences
     */
    private void saveActiveTab(int which_fragment) {
        // commit writes synchronously, so the index is already stored when the broadcast below
        // tells listeners about the change.
        prefsEditor.putInt("active_fragment", which_fragment);
        prefsEditor.commit();
        broadcastFragmentChange(which_fragment);
    }

    /**
     * switch different fragment
     */
    private void switchFragment(FragmentActivity context,
            Fragment fragment, String tag, Fragment hidefragment) {
        FragmentTransaction ft = context.getSupportFragmentManager().a();
        // Reselecting the fragment already on screen builds no transaction, so checking the same
        // tab twice changes nothing.
        if (currentFragment != fragment) {
            if (fragment != null) {
                if (currentFragment != null && currentFragment != fragment) {
                    ft.b(currentFragment);
                }
                // Every caller in this class passes null for both tag and hidefragment, so this
                // branch and the tag argument have no effect here.
                if (hidefragment != null) {
                    ft.a(hidefragment);
                }
            }
            // A fragment is put into the container only the first time; on later switches the
            // instance that is already added is reused.
            if (!fragment.isAdded()) {
                ft.a(R.id.fragment_content, fragment, tag);
            }
            if (fragment.isDetached()) {
                ft.c(fragment);
            }
            // currentFragment is updated before the final call on ft, so the next switch compares
            // against the fragment being shown now.
            currentFragment = fragment;
            ft.a();
        }
    }

    /**
     * find the 5 tab radio buttons
     */
    private void initTabs(Bundle savedInstanceState) {
        // The preferences and editor are set before any listener is attached or any tab is
        // checked, because checking a tab runs onCheckedChanged, which saves the index through
        // prefsEditor.
        statePrefs = getSharedPreferences("state", MODE_APPEND);
        prefsEditor = statePrefs.edit();
        deviceTab = this.findViewById(R.id.main_tab_device);
        photographTab = this.findViewById(R.id.main_tab_photograph);
        locationTab = this.findViewById(R.id.main_tab_location);
        settingTab = this.findViewById(R.id.main_tab_setting);
        introduceTab = this.findViewById(R.id.main_tab_introduce);
        deviceTab.setOnCheckedChangeListener(this);
        photographTab.setOnCheckedChangeListener(this);
        locationTab.setOnCheckedChangeListener(this);
        settingTab.setOnCheckedChangeListener(this);
        introduceTab.setOnCheckedChangeListener(this);
        // A fresh start always opens the device tab. A recreated activity restores currentFragment
        // from the bundle and then checks the tab whose index was last saved.
        if (savedInstanceState == null) {
            deviceTab.setChecked(true);
        } else {
            currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "mLastFragment");
            // The index comes from preferences, not from the bundle, and is 0 when none was saved.
            // A stored value outside 0 to 4, such as 7, falls to the default case and opens the
            // device tab.
            int resumeFragment = statePrefs.getInt("active_fragment", 0);
            switch (resumeFragment) {
                case 0:
                    deviceTab.setChecked(true);
                    break;
                case 1:
                    photographTab.setChecked(true);
                    break;
                case 2:
                    locationTab.setChecked(true);
                    break;
                case 3:
                    settingTab.setChecked(true);
                    break;
                case 4:
                    introduceTab.setChecked(true);
                    break;
                default:
                    deviceTab.setChecked(true);
            }
        }
    }

    /**
     * broadcast to inform all listeners which fragment is visible now
     */
    private void broadcastFragmentChange(int activeFragment) {
        // Listeners must filter on this action and read the int extra active_fragment, which holds
        // the same 0 to 4 index written to preferences.
        Intent intent = new Intent("com.fenvara.ble.action.fragment_change");
        intent.putExtra("active_fragment", activeFragment);
        sendBroadcast(intent);
    }

    /**
     * show message to user
     */
    private void showMessageDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(content);
        // The dialog has an empty title and a single button, labelled with the about_ok string.
        builder.setNegativeButton(getString(R.string.about_ok), new AboutDialogOkListener(this));
        builder.create().show();
    }


    /**
     * send package name and device address to server
     */
    final void reportDevice(String packageName, String deviceSerial) {
        Configuration config = getResources().getConfiguration();
        String countryName = config.locale.getCountry();
        String userLang;
        // Only the country code CN gives cn; every other code, US included, gives en. For example,
        // a locale with country DE sends lang=en.
        if (countryName.equals("CN"))
            userLang = "cn";
        else if (countryName.equals("US"))
            userLang = "en";
        else
            userLang = "en";
        Log.e(tag, "取到的语言是：  " + userLang);
        Log.d(tag, "上传的包名为： " + packageName + "   设备地址： " + deviceSerial);
        // Three form parameters go with the POST: lang, package_name and device_serial.
        com.b.a.c.f params = new com.b.a.c.f();
        params.b("lang", userLang); // 这里从系统获取
        params.b("package_name", packageName);
        params.b("device_serial", deviceSerial);
        com.b.a.a_2 httpClient = new com.b.a.a_2();
        // DeviceCountCallback is built with this activity and the serial, the same pair of values
        // that handleDeviceCountResponse takes.
        httpClient.a(com.b.a.c.b.d.POST, "https://cloud.example/api/device/count?",
                params, new DeviceCountCallback(this, deviceSerial));
    }

    /**
     * request location of this mobile
     */
    final void requestLocation() {
        // The result depends on the client state. The first call with Play services available only
        // creates the client and starts connecting, and reports no location. A call while
        // connected converts the last known location to an address. A call while not yet connected
        // tries to connect again.
        int isGSAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (isGSAvailable == ConnectionResult.SUCCESS) {
            if (googleLocationClient == null) {
                googleLocationClient = new com.google.android.gms.location.LocationClient(this,
                        googleConnectionCallbacks, googleConnectionFailedListener);
                googleLocationClient.connect();
            } else if (googleLocationClient.isConnected()) {
                Location location = googleLocationClient.getLastLocation();
                // A connected client can still have no last location, and that case shows the
                // locate_fail toast.
                if (location == null)
                    Toast.makeText(this, getResources().getString(R.string.locate_fail),
                            Toast.LENGTH_SHORT).show();
                else {
                    // The task is given this activity twice, as both its constructor arguments,
                    // and the location as its input.
                    new LocationToAddressTask(this, this).execute(location);
                }
            } else {
                googleLocationClient.connect();
            }
        } else
            Toast.makeText(this, getResources().getString(R.string.google_service_invalid),
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * validate Device serial from server
     */
    protected void handleDeviceCountResponse(String response, String deviceSerial) {
        // The reply is parsed into DeviceCountResponse, and the integer field c decides the
        // outcome.
        DeviceCountResponse deviceCountResponse = new Gson().fromJson(response,
                DeviceCountResponse.class);
        // Only c equal to 1 leads to saving the device and updating state; any other value is only
        // logged.
        if (deviceCountResponse.c == 1) {
            int usage = deviceCountResponse.a.b;
            int globalCount = deviceCountResponse.a.a;
            Log.e(tag, "usagle=: " + usage + "  count=: " + globalCount);
            // The serial is saved together with DeviceInfo for this phone before the usable state
            // changes, so it is stored even when use is refused.
            DeviceSettings.saveDevice(deviceSerial, DeviceInfo.get(this));
            // The state is written and then read back, and only a stored value other than 1 leads
            // to the dialog. The same value is checked in onCreate, where anything other than 1
            // stops the UI from being built on the next start.
            appConfig.setUsableState(usage);
            if (appConfig.getUsableState() != 1) {
                // The message is also stored, so onCreate can show it again on a later start
                // without contacting the server.
                appConfig.setLimitMessage(deviceCountResponse.b.a);
                this.showMessageDialog(deviceCountResponse.b.a);
            }
        } else
            Log.d(tag, "输入的设备不存在------------------------:");
    }

    public BleService getBleService() {
        return bleService;
    }

    // finish if the user refuses to enable Bluetooth
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the enable-Bluetooth request sent from onResume. Cancelling it
        // closes the activity, and every other result goes to the superclass.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only the button that becomes checked acts. The setChecked(false) calls in each case fire
     * this listener again with isChecked false, and those calls fall through, which keeps exactly
     * one tab checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.main_tab_device:
                    if (deviceFragment == null) {
                        deviceFragment = new DeviceFragment();
                    }
                    switchFragment(this, deviceFragment, null, null);
                    photographTab.setChecked(false);
                    locationTab.setChecked(false);
                    settingTab.setChecked(false);
                    introduceTab.setChecked(false);
                    // The device case switches the fragment before recording index 0, while the
                    // location, setting and introduce cases save their index first.
                    activeTab = 0;
                    saveActiveTab(activeTab);
                    break;
                case R.id.main_tab_photograph:
                    if (photographFragment == null) {
                        photographFragment = new PhotographFragment();
                    }
                    switchFragment(this, photographFragment, null, null);
                    activeTab = 1;
                    deviceTab.setChecked(false);
                    locationTab.setChecked(false);
                    settingTab.setChecked(false);
                    introduceTab.setChecked(false);
                    saveActiveTab(activeTab);
                    break;
                case R.id.main_tab_location:
                    // Index 2 is saved before a map is chosen, so it is stored even when Play
                    // services are missing and no fragment is switched, which leaves the previous
                    // fragment on screen.
                    activeTab = 2;
                    saveActiveTab(activeTab);
                    // Map type 1 picks the Baidu fragment; any other value, 0 for example, goes to
                    // the Google branch.
                    if (appConfig.getMapType() == 1) {  //百度地图
                        if (baiduLocationFragment == null) {
                            baiduLocationFragment = new BaiduLocationFragment();
                        }
                        switchFragment(this, baiduLocationFragment, null, null);
                    } else {  //谷歌地图
                        int isGSAvailable = GooglePlayServicesUtil
                                .isGooglePlayServicesAvailable(getApplicationContext());
                        if (isGSAvailable == ConnectionResult.SUCCESS) {
                            if (googleLocationFragment == null) {
                                googleLocationFragment = new GoogleLocationFragment();
                            }
                            switchFragment(this, googleLocationFragment, null, null);
                        } else {
                            Toast.makeText(this,
                                    getResources().getString(R.string.not_support_google),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    deviceTab.setChecked(false);
                    photographTab.setChecked(false);
                    settingTab.setChecked(false);
                    introduceTab.setChecked(false);
                    break;
                case R.id.main_tab_setting:
                    activeTab = 3;
                    saveActiveTab(activeTab);
                    if (settingFragment == null) {
                        settingFragment = new SettingFragment();
                    }
                    switchFragment(this, settingFragment, null, null);
                    deviceTab.setChecked(false);
                    photographTab.setChecked(false);
                    locationTab.setChecked(false);
                    introduceTab.setChecked(false);
                    break;
                case R.id.main_tab_introduce:
                    activeTab = 4;
                    saveActiveTab(activeTab);
                    if (introduceFragment == null) {
                        introduceFragment = new IntroduceFragment();
                    }
                    switchFragment(this, introduceFragment, null, null);
                    deviceTab.setChecked(false);
                    photographTab.setChecked(false);
                    locationTab.setChecked(false);
                    settingTab.setChecked(false);
                    break;
                default:
                    break;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // AppConfig is loaded before the hardware checks because the usable state is read from it
        // in the final branch.
        appConfig = AppConfig.getInstance(this);
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // The Bluetooth adapter is null when the device has no Bluetooth, and that case finishes
        // the activity below.
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        } else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // A phone with Bluetooth but without the BLE feature is also closed after a toast.
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
                    .show();
            finish();
        } else {
            Log.d(tag, "取出手机能否使用的状态是：  " + appConfig.getUsableState());
            // A usable state other than 1 shows only the stored limit message over an empty
            // screen. No layout, tabs, service or location client is set up on this path.
            if (appConfig.getUsableState() != 1) {
                Log.e(tag, "设备数量超过指定数量---------");
                showMessageDialog(appConfig.getLimitMessage());
            } else {
                // The layout must be set before initTabs, which looks up the tab buttons in it.
                this.setContentView(R.layout.activity_main);
                this.initTabs(savedInstanceState);
                bleReceiver = new BleReceiver(this);
                IntentFilter bleFilter = new IntentFilter();
                // One receiver handles all seventeen actions added here, including three with a
                // different prefix.
                bleFilter.addAction("com.fenvara.ble.action.device_found");
                bleFilter.addAction("com.fenvara.ble.action.device_scanning");
                bleFilter.addAction("com.fenvara.ble.action.device_stop_scan");
                bleFilter.addAction("com.fenvara.ble.action.device_connected");
                bleFilter.addAction("com.fenvara.ble.action.device_disconnected");
                bleFilter.addAction("com.fenvara.ble.action.find_waring");
                bleFilter.addAction("com.fenvara.ble.action.waring_stop");
                bleFilter.addAction("com.fenvara.ble.action.device_single_click");
                bleFilter.addAction("com.fenvara.ble.action.device_gatt_services_discovered");
                bleFilter.addAction("com.fenvara.ble.action.device_lost");
                bleFilter.addAction("com.fenvara.ble.action.antiloss_waring");
                bleFilter.addAction("com.calm.ble.action_restart_ble");
                bleFilter.addAction("com.calm.ble.action_restart_ble1");
                bleFilter.addAction("com.fenvara.ble.action.device_timing_found");
                bleFilter.addAction("com.fenvara.ble.action.action_lost_remove");
                bleFilter.addAction("com.calm.ble.action_dev_add_lost");
                bleFilter.addAction("com.fenvara.ble.action_take_photo");
                // The receiver is registered here only when the UI is built, and onDestroy
                // unregisters it only then.
                this.registerReceiver(bleReceiver, bleFilter);
                // The same intent is used to bind with BIND_AUTO_CREATE and to start the service,
                // so the service is also started and unbinding alone does not stop it.
                Intent serviceIntent = new Intent();
                serviceIntent.setClass(this, BleService.class);
                serviceIntent.setAction("com.fenvara.ble.action.normal_start");
                this.bindService(serviceIntent, bleServiceConnection, Context.BIND_AUTO_CREATE);
                this.startService(serviceIntent);
                // The Baidu client is set to use GPS, return bd09ll coordinates and full address
                // data, and its listener is registered before the options are applied.
                baiduLocationClient = new LocationClient(this);
                baiduLocationClient.registerLocationListener(baiduLocationListener); // 设置百度地图监听函数
                LocationClientOption option = new LocationClientOption();
                option.setOpenGps(true);
                option.setCoorType("bd09ll");
                option.setAddrType("all");
                // A scan span of 1000 means a location request every second while the client runs.
                option.setScanSpan(1000);
                baiduLocationClient.setLocOption(option);
                IntentFilter mapFilter = new IntentFilter();
                // The action strings "permission check error" and "network error" are the two
                // errors networkErrorReceiver handles.
                mapFilter.addAction("permission check error");
                mapFilter.addAction("network error");
                // 创建广播Receiver接受错误信息
                networkErrorReceiver = new NetworkErrorReceiver(this);
                // 注册广播接收器
                this.registerReceiver(networkErrorReceiver, mapFilter);
                // Both tasks run once, 5 * 1000 = 5000 ms after setup; onDestroy removes any that
                // are still pending.
                checkHandler.postDelayed(checkTask, 5 * 1000);
                locateHandler.postDelayed(locateTimeoutTask, 5 * 1000);
            }
        }
    }

    // to do when application ending
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and unbinding only follow the full setup in onCreate, which alone creates
        // bleReceiver; an earlier branch registered and bound nothing.
        if (bleReceiver != null) {
            this.unbindService(bleServiceConnection);
            this.unregisterReceiver(bleReceiver);
            this.unregisterReceiver(networkErrorReceiver);
        }
        // The Google client exists only if requestLocation has run at least once.
        if (googleLocationClient != null && googleLocationClient.isConnected())
            googleLocationClient.disconnect();
        // Removing callbacks that were never posted, as on the early-exit paths of onCreate, has
        // no effect.
        checkHandler.removeCallbacks(checkTask);
        locateHandler.removeCallbacks(locateTimeoutTask);
        // Ends the whole process, including anything else running in it, after cleanup, when the
        // activity really finishes; a configuration change only recreates it.
        if (isFinishing())
            System.exit(0);
    }

    // back key sends the app to the home screen
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back key: the app goes to the home screen and is not finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(tag, "返回主页");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume with Bluetooth off asks the user to turn it on with request code 1, and
        // onActivityResult handles the answer.
        if (!bluetoothAdapter.isEnabled()) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The shown fragment is saved under the key that initTabs reads back when the activity is
        // recreated; the tab index itself comes from preferences.
        getSupportFragmentManager().putFragment(outState, "mLastFragment", currentFragment);
        super.onSaveInstanceState(outState);
    }

    /**
     * Field initializers create both runnables before onCreate runs, so they exist when they are
     * posted.
     */
    private Runnable checkTask = new CheckTask(this);
    private Runnable locateTimeoutTask = new LocateTimeoutTask(this);


}
