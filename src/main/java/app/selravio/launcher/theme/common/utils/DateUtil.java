/*
 * Static helpers that format and parse dates with SimpleDateFormat and compare instants with
 * Calendar. All of them use the device's default time zone, and its default locale except for the
 * formatLongTime overload that takes a Locale. Each call builds its own formatter or Calendar, so
 * calls share no state. The parsing methods and dateToString catch every exception and return a
 * fallback instead: false, null, 0, an empty string or the current time. getTodayIntevalDays and
 * getDaysDiff divide raw milliseconds by 86,400,000, whereas getDateBefore, isDaysPassed and
 * isToday work on calendar fields.
 */
package app.selravio.launcher.theme.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日期时间帮助类.
 */
public class DateUtil {
    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static final String DATEFORMAT1 = "yyyy-MM-dd HH:mm:ss";
    /**
     * "yyyy-MM-dd".
     */
    public static final String DATEFORMAT2 = "yyyy-MM-dd";
    /**
     * "HH:mm".
     */
    public static final String DATEFORMAT3 = "HH:mm";
    /**
     * "HH:mm:ss".
     */
    public static final String DATEFORMAT4 = "HH:mm:ss";
    /**
     * "yyyyMMddHHmmss".
     */
    public static final String DATEFORMAT5 = "yyyyMMddHHmmss";
    /**
     * "yyyyMMdd".
     */
    public static final String DATEFORMAT6 = "yyyyMMdd";
    /**
     * "hh:mm".
     */
    public static final String DATEFORMAT7 = "hh:mm";
    /**
     * "H:mm".
     */
    public static final String DATEFORMAT8 = "H:mm";
    /**
     * "h:mm".
     */
    public static final String DATEFORMAT9 = "h:mm";

    /**
     * "MMMM d, EEEE".
     */
    public static final String DATEFORMAT10 = "MMMM d, EEEE";

    /**
     * "EEE, MMMM d".
     */
    public static final String DATEFORMAT11 = "EEE, MMMM d";

    /**
     * "EEEE".
     */
    public static final String DATEFORMAT12 = "EEEE";

    /**
     * "MMMM dd yyyy".
     */
    public static final String DATEFORMAT13 = "MMMM dd yyyy";

    /**
     * "EEE , MMM d".
     */
    public static final String DATEFORMAT14 = "EEE , MMM d";

    /**
     * "EE".
     */
    public static final String DATEFORMAT15 = "EE";

    /**
     * getNowFormatDate.
     *
     * @return String
     */
    public static String getNowFormatDate(String formatStr) {
        // An invalid pattern throws IllegalArgumentException here, because nothing catches it.
        SimpleDateFormat bartDateFormat = new SimpleDateFormat(formatStr);
        return bartDateFormat.format(new Date());
    }

    /**
     * getFormatDate.
     */
    public static String getFormatDate(long milisecond) {
        // Always yields the eight-digit yyyyMMdd form, for the day the instant falls on in the
        // default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATEFORMAT6);
        Date date = new Date(milisecond);
        return simpleDateFormat.format(date);
    }

    /**
     * isValidDate.
     *
     * @param time
     * @param timeFormat
     * @return boolean
     */
    public static boolean isValidDate(String time, String timeFormat) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(timeFormat);
            // parse reads from the start of the text and ignores anything after a match, and the
            // formatter is lenient by default, so trailing text or an out-of-range field such as
            // month 13 still counts as valid. A null string or a bad pattern throws and yields
            // false.
            formatter.parse(time);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * format long timeStamp.
     *
     * @param time
     * @param format
     * @return String
     */
    public static String formatLongTime(long time, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date date = new Date(time);
        return simpleDateFormat.format(date);
    }

    public static String formatLongTime(long time, String format, Locale locale) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, locale);
        Date date = new Date(time);
        return simpleDateFormat.format(date);
    }

    public static String formatDate(Date date, String dateFormat) {
        DateFormat dateFormat2 = new SimpleDateFormat(dateFormat);
        return dateFormat2.format(date);
    }

    public static Date getDateBefore(Date d, int day) {
        Calendar now = Calendar.getInstance();
        now.setTime(d);
        // Calendar is lenient, so a result below 1 rolls back into earlier months: day 3 minus 5
        // gives DATE -2, which resolves to two days before the last day of the previous month. A
        // negative day moves the date forward.
        now.set(Calendar.DATE, now.get(Calendar.DATE) - day);
        return now.getTime();
    }

    public static Date timeCodeToDate(String dateStr, String DateFormat) {
        try {
            SimpleDateFormat sf1 = new SimpleDateFormat(DateFormat);
            return sf1.parse(dateStr);
        } catch (Exception e) {
            // A null string, a bad pattern or unparseable text all give null, so callers must
            // check for it.
            return null;
        }
    }

    public static long dateToTime(String dateStr) {
        // Expects the "yyyy-MM-dd HH:mm:ss" layout of DATEFORMAT1.
        return dateToTime(dateStr, DATEFORMAT1);
    }

    public static long dateToTime(String dateStr, String DateFormat) {
        try {
            DateFormat format = new SimpleDateFormat(DateFormat);
            Date d = format.parse(dateStr);
            return d.getTime();
        } catch (Exception e) {
            // A failure returns 0, the same value as the epoch instant, so the two cannot be told
            // apart.
            return 0;
        }
    }

    public static String dateToString(Date date) {
        try {
            DateFormat format = new SimpleDateFormat(DATEFORMAT1);
            return format.format(date);
        } catch (Exception e) {
            // A null date makes format throw, which lands here and returns an empty string.
            return "";
        }

    }

    /**
     * getTodayIntevalDays.
     */
    public static long getTodayIntevalDays(String dateStr) {
        try {
            if (TextUtils.isEmpty(dateStr)) {
                return 0;
            }
            Date now = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    DATEFORMAT1);
            Date date = simpleDateFormat.parse(dateStr);
            long dateTime = date.getTime();
            long nowTime = now.getTime();
            // Counts whole 24-hour spans, truncated toward zero: a time 36 hours ago gives
            // 129,600,000 / 86,400,000 = 1. A future time gives a negative count, and an empty or
            // unparseable string gives 0.
            return (nowTime - dateTime) / (1000 * 60 * 60 * 24);
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * getTodayIntevalDays.
     *
     * @param dateStr
     * @param dateTemplate
     * @return long
     */
    public static long getTodayIntevalDays(String dateStr, String dateTemplate) {
        try {
            if (TextUtils.isEmpty(dateStr)) {
                return 0;
            }
            Date now = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateTemplate);
            Date date = simpleDateFormat.parse(dateStr);
            long dateTime = date.getTime();
            long nowTime = now.getTime();
            // Same arithmetic as the one-argument overload, but parses with the caller's pattern,
            // so a pattern that doesn't match dateStr gives 0.
            return (nowTime - dateTime) / (1000 * 60 * 60 * 24);
        } catch (Exception e) {
            return 0;
        }

    }

    public static boolean moreNDays(String timeStr, int days) {
        // Math.abs makes past and future dates count alike. An empty or unparseable string counts
        // as 0 days, so it returns true only when days is 0 or less.
        return Math.abs(getTodayIntevalDays(timeStr)) >= days;
    }

    /**
     * isDaysPassed.
     *
     * @param timeMillisA
     * @param timeMillisB
     * @param days
     * @return boolean
     * @desc timeMillisA:the time before timeMillisB
     */
    public static boolean isDaysPassed(long timeMillisA, long timeMillisB,
                                       int days) {
        // Only the calendar days of the two instants matter, not the time of day. If timeMillisA
        // falls in a later year than timeMillisB, the result is false.
        Calendar before = Calendar.getInstance();
        before.setTimeInMillis(timeMillisA);
        Calendar after = Calendar.getInstance();
        after.setTimeInMillis(timeMillisB);
        // Within one year, the day-of-year difference is compared. Across a year change, before's
        // date is moved on by days, and it must not pass after's date.
        if ((before.get(Calendar.YEAR) == after.get(Calendar.YEAR))
                && ((after.get(Calendar.DAY_OF_YEAR) - before
                .get(Calendar.DAY_OF_YEAR)) >= days)) {
            return true;
        } else if (before.get(Calendar.YEAR) < after.get(Calendar.YEAR)) {
            // For example, day 364 of a 365-day year plus 3 days lands on day 2 of the next year.
            // That passes only if after's date is day 2 or later of that year, or falls in a still
            // later year.
            before.add(Calendar.DAY_OF_YEAR, days);
            return before.get(Calendar.YEAR) < after.get(Calendar.YEAR)
                    || (before.get(Calendar.YEAR) == after.get(Calendar.YEAR)
                    && before.get(Calendar.DAY_OF_YEAR) <= after.get(Calendar.DAY_OF_YEAR));
        }
        return false;
    }

    public static Date stringToDate(String source, String dateTemplate) {
        Date date;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    dateTemplate);
            date = simpleDateFormat.parse(source);
        } catch (Exception e) {
            // On any parse failure this returns the current time, so a bad input looks like "now"
            // to the caller.
            date = new Date();
        }
        return date;
    }

    public static boolean isToday(long l) {
        Calendar now = Calendar.getInstance();
        // Today's day-of-year and year must be read before setTimeInMillis reuses the same
        // Calendar for l; both fields are compared, so the same day in another year is false.
        int n = now.get(Calendar.DAY_OF_YEAR);
        int y = now.get(Calendar.YEAR);
        now.setTimeInMillis(l);
        return now.get(Calendar.DAY_OF_YEAR) == n && now.get(Calendar.YEAR) == y;
    }

    public static boolean isWeekEnd() {
        // Reads the current day in the default time zone.
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return (dayOfWeek == Calendar.SATURDAY)
                || (dayOfWeek == Calendar.SUNDAY);
    }

    public static int getDaysDiff(Context context, long startTime, long endTime) {
        int daysDiff;

        long diffTime = endTime - startTime;

        // A zero or negative span, where endTime is not after startTime, counts as 0 days.
        if (diffTime <= 0) {
            daysDiff = 0;

        } else {
            // Floors the span in days: 129,600,000 ms, which is 1.5 days, gives 1. The division is
            // done in float.
            daysDiff = (int) Math.floor(diffTime
                    / (float) (1000 * 60 * 60 * 24));
        }

        return daysDiff;
    }


    public static List<String> getOneWeek() {
        List<String> mList = new ArrayList<String>();
        String week = "";
        // Produces seven labels, starting with today and moving on by one 24-hour step each time.
        // DATEFORMAT15 ("EE") gives the short day names of the default locale.
        for (int i = 0; i < 7; i++) {
            week = DateUtil.formatLongTime(System.currentTimeMillis() + i
                    * 1000 * 60 * 60 * 24, DateUtil.DATEFORMAT15);
            mList.add(week);
        }
        return mList;
    }

}
