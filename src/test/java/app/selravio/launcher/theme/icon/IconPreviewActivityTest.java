/*
 * Builds and installs an icon-pack package whose theme info names the pack and which holds two
 * preview drawables. It then serves the remote launcher and starts the preview screen for that
 * pack. The test checks the title, the number of preview pages, and what applying the pack does.
 * Packaging, installing and waiting are done by ThemeTestFiles, and its singletons are reset
 * before each test.
 */
package app.selravio.launcher.theme.icon;

import static app.selravio.launcher.theme.ThemeTestFiles.apk;
import static app.selravio.launcher.theme.ThemeTestFiles.idleUntil;
import static app.selravio.launcher.theme.ThemeTestFiles.install;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.ThemeTestFiles;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.LauncherPrefs;

/** The icon pack preview screen, started with the pack in the "iconpkg" extra. */
@RunWith(RobolectricTestRunner.class)
public class IconPreviewActivityTest {
    private static final String PACK = "com.example.iconpack";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        ThemeTestFiles.resetSingletons();
    }

    @Test
    public void previewsAnIconPackAndAppliesIt() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The file arguments come in pairs: a path inside the package, then that file's content.
        install(app, apk(tmp.getRoot(), PACK, "",
                "res/xml/themeinfo.xml", "<theme><themeName>Round icons</themeName></theme>",
                "res/drawable/preview1.png", "#FF0000",
                "res/drawable/preview2.png", "#00FF00"));
        ThemeTestFiles.serveRemoteLauncher(app);

        IconPreviewActivity activity = Robolectric.buildActivity(IconPreviewActivity.class,
                new Intent().putExtra("iconpkg", PACK)).setup().get();
        assertEquals("Round icons", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
        // The two preview drawables give two pages.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());

        activity.findViewById(R.id.apply).performClick();
        // The pack is applied in the background, so idleUntil polls until LauncherPrefs reports it
        // as the current icon resource. Only then is the launcher's main action expected to have
        // been started.
        idleUntil(() -> PACK.equals(LauncherPrefs.getCurrentIconRes(app)));
        assertEquals("app.selravio.launcher.action.MAIN",
                shadowOf(activity).getNextStartedActivity().getAction());
    }
}
