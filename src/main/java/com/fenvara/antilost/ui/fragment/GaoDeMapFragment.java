/*
 * Shows an AMap map centred on the user's position and puts a marker on the location of a lost
 * record chosen from a popup list. The map view's lifecycle follows the fragment:
 * onActivityCreated creates it, onResume and onPause pass through, state is saved, and
 * onDestroyView clears and destroys it. Listeners and the location style are set only after
 * location permission is granted. The location listener fills lastLocation, which the my-location
 * button uses to move the camera. The marker field holds the one marker shown; picking another
 * record destroys the previous marker, and removing a record destroys the marker when its id
 * matches.
 */
package com.fenvara.antilost.ui.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.R;
import com.fenvara.antilost.base.BaseBindingActivity;
import com.fenvara.antilost.base.BaseBindingFragment;
import com.fenvara.antilost.config.BaseConfig;
import com.fenvara.antilost.databinding.FragmentGaodeMapBinding;
import com.fenvara.antilost.domain.device.LostInfo;
import com.fenvara.antilost.ui.dialog.MyDialog;
import com.fenvara.antilost.ui.popupWindows.LostListPopupWindows;
import com.fenvara.antilost.util.permission.PermissionUtil;

public class GaoDeMapFragment extends BaseBindingFragment<FragmentGaodeMapBinding> implements AMap.OnMapClickListener, AMap.OnMarkerClickListener {
    /**
     * Set in onActivityCreated and again in initMapSetting, and nulled in onDestroyView; methods
     * that use it check for null first.
     */
    private AMap aMap;
    private UiSettings uiSettings;
    /**
     * The marker's object is the Integer id of its lost record, which removeItem compares against.
     */
    private Marker marker;
    private MyLocationStyle myLocationStyle;
    /**
     * Last non-null fix from the location listener, falling back to aMap.getMyLocation().
     */
    private Location lastLocation;
    /**
     * Created once and reused, so its click listener is replaced on each show.
     */
    private LostListPopupWindows lostInfoPopupWindows;


    @Override
    protected void setUpView() {
        // The map is set up only after location access is granted; until then aMap may
        // stay without listeners.
        getMainActivity().showPermission(new BaseBindingActivity.PermissionCallback() {
            @Override
            public void permissionPassCallback() {
                initMap();
            }
        }, PermissionUtil.PERMISSION_LOCATION, PermissionUtil.SWITCH_LOCATION);
    }

    @Override
    protected void refreshChildView(String address, int msg) {
        switch (msg) {
            case BaseBindingActivity.UPDATE_LOCATION:
                // Location updates refresh the lost list only if the popup has been created.
                if (lostInfoPopupWindows != null) {
                    lostInfoPopupWindows.updateLost();
                }
                break;
        }
    }

    @Override
    protected void toComeBack() {
        MyDialog.getInstance().showPromptSelectDialog(getMainActivity(), MyApplication.getInstance().getString(R.string.backapp_title), MyApplication.getInstance().getString(R.string.backapp), new MyDialog.DialogCallBack() {
            @Override
            public void okCallBack(String value) {
                getMainActivity().killAppProcess();
            }

            @Override
            public void cancelCallBack() {

            }
        });
    }

    @Override
    protected void refreshView() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Markers are cleared and the reference dropped before the map view is destroyed.
        if (aMap != null) {
            aMap.clear();
            aMap = null;
        }
        getBinding().aMap.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        getBinding().aMap.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        getBinding().aMap.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped when getBinding() returns null.
        if (getBinding() != null) {
            getBinding().aMap.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void setUpData() {
        getBinding().ivMyLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMyLocation();
            }
        });
        getBinding().tvLost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLostInfoPopupWindows();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map view must receive onCreate with the saved state before getMap is called.
        if (getBinding().aMap != null) {
            getBinding().aMap.onCreate(savedInstanceState);
            aMap = getBinding().aMap.getMap();
        }
    }

    private void initMap() {
        // Privacy shown/agreed flags are set on both the location client and the map initializer
        // before the map is configured.
        AMapLocationClient.updatePrivacyShow(getMainActivity(), true, true);
        AMapLocationClient.updatePrivacyAgree(getMainActivity(), true);
        MapsInitializer.updatePrivacyShow(getMainActivity(), true, true);
        MapsInitializer.updatePrivacyAgree(getMainActivity(), true);
        initMapSetting();
    }

    private void initMapSetting() {
        aMap = getBinding().aMap.getMap();
        uiSettings = aMap.getUiSettings();
        aMap.animateCamera(CameraUpdateFactory.zoomTo(BaseConfig.MAP_ZOOM));
        uiSettings.setZoomControlsEnabled(false);    //定焦按钮
        aMap.setOnMapClickListener(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Turns on the my-location layer, which drives the OnMyLocationChangeListener below.
        aMap.setMyLocationEnabled(true);
        aMap.setOnMarkerClickListener(this);
        myLocationStyle = new MyLocationStyle();
        // LOCATE mode locates once and moves the camera there; the zero-alpha colors make the
        // accuracy circle invisible.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        aMap.animateCamera(CameraUpdateFactory.zoomTo(BaseConfig.MAP_ZOOM));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Null fixes are skipped, so the previous position is kept.
                if (location != null) {
                    lastLocation = location;
                }
            }
        });
        initMyLocation();
    }


    /**
     * Returns early until the map exists. With a known position the camera goes there at MAP_ZOOM;
     * otherwise the LOCATE style is applied again so the map locates once more.
     */
    private void initMyLocation() {
        if (aMap == null) {
            return;
        }
        if (lastLocation == null) {
            lastLocation = aMap.getMyLocation();
        }
        if (lastLocation != null) {
            // The target latitude is reduced by LATITUDE_OFFSET, so the camera centre lies south
            // of the user and the user's point appears above the screen centre; with an offset of
            // 0.01 and a fix at 30.0 the target is 29.99.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng((lastLocation.getLatitude() - BaseConfig.LATITUDE_OFFSET), lastLocation.getLongitude()), BaseConfig.MAP_ZOOM, 0f, 0f));
            aMap.animateCamera(cameraUpdate, BaseConfig.MAP_CHECK_MARKER_ANIMATE_TIME, null);
        } else {
            myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
            myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
            myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
            aMap.animateCamera(CameraUpdateFactory.zoomTo(BaseConfig.MAP_ZOOM));
            aMap.setMyLocationStyle(myLocationStyle);
        }
    }

    public void showLostInfoPopupWindows() {
        if (lostInfoPopupWindows == null) {
            lostInfoPopupWindows = new LostListPopupWindows(getMainActivity());
        }
        lostInfoPopupWindows.setLostItemOnClick(new LostListPopupWindows.LostItemOnClick() {
            @Override
            public void onItemClick(LostInfo lostInfo) {
                if (marker != null) {
                    marker.destroy();
                }
                // Coordinates are stored as text; Double.parseDouble throws NumberFormatException
                // if the text is not a number.
                LatLng latLng = new LatLng(Double.parseDouble(lostInfo.getLatitude()), Double.parseDouble(lostInfo.getLongitude()));
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.draggable(false);// 设置Marker不可拖动
                markerOption.position(latLng);
                markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.map_annotation)));
                if (aMap != null) {
                    // The record id is attached so removeItem can tell which record this marker
                    // belongs to.
                    marker = aMap.addMarker(markerOption);
                    marker.setObject(lostInfo.getId());
                }
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
                if (aMap != null) {
                    aMap.animateCamera(cameraUpdate, BaseConfig.MAP_CHECK_MARKER_ANIMATE_TIME, null);
                }
                // The popup closes after the camera move has been started.
                lostInfoPopupWindows.dismiss();
            }

            @Override
            public void removeItem(int lostId) {
                // The object is unboxed from Integer and compared with the removed record's id;
                // the field still refers to the destroyed marker afterwards.
                if (marker != null && ((Integer) marker.getObject()) == lostId) {
                    marker.destroy();
                }
            }
        });
        // The list is refreshed before every show, so newly stored records appear.
        lostInfoPopupWindows.updateLost();
        lostInfoPopupWindows.showAsDropDown(getMainActivity().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the click to the map's default marker handling.
        return false;
    }
}
