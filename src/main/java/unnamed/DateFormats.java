/*
 * Formats a millisecond timestamp with a pattern in which each run of one unquoted letter becomes
 * a field, and answers day-of-week questions through Calendar. formatPattern scans the pattern and
 * copies quoted text and non-letters literally. It hands each finished letter run to
 * appendPatternField. That method uses a US-locale SimpleDateFormat for the standard letters and
 * gives A, H, h, m, j and J its own meanings, some of which follow the device's 24-hour setting.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateFormat;

import app.selravio.launcher.LauncherApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormats {

    private static final String PATH_FORMAT = "yyyy-MM-dd";

    /**
     * A run is flushed when a different letter, a quote or a non-letter ends it, and once more
     * after the loop. For example, HH:mm gives an H run of count 2, the colon copied as is, then
     * an m run of count 2. Inside quotes every character goes to the literal branch.
     */
    public static final String formatPattern(long when, String pattern) {
        StringBuffer parser = new StringBuffer();

        int numCount = 0;
        int prevChar = -1;
        boolean quoted = false;

        for (int i = 0; i < pattern.length(); i++) {
            int c = pattern.charAt(i);
            if (c == '\'') {
                if (numCount > 0) {
                    appendPatternField(parser, (char) prevChar, when, numCount);
                    numCount = 0;
                }
                // Two quotes in a row produce a literal quote
                if (prevChar == c) {
                    parser.append('\'');
                    // Storing -1 as prevChar keeps a third quote from pairing with the second; the
                    // two toggles of a doubled quote cancel, so the quoted state is the same as
                    // before the pair.
                    c = -1;
                }
                quoted = !quoted;
            } else {
                if (!quoted
                        && (prevChar == c || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                    if (prevChar == c) {
                        numCount += 1;
                    } else {
                        if (numCount > 0) {
                            appendPatternField(parser, (char) prevChar, when, numCount);
                        }
                        numCount = 1;
                    }
                    prevChar = c;
                    continue;
                } else {
                    if (numCount > 0) {
                        appendPatternField(parser, (char) prevChar, when, numCount);
                        numCount = 0;
                    }
                    parser.append((char) c);
                    prevChar = -1;
                    continue;
                }
            }
            prevChar = c;
        }

        if (numCount > 0) {
            appendPatternField(parser, (char) prevChar, when, numCount);
        }

        return parser.toString();
    }

    public static final boolean is24HourFormat(Context context) {
        return android.text.format.DateFormat.is24HourFormat(context);
    }

    public static final String formatIsoDate(long past) {
        return formatPattern(past, PATH_FORMAT);
    }

    /**
     * Returns a Calendar day constant from SUNDAY (1) to SATURDAY (7), computed in the default
     * time zone.
     */
    public static final int getDayOfWeek(long pastMillis) {
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(new Date(pastMillis));
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Builds the two-digit days of month of the Sunday-to-Saturday week containing past, 14
     * characters in all, by shifting past in whole 24-hour steps. If past is a Tuesday (3) on the
     * 10th, Sunday is two days back and the result is 08091011121314.
     */
    public static final String getWeekDayOfMonths(long past) {
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(new Date(past));
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        StringBuffer out = new StringBuffer();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; ++day) {
            calendar.setTimeInMillis(past - (dayOfWeek - day) * 1000 * 60 * 60 * 24);
            if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
                // append(0) adds the digit 0, padding days below 10 to two characters.
                out.append(0);
            }
            out.append(calendar.get(Calendar.DAY_OF_MONTH));
        }
        return out.toString();
    }

    /**
     * Writes one field for a run of count copies of c at time t; any letter and count not handled
     * below appends nothing.
     */
    private static void appendPatternField(StringBuffer sb, char c, long t, int count) {

        StringBuffer subPattern = new StringBuffer();
        Date date = new Date(t);
        subPattern.append(StringUtils.repeatString(String.valueOf(c), count));

        // Standard letters are formatted with the run itself as the pattern, so MMM gives the
        // short US-English month name.
        if ("GyMdksSEDFwWaKzZLc".indexOf(c) != -1) {
            sb.append(new SimpleDateFormat(subPattern.toString(), Locale.US).format(date));
            return;
        }

        switch (c) {
            // With the 24-hour setting on, the pattern is empty and nothing visible is added;
            // otherwise count copies of a give the AM/PM marker.
            case 'A':
                sb.append(new SimpleDateFormat(StringUtils.repeatString(
                        is24HourFormat(LauncherApp.getInstance()) ? "" : "a", count), Locale.US)
                        .format(date));
                break;
            case 'H':
            case 'h':
            case 'm':
                // Only counts 2 and 4 produce output: 2 gives the two-digit value, 4 passes those
                // two digits to NumberToWords.toWordsFromString.
                if (count == 2) {
                    sb.append(new SimpleDateFormat(subPattern.toString(), Locale.US).format(date));
                } else if (count == 4) {
                    sb.append(NumberToWords.toWordsFromString(new SimpleDateFormat(StringUtils
                            .repeatString(String.valueOf(c), 2), Locale.US).format(date)));
                }
                break;
            // Hour in the device's preferred form: H (0-23) with 24-hour on, h (1-12) otherwise,
            // as digits or words as in the case above.
            case 'j':
                if (count == 2) {
                    sb.append(new SimpleDateFormat(StringUtils.repeatString(
                            is24HourFormat(LauncherApp.getInstance()) ? "H" : "h", count),
                            Locale.US)
                            .format(date));
                } else if (count == 4) {
                    sb.append(NumberToWords.toWordsFromString(new SimpleDateFormat(StringUtils
                            .repeatString(
                                    is24HourFormat(LauncherApp.getInstance()) ? "H" : "h", 2),
                            Locale.US).format(date)));
                }
                break;
            case 'J':
                if (count == 2) {
                    sb.append(new SimpleDateFormat(StringUtils.repeatString(
                            is24HourFormat(LauncherApp.getInstance()) ? "k" : "K", count),
                            Locale.US)
                            .format(date));
                } else if (count == 4) {
                    sb.append(NumberToWords.toWordsFromString(new SimpleDateFormat(StringUtils
                            .repeatString(
                                    is24HourFormat(LauncherApp.getInstance()) ? "k" : "K", 2),
                            Locale.US).format(date)));
                }
                break;
        }
    }

}
