/*
 * Supplies the device types and alarm ring names through one lazily created instance. The
 * device-type table is built on first request and kept afterwards. The ring names are rebuilt from
 * string resources on every request.
 */
package com.fenvara.antilost.config;

import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.R;
import com.fenvara.antilost.domain.device.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class DataConfig {

    public static DataConfig dataConfig;

    /**
     * The instance is created on the first call and reused by every later call.
     */
    public static DataConfig getInstance() {
        if (dataConfig == null) {
            dataConfig = new DataConfig();
        }
        return dataConfig;
    }

    private List<DeviceType> deviceTypeList = new ArrayList<>();

    /**
     * Each row of data lists its columns in the order given in the comment, and the loop casts
     * each column to that type, so a row with a different order or type would throw
     * ClassCastException. There is currently one row, an iTag type that matches both the iTag and
     * mytag filter names.
     */
    private void initData() {
        // 图标, 设备名称, 说明, 过滤名称, 动图
        Object[][] data = {
                {"device_icon", BaseConfig.DEVICE_TYPE_NAME_ITAG, "", new String[]{BaseConfig.DEVICE_TYPE_NAME_ITAG, BaseConfig.DEVICE_TYPE_NAME_MYTAG}, BaseConfig.DEVICE_TYPE_NAME_ITAG}
        };
        deviceTypeList.clear();
        for (int i = 0; i < data.length; i++) {
            DeviceType deviceType = new DeviceType();
            deviceType.setIcon((String) data[i][0]);
            deviceType.setDevice_name((String) data[i][1]);
            deviceType.setExplain((String) data[i][2]);
            deviceType.setFilter_name((String[]) data[i][3]);
            deviceType.setImg_gif((String) data[i][4]);
            deviceTypeList.add(deviceType);
        }
    }

    public List<DeviceType> getDeviceTypeList() {
        // The internal list itself is returned, so a caller that empties it causes the table to be
        // rebuilt on the next call.
        if (deviceTypeList.size() == 0) {
            initData();
        }
        return deviceTypeList;
    }

    private List<String> ringNameList = new ArrayList<>();

    private void initRingData() {
        String[] data = {
                MyApplication.getInstance().getString(R.string.alarm0),
                MyApplication.getInstance().getString(R.string.alarm1),
                MyApplication.getInstance().getString(R.string.alarm2),
                MyApplication.getInstance().getString(R.string.alarm3),
                MyApplication.getInstance().getString(R.string.alarm4),
                MyApplication.getInstance().getString(R.string.alarm5),
                MyApplication.getInstance().getString(R.string.alarm6),
                MyApplication.getInstance().getString(R.string.alarm7),
                MyApplication.getInstance().getString(R.string.alarm8)
        };
        // Clearing first keeps repeated calls from doubling the entries; the same list object is
        // refilled, so earlier references see the new contents.
        ringNameList.clear();
        for (int i = 0; i < data.length; i++) {
            ringNameList.add(data[i]);
        }
    }

    public List<String> getRingNameList() {
        // Resources are read again on every call, so the names follow whatever the application's
        // resources resolve to at that moment.
        initRingData();
        return ringNameList;
    }
}
