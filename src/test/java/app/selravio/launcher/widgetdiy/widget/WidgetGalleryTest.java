/*
 * Drives the DIY editor end to end against the stub server that StoreTests starts. The editor's
 * add-widget button starts the gallery for a result, and the gallery's grid fills from the server.
 * A click on the second item has the download service fetch the package and its preview. The
 * gallery's result, fed back to the editor, becomes exactly one widget item. setUp reports storage
 * as mounted before the server starts, and tearDown stops the server so the next test can start
 * its own.
 */
package app.selravio.launcher.widgetdiy.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import app.selravio.download.providers.DownloadService;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.IThemeParser;
import app.selravio.launcher.theme.StoreTests;
import app.selravio.launcher.widgetdiy.DiyActivity;
import app.selravio.launcher.widgetdiy.DiyThemesTest;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;
import unnamed.FileCacheUtils;
import unnamed.ImagePage;

/**
 * The DIY widget gallery as the theme editor opens it: it lists the widgets of the server a page
 * at a time, downloads the chosen one and hands it back to be placed on the edited page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetGalleryTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The downloaded files are checked on disk later, so external storage is reported as
        // mounted before anything runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The stub server answers both the editor's page request and the gallery's widget list and
        // downloads.
        server = StoreTests.startServer(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void editorPlacesAWidgetDownloadedFromTheGallery() throws Exception {
        final DiyActivity diy = Robolectric.buildActivity(DiyActivity.class).setup().get();
        final ViewPager pager = (ViewPager) diy.findViewById(R.id.pager);
        // waitUntil pumps the main looper until the pager has an adapter, that is, until the
        // editor has its pages to add a widget to.
        DiyThemesTest.waitUntil("pages loaded", new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        diy.findViewById(R.id.btn_addwidget).performClick();
        // The same request intent is used twice: to build the gallery, and later to route the
        // gallery's result back to the editor.
        ShadowActivity.IntentForResult request = shadowOf(diy).getNextStartedActivityForResult();
        final WidgetActivity gallery = Robolectric.buildActivity(WidgetActivity.class, request.intent).setup().get();
        final GridView grid = (GridView) gallery.findViewById(R.id.grd_albums);
        // The stub server lists two widgets, so the test waits for both before it reads position
        // 1.
        DiyThemesTest.waitUntil("widgets listed", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 2;
            }
        });
        // Position 1 is the forecast widget, and both its package and its preview are served under
        // /diy/widgets/.
        ImagePage.ImageItem item = (ImagePage.ImageItem) grid.getAdapter().getItem(1);
        assertTrue(item.downloadUrl.endsWith("/diy/widgets/default_forecast.zip"));
        assertTrue(item.previewUrl.endsWith("/diy/widgets/default_forecast.png"));

        // Clicking position 1 with id 1 starts the download of that item rather than returning at
        // once.
        grid.performItemClick(null, 1, 1);
        // the package comes through the app's download service
        Intent started;
        // Robolectric only records started services, so each queued start is drained here and any
        // DownloadService start is run by hand. Starts of other services are dropped.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (DownloadService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
            }
        }
        // it closes once the widget is downloaded
        DiyThemesTest.finished(gallery);
        // Both the zip and the png land in the widget directory under the package's base name.
        assertTrue(new File(FileCacheUtils.getDiyWidgetDir(), "default_forecast.zip").exists());
        assertTrue(new File(FileCacheUtils.getDiyWidgetDir(), "default_forecast.png").exists());

        // Passes the gallery's result code and intent to the editor, as if the gallery had
        // returned to it.
        shadowOf(diy).receiveResult(request.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertEquals(1, diy.widgetItems.size());
        IThemeParser.WidgetItem widget = diy.widgetItems.get(0);
        // widgetConfig holds the package's base name without the .zip suffix.
        assertEquals("default_forecast", widget.widgetConfig);
        // 300 x 120 dp spans the page's width and two rows
        assertEquals(4, widget.spanX);
        assertEquals(2, widget.spanY);
    }
}
