/*
 * Starts the application under Robolectric and checks what its startup leaves behind: the
 * application singleton is this instance, the process counts as the main one, the core and the
 * request queue exist, and the locker service has been started.
 */
package app.selravio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.selravio.launcher.locker.LockerService;
import unnamed.AppCore;
import unnamed.ProcessFlags;

@RunWith(RobolectricTestRunner.class)
public class LauncherAppTest {

    @Test
    public void applicationStartsAsTheMainProcessAndStartsTheLocker() {
        LauncherApp app = (LauncherApp) RuntimeEnvironment.getApplication();
        assertSame(app, LauncherApp.getInstance());
        assertTrue(ProcessFlags.isMainProcess());
        assertNotNull(AppCore.getInstance());
        assertNotNull(LauncherApp.getRequestQueue());
        // getNextStartedService takes the first recorded service start, so the locker must be the
        // first service the application starts.
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(LockerService.class.getName(), started.getComponent().getClassName());
    }
}
