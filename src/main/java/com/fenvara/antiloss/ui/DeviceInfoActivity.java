/*
 * Edits a device's display name and icon, starting from the address, name and icon path passed as
 * intent extras. A new icon comes from the gallery or the camera and is then cropped. Each step
 * reports back to onActivityResult under its own request code: 4 for the gallery, 2 for the camera
 * and 5 for the crop. Nothing is saved until back is pressed, which writes the name and icon path
 * to DeviceSettings, returns the address with result code 2 and finishes.
 */
package com.fenvara.antiloss.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvara.antiloss.BaseActivity;
import com.fenvara.antiloss.MyApplication;
import com.fenvara.antiloss.db.DeviceSettings;
import com.fenvara.antiloss.util.PhotoPicker;
import com.fenvara.antiloss.view.TopTitleBar;
import com.fenvara.antilost.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 设备信息：更换图片，名称
 *
 * @Description: 展示设备显示和设置
 */
public class DeviceInfoActivity extends BaseActivity {

    /**
     * Path of the icon on screen. It starts from the "iconPath" extra, is replaced only when
     * showIcon finds an existing file, and is the value onBackPressed saves.
     */
    String iconPath;
    private File photoFile;
    /**
     * Target URI of the next crop, or of the camera capture before cropping; onActivityResult
     * reads it to find the image to show.
     */
    private Uri cropUri;
    String deviceAddress;
    private String deviceName;
    EditText nameEdit;
    private ImageView iconView;
    InputMethodManager inputMethodManager;
    PopupWindow picPopup;
    TopTitleBar titleBar;
    private View antilostRl, findRl, disconnectedRl;
    private String logTag = "DeviceInfoActivity";

    /**
     * A null or missing file does nothing, so iconPath keeps its previous value when no image file
     * was produced.
     */
    private void showIcon(File file) {
        if(file!=null && file.exists()) {
            iconPath = file.getAbsolutePath();
            Uri uri = Uri.fromFile(file);
            ImageLoader.getInstance().displayImage(uri.toString(), iconView);
        }
    }

    /**
     * Builds the photo-source popup from its layout and wires its camera, album and cancel entries
     * to listeners that get this activity. Focusable plus outside-touchable with a background set
     * lets a touch outside the popup dismiss it.
     */
    final void showPicPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.select_pic_pop, null);
        picPopup = new PopupWindow(view);
        picPopup.setAnimationStyle(R.style.seeFileDetail);
        picPopup.setFocusable(true);
        picPopup.setOutsideTouchable(true);
        picPopup.setBackgroundDrawable(new BitmapDrawable());
        picPopup.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView cameraTv = view.findViewById(R.id.camera_tv);//相机

        TextView albumTv = view.findViewById(R.id.album_tv);
        //相册
        TextView cancelTv = view.findViewById(R.id.cancel_tv);

        cameraTv.setOnClickListener(new CameraClickListener(this));

        albumTv.setOnClickListener(new AlbumClickListener(this));

        cancelTv.setOnClickListener(new CancelClickListener(this));
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.top_title_bar);
        titleBar.setTitle(deviceName);
        // 设置左边的图片和点击事件
        titleBar.setLeftView(0, R.mipmap.left_arrow, new DeviceInfoBackListener(this));
    }

    private void initViews() {
        initTitleBar();
        iconView = findViewById(R.id.imageView);
        nameEdit = findViewById(R.id.name_edit);
        antilostRl = findViewById(R.id.antilost_rl);
        findRl = findViewById(R.id.find_rl);
        disconnectedRl = findViewById(R.id.disconnected_rl);

        nameEdit.setText(deviceName);
        // An empty or null path shows the default image; otherwise the file is loaded through the
        // image loader with the app's shared display options.
        if (TextUtils.isEmpty(iconPath)) {
            iconView.setImageResource(R.mipmap.default_perimage);
        } else {
            File imgFile = new File(iconPath);
            Uri uri = Uri.fromFile(imgFile);
            ImageLoader.getInstance().displayImage(uri.toString(), iconView, MyApplication.displayOptions);
        }
        iconView.setOnClickListener(new IconClickListener(this));

        antilostRl.setOnClickListener(new AntilostRlClickListener(this));

        findRl.setOnClickListener(new FindRlClickListener(this));

        disconnectedRl.setOnClickListener(new DisconnectedRlClickListener(this));
        nameEdit.addTextChangedListener(new NameTextWatcher(this));

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        nameEdit.setOnFocusChangeListener(new NameFocusChangeListener(this));
    }

    /**
     * Clears checkPasswordOnResume before leaving for the picker; onActivityResult sets it back to
     * true after it handles a result.
     */
    final void pickFromGallery() {
        Log.d("checkPassword", "开始选照片");
        checkPasswordOnResume = false;
        PhotoPicker.openGallery(this, 4);
        Log.d("checkPassword", "选照片结束");
    }

    /**
     * The camera writes to a freshly created URI, which is kept in cropUri so the camera result
     * can use it as the crop source.
     */
    final void takePhoto() {
        checkPasswordOnResume = false;
        cropUri = PhotoPicker.createImageUri(this, 1);
        PhotoPicker.openCamera(this, cropUri, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(logTag, "paramInt1=" + requestCode + ",paramInt2=" + resultCode);
        switch (requestCode) {
            case 5:
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, getString(R.string.select_photo_crop_failed), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                break;

            case 4:
                // A cancel, or a result without a URI, ends here with a toast. Otherwise the
                // picked image's file path becomes the crop source and a new URI becomes the crop
                // target, with 5 as the request code whose case above reports crop failure.
                if (resultCode == RESULT_CANCELED || data == null || data.getData() == null) {
                    Toast.makeText(this, getString(R.string.select_photo_gallery_failed), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                File srcFile = new File(PhotoPicker.getPath(this, data.getData()));
                Uri src = Uri.fromFile(srcFile);
                cropUri = PhotoPicker.createImageUri(this, 1);
                PhotoPicker.cropImage(this, src, cropUri, 5, 1, 1, 300, 300);
                break;

            case 2:
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, getString(R.string.select_photo_photograph_failed), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // Swaps roles: the captured photo's URI becomes the crop source, and a new URI
                // replaces it as the crop target. A null cropUri means no capture URI exists, so
                // there is nothing to crop.
                if (cropUri != null) {
                    Uri photoUri = cropUri;
                    cropUri = PhotoPicker.createImageUri(this, 1);
                    PhotoPicker.cropImage(this, photoUri, cropUri, 5, 1, 1, 300, 300);
                } else {
                    Toast.makeText(this, getString(R.string.select_photo_photograph_failed), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                break;

            default:
                return;
        }
        // Reached after a crop result, and also right after the gallery or camera case has started
        // a crop. showIcon acts only if a file already exists at cropUri.
        if (cropUri != null) {
            photoFile = new File(cropUri.getPath());
            showIcon(photoFile);
        } else {
            Toast.makeText(this, getString(R.string.select_photo_crop_failed), Toast.LENGTH_SHORT).show();
        }

        checkPasswordOnResume = true;
    }

    @Override
    public void onBackPressed() {
        String name = nameEdit.getText().toString();
        // An empty name blocks leaving and shows a toast, so this screen cannot store a blank
        // name.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, getResources().getString(R.string.name_not_enpty), Toast.LENGTH_SHORT).show();
            return;
        }
        // The same name is written through three separate DeviceSettings calls; result code 2
        // together with the address tells the caller which device changed.
        DeviceSettings.saveDeviceInfo(deviceAddress, name, iconPath);

        DeviceSettings.updateName(deviceAddress, name);
        DeviceSettings.updateRecordName(deviceAddress, name);
        Intent intent = new Intent();
        intent.putExtra("device_address", deviceAddress);
        setResult(2, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_info_layout);
        // The extras are read before initViews because the title, name field and icon are filled
        // from them.
        deviceAddress = getIntent().getStringExtra("device_address");
        deviceName = getIntent().getStringExtra("device_name");
        iconPath = getIntent().getStringExtra("iconPath");
        Log.d("roamer", "mDeviceAddress:" + deviceAddress + "   mDeviceName:" + deviceName + "   mIconPath:" + iconPath);
        initViews();
    }

}
