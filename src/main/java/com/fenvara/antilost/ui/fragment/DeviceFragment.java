/*
 * Shows the activity's device list in a swipeable list and lets the user scan for, connect, query,
 * silence and delete devices. Pull-to-refresh and the scan icon both pass a permission check and
 * then toggle between startScan and stopScan, which share the isScan flag and the scanHandler
 * timeout. Taps on a row or its status control read the device at that index from the activity's
 * list and look up its command set by type code. They then either call the service directly or
 * send a command whose reply arrives through a one-shot send callback registered on the activity.
 * Deleting a row clears the address from the activity, the service and the adapter.
 */
package com.fenvara.antilost.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.R;
import com.fenvara.antilost.base.BaseBindingActivity;
import com.fenvara.antilost.base.BaseBindingFragment;
import com.fenvara.antilost.ble.BleService;
import com.fenvara.antilost.ble.UUID.BleCodeToDataUtil;
import com.fenvara.antilost.ble.UUID.BleUUIDInfo;
import com.fenvara.antilost.config.BaseConfig;
import com.fenvara.antilost.databinding.FragmentDeviceBinding;
import com.fenvara.antilost.domain.device.BleDevice;
import com.fenvara.antilost.ui.adapter.DeviceAdapter;
import com.fenvara.antilost.ui.dialog.MyDialog;
import com.fenvara.antilost.ui.popupWindows.DeviceInfoPopupWindows;
import com.fenvara.antilost.util.AlarmSoundAndVibration;
import com.fenvara.antilost.util.permission.PermissionUtil;
import com.scwang.smart.refresh.header.BezierRadarHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class DeviceFragment extends BaseBindingFragment<FragmentDeviceBinding> {

    private DeviceAdapter deviceAdapter;

    /**
     * True only between a startScan that the service accepted and the next stopScan; both the
     * refresh listener and the scan icon read it to choose between starting and stopping.
     */
    private boolean isScan = false;

    /**
     * Holds only the pending scan timeout; start and stop both clear all of its callbacks, so at
     * most one timeout is ever queued.
     */
    private Handler scanHandler = new Handler();
    private DeviceInfoPopupWindows deviceInfoPopupWindows;


    @Override
    protected void setUpView() {
        //listView下拉刷新样式
        getBinding().smartRefreshHealth.setRefreshHeader(new BezierRadarHeader(getMainActivity()).setEnableHorizontalDrag(true));
        //是否启用回弹效果
        getBinding().smartRefreshHealth.setEnableOverScrollBounce(true);
        //是否启用越界拖动（仿苹果效果）
        getBinding().smartRefreshHealth.setEnableOverScrollDrag(true);
        //监听刷新或加载更多
        getBinding().smartRefreshHealth.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The BLE and location permissions and switches are checked first; the scan toggle
                // runs only in the pass callback.
                getMainActivity().showPermission(new BaseBindingActivity.PermissionCallback() {
                    @Override
                    public void permissionPassCallback() {
                        // Pulling while a scan runs ends it instead of starting a second one.
                        if (isScan) {
                            stopScan();
                        } else {
                            // Keeps the header animating while the scan runs; startScan's failure
                            // branch or stopScan closes it again with finishRefresh.
                            getBinding().smartRefreshHealth.autoRefreshAnimationOnly();
                            startScan();
                        }
                    }

                    @Override
                    public void permissionNoPassCallback() {
                        // On denial the header that the pull opened is closed, so it does not keep
                        // spinning.
                        getBinding().smartRefreshHealth.finishRefresh();
                    }
                }, PermissionUtil.PERMISSION_BLE, PermissionUtil.PERMISSION_LOCATION, PermissionUtil.SWITCH_BLE, PermissionUtil.SWITCH_LOCATION);
            }
        });
        deviceAdapter = new DeviceAdapter(getMainActivity(), new DeviceAdapter.DeviceAdapterOnClick() {
            @Override
            public void deviceAdapterSettingOnclick(int item) {
                // The adapter index is applied to the activity's list, which is the same list
                // handed to the adapter below. Settings open only for connected, finding or
                // double-alarm devices; any other status shows a not-connected prompt.
                if (getMainActivity().getDeviceList().get(item).getStatus() == BleDevice.DEVICE_CONNECTED || getMainActivity().getDeviceList().get(item).getStatus() == BleDevice.DEVICE_FIND || getMainActivity().getDeviceList().get(item).getStatus() == BleDevice.DEVICE_DOUBLE_ALARM) {
                    getMainActivity().setSelectDeviceInfo(getMainActivity().getDeviceList().get(item));
                    showDeviceInfoPopupWindows();
                } else {
                    MyDialog.getInstance().showPromptDialog(getMainActivity(), MyApplication.getInstance().getString(R.string.device_not_conn), null);
                }
            }

            @Override
            public void deviceAdapterStatusOnclick(int item) {
                deviceStatusCheck(item);
            }
        });
        // The adapter receives the activity's list object, so changes made through
        // getMainActivity() appear after notifyDataSetChanged.
        deviceAdapter.setData(getMainActivity().getDeviceList());
        // creator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(getContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(234, 78, 61)));
                // set item width
                openItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, MyApplication.getInstance().getResources().getDisplayMetrics()));
                // set item title
                String titleStr = (getString(R.string.del_device));
                // Long titles are cut to their first five characters plus "...", so a
                // nine-character title becomes eight characters.
                if (titleStr.length() > 5) {
                    titleStr = titleStr.substring(0, 5) + "...";
                }
                openItem.setTitle(titleStr);
                // set item title color and fontsize
                openItem.setTitleColor(Color.WHITE);
                openItem.setTitleSize(16);

                menu.addMenuItem(openItem);
            }
        };
        // set creator
        getBinding().swipeListView.setMenuCreator(creator);

        getBinding().swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The address is read first because position refers to the list before the device
                // is removed.
                String address = getMainActivity().getDeviceList().get(position).getDevice_address();
                // Order of removal: the activity's handler for this address, then the service
                // connection and its own list, then the activity's list. Without a service only
                // the activity side is cleared.
                getMainActivity().removeHandler(address);
                if (getService() != null) {
                    getService().disConnectAndClose(address);
                    getService().removeToBleDeviceList(address);
                }
                getMainActivity().removeToDeviceList(address);
                getMainActivity().updateSendDeviceList();
                deviceAdapter.notifyDataSetChanged();
                // In this swipe list library, returning false closes the menu after the click.
                return false;
            }
        });
        getBinding().swipeListView.setAdapter(deviceAdapter);
        getBinding().swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                deviceItemCheck(position);
            }
        });
        // Same toggle as the pull gesture, but no denial handler is passed here.
        getBinding().ivScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().showPermission(new BaseBindingActivity.PermissionCallback() {
                    @Override
                    public void permissionPassCallback() {
                        if (isScan) {
                            stopScan();
                        } else {
                            getBinding().smartRefreshHealth.autoRefreshAnimationOnly();
                            startScan();
                        }
                    }
                }, PermissionUtil.PERMISSION_BLE, PermissionUtil.PERMISSION_LOCATION, PermissionUtil.SWITCH_BLE, PermissionUtil.SWITCH_LOCATION);
            }
        });
    }


    @Override
    protected void refreshChildView(String address, int msg) {
        // Location updates do not redraw the list; every other message does.
        if (msg != BaseBindingActivity.UPDATE_LOCATION) {
            refreshView();
        }
    }

    @Override
    protected void toComeBack() {
        // Back press asks for confirmation: OK kills the app process, cancel does nothing.
        MyDialog.getInstance().showPromptSelectDialog(getMainActivity(), MyApplication.getInstance().getString(R.string.backapp_title), MyApplication.getInstance().getString(R.string.backapp), new MyDialog.DialogCallBack() {
            @Override
            public void okCallBack(String value) {
                getMainActivity().killAppProcess();
            }

            @Override
            public void cancelCallBack() {

            }
        });
    }

    @Override
    protected void refreshView() {
        // The adapter is null until setUpView has run.
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setUpData() {

    }


    public void startScan() {
        // The flag and any old timeout are cleared before trying, so a failed start leaves the
        // fragment idle.
        isScan = false;
        scanHandler.removeCallbacksAndMessages(null);
        // The timeout and the "scanning" icon are set only when the service exists and reports
        // that the scan started; otherwise the refresh header that the caller started is closed.
        if (getService() != null && getService().scanLeDevice(true, null)) {
            // After DEVICE_SCAN_TIME the scan is stopped automatically, which also resets the icon
            // and the header.
            scanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopScan();
                }
            }, BaseConfig.DEVICE_SCAN_TIME);
            isScan = true;
            // add_h marks a running scan and add_n the idle state.
            getBinding().ivScan.setImageResource(R.mipmap.add_h);
        } else {
            getBinding().ivScan.setImageResource(R.mipmap.add_n);
            getBinding().smartRefreshHealth.finishRefresh();
        }
    }

    /**
     * Runs from the user toggle and from the timeout; each step checks its object for null, so the
     * binding part is skipped when getBinding() returns null.
     */
    public void stopScan() {
        isScan = false;
        if (scanHandler != null) {
            scanHandler.removeCallbacksAndMessages(null);
        }
        if (getService() != null) {
            getService().scanLeDevice(false, null);
        }
        if (getBinding() != null) {
            getBinding().ivScan.setImageResource(R.mipmap.add_n);
            getBinding().smartRefreshHealth.finishRefresh();
        }
    }

    public void showDeviceInfoPopupWindows() {
        // A new popup (with its own ring list) on every open, so it shows the device selected for it.
        deviceInfoPopupWindows = new DeviceInfoPopupWindows(getMainActivity());
        // Anchored at the decor view with bottom-left gravity and zero offsets.
        deviceInfoPopupWindows.showAsDropDown(getMainActivity().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    /**
     * Status control tap: a device whose type code has no command set is ignored. Disconnected
     * starts a connect, connected sends the check command (success means finding), finding sends
     * cancel-alarm (success means connected). Other statuses do nothing.
     */
    private void deviceStatusCheck(int item) {
        BleUUIDInfo bleUUIDInfo = BleCodeToDataUtil.getBleUUIDInfoForCode(getMainActivity().getDeviceList().get(item).getDevice_type_code());
        if (bleUUIDInfo == null) {
            return;
        }

        String address = getMainActivity().getDeviceList().get(item).getDevice_address();
        switch (getMainActivity().getDeviceList().get(item).getStatus()) {
            case BleDevice.DEVICE_DISCONNECTED://链接
                if (getService() != null) {
                    // The status becomes connecting as soon as the service accepts the request,
                    // before any connection result arrives.
                    if (getService().connect(address)) {
                        getMainActivity().getDeviceList().get(item).setStatus(BleDevice.DEVICE_CONNECTING);
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case BleDevice.DEVICE_CONNECTED://检测
                sendBleServiceData(bleUUIDInfo.getSend_check(), "", address, BleDevice.DEVICE_FIND);
                break;
            case BleDevice.DEVICE_FIND://取消报警
                sendBleServiceData(bleUUIDInfo.getSend_cancel_alarm(), "", address, BleDevice.DEVICE_CONNECTED);
                break;
        }
    }


    /**
     * Row tap: acts only for the two alarm statuses and stops the sound for that address.
     */
    private void deviceItemCheck(int item) {
        BleUUIDInfo bleUUIDInfo = BleCodeToDataUtil.getBleUUIDInfoForCode(getMainActivity().getDeviceList().get(item).getDevice_type_code());
        if (bleUUIDInfo == null) {
            return;
        }
        String address = getMainActivity().getDeviceList().get(item).getDevice_address();
        switch (getMainActivity().getDeviceList().get(item).getStatus()) {
            // Double-press alarm (status 4): stop the sound; the device is still connected (2).
            case BleDevice.DEVICE_DOUBLE_ALARM://手动报警中
                AlarmSoundAndVibration.stopAlarm(address);
                getMainActivity().getDeviceList().get(item).setStatus(BleDevice.DEVICE_CONNECTED);
                if (getService() != null) {
                    // The service's copy of the device is updated too, so the service and the
                    // activity hold the same status.
                    getService().updateToBleDeviceList(getMainActivity().getDeviceList().get(item));
                }
                deviceAdapter.notifyDataSetChanged();
                break;
            // Disconnect alarm (status 5): stop the sound and set the status to 0.
            case BleDevice.DEVICE_DISCONNECT_ALARM://连接断开报警中
                AlarmSoundAndVibration.stopAlarm(address);
                getMainActivity().getDeviceList().get(item).setStatus(BleDevice.DEVICE_DISCONNECTED);
                if (getService() != null) {
                    getService().updateToBleDeviceList(getMainActivity().getDeviceList().get(item));
                }
                deviceAdapter.notifyDataSetChanged();
                break;
        }
    }


    /**
     * 写入数据
     */
    private void sendBleServiceData(String sendData, String name, String address, int sucStatus) {
        // Without a service nothing is sent and no loading dialog appears.
        if (this.getService() != null) {
            //显示菊花
            MyDialog.getInstance().showLoadingDialog(getMainActivity(), null, null, null);
            this.getService().sendDataToDevice(BleService.WRITE_CODE, sendData, address);
            //接收信息
            getMainActivity().setSendCallBack(new BaseBindingActivity.SendCallBack() {
                @Override
                public void sendSuc(String add) {
                    int index = getMainActivity().getIndexToDeviceList(add);
                    // A reply for an address that is not in the list is ignored; the loading
                    // dialog stays up and this callback stays registered.
                    if (index == -1) {
                        return;
                    }
                    MyDialog.getInstance().dismissLoadingDialog();
                    // For example, a check sent from a connected device arrives here with
                    // sucStatus DEVICE_FIND, so the row switches to finding.
                    getMainActivity().getDeviceList().get(index).setStatus(sucStatus);
                    deviceAdapter.notifyDataSetChanged();
                    // Unregistered after one handled reply, so a later reply cannot change this
                    // device again.
                    getMainActivity().setSendCallBack(null);
                }

                @Override
                public void sendErr(String add) {
                    int index = getMainActivity().getIndexToDeviceList(add);
                    if (index == -1) {
                        return;
                    }
                    // On error the dialog closes and the callback is cleared, but the status is
                    // left unchanged.
                    MyDialog.getInstance().dismissLoadingDialog();
                    getMainActivity().setSendCallBack(null);
                }

            });

        }
    }
}
