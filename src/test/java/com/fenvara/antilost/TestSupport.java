package com.fenvara.antilost;

import java.lang.reflect.Field;

/**
 * Test helper. The app keeps process-wide singletons in static fields, while Robolectric gives each
 * test a new Application: they are cleared before each test so that none keeps an old Context.
 */
public class TestSupport {
    private static final String[][] SINGLETONS = {
            {"com.fenvara.antilost.db.sharepreference.SettingSP", "instance"},
            {"com.fenvara.antilost.ui.dialog.MyDialog", "instance"},
            {"com.fenvara.antilost.util.permission.PermissionUtil", "permissionUtil"},
            {"com.fenvara.antilost.util.SoundPoolMgr", "instance"},
            {"com.fenvara.antilost.util.GaodeMap.GaoDeMapUtil", "instance"},
            {"com.fenvara.antilost.db.SQLite.SQLiteOperator", "dbInstance"},
            {"com.fenvara.antilost.util.record.ControlMediaPlay", "mControlMediaPlay"},
            {"com.fenvara.antilost.util.AlarmSoundAndVibration", "vibrator"},
    };

    public static void resetSingletons() throws Exception {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // FileProvider keeps each authority's roots, which hold the first Application's paths.
        Field roots = Class.forName("androidx.core.content.FileProvider").getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }
}
