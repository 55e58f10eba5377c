/*
 * Two static helpers. getImages looks a resource name up as a mipmap and then as a drawable in the
 * app's package. getRealPathFromUri turns a file or content Uri into a filesystem path, and copies
 * the content into the cache directory when the provider exposes no path column.
 */
package com.fenvara.antilost.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.fenvara.antilost.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 图片工具: 按名称取图片资源, Uri 转文件路径
 */
public class ImageUtil {

    /**
     * 按名称取 mipmap 或 drawable 资源 id; 名称为空或找不到(如图片路径)时返回 0
     */
    public static int getImages(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        Context context = MyApplication.getInstance();
        // getIdentifier returns 0 when no resource of that type has the name, which triggers the
        // drawable lookup and, if that also misses, the 0 result.
        int id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
        return id;
    }

    /**
     * file:// 直接取路径, content:// 取媒体库的 _data 列, 没有该列(如 FileProvider)时复制到缓存目录; 取不到时返回 null
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // The projection asks only for the media data column, so index 0 is that column
            // whenever the provider returns it.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() > 0) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The copy is named after the Uri's last path segment, and an existing cache file with
            // that name is overwritten.
            File file = new File(context.getCacheDir(), uri.getLastPathSegment());
            try (InputStream in = context.getContentResolver().openInputStream(uri); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, and the loop stops on any count that
                // is not above 0.
                for (int length; (length = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, length);
                }
                return file.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for any other scheme, and for a content Uri when both the column lookup and the
        // copy fail.
        return null;
    }
}
