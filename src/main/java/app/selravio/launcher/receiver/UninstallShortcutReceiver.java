/*
 * Removes home screen shortcuts named in uninstall-shortcut broadcasts by deleting matching rows
 * from the favorites provider. Requests can be held back: after defer(), incoming requests are
 * queued in static state shared by all instances until flushPending() replays them in arrival
 * order and resumes immediate handling. Each removal runs under the shared AppCore lock.
 */
package app.selravio.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import app.selravio.launcher.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.AppCore;
import unnamed.LauncherContract;

public class UninstallShortcutReceiver extends BroadcastReceiver {

    /**
     * Static so that defer and flush calls reach requests received by any receiver instance.
     */
    private static boolean deferred = false;
    private static ArrayList<UninstallRequest> pendingRequests = new ArrayList<UninstallRequest>();

    public UninstallShortcutReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent data) {
        if (!"com.android.launcher.action.UNINSTALL_SHORTCUT".equals(data.getAction()))
            return;

        UninstallRequest request = new UninstallRequest(data);
        if (deferred) {
            pendingRequests.add(request);
            return;
        }
        removeFromFavorites(context, request);
    }

    public static void defer() {
        deferred = true;
    }

    /**
     * Clears the flag first so requests arriving afterwards are handled at once, then drops each
     * queued request after processing it.
     */
    public static void flushPending(Context context) {
        deferred = false;
        Iterator<UninstallRequest> iterator = pendingRequests.iterator();
        while (iterator.hasNext()) {
            UninstallRequest request = iterator.next();
            removeFromFavorites(context, request);
            iterator.remove();
        }
    }

    private static void removeFromFavorites(Context context, UninstallRequest request) {
        Intent data = request.intent;

        // Initialises AppCore with the application context before its lock is taken.
        AppCore.init(context.getApplicationContext());
        synchronized (AppCore.getLock()) {
            removeMatchingShortcuts(context, "favorites", data);
        }
    }

    private static void removeMatchingShortcuts(Context context, String authority, Intent data) {
        Intent baseIntent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        // When the duplicate extra is absent it counts as true, so every matching shortcut is
        // removed; false stops after the first.
        boolean duplicate = data.getBooleanExtra("duplicate", true);
        if (baseIntent == null || name == null)
            return;

        ContentResolver resolver = context.getContentResolver();
        // Rows are selected by title first; only those whose stored intent URI parses and equals
        // the shortcut intent under filterEquals, which ignores extras, are deleted.
        Cursor cursor = resolver.query(LauncherContract.Favorites.favoritesNotifyUri,
                new String[] { "_id", "intent" },
                "title=?", new String[] { name }, null);
        final int intentIndex = cursor.getColumnIndexOrThrow("intent");
        final int idIndex = cursor.getColumnIndexOrThrow("_id");

        boolean changed = false;
        try {
            while (cursor.moveToNext()) {
                try {
                    String intentUri = cursor.getString(intentIndex);
                    // Empty or unparseable intent URIs are skipped and the scan continues with the
                    // next row.
                    if (!TextUtils.isEmpty(intentUri)) {
                        final Intent intent = Intent.parseUri(intentUri, 0);
                        if (baseIntent.filterEquals(intent)) {
                            long id = cursor.getLong(idIndex);
                            Uri uri = LauncherContract.Favorites.buildUri(authority, id, false);
                            resolver.delete(uri, null, null);
                            changed = true;

                            if (!duplicate) {
                                break;
                            }
                        }
                    }
                } catch (URISyntaxException e) {
                }
            }
        } finally {
            cursor.close();
        }


        // Observers are notified and a toast naming the shortcut is shown only when at least one
        // row was deleted.
        if (changed) {
            resolver.notifyChange(LauncherContract.Favorites.favoritesNotifyUri, null);
            Toast.makeText(context, context.getString(R.string.shortcut_uninstalled, name),
                    Toast.LENGTH_SHORT).show();
        }
    }

    static class UninstallRequest {
        Intent intent;

        public UninstallRequest(Intent intent) {
            this.intent = intent;
        }
    }
}
