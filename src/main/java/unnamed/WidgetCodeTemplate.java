/*
 * Expands a widget code template into text. Runs of the same letter become fields, and 'C' and 'S'
 * append the missed-call and unread-SMS counts. Non-letters and text inside single quotes are
 * copied as written. Two single quotes in a row produce one literal quote.
 */
package unnamed;

import app.selravio.launcher.widgetdiy.DiyWidgetService;

public class WidgetCodeTemplate {
    public static String expandCodeTemplate(DiyWidgetService.WidgetData data, String name) {
        StringBuffer result = new StringBuffer();
        int lastEscape = -1;
        int repeat = 0;
        boolean inQuote = false;

        for (int i = 0; i < name.length(); ++i) {
            // lastEscape holds the letter of the current run, the quote just seen, or -1. repeat
            // is that run's length.
            int cur = name.charAt(i);
            if (cur == '\'') {
                if (repeat > 0) { // we hit another character
                    appendCodeField(data, result, (char) lastEscape, repeat);
                    repeat = 0;
                }
                // The pair "''" emits one quote. The two toggles of inQuote cancel, so quoting
                // state is unchanged.
                if (lastEscape == cur) { // double quote
                    result.append('\'');
                    lastEscape = -1;
                } else {
                    // first quote
                    lastEscape = cur;
                }
                inQuote = !inQuote;
                continue;
            }
            // For "C/S" with 3 missed calls and 5 unread SMS, '/' flushes the 'C' run as "3", is
            // copied, and the final flush adds "5", giving "3/5".
            if (inQuote || lastEscape != cur && !(cur >= 'a' && cur <= 'z') && !(cur >= 'A' && cur <= 'Z')) {
                // pattern ends
                if (repeat > 0) {
                    appendCodeField(data, result, (char) lastEscape, repeat);
                    repeat = 0;
                }
                result.append((char) cur);

                lastEscape = -1;
                continue;
            }
            if (lastEscape == cur) {
                ++repeat;
                continue;
            } else {
                if (repeat > 0) {
                    appendCodeField(data, result, (char) lastEscape, repeat);
                    repeat = 0;
                }
                lastEscape = cur;
                repeat = 1;
                continue;
            }
        }
        // Flushes a field that runs to the end of the template.
        if (repeat > 0) {
            appendCodeField(data, result, (char) lastEscape, repeat);
        }

        return result.toString();
    }

    /**
     * The run length does not affect the output, so "CC" also appends the count once. Letters
     * other than 'C' and 'S' append nothing and disappear from the result.
     */
    private static void appendCodeField(DiyWidgetService.WidgetData data, StringBuffer result, char ch, int repeat) {
        switch (ch) {
        case 'C':
            result.append(data.missedCalls);
            break;
        case 'S':
            result.append(data.unreadSms);
            break;
        default:
            break;
        }
    }
}
