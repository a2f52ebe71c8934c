/*
 * Robolectric tests of the app locker: one walks SettingsActivity through setting a password,
 * answering the usage-access prompt and picking an app to lock, and the other drives
 * AppLockerService with fake foreground events and checks its password overlay. setUp installs two
 * launchable fake apps, whose labels both tests compare against. toFront feeds MOVE_TO_FOREGROUND
 * events into the shadow UsageStatsManager and then waits for the service's next look. check finds
 * the overlay, if one is shown. Both tests read and write the locker state through AppLockerPrefs
 * on the shared application.
 */
package app.selravio.launcher.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import app.selravio.launcher.R;
import app.selravio.launcher.locker.LockerTests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppLockerPrefs;
import unnamed.IAppLockerService;

@RunWith(RobolectricTestRunner.class)
public class AppLockerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Notes is the app the tests lock; Maps is the other app that comes to the front.
        install("com.example.notes", "Notes");
        install("com.example.maps", "Maps");
    }

    /**
     * Registers the package and also a MAIN/LAUNCHER resolve entry, so the app is both installed
     * and listed as launchable; the label goes on both ApplicationInfo and ResolveInfo, and the
     * tests compare it as "Notes" or "Maps".
     */
    private void install(String pkg, String label) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        info.nonLocalizedLabel = label;
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(p);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.applicationInfo = info;
        launcher.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /** The apps come to the front one after another before the service looks again. */
    private void toFront(String... pkgs) throws InterruptedException {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Timestamps rise by one per package, which keeps the order: toFront("com.example.maps",
        // "com.example.notes") gives maps at now and notes at now + 1, so the last package named
        // ends up on top.
        for (int i = 0; i < pkgs.length; i++) {
            shadowOf(usage).addEvent(pkgs[i], now + i, UsageEvents.Event.MOVE_TO_FOREGROUND);
        }
        // the service reads the events before the current millisecond
        Thread.sleep(pkgs.length + 1);
        // The sleep of pkgs.length + 1 ms puts the clock past the last event (for two packages:
        // last event at now + 1, clock at least now + 3) before the looper runs for the service's
        // next look.
        LockerTests.idle(1000);
    }

    /**
     * Class names of every service started on the shadow application, used to see that finishing
     * the password setup starts AppLockerService.
     */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            names.add(started.getComponent().getClassName());
        }
        return names;
    }

    /**
     * The tests treat null as "no password check on screen".
     */
    private static View check(Context context) {
        return LockerTests.overlay(context, View.class, R.id.txt_label);
    }

    @Test
    public void passwordAppsAndUsagePromptAreSet() {
        // the system has a usage access screen, and access is not given yet
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), new ResolveInfo());
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Usage access is denied for this app's uid, so the activity has a reason to show its
        // prompt.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra("password_purpose", 1)).setup();
        SettingsActivity settings = controller.get();
        View keys = settings.getWindow().getDecorView();
        // The password is typed twice, and idle(0) runs posted work between the two entries; the
        // asserts then check the stored password, lock type 1, the third child of the container
        // and the started service.
        LockerTests.type(keys, "1234");
        LockerTests.idle(0);
        LockerTests.type(keys, "1234");
        assertEquals("1234", AppLockerPrefs.getPassword(app));
        assertEquals(1, AppLockerPrefs.getLockType(app));
        assertEquals(2, ((ViewAnimator) settings.findViewById(R.id.lyt_container)).getDisplayedChild());
        assertTrue(startedServices().contains(AppLockerService.class.getName()));

        // usage access is asked for; declining turns the locker off
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The negative button of the same dialog turns the locker off.
        prompt.findViewById(R.id.btn_dialog_negative).performClick();
        assertFalse(AppLockerPrefs.isLockEnabled(app));

        // the switch asks again; "Allow" opens the system screen with the tip over it, and back
        // from it with access given the locker is on
        LockerTests.idle(100);
        settings.findViewById(R.id.lyt_enable_layout).performClick();
        // The test keeps its reference to the first dialog, so the switch must show that same
        // dialog again.
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.btn_dialog_positive).performClick();
        // Started activities are read in order: first the system usage-access screen, then, after
        // 400 ms, the SysUsageStatsActivity tip.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        LockerTests.idle(400);
        assertEquals(SysUsageStatsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once access is allowed, the lifecycle is cycled to act out the return from the system
        // screen; the resumed activity must see the access and turn the locker on.
        controller.pause().stop().restart().start().resume();
        assertTrue(AppLockerPrefs.isLockEnabled(app));

        // the apps to lock: the header is row 0
        ListView list = settings.findViewById(R.id.lv_list);
        // Stays -1 if no row is labelled Notes; the loop checks only rows 1 to count - 2.
        int row = -1;
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            if ("Notes".equals(((unnamed.AppInfo) list.getAdapter().getItem(i)).getLabel())) row = i;
        }
        list.performItemClick(null, row, row);
        // A single click locks exactly one package.
        assertEquals(Collections.singleton("com.example.notes"), AppLockerPrefs.getLockedPackages(app));
    }

    @Test
    public void lockedAppAsksForThePasswordAndTheRightOneLetsItThrough() throws Exception {
        // The state is written straight into the prefs, so the service starts with Notes already
        // locked.
        AppLockerPrefs.setPassword(app, "1234");
        AppLockerPrefs.setLockType(app, 1);
        AppLockerPrefs.setLockedPackages(app, Collections.singleton("com.example.notes"));
        AppLockerService service = Robolectric.buildService(AppLockerService.class).create().startCommand(0, 1).get();

        toFront("com.example.maps");
        // Maps is not locked, so no check appears.
        assertNull(check(app));
        toFront("com.example.notes");
        View check = check(app);
        assertNotNull(check);
        assertEquals("Notes", ((TextView) check.findViewById(R.id.txt_label)).getText().toString());

        // A wrong password keeps the overlay; after 400 ms the right one removes it.
        LockerTests.type(check, "4321");
        assertNotNull(check(app));
        LockerTests.idle(400);
        LockerTests.type(check, "1234");
        assertNull(check(app));

        // it stays open until another app comes to the front, even for a moment between two looks
        LockerTests.idle(1000);
        // An app that was let through stays open while nothing else comes to the front.
        assertNull(check(app));
        // Maps and Notes both come up within one look, yet Notes is checked again.
        toFront("com.example.maps", "com.example.notes");
        assertNotNull(check(app));

        // back leaves to the home screen
        check(app).findViewById(R.id.lyt_locker_password_keypad_back).performClick();
        assertNull(check(app));
        // Back from the keypad closes the check and starts a home-category activity.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // lockApp of the service's binder shows the check at once
        IAppLockerService.Stub.asInterface(service.onBind(new Intent())).lockApp("com.example.maps");
        LockerTests.idle(0);
        assertEquals("Maps", ((TextView) check(app).findViewById(R.id.txt_label)).getText().toString());
    }
}
