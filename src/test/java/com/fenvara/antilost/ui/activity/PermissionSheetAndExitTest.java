/*
 * Robolectric tests that drive MainActivity through its first-run background-location prompt, its
 * sheet of missing permissions and switches, and the exit it offers on the back key. Each test
 * first sets SettingSP, the shadow Bluetooth adapter, the GPS provider and granted permissions.
 * launch() then saves one connected tag and registers a BleService binder, so that the activity's
 * bind reaches that service instance. Sheet rows are acted on through open(). Runtime permission
 * requests are answered through answer(), which reads the pending request so that the results line
 * up with the names the activity actually asked for. After each test, TestSupport.resetSingletons
 * runs, since the tests write through shared getInstance() objects.
 */
package com.fenvara.antilost.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvara.antilost.R;
import com.fenvara.antilost.TestSupport;
import com.fenvara.antilost.ble.BleService;
import com.fenvara.antilost.databinding.ActivityMainBinding;
import com.fenvara.antilost.db.sharepreference.SettingSP;
import com.fenvara.antilost.domain.device.BleDevice;
import com.fenvara.antilost.util.permission.PermissionInfo;
import com.fenvara.antilost.util.permission.PermissionUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J5 to J7: the background-location prompt, the permission sheet and the exit from a tab. */
@RunWith(RobolectricTestRunner.class)
public class PermissionSheetAndExitTest {
    /**
     * The two Bluetooth runtime permissions, in the order the first sheet row (code 1001) requests
     * them; the second test checks the asked names against this array.
     */
    private static final String[] BLE = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * The Robolectric application; every shadow used below (package manager, system services,
     * started and bound services) is reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Runs after each test, because SettingSP.getInstance() and PermissionUtil.getInstance()
        // values written by one test would otherwise be seen by the next.
        TestSupport.resetSingletons();
    }

    /**
     * Sets the shadow adapter's enabled flag and the GPS provider flag; as the tests below show,
     * the sheet's Bluetooth row (2001) and location-switch row (2002) come and go with these two
     * flags.
     */
    private void switches(boolean bluetoothOn, boolean gpsOn) {
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(bluetoothOn);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
    }

    /** A phone with Bluetooth LE and a tag saved while connected; BleService binds as the system would. */
    private MainActivity launch() {
        // Declares Bluetooth LE support on the shadow package manager before the activity is set
        // up.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BleDevice tag = new BleDevice();
        tag.setDevice_address("AA:BB:CC:DD:EE:01");
        tag.setDevice_type_code(1);
        tag.setStatus(BleDevice.DEVICE_CONNECTED);
        tag.setDevice_rssi(-50);
        // Saves a single tag as connected with rssi -50; the first test checks that the activity
        // lists it as disconnected with rssi -1 instead, so the saved status is not carried into
        // the list.
        SettingSP.getInstance().setDeviceList(Collections.singletonList(tag));
        // Creates the service outside the activity and registers its binder for BleService's
        // component, so that when MainActivity binds BleService its ServiceConnection receives
        // this instance.
        BleService service = Robolectric.setupService(BleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), service.onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the activity posted during setup, such as showing the prompt or the sheet,
        // before the caller looks at dialogs.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Idles the main looper first, so that pending adapter changes reach the grid before its
     * children are read or counted.
     */
    private static GridView sheetGrid(Dialog sheet) {
        shadowOf(Looper.getMainLooper()).idle();
        return sheet.findViewById(R.id.permission_gridView);
    }

    /**
     * Keeps the rows' order, so the list assertions below check the sheet's row order as well as
     * its contents.
     */
    private static List<Integer> codes(List<PermissionInfo> rows) {
        List<Integer> codes = new ArrayList<>();
        for (PermissionInfo row : rows) {
            codes.add(row.getPermission_request_code());
        }
        return codes;
    }

    /** The permission screen answers the pending request, a result per permission; returns the names asked. */
    private String[] answer(MainActivity main, int... results) {
        // Robolectric records a runtime permission request as an activity started for result, with
        // the requested names in EXTRA_REQUEST_PERMISSIONS_NAMES; this takes the latest such
        // request.
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        String[] names = ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // results is indexed by the names asked, so a caller must pass one result per name, for
        // example two for the BLE pair. Only GRANTED entries are granted in the shadow, so that
        // later permission checks in the activity see the same answer the result reports.
        for (int i = 0; i < names.length; i++) {
            if (results[i] == GRANTED) {
                shadowOf(app).grantPermissions(names[i]);
            }
        }
        // Delivers the result against the same request intent, so the activity gets it under the
        // request code it used, followed by an idle so that the sheet's refresh is applied.
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idle();
        return names;
    }

    /**
     * Positions shift as rows are removed, so row 0 is whichever row is first at the moment of the
     * call (first the BLE row, later the Bluetooth switch).
     */
    private static void open(Dialog sheet, int row) {
        sheetGrid(sheet).getChildAt(row).findViewById(R.id.tv_permission_open).performClick();
    }

    @Test
    public void backgroundLocationPromptThenDevicesSheetAndService() {
        // With both switches off and nothing granted, the sheet is expected to hold four rows:
        // permission rows 1001 and 1002 and switch rows 2001 and 2002.
        switches(false, false);
        MainActivity main = launch();
        // With no background-location flag saved, the prompt comes first, and the device list
        // stays empty until the prompt is confirmed.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.background_location), ((TextView) prompt.findViewById(R.id.tv_1)).getText().toString());
        assertTrue(main.getDeviceList().isEmpty());

        // Confirming saves the flag, loads the saved tag reset to disconnected and rssi -1, shows
        // the sheet, and both starts and binds BleService.
        prompt.findViewById(R.id.tv_confirm).performClick();
        assertTrue(SettingSP.getInstance().getBackgroundLocation());
        BleDevice tag = main.getDeviceList().get(0);
        assertEquals(BleDevice.DEVICE_DISCONNECTED, tag.getStatus());
        assertEquals(-1, tag.getDevice_rssi());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(List.of(1001, 1002, 2001, 2002), codes(main.getPermissionInfoList()));
        assertEquals(4, sheetGrid(sheet).getChildCount());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BleService.class.getName(), started.getComponent().getClassName());
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(main.mServiceConnection));

        // A second launch, with the flag now saved, does not bring the prompt back.
        launch();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void sheetRowsGoAsGrantedAndTheWaitingActionRuns() {
        // The flag is preset, so the launch goes straight to the sheet with no prompt.
        SettingSP.getInstance().setBackgroundLocation(true);
        switches(false, false);
        MainActivity main = launch();
        ShadowActivity shadow = shadowOf(main);
        Dialog sheet = ShadowDialog.getLatestDialog();

        // The info icon on a row opens a details dialog, which is closed before the sheet is used.
        sheetGrid(sheet).getChildAt(0).findViewById(R.id.iv_permission_details).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_ble_details), ((TextView) details.findViewById(R.id.tv_1)).getText().toString());
        details.findViewById(R.id.tv_confirm).performClick();

        // Granting both BLE names removes the row: 4 rows become 3.
        open(sheet, 0);
        assertArrayEquals(BLE, answer(main, GRANTED, GRANTED));
        assertEquals(3, sheetGrid(sheet).getChildCount());

        // A denial for good offers the settings page; "manual" leaves the row waiting.
        open(sheet, 0);
        answer(main, DENIED, DENIED);
        Dialog settingsPrompt = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.please_give) + app.getString(R.string.permission_loc),
                ((TextView) settingsPrompt.findViewById(R.id.tv_title)).getText().toString());
        settingsPrompt.findViewById(R.id.tv_cancel).performClick();
        // After the settings offer is cancelled, the location row is still there: 3 rows.
        assertEquals(3, sheetGrid(sheet).getChildCount());
        // The same row can ask again, and granting both location names takes the count to 2.
        open(sheet, 0);
        answer(main, GRANTED, GRANTED);
        assertEquals(2, sheetGrid(sheet).getChildCount());

        // Row 0 is now the Bluetooth switch. It asks to enable Bluetooth with request code 2001,
        // and the adapter is turned on before the result arrives, which takes the count to 1.
        open(sheet, 0);
        ShadowActivity.IntentForResult enable = shadow.getNextStartedActivityForResult();
        assertEquals(2001, enable.requestCode);
        switches(true, false);
        shadow.receiveResult(enable.intent, Activity.RESULT_OK, null);
        assertEquals(1, sheetGrid(sheet).getChildCount());

        // Cleared so that the next started service seen below can only come from the last row
        // going.
        shadowOf(app).clearStartedServices();
        open(sheet, 0);
        ShadowActivity.IntentForResult gps = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, gps.intent.getAction());
        switches(true, true);
        // The result is RESULT_CANCELED, yet the row goes, because GPS is already on; with no rows
        // left, the sheet closes and the waiting action starts BleService again.
        shadow.receiveResult(gps.intent, Activity.RESULT_CANCELED, null);
        assertFalse(sheet.isShowing());
        assertEquals(BleService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTallerRowAfterTheFirstShowsWhole() {
        // All permissions and switches the device tab needs are in place and a camera exists, so
        // only the camera tab's rows 1003 and 1004 appear once that tab is selected.
        SettingSP.getInstance().setBackgroundLocation(true);
        switches(true, true);
        shadowOf(app).grantPermissions(BLE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        MainActivity main = launch();
        ((ActivityMainBinding) main.getBinding()).bnvHomeBottomBar.setSelectedItemId(R.id.tab_camera);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = sheetGrid(ShadowDialog.getLatestDialog());
        assertEquals(List.of(1003, 1004), codes(main.getPermissionInfoList()));
        // The second row is taller than the first, and its bottom lands exactly at the grid's
        // height, so the grid shows it whole rather than cutting it off.
        assertTrue(grid.getChildAt(1).getHeight() > grid.getChildAt(0).getHeight());
        assertEquals(grid.getChildAt(1).getBottom(), grid.getHeight());
    }

    @Test
    public void rowsAreMadeOnlyForWhatIsMissing() {
        switches(false, false);
        // 42 is not a known row code, so it yields no row; the other nine come back in the order
        // they were given.
        int[] all = {1001, 1002, 1003, 1004, 1005, 2001, 2002, 3001, 3002, 42};
        assertEquals(List.of(1001, 1002, 1003, 1004, 1005, 2001, 2002, 3001, 3002),
                codes(PermissionUtil.getInstance().getPermissionList(all)));

        // With the switches on, every listed permission granted, battery optimizations ignored and
        // the background-permission flag saved, the same ten codes yield no rows at all.
        switches(true, true);
        shadowOf(app).grantPermissions(BLE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        SettingSP.getInstance().setBackgroundPermission(true);
        assertTrue(PermissionUtil.getInstance().getPermissionList(all).isEmpty());
    }

    @Test
    public void aRowStaysUntilGrantedAndOnlyANeverAskDenialOffersSettings() {
        SettingSP.getInstance().setBackgroundLocation(true);
        switches(false, false);
        MainActivity main = launch();
        ShadowActivity shadow = shadowOf(main);
        Dialog sheet = ShadowDialog.getLatestDialog();

        // A rationale still to show means the user may be asked again, so a denial only shows the
        // please_turn_on toast and no new dialog opens over the sheet.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        open(sheet, 1);
        answer(main, DENIED, GRANTED);
        assertSame(sheet, ShadowDialog.getLatestDialog());
        assertEquals(app.getString(R.string.please_turn_on), ShadowToast.getTextOfLatestToast());

        // BLE is granted directly in the shadow. The two switch rows (positions 2 and 3) are then
        // opened and answered while both switches are still off. Whether the answer is
        // RESULT_CANCELED or RESULT_OK, the list keeps all four codes, 1001 included.
        shadowOf(app).grantPermissions(BLE);
        open(sheet, 2);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        open(sheet, 3);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(List.of(1001, 1002, 2001, 2002), codes(main.getPermissionInfoList()));

        // With no rationale, a denial counts as final: the settings prompt appears, and confirming
        // it opens this app's details page with request code 1002 and closes the sheet.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        open(sheet, 1);
        answer(main, DENIED, GRANTED);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getData().toString());
        assertEquals(1002, settings.requestCode);
        assertFalse(sheet.isShowing());
    }

    /** Stops the confirmed exit where the process would end, before System.exit can end the test JVM. */
    @Implements(Process.class)
    public static class ProcessEnd extends ShadowProcess {
        /**
         * Throws only for the test's own pid, so the confirmed exit stops at this call with a
         * message the test can check; any other pid is ignored.
         */
        @Implementation
        protected static void killProcess(int pid) {
            if (pid == myPid()) {
                throw new IllegalStateException("process ended");
            }
        }
    }

    @Test
    @Config(shadows = ProcessEnd.class)
    public void backOnATabAsksToExitAndConfirmStopsServicesAndEnds() {
        SettingSP.getInstance().setBackgroundLocation(true);
        switches(true, true);
        MainActivity main = launch();
        ShadowApplication shadowApp = shadowOf(app);
        // An ACTION_UP back event, dispatched straight to the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        // The first back press shows the exit dialog. Cancel closes it, the activity keeps
        // running, and no service is stopped.
        main.dispatchKeyEvent(back);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.backapp), ((TextView) exit.findViewById(R.id.tv_1)).getText().toString());
        exit.findViewById(R.id.tv_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        assertNull(shadowApp.getNextStoppedService());

        // A second back press shows the same dialog object again.
        main.dispatchKeyEvent(back);
        assertTrue(exit.isShowing());
        // Confirming must reach killProcess; if the click returns normally, the exit never got
        // that far.
        try {
            exit.findViewById(R.id.tv_confirm).performClick();
            fail("the process did not end");
        } catch (IllegalStateException expected) {
            assertEquals("process ended", expected.getMessage());
        }
        // Five services are stopped, in this order: the app's BleService first, then four services
        // from another package. getShortClassName gives ".ble.BleService" for the app's own class
        // and full names for the rest.
        String[] stopped = new String[5];
        for (int i = 0; i < stopped.length; i++) {
            stopped[i] = shadowApp.getNextStoppedService().getComponent().getShortClassName();
        }
        assertArrayEquals(new String[]{".ble.BleService", "com.fanjun.keeplive.service.RemoteService",
                "com.fanjun.keeplive.service.LocalService", "com.fanjun.keeplive.service.HideForegroundService",
                "com.fanjun.keeplive.service.JobHandlerService"}, stopped);
    }
}
