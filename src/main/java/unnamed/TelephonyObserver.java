package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

/**
 * Counts what the lock screen reports: missed calls not yet seen and unread text messages. Without
 * the permission or the provider the count is 0.
 */
public class TelephonyObserver {
    private static final String TAG = "TelephonyObserver";

    private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");

    public static int getMissedCallsCount(ContentResolver resolver) {
        return count(resolver, CallLog.Calls.CONTENT_URI,
                CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"});
    }

    public static int getUnreadMessageCount(ContentResolver resolver) {
        return count(resolver, SMS_INBOX_URI, "read=?", new String[]{"0"});
    }

    private static int count(ContentResolver resolver, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{"_id"}, selection, args, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            // no permission or no such provider
            Logger.logTaggedError(TAG, "count " + uri, e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
