/*
 * Expands a widget name template using the same scanning rules as expandCodeTemplate. Runs of 'L'
 * insert the battery level and runs of 'V' insert the voltage. Other letters are dropped,
 * non-letters are copied, and quoted text stays literal.
 */
package unnamed;

import app.selravio.launcher.widgetdiy.DiyWidgetService;

public class WidgetNameTemplate {
    public static String expandNameTemplate(DiyWidgetService.WidgetData data, String name) {
        StringBuffer result = new StringBuffer();
        int lastEscape = -1;
        int repeat = 0;
        boolean inQuote = false;

        for (int i = 0; i < name.length(); ++i) {
            int cur = name.charAt(i);
            // A quote first flushes any pending letter run. For example, "L'%'" with level 80
            // gives "80%".
            if (cur == '\'') {
                if (repeat > 0) { // we hit another character
                    appendNameField(data, result, (char) lastEscape, repeat);
                    repeat = 0;
                }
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
            // Inside quotes, even letters such as 'L' are copied as written and not expanded.
            if (inQuote || lastEscape != cur && !(cur >= 'a' && cur <= 'z') && !(cur >= 'A' && cur <= 'Z')) {
                // pattern ends
                if (repeat > 0) {
                    appendNameField(data, result, (char) lastEscape, repeat);
                    repeat = 0;
                }
                result.append((char) cur);

                lastEscape = -1;
                continue;
            }
            // A repeated letter only extends the run. Its field is appended once, when a different
            // character or the end arrives.
            if (lastEscape == cur) {
                ++repeat;
                continue;
            } else {
                if (repeat > 0) {
                    appendNameField(data, result, (char) lastEscape, repeat);
                    repeat = 0;
                }
                lastEscape = cur;
                repeat = 1;
                continue;
            }
        }
        // Flushes a field that runs to the end of the template.
        if (repeat > 0) {
            appendNameField(data, result, (char) lastEscape, repeat);
        }

        return result.toString();
    }

    /**
     * The run length is ignored, so "LL" appends the level once. Unmatched letters append nothing.
     */
    private static void appendNameField(DiyWidgetService.WidgetData data, StringBuffer result, char ch, int repeat) {
        switch (ch) {
        case 'L':
            // XXX: should handle fixed length
            result.append(data.batteryLevel);
            break;
        case 'V':
            result.append(data.volt);
            break;
        default:
            break;
        }
    }
}
