/*
 * Stand-in for AMap's my-location style, written from this project's callers (GaoDeMapFragment1,
 * GaoDeMapFragment): how the location shows. Type LOCATION_TYPE_SHOW only shows it; the others,
 * such as LOCATION_TYPE_LOCATE (1, the callers' choice), also move the camera to it.
 */
package com.amap.api.maps.model;

public class MyLocationStyle {
    public static final int LOCATION_TYPE_SHOW = 0;
    public static final int LOCATION_TYPE_LOCATE = 1;

    private int myLocationType = LOCATION_TYPE_LOCATE;
    private int strokeColor;
    private int radiusFillColor;

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }
}
