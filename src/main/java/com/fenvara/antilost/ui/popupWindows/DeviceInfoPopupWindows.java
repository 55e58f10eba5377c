/*
 * Shows and edits the device currently selected in MainActivity: its icon, display name,
 * disconnect alarm and alarm ring. Each edit changes the selected device object held by the
 * activity and then calls updateDevice. updateDevice writes that object back into the activity's
 * device list, hands it to the BLE service when there is one, refreshes the activity's send list
 * and redraws the views. The alarm switch talks to the device first: it sends a command and saves
 * the new setting only when the activity's send callback reports success for the selected device's
 * address. The picture dialog and the ring window are built on first use and then reused.
 */
package com.fenvara.antilost.ui.popupWindows;

import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.R;
import com.fenvara.antilost.base.BaseBindingActivity;
import com.fenvara.antilost.base.BasePopupWindow;
import com.fenvara.antilost.ble.BleService;
import com.fenvara.antilost.ble.UUID.BleCodeToDataUtil;
import com.fenvara.antilost.ble.UUID.BleUUIDInfo;
import com.fenvara.antilost.ui.activity.MainActivity;
import com.fenvara.antilost.ui.dialog.MyDialog;
import com.fenvara.antilost.ui.dialog.PictureBottomDialog;
import com.fenvara.antilost.ui.view.SwitchButton;
import com.fenvara.antilost.util.ImageUtil;
import com.fenvara.antilost.util.permission.PermissionUtil;

public class DeviceInfoPopupWindows extends BasePopupWindow {
    private ImageView iv_icon;
    private TextView tv_name;
    private SwitchButton tb_alarm;
    private RelativeLayout rel_ling;


    /**
     * Created on the first icon tap and then reused; its listener reads the selected device at
     * call time, so it always writes into whichever device is selected then.
     */
    private PictureBottomDialog pictureBottomDialog;

    public DeviceInfoPopupWindows(MainActivity context) {
        super(context, R.layout.popup_device_info);
    }

    @Override
    protected void initView() {
        getRootView().findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        iv_icon = getRootView().findViewById(R.id.iv_icon);
        iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture dialog opens only after showPermission reports the permissions
                // granted.
                getMainActivity().showPermission(new BaseBindingActivity.PermissionCallback() {
                    @Override
                    public void permissionPassCallback() {
                        showPictureBottomDialog();
                    }
                }, PermissionUtil.PERMISSION_CAMERA, PermissionUtil.PERMISSION_FILE);
            }
        });

        tv_name = getRootView().findViewById(R.id.tv_name);
        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit dialog is prefilled with the name currently shown. An empty result is
                // rejected with a prompt and nothing is saved; any other text becomes the device's
                // alternate name and is saved through updateDevice.
                MyDialog.getInstance().showEditDialog(getMainActivity(),
                        MyApplication.getInstance().getString(R.string.chang_name),
                        getMainActivity().getSelectDeviceInfo().getDevice_finally_name(),
                        new MyDialog.DialogCallBack() {
                            @Override
                            public void okCallBack(String text) {
                                if (TextUtils.isEmpty(text)) {
                                    MyDialog.getInstance().showPromptDialog(getMainActivity(),
                                            MyApplication.getInstance().getString(R.string.name_err), null);
                                } else {
                                    getMainActivity().getSelectDeviceInfo().setAnother_name(text);
                                    updateDevice();
                                }
                            }
                        });
            }
        });

        tb_alarm = getRootView().findViewById(R.id.tb_alarm);
        tb_alarm.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                // With no BLE service, or no command table for the device type, the switch is
                // flipped back and an error prompt is shown, so the stored alarm flag is left as
                // it was.
                if (getMainActivity().getMService() != null) {//有mService
                    // Looks up the command set by the device's type code; a null result means the
                    // type has no known commands.
                    BleUUIDInfo uuidInfo = BleCodeToDataUtil.getBleUUIDInfoForCode(getMainActivity().getSelectDeviceInfo().getDevice_type_code());
                    if (uuidInfo == null) {
                        tb_alarm.setChecked(!isChecked);
                        MyDialog.getInstance().showPromptDialog(getMainActivity(), MyApplication.getInstance().getString(R.string.device_err), null);
                    } else {
                        MyDialog.getInstance().showLoadingDialog(getMainActivity(), null, null, null);
                        // Kept so that the error path can reattach this same listener after its
                        // silent revert.
                        final SwitchButton.OnCheckedChangeListener listener = this;

                        // The callback is set on the activity before the command is sent, so it is
                        // in place when the reply arrives; it is shared activity state, so each
                        // branch clears it once it has handled its own device.
                        getMainActivity().setSendCallBack(new BaseBindingActivity.SendCallBack() {
                            @Override
                            public void sendErr(String address) {
                                // Replies for other addresses are ignored and leave the loading
                                // dialog and the callback in place; the address match ignores
                                // case.
                                if (getMainActivity().getSelectDeviceInfo().getDevice_address().equalsIgnoreCase(address)) {
                                    MyDialog.getInstance().dismissLoadingDialog();
                                    getMainActivity().setSendCallBack(null);
                                    // Detached while turning back, so that the revert sends nothing.
                                    tb_alarm.setOnCheckedChangeListener(null);
                                    tb_alarm.setChecked(!isChecked);
                                    tb_alarm.setOnCheckedChangeListener(listener);
                                    MyDialog.getInstance().showPromptDialog(getMainActivity(), MyApplication.getInstance().getString(R.string.set_err), null);
                                }
                            }

                            @Override
                            public void sendSuc(String address) {
                                if (getMainActivity().getSelectDeviceInfo().getDevice_address().equalsIgnoreCase(address)) {
                                    MyDialog.getInstance().dismissLoadingDialog();
                                    // The new alarm value is stored only here, after the device
                                    // has confirmed it; it is then saved and redrawn.
                                    getMainActivity().getSelectDeviceInfo().setDisConnect_alarm(isChecked);
                                    updateDevice();
                                    getMainActivity().setSendCallBack(null);
                                }
                            }
                        });
                        // Sends the enable or disable command from the type's table to the
                        // selected device's address; switching on sends getSet_disconnect_alarm(),
                        // switching off sends getSet_disconnect_not_alarm().
                        getMainActivity().getMService().sendDataToDevice(BleService.SET_CODE,
                                isChecked ? uuidInfo.getSet_disconnect_alarm() : uuidInfo.getSet_disconnect_not_alarm(),
                                getMainActivity().getSelectDeviceInfo().getDevice_address());
                    }
                } else {
                    tb_alarm.setChecked(!isChecked);
                    MyDialog.getInstance().showPromptDialog(getMainActivity(), MyApplication.getInstance().getString(R.string.ble_err), null);
                }
            }
        });

        rel_ling = getRootView().findViewById(R.id.rel_ling);
        rel_ling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRingListViewPopupWindows();
            }
        });

        // Fills the views from the selected device; updateDevice reads that device's address
        // first, so a device must already be selected here.
        updateDevice();
    }

    /**
     * Both photo choices store the new image URI as text in the custom icon field. Restore sets it
     * to null, after which updateUI falls back to the default icon.
     */
    public void showPictureBottomDialog() {
        if (pictureBottomDialog == null) {
            pictureBottomDialog = new PictureBottomDialog(getMainActivity(), new PictureBottomDialog.OnPictureBottomDialogItemClickListener() {
                @Override
                public void OnPictureTakePhotoItemClick(Uri mNewPhotoUri) {
                    getMainActivity().getSelectDeviceInfo().setCustomize_icon(mNewPhotoUri.toString());
                    updateDevice();

                }

                @Override
                public void OnPictureSelectPhotoItemClick(Uri mNewPhotoUri) {
                    getMainActivity().getSelectDeviceInfo().setCustomize_icon(mNewPhotoUri.toString());
                    updateDevice();
                }

                @Override
                public void OnPictureRestorePhotoItemClick() {
                    getMainActivity().getSelectDeviceInfo().setCustomize_icon(null);
                    updateDevice();
                }
            });
        }
        pictureBottomDialog.show(getMainActivity().getSupportFragmentManager(), "theme");
    }

    /**
     * Replaces the list entry found by the selected device's address, so the list must already
     * hold a device with that address. It then pushes the same object to the service when one is
     * bound, refreshes the send list and redraws.
     */
    public void updateDevice() {
        //替换本地列表数据
        getMainActivity().getDeviceList().set(getMainActivity().getIndexToDeviceList(getMainActivity().getSelectDeviceInfo().getDevice_address()), getMainActivity().getSelectDeviceInfo());
        if (getMainActivity().getMService() != null) {
            getMainActivity().getMService().updateToBleDeviceList(getMainActivity().getSelectDeviceInfo());
        }
        getMainActivity().updateSendDeviceList();
        updateUI();
    }

    public void updateUI() {
        // Returns early when no device is selected, leaving the views as they were.
        if (getMainActivity().getSelectDeviceInfo() == null) return;
        // The placeholder and the error image are both the device's default icon. The picture is
        // center-cropped, then given corners of radius 24 pixels, and both source and result are
        // cached on disk.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(ImageUtil.getImages(getMainActivity().getSelectDeviceInfo().getDefault_icon()))
                .error(ImageUtil.getImages(getMainActivity().getSelectDeviceInfo().getDefault_icon()))
                .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(24)))
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // A non-empty custom icon string is loaded as given; null or empty falls back to the
        // default icon resource.
        if (!TextUtils.isEmpty(getMainActivity().getSelectDeviceInfo().getCustomize_icon()))
            Glide.with(getMainActivity()).load(getMainActivity().getSelectDeviceInfo().getCustomize_icon()).apply(requestOptions).into(iv_icon);
        else
            Glide.with(getMainActivity()).load(ImageUtil.getImages(getMainActivity().getSelectDeviceInfo().getDefault_icon())).apply(requestOptions).into(iv_icon);
        tv_name.setText(getMainActivity().getSelectDeviceInfo().getDevice_finally_name());
        // Shows the stored flag, which changes only after the device has confirmed a send.
        tb_alarm.setChecked(getMainActivity().getSelectDeviceInfo().isDisConnect_alarm());
    }

    private RingListViewPopupWindows ringListViewPopupWindows;

    /**
     * Built once on first use; shown anchored to the activity's decor view with bottom-left
     * gravity and no offset.
     */
    public void showRingListViewPopupWindows() {
        if (ringListViewPopupWindows == null)
            ringListViewPopupWindows = new RingListViewPopupWindows(getMainActivity());
        ringListViewPopupWindows.showAsDropDown(getMainActivity().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }
}
