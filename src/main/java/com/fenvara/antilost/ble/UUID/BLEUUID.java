/*
 * Static constants for the tag protocol: GATT UUID strings and hex command and reply strings.
 * Several arrays hold alternatives for different device variants, and BleCodeToDataUtil picks one
 * element per variant by index when it builds its BleUUIDInfo profiles.
 */
package com.fenvara.antilost.ble.UUID;

import java.util.UUID;

/**
 * In each command array the index selects the variant. For example, BLE_SEND_CHECK[0] "02" goes to
 * the older profile and [1] "5A510201" to the newer one, while the disconnect arrays give index 2
 * to the older profile and index 1 to the newer.
 */
public class BLEUUID {

    //通知开关描述符
    public static final UUID UUID_DESCRIPTOR_DEF=UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Element 0 is the notify and settings service in every profile, and element 1 is only the
     * older profile's write service, so reordering this array rewires devices.
     */
    public static final String[] SERVICE_UUID={
            "0000ffe0-0000-1000-8000-00805f9b34fb",//通信服务
            "00001802-0000-1000-8000-00805f9b34fb"  //连接验证服务
    };
    /**
     * The indices map differently per profile: the older one notifies on 0, writes to 1 and sets
     * on 2, while the newer one notifies on 2 and both writes and sets on 0.
     */
    public static final String[] CHARACTERISTIC_UUID_ARRAY={
            "0000ffe1-0000-1000-8000-00805f9b34fb",   // 接收服务相对于接受通知属性值发生变化
            "00002a06-0000-1000-8000-00805f9b34fb",   //连接验证密码
            "0000ffe2-0000-1000-8000-00805f9b34fb"   //首次设置设备服务
    };


    //发送控制 核心数据
     //连接验证
    public static final String[] BLE_SEND_CONNECT_VERIFY= {
            "888888"
    };
     //断开自动查找
    public static final String[] BLE_SEND_CHECK= {
            "02",
            "5A510201"
    };
    //断开报警声音
    public static final String[] BLE_SEND_CANCEL_ALARM= {
            "00",
            "5A510200"
    };

    //断开连接 报警响应
    public static final String[] BLE_SEND_DISCONNECT_ALARM= {
            "555501",
            "5A510301",
            "01"
    };

    //断开连接 不报警响应
    public static final String[] BLE_SEND_DISCONNECT_NOT_ALARM= {
            "555500",
            "5A510300",
            "00"
    };

    //发送读取当前电池电量
    public static final String[] BLE_SEND_BATTERY= {
            "5A5101"
    };


    //发送霍尔传感器 触发报警
    public static final String[] BLE_SEND_HALL_ALARM= {
            "5A510501"
    };
    //发送霍尔传感器 触发不报警
    public static final String[] BLE_SEND_HALL_NOT_ALARM= {
            "5A510500"
    };



    //接收反馈 核心数据
    //设备断开搜索确认
    public static final String[] BLE_REPLY_CHECK= {
            "11",
            "5A510401",
            "01"
    };




    //接收设备二次发送-开启强制断开报警
    public static final String[] BLE_REPLY_DOUBLE_CHECK= {
            "5A510402"
    };
    //接收设备二次发送-安卓手机操作后停止报警
    public static final String[] BLE_REPLY_AUTO_STOP_ALARM= {
            "50",
            "5A510403"
    };
    //读取电池电量回复
    public static final String[] BLE_REPLY_BATTERY= {
            "5A5101"
    };
    //霍尔传感器-报警中
    public static final String[] BLE_REPLY_HALL_ALARMING= {
            "5A510404"
    };



}
