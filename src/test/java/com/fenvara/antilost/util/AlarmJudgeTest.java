/*
 * Tests the do-not-disturb check AlarmJudgeUtil.isInSleepTime() at the edges of its window, with
 * both ends counting as inside. The JVM's default time zone is shifted so that local time reads a
 * chosen minute, first for the default overnight window and then for a daytime window set through
 * SettingSP. tearDown puts the zone back and resets the singletons.
 */
package com.fenvara.antilost.util;

import com.fenvara.antilost.TestSupport;
import com.fenvara.antilost.db.sharepreference.SettingSP;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The do-not-disturb window's bounds (J20), overnight and within a day. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJudgeTest {
    /**
     * Captured when the test object is built, before any clockAt call moves the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        TestSupport.resetSingletons();
    }

    /** Moves the default time zone so that the local time is now hour:minute:30 (the caller restores the zone). */
    public static void clockAt(int hour, int minute) {
        long day = 24 * 3600000L;
        // The offset is the target time of day plus 30 s, minus the current UTC time of day, taken
        // modulo a day. Example: at 10:00 UTC with a target of 23:00, this gives 82,800,000 +
        // 30,000 − 36,000,000 = 46,830,000 ms.
        long offset = ((hour * 60 + minute) * 60000L + 30000 - System.currentTimeMillis() % day) % day;
        // Folding into half a day either way keeps the offset short. The example above becomes
        // 46,830,000 − 86,400,000 = −39,570,000 ms, so the local time is 23:00:30 of the day
        // before. The 30 s puts the clock mid-minute, so it cannot roll into the next minute
        // during the check.
        if (offset > day / 2) offset -= day;
        if (offset < -day / 2) offset += day;
        // A SimpleTimeZone has a fixed offset with no daylight saving, so the shift is exact.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    private static boolean quietAt(int hour, int minute) {
        clockAt(hour, minute);
        return AlarmJudgeUtil.isInSleepTime();
    }

    @Test
    public void quietWindowIncludesItsFirstAndLastMinute() {
        // The default window, 23:00 to 07:00.
        assertTrue(quietAt(23, 0));
        assertTrue(quietAt(7, 0));
        assertFalse(quietAt(22, 59));
        assertFalse(quietAt(7, 1));
        SettingSP sp = SettingSP.getInstance();
        // The new 09:30 to 17:00 window lies within one day, and the checks below expect it to
        // apply with no further step.
        sp.setSleepTimeStartHour(9);
        sp.setSleepTimeStartMinute(30);
        sp.setSleepTimeEndHour(17);
        sp.setSleepTimeEndMinute(0);
        assertTrue(quietAt(9, 30));
        assertTrue(quietAt(17, 0));
        assertFalse(quietAt(9, 29));
        assertFalse(quietAt(17, 1));
    }
}
