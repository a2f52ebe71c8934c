/*
 * Exercises the screen that creates, changes and turns off the hidden-apps password by typing
 * four-digit codes and letting the main looper run past the delayed checks. Each test reads the
 * stored value back through CommonPrefs and checks whether the activity is finishing, and these
 * results prove each step. The title and description texts prove which step the screen is on. With
 * no stored password the screen asks to create one; with one stored, it first asks for the current
 * one.
 */
package app.selravio.launcher.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.selravio.launcher.R;
import app.selravio.launcher.view.PasswordView;
import unnamed.CommonPrefs;
import unnamed.ProcessFlags;

/** The hidden-apps password screen: new, change, wrong and off. */
@RunWith(RobolectricTestRunner.class)
public class HiddenAppsPasswordTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the hidden-apps password is kept by the main process only
        ProcessFlags.recordProcess(app.getPackageName());
    }

    /**
     * Each call types a whole code and waits 1500 ms, more than the 200 ms read plus the 800 ms
     * clear, so the next call starts on an empty field.
     */
    private static void type(HidenPasswordSettingActivity a, String digits) {
        ((PasswordView) a.findViewById(R.id.password)).setText(digits);
        // the entry is read 200 ms later; a refused one is cleared 800 ms after that
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private static boolean errorShown(HidenPasswordSettingActivity a) {
        // The view with id correct is the one that must show after a wrong entry in these tests.
        return a.findViewById(R.id.correct).getVisibility() == View.VISIBLE;
    }

    @Test
    public void newPasswordIsSavedOnlyWhenConfirmed() {
        HidenPasswordSettingActivity a = Robolectric.buildActivity(HidenPasswordSettingActivity.class).setup().get();
        assertEquals(app.getString(R.string.create_password),
                ((TextView) a.findViewById(R.id.password_title)).getText().toString());
        // First the new code, then a confirmation that does not match it.
        type(a, "1234");
        type(a, "4321");
        // a confirmation that differs is refused and nothing is saved
        assertEquals(null, CommonPrefs.getHiddenPassword(app));
        // The screen stays open after the mismatch. Typing 1234 next is then taken as the
        // confirmation of the first entry, since that is the value that ends up saved.
        assertFalse(a.isFinishing());
        type(a, "1234");
        assertEquals("1234", CommonPrefs.getHiddenPassword(app));
        assertTrue(a.isFinishing());
    }

    @Test
    public void changeNeedsTheCurrentPasswordAndWrongOneIsRefused() {
        CommonPrefs.setHiddenPassword(app, "1111");
        HidenPasswordSettingActivity a = Robolectric.buildActivity(HidenPasswordSettingActivity.class).setup().get();
        assertEquals(app.getString(R.string.change_password),
                ((TextView) a.findViewById(R.id.password_title)).getText().toString());
        TextView desc = (TextView) a.findViewById(R.id.password_des);

        ((PasswordView) a.findViewById(R.id.password)).setText("2222");
        // Only 300 ms pass, so the error is checked while it still shows, before the 800 ms clear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(errorShown(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After a wrong code the screen is still on the current-password step.
        assertEquals(app.getString(R.string.current_password), desc.getText().toString());

        // The steps run in order: the current code, then the new code, then its confirmation, each
        // with its own description text.
        type(a, "1111");
        assertEquals(app.getString(R.string.new_password), desc.getText().toString());
        type(a, "3333");
        assertEquals(app.getString(R.string.confirm_new_password), desc.getText().toString());
        type(a, "3333");
        assertEquals("3333", CommonPrefs.getHiddenPassword(app));
        assertTrue(a.isFinishing());
    }

    @Test
    public void turningThePasswordOffNeedsTheCurrentOne() {
        CommonPrefs.setHiddenPassword(app, "1111");
        HidenPasswordSettingActivity a = Robolectric.buildActivity(HidenPasswordSettingActivity.class).setup().get();
        View off = a.findViewById(R.id.img_unhiden);
        // The turn-off button stays hidden until the current password has been entered correctly.
        assertEquals(View.GONE, off.getVisibility());
        type(a, "1111");
        assertEquals(View.VISIBLE, off.getVisibility());

        off.performClick();
        // The click opens a confirmation dialog, and its positive button is found through the
        // latest dialog the shadow recorded.
        TextView yes = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive);
        assertEquals(app.getString(R.string.btn_yes), yes.getText().toString());
        yes.performClick();
        // Turning the password off stores an empty string, unlike a password that was never set,
        // which reads back as null in the first test.
        assertEquals("", CommonPrefs.getHiddenPassword(app));
        assertTrue(a.isFinishing());
    }
}
