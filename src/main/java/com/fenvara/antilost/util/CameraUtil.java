/*
 * Static helpers for photos. savePicture writes JPEG bytes to a new file under the app's external
 * pictures directory, asks the media scanner to index it and returns a FileProvider content Uri.
 * getPictureDegree reads the EXIF rotation from a Uri through the application's ContentResolver,
 * and rotateImage turns a bitmap by that angle.
 */
package com.fenvara.antilost.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.fenvara.antilost.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照: 保存照片, 读取与处理照片的旋转角度
 */
public class CameraUtil {

    /**
     * 把 JPEG 数据存为应用图片目录下的新文件, 交给媒体库扫描, 返回可授权给其他应用查看的 FileProvider Uri
     */
    public static Uri savePicture(byte[] data, Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The millisecond timestamp gives each capture its own file name.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            // A failed write is only printed; the scan and the Uri still go ahead for that file.
            e.printStackTrace();
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
        // The authority must match a FileProvider declared for this app that covers this
        // directory, or getUriForFile throws.
        return FileProvider.getUriForFile(context, "com.fenvara.antilost.picture.download", file);
    }

    /**
     * 照片 EXIF 中的旋转角度: 0, 90, 180 或 270
     */
    public static int getPictureDegree(Uri uri) {
        try (InputStream in = MyApplication.getInstance().getContentResolver().openInputStream(uri)) {
            return new ExifInterface(in).getRotationDegrees();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as no stream or unreadable EXIF, falls back to 0, which
            // rotateImage treats as no rotation.
            return 0;
        }
    }

    /**
     * 按角度旋转图片; 角度为 0 或图片为空时原样返回
     */
    public static Bitmap rotateImage(int angle, Bitmap bitmap) {
        if (angle == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // createBitmap with the matrix returns a new bitmap sized to the rotated bounds, so 90 or
        // 270 swaps width and height; the true argument turns on filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
