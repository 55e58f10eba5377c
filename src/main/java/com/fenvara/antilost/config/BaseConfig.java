package com.fenvara.antilost.config;

/**
 * Timing constants are in milliseconds unless their comment says otherwise.
 */
public class BaseConfig {
    // 时间格式
    public static final String SIMPLE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    //最大测试中转传输长度
    public static final int TEST_LENGTH_MAX = 5;
    // 中转老化时间(单位：秒)
    public static final int INTERIM_CACHE_TIME_MAX = 30;
    // 设备过滤名称
    public static final String DEVICE_TYPE_NAME_ITAG = "iTag";
    public static final String DEVICE_TYPE_NAME_MYTAG = "mytag";
    /**
     * Must list the same names as the two DEVICE_TYPE_NAME constants, comma-separated, or scan
     * filtering and device typing disagree.
     */
    public static final String BLE_FILTER_LIST = "iTag,mytag";
    // 扫描超时 - 30秒
    public static final long DEVICE_SCAN_TIME = 30000;
    // 回连扫描时间 - 10秒
    public static final long BACK_SCANNING_TIME = 10000;
    // 设备设置超时 - 60秒
    public static final long DEVICE_SET_TIME = 60000;
    // 设备连接超时 - 30秒
    public static final long DEVICE_CONN_TIME = 30000;
    // 断开连接延迟 - 3秒
    public static final long DISCONNECTED_DELAY_TIME = 3 * 1000;
    // 设备上报信号超时 - 30秒
    public static final long DEVICE_SEND_RSSI_TIME = 30000;
    // 设备间连接 - 定时获取RSSI
    public static final long DEVICE_READ_RSSI_TIME = 30000;

    // 双击间隔
    public static final int DOUBLE_TIME = 800;
    //地图GPS的纬度修正值
    public static final double LATITUDE_OFFSET = 0.0;
    // 判断地图坐标点动画是否完成 - 600毫秒
    public static final long MAP_CHECK_MARKER_ANIMATE_TIME = 600;
    // 地图视野放大等级
    public static final int MAP_ZOOM = 16;
    // mtu, 最大支持数据包大小(一次发送数据最大值)
    public static final int MTU = 200;

    // 定位间隔 - 1分钟
    public static final long POSITIONING_INTERVAL = 60 * 1000;

    // 警报最大音量
    public static final int ALARM_VOLUME = 70;


}
