/*
 * Hosts the app's bottom-tab screen. On start it restores the device list, resets each device's
 * live state and asks for the permissions that list needs, then wires the tab bar to swap
 * fragments in one container. Device setup waits behind a one-time background-location prompt
 * stored in SettingSP. Every tab switch goes through changeFragment, which detaches the shown
 * fragment and attaches or adds the new one. It records the new one in mLastFragment, which also
 * goes into the saved state.
 */
package com.fenvara.antilost.ui.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationBarView;
import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.R;
import com.fenvara.antilost.base.BaseBindingActivity;
import com.fenvara.antilost.ble.UUID.BleCodeToDataUtil;
import com.fenvara.antilost.databinding.ActivityMainBinding;
import com.fenvara.antilost.db.sharepreference.SettingSP;
import com.fenvara.antilost.domain.device.BleDevice;
import com.fenvara.antilost.ui.dialog.MyDialog;
import com.fenvara.antilost.ui.fragment.CameraFragment;
import com.fenvara.antilost.ui.fragment.DeviceFragment;
import com.fenvara.antilost.ui.fragment.GaoDeMapFragment;
import com.fenvara.antilost.ui.fragment.GaoDeMapFragment1;
import com.fenvara.antilost.ui.fragment.IntrolFragment;
import com.fenvara.antilost.ui.fragment.SettingFragment;
import com.fenvara.antilost.util.permission.PermissionUtil;

import java.util.List;

public class MainActivity extends BaseBindingActivity<ActivityMainBinding> {
    /**
     * The fragment currently in R.id.fragment_content; changeFragment compares against it and
     * updates it on every real switch.
     */
    private Fragment mLastFragment;
    private DeviceFragment deviceFragment;
    private CameraFragment cameraFragment;
    private GaoDeMapFragment mapFragment;
    private SettingFragment settingFragment;
    private IntrolFragment introlFragment;

    @Override
    protected void initData() {
        // Device setup runs only after the background-location prompt is confirmed once.
        // Cancelling leaves the flag unset, so the prompt returns on the next launch and initDeviceData
        // is skipped this time.
        if (!SettingSP.getInstance().getBackgroundLocation()) {
            MyDialog.getInstance().showPromptDialog(this,
                    MyApplication.getInstance().getResources().getString(R.string.background_location),
                    new MyDialog.DialogCallBack() {
                        @Override
                        public void okCallBack(String content) {
                            initDeviceData();
                            SettingSP.getInstance().setBackgroundLocation(true);
                        }

                        @Override
                        public void cancelCallBack() {

                        }
                    });
        } else {
            initDeviceData();
        }
        // These three calls run straight away whether or not the prompt above has been answered,
        // so the tab screen appears even while the dialog is open.
        monitorBroadcast();
        initBleBroadcast();
        initView();
    }

    private void initDeviceData() {
        List<BleDevice> bleDeviceList;
        // Prefers the live list held by the service when it is bound, and falls back to the list
        // saved in SettingSP.
        if (getMService() != null) {
            bleDeviceList = getMService().getBleDeviceList();
        } else {
            bleDeviceList = SettingSP.getInstance().getDeviceList();
        }
        if (bleDeviceList != null && bleDeviceList.size() > 0) {
            for (BleDevice device : bleDeviceList) {
                // Saved status and signal are stale after a restart, so each device starts
                // disconnected with no signal until fresh events arrive; its type code is
                // registered against its address in BleCodeToDataUtil.
                device.setStatus(BleDevice.DEVICE_DISCONNECTED);
                device.setDevice_rssi(-1);
                BleCodeToDataUtil.addCodeForAddress(device.getDevice_address(), device.getDevice_type_code());
            }
            setBleDeviceList(bleDeviceList);
            // With devices to track, the Bluetooth and location permissions and switches are
            // requested, and only once they pass is the user asked to turn Bluetooth on.
            showPermission(new PermissionCallback() {
                @Override
                public void permissionPassCallback() {
                    //提示打开蓝牙
                    TurnOnBluetooth();
                }
            }, PermissionUtil.PERMISSION_BLE, PermissionUtil.PERMISSION_LOCATION, PermissionUtil.SWITCH_BLE, PermissionUtil.SWITCH_LOCATION);
        } else {
            // With no devices yet, only the battery whitelist and background keep-alive are
            // requested, and nothing follows when they pass.
            showPermission(new PermissionCallback() {
                @Override
                public void permissionPassCallback() {
                }
            }, PermissionUtil.BATTERY_WHITELIST, PermissionUtil.BACKGROUND_KEEP_ALIVE);
        }
    }

    private void initView() {
        // After a recreation the fragment manager has brought the tabs' fragments back: they are
        // taken up again and the tab that showed stays, so no second copy is added over it.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeviceFragment) {
                deviceFragment = (DeviceFragment) fragment;
            } else if (fragment instanceof CameraFragment) {
                cameraFragment = (CameraFragment) fragment;
            } else if (fragment instanceof GaoDeMapFragment1) {
                mapFragment1 = (GaoDeMapFragment1) fragment;
            } else if (fragment instanceof SettingFragment) {
                settingFragment = (SettingFragment) fragment;
            }
        }
        // Whatever fragment the container holds becomes mLastFragment; the device tab is shown
        // only when the container is empty, as on a first launch.
        mLastFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (mLastFragment == null) {
            showDeviceFragment();
        }
        getBinding().bnvHomeBottomBar.setItemTextAppearanceActive(R.style.textMedium);
        getBinding().bnvHomeBottomBar.setItemTextAppearanceInactive(R.style.textMedium);
        getBinding().bnvHomeBottomBar.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Any item other than camera, map and setting opens the device tab, and the map
                // tab opens GaoDeMapFragment1. Returning true marks the item as selected.
                switch (item.getItemId()) {
                    case R.id.tab_camera:
                        showCameraFragment();
                        break;
                    case R.id.tab_map:
                        showMapFragment1();
                        break;
                    case R.id.tab_setting:
                        showSettingFragment();
                        break;
                    default:
                        showDeviceFragment();
                        break;
                }
                return true;
            }
        });
    }

    private void showDeviceFragment(){
        if (deviceFragment == null) {
            deviceFragment = new DeviceFragment();
        }
        changeFragment(MainActivity.this,deviceFragment,null,null);
    }

    private void showCameraFragment() {
        if (cameraFragment == null) {
            cameraFragment = new CameraFragment();
        }
        changeFragment(MainActivity.this,cameraFragment,null,null);
    }

    private void showMapFragment() {
        if (mapFragment == null) {
            mapFragment = new GaoDeMapFragment();
        }
        changeFragment(MainActivity.this,mapFragment,null,null);
    }
    GaoDeMapFragment1 mapFragment1;
    private void showMapFragment1() {
        if (mapFragment1 == null) {
            mapFragment1 = new GaoDeMapFragment1();
        }
        changeFragment(MainActivity.this,mapFragment1,null,null);
    }
    private void showSettingFragment() {
        if (settingFragment == null) {
            settingFragment = new SettingFragment();
        }
        changeFragment(MainActivity.this,settingFragment,null,null);
    }

    private void showIntrolFragment() {
        if (introlFragment == null) {
            introlFragment = new IntrolFragment();
        }
        changeFragment(MainActivity.this,introlFragment,null,null);
    }

    /**
     * Every caller here passes null for both tag and removeFragment, so the fragment is added
     * without a tag and nothing is removed.
     */
    public void changeFragment(FragmentActivity fragmentActivity, Fragment showFragment, String tag, Fragment removeFragment){
        FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        // Re-selecting the shown tab returns before anything is queued, leaving the transaction
        // uncommitted.
        if(mLastFragment == showFragment){//上一次显示的fragment和当前要显示的fragment中，不需要进行fragment的切换
            return;
        }
        if(showFragment != null){
            if(mLastFragment != null && mLastFragment != showFragment){
                // The old fragment is detached rather than removed: its view is destroyed but the
                // instance stays in the manager, so switching back only needs attach.
                transaction.detach(mLastFragment);
            }
            if(removeFragment != null){
                transaction.remove(removeFragment);
            }
        }
        // A first-time fragment is added and one detached earlier is attached. For example, going
        // device, then camera, then device: camera is added and device detached, then camera is
        // detached and device attached.
        if(!showFragment.isAdded()){
            transaction.add(R.id.fragment_content, showFragment, tag);
        }
        if(showFragment.isDetached()){
            transaction.attach(showFragment);
        }
        mLastFragment = showFragment;
        // commitAllowingStateLoss lets a switch run even after state has been saved, but that
        // switch is lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        try {
            // Any exception putFragment throws, such as when the fragment is not held by this
            // manager, is swallowed so that super still saves the rest of the state.
            getSupportFragmentManager().putFragment(outState, "mLastFragment", mLastFragment);
        } catch (Exception ignore) {

        }
        super.onSaveInstanceState(outState);
    }
}
