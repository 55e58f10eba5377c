/*
 * Shows one device's name and icon, both passed as intent extras, and lets the user rename the
 * device or pick a new icon. The icon comes from the camera or the gallery through a popup and
 * then goes through a crop. Leaving by back or by the title-bar arrow saves the name and icon path
 * to BleConfigStore and returns result 2 with the address. The disconnect row returns result 1
 * without saving. The image flow chains requests: gallery (4) or camera (2) starts a crop (5) that
 * writes into cameraUri, and the cropped file becomes iconPath. checkPasswordEnabled is turned off
 * before the external pickers start and is restored in onActivityResult.
 */
package com.melmevex.antilost.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvara.antilost.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melmevex.antilost.BaseActivity;
import com.melmevex.antilost.MyApplication;
import com.melmevex.antilost.data.BleConfigStore;
import com.melmevex.antilost.util.ImagePicker;
import com.melmevex.antilost.view.TopTitleBar;

import java.io.File;

public class DeviceInfoActivity extends BaseActivity {

    private String tag = "DeviceInfoActivity";

    /**
     * Holds the camera target first and is then replaced with a fresh crop target. After request 5
     * it points at the cropped image.
     */
    private Uri cameraUri;
    private File photoFile;
    private PopupWindow pickerPopup;
    /**
     * iconPath starts from the intent extra and is overwritten only by showIcon. It is saved on
     * exit.
     */
    private String deviceAddress, deviceName, iconPath;

    private ImageView iconView;
    private EditText nameEdit;
    private View antilostLayout, findLayout, disconnectedLayout;
    private InputMethodManager inputMethodManager;
    private TopTitleBar titleBar;

    /**
     * A null or missing file leaves iconPath and the image untouched. No options are passed, so
     * the loader default applies, which MyApplication sets to the rounded options.
     */
    private void showIcon(File file) {
        if (file != null && file.exists()) {
            iconPath = file.getAbsolutePath();
            Uri uri = Uri.fromFile(file);
            ImageLoader.getInstance().displayImage(uri.toString(), iconView);
        }

    }

    /**
     * Built lazily on the first icon tap and reused afterwards. The empty BitmapDrawable
     * background lets outside touches and back dismiss the focusable popup.
     */
    private void initPopup() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.select_pic_pop, null);
        pickerPopup = new PopupWindow(popupView);
        pickerPopup.setAnimationStyle(R.style.seeFileDetail);
        pickerPopup.setFocusable(true);
        pickerPopup.setOutsideTouchable(true);
        pickerPopup.setBackgroundDrawable(new BitmapDrawable());
        pickerPopup.setWindowLayoutMode(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        TextView cameraTv = popupView.findViewById(R.id.camera_tv);
        TextView albumTv = popupView.findViewById(R.id.album_tv);
        TextView cancelTv = popupView.findViewById(R.id.cancel_tv);

        cameraTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });

        albumTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开本地相册选择图片
                pickFromGallery();
            }
        });

        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerPopup.dismiss();
            }
        });
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.top_title_bar);
        titleBar.setTitle(deviceName);
        titleBar.setLeftAction(0, R.mipmap.left_arrow, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same logic as onBackPressed. An empty name shows a toast and keeps the screen
                // open. Otherwise the name goes into three stores and result 2 is returned.
                String newName = nameEdit.getText().toString();
                if (TextUtils.isEmpty(newName)) {
                    Toast.makeText(DeviceInfoActivity.this, getResources().getString(R.string.name_not_enpty),
                            Toast.LENGTH_SHORT).show();
                } else {
                    BleConfigStore.saveDeviceInfo(deviceAddress, newName, iconPath);
                    BleConfigStore.saveName(deviceAddress, newName);
                    BleConfigStore.saveDisplayName(deviceAddress, newName);
                    Intent intent = new Intent();
                    intent.putExtra("device_address", deviceAddress);
                    setResult(2, intent);
                    finish();
                }
            }
        });
    }


    private void initViews() {
        initTitleBar();
        iconView = findViewById(R.id.imageView);
        nameEdit = findViewById(R.id.name_edit);
        antilostLayout = findViewById(R.id.antilost_rl);
        findLayout = findViewById(R.id.find_rl);
        disconnectedLayout = findViewById(R.id.disconnected_rl);

        nameEdit.setText(deviceName);
        // A null or empty path shows the default image. A stored path is shown with the
        // non-rounded displayOptions, unlike showIcon.
        if (TextUtils.isEmpty(iconPath)) {
            iconView.setImageResource(R.mipmap.default_perimage);
        } else {
            Uri uri = Uri.fromFile(new File(iconPath));
            ImageLoader.getInstance().displayImage(uri.toString(), iconView, MyApplication.displayOptions);
        }
        iconView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null == pickerPopup) {
                    initPopup();
                }
                pickerPopup.showAtLocation(getWindow().getDecorView(),
                        Gravity.BOTTOM, 0, 50);

            }
        });

        antilostLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceInfoActivity.this, AntilostActivity.class);
                intent.putExtra("device_address", deviceAddress);
                startActivity(intent);
            }
        });
        findLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceInfoActivity.this, FindActivity.class);
                intent.putExtra("device_address", deviceAddress);
                startActivity(intent);
            }
        });
        disconnectedLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("device_address", deviceAddress);
                // Result code 1 tells the caller which device to act on. The edited name and icon
                // are not saved on this path.
                setResult(1, intent);
                finish();
            }
        });

        // 监听输入框的变化
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the title in step with the name field on every edit.
                titleBar.setTitle(nameEdit.getText().toString());
            }
        });

        // 失去焦点的时候隐藏键盘
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Showing takes the EditText itself; hiding takes its window token.
                    inputMethodManager.showSoftInput(nameEdit, 0);
                } else {
                    inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                }
            }
        });
    }

    private void pickFromGallery() {
        Log.d("checkPassword", "开始选照片");
        // The flag comes from BaseActivity and is cleared before leaving for the gallery.
        // onActivityResult turns it back on.
        checkPasswordEnabled = false;
        ImagePicker.pickFromGallery(this, 4);
        Log.d("checkPassword", "选照片结束");
    }

    private void takePhoto() {
        checkPasswordEnabled = false;
        // Kept in a field because the camera writes to this URI, and the request-2 result reads it
        // back from here rather than from the returned intent.
        cameraUri = ImagePicker.createImageUri(this, 1);
        ImagePicker.capturePhoto(this, cameraUri, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(this.tag, "requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Any result ends the external screen, so the check is back on, also on the early returns;
        // the last line keeps it off while a crop started by case 4 or 2 runs.
        checkPasswordEnabled = true;
        switch (requestCode) {
            case 4: // from pickFromGallery
                // A cancelled pick, or one that returns no URI, shows a toast and returns. The
                // flag was already turned back on above.
                if (resultCode == RESULT_CANCELED || data == null || data.getData() == null) {
                    Toast.makeText(this, getString(R.string.select_photo_gallery_failed),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // getRealPath turns the picked content URI into a file path. The crop source then
                // becomes a file URI, and a new target URI is made for the crop's output.
                File pickedFile = new File(ImagePicker.getRealPath(this, data.getData()));
                Uri pickedUri = Uri.fromFile(pickedFile);
                cameraUri = ImagePicker.createImageUri(this, 1);
                ImagePicker.cropImage(this, pickedUri, cameraUri,
                        5, 1, 1, 300, 300);
                break;
            case 2: // from camera
                if (resultCode != RESULT_CANCELED && cameraUri != null) {
                    // The photo's URI is kept in a local because cameraUri is reassigned to the
                    // crop target on the next line.
                    Uri capturedUri = cameraUri;
                    cameraUri = ImagePicker.createImageUri(this, 1);
                    ImagePicker.cropImage(this, capturedUri, cameraUri,
                            5, 1, 1, 300, 300);
                } else {
                    Toast.makeText(this, getString(R.string.select_photo_photograph_failed),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 5:
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, getString(R.string.select_photo_crop_failed), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                break;
            default:
                return;
        }
        // For requests 4 and 2 this runs as soon as the crop is started, so showIcon displays the
        // target only if that file already exists. For request 5 it shows the finished crop and
        // records its path.
        if (cameraUri != null) {
            photoFile = new File(cameraUri.getPath());
            showIcon(photoFile);
        } else {
            Toast.makeText(this, getString(R.string.select_photo_crop_failed),
                    Toast.LENGTH_SHORT).show();
        }
        checkPasswordEnabled = requestCode == 5;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called. The screen closes only through finish on a
        // successful save, so an empty name keeps the user here.
        String newName = nameEdit.getText().toString();
        if (TextUtils.isEmpty(newName)) {
            Toast.makeText(DeviceInfoActivity.this, getResources().getString(R.string.name_not_enpty),
                    Toast.LENGTH_SHORT).show();
        } else {
            BleConfigStore.saveDeviceInfo(deviceAddress, newName, iconPath);
            BleConfigStore.saveName(deviceAddress, newName);
            BleConfigStore.saveDisplayName(deviceAddress, newName);
            Intent intent = new Intent();
            intent.putExtra("device_address", deviceAddress);
            setResult(2, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_info_layout);

        deviceAddress = getIntent().getStringExtra("device_address");
        deviceName = getIntent().getStringExtra("device_name");
        // May be null when no icon was set. initViews treats null and empty alike.
        iconPath = getIntent().getStringExtra("iconPath");
        Log.d("roamer", "mDeviceAddress:" + deviceAddress + "   mDeviceName:" + deviceName + "   mIconPath:" + iconPath);
        initViews();
    }

}
