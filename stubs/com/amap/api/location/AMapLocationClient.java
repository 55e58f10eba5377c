/*
 * Stand-in for AMap's location client, written from this project's callers (GaoDeMapUtil,
 * GaoDeMapFragment1, GaoDeMapFragment). The served library needs AMap's servers for its key check,
 * network positioning and addresses, so this one hands on to android.location.LocationManager for
 * the fix (from every enabled provider, the first that answers) and to android.location.Geocoder
 * for its address. It keeps the fix's own coordinates and, for a once-only option, stops after
 * the first fix.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final LocationListener fixListener = this::onFix;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The stand-in sends nothing to AMap, so the privacy consent it is told of guards nothing. */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        LocationManager manager = locationManager();
        manager.removeUpdates(fixListener);
        try {
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 0, 0, fixListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            deliver(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION));
        }
    }

    public void stopLocation() {
        locationManager().removeUpdates(fixListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void onFix(Location location) {
        if (option.onceLocation) {
            stopLocation();
        }
        AMapLocation fix = new AMapLocation(location);
        if (option.needAddress) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    fix.setAddress(addresses.get(0));
                }
            } catch (IOException e) {
                // No address could be had: the fix goes on with its coordinates alone.
            }
        }
        deliver(fix);
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
