/*
 * Decides whether an alarm may sound by combining a per-device disconnect-alarm switch with two
 * app-wide silencing rules read from SettingSP: a daily quiet window and an active Wi-Fi check.
 * Each check is wrapped so that an exception means "do not alarm" in the two callers but "not
 * silenced" inside the individual rules.
 */
package com.fenvara.antilost.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.db.sharepreference.SettingSP;
import com.fenvara.antilost.domain.device.BleDevice;

import java.util.Calendar;

public class AlarmJudgeUtil {




    /**
     * @MethodName: 是否应该报警
     * @Param: bleDevice
     * @Return: boolean
     */
    public static boolean isCanAlarmDevice(BleDevice bleDevice) {
        // A null device or a disabled switch means no alarm; any exception while checking also
        // yields false.
        if (bleDevice == null) return false;
        try {
            //设备是否开启断开连接报警开关
            if (!bleDevice.isDisConnect_alarm()) return false;

            //是否在静默时间内
            if (isInSleepTime()) return false;

            //是否已连接wifi
            if (isInSleepWIFI()) return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        //以上条件都不满足才报警
        return true;

    }



    /**
     * Same as the device check, without the per-device switch.
     */
    public static boolean isCanAlarmAPP() {
        try{
            //是否在静默时间内
            if (isInSleepTime()) return false;

            //是否已连接wifi
            if (isInSleepWIFI()) return false;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        //以上条件都不满足才报警
        return true;
    }








    public static boolean isInSleepTime() {
        try {
            //未设置静默时间
            if (!SettingSP.getInstance().getSleepSwitch()) {
                return false;
            }
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // Times are compared as minutes since midnight; for example, 22:30 becomes 1350.
            int currentMinute = hour * 60 + minute;

            int startMinute = SettingSP.getInstance().getSleepTimeStartHour() * 60 + SettingSP.getInstance().getSleepTimeStartMinute();
            int endMinute = SettingSP.getInstance().getSleepTimeEndHour() * 60 + SettingSP.getInstance().getSleepTimeEndMinute();

            //判断是否跨天了
            if (endMinute < startMinute) {
                if (currentMinute <= endMinute || currentMinute >= startMinute) {
                    return true;
                }
            } else {
                // Same-day window with inclusive bounds; equal start and end match only that
                // single minute.
                if (currentMinute >= startMinute && currentMinute <= endMinute) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }



    public static boolean isInSleepWIFI() {
        try {
            //是否开启了WIFI时间判断
            if (!SettingSP.getInstance().getWifiSwitch()) {
                return false;
            }
            ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取当前网络连接的信息
            NetworkInfo info = manager.getActiveNetworkInfo();
            //判断是否连接
            if (info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }





}
