/*
 * Decides which runtime permissions and device features the app still lacks, and builds a
 * PermissionInfo for each, along with static checks and shortcuts that open the matching system
 * screens. A caller passes codes to getPermissionList, and initPermissionInfo tests the live state
 * for each code. It returns an entry only when something is missing, carrying a JumpOpen action
 * that requests the permission or starts a settings screen using that same code as its request
 * code. Results come back through the Activity's permission or activity-result callbacks under
 * that code, after which the list can be rebuilt. Shared state is limited to the lazily created
 * instance and the background flag kept in SettingSP.
 */
package com.fenvara.antilost.util.permission;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.R;
import com.fenvara.antilost.db.sharepreference.SettingSP;
import com.fenvara.antilost.ui.view.MyToast;
import com.fenvara.antilost.util.permission.backstage.FcfrtAppBhUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * The 1000s codes are runtime permission groups; each is passed to
     * ActivityCompat.requestPermissions, so onRequestPermissionsResult receives it back.
     */
    public static final int PERMISSION_BLE = 1001;
    public static final int PERMISSION_LOCATION = 1002;
    public static final int PERMISSION_CAMERA = 1003;
    public static final int PERMISSION_FILE = 1004;
    public static final int PERMISSION_RECORD = 1005;

    /**
     * The 2000s codes are for system switches opened with startActivityForResult, so they return
     * through onActivityResult.
     */
    public static final int SWITCH_BLE = 2001;
    public static final int SWITCH_LOCATION = 2002;

    /**
     * The 3000s codes are handed to FcfrtAppBhUtils together with the Activity.
     */
    public static final int BATTERY_WHITELIST = 3001;
    public static final int BACKGROUND_KEEP_ALIVE = 3002;

    /**
     * The class has no other fields, so this instance carries no state of its own.
     */
    private static PermissionUtil permissionUtil;

    PermissionUtil() {
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static PermissionUtil getInstance() {
        if (permissionUtil == null) {
            permissionUtil = new PermissionUtil();
        }
        return permissionUtil;
    }

    /*获取某些未开启权限，或某些未开启的功能，用于申请开启*/
    public List<PermissionInfo> getPermissionList(int... permission_request_codes) {
        // Codes are handled in the order given. A code that is already satisfied, unknown, or not
        // applicable on this Android version yields null and is left out, so the list holds only
        // items still to open. For example, (PERMISSION_BLE, SWITCH_BLE) with the Bluetooth
        // permissions granted but the adapter off yields one entry, with code SWITCH_BLE. A code
        // passed twice appears twice if still missing, and no codes give an empty list.
        List<PermissionInfo> permissionInfos = new ArrayList<>();
        PermissionInfo permissionInfo;
        for (int permission_request_code : permission_request_codes) {
            permissionInfo = initPermissionInfo(permission_request_code);
            if (permissionInfo != null) {
                permissionInfos.add(permissionInfo);
            }
        }
        return permissionInfos;
    }

    /**
     * Returns null when the item is already satisfied or the code matches no case; otherwise it
     * returns a new entry with texts from the application resources and an action bound to that
     * code. Each call reads the live state, so an entry reflects the moment it was built.
     */
    public PermissionInfo initPermissionInfo(int permission_request_code) {
        PermissionInfo permissionInfo = null;
        switch (permission_request_code) {
            case PERMISSION_BLE:
                // Below Android 12, BLUETOOTH_SCAN and BLUETOOTH_CONNECT are not runtime
                // permissions, so this case yields no entry there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    String[] permissions = new String[2];
                    permissions[0] = Manifest.permission.BLUETOOTH_SCAN;
                    permissions[1] = Manifest.permission.BLUETOOTH_CONNECT;
                    // Both must be granted; if either is missing, the entry's action requests the
                    // two together.
                    if (!checkPermission(permissions)) {
                        permissionInfo = new PermissionInfo("ble_icon", MyApplication.getInstance().getString(R.string.permission_ble),
                                MyApplication.getInstance().getString(R.string.permission_ble_use),
                                MyApplication.getInstance().getString(R.string.permission_ble_details), PERMISSION_BLE, new PermissionInfo.JumpOpen() {
                            @Override
                            public void jumpOpenPermission(Activity activity) {
                                // The array captured here is the one just checked, so the request
                                // asks for exactly the permissions found missing.
                                ActivityCompat.requestPermissions(activity, permissions, PERMISSION_BLE);
                            }
                        });
                    }
                }
                break;
            case PERMISSION_LOCATION:
                String[] permissions = new String[2];
                permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
                permissions[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
                // Fine and coarse location are checked together, and a denial of either keeps the
                // entry.
                if (!checkPermission(permissions)) {
                    permissionInfo = new PermissionInfo("loc_icon", MyApplication.getInstance().getString(R.string.permission_loc),
                            MyApplication.getInstance().getString(R.string.permission_loc_use),
                            MyApplication.getInstance().getString(R.string.permission_loc_details), PERMISSION_LOCATION, new PermissionInfo.JumpOpen() {
                        @Override
                        public void jumpOpenPermission(Activity activity) {
                            ActivityCompat.requestPermissions(activity, permissions, PERMISSION_LOCATION);
                        }
                    });
                }
                break;
            case PERMISSION_CAMERA:
                String[] cameraPermissions = new String[1];
                cameraPermissions[0] = Manifest.permission.CAMERA;
                if (!checkPermission(cameraPermissions)) {
                    permissionInfo = new PermissionInfo("camera_icon", MyApplication.getInstance().getString(R.string.permission_camera),
                            MyApplication.getInstance().getString(R.string.permission_camera_use),
                            MyApplication.getInstance().getString(R.string.permission_camera_details), PERMISSION_CAMERA, new PermissionInfo.JumpOpen() {
                        @Override
                        public void jumpOpenPermission(Activity activity) {
                            ActivityCompat.requestPermissions(activity, cameraPermissions, PERMISSION_CAMERA);
                        }
                    });
                }
                break;
            case PERMISSION_FILE:
                String[] filePermissions = new String[2];
                filePermissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                filePermissions[1] = Manifest.permission.READ_EXTERNAL_STORAGE;
                // Write and read storage are checked and requested as one pair.
                if (!checkPermission(filePermissions)) {
                    permissionInfo = new PermissionInfo("document_icon", MyApplication.getInstance().getString(R.string.permission_document),
                            MyApplication.getInstance().getString(R.string.permission_document_use),
                            MyApplication.getInstance().getString(R.string.permission_document_details), PERMISSION_FILE, new PermissionInfo.JumpOpen() {
                        @Override
                        public void jumpOpenPermission(Activity activity) {
                            ActivityCompat.requestPermissions(activity, filePermissions, PERMISSION_FILE);
                        }
                    });
                }
                break;
            case PERMISSION_RECORD:
                String[] recordPermissions = new String[1];
                recordPermissions[0] = Manifest.permission.RECORD_AUDIO;
                if (!checkPermission(recordPermissions)) {
                    permissionInfo = new PermissionInfo("record_icon", MyApplication.getInstance().getString(R.string.permission_record),
                            MyApplication.getInstance().getString(R.string.permission_record_use),
                            MyApplication.getInstance().getString(R.string.permission_record_details), PERMISSION_RECORD, new PermissionInfo.JumpOpen() {
                        @Override
                        public void jumpOpenPermission(Activity activity) {
                            ActivityCompat.requestPermissions(activity, recordPermissions, PERMISSION_RECORD);
                        }
                    });
                }
                break;
            case SWITCH_BLE:
                // Any failure while reading the adapter state counts as off, so an entry is built
                // in that case too.
                if (!checkBleSwitch()) {
                    permissionInfo = new PermissionInfo("ble_icon", MyApplication.getInstance().getString(R.string.switch_ble),
                            MyApplication.getInstance().getString(R.string.switch_ble_use),
                            MyApplication.getInstance().getString(R.string.switch_ble_details), SWITCH_BLE, new PermissionInfo.JumpOpen() {
                        @Override
                        public void jumpOpenPermission(Activity activity) {
                            // On Android 12 and later the enable request needs BLUETOOTH_CONNECT,
                            // so without it the action shows a toast and opens nothing.
                            if (!checkBlePermission()) {
                                // 没有蓝牙权限
                                MyToast.showToast(MyApplication.getInstance().getString(R.string.please_give_ble_first));
                                return;
                            }
                            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), PermissionUtil.SWITCH_BLE);
                        }
                    });
                }
                break;
            case SWITCH_LOCATION:
                // Depends on the GPS provider alone, as checkLocationSwitch reads it.
                if (!checkLocationSwitch()) {
                    permissionInfo = new PermissionInfo("loc_icon", MyApplication.getInstance().getString(R.string.switch_loc),
                            MyApplication.getInstance().getString(R.string.switch_loc_use),
                            MyApplication.getInstance().getString(R.string.switch_loc_details), SWITCH_LOCATION, new PermissionInfo.JumpOpen() {
                        @Override
                        public void jumpOpenPermission(Activity activity) {
                            // The result arrives under SWITCH_LOCATION whatever the user chose on
                            // that screen, so the switch has to be checked again afterwards.
                            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PermissionUtil.SWITCH_LOCATION);
                        }
                    });
                }
                break;
            case BATTERY_WHITELIST:
                // Below Android 6 this case yields no entry.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Android 6 及以后，先申请白名单
                    if (!FcfrtAppBhUtils.isIgnoringBatteryOptimizations(MyApplication.getInstance())) {
                        permissionInfo = new PermissionInfo("battery_icon", MyApplication.getInstance().getString(R.string.switch_battery),
                                MyApplication.getInstance().getString(R.string.switch_battery_use),
                                MyApplication.getInstance().getString(R.string.switch_battery_details), BATTERY_WHITELIST, new PermissionInfo.JumpOpen() {
                            @Override
                            public void jumpOpenPermission(Activity activity) {
                                FcfrtAppBhUtils.requestIgnoreBatteryOptimizations(activity, PermissionUtil.BATTERY_WHITELIST);
                            }
                        });
                    }
                }
                break;
            case BACKGROUND_KEEP_ALIVE:
                // Unlike the other cases, this reads a stored flag rather than the system state.
                if (!SettingSP.getInstance().getBackgroundPermission()) {
                    permissionInfo = new PermissionInfo("survive_icon", MyApplication.getInstance().getString(R.string.switch_survive),
                            MyApplication.getInstance().getString(R.string.switch_survive_use),
                            MyApplication.getInstance().getString(R.string.switch_survive_details), BACKGROUND_KEEP_ALIVE, new PermissionInfo.JumpOpen() {
                        @Override
                        public void jumpOpenPermission(Activity activity) {
                            // The flag is stored before the screen opens, so from then on this
                            // case returns null whatever the user does there.
                            SettingSP.getInstance().setBackgroundPermission(true);
                            FcfrtAppBhUtils.checkBackgroundPermission(activity, BACKGROUND_KEEP_ALIVE);
                        }
                    });
                }
                break;
        }
        // Stays null for unmatched codes and for items that need nothing.
        return permissionInfo;
    }

    /*
     * 判断是否已经给予APP蓝牙权限
     */
    public static boolean checkBlePermission() {
        // Before Android 12, Bluetooth access is granted at install time, so the check passes
        // outright.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String[] permissions = new String[2];
            permissions[0] = Manifest.permission.BLUETOOTH_SCAN;
            permissions[1] = Manifest.permission.BLUETOOTH_CONNECT;
            if (!checkPermission(permissions)) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkBleSwitch() {
        try {
            // A null service or adapter throws here and ends in the catch, which gives false.
            if (((BluetoothManager) MyApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean checkLocationPermission() {
        String[] permissions = new String[2];
        permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
        permissions[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
        // True only when both fine and coarse location are granted.
        return checkPermission(permissions);
    }

    public static boolean checkLocationSwitch() {
        LocationManager locationManager =
                (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS及网络定位是否开启
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With GPS off this returns false even if network location is on.
        if (!gps) {
            //定位功能没打开
            return false;
        } else {
            //定位功能打开了
            return true;
        }
    }

    public static boolean checkBatteryPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // True when the app is exempt from battery optimization, as FcfrtAppBhUtils reports.
            return FcfrtAppBhUtils.isIgnoringBatteryOptimizations(MyApplication.getInstance());
        }
        // Before Android 6 there is nothing to request, so it counts as granted.
        return true;
    }

    public static boolean checkPermission(String[] permissions) {
        // Starts true, so an empty array returns true. Any array on versions before Android 6,
        // where the loop checks nothing, also returns true.
        boolean result = true;
        for (int i = 0; i < permissions.length; i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Checked against the application context, and the first denial ends the loop. For
                // example, {FINE granted, COARSE denied} returns false after the second check.
                result = (MyApplication.getInstance().checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_GRANTED);
                if (!result) {
                    break;
                }
            }
        }
        return result;
    }

    public static boolean checkPermissionNeverRemind(Activity activity, String[] permissions) {
        // True means the system would show a rationale for one of the given permissions.
        for (String permission : permissions) {
            // Returns at the first permission that reports a rationale. false covers both a
            // never-requested permission and one denied with "don't ask again", which this call
            // does not tell apart.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Same intent as the SWITCH_BLE entry's action, but without the BLUETOOTH_CONNECT check first.
     */
    public static void jumpOpenBleSwitch(Activity activity) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), SWITCH_BLE);
    }

    /**
     * Opens the same screen as the SWITCH_LOCATION entry's action.
     */
    public static void jumpOpenLocationSwitch(Activity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), SWITCH_LOCATION);
    }

    public static void jumpOpenBatteryPermission(Activity activity) {
        // Does nothing before Android 6.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FcfrtAppBhUtils.requestIgnoreBatteryOptimizations(activity, BATTERY_WHITELIST);
        }
    }

    public static void jumpOpenBackgroundPermission(Activity activity) {
        // Unlike the BACKGROUND_KEEP_ALIVE entry's action, this leaves the SettingSP flag unset,
        // so initPermissionInfo still builds that entry afterwards.
        FcfrtAppBhUtils.checkBackgroundPermission(activity, BACKGROUND_KEEP_ALIVE);
    }
}
