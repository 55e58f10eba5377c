/*
 * Stand-in for AMap's marker-image factory, written from this project's callers
 * (GaoDeMapFragment1, GaoDeMapFragment).
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
