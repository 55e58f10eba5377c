/*
 * Robolectric tests of MainActivity's Camera tab, using two shadow cameras: back id 0 at 90
 * degrees and front id 1 at 270 degrees. Camera and storage permissions are granted and the
 * background-location flag is saved, so the activity opens with no prompt in the way. showTab
 * selects a bottom tab, idles, and returns the fragment in the content container. camera() reads
 * the fragment's mCamera by reflection, because firing the autofocus callback needs the exact
 * Camera instance that is open. A capture is judged by the URI saved in SettingSP and by the
 * preview thumbnail.
 */
package com.fenvara.antilost.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.hardware.Camera;
import android.net.Uri;

import com.fenvara.antilost.R;
import com.fenvara.antilost.TestSupport;
import com.fenvara.antilost.base.BaseBindingFragment;
import com.fenvara.antilost.ble.BleService;
import com.fenvara.antilost.ble.FakeTag;
import com.fenvara.antilost.databinding.ActivityMainBinding;
import com.fenvara.antilost.databinding.FragmentCameraBinding;
import com.fenvara.antilost.databinding.FragmentDeviceBinding;
import com.fenvara.antilost.db.sharepreference.SettingSP;
import com.fenvara.antilost.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import static com.fenvara.antilost.ble.FakeTag.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 and J15: the Camera tab's preview, turn, shutter and thumbnail, and the tag's remote shutter. */
@RunWith(RobolectricTestRunner.class)
public class CameraTabTest {
    /**
     * Set by each test once it has started the activity; showTab uses it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Granted before any activity starts, so the camera tab's permission rows do not block it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingSP.getInstance().setBackgroundLocation(true);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Idles after selecting the tab, so the fragment transaction has run before the container is
     * read.
     */
    private BaseBindingFragment<?> showTab(int tab) {
        ((ActivityMainBinding) main.getBinding()).bnvHomeBottomBar.setSelectedItemId(tab);
        idle(0);
        return (BaseBindingFragment<?>) main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /**
     * Re-read after each turn, since turning opens a different camera and stores it in this field.
     */
    private static Camera camera(CameraFragment fragment) {
        return ReflectionHelpers.getField(fragment, "mCamera");
    }

    @Test
    public void previewTurnShutterAndThumbnail() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CameraFragment fragment = (CameraFragment) showTab(R.id.tab_camera);
        FragmentCameraBinding binding = fragment.getBinding();
        // The back camera, id 0, opens first, and its preview is running.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(fragment)).isPreviewing());

        assertNull(binding.ivPreview.getDrawable());
        binding.ivPreview.performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertNull(picker.getData());
        assertEquals("image/*", picker.getType());

        // Each turn takes effect within 200 ms and swaps camera ids: 0 to 1, then back to 0.
        binding.ivTurn.performClick();
        idle(200);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(fragment)).isPreviewing());
        binding.ivTurn.performClick();
        idle(200);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // The shutter completes only when the autofocus callback reports success. It then saves a
        // photo whose URI opens, sets the thumbnail, and restarts the preview.
        Camera camera = camera(fragment);
        binding.ivTake.performClick();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        Uri photo = Uri.parse(SettingSP.getInstance().getCameraLastUri());
        assertNotNull(main.getContentResolver().openInputStream(photo));
        assertNotNull(binding.ivPreview.getDrawable());
        assertTrue(shadowOf(camera).isPreviewing());

        // With a photo saved, the thumbnail opens a viewer for that exact URI rather than the
        // picker.
        binding.ivPreview.performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(photo, view.getData());
    }

    @Test
    public void aCaptureCutShortByATurnDoesNotBlockTheNextAndLeavingTheTabStopsTheSensor() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CameraFragment fragment = (CameraFragment) showTab(R.id.tab_camera);
        FragmentCameraBinding binding = fragment.getBinding();
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // The fragment registers itself as a sensor listener while its tab is shown.
        assertTrue(shadowOf(sensors).hasListener(fragment));
        // Robolectric's camera calls back inside takePicture, before the app marks the capture as
        // running: the capture is left running with no callback to come, as when the camera is
        // released during it.
        Camera camera = camera(fragment);
        binding.ivTake.performClick();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        binding.ivTurn.performClick();
        idle(200);
        // Cleared so that only a new capture can make the URI non-empty again.
        SettingSP.getInstance().setCameraLastUri("");
        // The turn opened the other camera, so the autofocus must be fired on that new instance.
        camera = camera(fragment);
        binding.ivTake.performClick();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertFalse(SettingSP.getInstance().getCameraLastUri().isEmpty());

        // Leaving the tab unregisters the sensor listener.
        showTab(R.id.tab_device);
        assertFalse(shadowOf(sensors).hasListener(fragment));
    }

    @Test
    public void singlePressTakesAPhotoOnlyOnTheCameraTab() {
        // Scanning, advertising, connecting and accepting gives a connected tag before the camera
        // tab opens.
        BleService service = FakeTag.preparePhone();
        main = FakeTag.startMain();
        FakeTag tag = new FakeTag("C0:00:00:00:00:06", "iTag", true);
        ((FragmentDeviceBinding) showTab(R.id.tab_device).getBinding()).ivScan.performClick();
        tag.advertise();
        service.connect(tag.address);
        tag.acceptConnection();

        CameraFragment fragment = (CameraFragment) showTab(R.id.tab_camera);
        Camera camera = camera(fragment);
        // On the camera tab, a single press on the tag takes a photo once autofocus succeeds.
        tag.singlePress();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        String photo = SettingSP.getInstance().getCameraLastUri();
        assertFalse(photo.isEmpty());

        // On another tab, a single press leaves the saved URI unchanged.
        showTab(R.id.tab_setting);
        tag.singlePress();
        assertEquals(photo, SettingSP.getInstance().getCameraLastUri());
    }
}
