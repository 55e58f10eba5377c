/*
 * Stand-in for AMap's UI settings, written from this project's callers (GaoDeMapFragment1,
 * GaoDeMapFragment): the stand-in map draws no controls, so it only keeps what it is told.
 */
package com.amap.api.maps;

public class UiSettings {
    private boolean zoomControlsEnabled = true;
    private boolean myLocationButtonEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
