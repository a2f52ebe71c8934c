package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * Test support for the pull ring, the RAM booster, shuffle and the ad stand-ins: waiting for
 * network answers (of the stub server StoreTests starts), and a fresh start of the singletons a
 * new process would not have.
 */
public final class PullRingTests {

    public static final String PRIME = "app.selravio.launcher.prime";

    private PullRingTests() {
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting: " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Forgets the singletons of an earlier test's application. */
    public static void resetSingletons() {
        for (Class<?> c : new Class<?>[] {PullRingDataManager.class, PullRingActionProvider.class,
                ThemeAdController.class, ThemeAdLoader.class, FloatingToolkitButton.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(PrimeAppChecker.class, "instance", null);
    }

    /** Installs the paid package, as only test code may. */
    public static void installPrime(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PRIME;
        shadowOf(app.getPackageManager()).installPackage(info);
        PrimeAppChecker.getInstance().checkPrimeInstalled();
    }

    /** Installs an app with a launcher activity. */
    public static void installLauncherApp(Application app, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = info.applicationInfo;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(main).setPackage(pkg), ri);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, pkg + ".Main"));
    }
}
