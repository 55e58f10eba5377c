/*
 * Shows an AMap map with the user's own-location layer and lets the user pick a lost record from a
 * popup list, which is then marked and centred on the map. onCreateView looks up the map view and
 * two controls, then setUpView asks MainActivity for location permission and runs initMap only
 * from the pass callback, while setUpData wires the buttons and registers a refresh hook. The
 * fragment forwards its lifecycle calls to the map view. lastLocation caches the latest fix for
 * recentring, and marker holds at most one lost-record marker, tagged with the record id so list
 * removals can clear it.
 */
package com.fenvara.antilost.ui.fragment;

import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.fenvara.antilost.R;
import com.fenvara.antilost.base.BaseBindingActivity;
import com.fenvara.antilost.config.BaseConfig;
import com.fenvara.antilost.domain.device.LostInfo;
import com.fenvara.antilost.ui.activity.MainActivity;
import com.fenvara.antilost.ui.popupWindows.LostListPopupWindows;
import com.fenvara.antilost.util.permission.PermissionUtil;

public class GaoDeMapFragment1 extends Fragment implements AMap.OnMapClickListener, AMap.OnMarkerClickListener {

    private ViewBinding binding;
    private AMap aMap;
    private UiSettings uiSettings;
    private MyLocationStyle myLocationStyle;
    /**
     * Created on the first showLostInfoPopupWindows call and reused afterwards, so code outside
     * that method must check it for null.
     */
    private LostListPopupWindows lostInfoPopupWindows;
    private ImageView iv_my_loc;
    private TextView tv_lost;
    /**
     * Latest non-null fix from the location-change listener, or from aMap.getMyLocation() as a
     * fallback; null until a fix is known.
     */
    private Location lastLocation;
    /**
     * The single marker for the chosen lost record; its object is the record id, which removeItem
     * compares against.
     */
    private Marker marker;
    private TextureMapView mapView;

    /**
     * Only UPDATE_LOCATION is handled, by reloading the popup's list if the popup exists; other
     * actions and params are ignored.
     */
    protected void refreshChildView(String params, int messageAction) {
        switch (messageAction) {
            case BaseBindingActivity.UPDATE_LOCATION:
                if (null != lostInfoPopupWindows) {
                    lostInfoPopupWindows.updateLost();
                }
                break;
        }
    }

    /**
     * The host must be MainActivity or the cast throws. Map setup waits for the permission pass
     * callback, so without it initMap never runs and no location layer or listeners are installed.
     */
    protected void setUpView() {
        ((MainActivity) getActivity()).showPermission(new BaseBindingActivity.PermissionCallback() {
            @Override
            public void permissionPassCallback() {
                initMap();
            }
        }, PermissionUtil.PERMISSION_LOCATION, PermissionUtil.SWITCH_LOCATION);
    }

    /**
     * aMap is nulled so the aMap guards in initMyLocation and the item click skip the map after
     * the view is gone. mapView must have been set by onCreateView, since it is used without a
     * null check.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (aMap != null) {
            aMap.clear();
            aMap = null;
        }
        mapView.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view must receive the fragment's resume and pause calls to start and stop its
        // rendering.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State can be saved when no view exists yet, hence the null check.
        if (null != mapView) {
            mapView.onSaveInstanceState(outState);
        }
    }

    protected void setUpData() {
        iv_my_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initMyLocation();
            }
        });
        tv_lost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLostInfoPopupWindows();
            }
        });

        ((MainActivity) getActivity()).setRefreshData(new BaseBindingActivity.RefreshData() {
            @Override
            public void refreshData(String params, int messageAction) {
                refreshChildView(params, messageAction);
            }
        });
    }

    /**
     * Consent flags for both the location and map SDKs are set before initMapSetting first touches
     * the map.
     */
    private void initMap() {
        AMapLocationClient.updatePrivacyShow(getActivity(), true, true);
        AMapLocationClient.updatePrivacyAgree(getActivity(), true);
        MapsInitializer.updatePrivacyShow(getActivity(), true, true);
        MapsInitializer.updatePrivacyAgree(getActivity(), true);
        initMapSetting();
    }

    /**
     * 初始化AMap对象
     */
    private void initMapSetting() {
        aMap = mapView.getMap();
        uiSettings = aMap.getUiSettings();//获取UI设置对象
        aMap.animateCamera(CameraUpdateFactory.zoomTo(BaseConfig.MAP_ZOOM));
        uiSettings.setZoomControlsEnabled(false);//隐藏缩放控件
        aMap.setOnMapClickListener(this);
        //设置默认定位按钮是否显示
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        //设置显示定位层
        aMap.setMyLocationEnabled(true);
        aMap.setOnMarkerClickListener(this);

        // Stroke and fill below use alpha 0, so the accuracy circle is invisible and only the
        // location icon shows.
        myLocationStyle = new MyLocationStyle();
        //定位一次，且将视角移动到地图中心点
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        //设置定位圈的边框颜色
        myLocationStyle.strokeColor(android.graphics.Color.argb(0, 0, 0, 0));
        //设置定位圈的填充颜色
        myLocationStyle.radiusFillColor(android.graphics.Color.argb(0, 0, 0, 0));
        aMap.animateCamera(CameraUpdateFactory.zoomTo(BaseConfig.MAP_ZOOM));
        aMap.setMyLocationStyle(myLocationStyle);
        // Null fixes are ignored, so an earlier cached fix survives a failed update.
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (null != location) {
                    lastLocation = location;
                }
            }
        });

        // Centres on a known fix, or re-applies the locate-once style when no fix is cached yet.
        initMyLocation();
    }

    /**
     * Does nothing before the map exists. The camera centre is moved south of the fix by
     * LATITUDE_OFFSET, so with bearing 0 the user appears above the screen centre; e.g. an offset
     * of 0.01 and a fix at latitude 30.00 centre the camera at 29.99.
     */
    private void initMyLocation() {
        if (aMap == null) {
            return;
        }

        if (lastLocation == null) {
            lastLocation = aMap.getMyLocation();
        }

        if (lastLocation != null) {
            CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    new LatLng(lastLocation.getLatitude() - BaseConfig.LATITUDE_OFFSET, lastLocation.getLongitude()), BaseConfig.MAP_ZOOM, 0, 0));
            aMap.animateCamera(cu, BaseConfig.MAP_CHECK_MARKER_ANIMATE_TIME, null);
        } else {
            // With no fix, a fresh LOCATE style asks the map to locate once and move there; the
            // change listener then fills lastLocation for the next button press.
            myLocationStyle = new MyLocationStyle();
            //定位一次，且将视角移动到地图中心点
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
            //设置定位圈的边框颜色
            myLocationStyle.strokeColor(android.graphics.Color.argb(0, 0, 0, 0));
            //设置定位圈的填充颜色
            myLocationStyle.radiusFillColor(android.graphics.Color.argb(0, 0, 0, 0));
            aMap.animateCamera(CameraUpdateFactory.zoomTo(BaseConfig.MAP_ZOOM));
            aMap.setMyLocationStyle(myLocationStyle);
        }
    }


    /**
     * The item listener is re-set and the list reloaded on every call, then the popup is anchored
     * to the bottom of the window's decor view.
     */
    public void showLostInfoPopupWindows() {
        if (null == lostInfoPopupWindows) {
            lostInfoPopupWindows = new LostListPopupWindows((MainActivity) getActivity());
        }
        lostInfoPopupWindows.setLostItemOnClick(new LostListPopupWindows.LostItemOnClick() {
            @Override
            public void onItemClick(LostInfo lostInfo) {
                // The previous marker is destroyed first, so at most one lost-record marker is
                // shown.
                if (null != marker) {
                    marker.destroy();
                }

                // Coordinates are stored as strings; parseDouble throws on a null or non-numeric
                // value.
                LatLng latLng = new LatLng(Double.parseDouble(lostInfo.getLatitude()), Double.parseDouble(lostInfo.getLongitude()));
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.draggable(false);
                markerOption.position(latLng);
                markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.map_annotation)));
                if (aMap != null) {
                    marker = aMap.addMarker(markerOption);
                    // The record id stored here is read back and cast to int in removeItem.
                    marker.setObject(lostInfo.getId());
                }
                // newLatLng only pans, so the current zoom level is kept.
                CameraUpdate cu = CameraUpdateFactory.newLatLng(latLng);
                if (aMap != null) {
                    aMap.animateCamera(cu, BaseConfig.MAP_CHECK_MARKER_ANIMATE_TIME, null);
                }
                lostInfoPopupWindows.dismiss();
            }

            @Override
            public void removeItem(int lostId) {
                //判断marker是否存在。id是否存在
                if (null != marker && (int) marker.getObject() == lostId) {
                    marker.destroy();
                }
            }
        });
        lostInfoPopupWindows.updateLost();
        lostInfoPopupWindows.showAsDropDown(getActivity().getWindow().getDecorView(),
                Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * Returning false leaves the click unconsumed, so the map's default marker handling still
     * runs.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        return false;
    }

    /**
     * Runs after onCreateView, so mapView is set; the map view must get onCreate with the saved
     * state before it is used.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != mapView) {
            mapView.onCreate(savedInstanceState);
            aMap = mapView.getMap();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gaode_map, container, false);
        mapView = view.findViewById(R.id.aMap);
        tv_lost = view.findViewById(R.id.tv_lost);
        iv_my_loc = view.findViewById(R.id.iv_my_loc);
        // The views are looked up first because setUpView and setUpData use mapView, tv_lost and
        // iv_my_loc.
        setUpView();
        setUpData();
        return view;
    }
}
