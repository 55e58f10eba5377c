/*
 * Stand-in for AMap's marker, written from this project's callers (GaoDeMapFragment1,
 * GaoDeMapFragment): it sits in its map's marker list until destroyed, at the options' position,
 * and carries the caller's object.
 */
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> map;
    private final MarkerOptions options;
    private Object object;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void destroy() {
        map.remove(this);
    }
}
