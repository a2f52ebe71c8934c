/*
 * Checks DateUtil.isDaysPassed across a year boundary, using times built at local noon.
 */
package app.selravio.launcher.theme.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Counting days between two times. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {
    private static long noon(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear drops the current time's fields, so the result is exactly 12:00:00.000 local time
        // on the given date. Noon keeps a one-hour daylight-saving shift from moving the day.
        c.clear();
        c.set(year, month, day, 12, 0, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void isDaysPassedCountsTheDaysAcrossNewYear() {
        long dec31 = noon(2023, Calendar.DECEMBER, 31);
        // From 31 December, 1 January is 1 day and 29 January is 29 days, both under 30. 30
        // January is exactly 30 days, so the threshold counts as passed once the gap reaches it.
        assertFalse(DateUtil.isDaysPassed(dec31, noon(2024, Calendar.JANUARY, 1), 30));
        assertFalse(DateUtil.isDaysPassed(dec31, noon(2024, Calendar.JANUARY, 29), 30));
        assertTrue(DateUtil.isDaysPassed(dec31, noon(2024, Calendar.JANUARY, 30), 30));
    }
}
