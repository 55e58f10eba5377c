/*
 * Stand-in for AMap's location result, written from this project's callers (GaoDeMapUtil): a fix
 * with its address parts, taken from android.location.Address, and an error code (0 for a fix).
 */
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    /**
     * Set only by the package-private error constructor; AMap's own class also has a public
     * setErrorCode, which this stub leaves out.
     */
    private int errorCode = LOCATION_SUCCESS;
    private String country = "";
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNum;

    AMapLocation(Location location) {
        super(location);
    }

    AMapLocation(int errorCode) {
        super("lbs");
        this.errorCode = errorCode;
    }

    void setAddress(Address address) {
        country = address.getCountryName();
        province = address.getAdminArea();
        city = address.getLocality();
        district = address.getSubLocality();
        street = address.getThoroughfare();
        streetNum = address.getSubThoroughfare();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }
}
