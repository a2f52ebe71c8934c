/*
 * Parses a fixed mms-sms content URI, falling back to the Telephony MMS content URI if parsing
 * throws.
 */
package unnamed;

import android.net.Uri;
import android.provider.Telephony;

public class MmsUriUtils {

    private static boolean mmsUriCached = false;

    public static Uri getMmsUri() {
        try {
            return Uri.parse("content://mms-sms/");
        } catch (Exception e) {
            return Telephony.Mms.CONTENT_URI;
        }
    }
}
