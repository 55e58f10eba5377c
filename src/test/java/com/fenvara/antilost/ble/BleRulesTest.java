/*
 * Robolectric tests of the rules below the BLE flows, each calling the app's static helpers or a
 * bare BleService directly: tag type from name and advertisement, the scan name filter, how
 * changeDeviceStatus treats repeated or conflicting events, when alarms are muted, and signal bars
 * from RSSI. Settings live in the SettingSP singleton and network state in the shadow
 * ConnectivityManager, so tearDown's reset keeps one test's settings from reaching the next.
 * ringing and saved come from BleEventsTest.
 */
package com.fenvara.antilost.ble;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvara.antilost.TestSupport;
import com.fenvara.antilost.ble.UUID.BleCodeToDataUtil;
import com.fenvara.antilost.ble.receiver.BleReceiver;
import com.fenvara.antilost.db.sharepreference.SettingSP;
import com.fenvara.antilost.domain.device.BleDevice;
import com.fenvara.antilost.util.AlarmJudgeUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;
import java.util.List;

import static com.fenvara.antilost.ble.BleEventsTest.ringing;
import static com.fenvara.antilost.ble.BleEventsTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the BLE jobs: tag type, name filter, status changes, alarm muting, signal bars. */
@RunWith(RobolectricTestRunner.class)
public class BleRulesTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Builds a 30-byte record that is zero except at four indices; valid changes only index 10, so
     * two records differ in that byte alone, matching FakeTag.advertise.
     */
    private static byte[] manufacturerData(boolean valid) {
        byte[] data = new byte[30];
        data[4] = 0x34;
        data[5] = 0x56;
        data[9] = 0x26;
        data[10] = (byte) (valid ? 0x44 : 0);
        return data;
    }

    @Test
    public void tagTypeComesFromTheNameAndTheRecordCheck() {
        // The name is matched after trimming and ignoring case, so " ITAG " with a passing record
        // is stored as a new iTag.
        assertTrue(BleCodeToDataUtil.Warehousing("D0:00:00:00:00:01", " ITAG ", manufacturerData(true)));
        // An iTag whose record fails the check is still accepted, as the old iTag type.
        assertTrue(BleCodeToDataUtil.Warehousing("D0:00:00:00:00:02", "iTag", manufacturerData(false)));
        assertTrue(BleCodeToDataUtil.Warehousing("D0:00:00:00:00:03", "mytag", manufacturerData(true)));
        // A mytag must pass the record check; Phone is rejected even when it passes.
        assertFalse(BleCodeToDataUtil.Warehousing("D0:00:00:00:00:04", "mytag", manufacturerData(false)));
        assertFalse(BleCodeToDataUtil.Warehousing("D0:00:00:00:00:05", "Phone", manufacturerData(true)));
        // Address 01 is already stored, so this returns true, and the loop below shows its type
        // stays iTag, not mytag.
        assertTrue(BleCodeToDataUtil.Warehousing("D0:00:00:00:00:01", "mytag", manufacturerData(false)));
        // A two-byte packet fails verification.
        assertFalse(BleUtil.broadcastPacketVerification(new byte[]{0x22, 0x05}, "D0:00:00:00:00:06"));
        // Addresses 04 and 05 were rejected above, so they have no stored type and give -1.
        int[] expected = {BleCodeToDataUtil.DEVICE_TYPE_ITAG, BleCodeToDataUtil.DEVICE_TYPE_OLD_ITAG, BleCodeToDataUtil.DEVICE_TYPE_MYTAG, -1, -1};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], BleCodeToDataUtil.getCodeForAddress("D0:00:00:00:00:0" + (i + 1)));
        }
    }

    /**
     * Every call uses the same address; only the name differs.
     */
    private static BluetoothDevice named(String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("D0:00:00:00:01:01");
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void nameFilterTakesTheDefaultNamesUnlessGivenOthers() {
        // The filter reads the device name, which needs BLUETOOTH_CONNECT on recent Android, so it
        // is granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // A null or empty filter falls back to the default names, trimmed and case-insensitive; a
        // given filter replaces them, so iTag then fails; a null name never matches.
        assertTrue(BleUtil.nameMatchesFilter(named("iTag"), null, null));
        assertTrue(BleUtil.nameMatchesFilter(named(" MyTag "), new String[0], null));
        assertFalse(BleUtil.nameMatchesFilter(named("Phone"), null, null));
        assertTrue(BleUtil.nameMatchesFilter(named("Phone"), new String[]{"phone"}, null));
        assertFalse(BleUtil.nameMatchesFilter(named("iTag"), new String[]{"phone"}, null));
        assertFalse(BleUtil.nameMatchesFilter(named(null), null, null));
    }

    /**
     * The service is created but never started; the device is added straight to its list, so no
     * connection runs.
     */
    private static BleService serviceWith(BleDevice device) {
        BleService service = Robolectric.buildService(BleService.class).create().get();
        service.getBleDeviceList().add(device);
        return service;
    }

    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    /**
     * While the phone is being found, status 2 with a press does not overwrite the alarm. Status 4
     * ends it: the tag becomes connected, and the broadcast carries status 2 with data "-1".
     */
    @Test
    public void connectedIsIgnoredWhileFindingThePhoneAndASecondFindStopsIt() {
        BleDevice device = saved("D0:00:00:00:02:01");
        device.setStatus(BleDevice.DEVICE_DOUBLE_ALARM);
        BleService service = serviceWith(device);
        service.changeDeviceStatus(BleReceiver.ACTION_DEV_DATA, device.getDevice_address(), 2, "5A510401");
        assertEquals(BleDevice.DEVICE_DOUBLE_ALARM, device.getStatus());
        service.changeDeviceStatus(BleReceiver.ACTION_DEV_DATA, device.getDevice_address(), 4, "5A510401");
        assertEquals(BleDevice.DEVICE_CONNECTED, device.getStatus());
        Intent last = broadcasts().get(broadcasts().size() - 1);
        assertEquals(2, last.getIntExtra(BleReceiver.DEVICE_STATUS, -1));
        assertEquals("-1", last.getStringExtra(BleReceiver.DEVICE_DATA));
    }

    /**
     * A disconnect for a tag still in its initial status sends nothing. After the tag is set
     * connected, with the Wi-Fi switch on and a Wi-Fi link up, a disconnect marks it disconnected,
     * sends one broadcast and does not ring.
     */
    @Test
    public void disconnectIsIgnoredWhenRepeatedAndSilentWhenMuted() {
        BleDevice device = saved("D0:00:00:00:02:02");
        BleService service = serviceWith(device);
        int sent = broadcasts().size();
        service.changeDeviceStatus(BleReceiver.ACTION_DEV_DISCONNECTED, device.getDevice_address(), 0, null);
        assertEquals(sent, broadcasts().size());

        device.setStatus(BleDevice.DEVICE_CONNECTED);
        SettingSP.getInstance().setWifiSwitch(true);
        connected(true);
        service.changeDeviceStatus(BleReceiver.ACTION_DEV_DISCONNECTED, device.getDevice_address(), 0, null);
        assertEquals(BleDevice.DEVICE_DISCONNECTED, device.getStatus());
        assertFalse(ringing());
        assertEquals(sent + 1, broadcasts().size());
    }

    /**
     * The active network is Wi-Fi, connected or not as asked.
     */
    private static void connected(boolean connected) {
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /** Sets the quiet window to now + from .. now + to minutes, wrapped at midnight. */
    private static void quietWindow(int from, int to) {
        Calendar calendar = Calendar.getInstance();
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        int start = (now + from + 1440) % 1440;
        int end = (now + to + 1440) % 1440;
        SettingSP sp = SettingSP.getInstance();
        sp.setSleepSwitch(true);
        sp.setSleepTimeStartHour(start / 60);
        sp.setSleepTimeStartMinute(start % 60);
        sp.setSleepTimeEndHour(end / 60);
        sp.setSleepTimeEndMinute(end % 60);
    }

    @Test
    public void alarmsAreMutedInsideTheQuietWindowEvenAcrossMidnight() {
        quietWindow(-30, 30);
        assertFalse(AlarmJudgeUtil.isCanAlarmAPP());
        quietWindow(60, 120);
        assertTrue(AlarmJudgeUtil.isCanAlarmAPP());
        // The start is 30 minutes ago and the end 31 minutes ago, so the window wraps through
        // almost the whole day and includes now.
        quietWindow(-30, -31);
        assertFalse(AlarmJudgeUtil.isCanAlarmAPP());
        SettingSP.getInstance().setSleepSwitch(false);
        assertTrue(AlarmJudgeUtil.isCanAlarmAPP());
    }

    /**
     * The Wi-Fi switch mutes only while a Wi-Fi link is connected; a connected mobile link does
     * not mute. A new BleDevice allows its alarm until setDisConnect_alarm(false).
     */
    @Test
    public void alarmsAreMutedOnANetworkWithTheWifiSwitchAndByTheDeviceSwitch() {
        SettingSP.getInstance().setSleepSwitch(false);
        SettingSP.getInstance().setWifiSwitch(true);
        connected(true);
        assertFalse(AlarmJudgeUtil.isCanAlarmAPP());
        connected(false);
        assertTrue(AlarmJudgeUtil.isCanAlarmAPP());
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(AlarmJudgeUtil.isCanAlarmAPP());
        BleDevice device = new BleDevice();
        assertTrue(AlarmJudgeUtil.isCanAlarmDevice(device));
        device.setDisConnect_alarm(false);
        assertFalse(AlarmJudgeUtil.isCanAlarmDevice(device));
    }

    /**
     * Bars by RSSI value: up to 50 gives 4, 51 to 60 gives 3, 61 to 70 gives 2, 71 to 80 gives 1,
     * and above 80 gives 0; -1 also gives 0.
     */
    @Test
    public void rssiMagnitudeGivesTheSignalBars() {
        int[] rssi = {-1, 50, 51, 60, 61, 70, 71, 80, 81};
        int[] bars = {0, 4, 3, 3, 2, 2, 1, 1, 0};
        BleDevice device = new BleDevice();
        for (int i = 0; i < rssi.length; i++) {
            device.setDevice_rssi(rssi[i]);
            assertEquals("device_rssi_" + bars[i], device.getRssiImg());
        }
    }
}
