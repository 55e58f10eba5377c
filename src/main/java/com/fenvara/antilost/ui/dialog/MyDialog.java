/*
 * Builds, shows and dismisses the app's dialogs: loading spinner, single-button prompt, text
 * entry, two-button confirm, permission sheet, permission-denied prompt and device alarm. Each
 * show method first builds its dialog again when needsBuilding says so. It then installs a fresh
 * click listener carrying the caller's DialogCallBack, shows the dialog and only then fills its
 * views, so a reused dialog carries the latest text and callback. Button presses report through
 * okCallBack or cancelCallBack before the dialog dismisses itself. The permission and alarm
 * dialogs keep extra state, the grid adapter and the alarm's device address, which their update
 * and dismiss methods read later.
 */
package com.fenvara.antilost.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.R;
import com.fenvara.antilost.domain.device.BleDevice;
import com.fenvara.antilost.ui.dialog.item.BottomDialog;
import com.fenvara.antilost.ui.dialog.item.CenterDialog;
import com.fenvara.antilost.ui.dialog.item.LoadingDialog;
import com.fenvara.antilost.ui.view.MyGridView;
import com.fenvara.antilost.util.ImageUtil;
import com.fenvara.antilost.util.TimeUtil;
import com.fenvara.antilost.util.permission.PermissionAdapter;
import com.fenvara.antilost.util.permission.PermissionInfo;

import java.util.List;

/**
 * Process-wide holder that keeps one lazily created instance of each dialog kind, so repeated
 * calls reuse it. Each dialog stays bound to the Context it was built with; a call from another
 * Context (an Activity that replaced a destroyed one) builds it again, and dismissLoadingDialog
 * clears the loading one.
 */
public class MyDialog {

    /**
     * Set to null by dismissLoadingDialog, so the next showLoadingDialog builds a new one; a press
     * on the tip button dismisses it but keeps it, so a later call from the same Activity reuses
     * it.
     */
    private LoadingDialog loadDialog;
    private CenterDialog promptDialog;
    private CenterDialog alarmDialog;
    private CenterDialog selectPromptDialog;
    private BottomDialog permissionDialog;
    private CenterDialog etContent_Dialog;
    /**
     * Uses the same layout as selectPromptDialog but is a separate instance, so the button labels
     * showPermissionNeverRemind writes do not carry over into the select prompt.
     */
    private CenterDialog permissionNeverRemindPromptDialog;

    /**
     * Adapter of the grid in the most recent permission sheet, replaced on each
     * showPermissionDialog; updatePermissionDialog pushes new lists into it.
     */
    private PermissionAdapter permissionAdapter;


    /**
     * Address of the device whose alarm was shown last; dismissAlarmDialog closes the alarm only
     * when asked for this address.
     */
    private String alarmAddress;


    private static MyDialog instance;

    /**
     * Creates the holder on the first call and returns that same one afterwards, so all callers
     * share the dialog fields above.
     */
    public static MyDialog getInstance() {
        if (instance == null) {
            instance = new MyDialog();
        }
        return instance;
    }

    /**
     * Whether a kept dialog must be built again: it is not built yet, or it belongs to another
     * Context than the caller's, whose window may be gone.
     */
    private static boolean needsBuilding(Dialog dialog, Context context) {
        return dialog == null || ((ContextWrapper) dialog.getContext()).getBaseContext() != context;
    }

    /**
     * 加载数据的对话框
     */
    public void showLoadingDialog(final Activity activity, final String loadTips, String btnTips, final DialogCallBack dialogCallBack) {
        // The dialog is built again for a call from another Activity, so it shows on the
        // caller's window.
        if (needsBuilding(loadDialog, activity)) {
            loadDialog = new LoadingDialog(activity, R.layout.dialog_loading, new int[]{R.id.tipButton});
        }
        // The listener is set on every call, not only when building, so a reused dialog reports to
        // this call's callback rather than an earlier one.
        loadDialog.setOnCenterItemClickListener(new LoadingDialog.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(LoadingDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.tipButton:
                        if (dialogCallBack != null) {
                            dialogCallBack.cancelCallBack();
                        }
                        loadDialog.dismiss();
                        break;
                }
            }
        });
        // Unlike the other dialogs, a loading dialog already on screen is left up and only has its
        // texts and animation refreshed.
        if (!loadDialog.isShowing()) {
            loadDialog.show();
        }
        ImageView img = loadDialog.findViewById(R.id.img);
        // The spin animation restarts on each call, including when the dialog was already showing.
        Animation loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading_progress);
        img.startAnimation(loadingAnimation);

        TextView loadButton = loadDialog.findViewById(R.id.tipButton);
        TextView loadTextView = loadDialog.findViewById(R.id.tipTextView);

        // A null or empty tip hides the text line.
        if (!TextUtils.isEmpty(loadTips)) {
            loadTextView.setVisibility(View.VISIBLE);
            loadTextView.setText(loadTips);
        } else {
            loadTextView.setVisibility(View.GONE);
        }

        // With no button text the button is hidden, so the dialog offers no press that calls
        // cancelCallBack and is closed through dismissLoadingDialog.
        if (!TextUtils.isEmpty(btnTips)) {
            loadButton.setVisibility(View.VISIBLE);
            loadButton.setText(btnTips);
        } else {
            loadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no loading dialog has been built.
     */
    public void dismissLoadingDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }

    /**
     * 提示对话框
     */
    public void showPromptDialog(Context context, String tips, final DialogCallBack dialogCallBack) {
        if (needsBuilding(promptDialog, context)) {
            promptDialog = new CenterDialog(context, R.layout.dialog_confirm, new int[]{R.id.tv_confirm});
        }
        promptDialog.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(CenterDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.tv_confirm:
                        if (dialogCallBack != null) {
                            // The prompt carries no value, so okCallBack receives null.
                            dialogCallBack.okCallBack(null);
                        }
                        promptDialog.dismiss();
                        break;
                }
            }
        });
        // A prompt already on screen is dismissed and shown again, so it picks up the new tips;
        // the other center dialogs repeat this pattern.
        if (promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
        promptDialog.show();
        ((TextView) promptDialog.findViewById(R.id.tv_1)).setText(tips);
    }


    /**
     * 输入内容的对话框
     */
    public void showEditDialog(final Activity activity, String titleTips, String content, final DialogCallBack dialogCallBack) {
        if (needsBuilding(etContent_Dialog, activity)) {
            etContent_Dialog = new CenterDialog(activity, R.layout.dialog_enter, new int[]{R.id.tv_cancel, R.id.tv_confirm});
        }
        etContent_Dialog.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(CenterDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.tv_cancel:
                        if (dialogCallBack != null) {
                            dialogCallBack.cancelCallBack();
                        }
                        etContent_Dialog.dismiss();
                        break;
                    case R.id.tv_confirm:
                        // Trimmed, so typing "  Key " returns "Key" and a blank entry returns an
                        // empty string.
                        String deviceName = ((EditText) etContent_Dialog.findViewById(R.id.et_content)).getText().toString().trim();
                        if (dialogCallBack != null) {
                            dialogCallBack.okCallBack(deviceName);
                        }
                        etContent_Dialog.dismiss();
                        break;
                }
            }
        });
        if (etContent_Dialog.isShowing()) {
            etContent_Dialog.dismiss();
        }
        // After showing, the field is reset to this call's content, replacing whatever was typed
        // into the reused dialog last time.
        etContent_Dialog.show();

        ((EditText) etContent_Dialog.findViewById(R.id.et_content)).setText(content);
        ((TextView) etContent_Dialog.findViewById(R.id.tv_title)).setText(titleTips);
    }

    /**
     * 提示选择数据的对话框
     */
    public void showPromptSelectDialog(Activity activity, String titleTips, String tips, final DialogCallBack dialogCallBack) {
        if (needsBuilding(selectPromptDialog, activity)) {
            selectPromptDialog = new CenterDialog(activity, R.layout.dialog_prompt, new int[]{R.id.tv_cancel, R.id.tv_confirm});
        }
        selectPromptDialog.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(CenterDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.tv_cancel:
                        if (dialogCallBack != null) {
                            dialogCallBack.cancelCallBack();
                        }
                        selectPromptDialog.dismiss();
                        break;
                    case R.id.tv_confirm:
                        if (dialogCallBack != null) {
                            dialogCallBack.okCallBack(null);
                        }
                        selectPromptDialog.dismiss();
                        break;
                }
            }
        });
        if (selectPromptDialog.isShowing()) {
            selectPromptDialog.dismiss();
        }
        selectPromptDialog.show();
        ((TextView) selectPromptDialog.findViewById(R.id.tv_title)).setText(titleTips);
        ((TextView) selectPromptDialog.findViewById(R.id.tv_1)).setText(tips);
    }

    /**
     * 申请权限的对话框
     */
    public void showPermissionDialog(final Activity activity, List<PermissionInfo> permissionInfoList, final DialogCallBack dialogCallBack, PermissionAdapter.PermissionAdapterOnClick permissionAdapterOnClick) {
        // A null or empty list shows nothing and leaves any earlier permission sheet as it was.
        if (permissionInfoList == null || permissionInfoList.size() == 0) {
            return;
        }
        if (needsBuilding(permissionDialog, activity)) {
            permissionDialog = new BottomDialog(activity, R.layout.dialog_permission, new int[]{R.id.tv_close});
        }
        permissionDialog.setOnBottomItemClickListener(new BottomDialog.OnBottomItemClickListener() {
            @Override
            public void OnBottomItemClick(BottomDialog dialog, View view) {
                if (view.getId() == R.id.tv_close) {
                    if (dialogCallBack != null) {
                        dialogCallBack.cancelCallBack();
                    }
                    permissionDialog.dismiss();
                }
            }
        });
        // There is no isShowing check here: even when the sheet is already up, it gets the new
        // texts and a new adapter below.
        permissionDialog.show();

        ((TextView) permissionDialog.findViewById(R.id.tv_tips_title)).setText(MyApplication.getInstance().getString(R.string.app_name) + "  " + MyApplication.getInstance().getString(R.string.permission_request_prompt_title));
        ((TextView) permissionDialog.findViewById(R.id.tv_tips_content)).setText(MyApplication.getInstance().getString(R.string.permission_request_prompt_content));

        MyGridView permissionGridView = permissionDialog.findViewById(R.id.permission_gridView);
        // A new adapter on each call, kept in the field so updatePermissionDialog can refresh this
        // grid later.
        permissionAdapter = new PermissionAdapter(activity, permissionAdapterOnClick);
        permissionAdapter.updateData(permissionInfoList);
        permissionGridView.setAdapter(permissionAdapter);
    }

    /**
     * Refreshes the grid only while the sheet is showing; a null or empty list is ignored, so the
     * grid is never emptied through here.
     */
    public void updatePermissionDialog(List<PermissionInfo> permissionInfoList) {
        if (permissionInfoList == null || permissionInfoList.size() == 0) {
            return;
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            if (permissionAdapter != null) {
                permissionAdapter.updateData(permissionInfoList);
            }
        }
    }

    /**
     * The sheet is only hidden, not cleared, so the next showPermissionDialog from the same
     * Activity reuses it.
     */
    public void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    /**
     * 权限被拒的对话框
     */
    public void showPermissionNeverRemind(Activity activity, PermissionInfo permissionInfo, final DialogCallBack dialogCallBack) {
        if (needsBuilding(permissionNeverRemindPromptDialog, activity)) {
            permissionNeverRemindPromptDialog = new CenterDialog(activity, R.layout.dialog_prompt, new int[]{R.id.tv_cancel, R.id.tv_confirm});
        }
        permissionNeverRemindPromptDialog.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(CenterDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.tv_cancel:
                        if (dialogCallBack != null) {
                            dialogCallBack.cancelCallBack();
                        }
                        permissionNeverRemindPromptDialog.dismiss();
                        break;
                    case R.id.tv_confirm:
                        if (dialogCallBack != null) {
                            dialogCallBack.okCallBack(null);
                        }
                        permissionNeverRemindPromptDialog.dismiss();
                        break;
                }
            }
        });
        if (permissionNeverRemindPromptDialog.isShowing()) {
            permissionNeverRemindPromptDialog.dismiss();
        }
        // The title joins the please_give text directly to the permission's title with no space;
        // cancel and confirm get this dialog's own labels each time.
        permissionNeverRemindPromptDialog.show();
        ((TextView) permissionNeverRemindPromptDialog.findViewById(R.id.tv_title)).setText(MyApplication.getInstance().getString(R.string.please_give) + permissionInfo.getPermission_title());
        ((TextView) permissionNeverRemindPromptDialog.findViewById(R.id.tv_1)).setText(permissionInfo.getPermission_details());
        ((TextView) permissionNeverRemindPromptDialog.findViewById(R.id.tv_cancel)).setText(MyApplication.getInstance().getString(R.string.manual_processing));
        ((TextView) permissionNeverRemindPromptDialog.findViewById(R.id.tv_confirm)).setText(MyApplication.getInstance().getString(R.string.go_now));
    }

    /**
     * 设备报警的对话框
     */
    public void showAlarmDialog(Context context, String tips, BleDevice bleDevice, final DialogCallBack dialogCallBack) {
        // Without a device there is no address or icon to show, so nothing happens.
        if (bleDevice == null) {
            return;
        }
        if (needsBuilding(alarmDialog, context)) {
            alarmDialog = new CenterDialog(context, R.layout.dialog_double_alarm, new int[]{R.id.tv_confirm});
        }
        alarmDialog.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(CenterDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.tv_confirm:
                        if (dialogCallBack != null) {
                            // Confirm hands back the address of the device this alarm was shown
                            // for, captured when the listener was set.
                            dialogCallBack.okCallBack(bleDevice.getDevice_address());
                        }

                        alarmDialog.dismiss();
                        break;
                }
            }
        });
        // A second alarm replaces the first on screen, and alarmAddress then points to the newer
        // device.
        if (alarmDialog.isShowing()) {
            alarmDialog.dismiss();
        }
        alarmDialog.show();

        // The default image serves as both placeholder and error image, so a custom icon that
        // fails to load still shows the default one. The icon is center-cropped, then given
        // 24-pixel rounded corners. Both source and transformed images go to the disk cache.
        RequestOptions options = new RequestOptions()
                .placeholder(ImageUtil.getImages(bleDevice.getDefault_icon()))
                .error(ImageUtil.getImages(bleDevice.getDefault_icon()))
                .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(24)))
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // A non-empty custom icon is loaded as given; otherwise the default image is loaded with
        // the same options.
        if (!TextUtils.isEmpty(bleDevice.getCustomize_icon())) {
            Glide.with(context)
                    .load(bleDevice.getCustomize_icon())
                    .apply(options)
                    .into((ImageView) alarmDialog.findViewById(R.id.iv_icon));
        } else {
            Glide.with(context)
                    .load(ImageUtil.getImages(bleDevice.getDefault_icon()))
                    .apply(options)
                    .into((ImageView) alarmDialog.findViewById(R.id.iv_icon));
        }

        ((TextView) alarmDialog.findViewById(R.id.tv_content)).setText(tips);
        ((TextView) alarmDialog.findViewById(R.id.tv_time)).setText(TimeUtil.getNewTime());

        // Recorded last, for dismissAlarmDialog to match against.
        alarmAddress = bleDevice.getDevice_address();
    }

    /**
     * Example: after an alarm for address A, dismissAlarmDialog(B) leaves it up and
     * dismissAlarmDialog(A) closes it; an empty or null address does nothing.
     */
    public void dismissAlarmDialog(String address) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        if (alarmDialog != null && alarmDialog.isShowing()) {
            if (!TextUtils.isEmpty(alarmAddress) && alarmAddress.equals(address)) {
                alarmDialog.dismiss();
            }
        }
    }


    /**
     * Base class with empty bodies, so callers override only the callback they need. okCallBack
     * gets null from the prompt, select and permission-denied dialogs, the trimmed input from the
     * edit dialog and the device address from the alarm dialog.
     */
    public static abstract class DialogCallBack {

        public void okCallBack(String value) {
        }

        public void cancelCallBack() {
        }
    }

}
