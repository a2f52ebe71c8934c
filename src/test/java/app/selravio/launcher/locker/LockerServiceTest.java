/*
 * Starts LockerService under Robolectric and drives it with broadcasts, call-state changes and a
 * telephony provider defined in this file. It checks the SwipeLockerView that LockerTests.overlay
 * returns, or null when none is shown. setUp resets the shared monitors, writes a lock wallpaper
 * 40 pixels wide, grants the phone, call-log and SMS permissions, registers the provider for both
 * authorities and sets the battery. The provider's counters are static and outlive each test, so
 * setUp resets them too. Each test calls startSwipeLocker first, which sets type 1, creates the
 * service and turns the screen off.
 */
package app.selravio.launcher.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import app.selravio.launcher.R;
import app.selravio.launcher.locker.view.SwipeLockerView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.LockerPrefs;

@RunWith(RobolectricTestRunner.class)
public class LockerServiceTest {

    /** Call log and SMS inbox: answers only the queries for unseen missed calls and unread SMS. */
    public static class Telephony extends ContentProvider {
        /**
         * Static, so the test and the provider instance Robolectric creates see the same counts.
         */
        static int calls;
        static int sms;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each answer is a one-column cursor with one row per count, so calls = 2 gives two
            // rows and the locker shows "2". Any other URI or arguments give an empty cursor.
            MatrixCursor c = new MatrixCursor(new String[]{"_id"});
            int rows = 0;
            // The selection arguments must match element by element and in order, or no rows are
            // returned.
            if (uri.getAuthority().equals(CallLog.AUTHORITY) && Arrays.equals(args, new String[]{"3", "1"})) rows = calls;
            if (uri.getAuthority().equals("sms") && Arrays.equals(args, new String[]{"0"})) rows = sms;
            for (int i = 0; i < rows; i++) c.addRow(new Object[]{i});
            return c;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;
    private ServiceController<LockerService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LockerTests.resetMonitors();
        LockerTests.writeLockWallpaper(app, 40, 60);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_SMS);
        // The same class serves both authorities, and query tells them apart by the URI's
        // authority.
        Robolectric.setupContentProvider(Telephony.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(Telephony.class, "sms");
        // The last argument is 0 here and 1 later; the 1 switches the locker to its charging
        // screen.
        LockerTests.battery(app, 45, 50, 0);
        Telephony.calls = 0;
        Telephony.sms = 0;
    }

    private SwipeLockerView startSwipeLocker() {
        // Type 1 is the one whose overlay is a SwipeLockerView in these tests.
        LockerPrefs.setLockerType(app, 1);
        service = Robolectric.buildService(LockerService.class).create();
        // Turning the screen off after create is what brings the overlay up.
        LockerTests.broadcast(app, Intent.ACTION_SCREEN_OFF);
        return LockerTests.overlay(app, SwipeLockerView.class);
    }

    @Test
    public void swipeLockShowsTheScreenAndUnlocksOnASwipe() {
        SwipeLockerView locker = startSwipeLocker();
        // runs in foreground with its notification
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertNotNull(locker);
        assertEquals(View.GONE, locker.findViewById(R.id.txt_call).getVisibility());
        // a call and messages missed while the screen was off show when it turns on
        Telephony.calls = 2;
        Telephony.sms = 5;
        LockerTests.broadcast(app, Intent.ACTION_SCREEN_ON);
        // 100 ms of looper time let the counts and the battery text be filled in.
        LockerTests.idle(100);

        assertEquals("2", ((TextView) locker.findViewById(R.id.txt_call)).getText().toString());
        assertEquals("5", ((TextView) locker.findViewById(R.id.txt_sms)).getText().toString());
        assertEquals("45%", ((TextView) locker.findViewById(R.id.txt_battery_level)).getText().toString());
        ViewAnimator content = locker.findViewById(R.id.lyt_content);
        // Child 0 of the animator is shown until a charger is connected.
        assertEquals(0, content.getDisplayedChild());

        // the charger goes in: the charging screen with the level
        LockerTests.battery(app, 45, 50, 1);
        assertEquals(1, content.getDisplayedChild());
        assertEquals(app.getString(R.string.locker_battery_level, 90),
                ((TextView) locker.findViewById(R.id.txt_level)).getText().toString());

        // A swipe on the unlock area removes the overlay.
        LockerTests.swipe(locker, R.id.lyt_unlock);
        assertNull(LockerTests.overlay(app, SwipeLockerView.class));
        // the first unlock opens the guide
        Intent started;
        boolean guide = false;
        // Every started activity is drained, since the guide need not be the first one started
        // after unlocking.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            guide |= GuideActivity.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(guide);
    }

    @Test
    public void alarmsCallsAndWallpaperReachTheLocker() throws Exception {
        startSwipeLocker();
        assertNotNull(LockerTests.overlay(app, SwipeLockerView.class));

        // an alarm hides the lock, and the screen turning on for it does not bring it back
        LockerTests.broadcast(app, "com.android.deskclock.ALARM_ALERT");
        assertNull(LockerTests.overlay(app, SwipeLockerView.class));
        LockerTests.broadcast(app, Intent.ACTION_SCREEN_ON);
        assertNull(LockerTests.overlay(app, SwipeLockerView.class));
        LockerTests.broadcast(app, Intent.ACTION_SCREEN_OFF);
        assertNotNull(LockerTests.overlay(app, SwipeLockerView.class));

        // a call hides it until the phone is idle again
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // idle(0) runs pending main-looper work so the ringing state reaches the service.
        LockerTests.idle(0);
        assertNull(LockerTests.overlay(app, SwipeLockerView.class));
        LockerTests.broadcast(app, Intent.ACTION_SCREEN_OFF);
        // A screen-off during a call still shows no lock.
        assertNull(LockerTests.overlay(app, SwipeLockerView.class));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        LockerTests.idle(0);
        SwipeLockerView locker = LockerTests.overlay(app, SwipeLockerView.class);
        assertNotNull(locker);
        // The width of 40 comes from the wallpaper written in setUp.
        assertEquals(40, ((BitmapDrawable) locker.getBackground()).getBitmap().getWidth());

        // a new lock-screen wallpaper from the wallpaper screen
        LockerTests.writeLockWallpaper(app, 30, 50);
        // After this broadcast the overlay is read again, and its background now carries the new
        // 30-pixel-wide wallpaper.
        LockerTests.broadcast(app, "app.selravio.launcher.action.LOCKER_WALLPAPER_CHANGED");
        locker = LockerTests.overlay(app, SwipeLockerView.class);
        assertEquals(30, ((BitmapDrawable) locker.getBackground()).getBitmap().getWidth());

        // Destroying the service removes the overlay.
        service.destroy();
        assertNull(LockerTests.overlay(app, SwipeLockerView.class));
    }
}
