/*
 * Robolectric test that drives the settings screen end to end: the locker guide's back press must
 * open SettingsActivity, the manifest must resolve the class name the home menu uses, and each
 * list row, clicked in order, must start a resolvable screen that stays open.
 */
package app.selravio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import app.selravio.launcher.drawer.HidenPasswordSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher's settings screen: how it is reached, and where each entry leads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void reachedFromHomeMenuAndLockerGuideAndEachEntryOpensItsScreen() {
        Activity guide = Robolectric.buildActivity(app.selravio.launcher.locker.GuideActivity.class).setup().get();
        // The back press is the path under test, and the intent it records is reused below as the
        // launch intent of the settings activity.
        guide.onBackPressed();
        Intent opened = shadowOf(guide).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());

        // the home menu names the screen by class name: the manifest must resolve it
        Intent menu = new Intent().setClassName(guide, "app.selravio.launcher.SettingsActivity");
        assertNotNull(guide.getPackageManager().resolveActivity(menu, 0));

        // Building from the captured intent gives the settings screen the same extras the guide
        // sent.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        ListView list = settings.getListView();
        Class<?>[] screens = {
                app.selravio.launcher.locker.SettingsActivity.class,
                app.selravio.launcher.applocker.SettingsActivity.class,
                HidenPasswordSettingActivity.class,
                app.selravio.launcher.theme.weather.SettingsActivity.class,
        };
        // The row count must equal the array length, so adding or removing a settings entry means
        // updating screens in the same order as the list.
        assertEquals(screens.length, list.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // Position i is passed as both position and id. getNextStartedActivity consumes the
            // recorded start, so each loop round sees only the intent its own click produced.
            list.performItemClick(null, i, i);
            Intent screen = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            assertNotNull(settings.getPackageManager().resolveActivity(screen, 0));
            // each screen stays open (the app locker with no password yet asks for a new one)
            Activity shown = Robolectric.buildActivity((Class<? extends Activity>) screens[i], screen).setup().get();
            assertFalse(screens[i].getName(), shown.isFinishing());
        }
    }
}
