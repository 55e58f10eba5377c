/*
 * Stand-in for AMap's location callback, written from this project's callers (GaoDeMapUtil).
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
