/*
 * Tests pattern locking. PatternActivity records a pattern drawn twice on a 3 by 3 PatternView.
 * With locker type 3, the LockerService shows a PatternLockerView that opens for that pattern.
 * Patterns are lists of {x, y} cells that LockerTests.draw turns into touches at cell centres. Ten
 * wrong patterns move the locker to a safety-code keypad, and the right code there removes the
 * overlay and clears both the pattern and the password.
 */
package app.selravio.launcher.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;
import android.widget.ViewAnimator;

import app.selravio.launcher.R;
import app.selravio.launcher.locker.view.PatternLockerView;
import app.selravio.launcher.locker.view.PatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.LockerPrefs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatternLockTest {

    /**
     * Four cells: down the left column, then across to the middle of the bottom row, enough for
     * the setting screen to accept.
     */
    private static final int[][] L_SHAPE = {{0, 0}, {0, 1}, {0, 2}, {1, 2}};
    /**
     * Starts at cell {0, 0} like L_SHAPE, so it differs from the stored pattern only from its
     * second cell.
     */
    private static final int[][] Z_SHAPE = {{0, 0}, {1, 0}, {2, 0}, {1, 1}, {0, 2}};

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LockerTests.resetMonitors();
        LockerTests.writeLockWallpaper(app, 40, 60);
        LockerTests.battery(app, 45, 50, 0);
    }

    /**
     * Sets locker type 3, creates the service and turns the screen off so the overlay appears,
     * then swipes past the first step; the returned locker shows child 1, the pattern pad.
     */
    private PatternLockerView showPatternLock() {
        LockerPrefs.setLockerType(app, 3);
        Robolectric.buildService(LockerService.class).create();
        LockerTests.broadcast(app, Intent.ACTION_SCREEN_OFF);
        PatternLockerView locker = LockerTests.overlay(app, PatternLockerView.class);
        ViewAnimator container = locker.findViewById(R.id.lyt_container);
        LockerTests.swipe(container.getChildAt(0), R.id.lyt_unlock);
        assertEquals(1, container.getDisplayedChild());
        return locker;
    }

    @Test
    public void patternIsSetAndTheLockOpensWithIt() {
        PatternActivity set = Robolectric.buildActivity(PatternActivity.class,
                new Intent(app, PatternActivity.class).putExtra("password_purpose", 1)).setup().get();
        LockerTests.idle(100);
        PatternView pad = set.findViewById(R.id.ptn_pattern);
        // too few dots are refused
        LockerTests.draw(pad, new int[]{0, 0}, new int[]{1, 1}, new int[]{2, 2});
        assertEquals(app.getString(R.string.locker_pattern_prompt_newly),
                ((TextView) set.findViewById(R.id.txt_prompt)).getText().toString());
        // Drawn once as the new pattern and once more as the confirmation.
        LockerTests.draw(pad, L_SHAPE);
        LockerTests.draw(pad, L_SHAPE);
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        // Each cell is stored as a letter for x and a digit for y, so {1, 2} becomes B2.
        assertEquals("A0A1A2B2", LockerPrefs.getPattern(app));

        PatternLockerView locker = showPatternLock();
        PatternView lockPad = locker.findViewById(R.id.ptn_pattern);
        LockerTests.draw(lockPad, Z_SHAPE);
        // the wrong pattern shows in the error colour until it is cleared
        Bitmap shot = Bitmap.createBitmap(lockPad.getWidth(), lockPad.getHeight(), Bitmap.Config.ARGB_8888);
        lockPad.draw(new Canvas(shot));
        // Cell {0, 0}, where Z_SHAPE starts, has its centre at a sixth of the width and height,
        // since each cell spans a third; the pixel there is in the error colour.
        assertEquals(0xFFF44336, shot.getPixel(lockPad.getWidth() / 6, lockPad.getHeight() / 6));
        LockerTests.idle(400);
        assertNotNull(LockerTests.overlay(app, PatternLockerView.class));
        LockerTests.draw(lockPad, L_SHAPE);
        LockerTests.idle(500);
        assertNull(LockerTests.overlay(app, PatternLockerView.class));
    }

    @Test
    public void tenMissesAskForTheSafetyCodeWhichResetsToSwipe() {
        LockerPrefs.setPattern(app, "A0A1A2B2");
        LockerPrefs.setPassword(app, "2468");
        PatternLockerView locker = showPatternLock();
        ViewAnimator container = locker.findViewById(R.id.lyt_container);
        PatternView lockPad = locker.findViewById(R.id.ptn_pattern);
        // Nine misses, each cleared within 400 ms, keep the pattern pad shown.
        for (int i = 0; i < 9; i++) {
            LockerTests.draw(lockPad, Z_SHAPE);
            LockerTests.idle(400);
        }
        assertEquals(1, container.getDisplayedChild());
        LockerTests.draw(lockPad, Z_SHAPE);
        LockerTests.idle(400);
        // The tenth miss switches to child 2, the safety-code keypad.
        assertEquals(2, container.getDisplayedChild());
        TextView codePrompt = (TextView) container.getChildAt(2).findViewById(R.id.txt_prompt);
        assertEquals(app.getString(R.string.locker_safety_code_prompt_verify), codePrompt.getText().toString());
        // leaving the keypad does not end the 60 second lockout: the swipe leads back to the keypad
        locker.findViewById(R.id.lyt_locker_password_keypad_back).performClick();
        LockerTests.idle(400);
        LockerTests.swipe(container.getChildAt(0), R.id.lyt_unlock);
        assertEquals(2, container.getDisplayedChild());

        LockerTests.type(locker, "1111");
        // A wrong code changes the keypad prompt and leaves the overlay up.
        assertEquals(app.getString(R.string.locker_password_prompt_unequal), codePrompt.getText().toString());
        LockerTests.idle(400);
        assertNotNull(LockerTests.overlay(app, PatternLockerView.class));

        LockerTests.type(locker, "2468");
        LockerTests.idle(500);
        assertNull(LockerTests.overlay(app, PatternLockerView.class));
        // The right code removes the overlay and resets the prefs to locker type 1 with an empty
        // pattern and password.
        assertEquals(1, LockerPrefs.getLockerType(app));
        assertEquals("", LockerPrefs.getPattern(app));
        assertEquals("", LockerPrefs.getPassword(app));
    }
}
