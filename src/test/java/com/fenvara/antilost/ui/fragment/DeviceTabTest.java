/*
 * Robolectric tests of MainActivity's Device tab against FakeTag, which plays a BLE tag on the
 * shadow Bluetooth stack. They cover scan filtering and its 30-second limit, connecting, find and
 * stop commands, silencing alarms, deleting a row by swipe, RSSI bars, service events while the
 * activity is unbound, and recovery from GATT status 133. The helpers read the list as the user
 * would see it. row() measures and lays out the SwipeMenuListView at 320 by 470 pixels before
 * taking a child, so the children match the adapter's current data. status(), bars() and
 * scanning() read a row's text, the resource id of its signal icon, and the LE scanner's
 * registered callbacks.
 */
package com.fenvara.antilost.ui.fragment;

import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.fenvara.antilost.R;
import com.fenvara.antilost.TestSupport;
import com.fenvara.antilost.ble.BleEventsTest;
import com.fenvara.antilost.ble.BleService;
import com.fenvara.antilost.ble.FakeTag;
import com.fenvara.antilost.databinding.FragmentDeviceBinding;
import com.fenvara.antilost.db.sharepreference.SettingSP;
import com.fenvara.antilost.ui.activity.MainActivity;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import static com.fenvara.antilost.ble.BleEventsTest.noLocation;
import static com.fenvara.antilost.ble.BleEventsTest.ringing;
import static com.fenvara.antilost.ble.FakeTag.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 to J12: the Device tab's scan, connect, find, silence and delete, with a FakeTag. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {
    @After
    public void tearDown() throws Exception {
        // Resets shared getInstance() state, including the saved device list, after each test.
        TestSupport.resetSingletons();
    }

    private static FragmentDeviceBinding binding(MainActivity main) {
        // Valid only while the Device tab is the one shown in the content container.
        DeviceFragment fragment = (DeviceFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        return (FragmentDeviceBinding) fragment.getBinding();
    }

    private static View row(MainActivity main, int position) {
        FragmentDeviceBinding b = binding(main);
        // Layout is forced here, so that a row read just after a data change reflects that change.
        b.swipeListView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        b.swipeListView.layout(0, 0, 320, 470);
        return b.swipeListView.getChildAt(position);
    }

    private static String status(MainActivity main, int position) {
        return ((TextView) row(main, position).findViewById(R.id.tv_status)).getText().toString();
    }

    private static boolean scanning() {
        // Scanning means the shadow LE scanner holds at least one scan callback.
        return !shadowOf(FakeTag.adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }

    @Test
    public void scanAddsOnlyQualifiedTagsForThirtySeconds() {
        FakeTag.preparePhone();
        MainActivity main = FakeTag.startMain();
        FragmentDeviceBinding b = binding(main);
        // Tapping scan starts a scan and switches the icon to add_h.
        b.ivScan.performClick();
        assertTrue(scanning());
        assertEquals(R.mipmap.add_h, shadowOf(b.ivScan.getDrawable()).getCreatedFromResId());
        // Of three advertising tags, only the one named iTag with true as its third argument is
        // listed; the tags named Phone and mytag are left out.
        new FakeTag("C0:00:00:00:00:01", "Phone", true).advertise();
        new FakeTag("C0:00:00:00:00:02", "mytag", false).advertise();
        new FakeTag("C0:00:00:00:00:03", "iTag", true).advertise();
        assertEquals(1, main.getDeviceList().size());
        assertEquals("iTag", ((TextView) row(main, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(main.getString(R.string.disconnection), status(main, 0));

        // The scan stops by itself after 30 s and the icon goes back to add_n. A pull to refresh
        // starts it again within 2 s, and tapping scan while it runs stops it.
        idle(30000);
        assertFalse(scanning());
        assertEquals(R.mipmap.add_n, shadowOf(b.ivScan.getDrawable()).getCreatedFromResId());
        b.smartRefreshHealth.autoRefresh();
        idle(2000);
        assertTrue(scanning());
        b.ivScan.performClick();
        assertFalse(scanning());
    }

    @Test
    public void aPullThatStartsNoScanClosesTheRefreshHeader() {
        FakeTag.preparePhone();
        MainActivity main = FakeTag.startMain();
        FragmentDeviceBinding b = binding(main);
        // The service is away (its connection dropped) when the list is pulled.
        main.mServiceConnection.onServiceDisconnected(null);
        ((DeviceFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_content)).setService(null);
        // With no service, the pull starts no scan, and the header must still return to
        // RefreshState.None.
        b.smartRefreshHealth.autoRefresh();
        idle(3000);
        assertFalse(scanning());
        assertEquals(RefreshState.None, b.smartRefreshHealth.getState());
    }

    @Test
    public void tappingAFoundTagConnectsSavesAndNotifies() {
        BleService service = FakeTag.preparePhone();
        MainActivity main = FakeTag.startMain();
        binding(main).ivScan.performClick();
        FakeTag tag = new FakeTag("C0:00:00:00:00:04", "iTag", true);
        tag.advertise();
        // Tapping a found row's status connects to the tag: the row shows connecting, then
        // connected once the tag accepts.
        row(main, 0).findViewById(R.id.tv_status).performClick();
        assertEquals(main.getString(R.string.connecting), status(main, 0));
        tag.acceptConnection();
        assertEquals(main.getString(R.string.connected), status(main, 0));
        // On connection, the service holds status 2, the tag is saved to SettingSP, the tag
        // receives the checked command, and a notification names the device.
        assertEquals(2, service.getBleDeviceList().get(0).getStatus());
        assertEquals(tag.address, SettingSP.getInstance().getDeviceList().get(0).getDevice_address());
        assertEquals("5A510301", tag.lastWritten());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the latest notification is checked, since earlier ones may come from the service.
        assertEquals(main.getString(R.string.device) + " iTag " + main.getString(R.string.conned),
                shadowOf(notifications).getAllNotifications().get(shadowOf(notifications).getAllNotifications().size() - 1)
                        .extras.getString("android.text"));
    }

    @Test
    public void tappingAConnectedTagFindsItUntilTappedAgain() {
        FakeTag.preparePhone();
        MainActivity main = FakeTag.startMain();
        FakeTag tag = new FakeTag("C0:00:00:00:00:05", "iTag", true);
        tag.pair(main);
        // A tap on a connected row shows a loading dialog and writes the find command; after
        // idling, the dialog closes and the row shows device_find.
        row(main, 0).findViewById(R.id.tv_status).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("5A510201", tag.lastWritten());
        idle(0);
        assertFalse(loading.isShowing());
        assertEquals(main.getString(R.string.device_find), status(main, 0));

        // A second tap writes the stop command, and the row goes back to connected.
        row(main, 0).findViewById(R.id.tv_status).performClick();
        assertEquals("5A510200", tag.lastWritten());
        idle(0);
        assertEquals(main.getString(R.string.connected), status(main, 0));

        // With writes failing, the loading dialog still closes and the row stays connected instead
        // of showing device_find.
        tag.failWrites();
        row(main, 0).findViewById(R.id.tv_status).performClick();
        loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        idle(0);
        assertFalse(loading.isShowing());
        assertEquals(main.getString(R.string.connected), status(main, 0));
    }

    @Test
    public void tappingAnAlarmingRowSilencesIt() {
        FakeTag.preparePhone();
        MainActivity main = FakeTag.startMain();
        FakeTag tag = new FakeTag("C0:00:00:00:00:06", "iTag", true);
        tag.pair(main);
        // A double press sets the row to double_alarm and starts ringing; clicking the row
        // silences it and shows connected.
        tag.doublePress();
        assertEquals(main.getString(R.string.double_alarm), status(main, 0));
        assertTrue(ringing());
        binding(main).swipeListView.performItemClick(row(main, 0), 0, 0);
        assertFalse(ringing());
        assertEquals(main.getString(R.string.connected), status(main, 0));

        // Out of range with no location available, the row shows dis_alarm and rings after 3 s;
        // clicking silences it and shows disconnection.
        noLocation();
        tag.goOutOfRange();
        idle(3000);
        assertEquals(main.getString(R.string.dis_alarm), status(main, 0));
        assertTrue(ringing());
        binding(main).swipeListView.performItemClick(row(main, 0), 0, 0);
        assertFalse(ringing());
        assertEquals(main.getString(R.string.disconnection), status(main, 0));
    }

    @Test
    public void swipingARowOpenAndTappingDeleteRemovesTheTag() {
        BleService service = FakeTag.preparePhone();
        MainActivity main = FakeTag.startMain();
        FakeTag tag = new FakeTag("C0:00:00:00:00:07", "iTag", true);
        tag.pair(main);
        ViewGroup row = (ViewGroup) row(main, 0);
        // Touches run along the row's vertical middle.
        int y = row.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        SwipeMenuListView list = binding(main).swipeListView;
        // A leftward drag from x 300 to x 100 over 150 ms opens the row's swipe menu, seen as a
        // positive scrollX.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, y, 0));
        assertTrue(row.getScrollX() > 0);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        idle(3000);
        assertTrue(main.getDeviceList().isEmpty());
        assertTrue(service.getBleDeviceList().isEmpty());
        assertTrue(SettingSP.getInstance().getDeviceList().isEmpty());
        for (BluetoothGatt gatt : shadowOf(tag.device()).getBluetoothGatts()) {
            assertTrue(shadowOf(gatt).isClosed());
        }
        assertEquals(0, list.getCount());
    }

    @Test
    public void rssiReadingsChangeTheSignalBars() {
        FakeTag.preparePhone();
        MainActivity main = FakeTag.startMain();
        FakeTag tag = new FakeTag("C0:00:00:00:00:08", "iTag", true);
        tag.pair(main);
        // The pairing RSSI shows four bars; after setRssi(-65) and 30 s of idling, the row shows
        // rssi_2.
        assertEquals(R.mipmap.device_rssi_4, bars(main));
        tag.setRssi(-65);
        idle(30000);
        assertEquals(R.mipmap.device_rssi_2, bars(main));
    }

    private static int bars(MainActivity main) {
        return shadowOf(((ImageView) row(main, 0).findViewById(R.id.iv_rssi)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theServicesEventsWhileItIsUnboundAreSafe() {
        // The service holds a saved tag that the activity's list does not.
        FakeTag unlisted = new FakeTag("C0:00:00:00:00:0B", "iTag", true);
        // The tag is saved before preparePhone so that the service picks it up; the saved list is
        // then emptied so the activity starts without it.
        SettingSP.getInstance().setDeviceList(Collections.singletonList(BleEventsTest.saved(unlisted.address)));
        BleService service = FakeTag.preparePhone();
        SettingSP.getInstance().setDeviceList(new ArrayList<>());
        MainActivity main = FakeTag.startMain();
        FakeTag tag = new FakeTag("C0:00:00:00:00:0A", "iTag", true);
        tag.pair(main);
        // Each event comes just after the activity lost its connection to the service; the
        // activity binds again meanwhile.
        main.mServiceConnection.onServiceDisconnected(null);
        // The events are a 133 failure with its retry after 1 s, a scan started with a null
        // callback plus an advertisement, and the unlisted tag connecting.
        tag.fail133();
        idle(1000);
        main.mServiceConnection.onServiceDisconnected(null);
        service.scanLeDevice(true, null);
        tag.advertise();
        main.mServiceConnection.onServiceDisconnected(null);
        unlisted.acceptConnection();
        idle(0);
        // After all of this, the activity holds the same service instance again, and none of the
        // events threw.
        assertSame(service, main.mService);
    }

    @Test
    public void status133ClosesTheLinkAndReconnects() {
        FakeTag.preparePhone();
        MainActivity main = FakeTag.startMain();
        binding(main).ivScan.performClick();
        FakeTag tag = new FakeTag("C0:00:00:00:00:09", "iTag", true);
        tag.advertise();
        row(main, 0).findViewById(R.id.tv_status).performClick();
        // The first GATT is kept, so the test can check that the 133 failure closes it and that
        // the retry 1 s later uses a new one, which then connects.
        BluetoothGatt first = tag.gatt();
        tag.fail133();
        assertTrue(shadowOf(first).isClosed());
        idle(1000);
        assertNotSame(first, tag.gatt());
        tag.acceptConnection();
        assertEquals(main.getString(R.string.connected), status(main, 0));
    }
}
