package com.fenvara.antilost.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvara.antilost.TestSupport;
import com.fenvara.antilost.db.sharepreference.SettingSP;
import com.fenvara.antilost.domain.device.BleDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules that mute a phone alarm (J19, J20): the do-not-disturb window and the Wi-Fi switch. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJudgeTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        TestSupport.resetSingletons();
    }

    /** Moves the default time zone so that the local time is now hour:minute:30. */
    static void clockAt(int hour, int minute) {
        long day = 24 * 3600000L;
        long offset = ((hour * 60 + minute) * 60000L + 30000 - System.currentTimeMillis() % day) % day;
        if (offset > day / 2) offset -= day;
        if (offset < -day / 2) offset += day;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    private static void window(int startHour, int startMinute, int endHour, int endMinute) {
        SettingSP sp = SettingSP.getInstance();
        sp.setSleepTimeStartHour(startHour);
        sp.setSleepTimeStartMinute(startMinute);
        sp.setSleepTimeEndHour(endHour);
        sp.setSleepTimeEndMinute(endMinute);
    }

    private static boolean sleepingAt(int hour, int minute) {
        clockAt(hour, minute);
        return AlarmJudgeUtil.isInSleepTime();
    }

    @Test
    public void sleepWindowAcrossMidnightIncludesItsEnds() {
        assertTrue(sleepingAt(23, 0));
        assertTrue(sleepingAt(7, 0));
        assertFalse(sleepingAt(7, 1));
        assertFalse(sleepingAt(22, 59));
        assertTrue(sleepingAt(3, 0));
        assertFalse(AlarmJudgeUtil.isCanAlarmAPP());
        SettingSP.getInstance().setSleepSwitch(false);
        assertFalse(AlarmJudgeUtil.isInSleepTime());
        assertTrue(AlarmJudgeUtil.isCanAlarmAPP());
    }

    @Test
    public void sleepWindowWithinADay() {
        window(9, 30, 17, 0);
        assertFalse(sleepingAt(9, 29));
        assertTrue(sleepingAt(9, 30));
        assertTrue(sleepingAt(17, 0));
        assertFalse(sleepingAt(17, 1));
        assertFalse(sleepingAt(3, 0));
    }

    @Test
    public void connectedNetworkMutesOnlyWithTheWifiSwitch() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SettingSP.getInstance().setSleepSwitch(false);
        assertFalse(AlarmJudgeUtil.isInSleepWIFI());
        SettingSP.getInstance().setWifiSwitch(true);
        assertTrue(AlarmJudgeUtil.isInSleepWIFI());
        assertFalse(AlarmJudgeUtil.isCanAlarmAPP());
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(AlarmJudgeUtil.isInSleepWIFI());
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(AlarmJudgeUtil.isInSleepWIFI());
        assertTrue(AlarmJudgeUtil.isCanAlarmAPP());
    }

    @Test
    public void deviceAlarmNeedsItsOwnSwitch() {
        SettingSP.getInstance().setSleepSwitch(false);
        BleDevice device = new BleDevice();
        device.setDisConnect_alarm(false);
        assertFalse(AlarmJudgeUtil.isCanAlarmDevice(device));
        device.setDisConnect_alarm(true);
        assertTrue(AlarmJudgeUtil.isCanAlarmDevice(device));
        SettingSP.getInstance().setSleepSwitch(true);
        window(11, 0, 13, 0);
        clockAt(12, 0);
        assertFalse(AlarmJudgeUtil.isCanAlarmDevice(device));
        assertFalse(AlarmJudgeUtil.isCanAlarmDevice(null));
    }
}
