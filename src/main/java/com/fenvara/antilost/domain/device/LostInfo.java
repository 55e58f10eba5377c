/*
 * Plain bean for one lost-device record: an int id plus string fields for the device's address,
 * name and icon, the two coordinates, an address text and a time. Each field has a getter and a
 * setter named after the field with its underscore kept, and nothing is checked or converted on
 * the way in or out.
 */
package com.fenvara.antilost.domain.device;

/**
 * 设备丢失记录(数据库 lost_tb 的一行)
 */
public class LostInfo {
    private int id;
    private String device_address;
    private String device_name;
    private String device_icon;   //图标名称或图片路径
    /**
     * Coordinates are held as text, and nothing here parses or range-checks them.
     */
    private String latitude;
    private String longitude;
    private String location;      //地址, 可为空
    /**
     * The time is also plain text, and this class does not fix its format.
     */
    private String time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getDevice_icon() {
        return device_icon;
    }

    public void setDevice_icon(String device_icon) {
        this.device_icon = device_icon;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
