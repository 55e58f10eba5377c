package com.fenvara.antilost.ui.fragment;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvara.antilost.R;
import com.fenvara.antilost.TestSupport;
import com.fenvara.antilost.databinding.ActivityMainBinding;
import com.fenvara.antilost.databinding.FragmentSettingBinding;
import com.fenvara.antilost.db.sharepreference.SettingSP;
import com.fenvara.antilost.ui.activity.MainActivity;
import com.fenvara.antilost.ui.view.SwipeListView;
import com.fenvara.antilost.ui.view.SwitchButton;
import com.fenvara.antilost.util.permission.PermissionInfo;
import com.fenvara.antilost.util.permission.PermissionUtil;
import com.fenvara.antilost.util.record.MediaRecorderUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 to J22: the Settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingTabTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens the Settings tab as a user would, with every runtime permission granted. */
    private static SettingFragment openSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingSP.getInstance().setBackgroundLocation(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ActivityMainBinding) main.getBinding()).bnvHomeBottomBar.setSelectedItemId(R.id.tab_setting);
        idle(0);
        return (SettingFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    @Test
    public void versionAndPolicyPages() {
        FragmentSettingBinding binding = openSettings().getBinding();
        assertEquals("V1.3.4", binding.ivVersion.getText().toString());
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
        assertEquals("23:00-07:00", binding.tvSleep.getText().toString());
        assertNull(latestPopup());

        binding.relSleep.performClick();
        PopupWindow picker = latestPopup();
        assertTrue(picker.isShowing());
        int[] ids = {R.id.np_start_hour, R.id.np_start_minute, R.id.np_end_hour, R.id.np_end_minute};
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
        BottomNavigationView tabs = ((ActivityMainBinding) setting.getMainActivity().getBinding()).bnvHomeBottomBar;
        tabs.setSelectedItemId(R.id.tab_device);
        idle(0);
        tabs.setSelectedItemId(R.id.tab_setting);
        idle(0);
        assertTrue(setting.getBinding().tbWifi.isChecked());
        assertFalse(setting.getBinding().tbSleep.isChecked());
        setting.getBinding().tbWifi.performClick();
        assertFalse(SettingSP.getInstance().getWifiSwitch());
    }

    @Test
    public void recordSwitchAsksForTheMicrophone() {
        SettingFragment setting = openSettings();
        SwitchButton record = setting.getBinding().tbRecord;
        record.performClick();
        assertTrue(SettingSP.getInstance().getDoubleRecord());
        record.performClick();
        assertFalse(SettingSP.getInstance().getDoubleRecord());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        record.performClick();
        assertFalse(record.isChecked());
        assertFalse(SettingSP.getInstance().getDoubleRecord());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        List<PermissionInfo> rows = setting.getMainActivity().getPermissionInfoList();
        assertEquals(1, rows.size());
        assertEquals(PermissionUtil.PERMISSION_RECORD, rows.get(0).getPermission_request_code());
    }

    @Test
    public void recordingsListPlaysAndDeletes() throws Exception {
        String dir = MediaRecorderUtil.DIR_AUTIO_RECODER;
        String[] names = {"b.amr", "a.amr", "c.amr"};
        long[] times = {2000000000000L, 1000000000000L, 3000000000000L};
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            f.createNewFile();
            f.setLastModified(times[i]);
        }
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
            assertEquals(format.format(new Date(times[new int[]{1, 0, 2}[row]])), title);
        }

        list.getChildAt(1).findViewById(R.id.state_tv).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals(DataSource.toDataSource(dir + File.separator + "b.amr"), player[0].getDataSource());
        idle(0);
        list.getChildAt(1).findViewById(R.id.state_tv).performClick();
        assertEquals(ShadowMediaPlayer.State.STOPPED, player[0].getState());

        swipe(list, 0, -150);
        assertEquals(150, list.getChildAt(0).getScrollX());
        list.getChildAt(0).findViewById(R.id.item_right).performClick();
        assertFalse(new File(dir, "a.amr").exists());
        idle(0);
        assertEquals(2, list.getChildCount());
        swipe(list, 1, 200);
        assertFalse(new File(dir, "c.amr").exists());
        idle(0);
        assertEquals(1, list.getChildCount());
        assertTrue(new File(dir, "b.amr").exists());
    }

    /** Drags a row of the list sideways by dx pixels and lets go. */
    private static void swipe(SwipeListView list, int row, int dx) {
        View view = list.getChildAt(row);
        float y = view.getTop() + view.getHeight() / 2f;
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x + dx, y, 0));
    }
}
