/*
 * Drives the numeric password flows under Robolectric. PasswordActivity sets or verifies a
 * password according to its password_purpose extra. With locker type 2, the LockerService puts a
 * PasswordLockerView over the screen when the screen turns off. setUp runs before each test: it
 * clears the monitor singletons, writes a 40 by 60 lock wallpaper and sends a sticky battery
 * broadcast (level 45 of scale 50, unplugged), so the locker finds that state when it is built.
 * The delays passed to LockerTests.idle let queued main-looper work run before the next step is
 * checked.
 */
package app.selravio.launcher.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import app.selravio.launcher.R;
import app.selravio.launcher.locker.view.PasswordLockerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.LockerPrefs;

@RunWith(RobolectricTestRunner.class)
public class PasswordLockTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LockerTests.resetMonitors();
        LockerTests.writeLockWallpaper(app, 40, 60);
        LockerTests.battery(app, 45, 50, 0);
    }

    /**
     * Builds the activity through setup with the given purpose; the tests use 1 and 3 to set a
     * password and 0 to check one.
     */
    private PasswordActivity open(int purpose) {
        Intent intent = new Intent(app, PasswordActivity.class).putExtra("password_purpose", purpose);
        return Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
    }

    private static String prompt(Activity a) {
        return ((TextView) a.findViewById(R.id.txt_prompt)).getText().toString();
    }

    @Test
    public void passwordIsSetAndTheLockOpensOnlyWithIt() {
        PasswordActivity set = open(1);
        View keys = set.getWindow().getDecorView();
        // A first entry of four digits switches the prompt to the confirmation text.
        LockerTests.type(keys, "1234");
        assertEquals(app.getString(R.string.locker_password_prompt_confirm), prompt(set));
        // Lets anything the first entry posted to the main looper run before the confirming entry.
        LockerTests.idle(0);
        LockerTests.type(keys, "1234");
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals("1234", LockerPrefs.getPassword(app));

        LockerPrefs.setLockerType(app, 2);
        // Creating the service is what makes the screen-off broadcast below show an overlay; with
        // locker type 2 that overlay is a PasswordLockerView.
        Robolectric.buildService(LockerService.class).create();
        LockerTests.broadcast(app, Intent.ACTION_SCREEN_OFF);
        PasswordLockerView locker = LockerTests.overlay(app, PasswordLockerView.class);
        assertNotNull(locker);
        // the swipe step inside is shown once, so it starts at the first tip
        assertEquals(app.getResources().getStringArray(R.array.locker_screen_tips_title)[0],
                ((TextView) locker.findViewById(R.id.tv_tips_title)).getText().toString());
        ViewAnimator container = locker.findViewById(R.id.lyt_container);
        // Swiping the first child along its lyt_unlock track moves the animator to child 1, the
        // keypad.
        LockerTests.swipe(container.getChildAt(0), R.id.lyt_unlock);
        assertEquals(1, container.getDisplayedChild());

        LockerTests.type(locker, "9999");
        // After 400 ms the wrong digits are cleared: the prompt asks to try again, the rating bar
        // shows no entered digits and the overlay stays.
        LockerTests.idle(400);
        assertEquals(app.getString(R.string.locker_password_prompt_try_again),
                ((TextView) locker.findViewById(R.id.txt_prompt)).getText().toString());
        assertEquals(0, ((RatingBar) locker.findViewById(R.id.rtb_indicator)).getRating(), 0);
        assertNotNull(LockerTests.overlay(app, PasswordLockerView.class));

        LockerTests.type(locker, "1234");
        // The right password removes the overlay within 500 ms.
        LockerTests.idle(500);
        assertNull(LockerTests.overlay(app, PasswordLockerView.class));
    }

    @Test
    public void passwordScreenRules() {
        // setting: a confirmation that differs is refused, and back returns to the first entry
        PasswordActivity set = open(3);
        View keys = set.getWindow().getDecorView();
        LockerTests.type(keys, "4321");
        LockerTests.idle(0);
        LockerTests.type(keys, "4322");
        assertEquals(app.getString(R.string.locker_password_prompt_unequal), prompt(set));
        assertFalse(set.isFinishing());
        // A refused confirmation stores nothing, so the password is still empty.
        assertEquals("", LockerPrefs.getPassword(app));
        set.onBackPressed();
        assertFalse(set.isFinishing());
        assertEquals(app.getString(R.string.locker_safety_code_prompt_newly), prompt(set));
        LockerTests.idle(400);
        LockerTests.type(keys, "5555");
        LockerTests.idle(0);
        LockerTests.type(keys, "5555");
        assertEquals("5555", LockerPrefs.getPassword(app));

        // verifying: wrong is refused and can be retried, right passes
        PasswordActivity verify = open(0);
        keys = verify.getWindow().getDecorView();
        LockerTests.type(keys, "1234");
        assertEquals(app.getString(R.string.locker_password_prompt_try_again), prompt(verify));
        assertFalse(verify.isFinishing());
        LockerTests.idle(400);
        LockerTests.type(keys, "5555");
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());

        // with no password there is nothing to verify
        LockerPrefs.setPassword(app, "");
        // With an empty stored password, purpose 0 finishes with RESULT_OK as soon as the activity
        // is set up, without any entry.
        PasswordActivity none = open(0);
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(none).getResultCode());
    }
}
