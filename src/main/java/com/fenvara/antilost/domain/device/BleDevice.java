/*
 * Holds one Bluetooth tag's identity, its user settings and its live state, and turns that state
 * into text and icon names for display. status takes one of the six DEVICE_ constants and drives
 * getStaticText. The getDevice_finally_ methods let a user-set alias or icon override the
 * defaults. getRssiImg sorts the stored signal value into one of five icon names.
 */
package com.fenvara.antilost.domain.device;

import android.text.TextUtils;

import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.R;

/**
 *蓝牙设备实体
 */

public class BleDevice {
    /**
     * The six status codes run from 0 to 5; getStaticText maps each one to a string resource and
     * any other value to an empty string.
     */
    public static final int DEVICE_DISCONNECTED = 0;
    public static final int DEVICE_CONNECTING = 1;
    public static final int DEVICE_CONNECTED = 2;
    public static final int DEVICE_FIND = 3;
    public static final int DEVICE_DOUBLE_ALARM =4;
    public static final int DEVICE_DISCONNECT_ALARM = 5;
    private int status =DEVICE_DISCONNECTED;       //状态 0：未连接，1：连接中，2：已连接，3：查找中(单按查找-发送,双按停止-发送)，4：双击告警中（蓝牙贴未连接手机的状况，主动发消息发送给手机）
    private String device_address;   //蓝牙地址
    private String device_name;     //蓝牙名称
    private String default_icon;    //默认图标地址
    private String customize_icon;   //自定义图标地址
    /**
     * -1 means no signal reading yet; MainActivity.initDeviceData resets it to -1 on start-up.
     */
    private int device_rssi =-1;     //蓝牙信号
    private String[] filter_name;   //蓝牙过滤名称
    private int device_type_code ; //设备类型码
    /**
     * Starts at -1 until a reading is stored through setBattery.
     */
    private int battery =-1; //电量
    private String another_name;//别名
    private int alarm_ling =0; //铃声
    private boolean disConnect_alarm =true;  //默认掉线提示
    /**
     * False until setAdd marks the device as added; nothing in this class reads it besides isAdd.
     */
    private boolean isAdd =false;//是否已经添加该设备

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public boolean isDisConnect_alarm() {
        return disConnect_alarm;
    }

    public void setDisConnect_alarm(boolean disConnect_alarm) {
        this.disConnect_alarm = disConnect_alarm;
    }

    public int getAlarm_ling() {
        return alarm_ling;
    }

    public void setAlarm_ling(int alarm_ling) {
        this.alarm_ling = alarm_ling;
    }


    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDevice_address() {
        return device_address;
    }

    public void setDevice_address(String device_address) {
        this.device_address = device_address;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDefault_icon() {
        return default_icon;
    }

    public void setDefault_icon(String default_icon) {
        this.default_icon = default_icon;
    }

    public String getCustomize_icon() {
        return customize_icon;
    }

    public void setCustomize_icon(String customize_icon) {
        this.customize_icon = customize_icon;
    }

    /**
     * Returns the stored array itself, not a copy, so changes a caller makes to its elements show
     * in this device.
     */
    public String[] getFilter_name() {
        return filter_name;
    }

    public void setFilter_name(String[] filter_name) {
        this.filter_name = filter_name;
    }

    public int getDevice_type_code() {
        return device_type_code;
    }

    public void setDevice_type_code(int device_type_code) {
        this.device_type_code = device_type_code;
    }

    public int getDevice_rssi() {
        return device_rssi;
    }

    public void setDevice_rssi(int device_rssi) {
        this.device_rssi = device_rssi;
    }

    public String getAnother_name() {
        return another_name;
    }

    public void setAnother_name(String another_name) {
        this.another_name = another_name;
    }

    /**
     * Looks the text up through the application singleton's resources on every call, so
     * MyApplication.getInstance() must already be set when this runs.
     */
    public String getStaticText(){
        if (status == DEVICE_DISCONNECTED){
            return MyApplication.getInstance().getResources().getString(R.string.disconnection);
        }else if (status ==DEVICE_CONNECTING){
            return MyApplication.getInstance().getResources().getString(R.string.connecting);
        }else if (status ==DEVICE_CONNECTED){
            return MyApplication.getInstance().getResources().getString(R.string.connected);
        }else if (status ==DEVICE_FIND){
            return MyApplication.getInstance().getResources().getString(R.string.device_find);
        }else if (status ==DEVICE_DOUBLE_ALARM){
            return MyApplication.getInstance().getResources().getString(R.string.double_alarm);
        }else if (status ==DEVICE_DISCONNECT_ALARM){
            return MyApplication.getInstance().getResources().getString(R.string.dis_alarm);
        }
        return "";
    }

    /**
     * TextUtils.isEmpty treats both a null and an empty alias as missing; in that case the device
     * name is returned, and that name may itself be null if it was never set.
     */
    public String getDevice_finally_name(){
        if (!TextUtils.isEmpty(another_name)){
            return another_name;
        }else {
            return getDevice_name();
        }
    }

    /**
     * Same rule as for the name: a non-empty custom icon path wins, otherwise the default icon
     * path is returned, which may be null.
     */
    public String getDevice_finally_icon(){
        if (!TextUtils.isEmpty(customize_icon)){
            return customize_icon;
        }else {
            return getDefault_icon();
        }
    }

    /**
     * 获取rssi图标名
     */
    public String getRssiImg(){
        //device_rssi_1 device_rssi_2 device_rssi_3 device_rssi_4 device_rssi_0
        String rssiValue ="device_rssi_0";
        // -1 is checked first because it would otherwise fall into the strongest band.
        if (device_rssi ==-1){
            rssiValue="device_rssi_0";
        }else if (device_rssi <= 50){
            rssiValue="device_rssi_4";
        }else if (device_rssi <= 60){
            rssiValue="device_rssi_3";
        }else if (device_rssi <= 70){
            rssiValue="device_rssi_2";
        }else if (device_rssi <= 80){
            rssiValue="device_rssi_1";
        }else{
            rssiValue="device_rssi_0";
        }
        return rssiValue;
    }
}
