/*
 * Describes one supported device model: its display name, a set of filter names, a default icon
 * path, an instructions address and an animation path. It has plain getters and setters and a
 * toString for logging.
 */
package com.fenvara.antilost.domain.device;

import java.util.Arrays;

/**
 * 支持设备的类型实体
 */

public class DeviceType {
    private String device_name; //设备名称
    private String[] filter_name;  //过滤名称
    private String icon;  //默认图标路径
    private String explain;  //说明书网址
    private String img_gif;    //动图路径

    public String getImg_gif() {
        return img_gif;
    }

    public void setImg_gif(String img_gif) {
        this.img_gif = img_gif;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    /**
     * Hands back the stored array, not a copy.
     */
    public String[] getFilter_name() {
        return filter_name;
    }

    public void setFilter_name(String[] filter_name) {
        this.filter_name = filter_name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    @Override
    public String toString() {
        return "DeviceType{" +
                "device_name='" + device_name + '\'' +
                ", filter_name='" + Arrays.toString(filter_name) + '\'' +
                ", icon='" + icon + '\'' +
                ", explain='" + explain + '\'' +
                ", img_gif='" + img_gif + '\'' +
                '}';
    }
}
