/*
 * Base activity for a Bluetooth LE device app. It inflates a generic view binding, binds and
 * starts BleService, and keeps an in-memory list of BleDevice entries matched by MAC address.
 * Bluetooth events reach the BleBroadcast object through the BleReceiver that monitorBroadcast
 * registers, and are handled by the callbacks that initBleBroadcast installs. Those callbacks
 * update the list, the selected device and the service copy, show alarm dialogs, and end in
 * updateViewOrData, so subclasses and a RefreshData listener can redraw. A permission dialog flow
 * runs from showPermission through the result callbacks, dropping each entry once it is granted.
 * Destroying the activity unbinds, unregisters and ends the app's processes.
 */
package com.fenvara.antilost.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.viewbinding.ViewBinding;

import com.dylanc.viewbinding.base.ViewBindingUtil;
import com.fanjun.keeplive.KeepLive;
import com.fanjun.keeplive.service.HideForegroundService;
import com.fanjun.keeplive.service.JobHandlerService;
import com.fanjun.keeplive.service.LocalService;
import com.fanjun.keeplive.service.RemoteService;
import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.R;
import com.fenvara.antilost.ble.BleBroadcast;
import com.fenvara.antilost.ble.BleService;
import com.fenvara.antilost.ble.BleUtil;
import com.fenvara.antilost.ble.UUID.BleCodeToDataUtil;
import com.fenvara.antilost.ble.UUID.BleUUIDInfo;
import com.fenvara.antilost.ble.receiver.BleReceiver;
import com.fenvara.antilost.config.DataConfig;
import com.fenvara.antilost.db.sharepreference.SettingSP;
import com.fenvara.antilost.domain.device.BleDevice;
import com.fenvara.antilost.domain.device.DeviceType;
import com.fenvara.antilost.domain.device.LostInfo;
import com.fenvara.antilost.ui.dialog.MyDialog;
import com.fenvara.antilost.ui.view.MyToast;
import com.fenvara.antilost.util.AlarmJudgeUtil;
import com.fenvara.antilost.util.AlarmSoundAndVibration;
import com.fenvara.antilost.util.AppUtils;
import com.fenvara.antilost.util.permission.PermissionAdapter;
import com.fenvara.antilost.util.permission.PermissionInfo;
import com.fenvara.antilost.util.permission.PermissionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ViewBindingUtil.inflateWithGeneric resolves VB from the subclass's generic argument, so each
 * subclass must name a concrete binding class.
 */
public abstract class BaseBindingActivity<VB extends ViewBinding> extends FragmentActivity {
    /**
     * Called at the end of onCreate after setContentView, so binding and its views are ready here;
     * subclasses usually start Bluetooth and broadcast handling from here.
     */
    protected abstract void initData();

    //蓝牙广播处理
    private BleBroadcast bleBroadcast = new BleBroadcast();

    /**
     * Binding finishes asynchronously in onServiceConnected, so the call that triggers
     * TurnOnBluetooth still returns null. Each call made while mService is null repeats the bind
     * and start; callers here mostly check the result for null.
     */
    public BleService getMService() {
        if (mService == null) {
            TurnOnBluetooth();
        }
        return mService;
    }

    /**
     * Replacing the dispatcher after monitorBroadcast does not change the handler already handed
     * to the receiver.
     */
    public void setBleBroadcast(BleBroadcast bleBroadcast) {
        this.bleBroadcast = bleBroadcast;
    }

    public BleBroadcast getBleBroadcast() {
        return bleBroadcast;
    }

    //蓝牙服务
    public BleService mService;

    //蓝牙适配器
    public BluetoothAdapter mBluetoothAdapter;

    //蓝牙广播接收者
    private BleReceiver mReceiver;

    public BluetoothAdapter getMBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    //视图绑定
    public VB binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView and initData, since both read binding.
        binding = ViewBindingUtil.inflateWithGeneric(this, getLayoutInflater());
        setContentView(binding.getRoot());
        initData();
    }

    public VB getBinding() {
        return binding;
    }

    //打开蓝牙
    public void TurnOnBluetooth() {
        // 获取BluetoothAdapter对象
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // 检查设备上是否支持蓝牙
        if (mBluetoothAdapter == null) {
            MyToast.showToast(MyApplication.getInstance().getString(R.string.ble_not));
            finish();
            return;
        }
        //判断是否支持4.0版本
        if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {//是否支持4.0版本
            MyToast.showToast(MyApplication.getInstance().getString(R.string.ble_not) + "4.0");
            finish();
            return;
        }

        //打开蓝牙服务
        Intent serviceIntent = new Intent(this, BleService.class);
        // Keeps the bindService result so that onDestroy only unbinds a bind that actually
        // succeeded.
        isBind = this.bindService(serviceIntent, mServiceConnection, BIND_AUTO_CREATE);
        //开启蓝牙后台服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(serviceIntent);
        } else {
            this.startService(serviceIntent);
        }
    }

    private boolean isBind;

    public ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Assumes BleService returns its own BleServiceBinder from onBind; from here on
            // getMService returns the live service.
            mService = ((BleService.BleServiceBinder) iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i("onServiceDisconnected", "enter");
            // Runs when the service's process goes away; clearing the field makes the next
            // getMService call bind again.
            mService = null;
        }
    };

    //蓝牙广播数据监听
    public void monitorBroadcast() {
        // Every action listed by BleReceiver.addAllAction is routed to this receiver, which passes
        // it to bleBroadcast.
        mReceiver = new BleReceiver();
        IntentFilter intentFilter = new IntentFilter();
        BleReceiver.addAllAction(intentFilter);
        registerReceiver(mReceiver, intentFilter);
        mReceiver.setHandleBroadcast(bleBroadcast);
    }

    @Override
    protected void onDestroy() {
        // Each step is guarded because unbindService throws IllegalArgumentException for a
        // connection that is not bound. The outer catch keeps a failure from skipping
        // killAppProcess, so finishing any subclass ends the whole app; a destroy that is not a
        // finish (a configuration change recreates the activity) leaves the app and its service running.
        super.onDestroy();
        try {
            //取消绑定蓝牙服务
            if (mServiceConnection != null) {
                try {
                    if (isBind) {
                        unbindService(mServiceConnection);
                        isBind = false;
                    }
                } catch (IllegalArgumentException e) {
                }
            }
            //取消监听广播
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
            if (isFinishing()) {
                killAppProcess();
            }
        } catch (Exception e) {
        }
    }

    //杀死app进程
    public void killAppProcess() {
        //清除前台通知
        KeepLive.setForegroundNotification(null);
        //停止后台service
        try {
            stopService(new Intent(this, BleService.class));
            stopService(new Intent(this, RemoteService.class));
            stopService(new Intent(this, LocalService.class));
            stopService(new Intent(this, HideForegroundService.class));
            stopService(new Intent(this, JobHandlerService.class));
        } catch (Exception e) {

        }

        //先杀死其他进程，最后杀死自身进程
        ActivityManager mActivityManager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> rapl = mActivityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo rapi : rapl) {
            // Skipping our own pid keeps the loop from ending before the other processes are
            // killed.
            if (rapi.pid != android.os.Process.myPid()) {
                android.os.Process.killProcess(rapi.pid);
            }
        }

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 适配字体
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources here resets the font scale before the superclass handles the new
        // configuration.
        if (newConfig.fontScale != 1)//非默认值
            getResources();
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1.0f)//非默认值
        {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Set by subclasses to react to the back key; null means back does nothing.
     */
    private ComeBack comeBack;

    public abstract static class ComeBack {
        public abstract void comeBack();
    }

    public void setComeBack(ComeBack comeBack) {
        this.comeBack = comeBack;
    }

    /**
     * Left empty so the default back action (finishing the activity) never runs; back handling
     * goes through onKeyUp instead.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (comeBack != null) {
                    comeBack.comeBack();
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //统一刷新标识
    //状态
    public static final int UPDATE_STATUS = 0;
    //名称更新
    public static final int UPDATE_NAME = 1;
    //删除设备
    public static final int UPDATE_DELETE = 2;
    //新增设备
    public static final int UPDATE_ADD = 3;
    //回到手机
    public static final int UPDATE_MAP_MY_LOCATION = 4;
    //选择设备
    public static final int UPDATE_SELECT = 5;
    //位置更新
    public static final int UPDATE_LOCATION = 6;
    //更换地图类型
    public static final int UPDATE_CHANGE_MAP = 7;
    //更新查找手机码
    public static final int UPDATE_DEVICE_CHECK = 8;

    //广播列表
    private List<BleDevice> deviceList = new ArrayList<>();

    public List<BleDevice> getDeviceList() {
        return deviceList;
    }

    /**
     * Replaces the reference, so later changes act on whatever list the caller passed in.
     */
    public void setBleDeviceList(List<BleDevice> bleDeviceList) {
        this.deviceList = bleDeviceList;
    }

    //根据mac地址查找蓝牙位置
    public int getIndexToDeviceList(String DeviceAddress) {
        return getIndexToList(DeviceAddress, getDeviceList());
    }

    /**
     * 添加蓝牙信息到蓝牙广播列表
     */
    public boolean addToDeviceList(String DeviceAddress, DeviceType deviceType) {
        if (deviceType == null) {
            return false;
        }
        //查找蓝牙是否存在蓝牙列表中
        int index = getIndexToDeviceList(DeviceAddress);
        if (index == -1) {
            // The code read from the address becomes device_type_code; -1 means no known UUID
            // info, so the device is rejected.
            int deviceTypeInt = BleCodeToDataUtil.getCodeForAddress(DeviceAddress);
            if (deviceTypeInt == -1) {
                return false;
            } else {
                BleDevice deviceInfo = new BleDevice();
                deviceInfo.setDevice_address(DeviceAddress);
                deviceInfo.setDevice_name(deviceType.getDevice_name());
                deviceInfo.setFilter_name(deviceType.getFilter_name());
                deviceInfo.setDevice_type_code(deviceTypeInt);
                deviceInfo.setDefault_icon(deviceType.getIcon());
                if (addDeviceInfoToList(deviceInfo, getDeviceList())) {
                    if (getMService() != null) {
                        getMService().addToBleDeviceList(deviceInfo);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    //删除广播列表
    public boolean removeToDeviceList(String DeviceAddress) {
        // Removes the first entry with that address and, if bound, the service's entry. Returns
        // false for a null or unknown address.
        if (DeviceAddress == null) {
            return false;
        } else {
            int index = getIndexToDeviceList(DeviceAddress);
            if (index != -1) {
                getDeviceList().remove(index);
                //删除连接蓝牙的列表
                if (getMService() != null) {
                    getMService().removeToBleDeviceList(DeviceAddress);
                }
                return true;
            }
        }
        return false;
    }

    //更新已添加的蓝牙设备
    public void updateSendDeviceList() {
        if (getDeviceList() == null || getDeviceList().size() == 0) {
            SettingSP.getInstance().removeDeviceList();
        } else {
            List<BleDevice> bleDeviceList = new ArrayList<>();
            for (BleDevice deviceInfo : getDeviceList()) {
                if (deviceInfo.isAdd()) {
                    bleDeviceList.add(deviceInfo);
                }
            }
            if (bleDeviceList.size() != 0) {
                SettingSP.getInstance().setDeviceList(bleDeviceList);
            } else {
                SettingSP.getInstance().removeDeviceList();
            }
        }
    }

    /**
     * 查找蓝牙设备信息是否存在list中，没有就添加
     */
    public boolean addDeviceInfoToList(BleDevice deviceInfo, List<BleDevice> list) {
        if (deviceInfo == null) {
            return false;
        } else {
            //查找蓝牙是否存在蓝牙列表中
            int index = getIndexToList(deviceInfo.getDevice_address(), list);
            if (index == -1) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(deviceInfo);
            }
            return index == -1;
        }
    }

    //查找蓝牙设备信息所处于list中的位置
    public int getIndexToList(String DeviceAddress, List<BleDevice> list) {
        if (DeviceAddress == null) {
            return -1;
        }
        if (list == null || list.size() == 0) {
            return -1;
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (DeviceAddress.trim().equals(list.get(i).getDevice_address())) {
                    return i;
                }
            }
        }
        return -1;
    }

    //所选择的连接蓝牙设备
    private BleDevice selectDeviceInfo;

    public BleDevice getSelectDeviceInfo() {
        return selectDeviceInfo;
    }

    public void setSelectDeviceInfo(BleDevice selectDeviceInfo) {
        this.selectDeviceInfo = selectDeviceInfo;
    }

    //获取蓝牙设备类型
    public DeviceType getDeviceType(String broadcastName) {
        for (DeviceType deviceType : DataConfig.getInstance().getDeviceTypeList()) {
            if (BleUtil.nameInFilterArray(broadcastName, deviceType.getFilter_name())) {
                return deviceType;
            }
        }
        return null;
    }

    //发送是否成功回调接口类
    private SendCallBack sendCallBack;

    public abstract static class SendCallBack {
        public abstract void sendSuc(String DeviceAddress);

        public abstract void sendErr(String DeviceAddress);
    }

    public void setSendCallBack(SendCallBack sendCallBack) {
        this.sendCallBack = sendCallBack;
    }

    public SendCallBack getSendCallBack() {
        return sendCallBack;
    }

    /**
     * 每个设备的Handler，用于延迟自动回连
     */
    private Map<String, Handler> deviceHandlerMap = new HashMap<>();

    /**
     * Creates the Handler on first use and reuses it for later calls with the same address.
     */
    public Handler getHandler(String deviceAddress) {
        Handler handler;
        if (deviceHandlerMap.containsKey(deviceAddress)) {
            handler = deviceHandlerMap.get(deviceAddress);
        } else {
            handler = new Handler(Looper.getMainLooper());
            deviceHandlerMap.put(deviceAddress, handler);
        }
        return handler;
    }

    /**
     * Removes every pending runnable and message for the address before dropping the handler, so a
     * scheduled reconnect never fires afterwards.
     */
    public void removeHandler(String deviceAddress) {
        if (deviceHandlerMap.containsKey(deviceAddress)) {
            deviceHandlerMap.get(deviceAddress).removeCallbacksAndMessages(null);
            deviceHandlerMap.remove(deviceAddress);
        }
    }

    //刷新数据回调
    private RefreshData refreshData;

    public abstract static class RefreshData {
        /**
         * 更新数据
         */
        public abstract void refreshData(String DeviceAddress, int updateCode);
    }

    public void setRefreshData(RefreshData refreshData) {
        this.refreshData = refreshData;
    }

    //更新View或数据
    public void updateViewOrData(String DeviceAddress, int updateCode) {
        //刷新界面布局
        refreshActivityView(DeviceAddress, updateCode);

        //使用回调回传数据
        if (refreshData != null) {
            refreshData.refreshData(DeviceAddress, updateCode);
        }
    }

    //刷新界面，需要使用时activity重写该方法即可
    protected void refreshActivityView(String DeviceAddress, int updateCode) {

    }

    //处理蓝牙广播
    public void initBleBroadcast() {
        getBleBroadcast().setBleBroadProcess(new BleBroadcast.BleBroadProcess() {
            @Override
            public void baBluetoothState(int code) {

            }

            @Override
            public void baCorrespond(String deviceName, String deviceAddress, String AdvData) {
                int index = getIndexToDeviceList(deviceAddress);
                if (index == -1) {
                    DeviceType deviceType = getDeviceType(deviceName);
                    if (deviceType != null) {
                        //添加蓝牙设备广播到列表
                        if (addToDeviceList(deviceAddress, deviceType)) {
                            updateViewOrData(deviceAddress, UPDATE_ADD);
                        }
                    }
                } else {
                    //判断是否已配对
                    if (getDeviceList().get(index).isAdd()) {
                        getDeviceList().get(index).setStatus(BleDevice.DEVICE_CONNECTING);
                        if (getMService() != null) {
                            getMService().connect(deviceAddress);
                        }
                    }
                }
            }

            @Override
            public void baConnected(String deviceName, String deviceAddress) {
                removeHandler(deviceAddress);
                int index = getIndexToDeviceList(deviceAddress);
                if (index == -1) {
                    if (getMService() != null) {
                        getMService().disConnectAndClose(deviceAddress);
                    }
                } else {
                    MyDialog.getInstance().dismissAlarmDialog(deviceAddress);
                    //修改是否已配对状态
                    getDeviceList().get(index).setAdd(true);
                    //修改连接状态
                    getDeviceList().get(index).setStatus(BleDevice.DEVICE_CONNECTED);
                    if (getMService() != null) {
                        getMService().updateToBleDeviceList(getDeviceList().get(index));
                    }
                    // Saving here means a device is stored as paired the first time it connects.
                    updateSendDeviceList();
                    if (getSelectDeviceInfo() != null && getSelectDeviceInfo().getDevice_address().equals(getDeviceList().get(index).getDevice_address())) {
                        getSelectDeviceInfo().setStatus(BleDevice.DEVICE_CONNECTED);
                    }
                    //更新view或数据
                    updateViewOrData(deviceAddress, UPDATE_STATUS);
                }
            }

            @Override
            public void baDisConnect(String DeviceAddress) {
                int index = getIndexToDeviceList(DeviceAddress);
                if (index == -1) {
                    return;
                }
                int status = BleDevice.DEVICE_DISCONNECTED;
                //判断是否能报警
                if (AlarmJudgeUtil.isCanAlarmAPP()) {
                    status = BleDevice.DEVICE_DISCONNECT_ALARM;
                    showAlarm(
                            getDeviceList().get(index),
                            MyApplication.getInstance().getString(R.string.device) + " " + getDeviceList().get(index).getDevice_finally_name() + " " + MyApplication.getInstance().getString(R.string.disconned),
                            BleDevice.DEVICE_DISCONNECTED);

                }
                //修改状态
                getDeviceList().get(index).setStatus(status);
                if (getSelectDeviceInfo() != null && getSelectDeviceInfo().getDevice_address().equals(getDeviceList().get(index).getDevice_address())) {
                    getSelectDeviceInfo().setStatus(status);
                }
                //更新view或数据
                updateViewOrData(DeviceAddress, UPDATE_STATUS);
            }

            @Override
            public void baSendSuc(String DeviceAddress, String data) {
                if (getSendCallBack() != null) {
                    getSendCallBack().sendSuc(DeviceAddress);
                }
            }

            @Override
            public void baSendErr(String DeviceAddress, String data) {
                if (getSendCallBack() != null) {
                    getSendCallBack().sendErr(DeviceAddress);
                }
            }

            @Override
            public void baRssi(String deviceAddress, int Rssi) {
                int index = getIndexToDeviceList(deviceAddress);
                if (index == -1) {
                    return;
                }
                getDeviceList().get(index).setDevice_rssi(Rssi);
                if (getSelectDeviceInfo() != null && getSelectDeviceInfo().getDevice_address().equals(getDeviceList().get(index).getDevice_address())) {
                    getSelectDeviceInfo().setDevice_rssi(Rssi);
                }
                //更新view或数据
                updateViewOrData(deviceAddress, UPDATE_STATUS);
            }

            @Override
            public void baProcessData(String deviceAddress, int type, String data) {
                int index = getIndexToDeviceList(deviceAddress);
                if (index == -1) {
                    return;
                }
                getDeviceList().get(index).setStatus(type);
                if (getSelectDeviceInfo() != null && getSelectDeviceInfo().getDevice_address().equals(getDeviceList().get(index).getDevice_address())) {
                    getSelectDeviceInfo().setStatus(type);
                }
                if (data.equals("-1")) {
                    MyDialog.getInstance().dismissAlarmDialog(deviceAddress);
                } else if (type == BleDevice.DEVICE_DOUBLE_ALARM) {
                    //反向寻物报警
                    showAlarm(
                            getDeviceList().get(index),
                            MyApplication.getInstance().getString(R.string.device) + " " + getDeviceList().get(index).getDevice_finally_name() + " " + MyApplication.getInstance().getString(R.string.find_phone),
                            BleDevice.DEVICE_CONNECTED);
                } else {
                    // Looks up UUID info from the type code derived from the address; with no info
                    // it returns without any redraw.
                    BleUUIDInfo bleUUIDInfo = BleCodeToDataUtil.getBleUUIDInfoForCode(BleCodeToDataUtil.getCodeForAddress(deviceAddress));
                    if (bleUUIDInfo == null) {
                        return;
                    }
                    if (data.equals(bleUUIDInfo.getReply_check())) {
                        updateViewOrData(deviceAddress, UPDATE_DEVICE_CHECK);
                        return;
                    }
                }
                //更新view或数据
                updateViewOrData(deviceAddress, UPDATE_STATUS);
            }

            @Override
            public void baLocation(String deviceAddress, LostInfo lostInfo) {
                int index = getIndexToDeviceList(deviceAddress);
                if (index == -1) {
                    return;
                }
                //更新view或数据
                updateViewOrData(deviceAddress, UPDATE_LOCATION);
            }

            @Override
            public void baConnect133(String deviceAddress) {
                removeHandler(deviceAddress);
                int index = getIndexToDeviceList(deviceAddress);
                if (index == -1) {
                    return;
                }
                getHandler(deviceAddress).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getMService() != null) {
                            getMService().connect(deviceAddress);
                        }
                    }
                }, 1000);
            }
        });
    }

    //展示报警或者反向寻物弹窗
    public void showAlarm(final BleDevice deviceInfo, String content, final int status) {
        MyDialog.getInstance().showAlarmDialog(
                this,
                content,
                deviceInfo,
                new MyDialog.DialogCallBack() {
                    @Override
                    public void okCallBack(String content) {
                        // The index is looked up again because the list may have changed while the
                        // dialog was open; a removed device only closes the dialog.
                        int index = getIndexToDeviceList(deviceInfo.getDevice_address());
                        if (index == -1) {
                            return;
                        }
                        //停止报警
                        AlarmSoundAndVibration.stopAlarm(deviceInfo.getDevice_address());
                        getDeviceList().get(index).setStatus(status);
                        if (getMService() != null) {
                            getMService().updateToBleDeviceList(getDeviceList().get(index));
                        }
                        //更新view或数据
                        updateViewOrData(deviceInfo.getDevice_address(), UPDATE_STATUS);
                    }
                });
    }

    /**
     * Permissions still missing for the current request. updatePermission removes entries as they
     * are granted, and each entry's request code maps results back to it.
     */
    private List<PermissionInfo> permissionInfoList = new ArrayList<>();

    public void setPermissionInfoList(List<PermissionInfo> permissionInfoList) {
        this.permissionInfoList = permissionInfoList;
    }

    public List<PermissionInfo> getPermissionInfoList() {
        return permissionInfoList;
    }

    //查找权限编码所对应权限集合中的位置
    public int getCodeInPermissionInfoList(int code) {
        if (getPermissionInfoList().size() == 0) {
            return -1;
        }
        for (int i = 0; i < getPermissionInfoList().size(); i++) {
            if (code == getPermissionInfoList().get(i).getPermission_request_code()) {
                return i;
            }
        }
        return -1;
    }

    //权限回调
    private PermissionCallback permissionCallback;

    public void setPermissionCallback(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    public abstract static class PermissionCallback {
        public void permissionPassCallback() {
        }

        public void permissionNoPassCallback() {
        }
    }

    /**
     * 权限处理
     * 如果有权限信息直接能进行后续事项
     */
    public void showPermission(PermissionCallback permissionCallback, int... codes) {
        List<PermissionInfo> permissionInfoList = PermissionUtil.getInstance().getPermissionList(codes);
        if (permissionInfoList.size() == 0) {
            permissionCallback.permissionPassCallback();
        } else {
            setPermissionInfoList(permissionInfoList);
            permissionCallback.permissionNoPassCallback();
            setPermissionCallback(permissionCallback);
            MyDialog.getInstance().showPermissionDialog(
                    this,
                    permissionInfoList,
                    new MyDialog.DialogCallBack() {
                        @Override
                        public void cancelCallBack() {
                        }
                    },
                    new PermissionAdapter.PermissionAdapterOnClick() {
                        @Override
                        public void permissionDetailsOnclick(int position) {
                            MyDialog.getInstance().showPromptDialog(
                                    BaseBindingActivity.this,
                                    getPermissionInfoList().get(position).getPermission_details(),
                                    null
                            );
                        }

                        @Override
                        public void permissionOpenOnclick(int position) {
                            // The list shrinks as permissions are granted while the dialog stays
                            // open, so a stale position is ignored.
                            if (position >= getPermissionInfoList().size()) {
                                return;
                            }
                            getPermissionInfoList().get(position).getJumpOpen().jumpOpenPermission(BaseBindingActivity.this);
                        }
                    }
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runtime permission results are passed on with isActivityResult false and a resultCode of
        // -1.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //回调权限是否打开
        onRequestPermissionsResult(BaseBindingActivity.this, false, requestCode, -1, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Screens opened with startActivityForResult, such as settings, come back here and are
        // passed on with null arrays.
        super.onActivityResult(requestCode, resultCode, data);
        //回调权限是否打开
        onRequestPermissionsResult(BaseBindingActivity.this, true, requestCode, resultCode, null, null);
    }


    //权限回调
    public void onRequestPermissionsResult(Activity context, boolean isActivityResult, int requestCode, int resultCode, String[] permissions, int[] grantResults) {
        int index = getCodeInPermissionInfoList(requestCode);
        if (index == -1) {
            return;
        }
        if (isActivityResult) {
            if (requestCode == PermissionUtil.SWITCH_LOCATION) {
                if (PermissionUtil.checkLocationSwitch()) {
                    updatePermission(index);
                } else {
                    MyToast.showToast(MyApplication.getInstance().getString(R.string.please_turn_on));
                }
            } else if (requestCode == PermissionUtil.BACKGROUND_KEEP_ALIVE) {
                updatePermission(index);
            } else {
                if (resultCode == RESULT_OK) {
                    updatePermission(index);
                }
            }
        } else {
            // Set to true when any entry in grantResults is PERMISSION_DENIED; it stays false only
            // when every result is a grant.
            boolean anyDenied = false;
            // 这里就是判断是否拥有权限
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    anyDenied = true;
                }
            }
            if (anyDenied) {
                // 这里判断用户是否禁用了权限，是否不再提示
                //判断权限是否开启了不在提示
                if (!PermissionUtil.checkPermissionNeverRemind(BaseBindingActivity.this, permissions)) {
                    //没开启继续开启弹窗权限
                    MyDialog.getInstance().showPermissionNeverRemind(
                            BaseBindingActivity.this,
                            getPermissionInfoList().get(index),
                            new MyDialog.DialogCallBack() {
                                @Override
                                public void okCallBack(String content) {
                                    Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    localIntent.setData(Uri.fromParts("package", AppUtils.getPackageName(BaseBindingActivity.this), null));
                                    // Reuses the entry's own request code, so the return from
                                    // settings is matched by onActivityResult to the same entry.
                                    startActivityForResult(localIntent, getPermissionInfoList().get(index).getPermission_request_code());
                                    MyDialog.getInstance().dismissPermissionDialog();
                                }

                                @Override
                                public void cancelCallBack() {
                                    MyToast.showToast(MyApplication.getInstance().getString(R.string.please_turn_on));
                                }
                            });
                } else {
                    MyToast.showToast(MyApplication.getInstance().getString(R.string.please_turn_on));
                }
            } else {
                updatePermission(index);
            }

        }
    }

    //更新或删除权限
    public void updatePermission(int index) {
        // Removing by index shifts later entries down. Once nothing is left the dialog closes and
        // the waiting callback gets the pass; otherwise it is redrawn with the remaining entries.
        getPermissionInfoList().remove(index);
        //权限是否已经完全打开
        if (getPermissionInfoList().size() == 0) {
            MyDialog.getInstance().dismissPermissionDialog();
            permissionCallback.permissionPassCallback();
        } else {
            MyDialog.getInstance().updatePermissionDialog(getPermissionInfoList());
        }
    }

    /**
     * 添加其他设备，由子类实现
     */
    public void addOtherDevice(String address, String deviceName) {

    }
}
