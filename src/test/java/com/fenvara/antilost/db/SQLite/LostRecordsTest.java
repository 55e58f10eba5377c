/*
 * Robolectric tests of the lost records: SQLiteDataController writes, reads and deletes lost_tb
 * rows, and GaoDeMapUtil saves a record when a location fix arrives for tags waiting on one. The
 * first test checks read order and every field through both the controller and a raw
 * SQLiteOperator query. The second starts locating for two tags, feeds two fixes and reads back
 * what was stored. tearDown resets the singletons that hold the database and the locator.
 */
package com.fenvara.antilost.db.SQLite;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fenvara.antilost.TestSupport;
import com.fenvara.antilost.domain.device.BleDevice;
import com.fenvara.antilost.domain.device.LostInfo;
import com.fenvara.antilost.util.GaodeMap.GaoDeMapUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the lost records: the lost_tb table, and one fix saved for each tag that waits for it. */
@RunWith(RobolectricTestRunner.class)
public class LostRecordsTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * The address ends in the name's length, e.g. "Keys" gives C0:00:00:00:00:04 and "Bag" gives
     * ...03.
     */
    private static LostInfo record(String name, String location) {
        LostInfo info = new LostInfo();
        info.setDevice_address("C0:00:00:00:00:0" + name.length());
        info.setDevice_name(name);
        info.setDevice_icon("device_icon");
        info.setLatitude("22.5");
        info.setLongitude("113.9");
        info.setLocation(location);
        info.setTime("2024-05-01 10:00:00");
        return info;
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * getAllLost returns the newest row first: Bag, added second, comes at index 0 with an id one
     * above Keys. A raw query ordered by id returns Keys first. deleteLostInID removes only the
     * row with that id.
     */
    @Test
    public void recordsAreReadNewestFirstWithEveryFieldAndDeletedById() {
        SQLiteDataController.addLost(record("Keys", "China Shenzhen"));
        SQLiteDataController.addLost(record("Bag", ""));
        List<LostInfo> all = SQLiteDataController.getAllLost();
        assertEquals(2, all.size());
        LostInfo keys = all.get(1);
        assertEquals("Bag", all.get(0).getDevice_name());
        assertEquals(keys.getId() + 1, all.get(0).getId());
        assertEquals("C0:00:00:00:00:04", keys.getDevice_address());
        assertEquals("Keys", keys.getDevice_name());
        assertEquals("device_icon", keys.getDevice_icon());
        assertEquals("22.5", keys.getLatitude());
        assertEquals("113.9", keys.getLongitude());
        assertEquals("China Shenzhen", keys.getLocation());
        assertEquals("2024-05-01 10:00:00", keys.getTime());
        Cursor cursor = SQLiteOperator.getInstance().query("lost_tb", new String[]{"device_name"}, null, null, null, null, "id");
        assertTrue(cursor.moveToFirst());
        assertEquals("Keys", cursor.getString(0));
        cursor.close();

        SQLiteDataController.deleteLostInID(keys.getId());
        all = SQLiteDataController.getAllLost();
        assertEquals(1, all.size());
        assertEquals("Bag", all.get(0).getDevice_name());
    }

    /**
     * Both tags wait for one fix. The first fix, 22.5/113.9, is stored for each of them with an
     * empty location text. The second fix, 30/120, adds no rows, so locating has stopped by then.
     * Rows again come back newest first, Bag before Keys.
     */
    @Test
    public void oneFixWithoutAnAddressIsSavedForEachWaitingTagThenLocatingStops() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String name : new String[]{"Keys", "Bag"}) {
            BleDevice device = new BleDevice();
            device.setDevice_address("C0:00:00:00:00:0" + name.length());
            device.setDevice_name(name);
            GaoDeMapUtil.getInstance().startToLocation(device);
        }
        shadowOf(manager).simulateLocation(fix(22.5, 113.9));
        shadowOf(manager).simulateLocation(fix(30, 120));
        // The fixes are delivered through the main looper, so it is drained before the rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        List<LostInfo> all = SQLiteDataController.getAllLost();
        assertEquals(2, all.size());
        assertEquals("Bag", all.get(0).getDevice_name());
        assertEquals("Keys", all.get(1).getDevice_name());
        for (LostInfo lost : all) {
            assertEquals("22.5", lost.getLatitude());
            assertEquals("", lost.getLocation());
        }
    }
}
