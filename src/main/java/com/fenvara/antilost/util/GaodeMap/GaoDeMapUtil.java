/*
 * Requests one-shot, high-accuracy AMap location fixes for BLE devices and records each fix as a
 * lost-location entry. startToLocation adds the device to a static queue and starts the shared
 * client. On a successful fix, the static listener builds one LostInfo per queued device, stores
 * it through SQLiteDataController and broadcasts it as JSON with BleReceiver.ACTION_LOCATION, then
 * clears the queue and stops the client. getInstance must run before startToLocation or destroy,
 * because it builds the static client and option. The last three static methods read Android's
 * last known GPS or network position and do not use the AMap client.
 */
package com.fenvara.antilost.util.GaodeMap;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.MapsInitializer;
import com.google.gson.Gson;
import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.R;
import com.fenvara.antilost.ble.receiver.BleReceiver;
import com.fenvara.antilost.db.SQLite.SQLiteDataController;
import com.fenvara.antilost.domain.device.BleDevice;
import com.fenvara.antilost.domain.device.LostInfo;
import com.fenvara.antilost.util.TimeUtil;
import com.fenvara.antilost.util.permission.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德地图
 */

public class GaoDeMapUtil {

    /**
     * Works only as an "already initialised" marker, because getInstance replaces it on every
     * call.
     */
    private static GaoDeMapUtil instance = null;

    /**
     * Shared by every GaoDeMapUtil object and null until the first getInstance call; destroy calls
     * onDestroy on it but leaves the reference set.
     */
    public static AMapLocationClient mLocationClient = null;
    public static AMapLocationClientOption mLocationOption = null;

    /**
     * Devices waiting for the next fix. A device is added at most once, judged by equals, and the
     * whole list is emptied together after one successful fix.
     */
    private static List<BleDevice> locateList = new ArrayList<>();

    /**
     * 初始化
     */
    private static void initGaoDeMapUtil() {
        // The privacy flags are set before the client is constructed. If any step throws, the
        // exception is only printed, so mLocationClient may stay null or mLocationOption may be
        // only partly set.
        try {
            MapsInitializer.updatePrivacyShow(MyApplication.getInstance().getApplicationContext(), true, true);
            MapsInitializer.updatePrivacyAgree(MyApplication.getInstance().getApplicationContext(), true);
            //初始化定位
            mLocationClient = new AMapLocationClient(MyApplication.getInstance().getApplicationContext());
            //设置定位回调监听
            mLocationClient.setLocationListener(mLocationListener);

            //初始化AMapLocationClientOption对象
            mLocationOption = new AMapLocationClientOption();
//设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
//获取一次定位结果
            mLocationOption.setOnceLocation(true);
//获取最近精度最高的一次定位结果
            mLocationOption.setOnceLocationLatest(true);
//设置返回地址信息
            mLocationOption.setNeedAddress(true);
//允许模拟位置
            mLocationOption.setMockEnable(true);
//请求超时，单位是毫秒
            mLocationOption.setHttpTimeOut(20 * 1000);
//关闭缓存机制
            mLocationOption.setLocationCacheEnable(false);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取实例，每次调用都会新建
    public static GaoDeMapUtil getInstance() {
        // The client is built only when no instance exists yet. After destroy the client is not
        // rebuilt.
        if (instance == null) {
            //初始化
            initGaoDeMapUtil();
        }
        // A new wrapper is returned each time, but the client and option are static, so every
        // wrapper drives the same client.
        instance = new GaoDeMapUtil();

        return instance;
    }

    /**
     * Requires an earlier getInstance call; otherwise mLocationClient is null here.
     */
    public static void destroy() {
        mLocationClient.onDestroy();
    }

    //开始定位
    public void startToLocation(BleDevice bleDevice) {
        // Both fine and coarse permission must be granted; otherwise the device is not queued and
        // no location is started.
        if (!PermissionUtil.checkPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
            return;
        }
        // The device is queued once before startLocation, so the fix reaches it. Calls made before
        // a fix arrives share that one fix.
        if (!locateList.contains(bleDevice)) {
            locateList.add(bleDevice);
        }
        // The option is reapplied before every start. With once-location set, the client delivers
        // a single fix and the listener stops it.
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    // 定位回调并存入数据库
    private static AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {

                //可在其中解析amapLocation获取相应内容。
                if (location.getErrorCode() == 0) {

                    double latitude = location.getLatitude();//纬度
                    double longitude = location.getLongitude();//经度

                    String address = "";
                    // An empty country leaves the address empty even when the other fields are
                    // set. Otherwise the non-null parts are joined by spaces; for example, country
                    // "China", province "Guangdong", city null and district "Nanshan" give "China
                    // Guangdong Nanshan".
                    if (TextUtils.isEmpty(location.getCountry())) {
                        MyApplication.getInstance().getString(R.string.no_detailed_location);
                        address = "";
                    } else {
                        address = location.getCountry();
                        if (location.getProvince() != null) {
                            address += " " + location.getProvince();
                        }
                        if (location.getCity() != null) {
                            address += " " + location.getCity();
                        }
                        if (location.getDistrict() != null) {
                            address += " " + location.getDistrict();
                        }
                        if (location.getStreet() != null) {
                            address += " " + location.getStreet();
                        }
                        if (location.getStreetNum() != null) {
                            address += " " + location.getStreetNum();
                        }
                    }

                    // The time comes from the fix itself, not from the clock, and is formatted
                    // once for all records.
                    String time = TimeUtil.getNewTimeInTime(location.getTime());

                    // Every queued device gets the same coordinates, address and time, and one
                    // database row and one broadcast each.
                    for (BleDevice mBleDevice : locateList) {
                        //生成表
                        LostInfo lostInfo = new LostInfo();
                        lostInfo.setDevice_address(mBleDevice.getDevice_address());
                        lostInfo.setDevice_name(mBleDevice.getDevice_finally_name());
                        lostInfo.setDevice_icon(mBleDevice.getDevice_finally_icon());
                        lostInfo.setLatitude(String.valueOf(latitude));
                        lostInfo.setLongitude(String.valueOf(longitude));
                        lostInfo.setLocation(address);
                        lostInfo.setTime(time);
                        //存储数据库
                        SQLiteDataController.addLost(lostInfo);
                        //发送广播
                        Intent locationIntent = new Intent(BleReceiver.ACTION_LOCATION);
                        locationIntent.putExtra(BleReceiver.DEVICE_ADDRESS, mBleDevice.getDevice_address());
                        // The broadcast carries the same LostInfo that was stored, serialized with
                        // Gson.
                        locationIntent.putExtra(BleReceiver.LOCATION_DATA, new Gson().toJson(lostInfo));
                        MyApplication.getInstance().sendBroadcast(locationIntent);
                    }
                    // Clearing after the loop means devices queued before this fix are not saved
                    // again by the next fix.
                    locateList.clear();
                    mLocationClient.stopLocation();
                }
            }
        }
    };


    // 使用gps获取定位
    public static Location getGPSLocation() {
        //获取地理位置管理器
        LocationManager locationManager = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // Returns null when fine permission is missing, when the GPS provider is off, or when the
        // provider has no last known fix.
        if (ActivityCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            //GPS
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        return location;
    }

    public static Location getNetWorkLocation() {
        //获取地理位置管理器
        LocationManager locationManager = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // The same as the GPS version, but it checks coarse permission and uses the network
        // provider.
        if (ActivityCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {//网络定位
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    // 获取最佳定位
    public static Location getLastLocation() {
        // Prefers the GPS fix and falls back to the network fix; the result may still be null.
        Location location = getGPSLocation();
        if (location == null) {
            location = getNetWorkLocation();
        }
        return location;
    }
}
