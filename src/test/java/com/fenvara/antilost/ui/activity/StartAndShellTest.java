/*
 * Robolectric tests of app start-up: MyApplication's process-wide setup, WelcomeActivity's version
 * label, its delayed start of MainActivity and its consent dialog, and MainActivity's bottom tabs,
 * including after recreation. Time is advanced with FakeTag.idle(ms), which lets the tests split a
 * delay as 1900 then 100 ms and check that nothing happens before it ends. Each test ends with
 * TestSupport.resetSingletons, so saved consent and flags do not carry from one test to the next.
 */
package com.fenvara.antilost.ui.activity;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.R;
import com.fenvara.antilost.TestSupport;
import com.fenvara.antilost.ble.FakeTag;
import com.fenvara.antilost.ble.UUID.BleCodeToDataUtil;
import com.fenvara.antilost.databinding.ActivityMainBinding;
import com.fenvara.antilost.db.sharepreference.SettingSP;
import com.fenvara.antilost.ui.fragment.CameraFragment;
import com.fenvara.antilost.ui.fragment.DeviceFragment;
import com.fenvara.antilost.ui.fragment.GaoDeMapFragment1;
import com.fenvara.antilost.ui.fragment.SettingFragment;
import com.hjq.toast.ToastUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.fenvara.antilost.ble.FakeTag.idle;
import static org.robolectric.Shadows.shadowOf;

/** J1 to J4: app start, welcome screen, consent dialog, the main shell's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartAndShellTest {
    @After
    public void tearDown() throws Exception {
        // Resets shared getInstance() state, such as the consent flag, after each test.
        TestSupport.resetSingletons();
    }

    @Test
    public void appStartSetsUpProcessState() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Application start must already have set the static instance, the foreground
        // notification's description and the UUID info for the ITAG type code.
        assertSame(app, MyApplication.getInstance());
        assertEquals(app.getString(R.string.running), MyApplication.foregroundNotification.getDescription());
        assertNotNull(BleCodeToDataUtil.getBleUUIDInfoForCode(BleCodeToDataUtil.DEVICE_TYPE_ITAG));
        // ToastUtils only shows the toast once the main looper runs, hence the idle(0) before
        // reading it.
        ToastUtils.show("hello");
        idle(0);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void welcomeShowsVersionAndOpensMainAfterConsent() {
        // With consent already saved, the welcome screen shows no dialog and moves on by itself.
        SettingSP.getInstance().setPrivacyPolicy(true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("V1.3.4", ((TextView) welcome.findViewById(R.id.tv_vision)).getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
        // After 1900 ms nothing has started; 100 ms later MainActivity has started and the welcome
        // screen is finishing, which puts the delay between 1900 and 2000 ms.
        idle(1900);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        idle(100);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void consentDialogCancelReopenLinksAndAgree() {
        // With no consent saved, the dialog appears as soon as the welcome screen starts.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // Cancel closes the dialog without finishing the screen; tv_jump shows the same dialog
        // again.
        consent.findViewById(R.id.tv_cancel).performClick();
        assertFalse(consent.isShowing());
        assertFalse(welcome.isFinishing());
        welcome.findViewById(R.id.tv_jump).performClick();
        assertTrue(consent.isShowing());

        // Each policy link hides the dialog behind a PopupWindow page, and that page's back button
        // closes it and shows the dialog again.
        for (int link : new int[]{R.id.tv_privacypolicy, R.id.tv_useragreement}) {
            consent.findViewById(link).performClick();
            assertFalse(consent.isShowing());
            PopupWindow page = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(page.isShowing());
            page.getContentView().findViewById(R.id.iv_back).performClick();
            assertFalse(page.isShowing());
            assertTrue(consent.isShowing());
        }

        // Agreeing saves consent and starts MainActivity at once, with no delay.
        consent.findViewById(R.id.tv_confirm).performClick();
        assertTrue(SettingSP.getInstance().getPrivacyPolicy());
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void bottomTabsShowTheirFragments() {
        // The flag avoids the background-location prompt, and a back camera lets the camera tab
        // open.
        SettingSP.getInstance().setBackgroundLocation(true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityMainBinding binding = (ActivityMainBinding) main.getBinding();
        assertTrue(shownFragment(main) instanceof DeviceFragment);
        // The tabs are visited in this order so that the last one returns to the Device tab,
        // checking that a fragment shown before is shown again.
        int[] tabs = {R.id.tab_camera, R.id.tab_map, R.id.tab_setting, R.id.tab_device};
        Class<?>[] fragments = {CameraFragment.class, GaoDeMapFragment1.class, SettingFragment.class, DeviceFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            binding.bnvHomeBottomBar.setSelectedItemId(tabs[i]);
            idle(0);
            Fragment shown = shownFragment(main);
            assertTrue(fragments[i].isInstance(shown));
            assertTrue(shown.isVisible());
        }
    }

    /** A configuration change (not a finish) recreates MainActivity. */
    @Test
    @Config(shadows = PermissionSheetAndExitTest.ProcessEnd.class)
    public void aRecreatedMainActivityKeepsTheAppItsTabAndItsDialogs() {
        // Prepares the phone's Bluetooth and service before the activity starts.
        FakeTag.preparePhone();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ActivityMainBinding) controller.get().getBinding()).bnvHomeBottomBar.setSelectedItemId(R.id.tab_setting);
        idle(0);
        // The exit dialog is shown and cancelled before recreation, so the old activity has
        // already made it once.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        controller.get().dispatchKeyEvent(back);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();

        // Recreating must not stop any service, must show exactly one fragment, and must keep the
        // Settings tab both shown and selected.
        MainActivity main = controller.recreate().get();
        idle(0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        int shown = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            shown += fragment.isVisible() ? 1 : 0;
        }
        assertEquals(1, shown);
        assertTrue(shownFragment(main) instanceof SettingFragment);
        assertEquals(R.id.tab_setting, ((ActivityMainBinding) main.getBinding()).bnvHomeBottomBar.getSelectedItemId());
        // Back on the new activity still offers to exit, and the dialog's base context is the new
        // activity, not the destroyed one.
        main.dispatchKeyEvent(back);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertSame(main, ((ContextWrapper) exit.getContext()).getBaseContext());
    }

    /**
     * Returns the fragment currently held in the content container, which is the one the selected
     * tab shows.
     */
    private static Fragment shownFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }
}
