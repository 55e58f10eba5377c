/*
 * Drives the alarm effects: a repeating vibration loop on a main-thread handler plus looped sound
 * through SoundPoolMgr, with an optional timer that ends both. All state is static, so starting
 * any alarm replaces the running vibration loop, stops all sounds and cancels any pending timeout.
 * stopAlarm ends the sound for one address and stopAllAlarm ends it for all; both stop the shared
 * vibration.
 */
package com.fenvara.antilost.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.config.BaseConfig;

public class AlarmSoundAndVibration {

    private static Vibrator vibrator;
    public static Handler mVibratorHandler = new Handler(Looper.getMainLooper());


    /**
     * Package-private constructor that only fills in the shared vibrator if it is still unset.
     */
    AlarmSoundAndVibration() {
        if (vibrator == null)
            vibrator = (Vibrator) MyApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
    }


    /**
     * Vibrates for 250 ms and reposts itself every 1000 ms, so it runs until mVibratorHandler's
     * callbacks are removed.
     */
    public static Runnable vibratorRunnable = new Runnable() {
        @Override
        public void run() {
            vibrator.vibrate(250);
            mVibratorHandler.postDelayed(vibratorRunnable, 1000);
        }
    };
    public static Runnable vibratorOneRunnable = new Runnable() {
        @Override
        public void run() {
            vibrator.cancel();
            // The pattern {200, 200} waits 200 ms, then vibrates 200 ms, once.
            vibrator.vibrate(new long[]{200, 200}, -1);//-1指定不重复
        }
    };


    private static Handler alarmHandler = new Handler(Looper.getMainLooper());
    /** The address whose timeout is pending on alarmHandler; starting any alarm replaces it. */
    private static String timedAddress;
    /**
     * 开始报警
     * alarmTime   0 表示一直响
     */
    public static void startAlarm(String address, int musicId, final long alarmTime) {

        try {
            // On the first call the vibrator is fetched; later calls clear the running loop so two
            // loops never overlap. If this step throws, the vibrator is fetched again.
            if (vibrator == null) {
                vibrator = (Vibrator) MyApplication.getInstance().getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
            } else {
                //保证只有一个振动时间
                mVibratorHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            vibrator = (Vibrator) MyApplication.getInstance().getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
        }


        //保证只有一个声音
        SoundPoolMgr.getInstance().stop();
        mVibratorHandler.post(vibratorRunnable);

        //播放报警声音
        SoundPoolMgr.getInstance().play(musicId, BaseConfig.ALARM_VOLUME, true, address);

        /**
         * 关闭报警
         */
        alarmHandler.removeCallbacksAndMessages(null);
        timedAddress = address;
        if (alarmTime>0){
            alarmHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (vibrator != null) {
                        mVibratorHandler.removeCallbacksAndMessages(null);
                        // Stops only this address's sound, but all vibration.
                        SoundPoolMgr.getInstance().stop(address);
                    }
                }
            }, alarmTime);
        }
    }

    /**
     * @param address 连接设备的mac
     */
    public static void stopAlarm(String address) {
        // Only this address's own timeout is cancelled; another device's timed alarm keeps it.
        if (alarmHandler != null && timedAddress != null && timedAddress.equals(address)) {
            alarmHandler.removeCallbacksAndMessages(null);
        }
        // Vibration is shared, so stopping one device's alarm also stops vibration for any other
        // device still sounding.
        mVibratorHandler.removeCallbacksAndMessages(null);
        SoundPoolMgr.getInstance().stop(address);

    }

    /**
     * 停止所有的报警
     */
    public static void stopAllAlarm() {
        if (alarmHandler != null) {
            alarmHandler.removeCallbacksAndMessages(null);
        }
        mVibratorHandler.removeCallbacksAndMessages(null);
        SoundPoolMgr.getInstance().stop();

    }

}
