package app.selravio.launcher.widgetdiy.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import app.selravio.launcher.R;
import app.selravio.launcher.widgetdiy.DiyWidgetService;
import app.selravio.launcher.widgetdiy.DiyWidgetTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;
import unnamed.FileCacheUtils;
import unnamed.ImagePage;
import unnamed.ServerRedirect;
import unnamed.WidgetDiyPrefs;

/**
 * The DIY widget gallery: it lists the widgets of the server a page at a time and puts a chosen,
 * downloaded one on the widget it was opened for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetGalleryTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new StubServer(new File("stubs/data")).start();
        ServerRedirect.setBase(app, server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(GridView grid, int count) throws InterruptedException {
        for (int i = 0; i < 500 && grid.getAdapter().getCount() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, grid.getAdapter().getCount());
    }

    @Test
    public void listsTheServersWidgetsAndAppliesADownloadedOne() throws Exception {
        // the package of the second widget was downloaded before
        File dir = new File(FileCacheUtils.getDiyWidgetDir());
        dir.mkdirs();
        Files.copy(new File("stubs/data/diy/widgets/diy_forecast.zip").toPath(),
                new File(dir, "diy_forecast.zip").toPath(), StandardCopyOption.REPLACE_EXISTING);

        Intent intent = new Intent(app, WidgetActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        WidgetActivity activity = Robolectric.buildActivity(WidgetActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.grd_albums);
        waitFor(grid, 2);
        ImagePage.ImageItem item = (ImagePage.ImageItem) grid.getAdapter().getItem(1);
        assertTrue(item.downloadUrl.endsWith("/diy/widgets/diy_forecast.zip"));
        assertTrue(item.previewUrl.endsWith("/diy/widgets/diy_forecast.png"));

        grid.performItemClick(null, 1, 1);
        assertEquals("diy_forecast", WidgetDiyPrefs.getWidgetLayout(app, 7));
        assertTrue(new File(FileCacheUtils.getInternalThemeRoot(), "diy_forecast/widget.xml").exists());
        Intent relayout = DiyWidgetTest.nextDiyServiceStart(app);
        assertEquals(DiyWidgetService.class.getName(), relayout.getComponent().getClassName());
        assertEquals(7, relayout.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("diy_forecast", shadowOf(activity).getResultIntent().getStringExtra("widget"));
        assertTrue(activity.isFinishing());
    }
}
