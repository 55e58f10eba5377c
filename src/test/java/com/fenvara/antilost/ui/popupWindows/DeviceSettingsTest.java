/*
 * Robolectric tests for the settings popup that each connected tag opens from the main screen's
 * list, driven by simulated tags (FakeTag). Each test pairs a tag through the main activity, opens
 * its page, and acts on the page's views. It then checks the visible state and the value kept in
 * three places: the activity's device list, the service's device list and the SettingSP saved
 * list. A custom SoundPool shadow lets the ring preview's plays and stops be checked. The tests
 * call idle(0) between an action and any check that depends on the tag's reply or on a finished
 * image load.
 */
package com.fenvara.antilost.ui.popupWindows;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.request.Request;
import com.fenvara.antilost.R;
import com.fenvara.antilost.TestSupport;
import com.fenvara.antilost.ble.BleService;
import com.fenvara.antilost.ble.FakeTag;
import com.fenvara.antilost.db.sharepreference.SettingSP;
import com.fenvara.antilost.domain.device.BleDevice;
import com.fenvara.antilost.ui.activity.MainActivity;
import com.fenvara.antilost.ui.view.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.fenvara.antilost.ble.FakeTag.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: a connected tag's settings page (name, icon, disconnect-alarm switch, ring), with FakeTags. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSettingsTest.ShadowRingPool.class)
public class DeviceSettingsTest {
    /**
     * Both tags advertise the same name, so the tests tell them apart by their row position in the
     * list, not by name.
     */
    private final FakeTag tagA = new FakeTag("C0:00:00:00:00:0A", "iTag", true);
    private final FakeTag tagB = new FakeTag("C0:00:00:00:00:0B", "iTag", true);
    /**
     * The service handed back by FakeTag.preparePhone(); the tests read its device list to check
     * what the service itself holds.
     */
    private BleService service;
    private MainActivity main;

    /** Sees the ring preview's sound pool and its stops (Robolectric's own shadow records plays only). */
    @Implements(SoundPool.class)
    public static class ShadowRingPool extends ShadowSoundPool {
        /**
         * Static, so a test can reach the ring preview's pool without a handle on it; load() sets
         * it to the pool that loaded most recently.
         */
        static ShadowRingPool last;
        /**
         * Static, so it outlives each test; setUp puts it back to zero.
         */
        static int stops;

        @Implementation
        protected int load(Context context, int resId, int priority) {
            // Recorded before delegating, so the test can later ask this pool wasResourcePlayed().
            last = this;
            return super.load(context, resId, priority);
        }

        @Implementation
        protected void stop(int streamId) {
            // Only counts the call and does not delegate, so the test can check how many times the
            // preview was stopped.
            stops++;
        }
    }

    @Before
    public void setUp() {
        // The phone is prepared and the permissions granted before the activity starts, so any
        // permission check the page makes finds camera and storage access already granted.
        service = FakeTag.preparePhone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = FakeTag.startMain();
        ShadowRingPool.stops = 0;
    }

    @After
    public void tearDown() throws Exception {
        // Singletons such as SettingSP would otherwise carry one test's devices and settings into
        // the next.
        TestSupport.resetSingletons();
    }

    private View row(int position) {
        ListView list = main.findViewById(R.id.swipe_listView);
        // With a null convertView the adapter builds a new row from current data, so this works
        // whether or not the list has been laid out, and each call reflects the latest state.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row's settings control; the page that opens, once the tag confirmed its switch. */
    private View openPage(int position) {
        row(position).findViewById(R.id.tv_setting).performClick();
        idle(0);
        // The latest popup window in the whole application is taken to be the settings page that
        // was just opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String prompt() {
        // The message dialog shows its text in tv_1, so this reads whatever the most recent dialog
        // says.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_1)).getText().toString();
    }

    private static String name(View page) {
        return ((TextView) page.findViewById(R.id.tv_name)).getText().toString();
    }

    private static boolean marked(ListView rings, int position) {
        // A ring row counts as chosen when its image view has a drawable; the other rows have
        // none.
        return ((ImageView) rings.getAdapter().getView(position, null, rings).findViewById(R.id.imageView)).getDrawable() != null;
    }

    private ListView openRings(View page) {
        page.findViewById(R.id.rel_ling).performClick();
        // The ring list is a second popup, so after this call getLatestPopupWindow() returns the
        // ring list and no longer the settings page.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ring_listView);
    }

    /** The model of Glide's request on the view, once it has loaded. */
    private static String glideModel(View view) throws InterruptedException {
        // Glide keeps its request on the view under this tag; the test reads the request from the
        // view rather than from the page.
        Request request = (Request) view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // Polls up to 200 times at 50 ms, about ten seconds in all, and calls idle between tries
        // so the load's main-thread callbacks can run.
        for (int i = 0; i < 200 && !request.isComplete(); i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(request.isComplete());
        // Keeps only the text between "[model=" and ", transcodeClass" in the request's
        // description. A resource model therefore comes out as its decimal id, which is why the
        // tests compare against String.valueOf(R.mipmap.device_icon).
        return request.toString().replaceAll(".*\\[model=(.*), transcodeClass.*", "$1");
    }

    @Test
    public void pageOpensOnlyForAConnectedTagAndShowsTheTagItWasOpenedFor() throws Exception {
        // tagB is paired first, so it takes row 0; tagA, found later by the scan, takes row 1 and
        // is not yet connected.
        tagB.pair(main);
        main.findViewById(R.id.iv_scan).performClick();
        tagA.advertise();
        row(1).findViewById(R.id.tv_setting).performClick();
        // Tapping settings on a tag that is not connected shows the not-connected prompt and opens
        // no popup.
        assertEquals(main.getString(R.string.device_not_conn), prompt());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        row(1).findViewById(R.id.tv_status).performClick();
        tagA.acceptConnection();
        // The fields are set directly on row 1's device, not through the page, so the page is
        // shown to read them from the device it was opened for.
        BleDevice a = main.getDeviceList().get(1);
        a.setAnother_name("Keys");
        a.setCustomize_icon(Uri.fromFile(new File("keys.png")).toString());
        a.setDisConnect_alarm(false);
        a.setAlarm_ling(3);
        View page = openPage(1);
        assertEquals("Keys", name(page));
        assertFalse(((SwitchButton) page.findViewById(R.id.tb_alarm)).isChecked());
        assertTrue(marked(openRings(page), 3));
        // Closes the ring list first, then the settings page, so the next openPage finds its own
        // popup as the latest one.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        page.findViewById(R.id.iv_back).performClick();

        page = openPage(0);
        assertEquals("iTag", name(page));
        // Row 0 has no custom icon, so Glide loads the default mipmap resource.
        assertEquals(String.valueOf(R.mipmap.device_icon), glideModel(page.findViewById(R.id.iv_icon)));
        assertTrue(((SwitchButton) page.findViewById(R.id.tb_alarm)).isChecked());
        ListView rings = openRings(page);
        // Row 0's ring was never set, so ring 0 is marked; row 1's choice of 3 does not carry
        // over.
        assertTrue(marked(rings, 0));
        assertFalse(marked(rings, 3));
    }

    @Test
    public void renameRefusesAnEmptyNameAndSavesTheAlias() {
        tagA.pair(main);
        View page = openPage(0);
        page.findViewById(R.id.tv_name).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText text = edit.findViewById(R.id.et_content);
        assertEquals("iTag", text.getText().toString());
        // A name of spaces only counts as empty: the page shows name_err and keeps the old name.
        text.setText("   ");
        edit.findViewById(R.id.tv_confirm).performClick();
        assertEquals(main.getString(R.string.name_err), prompt());
        assertEquals("iTag", name(page));

        // The second tap reuses the dialog and EditText found earlier, so this step expects the
        // page to show the same dialog again.
        page.findViewById(R.id.tv_name).performClick();
        text.setText("Keys");
        edit.findViewById(R.id.tv_confirm).performClick();
        assertEquals("Keys", name(page));
        // The new alias reaches the activity's list (as the name it shows), the service's list and
        // the saved list.
        assertEquals("Keys", main.getDeviceList().get(0).getDevice_finally_name());
        assertEquals("Keys", service.getBleDeviceList().get(0).getAnother_name());
        assertEquals("Keys", SettingSP.getInstance().getDeviceList().get(0).getAnother_name());
    }

    @Test
    public void iconIsTakenByTheCameraOrPickedAndRestored() throws Exception {
        tagA.pair(main);
        View page = openPage(0);
        ImageView icon = page.findViewById(R.id.iv_icon);
        icon.performClick();
        idle(0);
        // The icon tap opens a picture-source sheet, a DialogFragment tagged "theme", after idle
        // lets it attach.
        View sheet = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("theme")).getView();
        // The app's own default icon serves as the image that the camera and the picker return.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap-xhdpi/device_icon.png"));

        sheet.findViewById(R.id.tv_take_pictures).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.fenvara.antilost.picture.download", output.getAuthority());
        // Stands in for the camera: the PNG is written to the file behind the app's file-provider
        // Uri, in the external pictures folder under the Uri's last segment.
        Files.write(new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath(), png);
        // A camera result carries no data, since the photo is already at EXTRA_OUTPUT.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle(0);
        String taken = main.getDeviceList().get(0).getCustomize_icon();
        // The device now holds a file: Uri for a file of the same length as the written PNG; the
        // message shows the Uri if the check fails.
        assertTrue(taken, taken.startsWith("file:") && new File(Uri.parse(taken).getPath()).length() == png.length);
        assertEquals(taken, glideModel(icon));

        sheet.findViewById(R.id.tv_select_pictures).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File picked = new File(main.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), png);
        // Unlike the camera, the picker returns its choice as the result's data Uri.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle(0);
        assertEquals(Uri.fromFile(picked).toString(), glideModel(icon));
        assertEquals(Uri.fromFile(picked).toString(), SettingSP.getInstance().getDeviceList().get(0).getCustomize_icon());

        sheet.findViewById(R.id.tv_restore_pictures).performClick();
        // Restoring clears the custom icon to null, and the view falls back to the default mipmap.
        assertNull(main.getDeviceList().get(0).getCustomize_icon());
        assertEquals(String.valueOf(R.mipmap.device_icon), glideModel(icon));
    }

    @Test
    public void alarmSwitchKeepsItsStateOnlyWhenTheTagConfirms() {
        tagA.pair(main);
        SwitchButton alarm = openPage(0).findViewById(R.id.tb_alarm);
        assertTrue(alarm.isChecked());
        alarm.performClick();
        // Turning the switch off sends this command to the tag and shows a loading dialog until
        // the tag answers.
        assertEquals("5A510300", tagA.lastWritten());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        idle(0);
        // Once idle lets the confirmation arrive, the dialog closes, the switch stays off and the
        // off state is saved.
        assertFalse(loading.isShowing());
        assertFalse(alarm.isChecked());
        assertFalse(SettingSP.getInstance().getDeviceList().get(0).isDisConnect_alarm());

        tagA.failWrites();
        // With writes failing, the tap turns the switch on only until the failure arrives. After
        // idle it is off again, set_err is shown and the service still holds false.
        alarm.performClick();
        idle(0);
        assertFalse(alarm.isChecked());
        assertEquals(main.getString(R.string.set_err), prompt());
        assertFalse(service.getBleDeviceList().get(0).isDisConnect_alarm());

        main.mService = null;
        // Without a service the tap is refused at once, with no idle needed: the switch stays off
        // and ble_err is shown.
        alarm.performClick();
        assertFalse(alarm.isChecked());
        assertEquals(main.getString(R.string.ble_err), prompt());
    }

    @Test
    public void oldTagKeepsItsSwitchWhenTheSetWriteIsConfirmed() {
        // A tag built with false as its third argument goes through the same confirmed write and
        // ends with the switch off and saved.
        new FakeTag("C0:00:00:00:00:0C", "iTag", false).pair(main);
        SwitchButton alarm = openPage(0).findViewById(R.id.tb_alarm);
        assertTrue(alarm.isChecked());
        alarm.performClick();
        idle(0);
        assertFalse(alarm.isChecked());
        assertFalse(SettingSP.getInstance().getDeviceList().get(0).isDisConnect_alarm());
    }

    @Test
    public void ringListMarksPlaysAndKeepsTheChosenRing() {
        tagA.pair(main);
        View page = openPage(0);
        ListView rings = openRings(page);
        PopupWindow ringPage = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The list offers nine rings, and a new device starts with ring 0 marked.
        assertEquals(9, rings.getAdapter().getCount());
        assertTrue(marked(rings, 0));

        // Position and id are both 4; choosing a ring plays it as a preview, moves the mark, and
        // stores the choice in the service's list and the saved list.
        rings.performItemClick(rings.getAdapter().getView(4, null, rings), 4, 4);
        assertTrue(ShadowRingPool.last.wasResourcePlayed(R.raw.alarm4));
        assertTrue(marked(rings, 4));
        assertFalse(marked(rings, 0));
        assertEquals(4, service.getBleDeviceList().get(0).getAlarm_ling());
        assertEquals(4, SettingSP.getInstance().getDeviceList().get(0).getAlarm_ling());

        ringPage.getContentView().findViewById(R.id.iv_back).performClick();
        assertFalse(ringPage.isShowing());
        // Leaving the ring list closes it and stops the preview exactly once.
        assertEquals(1, ShadowRingPool.stops);
    }
}
