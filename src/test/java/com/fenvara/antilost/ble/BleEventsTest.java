/*
 * Robolectric tests that drive BleService and MainActivity with FakeTag playing the tags, then
 * check device statuses, GATT connection attempts, the foreground notification, the alarm sound,
 * vibration and dialog. BleRulesTest reuses the public static helpers: saved builds a stored iTag,
 * and ringing reads the vibration loop. Every test calls FakeTag.preparePhone before startMain or
 * any tag. tearDown clears the app's singletons after each test, so the next test's new
 * Application gets fresh ones.
 */
package com.fenvara.antilost.ble;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.SoundPool;
import android.widget.TextView;

import com.fenvara.antilost.R;
import com.fenvara.antilost.TestSupport;
import com.fenvara.antilost.ble.UUID.BleCodeToDataUtil;
import com.fenvara.antilost.db.sharepreference.SettingSP;
import com.fenvara.antilost.domain.device.BleDevice;
import com.fenvara.antilost.ui.activity.MainActivity;
import com.fenvara.antilost.util.AlarmSoundAndVibration;
import com.fenvara.antilost.util.SoundPoolMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static com.fenvara.antilost.ble.FakeTag.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23 to J25: the foreground service, a disconnect alarm and the find-phone alarm, with FakeTags. */
@RunWith(RobolectricTestRunner.class)
public class BleEventsTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Builds a tag as the saved device list holds it: added flag set, name iTag and the new-iTag
     * type code, so callers vary only the address.
     */
    public static BleDevice saved(String address) {
        BleDevice device = new BleDevice();
        device.setDevice_address(address);
        device.setDevice_name("iTag");
        device.setDevice_type_code(BleCodeToDataUtil.DEVICE_TYPE_ITAG);
        device.setAdd(true);
        return device;
    }

    /** The location fix taken on a disconnect belongs to the map issue: it is left out here. */
    public static void noLocation() {
        // Denying both location permissions keeps a disconnect from taking a location fix, so
        // these tests see only the alarm side.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * True while the vibration runnable is still queued on its handler, which is how the tests
     * tell whether the alarm loop runs.
     */
    public static boolean ringing() {
        return AlarmSoundAndVibration.mVibratorHandler.hasCallbacks(AlarmSoundAndVibration.vibratorRunnable);
    }

    /**
     * Reads the newest notification the shadow recorded; with none posted, get(-1) throws
     * IndexOutOfBoundsException.
     */
    static String lastNotification() {
        NotificationManager manager = (NotificationManager) FakeTag.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.get(all.size() - 1).extras.getString(Notification.EXTRA_TEXT);
    }

    /**
     * Joins with single spaces, e.g. text("a", "iTag", "b") gives "a iTag b", the form the
     * notification and dialog texts take.
     */
    static String text(String... parts) {
        return String.join(" ", parts);
    }

    /**
     * There are two saved tags: the first never answers, and the second accepts once the service
     * has had a second to start connecting. After 30 s more, the silent tag's first GATT is closed
     * and a second one opened, so unanswered attempts are retried. Bluetooth off puts the
     * connected tag into the disconnect alarm, and Bluetooth on opens a fresh GATT to each tag.
     * After onDestroy, a further minute brings no new attempt.
     */
    @Test
    public void foregroundServiceReconnectsSavedTagsAndRestartsWithBluetooth() {
        SettingSP.getInstance().setDeviceList(Arrays.asList(saved("C0:00:00:00:01:01"), saved("C0:00:00:00:01:02")));
        BleService service = FakeTag.preparePhone();
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        // The foreground notification must keep this exact id, and tapping it must open
        // MainActivity.
        assertEquals(13691, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(MainActivity.class.getName(), shadowOf(foreground.contentIntent).getSavedIntent().getComponent().getClassName());
        MainActivity main = FakeTag.startMain();
        assertEquals(BleService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        FakeTag silent = new FakeTag("C0:00:00:00:01:01", "iTag", true);
        FakeTag tag = new FakeTag("C0:00:00:00:01:02", "iTag", true);
        idle(1000);
        tag.acceptConnection();
        assertEquals(2, service.getBleDeviceList().get(1).getStatus());
        assertEquals(1, shadowOf(silent.device()).getBluetoothGatts().size());
        idle(30000);
        assertEquals(2, shadowOf(silent.device()).getBluetoothGatts().size());
        // The unanswered GATT is closed before the retry, not left open beside it.
        assertTrue(shadowOf(shadowOf(silent.device()).getBluetoothGatts().get(0)).isClosed());

        noLocation();
        FakeTag.switchBluetooth(false);
        assertEquals(BleDevice.DEVICE_DISCONNECT_ALARM, service.getBleDeviceList().get(1).getStatus());
        FakeTag.switchBluetooth(true);
        // Each tag gets one new GATT: the silent tag's third and the other tag's second.
        assertEquals(3, shadowOf(silent.device()).getBluetoothGatts().size());
        assertEquals(2, shadowOf(tag.device()).getBluetoothGatts().size());

        service.onDestroy();
        idle(60000);
        assertEquals(3, shadowOf(silent.device()).getBluetoothGatts().size());
    }

    /**
     * The tag is paired, set to ring choice 3 with its own disconnect alarm off, and then its link
     * drops. At 2.9 s it still shows as connected. At 3 s the service and the main list show the
     * disconnect alarm, the phone vibrates, alarm3 plays, and the notification and dialog share
     * one text. Confirming the dialog stops the ringing and leaves the tag disconnected.
     */
    @Test
    public void disconnectAfterGracePeriodRingsNotifiesAndShowsTheAlarm() throws Exception {
        BleService service = FakeTag.preparePhone();
        MainActivity main = FakeTag.startMain();
        FakeTag tag = new FakeTag("C0:00:00:00:01:03", "iTag", true);
        tag.pair(main);
        main.getDeviceList().get(0).setAlarm_ling(3);
        // The tag's own disconnect alarm is off: the phone still rings, so its dialog must show.
        main.getDeviceList().get(0).setDisConnect_alarm(false);
        noLocation();
        tag.goOutOfRange();
        idle(2900);
        assertEquals(BleDevice.DEVICE_CONNECTED, service.getBleDeviceList().get(0).getStatus());
        // 100 ms more makes 3000 ms since the drop, by which point the alarm must have fired.
        idle(100);
        assertEquals(BleDevice.DEVICE_DISCONNECT_ALARM, service.getBleDeviceList().get(0).getStatus());
        assertEquals(BleDevice.DEVICE_DISCONNECT_ALARM, main.getDeviceList().get(0).getStatus());
        assertTrue(ringing());
        // soundPool is private, so reflection fetches it to ask its shadow which resource was
        // played.
        Field pool = SoundPoolMgr.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(SoundPoolMgr.getInstance())).wasResourcePlayed(R.raw.alarm3));
        String disconnected = text(main.getString(R.string.device), "iTag", main.getString(R.string.disconned));
        assertEquals(disconnected, lastNotification());
        Dialog alarm = ShadowDialog.getLatestDialog();
        assertTrue(alarm.isShowing());
        assertEquals(disconnected, ((TextView) alarm.findViewById(R.id.tv_content)).getText().toString());

        alarm.findViewById(R.id.tv_confirm).performClick();
        assertFalse(alarm.isShowing());
        assertFalse(ringing());
        assertEquals(BleDevice.DEVICE_DISCONNECTED, service.getBleDeviceList().get(0).getStatus());
    }

    /**
     * Each doublePress sends two presses 300 ms apart. The first puts the tag into the find-phone
     * alarm with ringing, a notification and a dialog. The second stops the ringing and closes the
     * dialog, and the tag returns to connected. The third rings again, and the dialog's confirm
     * button ends that alarm the same way.
     */
    @Test
    public void doublePressRingsThePhoneUntilPressedAgainOrConfirmed() {
        BleService service = FakeTag.preparePhone();
        MainActivity main = FakeTag.startMain();
        FakeTag tag = new FakeTag("C0:00:00:00:01:04", "iTag", true);
        tag.pair(main);
        tag.doublePress();
        assertEquals(BleDevice.DEVICE_DOUBLE_ALARM, service.getBleDeviceList().get(0).getStatus());
        assertTrue(ringing());
        String findPhone = text(main.getString(R.string.device), "iTag", main.getString(R.string.find_phone));
        assertEquals(findPhone, lastNotification());
        Dialog alarm = ShadowDialog.getLatestDialog();
        assertTrue(alarm.isShowing());
        assertEquals(findPhone, ((TextView) alarm.findViewById(R.id.tv_content)).getText().toString());

        tag.doublePress();
        assertFalse(ringing());
        assertFalse(alarm.isShowing());
        assertEquals(BleDevice.DEVICE_CONNECTED, main.getDeviceList().get(0).getStatus());

        tag.doublePress();
        assertTrue(ringing());
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.tv_confirm).performClick();
        assertFalse(ringing());
        assertEquals(BleDevice.DEVICE_CONNECTED, service.getBleDeviceList().get(0).getStatus());
    }
}
