/*
 * Runs a photo capture screen on the legacy android.hardware.Camera API. Once camera and file
 * permissions pass, initCamera attaches a surface callback and an accelerometer listener. Surface
 * creation and onResume open and configure the camera, and surface destruction and onPause release
 * it. A capture starts from the shutter button or a device-check event and may autofocus first.
 * Its JPEG callback saves the picture, stores its uri in SettingSP and refreshes the ivPreview
 * thumbnail. The mCamera, safeToTakePicture and isAutoFocus fields are shared by all these
 * callbacks, so closeCamera resets them together.
 */
package com.fenvara.antilost.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.R;
import com.fenvara.antilost.base.BaseBindingActivity;
import com.fenvara.antilost.base.BaseBindingFragment;
import com.fenvara.antilost.databinding.FragmentCameraBinding;
import com.fenvara.antilost.db.sharepreference.SettingSP;
import com.fenvara.antilost.ui.dialog.MyDialog;
import com.fenvara.antilost.util.CameraUtil;
import com.fenvara.antilost.util.ImageUtil;
import com.fenvara.antilost.util.permission.PermissionUtil;

import java.io.IOException;
import java.util.List;

public class CameraFragment extends BaseBindingFragment<FragmentCameraBinding> implements SensorEventListener {

    private static final String TAG = "CameraFragment";
    /**
     * getBestCameraSize compares height divided by width exactly against this value, e.g.
     * 1080/1920 = 0.5625 matches but 1080/1440 = 0.75 does not.
     */
    private static final double ASPECT_RATIO = 9d / 16d;

    private Handler handler = new Handler();
    private SurfaceHolder mHolder = null;
    private Camera mCamera = null;
    /**
     * Used as an index both for Camera.open and for Camera.getCameraInfo, and cycled by
     * changeCamera modulo the camera count.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private String mFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
    /**
     * Cleared when a capture is issued and set again by the JPEG callback or closeCamera, so only
     * one capture runs at a time.
     */
    private boolean safeToTakePicture = true;
    private Handler autoFocusHandler = new Handler();
    /**
     * Arms a single delayed autofocus retry in tryAutoFocus; openCamera sets it and the retry or
     * closeCamera clears it.
     */
    private boolean isAutoFocus = false;
    /**
     * Uri of the most recent saved picture, restored from SettingSP in setUpData and shown as the
     * ivPreview thumbnail.
     */
    private Uri mUri;

    @Override
    protected void refreshView() {

    }

    @Override
    protected void refreshChildView(String mac, int event_type) {
        // The device-check event triggers a capture, the same as the shutter button.
        if (event_type == BaseBindingActivity.UPDATE_DEVICE_CHECK) {
            takePicture();
        }
    }

    @Override
    protected void toComeBack() {
        // Back press asks for confirmation; OK kills the app process and cancel leaves the screen
        // as it is.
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
    protected void setUpView() {
        // Camera setup waits until both camera and file permissions pass; initCamera only
        // registers callbacks, and the camera actually opens when the surface is created.
        getMainActivity().showPermission(new BaseBindingActivity.PermissionCallback() {
            @Override
            public void permissionPassCallback() {
                initCamera();
            }
        }, PermissionUtil.PERMISSION_CAMERA, PermissionUtil.PERMISSION_FILE);

        getBinding().ivTurn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCamera();
            }
        });
        getBinding().ivTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        getBinding().ivPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // On Android N and above the thumbnail opens an ACTION_GET_CONTENT intent with a
                // read grant on the uri, and older versions use ACTION_VIEW; with no saved uri
                // only the image type is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    if (mUri != null) {
                        Log.i("Uri", "----" + mUri);
                        mIntent.setDataAndType(mUri, "image/*");
                    } else {
                        mIntent.setType("image/*");
                    }
                    mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(mIntent);
                } else {
                    if (mUri != null) {
                        Log.i("Uri", "----" + mUri);
                        intent.setDataAndType(mUri, "image/*");
                    } else {
                        intent.setType("image/*");
                    }
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void setUpData() {
        // A uri already held is kept, and only a null one is read back from SettingSP; an empty
        // stored string leaves mUri null and the thumbnail untouched.
        if (mUri == null) {
            String last_uri = SettingSP.getInstance().getCameraLastUri();
            if (!TextUtils.isEmpty(last_uri)) {
                mUri = Uri.parse(last_uri);
            }
        }
        if (mUri != null) {
            changePicture();
        }
    }

    private void initCamera() {
        mHolder = getBinding().svSurfaceView.getHolder();
        mHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // openCamera needs mHolder, which initCamera assigns before adding this callback.
                openCamera();
                //防止预览时外边框透明
                getBinding().svSurfaceView.setWillNotDraw(false);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                closeCamera();
            }
        });

        //设置surfaceView透明效果
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        SensorManager sensorMgr = (SensorManager) getMainActivity().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The listener is registered here, with the view, and unregistered in onDestroyView.
        sensorMgr.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    private void openCamera() {
        // When a camera is already open, Camera.open is skipped but the rest of the setup runs
        // again; onResume and surfaceCreated can both arrive here.
        if (mCamera == null) {
            try {
                mCamera = Camera.open(mCameraId);
            } catch (RuntimeException e) {
                Log.e("相机", "打开失败");
                e.printStackTrace();
                return;               //相机打开失败 结束本方法
            }
        }

        if (mCamera == null) {
            Log.e("相机", "打开失败");
            return;
        }

        //设置预览方向
        setCameraDisplayOrientation();

        try {
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            Log.e("相机", "展示出错");
            e.printStackTrace();
            return;
        }

        //焦聚初始化
        isAutoFocus = true;

        //设置预览图大小
        setCameraPreviewSize();

        // The preview starts once the preview size is set; scene mode, ISO, picture size and focus
        // mode are then applied one by one, each through its own setParameters call.
        startCameraPreview();

        setCameraSceneMode("auto");

        setCameraISO();

        setCameraPictureSize();

        // Falls back to FOCUS_MODE_AUTO when continuous-video is unsupported; setCameraFocusMode
        // already calls tryAutoFocus, so with the call below autofocus is requested twice.
        setCameraFocusMode("continuous-video");

        mCamera.cancelAutoFocus();

        tryAutoFocus();

    }

    /**
     * 切换相机
     */
    public void changeCamera() {
        try {
            if (mCamera == null)
                return;

            // With one camera or fewer there is nothing to switch to.
            int cameraCount = Camera.getNumberOfCameras();
            if (cameraCount <= 1) {
                return;
            }

            closeCamera();

            // Cycles through camera indices, e.g. with two cameras 0 -> 1 -> 0, with three 0 -> 1
            // -> 2 -> 0.
            mCameraId = (mCameraId + 1) % cameraCount;

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, info);

            //延迟重新开启预览
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openCamera();
                }
            }, 200);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void takePicture() {
        if (mCamera == null)
            return;
        Camera.Parameters parameters = mCamera.getParameters();
        String focusMode = parameters.getFocusMode();
        // Only auto and macro modes run a one-shot autoFocus before capture, and the capture
        // happens in its callback whether focus succeeded or not. If autoFocus throws, the capture
        // runs at once. Other modes, such as continuous-video, capture straight away.
        if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode)) {
            try {
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        takePictureWhenFocused();
                    }
                });
            } catch (RuntimeException e) {
                Log.e("拍照 ", "自动对焦失败");
                e.printStackTrace();
                takePictureWhenFocused();
            }
        } else {
            takePictureWhenFocused();
        }
    }

    private void takePictureWhenFocused() {
        // Relies on takePicture having checked mCamera before this runs.
        mCamera.enableShutterSound(true);
        Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
            }
        };

        // The legacy API stops the preview after a capture, so the callback saves the JPEG,
        // persists its uri, refreshes the thumbnail and restarts the preview. Only then does it
        // allow the next capture.
        Camera.PictureCallback jpegPictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                mUri = CameraUtil.savePicture(data, getContext());
                SettingSP.getInstance().setCameraLastUri(mUri.toString());
                changePicture();
                startCameraPreview();
                safeToTakePicture = true;
            }
        };

        //上一张拍完之前不再拍照
        try {
            // Guards against a second capture before onPictureTaken or closeCamera resets the flag; if
            // takePicture throws, the flag stays true.
            if (safeToTakePicture) {
                // A capture needs a running preview, so the preview is started first; the raw
                // callback is passed as null, so only JPEG data arrives.
                mCamera.startPreview();
                mCamera.takePicture(shutterCallback, null, jpegPictureCallback);
                safeToTakePicture = false;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "runtime exception from takePicture");
            e.printStackTrace();
        }
        Log.d(TAG, "exit takePictureWhenFocused");
    }

    /**
     * 设置预览方向和照片旋转角度
     */
    private void setCameraDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int rotation = getMainActivity().getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        // Maps the display rotation constant to degrees, e.g. ROTATION_90 gives 90.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result, cameraRotation;
        // Front camera with sensor orientation 270 at display 0 gives result (270+0)%360 = 270,
        // mirrored to (360-270)%360 = 90, and a picture rotation of (90+180)%360 = 270. Back
        // camera with orientation 90 at display 270 gives (90-270+360)%360 = 180 for both the
        // preview and the picture.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
            cameraRotation = (result + 180) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
            cameraRotation = result;
        }
        mCamera.setDisplayOrientation(result);
        // The second value sets Parameters.setRotation, the rotation applied to captured JPEGs,
        // which differs from the preview orientation for the front camera.
        setCameraRotation(cameraRotation);
    }

    /*
     * 旋转图片后再保存
     * */
    private void setCameraRotation(int rotation) {
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setRotation(rotation);
        mCamera.setParameters(parameters);
    }

    private void setCameraSceneMode(String sceneMode) {
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> supportedSceneModes = parameters.getSupportedSceneModes();
        // A device that lists no scene modes keeps its parameters unchanged; an unsupported or
        // empty request falls back to SCENE_MODE_AUTO.
        if (supportedSceneModes == null || supportedSceneModes.size() == 0)
            return;
        if (!TextUtils.isEmpty(sceneMode) && supportedSceneModes.contains(sceneMode))
            parameters.setSceneMode(sceneMode);
        else
            parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);

        mCamera.setParameters(parameters);
    }

    private void setCameraISO() {
        Camera.Parameters parameters = mCamera.getParameters();
        //依次查找设备支持的ISO参数名
        String isokey = "iso";
        // Checks the three parameter keys in order, and the first one present is set to "auto"; if
        // none is present, nothing changes.
        if (parameters.get("iso") == null) {
            isokey = "iso-speed";
            if (parameters.get("iso-speed") == null) {
                isokey = "nv-picture-iso";
                if (parameters.get("nv-picture-iso") == null) {
                    isokey = null;
                }
            }
        }

        if (isokey == null) {
            return;
        }

        if (!TextUtils.isEmpty(isokey)) {
            parameters.set(isokey, "auto");
            mCamera.setParameters(parameters);
        }
    }

    private void setCameraPictureSize() {
        Camera.Parameters parameters = mCamera.getParameters();
        List<Camera.Size> list = parameters.getSupportedPictureSizes();

        //选择9:16比例的最大尺寸
        Camera.Size pictureSize = getBestCameraSize(list, 0);

        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        try {
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the widest size whose height/width equals exactly 9:16 and, when limitSize is
     * positive, whose width is at most limitSize. For example, from 1280x720, 1920x1080 and
     * 1440x1080 it picks 1920x1080. If nothing matches, it returns the first size in the list.
     */
    private Camera.Size getBestCameraSize(List<Camera.Size> list, int limitSize) {
        Camera.Size result = null;
        for (Camera.Size size : list) {
            double ratio = 1d * size.height / size.width;
            if (ratio == ASPECT_RATIO) {
                if (result == null || size.width > result.width) {
                    if (size.width <= limitSize || limitSize <= 0)
                        result = size;
                }
            }
        }
        if (result == null) {
            result = list.get(0);
        }
        return result;
    }

    private void setCameraFocusMode(String focusMode) {
        // Any running autofocus is cancelled before the focus mode changes.
        cancelAutoFocus();

        Camera.Parameters parameters = mCamera.getParameters();
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        if (supportedFocusModes == null || supportedFocusModes.size() == 0)
            return;

        if (!TextUtils.isEmpty(focusMode) && supportedFocusModes.contains(focusMode))
            parameters.setFocusMode(focusMode);
        else
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

        try {
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // Focus and metering areas are cleared only where the device supports them (max count
        // above 0). Autofocus is then requested again in the new mode.
        clearFocusAreas();
        tryAutoFocus();
    }

    private void cancelAutoFocus() {
        if (mCamera != null)
            mCamera.cancelAutoFocus();
    }

    private void clearFocusAreas() {
        if (mCamera == null)
            return;
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(null);
        }

        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(null);
        }

        mCamera.setParameters(parameters);
    }

    /**
     * The callback cancels autofocus as soon as it reports, making each request one-shot. If
     * autoFocus throws, the callback is called by hand with false. While armed, one retry is then
     * scheduled 1000 ms later after disarming, so a second failure does not reschedule unless
     * openCamera arms it again.
     */
    private void tryAutoFocus() {
        Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (camera != null)
                    camera.cancelAutoFocus();
            }
        };

        try {
            mCamera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            autoFocusCallback.onAutoFocus(false, mCamera);

            //延迟后继续自动对焦
            if (isAutoFocus) {
                isAutoFocus = false;
                autoFocusHandler.removeCallbacksAndMessages(null);
                autoFocusHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tryAutoFocus();
                    }
                }, 1000);
            }
        }
    }

    private void setCameraPreviewSize() {
        Camera.Parameters parameters = mCamera.getParameters();
        //修改此处可改变预览效果
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<Camera.Size> list = parameters.getSupportedPreviewSizes();

        //选择9:16比例的最大尺寸
        Camera.Size previewSize = getBestCameraSize(list, 0);

        parameters.setPreviewSize(previewSize.width, previewSize.height);

        //parameter需要再次设置到相机中才能生效
        mCamera.setParameters(parameters);

        //重新布局预览界面
        getBinding().svSurfaceView.requestLayout();
    }

    private void startCameraPreview() {
        mCamera.startPreview();
    }

    private void closeCamera() {
        // Resets the shared capture and focus state even when no camera is open.
        isAutoFocus = false;
        // A capture still in flight never calls back once the camera is released.
        safeToTakePicture = true;
        // Drops any pending tryAutoFocus retry so it cannot call autoFocus after the camera has
        // been released.
        autoFocusHandler.removeCallbacksAndMessages(null);
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            // Setting the field to null makes the next openCamera call Camera.open again.
            mCamera = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released while paused, and onResume opens it again.
        closeCamera();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((SensorManager) getMainActivity().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    /**
     * Previous accelerometer sample; the first event only records this baseline.
     */
    private float mLastX;
    private float mLastY;
    private float mLastZ;
    private boolean initFirstSensor = true;

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        if (initFirstSensor) {
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            initFirstSensor = false;
            return;
        }
        float deltaX = Math.abs(mLastX - x);
        float deltaY = Math.abs(mLastY - y);
        float deltaZ = Math.abs(mLastZ - z);

        // Triggers a one-shot autofocus when any axis changes by more than 2.5 m/s² since the
        // previous event, e.g. x going from 0.1 to 3.0 gives 2.9. Because the baseline updates on
        // every event, slow drift never triggers it.
        double value = 2.5;
        if (deltaX > value || deltaY > value || deltaZ > value) {
            if (mCamera != null) {
                try {
                    mCamera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            camera.cancelAutoFocus();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        mLastX = x;
        mLastY = y;
        mLastZ = z;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Resolves mUri to a file path through ImageUtil and returns, leaving the thumbnail unchanged,
     * when no path is found. Otherwise it decodes the full file, rotates it by the angle
     * CameraUtil.getPictureDegree returns for the uri, and shows the result in ivPreview.
     */
    public void changePicture() {
        String path = ImageUtil.getRealPathFromUri(getContext(), mUri);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int angle = CameraUtil.getPictureDegree(mUri);
        BitmapDrawable bd = new BitmapDrawable(getResources(), CameraUtil.rotateImage(angle, bitmap));
        getBinding().ivPreview.setImageDrawable(bd);
    }
}
