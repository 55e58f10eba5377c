/*
 * Settings screen that binds switches and rows to values kept in SettingSP and opens popups for
 * the user agreement, privacy policy, sleep time and records. Wifi and sleep changes are saved
 * first, then getService().startSetHandler(0) is called when a service exists so it can apply
 * them. The record switch is saved only after MainActivity grants record and file permissions; on
 * denial it is turned back off. changeRecordSwitch detaches the switch listener while setting the
 * state from code, so that change does not start a permission request.
 */
package com.fenvara.antilost.ui.fragment;

import android.view.Gravity;
import android.view.View;

import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.R;
import com.fenvara.antilost.base.BaseBindingActivity;
import com.fenvara.antilost.base.BaseBindingFragment;
import com.fenvara.antilost.databinding.FragmentSettingBinding;
import com.fenvara.antilost.db.sharepreference.SettingSP;
import com.fenvara.antilost.ui.dialog.MyDialog;
import com.fenvara.antilost.ui.popupWindows.PrivacyPolicyPopupWindows;
import com.fenvara.antilost.ui.popupWindows.RecordListPopupWindows;
import com.fenvara.antilost.ui.popupWindows.SleepTimePopupWindows;
import com.fenvara.antilost.ui.popupWindows.UserAgreementPopupWindows;
import com.fenvara.antilost.ui.view.SwitchButton;
import com.fenvara.antilost.util.AppUtils;
import com.fenvara.antilost.util.permission.PermissionUtil;

public class SettingFragment extends BaseBindingFragment<FragmentSettingBinding> {

    /**
     * The agreement and policy popups are created once and reused, while the record popup is
     * rebuilt on each open.
     */
    private PrivacyPolicyPopupWindows privacyPolicyPopupWindows;
    private UserAgreementPopupWindows userAgreementPopupWindows;

    private SleepTimePopupWindows sleepTimePopupWindows;
    private RecordListPopupWindows recordListPopupWindows;

    @Override
    protected void setUpView() {
        getBinding().ivVersion.setText(AppUtils.getVersionName(MyApplication.getInstance()));
        getBinding().relUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserAgreementPopupWindows();
            }
        });
        getBinding().relPpy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivacyPolicyPopupWindows();
            }
        });

        //wifi开关
        getBinding().tbWifi.setChecked(SettingSP.getInstance().getWifiSwitch());
        getBinding().tbWifi.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                SettingSP.getInstance().setWifiSwitch(isChecked);
                // With no service, the new value is still saved but nothing is told to apply it
                // now.
                if (null != getService()) {
                    getService().startSetHandler(0);
                }
            }
        });
        /*
         * 不打扰
         */
        getBinding().relSleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSleepTimePopupWindows();
            }
        });
        getBinding().tbSleep.setChecked(SettingSP.getInstance().getSleepSwitch());
        // Turning sleep on also opens the time picker; turning it off only saves the switch.
        getBinding().tbSleep.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                SettingSP.getInstance().setSleepSwitch(isChecked);
                if (isChecked) {
                    showSleepTimePopupWindows();
                }
                if (null != getService()) {
                    getService().startSetHandler(0);
                }
            }
        });
        int startHour = SettingSP.getInstance().getSleepTimeStartHour();
        int startMin = SettingSP.getInstance().getSleepTimeStartMinute();
        int endHour = SettingSP.getInstance().getSleepTimeEndHour();
        int endMin = SettingSP.getInstance().getSleepTimeEndMinute();
        // Each part is zero-padded to two digits; e.g. 22, 5, 7, 0 gives "22:05-07:00".
        getBinding().tvSleep.setText((startHour < 10 ? "0" + startHour : startHour) + ":" +
                (startMin < 10 ? "0" + startMin : startMin) + "-" +
                (endHour < 10 ? "0" + endHour : endHour) + ":" +
                (endMin < 10 ? "0" + endMin : endMin));

        getBinding().relRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRecordListPopupWindows();
            }
        });
        // Shows the saved record state without writing it back, and attaches the
        // permission-checking listener.
        changeRecordSwitch(SettingSP.getInstance().getDoubleRecord(), false);
    }

    /**
     * On grant the requested state is saved; on denial the switch is forced off and false is
     * saved, whatever was requested.
     */
    private SwitchButton.OnCheckedChangeListener tbRecordOnCheckedChangeListener =
            new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    getMainActivity().showPermission(new BaseBindingActivity.PermissionCallback() {
                        @Override
                        public void permissionPassCallback() {
                            SettingSP.getInstance().setDoubleRecord(isChecked);
                        }

                        @Override
                        public void permissionNoPassCallback() {
                            changeRecordSwitch(false, true);
                        }
                    }, PermissionUtil.PERMISSION_RECORD, PermissionUtil.PERMISSION_FILE);
                }
            };

    /**
     * The listener is removed before setChecked and restored after, so a change made from code
     * does not trigger another permission request; save also writes the state to SettingSP.
     */
    public void changeRecordSwitch(boolean state, boolean save) {
        getBinding().tbRecord.setOnCheckedChangeListener(null);
        getBinding().tbRecord.setChecked(state);
        if (save) {
            SettingSP.getInstance().setDoubleRecord(state);
        }
        getBinding().tbRecord.setOnCheckedChangeListener(tbRecordOnCheckedChangeListener);
    }

    private void showRecordListPopupWindows() {
        // A new popup is built on every open.
        recordListPopupWindows = new RecordListPopupWindows(getMainActivity());
        recordListPopupWindows.showAsDropDown(getMainActivity().getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    /**
     * Built on the first open and reused; the time callback is re-set on each open. It saves the
     * four values, refreshes the label in the same format as setUpView, notifies the service and
     * closes the popup.
     */
    private void showSleepTimePopupWindows() {
        if (null == sleepTimePopupWindows) {
            sleepTimePopupWindows = new SleepTimePopupWindows(getMainActivity());
        }
        sleepTimePopupWindows.setOnClickListener(new SleepTimePopupWindows.ModifySleepTimeOnClick() {
            @Override
            public void modifySleepTime(int startHour, int startMin, int endHour, int endMin) {
                SettingSP.getInstance().setSleepTimeStartHour(startHour);
                SettingSP.getInstance().setSleepTimeStartMinute(startMin);
                SettingSP.getInstance().setSleepTimeEndHour(endHour);
                SettingSP.getInstance().setSleepTimeEndMinute(endMin);
                getBinding().tvSleep.setText((startHour < 10 ? "0" + startHour : startHour) + ":" +
                        (startMin < 10 ? "0" + startMin : startMin) + "-" +
                        (endHour < 10 ? "0" + endHour : endHour) + ":" +
                        (endMin < 10 ? "0" + endMin : endMin));
                if (null != getService()) {
                    getService().startSetHandler(0);
                }
                sleepTimePopupWindows.dismiss();
            }
        });
        sleepTimePopupWindows.showAsDropDown(getMainActivity().getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    private void showPrivacyPolicyPopupWindows() {
        if (null == privacyPolicyPopupWindows) {
            // The close listener reads the field, which is assigned before any click can happen.
            privacyPolicyPopupWindows = new PrivacyPolicyPopupWindows(getMainActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    privacyPolicyPopupWindows.dismiss();
                }
            });
        }
        privacyPolicyPopupWindows.showAsDropDown(getMainActivity().getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    private void showUserAgreementPopupWindows() {
        if (null == userAgreementPopupWindows) {
            // Same pattern as the privacy policy popup: built once, with a close listener that
            // dismisses it.
            userAgreementPopupWindows = new UserAgreementPopupWindows(getMainActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userAgreementPopupWindows.dismiss();
                }
            });
        }
        userAgreementPopupWindows.showAsDropDown(getMainActivity().getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    @Override
    protected void refreshChildView(String params, int messageAction) {
    }

    @Override
    protected void setUpData() {
    }

    @Override
    protected void refreshView() {
    }

    /**
     * Confirming kills the app process through MainActivity; cancelling does nothing.
     */
    @Override
    protected void toComeBack() {
        //返回,退出app
        MyDialog.getInstance().showPromptSelectDialog(getMainActivity(),
                MyApplication.getInstance().getString(R.string.backapp_title),
                MyApplication.getInstance().getString(R.string.backapp), new MyDialog.DialogCallBack() {
                    @Override
                    public void okCallBack(String value) {
                        getMainActivity().killAppProcess();
                    }

                    @Override
                    public void cancelCallBack() {

                    }
                });
    }
}
