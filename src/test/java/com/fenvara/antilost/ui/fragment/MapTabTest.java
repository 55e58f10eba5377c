/*
 * Robolectric tests drive the main activity's Map tab: each selects the tab through the bottom
 * bar, reaches the AMap inside its TextureMapView, and reads the placed markers by reflection.
 * Lost records come either from SQLiteDataController.addLost before the activity starts or from a
 * FakeTag that drops out of range and then receives a simulated GPS fix. The popup list of records
 * is measured and laid out at a fixed size before its rows are read. Each test starts with
 * FakeTag.preparePhone, and tearDown resets singletons after it.
 */
package com.fenvara.antilost.ui.fragment;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.fenvara.antilost.R;
import com.fenvara.antilost.TestSupport;
import com.fenvara.antilost.ble.FakeTag;
import com.fenvara.antilost.databinding.ActivityMainBinding;
import com.fenvara.antilost.db.SQLite.SQLiteDataController;
import com.fenvara.antilost.domain.device.LostInfo;
import com.fenvara.antilost.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.fenvara.antilost.ble.FakeTag.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16, J17 and the location part of J24: the Map tab, its lost records, and a fix on a tag's disconnect. */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest {
    @After
    public void tearDown() throws Exception {
        // Static singletons can outlive a single test, so they are reset after each one.
        TestSupport.resetSingletons();
    }

    /** The phone's geocoder: it knows one address, Robolectric's knows none. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Coordinates and maxResults are ignored and the same single address is always
            // returned; the disconnect test expects country, admin area, locality and thoroughfare
            // joined by spaces, so these four values must stay in step with that assertion.
            Address address = new Address(Locale.CHINA);
            address.setCountryName("China");
            address.setAdminArea("Guangdong");
            address.setLocality("Shenzhen");
            address.setThoroughfare("Keyuan Road");
            return Collections.singletonList(address);
        }
    }

    static LocationManager locationManager() {
        // The application's LocationManager, whose shadow the tests use to set a last known fix or
        // simulate a new one.
        return (LocationManager) FakeTag.app().getSystemService(Context.LOCATION_SERVICE);
    }

    static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fixed fix time is formatted again in the disconnect test to check the stored record
        // time, so both places must use the same millisecond value.
        location.setTime(1714528800000L);
        return location;
    }

    private static GaoDeMapFragment1 openMapTab(MainActivity main) {
        ((ActivityMainBinding) main.getBinding()).bnvHomeBottomBar.setSelectedItemId(R.id.tab_map);
        // The fragment is looked up only after idle(0), so that the switch queued by selecting the
        // bottom-bar item has been applied to fragment_content.
        idle(0);
        return (GaoDeMapFragment1) main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    private static AMap map(GaoDeMapFragment1 tab) {
        return ((TextureMapView) tab.getView().findViewById(R.id.aMap)).getMap();
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(AMap map) throws Exception {
        // This reads the map's own marker list rather than a copy; the swipe-delete test relies on
        // that when it checks the same list becomes empty after the record is removed.
        Field field = AMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        return (List<Marker>) field.get(map);
    }

    private static void assertCamera(AMap map, double latitude, double longitude) {
        // A delta of 0 demands an exact match, which holds because the camera target is compared
        // with the same doubles that were fed in.
        assertEquals(latitude, map.getCameraPosition().target.latitude, 0);
        assertEquals(longitude, map.getCameraPosition().target.longitude, 0);
    }

    /** The list laid out on the phone's screen, so that its rows exist. */
    private static ListView lostList(PopupWindow popup) {
        // Without measure and layout the ListView has no row views and getChildAt returns null;
        // 320 by 420 pixels holds the at most two rows these tests read.
        ListView list = popup.getContentView().findViewById(R.id.swipe_listView);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(420, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 420);
        return list;
    }

    private static String text(ListView list, int row, int id) {
        // The row index is a child index, which matches the adapter position only while the list
        // is unscrolled.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static LostInfo record(String name, String latitude, String longitude, String location, String time) {
        LostInfo info = new LostInfo();
        // The address ends in the name's length, so "Keys" gets ...:04 and "Bag" gets ...:03;
        // seeded names of different lengths therefore get distinct addresses.
        info.setDevice_address("C0:00:00:00:00:0" + name.length());
        info.setDevice_name(name);
        info.setDevice_icon("device_icon");
        info.setLatitude(latitude);
        info.setLongitude(longitude);
        info.setLocation(location);
        info.setTime(time);
        return info;
    }

    @Test
    public void mapShowsMyLocationAndLocateMeReturnsThere() {
        FakeTag.preparePhone();
        // The last known fix is set before the activity starts, so the tab already has a location
        // when it opens and centers on it at zoom 16.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(22.5, 113.9));
        GaoDeMapFragment1 tab = openMapTab(FakeTag.startMain());
        AMap map = map(tab);
        assertEquals(22.5, map.getMyLocation().getLatitude(), 0);
        assertCamera(map, 22.5, 113.9);
        assertEquals(16, map.getCameraPosition().zoom, 0);

        // Moving the camera away to (30, 120) makes the locate-me click's effect visible, since it
        // must bring the target back to 22.5, 113.9.
        map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(30, 120)));
        tab.getView().findViewById(R.id.iv_my_loc).performClick();
        assertCamera(map, 22.5, 113.9);
    }

    @Test
    public void lostListShowsRecordsPicksOneOnTheMapAndSwipeDeletes() throws Exception {
        FakeTag.preparePhone();
        SQLiteDataController.addLost(record("Keys", "22.5", "113.9", "China Shenzhen", "2024-05-01 10:00:00"));
        SQLiteDataController.addLost(record("Bag", "31.2", "121.5", "", "2024-05-02 11:00:00"));
        GaoDeMapFragment1 tab = openMapTab(FakeTag.startMain());
        tab.getView().findViewById(R.id.tv_lost).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = lostList(popup);
        // Bag, added second with the later time, is row 0; its empty location falls back to a
        // "Lat:... Lng:..." line built from its coordinates, while Keys shows its stored location.
        assertEquals(2, list.getCount());
        assertEquals("Bag", text(list, 0, R.id.tv_name));
        assertEquals("2024-05-02 11:00:00", text(list, 0, R.id.iv_time));
        assertEquals("Lat:31.2 Lng:121.5", text(list, 0, R.id.tv_address));
        assertEquals("China Shenzhen", text(list, 1, R.id.tv_address));

        // Picking the Keys row closes the popup, puts one marker at its position and centers the
        // camera there.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertFalse(popup.isShowing());
        List<Marker> markers = markers(map(tab));
        assertEquals(1, markers.size());
        assertEquals(22.5, markers.get(0).getPosition().latitude, 0);
        assertCamera(map(tab), 22.5, 113.9);

        tab.getView().findViewById(R.id.tv_lost).performClick();
        // The earlier popup variable is reused, so this relies on the tab showing the same
        // PopupWindow again.
        list = lostList(popup);
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A leftward drag from x 300 to 60 across the middle of row 1, with every event stamped at
        // the same moment, scrolls the row open to reveal its hidden buttons.
        for (float[] move : new float[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_UP, 60}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, (int) move[0], move[1], y, 0));
        }
        assertTrue(row.getScrollX() > 0);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        // Deleting Keys removes it from the adapter, the database and the map, so the marker list
        // read earlier is now empty.
        assertEquals(1, list.getAdapter().getCount());
        List<LostInfo> left = SQLiteDataController.getAllLost();
        assertEquals(1, left.size());
        assertEquals("Bag", left.get(0).getDevice_name());
        assertTrue(markers.isEmpty());
    }

    @Test
    @Config(shadows = AddressGeocoder.class)
    public void disconnectSavesTheFixWithItsAddressAndTheOpenListShowsIt() {
        FakeTag.preparePhone();
        MainActivity main = FakeTag.startMain();
        FakeTag tag = new FakeTag("C0:00:00:00:00:07", "iTag", true);
        tag.pair(main);

        GaoDeMapFragment1 tab = openMapTab(main);
        tab.getView().findViewById(R.id.tv_lost).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup is opened while still empty, so the later checks show it refreshes while open.
        assertEquals(0, lostList(popup).getCount());
        tag.goOutOfRange();
        // The tag drops out and time moves 3000 ms on before any location arrives; the record is
        // saved only when the simulated fix comes in.
        idle(3000);
        shadowOf(locationManager()).simulateLocation(fix(22.5, 113.9));
        idle(0);

        List<LostInfo> saved = SQLiteDataController.getAllLost();
        assertEquals(1, saved.size());
        LostInfo lost = saved.get(0);
        assertEquals(tag.address, lost.getDevice_address());
        assertEquals("iTag", lost.getDevice_name());
        assertEquals("22.5", lost.getLatitude());
        assertEquals("113.9", lost.getLongitude());
        assertEquals("China Guangdong Shenzhen Keyuan Road", lost.getLocation());
        // The stored time is the fix's own time, formatted in the default locale, not the moment
        // of the disconnect.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(1714528800000L)), lost.getTime());
        ListView list = lostList(popup);
        assertEquals(1, list.getCount());
        assertEquals("China Guangdong Shenzhen Keyuan Road", text(list, 0, R.id.tv_address));
    }
}
