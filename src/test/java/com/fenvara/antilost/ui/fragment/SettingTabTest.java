/*
 * Robolectric tests of the Settings tab open MainActivity, switch to the tab through the bottom
 * bar and work its rows and switches through the fragment binding, checking popups, dialogs and
 * SettingSP values. Where a tag is needed, a paired FakeTag on a connected Wi-Fi network is
 * dropped out of range or double-pressed to see whether the phone rings or records. The recording
 * tests create files in MediaRecorderUtil.DIR_AUDIO_RECORDER, shadow MediaPlayer to capture each
 * created player with a 5000 ms duration, then play, stop and swipe-delete rows of a
 * SwipeListView. tearDown restores the default time zone, empties the recordings folder and resets
 * singletons.
 */
package com.fenvara.antilost.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvara.antilost.R;
import com.fenvara.antilost.TestSupport;
import com.fenvara.antilost.ble.FakeTag;
import com.fenvara.antilost.databinding.ActivityMainBinding;
import com.fenvara.antilost.databinding.FragmentSettingBinding;
import com.fenvara.antilost.db.sharepreference.SettingSP;
import com.fenvara.antilost.domain.device.BleDevice;
import com.fenvara.antilost.ui.activity.MainActivity;
import com.fenvara.antilost.ui.view.SwipeListView;
import com.fenvara.antilost.ui.view.SwitchButton;
import com.fenvara.antilost.util.AlarmJudgeTest;
import com.fenvara.antilost.util.permission.PermissionInfo;
import com.fenvara.antilost.util.permission.PermissionUtil;
import com.fenvara.antilost.util.record.MediaRecorderUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static com.fenvara.antilost.ble.BleEventsTest.noLocation;
import static com.fenvara.antilost.ble.BleEventsTest.ringing;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenvara.antilost.ble.FakeTag.idle;
import static org.robolectric.Shadows.shadowOf;

/** J18 to J22 and J26: the Settings tab, with a FakeTag where a tag's events are needed. */
@RunWith(RobolectricTestRunner.class)
public class SettingTabTest {
    /**
     * Captured when the test instance is built; JUnit builds a new instance for each test, so each
     * test gets back the zone it started with.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        // The recordings folder is kept by a static field, so it outlives each test's files.
        for (File recording : new File(MediaRecorderUtil.DIR_AUDIO_RECORDER).listFiles()) {
            // Leftover files would add rows to the next test's recordings list and break its
            // counts and order.
            recording.delete();
        }
        TestSupport.resetSingletons();
    }

    private static PopupWindow latestPopup() {
        // Returns null when no popup has been shown yet, which the quiet-window test asserts
        // before its first click.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void grantMicrophoneAndFiles() {
        // The record-switch test later denies RECORD_AUDIO again to reach the refusal path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static SettingFragment showSettings(MainActivity main) {
        ((ActivityMainBinding) main.getBinding()).bnvHomeBottomBar.setSelectedItemId(R.id.tab_setting);
        // As in the Map tab tests, the fragment is looked up only after idle(0) has let the tab
        // switch take effect.
        idle(0);
        return (SettingFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** Opens the Settings tab as a user would, with the microphone and files granted. */
    private static SettingFragment openSettings() {
        grantMicrophoneAndFiles();
        // Set before the activity is built, so the value is already stored when the activity
        // starts.
        SettingSP.getInstance().setBackgroundLocation(true);
        return showSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void versionAndPolicyPages() {
        FragmentSettingBinding binding = openSettings().getBinding();
        assertEquals("V1.3.4", binding.ivVersion.getText().toString());
        // Each row opens a full-page popup closed by its back button; latestPopup is read after
        // each click so the second pass checks the new page, not the first one.
        for (View row : new View[]{binding.relPpy, binding.relUserAgreement}) {
            row.performClick();
            PopupWindow page = latestPopup();
            assertTrue(page.isShowing());
            page.getContentView().findViewById(R.id.iv_back).performClick();
            assertFalse(page.isShowing());
        }
    }

    @Test
    public void doNotDisturbSwitchAndTimePicker() {
        FragmentSettingBinding binding = openSettings().getBinding();
        assertTrue(binding.tbSleep.isChecked());
        // With a fresh SettingSP the quiet window starts on and spans 23:00 to 07:00.
        assertEquals("23:00-07:00", binding.tvSleep.getText().toString());
        assertNull(latestPopup());

        binding.relSleep.performClick();
        PopupWindow picker = latestPopup();
        assertTrue(picker.isShowing());
        int[] ids = {R.id.np_start_hour, R.id.np_start_minute, R.id.np_end_hour, R.id.np_end_minute};
        // Hour and minute values are shown zero-padded, so 22, 5, 6, 30 become "22:05-06:30" and
        // are stored as the four separate fields.
        int[] values = {22, 5, 6, 30};
        for (int i = 0; i < ids.length; i++) {
            ((NumberPicker) picker.getContentView().findViewById(ids[i])).setValue(values[i]);
        }
        picker.getContentView().findViewById(R.id.tv_modify).performClick();
        assertFalse(picker.isShowing());
        assertEquals("22:05-06:30", binding.tvSleep.getText().toString());
        SettingSP sp = SettingSP.getInstance();
        assertArrayEquals(values, new int[]{sp.getSleepTimeStartHour(), sp.getSleepTimeStartMinute(),
                sp.getSleepTimeEndHour(), sp.getSleepTimeEndMinute()});

        // Switching the quiet window off leaves the picker closed; switching it back on stores
        // true and opens the same picker again.
        binding.tbSleep.performClick();
        assertFalse(sp.getSleepSwitch());
        assertFalse(picker.isShowing());
        binding.tbSleep.performClick();
        assertTrue(sp.getSleepSwitch());
        assertTrue(picker.isShowing());
    }

    @Test
    public void switchesKeepTheirSavedStateAcrossTabs() {
        SettingFragment setting = openSettings();
        setting.getBinding().tbWifi.performClick();
        setting.getBinding().tbSleep.performClick();
        assertTrue(SettingSP.getInstance().getWifiSwitch());
        assertFalse(SettingSP.getInstance().getSleepSwitch());
        ((ActivityMainBinding) setting.getMainActivity().getBinding()).bnvHomeBottomBar.setSelectedItemId(R.id.tab_device);
        idle(0);
        // The old fragment reference is still used after coming back, so this relies on the tab
        // keeping the same SettingFragment and its binding showing the stored switch values.
        showSettings(setting.getMainActivity());
        assertTrue(setting.getBinding().tbWifi.isChecked());
        assertFalse(setting.getBinding().tbSleep.isChecked());
        setting.getBinding().tbWifi.performClick();
        assertFalse(SettingSP.getInstance().getWifiSwitch());
    }

    @Test
    public void recordSwitchAsksForTheMicrophone() {
        SettingFragment setting = openSettings();
        SwitchButton record = setting.getBinding().tbRecord;
        // With the microphone granted the switch simply toggles the stored value on and off.
        record.performClick();
        assertTrue(SettingSP.getInstance().getDoubleRecord());
        record.performClick();
        assertFalse(SettingSP.getInstance().getDoubleRecord());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Once the microphone is denied, turning the switch on is refused: it stays off, nothing
        // is stored, a dialog shows and the activity records exactly one permission row with the
        // record request code.
        record.performClick();
        assertFalse(record.isChecked());
        assertFalse(SettingSP.getInstance().getDoubleRecord());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        List<PermissionInfo> rows = setting.getMainActivity().getPermissionInfoList();
        assertEquals(1, rows.size());
        assertEquals(PermissionUtil.PERMISSION_RECORD, rows.get(0).getPermission_request_code());
    }

    /** A phone with a paired tag, on a connected network, showing the Settings tab. */
    private static SettingFragment settingsWithTag(FakeTag tag) {
        FakeTag.preparePhone();
        MainActivity main = FakeTag.startMain();
        tag.pair(main);
        noLocation();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is needed for the Wi-Fi switch to take effect in the
        // disconnect tests.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return showSettings(main);
    }

    /** The tag drops out past the grace period, then comes back; true if the phone rang meanwhile. */
    private static boolean disconnectRings(FakeTag tag, MainActivity main) {
        tag.goOutOfRange();
        idle(3000);
        // After 3000 ms the status must match the ring state: alarm status when ringing, plain
        // disconnected otherwise.
        boolean rang = ringing();
        assertEquals(rang ? BleDevice.DEVICE_DISCONNECT_ALARM : BleDevice.DEVICE_DISCONNECTED, main.getDeviceList().get(0).getStatus());
        // A further 30000 ms passes before the tag reconnects; reconnecting must restore the
        // connected status and stop any ringing, so the next call starts from a clean state.
        idle(30000);
        tag.acceptConnection();
        assertEquals(BleDevice.DEVICE_CONNECTED, main.getDeviceList().get(0).getStatus());
        assertFalse(ringing());
        return rang;
    }

    @Test
    public void wifiSwitchAndQuietWindowKeepADisconnectSilent() {
        FakeTag tag = new FakeTag("C0:00:00:00:08:01", "iTag", true);
        SettingFragment setting = settingsWithTag(tag);
        MainActivity main = setting.getMainActivity();
        FragmentSettingBinding binding = setting.getBinding();
        binding.tbWifi.performClick();
        // With the Wi-Fi switch on while on Wi-Fi, a disconnect stays silent; the second click
        // turns it off again before the quiet-window check.
        assertFalse(disconnectRings(tag, main));
        binding.tbWifi.performClick();

        // The clock is set to 02:00, inside the 23:00-07:00 window.
        AlarmJudgeTest.clockAt(2, 0);
        // This click turns the quiet window on and opens its picker, which is confirmed unchanged,
        // so the disconnect at 02:00 stays silent; turning it off again makes the next disconnect
        // ring.
        binding.tbSleep.performClick();
        latestPopup().getContentView().findViewById(R.id.tv_modify).performClick();
        assertEquals("23:00-07:00", binding.tvSleep.getText().toString());
        assertFalse(disconnectRings(tag, main));
        binding.tbSleep.performClick();
        assertTrue(disconnectRings(tag, main));
    }

    @Test
    public void doublePressRecordsWhileTheRecordSwitchIsOn() {
        FakeTag tag = new FakeTag("C0:00:00:00:08:02", "iTag", true);
        SettingFragment setting = settingsWithTag(tag);
        grantMicrophoneAndFiles();
        setting.getBinding().tbRecord.performClick();
        // With the record switch on, the first double press starts recording an .amr file in the
        // recordings folder without ringing or changing the tag's connected status.
        tag.doublePress();
        MediaRecorder recorder = MediaRecorderUtil.mMediaRecorder;
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        File output = new File(shadowOf(recorder).getOutputPath());
        assertEquals(new File(MediaRecorderUtil.DIR_AUDIO_RECORDER), output.getParentFile());
        assertTrue(output.getName().endsWith(".amr"));
        assertFalse(ringing());
        assertEquals(BleDevice.DEVICE_CONNECTED, setting.getMainActivity().getDeviceList().get(0).getStatus());

        // The second double press stops the recording, releases the recorder and clears the static
        // field, so a later press would start afresh.
        tag.doublePress();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertNull(MediaRecorderUtil.mMediaRecorder);
        assertFalse(ringing());
    }

    @Test
    public void recordingsListPlaysAndDeletes() throws Exception {
        String dir = MediaRecorderUtil.DIR_AUDIO_RECORDER;
        String[] names = {"b.amr", "a.amr", "c.amr"};
        long[] times = {2000000000000L, 1000000000000L, 3000000000000L};
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            f.createNewFile();
            f.setLastModified(times[i]);
        }
        // A non-.amr file in the same folder must not appear as a row, so three rows are expected.
        new File(dir, "note.txt").createNewFile();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        FragmentSettingBinding binding = openSettings().getBinding();
        binding.relRecord.performClick();
        idle(0);
        SwipeListView list = latestPopup().getContentView().findViewById(R.id.list);
        assertEquals(3, list.getChildCount());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int row = 0; row < 3; row++) {
            String title = ((TextView) list.getChildAt(row).findViewById(R.id.date_title)).getText().toString();
            // Rows run oldest first, so with times b=2e12, a=1e12, c=3e12 the rows are a, b, c;
            // index {1, 0, 2} maps each row back to its file's time, formatted in the default
            // zone.
            assertEquals(format.format(new Date(times[new int[]{1, 0, 2}[row]])), title);
        }

        // Row 1 is b.amr; its play button starts a player on that file and a second press stops
        // it.
        list.getChildAt(1).findViewById(R.id.state_tv).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals(DataSource.toDataSource(dir + File.separator + "b.amr"), player[0].getDataSource());
        idle(0);
        list.getChildAt(1).findViewById(R.id.state_tv).performClick();
        assertEquals(ShadowMediaPlayer.State.STOPPED, player[0].getState());

        // A leftward drag of 150 pixels scrolls row 0 open by exactly 150 to show its delete
        // button, which removes a.amr.
        swipe(list, 0, -150);
        assertEquals(150, list.getChildAt(0).getScrollX());
        list.getChildAt(0).findViewById(R.id.item_right).performClick();
        assertFalse(new File(dir, "a.amr").exists());
        idle(0);
        assertEquals(2, list.getChildCount());
        // After the first delete, row 1 is c.amr; a rightward drag of 200 pixels deletes it
        // without any button press, leaving only b.amr.
        swipe(list, 1, 200);
        assertFalse(new File(dir, "c.amr").exists());
        idle(0);
        assertEquals(1, list.getChildCount());
        assertTrue(new File(dir, "b.amr").exists());
    }

    @Test
    public void deletingThePlayingRecordingOrOneAboveItKeepsThePlayState() throws Exception {
        String dir = MediaRecorderUtil.DIR_AUDIO_RECORDER;
        for (int i = 1; i <= 3; i++) {
            File f = new File(dir, i + ".amr");
            f.createNewFile();
            // Files 1, 2 and 3 get times 1e12, 2e12 and 3e12, so the rows appear in the order
            // 1.amr, 2.amr, 3.amr.
            f.setLastModified(i * 1000000000000L);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        openSettings().getBinding().relRecord.performClick();
        idle(0);
        SwipeListView list = latestPopup().getContentView().findViewById(R.id.list);
        // The last row plays, the first is deleted, then the playback ends.
        list.getChildAt(2).findViewById(R.id.state_tv).performClick();
        list.getChildAt(0).findViewById(R.id.item_right).performClick();
        idle(0);
        player[0].invokeCompletionListener();
        idle(0);
        // After row 0 is deleted the playing 3.amr moves to row 1, and when playback completes it
        // is that row whose button returns to the play icon.
        assertEquals(R.mipmap.record_play, shadowOf(list.getChildAt(1).findViewById(R.id.state_tv).getBackground()).getCreatedFromResId());
        // The last row plays and is swiped away; then the one left plays.
        list.getChildAt(1).findViewById(R.id.state_tv).performClick();
        idle(0);
        // Swiping away the playing row stops the player; the remaining 2.amr then plays from row 0
        // with its own file as the source.
        swipe(list, 1, 200);
        idle(0);
        assertEquals(ShadowMediaPlayer.State.STOPPED, player[0].getState());
        list.getChildAt(0).findViewById(R.id.state_tv).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals(DataSource.toDataSource(dir + File.separator + "2.amr"), player[0].getDataSource());
    }

    /** Drags a row of the list sideways by dx pixels and lets go. */
    private static void swipe(SwipeListView list, int row, int dx) {
        // A negative dx drags left and a positive dx drags right; the drag goes half way, then the
        // full distance, with events 10 ms apart, all at the row's vertical middle.
        View view = list.getChildAt(row);
        float y = view.getTop() + view.getHeight() / 2f;
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x + dx, y, 0));
    }
}
