package com.fenvara.antilost.ui.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvara.antilost.R;
import com.fenvara.antilost.TestSupport;
import com.fenvara.antilost.ble.BleService;
import com.fenvara.antilost.ble.FakeTag;
import com.fenvara.antilost.databinding.FragmentDeviceBinding;
import com.fenvara.antilost.db.sharepreference.SettingSP;
import com.fenvara.antilost.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.fenvara.antilost.ble.FakeTag.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 to J12: the Device tab's scan, connect, find, silence and delete, with a FakeTag. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    private static FragmentDeviceBinding binding(MainActivity main) {
        DeviceFragment fragment = (DeviceFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        return (FragmentDeviceBinding) fragment.getBinding();
    }

    private static View row(MainActivity main, int position) {
        FragmentDeviceBinding b = binding(main);
        b.swipeListView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        b.swipeListView.layout(0, 0, 320, 470);
        return b.swipeListView.getChildAt(position);
    }

    private static String status(MainActivity main, int position) {
        return ((TextView) row(main, position).findViewById(R.id.tv_status)).getText().toString();
    }

    private static boolean scanning() {
        return !shadowOf(FakeTag.adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }

    @Test
    public void scanAddsOnlyQualifiedTagsForThirtySeconds() {
        FakeTag.preparePhone();
        MainActivity main = FakeTag.startMain();
        FragmentDeviceBinding b = binding(main);
        b.ivScan.performClick();
        assertTrue(scanning());
        assertEquals(R.mipmap.add_h, shadowOf(b.ivScan.getDrawable()).getCreatedFromResId());
        new FakeTag("C0:00:00:00:00:01", "Phone", true).advertise();
        new FakeTag("C0:00:00:00:00:02", "mytag", false).advertise();
        new FakeTag("C0:00:00:00:00:03", "iTag", true).advertise();
        assertEquals(1, main.getDeviceList().size());
        assertEquals("iTag", ((TextView) row(main, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(main.getString(R.string.disconnection), status(main, 0));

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
    public void tappingAFoundTagConnectsSavesAndNotifies() {
        BleService service = FakeTag.preparePhone();
        MainActivity main = FakeTag.startMain();
        binding(main).ivScan.performClick();
        FakeTag tag = new FakeTag("C0:00:00:00:00:04", "iTag", true);
        tag.advertise();
        row(main, 0).findViewById(R.id.tv_status).performClick();
        assertEquals(main.getString(R.string.connecting), status(main, 0));
        tag.acceptConnection();
        assertEquals(main.getString(R.string.connected), status(main, 0));
        assertEquals(2, service.getBleDeviceList().get(0).getStatus());
        assertEquals(tag.address, SettingSP.getInstance().getDeviceList().get(0).getDevice_address());
        assertEquals("5A510301", tag.lastWritten());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(main.getString(R.string.device) + " iTag " + main.getString(R.string.conned),
                shadowOf(notifications).getAllNotifications().get(shadowOf(notifications).getAllNotifications().size() - 1)
                        .extras.getString("android.text"));
    }
}
