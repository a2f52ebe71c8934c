/*
 * Checks two things the application sets up. Analytics holds reports back while its startup delay
 * is pending, then logs them once the worker looper runs. The default uncaught-exception handler
 * writes a crash report, kills the process, and counts crashes in the "crashhandler" preferences
 * until a repeat is only reported. Both tests read their results from ShadowLog through logged,
 * which looks for a message equal to the given text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import app.selravio.launcher.LauncherApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Analytics reports and the crash handler the application installs. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsCrashTest {

    /** Reports of the first 30 s wait for the startup delay; later ones go out at once. */
    @Test
    public void reportsWaitForTheStartupDelay() {
        // Forces the pending-delay flag on, whatever earlier tests left in this static field, so
        // the first report must wait.
        ReflectionHelpers.setStaticField(Analytics.class, "startupDelayPending", true);
        ShadowLog.clear();
        Analytics.sendEvent("act_test", "tap", true);
        assertFalse(logged("event act_test_0 tap"));
        // Advancing 31 s passes the 30 s delay, but the event is only logged after the worker
        // looper is idled as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        shadowOf(LauncherApp.workerHandler.getLooper()).idle();
        // first-run day 0 adds the session suffix
        assertTrue(logged("event act_test_0 tap"));
        // Once the delay has passed, a screen report needs only the worker looper to run.
        Analytics.sendScreen("scr_test", false);
        shadowOf(LauncherApp.workerHandler.getLooper()).idle();
        assertTrue(logged("event scr_test"));
    }

    /** A crash is written to the crash folder; the same crash a third time is reported, not killed. */
    @Test
    public void crashIsWrittenThenReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The application has already been created under Robolectric, so the default handler is
        // the one it installed.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue("the application installs it", handler instanceof CrashHandler);
        // handlers of earlier tests' applications are not there in a new process
        ReflectionHelpers.setField(handler, "defaultHandler", null);
        // Clears kills recorded by other tests, so wasKilled below reflects only this crash.
        ShadowProcess.clearKilledProcesses();

        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // One crash must leave exactly one report file in the crash directory, which is on the
        // storage mounted above.
        File[] files = new File(FileCacheUtils.getCrashDir()).listFiles();
        assertEquals(1, files.length);
        String report = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        assertTrue(report.contains("VersionName = "));
        assertTrue(report.contains("IllegalStateException: boom"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        SharedPreferences prefs = app.getSharedPreferences("crashhandler", 0);
        // crash_times is 1 after the first crash and 2 after the second. A third crash at 2 is
        // logged as a repeat, kills nothing and leaves the count at 2.
        assertEquals(1, prefs.getInt("crash_times", 0));
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("again"));
        assertEquals(2, prefs.getInt("crash_times", 0));
        ShadowProcess.clearKilledProcesses();
        ShadowLog.clear();
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("third"));
        assertFalse("a repeated crash no longer restarts", ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(2, prefs.getInt("crash_times", 0));
        assertTrue(logged("label Crash twice : IllegalStateException"));
    }

    /**
     * Needs an exact match on the whole message, and skips log entries that have no message.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.equals(text)) {
                return true;
            }
        }
        return false;
    }
}
