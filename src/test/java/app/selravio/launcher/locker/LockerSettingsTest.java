/*
 * Covers the locker's settings screen, its first-run guide and the guide's banner. The settings
 * and guide activities start PasswordActivity or PatternActivity for a result with an int
 * password_purpose extra. Only a RESULT_OK handed back through receiveResult changes LockerPrefs
 * and starts LockerService with a locker_effect extra; a cancelled result leaves the type and the
 * checked radio as they were. The tests write LockerPrefs themselves in place of those screens
 * before returning the result. They also clear the record of started services first, so
 * lastServiceEffect reads the start that the step caused.
 */
package app.selravio.launcher.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.ViewAnimator;

import app.selravio.launcher.R;
import app.selravio.launcher.view.BannerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import unnamed.LockerPrefs;

@RunWith(RobolectricTestRunner.class)
public class LockerSettingsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The next activity started for a result must be the given one with the given purpose. */
    private static ShadowActivity.IntentForResult expect(Activity a, Class<?> cls, int purpose) {
        // Takes the next entry from the shadow's queue, so successive calls check successive
        // starts. The -1 default makes a missing extra fail every purpose used here (0, 1 and 3).
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        assertEquals(purpose, next.intent.getIntExtra("password_purpose", -1));
        return next;
    }

    private int lastServiceEffect() {
        // Takes the next started service, checks that it is LockerService and returns its
        // locker_effect, or 0 when the extra is absent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockerService.class.getName(), started.getComponent().getClassName());
        return started.getIntExtra("locker_effect", 0);
    }

    @Test
    public void settingsVerifyTheOldLockBeforeAChange() {
        // Type 2 with a stored password opens the screen with the password radio checked.
        LockerPrefs.setLockerType(app, 2);
        LockerPrefs.setPassword(app, "1234");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RadioGroup group = settings.findViewById(R.id.rdg_locker_style);
        assertEquals(R.id.rdo_locker_password, group.getCheckedRadioButtonId());
        // Clearing here means the service reads below see only the starts caused by the changes.
        shadowOf(app).clearStartedServices();

        // leaving the password lock asks for it first; a cancelled check changes nothing
        settings.findViewById(R.id.rdo_locker_swipe).performClick();
        // Purpose 0 is used to verify the old lock before it is changed.
        ShadowActivity.IntentForResult verify = expect(settings, PasswordActivity.class, 0);
        shadowOf(settings).receiveResult(verify.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, LockerPrefs.getLockerType(app));
        assertEquals(R.id.rdo_locker_password, group.getCheckedRadioButtonId());

        settings.findViewById(R.id.rdo_locker_swipe).performClick();
        verify = expect(settings, PasswordActivity.class, 0);
        shadowOf(settings).receiveResult(verify.intent, Activity.RESULT_OK, null);
        // After a verified change, the type is 1, the password is emptied and the swipe radio is
        // checked.
        assertEquals(1, LockerPrefs.getLockerType(app));
        assertEquals("", LockerPrefs.getPassword(app));
        assertEquals(R.id.rdo_locker_swipe, group.getCheckedRadioButtonId());
        // The change starts the service twice; the first start is skipped and the second must
        // carry effect 2.
        shadowOf(app).getNextStartedService();
        assertEquals(2, lastServiceEffect());

        // the pattern lock: a new pattern, then the safety code, then the type
        settings.findViewById(R.id.rdo_locker_pattern).performClick();
        // Purpose 1 asks for a new pattern, and the test stores the pattern itself before
        // returning OK.
        ShadowActivity.IntentForResult pattern = expect(settings, PatternActivity.class, 1);
        LockerPrefs.setPattern(app, "A0A1A2B2");
        shadowOf(settings).receiveResult(pattern.intent, Activity.RESULT_OK, null);
        // The safety code follows with purpose 3, and the type stays 1 until its result comes
        // back.
        ShadowActivity.IntentForResult code = expect(settings, PasswordActivity.class, 3);
        assertEquals(1, LockerPrefs.getLockerType(app));
        shadowOf(settings).receiveResult(code.intent, Activity.RESULT_OK, null);
        // Type 3 is set only after both the pattern and the code have returned OK.
        assertEquals(3, LockerPrefs.getLockerType(app));
        assertEquals(R.id.rdo_locker_pattern, group.getCheckedRadioButtonId());
    }

    @Test
    public void guideTurnsOffTheSystemLockSetsATypeAndStarts() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Creating the guide marks it as shown.
        assertTrue(LockerPrefs.isGuideShown(app));

        // the system lock screen, with the tip over it; back from it the step is done once the
        // system lock is off
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // With a secure device the tip screen shows the has_secure text.
        shadowOf(keyguard).setIsDeviceSecure(true);
        guide.findViewById(R.id.lyt_disable_syslock).performClick();
        ShadowActivity.IntentForResult syslockSettings = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, syslockSettings.intent.getAction());
        // The tip activity is started 400 ms after the system lock settings.
        LockerTests.idle(400);
        Intent tip = shadowOf(guide).getNextStartedActivity();
        assertEquals(SyslockActivity.class.getName(), tip.getComponent().getClassName());
        SyslockActivity syslock = Robolectric.buildActivity(SyslockActivity.class, tip).setup().get();
        assertEquals(app.getString(R.string.locker_syslock_tips_has_secure),
                ((TextView) syslock.findViewById(R.id.txt_tips)).getText().toString());
        // A tap anywhere on the container closes the tip.
        syslock.findViewById(R.id.lyt_container).performClick();
        assertTrue(syslock.isFinishing());
        // Secure is turned off before the result arrives, and the cancelled code does not stop the
        // step from showing the completed drawable.
        shadowOf(keyguard).setIsDeviceSecure(false);
        shadowOf(guide).receiveResult(syslockSettings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(R.drawable.locker_guide_completed,
                shadowOf(((ImageView) guide.findViewById(R.id.img_disable_syslock)).getDrawable()).getCreatedFromResId());

        // the type panel and back from it
        ViewAnimator content = guide.findViewById(R.id.lyt_content);
        guide.findViewById(R.id.lyt_locker_settings).performClick();
        // Child 1 of the animator is the type panel.
        assertEquals(1, content.getDisplayedChild());
        guide.findViewById(R.id.rdo_locker_password).performClick();
        // Choosing the password lock asks for a new password with purpose 1.
        ShadowActivity.IntentForResult password = expect(guide, PasswordActivity.class, 1);
        LockerPrefs.setPassword(app, "1234");
        shadowOf(app).clearStartedServices();
        shadowOf(guide).receiveResult(password.intent, Activity.RESULT_OK, null);
        // OK sets type 2, returns the animator to child 0 and starts the service with effect 2.
        assertEquals(2, LockerPrefs.getLockerType(app));
        assertEquals(0, content.getDisplayedChild());
        assertEquals(2, lastServiceEffect());

        guide.findViewById(R.id.btn_start_now).performClick();
        // Start now starts the service with effect 1 and closes the guide.
        assertEquals(1, lastServiceEffect());
        assertTrue(guide.isFinishing());

        // back leads to the launcher settings
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Back from a second guide opens the launcher's settings screen and finishes the guide.
        again.onBackPressed();
        assertEquals(app.selravio.launcher.SettingsActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    /** The guide's banner with one page or none: nothing to scroll to. */
    @Test
    public void bannerWithOnePageOrNoneStaysPut() {
        // The banner is measured and laid out at 300 by 300 with no pages, then again with one.
        BannerLayout banner = new BannerLayout(app);
        int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        banner.measure(width, width);
        banner.layout(0, 0, 300, 300);
        // computeScroll with no children must not fail.
        banner.computeScroll(); // what every draw pass does
        banner.addView(new TextView(app));
        banner.measure(width, width);
        banner.layout(0, 0, 300, 300);
        // With a single page, scrollToNextPage must leave the scroller's target at x 0. The
        // private scroller field is read by reflection.
        banner.scrollToNextPage(); // what each timer tick does
        assertEquals(0, ((Scroller) ReflectionHelpers.getField(banner, "scroller")).getFinalX());
    }
}
