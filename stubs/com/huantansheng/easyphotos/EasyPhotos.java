/*
 * Stand-in for the EasyPhotos library's entry class, written from this project's caller
 * (PictureBottomDialog). Its album is the system picker and its camera the system camera, each
 * reached through AlbumBuilder.
 */
package com.huantansheng.easyphotos;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.huantansheng.easyphotos.builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {

    public static AlbumBuilder createAlbum(Fragment fragment, boolean isShowCamera, boolean useWidth, ImageEngine imageEngine) {
        return new AlbumBuilder(fragment, false);
    }

    public static AlbumBuilder createCamera(Fragment fragment, boolean useWidth) {
        return new AlbumBuilder(fragment, true);
    }

    /**
     * The system picker loads the album itself, so there is nothing to load ahead.
     */
    public static void preLoad(Context context) {
    }
}
