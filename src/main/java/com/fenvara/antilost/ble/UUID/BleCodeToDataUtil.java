/*
 * Classifies a scanned device by its advertised name and manufacturer bytes into a type code,
 * remembers that code per address, and maps each code to a BleUUIDInfo profile built from BLEUUID
 * constants. Both maps are static and shared by every instance. The profile map is filled only
 * when the constructor runs, for example through getInstance, so getBleUUIDInfoForCode returns
 * null for every code until then. The usual sequence is Warehousing first, then getCodeForAddress,
 * then getBleUUIDInfoForCode.
 */
package com.fenvara.antilost.ble.UUID;

import android.util.Log;

import com.fenvara.antilost.config.BaseConfig;

import java.util.HashMap;
import java.util.Map;

public class BleCodeToDataUtil {

    public static final int DEVICE_TYPE_OLD_ITAG=0; //之前的类型  核心代码是 5L1
    public static final int DEVICE_TYPE_ITAG= 1; //目前用的类型
    /**
     * DEVICE_TYPE_ITAG and DEVICE_TYPE_MYTAG resolve to the same profile object.
     */
    public static final int DEVICE_TYPE_MYTAG=2; //新增的类型


    /**
     * Static, so a profile changed through one code is also changed under every other code that
     * shares it.
     */
    private static Map<Integer, BleUUIDInfo> bleUUIDInfoMap=new HashMap<>(); //id code 匹配 数据对象
    private static Map<String,Integer> addressForCodeMap=new HashMap<>();  //蓝牙设备地址 匹配id
    private static BleCodeToDataUtil bleCodeToDataUtil;

    /**
     * Creates the instance on the first call only. The constructor is public, so each direct new
     * also rebuilds bleUUIDInfoMap.
     */
    public static BleCodeToDataUtil getInstance(){
        if (bleCodeToDataUtil==null){
            bleCodeToDataUtil=new BleCodeToDataUtil();
        }
        return bleCodeToDataUtil;
    }

    public BleCodeToDataUtil() {
        BleUUIDInfo bleUUIDInfo0=new BleUUIDInfo();
        bleUUIDInfo0.setNotify_service(BLEUUID.SERVICE_UUID[0]);
        bleUUIDInfo0.setNotify_characteristic(BLEUUID.CHARACTERISTIC_UUID_ARRAY[0]);

        bleUUIDInfo0.setWrite_service(BLEUUID.SERVICE_UUID[1]);
        bleUUIDInfo0.setWrite_characteristic(BLEUUID.CHARACTERISTIC_UUID_ARRAY[1]);

        bleUUIDInfo0.setSet_service(BLEUUID.SERVICE_UUID[0]);
        bleUUIDInfo0.setSet_characteristic(BLEUUID.CHARACTERISTIC_UUID_ARRAY[2]);

        bleUUIDInfo0.setSend_check(BLEUUID.BLE_SEND_CHECK[0]);
        bleUUIDInfo0.setSend_cancel_alarm(BLEUUID.BLE_SEND_CANCEL_ALARM[0]);
        bleUUIDInfo0.setSet_disconnect_alarm(BLEUUID.BLE_SEND_DISCONNECT_ALARM[2]);
        bleUUIDInfo0.setSet_disconnect_not_alarm(BLEUUID.BLE_SEND_DISCONNECT_NOT_ALARM[2]);
        // The older profile sets only these fields, so its battery, double-check and auto-stop
        // values stay null.
        bleUUIDInfo0.setReply_check(BLEUUID.BLE_REPLY_CHECK[2]);

        BleUUIDInfo bleUUIDInfo1=new BleUUIDInfo();
        bleUUIDInfo1.setNotify_service(BLEUUID.SERVICE_UUID[0]);
        bleUUIDInfo1.setNotify_characteristic(BLEUUID.CHARACTERISTIC_UUID_ARRAY[2]);

        bleUUIDInfo1.setWrite_service(BLEUUID.SERVICE_UUID[0]);
        bleUUIDInfo1.setWrite_characteristic(BLEUUID.CHARACTERISTIC_UUID_ARRAY[0]);

        bleUUIDInfo1.setSet_service(BLEUUID.SERVICE_UUID[0]);
        bleUUIDInfo1.setSet_characteristic(BLEUUID.CHARACTERISTIC_UUID_ARRAY[0]);

        bleUUIDInfo1.setSend_check(BLEUUID.BLE_SEND_CHECK[1]);
        bleUUIDInfo1.setSend_cancel_alarm(BLEUUID.BLE_SEND_CANCEL_ALARM[1]);
        bleUUIDInfo1.setSet_disconnect_alarm(BLEUUID.BLE_SEND_DISCONNECT_ALARM[1]);
        bleUUIDInfo1.setSet_disconnect_not_alarm(BLEUUID.BLE_SEND_DISCONNECT_NOT_ALARM[1]);
        bleUUIDInfo1.setSend_read_battery(BLEUUID.BLE_SEND_BATTERY[0]);
        bleUUIDInfo1.setReply_check(BLEUUID.BLE_REPLY_CHECK[1]);
        bleUUIDInfo1.setReply_double_check(BLEUUID.BLE_REPLY_DOUBLE_CHECK[0]);
        bleUUIDInfo1.setReply_auto_stop_alarm(BLEUUID.BLE_REPLY_AUTO_STOP_ALARM[1]);
        bleUUIDInfo1.setReply_battery(BLEUUID.BLE_REPLY_BATTERY[0]);



        // Clearing first means that rerunning the constructor still leaves exactly three entries.
        bleUUIDInfoMap.clear();
        bleUUIDInfoMap.put(DEVICE_TYPE_OLD_ITAG,bleUUIDInfo0);
        bleUUIDInfoMap.put(DEVICE_TYPE_ITAG,bleUUIDInfo1);
        // Codes 1 and 2 share bleUUIDInfo1, so their UUIDs and commands are identical.
        bleUUIDInfoMap.put(DEVICE_TYPE_MYTAG,bleUUIDInfo1);



    }

    /**
     * 根据蓝牙地址 获取对应的类别 id
     *
     * @param address 蓝牙设备地址
     * @return 类别 id，无此设备时为 -1
     */
    public static int getCodeForAddress(String address){
        // Returns -1 for any address that Warehousing has not accepted.
        if (addressForCodeMap.containsKey(address)) {
            return addressForCodeMap.get(address);
        } else {
            return -1;  //无此设备
        }
    }

    /**
     * 根据id 获取对应的蓝牙参数
     *
     * @param code 类别 id
     * @return 蓝牙参数，无此类别时为 null
     */
    public static BleUUIDInfo getBleUUIDInfoForCode(int code){
        // Returns null for -1 and for any code outside 0 to 2.
        if (bleUUIDInfoMap.containsKey(code)) {
            return bleUUIDInfoMap.get(code);
        } else {
            return null;  //无此类别
        }
    }

    /**
     * 记录蓝牙地址对应的类别 id，已有记录时不覆盖
     *
     * @param address 蓝牙设备地址
     * @param code 类别 id
     */
    public static void addCodeForAddress(String address,int code){
        // The first registration wins. For example, add("A",1) followed by add("A",2) keeps 1.
        if (!addressForCodeMap.containsKey(address)) {
            addressForCodeMap.put(address,code);
        }
    }

    /**
     * 入库
     * @param address 蓝牙设备地址
     * @param name 设备名称
     * @param s_data 厂商数据
     * @return 设备是否可用
     */
    public static boolean Warehousing(String address,String name,byte[] s_data){
        // An address already classified returns true at once, without its data being rechecked.
        if(addressForCodeMap.containsKey(address)){
            return true;
        }else{//检验值 程序类别 密码 密码进行校验  0 1 2表示返回成功
            int code=-1;
            // Names are compared after trimming and ignoring case. A null name or null s_data
            // throws NullPointerException.
            if(name.trim().toUpperCase().equals(BaseConfig.DEVICE_TYPE_NAME_ITAG.toUpperCase())){
                // For the iTag name, data of 10 bytes or fewer falls back to the older type
                // instead of being rejected.
                if(s_data.length<=10) {
                    code=DEVICE_TYPE_OLD_ITAG;
                } else {
                    // Bytes 4 and 5, each XORed with 0x12, must equal bytes 9 and 10. For example,
                    // s_data[4]=0x30 requires s_data[9]=0x22. Sign extension affects both sides
                    // alike, so (byte)0x90 still matches (byte)0x82.
                    if (((s_data[4] ^ 0x12) != s_data[9]) || ((s_data[5] ^ 0x12) != s_data[10])) {
                        code=DEVICE_TYPE_OLD_ITAG;
                    } else {
                        code=DEVICE_TYPE_ITAG;
                    }
                }
            }else if(name.trim().toUpperCase().equals(BaseConfig.DEVICE_TYPE_NAME_MYTAG.toUpperCase())) {
                // The MyTag name has no fallback, so short or mismatching data is rejected.
                if(s_data.length<=10) {
                    code=-1;
                } else {
                    if (((s_data[4] ^ 0x12) != s_data[9]) || ((s_data[5] ^ 0x12) != s_data[10])) {
                        code=-1;
                    } else {
                        code=DEVICE_TYPE_MYTAG;
                    }
                }
            }
            // Any other name also keeps -1. Rejected addresses are not cached, so each later call
            // checks them again.
            if(code==-1){
                Log.e("不满足要求的 code","名称 "+name+" 地址 "+address+" 类别 "+code);
                return false;
            }
            Log.e("添加设置和code","名称 "+name+" 地址 "+address+" 类别 "+code);
            // Only accepted devices are recorded, which is what makes the early return at the top
            // of the method possible.
            addCodeForAddress(address,code);
            return true;
        }
    }


}
