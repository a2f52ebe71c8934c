package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Day counts between dates and now.
 */
public class DateUtils {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Whole days from time (epoch millis) to now; negative when time lies in the future.
     */
    public static long daysSince(long time) {
        return (System.currentTimeMillis() - time) / DAY_MILLIS;
    }

    /**
     * Whole calendar days from date (parsed with format in timeZone) to today in that zone: 0 for
     * today, 1 for yesterday, negative for a later date. A date that cannot be parsed counts as
     * long past (Integer.MAX_VALUE).
     */
    public static long getDaysSince(String date, String format, String timeZone) {
        if (date == null) {
            return Integer.MAX_VALUE;
        }
        TimeZone zone = TimeZone.getTimeZone(timeZone);
        SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
        parser.setTimeZone(zone);
        Date parsed;
        try {
            parsed = parser.parse(date);
        } catch (ParseException e) {
            return Integer.MAX_VALUE;
        }
        long then = parsed.getTime();
        long now = System.currentTimeMillis();
        return Math.floorDiv(now + zone.getOffset(now), DAY_MILLIS)
                - Math.floorDiv(then + zone.getOffset(then), DAY_MILLIS);
    }

    /**
     * getDaysSince in the device's time zone.
     */
    public static long getDaysSince(String date, String format) {
        return getDaysSince(date, format, TimeZone.getDefault().getID());
    }

    /**
     * True when both fall on the same calendar day (year and day of year).
     */
    public static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
