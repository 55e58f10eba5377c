/*
 * Stand-in for AMap's camera change, written from this project's callers: made by
 * CameraUpdateFactory, it turns the map's camera position into the new one.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current);
}
