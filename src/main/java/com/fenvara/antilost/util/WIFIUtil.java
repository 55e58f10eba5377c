/*
 * Watches Wi-Fi state and keeps two lists of networks, stored in SettingSP as Gson JSON: a local
 * list of networks seen and a settings list. The singleton registers a receiver when it is built
 * and records the current network 3 seconds later. When Wi-Fi is enabled it records again after 3
 * seconds; when Wi-Fi is disabled it calls the listener with nulls; on a network state change it
 * records the network and passes the current MyWifiInfo to the listener. Recording matches
 * networks by BSSID: a settings entry only has its SSID refreshed, and otherwise the local list
 * gains the network or renames it. isInWifiArea and isInWIFI check a network against the settings
 * list.
 */
package com.fenvara.antilost.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.db.sharepreference.SettingSP;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能；WIFI变化监听广播 WIFI连接与断开监听;
 */

public class WIFIUtil {

    /**
     * Created lazily by getInstance without synchronization; creating it registers the receiver
     * with the application context.
     */
    private static WIFIUtil wifiUtil;

    /**
     * Bound to the Looper of the thread that builds WIFIUtil, so the delayed updates run on that
     * thread.
     */
    private Handler wifiHandler = new Handler();
    private WIFIReceiver wifiReceiver = new WIFIReceiver();
    /**
     * Only one listener is held; setWifiStatusChange replaces it, and the receiver skips callbacks
     * while it is null.
     */
    public static WIFIStatusChange wifiStatusChange;

    public static void setWifiStatusChange(WIFIStatusChange wifiStatusChange) {
        WIFIUtil.wifiStatusChange = wifiStatusChange;
    }

    //连接断开
    public static abstract class WIFIStatusChange {
        public WIFIStatusChange() {
        }

        /**
         * Receives two nulls when Wi-Fi is turned off. Otherwise it receives the broadcast's
         * NetworkInfo and the current network, which may be null.
         */
        public abstract void wifiStatusChange(NetworkInfo networkInfo, MyWifiInfo myWifiInfo);
    }

    public static final WIFIUtil getInstance() {
        if (wifiUtil == null) {
            wifiUtil = new WIFIUtil();
        }
        return wifiUtil;
    }


    /**
     * The first recording runs 3000 ms after construction, not at once.
     */
    private WIFIUtil() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); //监听wifi连接与断开广播
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        MyApplication.getInstance().getApplicationContext().registerReceiver(wifiReceiver, filter);
        wifiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCurWIFIName();
            }
        }, 3000);

    }

    public class WIFIReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra defaults to 0, which equals WIFI_STATE_DISABLING and so matches
                // none of the cases below.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiState) {
                    // Enabling and disabling are ignored; only the settled states act.
                    case WifiManager.WIFI_STATE_ENABLING:
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        //连上wifi后根据设置显示
                        wifiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateCurWIFIName();
                            }
                        }, 3000);
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        if (wifiStatusChange != null) {
                            wifiStatusChange.wifiStatusChange(null, null);
                        }
                        break;
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                // The network is recorded here only when a listener is set; without one, this
                // broadcast records nothing.
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (wifiStatusChange != null) {
                    updateCurWIFIName();
                    wifiStatusChange.wifiStatusChange(info, getWIFIArea());
                }
            }


        }
    }

    /**
     * Only SSIDs wrapped in quotes are recorded, with the quotes removed. For example, "\"Home\""
     * is stored as Home, while a value without quotes is skipped.
     */
    public static void updateCurWIFIName() {
        WifiManager wm = (WifiManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // 判断wifi是否开启
        if (wm.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            return;
        }
        WifiInfo wifiInfo = wm.getConnectionInfo();
        String wifiString = "unkown ssid";
        if (wifiInfo != null) {
            wifiString = wifiInfo.getSSID().replace("\"", "");
        }

        if (wifiInfo != null && wifiInfo.getSSID().startsWith("\"") && wifiInfo.getSSID().endsWith("\"")) {
            MyWifiInfo wifiData = new MyWifiInfo();
            wifiData.setSsid(wifiInfo.getSSID().replace("\"", ""));
            wifiData.setBssid(wifiInfo.getBSSID());
            updateWifiData(wifiData);
        }
    }


    //当前wifi是否打开
    public static boolean getWIFIStatus() {
        WifiManager wifiManager = (WifiManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            return true;
        } else {
            return false;
        }

    }

    //当前所在wifi区域
    public static MyWifiInfo getWIFIArea() {
        // Uses the same quoted-SSID filter as updateCurWIFIName, but returns the result instead of
        // storing it; it returns null when Wi-Fi is off or the SSID is not quoted.
        WifiManager wm = (WifiManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // 判断wifi是否开启
        if (wm.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            return null;
        }
        WifiInfo wifiInfo = wm.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getSSID().startsWith("\"") && wifiInfo.getSSID().endsWith("\"")) {
            MyWifiInfo wifiData = new MyWifiInfo();
            wifiData.setSsid(wifiInfo.getSSID().replace("\"", ""));
            wifiData.setBssid(wifiInfo.getBSSID());
            return wifiData;
        } else {
            return null;
        }
    }

    //更新wifi数据
    public static void updateWifiData(MyWifiInfo wifiData) {

        if (wifiData == null) {
            return;
        }


        boolean isChange = false;//是否更新了

        //先看看是不是在设置列表的wifi，如果是则替换设置列表的wifi名称即可，并且无需更新本地的
        List<MyWifiInfo> settingDataList = getSettingDataList();
        // A BSSID match in the settings list ends the method, even when the SSID is unchanged, so
        // that network never enters the local list.
        for (int i = 0; i < settingDataList.size(); i++) {
            MyWifiInfo settingWifiData = settingDataList.get(i);
            if (settingWifiData.getBssid().equals(wifiData.getBssid())) {
                if (!settingWifiData.getSsid().equals(wifiData.getSsid())) {
                    settingWifiData.setSsid(wifiData.getSsid());
                    settingDataList.set(i, settingWifiData);
                    updateSetDataList(settingDataList);
                }
                return;
            }
        }

        //先检查本地
        List<MyWifiInfo> dataList = getDataList();

        // Membership is tested by searching for the BSSID as a substring of the raw stored JSON
        // text. A network already present is not appended again; it is only renamed, for example
        // from "Home" to "Home2" when its SSID has changed.
        if (!SettingSP.getInstance().getLocalWifiListData().contains(wifiData.getBssid())) {
            dataList.add(wifiData);
            isChange = true;
        } else {
            for (int i = 0; i < dataList.size(); i++) {
                MyWifiInfo myWifiInfo = dataList.get(i);
                if (myWifiInfo.getBssid().equals(wifiData.getBssid()) && !myWifiInfo.getSsid().equals(wifiData.getSsid())) {
                    myWifiInfo.setSsid(wifiData.getSsid());
                    dataList.set(i, myWifiInfo);
                    isChange = true;
                }
            }

        }
        // Storage is rewritten only when an entry was added or renamed.
        if (isChange) {
            updateDataList(dataList);
        }
    }

    //获取本地wifi数据列表
    public static List<MyWifiInfo> getDataList() {
        // A null or empty stored string and a null Gson result all give an empty list. The list
        // returned is never the stored data itself, so changes persist only through
        // updateDataList.
        List<MyWifiInfo> wifiInfos = new ArrayList<MyWifiInfo>();
        String json = SettingSP.getInstance().getLocalWifiListData();
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<MyWifiInfo>();
        }
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<MyWifiInfo>>() {
        }.getType();
        wifiInfos = gson.fromJson(json, type);
        if (wifiInfos == null) {
            return new ArrayList<MyWifiInfo>();
        }
        return wifiInfos;
    }

    //获取设置的wifi数据列表
    public static List<MyWifiInfo> getSettingDataList() {
        List<MyWifiInfo> wifiInfos = new ArrayList<MyWifiInfo>();
        String json = SettingSP.getInstance().getSettingWifiListData();
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<MyWifiInfo>();
        }
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<MyWifiInfo>>() {
        }.getType();
        wifiInfos = gson.fromJson(json, type);
        if (wifiInfos == null) {
            return new ArrayList<MyWifiInfo>();
        }
        return wifiInfos;
    }

    //全部更新给列表
    public static void updateDataList(List<MyWifiInfo> myWifiInfos) {
        // A null or empty list is stored as "", which getDataList reads back as an empty list.
        if (myWifiInfos == null || myWifiInfos.size() == 0) {
            SettingSP.getInstance().setLocalWifiListData("");
        } else {
            Gson gson = new Gson();
            String strJson = gson.toJson(myWifiInfos);
            SettingSP.getInstance().setLocalWifiListData(strJson);
        }
    }

    //全部更新给列表
    public static void updateSetDataList(List<MyWifiInfo> myWifiInfos) {
        // Mirrors updateDataList, but writes to the settings list.
        if (myWifiInfos == null || myWifiInfos.size() == 0) {
            SettingSP.getInstance().setSettingWifiListData("");
        } else {
            Gson gson = new Gson();
            String strJson = gson.toJson(myWifiInfos);
            SettingSP.getInstance().setSettingWifiListData(strJson);
        }
    }


    //是否在列表里，是返回true，//比较wifi
    public static boolean isInWifiArea(WIFIUtil.MyWifiInfo wifiData) {

        if (wifiData == null) {
            return false;
        }
        // Both BSSID and SSID must match a settings entry; a renamed network with the same BSSID
        // returns false.
        List<MyWifiInfo> settingDataList = getSettingDataList();
        if (settingDataList == null || settingDataList.size() == 0) {
            return false;
        }
        for (MyWifiInfo myWifiInfo : settingDataList) {
            if (wifiData.getBssid().equals(myWifiInfo.getBssid()) && wifiData.getSsid().equals(myWifiInfo.getSsid())) {
                return true;
            }
        }
        return false;
    }


    //是否在wifi区域，不是返回null
    public static MyWifiInfo isInWIFI() {
        MyWifiInfo curWIFIData = getWIFIArea();
        // Returns null when the current network is not a quoted-SSID network or when the Wi-Fi
        // switch setting is off. Unlike isInWifiArea, the match uses BSSID only.
        if (curWIFIData == null || !SettingSP.getInstance().getWifiSwitch()) { //wifi功能是否打开？
            return null;
        }
        List<MyWifiInfo> settingDataList = getSettingDataList();
        if (settingDataList.size() != 0) {
            for (MyWifiInfo myWifiInfo : settingDataList) {
                if (myWifiInfo.getBssid().equals(curWIFIData.getBssid())) {
                    return curWIFIData;
                }
            }
        }
        return null;
    }

    //连接的wifi标识
    public static class MyWifiInfo {

        /**
         * Gson writes these field names as the JSON keys in both stored lists, so renaming a field
         * stops existing stored data from being read back into it.
         */
        private String bssid;
        private String ssid;

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public String getBssid() {
            return bssid;
        }

        public void setBssid(String bssid) {
            this.bssid = bssid;
        }

        @Override
        public String toString() {
            return "MyWifiInfo{" +
                    "ssid='" + ssid + '\'' +
                    ", bssid='" + bssid + '\'' +
                    '}';
        }
    }
}
