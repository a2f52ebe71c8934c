/*
 * Sends each of the manifest's receivers the intent the system would deliver and checks what
 * follows: activities and services started, values written to LauncherPrefs, notifications posted,
 * favorites rows deleted both in the provider and on the running home screen, and components
 * resolved through PackageManager. Every broadcast goes through send, which idles the main looper
 * so the receivers have run before the asserts. Started activities and services are read back from
 * the Robolectric application shadow in the order they were started. setUp clears
 * ThemeNotificationObserver's static instance, so each test builds a fresh one for its own
 * application.
 */
package app.selravio.launcher.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.NotificationListenerService;

import app.selravio.launcher.HomeTestSupport;
import app.selravio.launcher.Launcher;
import app.selravio.launcher.TestActivity;
import app.selravio.launcher.accessibility.NotificationListener;
import app.selravio.launcher.screen.CellLayout;
import app.selravio.launcher.screen.ShortcutAndWidgetContainer;
import app.selravio.launcher.observer.ThemeNotificationObserver;
import app.selravio.launcher.theme.apk.RedDot;
import app.selravio.launcher.theme.service.IconPackService;
import app.selravio.launcher.theme.service.ThemeService;
import app.selravio.launcher.theme.ui.ThemeActivity;
import app.selravio.launcher.widgetdiy.receiver.SecretReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import unnamed.ItemInfo;
import unnamed.LauncherContract;
import unnamed.LauncherPrefs;

/** The manifest's receivers, each sent what Android sends it. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The static instance would otherwise survive from an earlier test, still holding that
        // test's application.
        ReflectionHelpers.setStaticField(ThemeNotificationObserver.class, "instance", null);
    }

    /**
     * Robolectric delivers broadcasts through the main looper, so without the idle no receiver
     * would have run when send returns.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next started service from the queue; if none was started, getComponent is called
     * on null and the test fails with an exception.
     */
    private String nextService() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void bootStartsTheLauncherAndAlarmsStartTheStoreRequests() {
        // Boot must open the Launcher activity, and the activity needs FLAG_ACTIVITY_NEW_TASK
        // because it is started from a receiver rather than from an activity.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // the store requests the application schedules, first the themes then the icon packs
        while (shadowOf(app).getNextStartedService() != null) {
        }
        // The empty loop above drains every service started so far, so after each fired alarm the
        // next started service is the one that alarm caused.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Alarms fire in schedule order: the earliest starts ThemeService with type 0, and the
        // next one starts IconPackService.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Intent themes = shadowOf(app).getNextStartedService();
        assertEquals(ThemeService.class.getName(), themes.getComponent().getClassName());
        assertEquals(0, themes.getIntExtra("type", -1));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IconPackService.class.getName(), nextService());
    }

    @Test
    public void configAndReferrerAreKeptInPrefs() {
        // The bundle names the key to copy through launcher_config_key, and the receiver is
        // expected to store that key's boolean in LauncherPrefs.
        Bundle config = new Bundle();
        config.putString("launcher_config_key", "show_toolkit_x");
        config.putBoolean("show_toolkit_x", true);
        send(new Intent("app.selravio.launcher.ACTION_LAUNCHER_CONFIG").putExtra("launcher_config", config));
        assertTrue(LauncherPrefs.getPrefs(app).getBoolean("show_toolkit_x", false));

        // Each row pairs a referrer with the channel expected after it. The rows run in order
        // against the same prefs, so the bare "utm_source" row expects "theme" because the row
        // before it set that channel. A null referrer yields "org".
        String[][] referrers = {
                { null, "org" },
                { "af_tranid=12", "appsflyer" },
                { "mat_click_id=3", "mat" },
                { "utm_source=coboiconpack", "iconpack" },
                { "utm_source=summer", "theme" },
                { "utm_source", "theme" },   // no campaign: the channel stays
                { "gclid=77", "others" },
        };
        for (String[] referrer : referrers) {
            send(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer[0]));
            // The referrer is the assert message, so a failure names the row; a null message is
            // allowed.
            assertEquals(referrer[0], referrer[1], LauncherPrefs.getChannel(app));
        }
    }

    @Test
    public void newThemeNoticeOpensTheStore() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With every dot count at zero, the broadcast must post nothing, as the size check after
        // it shows.
        RedDot dots = RedDot.getIns();
        dots.setFeatureDotsNum(0);
        dots.setFeatureHotDotsNum(0);
        dots.setFeatureNewDotsNum(0);
        dots.setIconPackAllDotsNum(0);
        dots.setIconPackHotDotsNum(0);
        Intent notice = new Intent("app.selravio.launcher.action.theme.featured.NEW").putExtra("dots", dots)
                .putExtra("requestCode", 1);
        send(notice);
        assertEquals(0, shadowOf(manager).size());

        // A hot-theme count of 2 is enough to post, and the notification is read back under id 1,
        // the requestCode sent with it. Its content intent opens ThemeActivity with "to" 2 and
        // "from" "notification".
        dots.setFeatureHotDotsNum(2);
        send(notice);
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("New themes", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ThemeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("to", 0));
        assertEquals("notification", open.getStringExtra("from"));

        // An icon-pack count with requestCode 2 posts a second notice. A "title" extra replaces
        // the default title, the text switches to icon packs, and the target becomes "to" 4.
        dots.setIconPackAllDotsNum(1);
        send(notice.putExtra("requestCode", 2).putExtra("title", "Icons!"));
        shown = shadowOf(manager).getNotification(2);
        assertEquals("Icons!", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New icon packs are waiting for you.", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(4, shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("to", 0));
    }

    /**
     * Writes a desk shortcut row straight into favorites, on screen 1 in row 0, with the column
     * taken from the id: 9001 goes to cellX 1, 9002 to 2 and 9003 to 3. The intent is stored as
     * its URI string.
     */
    private long insertShortcut(ContentResolver resolver, long id, String title, Intent intent) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        values.put("intent", intent.toUri(0));
        values.put("container", -100);
        values.put("screen", 1);
        values.put("cellX", id - 9000);
        values.put("cellY", 0);
        values.put("itemType", 1);
        resolver.insert(LauncherContract.Favorites.favoritesUri, values);
        return id;
    }

    /**
     * Counts rows in the provider by title alone, whatever their intent.
     */
    private int count(ContentResolver resolver, String title) {
        Cursor c = resolver.query(LauncherContract.Favorites.favoritesUri, new String[] { "_id" },
                "title=?", new String[] { title }, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The icons with this title on the second page of the running home screen. */
    private static int shown(Launcher launcher, String title) {
        ShortcutAndWidgetContainer icons = ((CellLayout) launcher.getWorkspace()
                .getChildAt(1)).getShortcutsAndWidgets();
        int n = 0;
        for (int i = 0; i < icons.getChildCount(); i++) {
            Object tag = icons.getChildAt(i).getTag();
            n += tag instanceof ItemInfo && title.equals(String.valueOf(((ItemInfo) tag).title)) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void uninstallShortcutRemovesMatchingFavoritesAlsoFromTheRunningHome() throws Exception {
        // The rows are inserted before startHome, so the launcher loads all three when it starts.
        HomeTestSupport.firstRun();
        ContentResolver resolver = app.getContentResolver();
        Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=home"));
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=work"));
        insertShortcut(resolver, 9001, "Maps", maps);
        insertShortcut(resolver, 9002, "Maps", maps);
        insertShortcut(resolver, 9003, "Maps", other);
        Launcher launcher = HomeTestSupport.startHome().get();
        // All three show, including 9003, whose intent differs from the other two.
        assertEquals(3, shown(launcher, "Maps"));

        Intent uninstall = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, maps).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Maps")
                .putExtra("duplicate", false);
        // With duplicate false, one of the two rows that match both name and intent is removed,
        // taking the count from 3 to 2. Row 9003 stays because its intent differs. The receiver
        // also posts a toast naming the shortcut.
        send(uninstall);
        assertEquals(2, count(resolver, "Maps"));
        assertEquals("Shortcut \"Maps\" was removed.", ShadowToast.getTextOfLatestToast());
        HomeTestSupport.idle();
        assertEquals(2, shown(launcher, "Maps"));

        send(uninstall.putExtra("duplicate", true));
        assertEquals(1, count(resolver, "Maps"));
        HomeTestSupport.idle();
        assertEquals(1, shown(launcher, "Maps"));
        send(uninstall);
        assertEquals(1, count(resolver, "Maps"));
    }

    @Test
    public void secretCodeOpensTestScreenAndEmptyComponentsAreRegistered() {
        // the dialer's code reaches the receiver the manifest names for it
        PackageManager pm = app.getPackageManager();
        // The manifest's filter resolves this code's data to SecretReceiver, and a different code
        // resolves to nothing.
        Intent code = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://7378"));
        List<ResolveInfo> secret = pm.queryBroadcastReceivers(code, 0);
        assertEquals(SecretReceiver.class.getName(), secret.get(0).activityInfo.name);
        assertTrue(pm.queryBroadcastReceivers(new Intent(code).setData(Uri.parse("android_secret_code://1234")), 0).isEmpty());
        // The class name makes the broadcast explicit, so it reaches SecretReceiver even if other
        // receivers match the action.
        send(code.setClassName(app, SecretReceiver.class.getName()));
        Intent test = shadowOf(app).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());

        // These receivers and services are checked only for registration: the user-initialize
        // receiver, and the notification listener guarded by the bind permission the system
        // requires.
        List<ResolveInfo> users = pm.queryBroadcastReceivers(
                new Intent(Intent.ACTION_USER_INITIALIZE).setPackage(app.getPackageName()), 0);
        assertEquals(UserInitializeReceiver.class.getName(), users.get(0).activityInfo.name);
        List<ResolveInfo> listeners = pm.queryIntentServices(
                new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0);
        assertEquals(NotificationListener.class.getName(), listeners.get(0).serviceInfo.name);
        assertEquals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", listeners.get(0).serviceInfo.permission);
    }
}
