package app.selravio.launcher.widgetdiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import app.selravio.launcher.LauncherRemoteService;
import app.selravio.launcher.R;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.DiyHandler;
import stubserver.StubServer;
import unnamed.FileCacheUtils;
import unnamed.LauncherPrefs;
import unnamed.ServerRedirect;
import unnamed.WidgetDiyPrefs;

/**
 * The DIY theme editor: it starts from the bundled page, shares the edited theme with the server,
 * and Save writes a diy_<date> theme that the launcher's remote service applies.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyActivityTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new StubServer(new File("stubs/data")).start();
        ServerRedirect.setBase(app, server.baseUrl());
        Intent remote = new Intent(app, LauncherRemoteService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(remote,
                new ComponentName(app, LauncherRemoteService.class),
                Robolectric.buildService(LauncherRemoteService.class).create().get().onBind(remote));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void saveWritesADatedThemeAndAppliesItThroughTheRemoteService() throws Exception {
        final DiyActivity diy = Robolectric.buildActivity(DiyActivity.class).setup().get();
        final ViewPager pager = (ViewPager) diy.findViewById(R.id.pager);
        DiyThemesTest.waitUntil("pages loaded", new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        // the first run starts from the bundled page
        assertTrue(new File(FileCacheUtils.getInternalThemeDirFor("curr_diytheme"), "theme_config.xml").exists());

        final int uploads = DiyHandler.UPLOADS.size();
        diy.findViewById(R.id.upload_theme_btn).performClick();
        DiyThemesTest.waitUntil("theme shared", new Callable<Boolean>() {
            public Boolean call() {
                return DiyHandler.UPLOADS.size() > uploads;
            }
        });
        // the editor's screenshot goes up as the theme's preview
        assertTrue(DiyHandler.UPLOADS.get(uploads).contains("theme_preview="));

        diy.findViewById(R.id.imb_save).performClick();
        DiyThemesTest.waitUntil("theme saved and applied", new Callable<Boolean>() {
            public Boolean call() {
                return diy.isFinishing();
            }
        });
        String saved = WidgetDiyPrefs.getSavedTheme(app);
        assertTrue(saved, saved.matches("diy_\\d{14}"));
        assertEquals(saved, LauncherPrefs.getCurrentThemeId(app));
        File theme = new File(FileCacheUtils.getInternalThemeDirFor(saved));
        assertTrue(new File(theme, "theme_favorites.xml").exists());
        assertTrue(new File(theme, "wallpaper.png").exists());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals("app.selravio.launcher.action.MAIN", home.getAction());
    }
}
