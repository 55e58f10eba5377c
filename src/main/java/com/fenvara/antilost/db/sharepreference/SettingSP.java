/*
 * Keeps the app's settings in a SharedPreferences file named after the package name plus "SP",
 * reached through a lazily created singleton. Each setting pairs a key constant with a setter and
 * a getter whose default applies until the first write. The saved device list and the
 * disconnect-address list are stored as JSON text through Gson and rebuilt on read, giving an
 * empty list when nothing usable is stored. The map choice combines a stored value, a second flag
 * and the device locale.
 */
package com.fenvara.antilost.db.sharepreference;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.domain.device.BleDevice;
import com.fenvara.antilost.domain.device.BleDeviceList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingSP extends CommonSP {

    private static SettingSP instance;

    /**
     * Integer codes stored under MAP_SET and returned by getMapSet.
     */
    public static final int MAP_GAODE = 0;
    public static final int MAP_GOOGLE = 1;

    private SettingSP(Context context) {
        super(context, MyApplication.getInstance().getPackageName() + "SP");
    }

    public static final SettingSP getInstance() {
        if (instance == null) {
            // The application object is the context, so the singleton holds no shorter-lived
            // context.
            instance = new SettingSP(MyApplication.getInstance());
        }
        return instance;
    }

    private static final String DISCONNECT_ALARM = "DISCONNECT_ALARM";

    public void setDisconnectAlarm(boolean isOpen) {
        setValue(DISCONNECT_ALARM, isOpen);
    }

    public boolean getDisconnectAlarm() {
        return getValue(DISCONNECT_ALARM, false);
    }

    private static final String LEAD = "lead";

    public void setLead(boolean shown) {
        setValue(LEAD, shown);
    }

    public boolean getLead() {
        return getValue(LEAD, false);
    }

    private static final String PRIVACY_POLICY = "privacy_policy";

    public void setPrivacyPolicy(boolean agreed) {
        setValue(PRIVACY_POLICY, agreed);
    }

    public boolean getPrivacyPolicy() {
        return getValue(PRIVACY_POLICY, false);
    }

    private static final String DEVICE_LIST = "DEVICE_LIST";

    public void setDeviceList(List<BleDevice> bleDeviceInfoList) {
        // The list is wrapped in BleDeviceList, so the JSON is an object holding the list;
        // getDeviceList parses that same shape.
        BleDeviceList bleDeviceList = new BleDeviceList();
        bleDeviceList.setBleDevices(bleDeviceInfoList);
        setValue(DEVICE_LIST, new Gson().toJson(bleDeviceList));
    }

    public List<BleDevice> getDeviceList() {
        // A value never written and one cleared by removeDeviceList both read as "", which gives
        // an empty list.
        String json = getValue(DEVICE_LIST, "");
        if (!TextUtils.isEmpty(json)) {
            BleDeviceList bleDeviceList = new Gson().fromJson(json, BleDeviceList.class);
            if (bleDeviceList != null && bleDeviceList.getBleDevices() != null) {
                return bleDeviceList.getBleDevices();
            }
        }
        return new ArrayList<>();
    }

    public void removeDeviceList() {
        // Stores "" rather than removing the key; getDeviceList reads that as no devices.
        setValue(DEVICE_LIST, "");
    }

    private static final String BACKGROUND_PERMISSION = "background_permission";

    public void setBackgroundPermission(boolean isOpen) {
        setValue(BACKGROUND_PERMISSION, isOpen);
    }

    public boolean getBackgroundPermission() {
        return getValue(BACKGROUND_PERMISSION, false);
    }

    private static final String SETTING_WIFI_LIST_DATA = "setting_wifi_list_data";

    public void setSettingWifiListData(String json) {
        setValue(SETTING_WIFI_LIST_DATA, json);
    }

    public String getSettingWifiListData() {
        return getValue(SETTING_WIFI_LIST_DATA, "");
    }

    private static final String LOCAL_WIFI_LIST_DATA = "wifi_list_data";

    public void setLocalWifiListData(String json) {
        setValue(LOCAL_WIFI_LIST_DATA, json);
    }

    public String getLocalWifiListData() {
        return getValue(LOCAL_WIFI_LIST_DATA, "");
    }

    private static final String WIFI_SWITCH = "WIFI_SWITCH";

    public void setWifiSwitch(boolean isOpen) {
        setValue(WIFI_SWITCH, isOpen);
    }

    public boolean getWifiSwitch() {
        return getValue(WIFI_SWITCH, false);
    }

    private static final String MAP_SET = "MAP_SET";

    public void setMapSet(int map) {
        // Clearing the flag means the locale rule in getMapSet no longer picks the default once a
        // map has been chosen.
        setMapChangeLanguage(false);
        setValue(MAP_SET, map);
    }

    public int getMapSet() {
        // The locale only decides the default while MAP_SET is unset and the flag is still true.
        // On a fresh install with locale "zh_CN", which starts with Locale.CHINESE's "zh", this
        // returns MAP_GAODE (0); with "en_US" it returns MAP_GOOGLE (1). Once a map is stored,
        // both branches return it.
        if (getMapChangeLanguage() && MyApplication.getInstance().getResources().getConfiguration().locale.toString().startsWith(Locale.CHINESE.toString())) {
            return getValue(MAP_SET, MAP_GAODE);
        }
        return getValue(MAP_SET, MAP_GOOGLE);
    }

    private static final String MAP_CHANGE_LANGUAGE = "MAP_CHANGE_LANGUAGE";

    public void setMapChangeLanguage(boolean isOpen) {
        setValue(MAP_CHANGE_LANGUAGE, isOpen);
    }

    public boolean getMapChangeLanguage() {
        // Defaults to true, so a fresh install lets the locale choose the map.
        return getValue(MAP_CHANGE_LANGUAGE, true);
    }

    private static final String WIFI_DIS_DEVICE_LIST = "WIFI_DIS_DEVICE_LIST";

    public void setWifiDisDeviceList(List<String> disConnectAddress) {
        // A null or empty list is stored as "", which getWifiDisDeviceList reads back as an empty
        // list.
        if (disConnectAddress == null || disConnectAddress.size() == 0) {
            setValue(WIFI_DIS_DEVICE_LIST, "");
            return;
        }
        setValue(WIFI_DIS_DEVICE_LIST, new Gson().toJson(disConnectAddress));
    }

    public List<String> getWifiDisDeviceList() {
        try {
            String json = getValue(WIFI_DIS_DEVICE_LIST, "");
            if (!TextUtils.isEmpty(json)) {
                // The TypeToken keeps the element type List<String> for Gson, since a plain
                // List.class would lose it to erasure.
                List<String> addresses = new Gson().fromJson(json, new TypeToken<List<String>>() {
                }.getType());
                if (addresses != null) {
                    return addresses;
                }
            }
        } catch (Exception e) {
            // Malformed JSON is printed and treated as an empty list.
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static final String BACKGROUND_LOCATION = "BACKGROUND_LOCATION";

    public void setBackgroundLocation(boolean show) {
        setValue(BACKGROUND_LOCATION, show);
    }

    public boolean getBackgroundLocation() {
        return getValue(BACKGROUND_LOCATION, false);
    }

    public static final String CAMERA_LAST_URI = "CAMERA_LAST_URI";

    public void setCameraLastUri(String uri) {
        setValue(CAMERA_LAST_URI, uri);
    }

    public String getCameraLastUri() {
        return getValue(CAMERA_LAST_URI, "");
    }

    private static final String SLEEP_SWITCH = "SLEEP_SWITCH";

    public void setSleepSwitch(boolean isOpen) {
        setValue(SLEEP_SWITCH, isOpen);
    }

    public boolean getSleepSwitch() {
        // Defaults to true, so the sleep window applies until it is switched off.
        return getValue(SLEEP_SWITCH, true);
    }

    private static final String SLEEP_TIME_START_HOUR = "SLEEP_TIME_START_HOUR";

    /**
     * Hours and minutes are stored as separate ints with no range check here.
     */
    public void setSleepTimeStartHour(int hour) {
        setValue(SLEEP_TIME_START_HOUR, hour);
    }

    public int getSleepTimeStartHour() {
        // With nothing stored the window runs from 23:00 to 07:00, crossing midnight.
        return getValue(SLEEP_TIME_START_HOUR, 23);
    }

    private static final String SLEEP_TIME_START_MINUTE = "SLEEP_TIME_START_MINUTE";

    public void setSleepTimeStartMinute(int minute) {
        setValue(SLEEP_TIME_START_MINUTE, minute);
    }

    public int getSleepTimeStartMinute() {
        return getValue(SLEEP_TIME_START_MINUTE, 0);
    }

    private static final String SLEEP_TIME_END_HOUR = "SLEEP_TIME_END_HOUR";

    public void setSleepTimeEndHour(int hour) {
        setValue(SLEEP_TIME_END_HOUR, hour);
    }

    public int getSleepTimeEndHour() {
        return getValue(SLEEP_TIME_END_HOUR, 7);
    }

    private static final String SLEEP_TIME_END_MINUTE = "SLEEP_TIME_END_MINUTE";

    public void setSleepTimeEndMinute(int minute) {
        setValue(SLEEP_TIME_END_MINUTE, minute);
    }

    public int getSleepTimeEndMinute() {
        return getValue(SLEEP_TIME_END_MINUTE, 0);
    }

    private static final String DOUBLE_RECORD = "DOUBLE_RECORD";

    public void setDoubleRecord(boolean isOpen) {
        setValue(DOUBLE_RECORD, isOpen);
    }

    public boolean getDoubleRecord() {
        return getValue(DOUBLE_RECORD, false);
    }


}
