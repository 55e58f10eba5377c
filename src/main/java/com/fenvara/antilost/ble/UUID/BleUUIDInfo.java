/*
 * Mutable holder for one device profile: GATT service and characteristic UUID strings for the
 * verify, notify, write, read and set roles, plus hex command and reply strings. Each field has
 * only a plain getter and setter, with no defaults, so an unset field reads as null.
 * BleCodeToDataUtil fills these objects in its constructor and shares one object between two type
 * codes, so a setter call made through either code changes both.
 */
package com.fenvara.antilost.ble.UUID;

/**
 * Values are strings and are not parsed here. A UUID string still needs conversion before it can
 * be used with GATT calls.
 */
public class BleUUIDInfo {
    /**
     * Neither profile built by BleCodeToDataUtil sets the verify pair, so both getters return null
     * there.
     */
    private String verify_service;  // 授权登录验证服务
    private String verify_characteristic;  // 授权登录验证密码

    private String notify_service;  // 接收服务
    /**
     * The older profile uses CHARACTERISTIC_UUID_ARRAY[0], and the shared newer profile uses [2].
     */
    private String notify_characteristic;  // 接收服务相对于接受通知属性值发生变化

    /**
     * SERVICE_UUID[1] for the older profile and [0] for the newer one.
     */
    private String write_service; //发送数据用的服务
    /**
     * For the newer profile this is the same string as set_characteristic.
     */
    private String write_characteristic;  //发送数据用的特征

    /**
     * Not set in either built profile, so it reads as null.
     */
    private String read_service;  //主动去读取的服务
    private String read_characteristic; //主动去读取的特征

    private String set_service; //首次连接后 设置参数时候用的服务
    private String set_characteristic; //首次连接后 设置参数时候用的特征

    /**
     * Not set by BleCodeToDataUtil, although BLEUUID.BLE_SEND_CONNECT_VERIFY exists.
     */
    private String send_connect_verify; //连接密钥
    /**
     * "02" in the older profile and "5A510201" in the newer one.
     */
    private String send_check; //断开后是否自动搜索
    /**
     * "01" in the older profile and "5A510301" in the newer one.
     */
    private String set_disconnect_alarm;   //非主动断开  报警
    private String set_disconnect_not_alarm; //非主动断开  不报警
    /**
     * The expected device reply, "01" in the older profile and "5A510401" in the newer one.
     */
    private String reply_check; //设备断开确认
    /**
     * "00" in the older profile and "5A510200" in the newer one.
     */
    private String send_cancel_alarm; //消除报警
    private String reply_double_check; // 再次访问确认
    private String reply_auto_stop_alarm; //停止报警
    /**
     * The hall fields are never filled by BleCodeToDataUtil, so all three read as null.
     */
    private String set_hall_alarm; //发送霍尔传感器触发报警
    private String set_hall_not_alarm;  //发送霍尔传感器触发不报警
    private String reply_hall_alarming; //霍尔传感器-报警中
    /**
     * Set only in the newer profile, where it equals reply_battery ("5A5101").
     */
    private String send_read_battery; //发送读取电池命令

    private String reply_battery; //电池检测的返回码

    public String getSet_service() {
        return set_service;
    }

    public void setSet_service(String set_service) {
        this.set_service = set_service;
    }

    /**
     * For codes 1 and 2 this returns the same UUID as getWrite_characteristic and
     * getNotify_service's paired characteristic index 0.
     */
    public String getSet_characteristic() {
        return set_characteristic;
    }

    public void setSet_characteristic(String set_characteristic) {
        this.set_characteristic = set_characteristic;
    }

    public String getSet_hall_alarm() {
        return set_hall_alarm;
    }

    public void setSet_hall_alarm(String set_hall_alarm) {
        this.set_hall_alarm = set_hall_alarm;
    }

    public String getSet_hall_not_alarm() {
        return set_hall_not_alarm;
    }

    public void setSet_hall_not_alarm(String set_hall_not_alarm) {
        this.set_hall_not_alarm = set_hall_not_alarm;
    }

    public String getReply_hall_alarming() {
        return reply_hall_alarming;
    }

    public void setReply_hall_alarming(String reply_hall_alarming) {
        this.reply_hall_alarming = reply_hall_alarming;
    }

    /**
     * Returns null for the older profile (code 0).
     */
    public String getSend_read_battery() {
        return send_read_battery;
    }

    public void setSend_read_battery(String send_read_battery) {
        this.send_read_battery = send_read_battery;
    }

    public String getVerify_service() {
        return verify_service;
    }

    public void setVerify_service(String verify_service) {
        this.verify_service = verify_service;
    }

    public String getVerify_characteristic() {
        return verify_characteristic;
    }

    public void setVerify_characteristic(String verify_characteristic) {
        this.verify_characteristic = verify_characteristic;
    }

    public String getNotify_service() {
        return notify_service;
    }

    public void setNotify_service(String notify_service) {
        this.notify_service = notify_service;
    }

    public String getNotify_characteristic() {
        return notify_characteristic;
    }

    public void setNotify_characteristic(String notify_characteristic) {
        this.notify_characteristic = notify_characteristic;
    }

    public String getWrite_service() {
        return write_service;
    }

    public void setWrite_service(String write_service) {
        this.write_service = write_service;
    }

    public String getWrite_characteristic() {
        return write_characteristic;
    }

    public void setWrite_characteristic(String write_characteristic) {
        this.write_characteristic = write_characteristic;
    }

    public String getRead_service() {
        return read_service;
    }

    public void setRead_service(String read_service) {
        this.read_service = read_service;
    }

    public String getRead_characteristic() {
        return read_characteristic;
    }

    public void setRead_characteristic(String read_characteristic) {
        this.read_characteristic = read_characteristic;
    }

    public String getSend_connect_verify() {
        return send_connect_verify;
    }

    public void setSend_connect_verify(String send_connect_verify) {
        this.send_connect_verify = send_connect_verify;
    }

    public String getSend_check() {
        return send_check;
    }

    public void setSend_check(String send_check) {
        this.send_check = send_check;
    }

    /**
     * The older and newer profiles use different string lengths for the same role, so compare
     * whole strings rather than prefixes.
     */
    public String getSet_disconnect_alarm() {
        return set_disconnect_alarm;
    }

    public void setSet_disconnect_alarm(String set_disconnect_alarm) {
        this.set_disconnect_alarm = set_disconnect_alarm;
    }

    public String getSet_disconnect_not_alarm() {
        return set_disconnect_not_alarm;
    }

    public void setSet_disconnect_not_alarm(String set_disconnect_not_alarm) {
        this.set_disconnect_not_alarm = set_disconnect_not_alarm;
    }

    public String getReply_check() {
        return reply_check;
    }

    public void setReply_check(String reply_check) {
        this.reply_check = reply_check;
    }

    public String getSend_cancel_alarm() {
        return send_cancel_alarm;
    }

    public void setSend_cancel_alarm(String send_cancel_alarm) {
        this.send_cancel_alarm = send_cancel_alarm;
    }

    /**
     * Returns null for the older profile, which leaves this reply unset.
     */
    public String getReply_double_check() {
        return reply_double_check;
    }

    public void setReply_double_check(String reply_double_check) {
        this.reply_double_check = reply_double_check;
    }

    /**
     * Returns "5A510403" for codes 1 and 2 and null for code 0.
     */
    public String getReply_auto_stop_alarm() {
        return reply_auto_stop_alarm;
    }

    public void setReply_auto_stop_alarm(String reply_auto_stop_alarm) {
        this.reply_auto_stop_alarm = reply_auto_stop_alarm;
    }

    /**
     * Returns "5A5101" for codes 1 and 2, the same string as getSend_read_battery, and null for
     * code 0.
     */
    public String getReply_battery() {
        return reply_battery;
    }

    public void setReply_battery(String reply_battery) {
        this.reply_battery = reply_battery;
    }
}
