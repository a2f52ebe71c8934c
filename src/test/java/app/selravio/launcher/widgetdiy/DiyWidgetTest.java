/*
 * Exercises the DIY home widgets end to end under Robolectric, with ShadowProviderAppWidgetManager
 * installed as the widget manager. addWidget creates a widget through that shadow, takes the
 * service intent the provider started and runs DiyWidgetService on it by hand, because Robolectric
 * records started services without running them; shown then reads the bitmap the service put into
 * the widget's ImageView. Tests send the provider the broadcasts Android would send, such as
 * battery changes, delete, update, config and configure, and check the layout stored per widget id
 * in WidgetDiyPrefs, the service commands started next and the pixels drawn. setUp clears the
 * receivers' static singletons so each test registers against its own application.
 */
package app.selravio.launcher.widgetdiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import app.selravio.launcher.HomeTestSupport;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.StoreTests;
import app.selravio.launcher.theme.common.ShadowProviderAppWidgetManager;
import app.selravio.launcher.utils.DialogUtils;
import app.selravio.launcher.widgetdiy.provider.WidgetProvider;
import app.selravio.launcher.widgetdiy.provider.WidgetProvider1;
import app.selravio.launcher.widgetdiy.receiver.BatteryChangedReceiver;
import app.selravio.launcher.widgetdiy.receiver.ScreenOnOffReceiver;
import app.selravio.launcher.widgetdiy.receiver.TimeChangedReceiver;
import app.selravio.launcher.widgetdiy.receiver.WidgetClickReceiver;

import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import unnamed.DiyWidgetConnector;
import unnamed.FileCacheUtils;
import unnamed.LauncherContract;
import unnamed.WidgetDiyPrefs;

/**
 * The DIY home widgets as Android drives them: the provider is told a widget was added, it starts
 * DiyWidgetService, and the service draws the widget's XML into its RemoteViews and redraws it as
 * the data changes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowProviderAppWidgetManager.class)
public class DiyWidgetTest {
    private Application app;
    private ShadowProviderAppWidgetManager widgets;

    @Before
    public void setUp() {
        // the receiver singletons keep the context of an earlier test's application
        ReflectionHelpers.setStaticField(TimeChangedReceiver.class, "instance", null);
        ReflectionHelpers.setStaticField(BatteryChangedReceiver.class, "instance", null);
        ReflectionHelpers.setStaticField(ScreenOnOffReceiver.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        // The manager's shadow is the one the Config annotation installs; the helpers rely on its
        // createWidget and getViewFor.
        widgets = Shadow.extract(AppWidgetManager.getInstance(app));
    }

    /** Adds a widget of the provider and runs the service as Android would for its request. */
    private int addWidget(Class<? extends WidgetProvider> provider) {
        // The widget is hosted with widget_element_host, whose img_host ImageView is what shown
        // reads.
        int id = widgets.createWidget(provider, R.layout.widget_element_host);
        // Creating the widget must make the provider start DiyWidgetService with the relayout
        // action; null here means it started nothing.
        Intent started = HomeTestSupport.nextStartedService(DiyWidgetService.class);
        assertNotNull("the provider starts the DIY widget service", started);
        assertEquals("app.selravio.launcher.widgetdiy.WIDGET_RELAYOUT", started.getAction());
        // Robolectric only records startService, so the service is created and handed the command
        // here.
        Robolectric.buildService(DiyWidgetService.class, started).create().startCommand(0, 1);
        // Idling the main looper runs whatever the service posted there before the view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    private Bitmap shown(int id) {
        ImageView view = (ImageView) widgets.getViewFor(id).findViewById(R.id.img_host);
        assertNotNull("the widget shows a drawing", view.getDrawable());
        // The copy is a new ARGB_8888 bitmap, so pixel reads return exact colour values and do not
        // depend on the widget's own bitmap.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Pixels of the battery bar's green. */
    private static int barPixels(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                // Only exact colour matches count, so blended edge pixels stay out of the tally.
                if (b.getPixel(x, y) == 0xFF4CAF50) n++;
            }
        }
        return n;
    }

    @Test
    public void presetWidgetIsDrawnFollowsTheBatteryAndIsDeleted() {
        // Sent sticky, so the service's battery receiver gets level 20 as soon as it registers,
        // before the widget is first drawn.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 20));
        int id = addWidget(WidgetProvider1.class);
        // Adding through WidgetProvider1 stores the default_1 preset as this widget's layout.
        assertEquals("assets:widget/default_1", WidgetDiyPrefs.getWidgetLayout(app, id));
        Bitmap low = shown(id);
        // The size bounds only show a real panel was drawn, not a blank or tiny bitmap.
        assertTrue("the preset's panel is drawn", low.getWidth() > 100 && low.getHeight() > 50);
        int lowBar = barPixels(low);
        assertTrue(lowBar > 0);

        // the battery receiver of the service redraws the level bar
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 90));
        shadowOf(Looper.getMainLooper()).idle();
        int highBar = barPixels(shown(id));
        // More than three times the green pixels of level 20 shows the bar was redrawn for level
        // 90, not repainted unchanged.
        assertTrue(highBar > 3 * lowBar);

        // removing the widget drops its settings
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(app, WidgetProvider1.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent delete = HomeTestSupport.nextStartedService(DiyWidgetService.class);
        assertEquals("app.selravio.launcher.widgetdiy.WIDGET_DELETE", delete.getAction());
        Robolectric.buildService(DiyWidgetService.class, delete).create().startCommand(0, 2);
        // Afterwards the id no longer reads as default_1 but as assets:widget/default.
        assertEquals("assets:widget/default", WidgetDiyPrefs.getWidgetLayout(app, id));
    }

    @Test
    public void presetWidgetKeepsTheLayoutItIsHandedOverAnUpdate() {
        int id = addWidget(WidgetProvider1.class);
        // the home hands the widget the layout a theme gives it (Launcher.bindAppWidget)
        app.sendBroadcast(new Intent("app.selravio.launcher.widgetdiy.WIDGET_CONFIG").setClass(app, WidgetProvider1.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("config", "assets:widget/default_2"));
        shadowOf(Looper.getMainLooper()).idle();
        // the system updates the widget again, as after a reboot
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WidgetProvider1.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("assets:widget/default_2", WidgetDiyPrefs.getWidgetLayout(app, id));
    }

    @Test
    public void tapOpensTheSettingsDialogThroughAnExplicitBroadcast() {
        // The plain WidgetProvider is used here; its preset is the one the dialog extras below
        // describe.
        int id = addWidget(WidgetProvider.class);
        View image = widgets.getViewFor(id).findViewById(R.id.img_host);
        // The click is expected to send the broadcast the service attached to the image; idling
        // delivers it.
        image.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The last broadcast sent is the click; it names WidgetClickReceiver as its component, so
        // it is explicit rather than matched by action.
        Intent click = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(WidgetClickReceiver.class.getName(), click.getComponent().getClassName());

        // The receiver answers by starting DialogUtils with the widget id and dlgId 1.
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogUtils.class.getName(), dialog.getComponent().getClassName());
        assertEquals(id, dialog.getIntExtra("appWidgetId", 0));
        assertEquals(1, dialog.getIntExtra("dlgId", 0));
        // the plain preset shows the time and the weather
        assertTrue(dialog.getBooleanExtra("hasCalendar", false));
        assertTrue(dialog.getBooleanExtra("hasWeather", false));
    }

    @Test
    public void configScreenGivesTheChosenBundledWidget() throws Exception {
        // the previews are drawn by the service the connector binds
        ReflectionHelpers.setStaticField(DiyWidgetConnector.class, "instance", null);
        Intent bind = new Intent("app.selravio.launcher.diy_widget_service").setPackage(app.getPackageName());
        // Binds with this exact intent resolve to the binder of a DiyWidgetService created here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, DiyWidgetService.class),
                Robolectric.buildService(DiyWidgetService.class, bind).create().get().onBind(bind));
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WidgetActivity.class).putExtra("appWidgetId", 5);
        WidgetActivity config = Robolectric.buildActivity(WidgetActivity.class, configure).setup().get();
        ViewPager pager = (ViewPager) config.findViewById(R.id.vpg_entry);
        // Two pages; page 0 holds the bundled widgets.
        assertEquals(2, pager.getAdapter().getCount());
        DiyThemesTest.waitUntil("service bound", new Callable<Boolean>() {
            public Boolean call() {
                return DiyWidgetConnector.getInstance(app).getService() != null;
            }
        });
        // the list waited for the binding once; the connector lets it go
        assertTrue(((List<?>) ReflectionHelpers.getField(DiyWidgetConnector.getInstance(app), "callbacks")).isEmpty());
        // the bundled widgets are listed first
        RecyclerView list = DiyThemesTest.rows(((CacheFragmentStatePagerAdapter) pager.getAdapter()).getItemAt(0), 4);
        View chosen = list.findViewHolderForAdapterPosition(2).itemView;
        // The preview must be drawn before the tap, which shows the bound service produced it.
        assertNotNull(((ImageView) chosen.findViewById(R.id.iv_test)).getDrawable());
        // Choosing stores the layout for widget 5, asks the service to relayout it and finishes
        // with RESULT_OK, which a configure screen needs for the system to keep the widget.
        chosen.performClick();

        assertEquals("assets:widget/default_2", WidgetDiyPrefs.getWidgetLayout(app, 5));
        Intent relayout = HomeTestSupport.nextStartedService(DiyWidgetService.class);
        assertEquals("app.selravio.launcher.widgetdiy.WIDGET_RELAYOUT", relayout.getAction());
        assertEquals(5, relayout.getIntExtra("appWidgetId", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());
    }

    @Test
    public void homeHandsAThemesWidgetLayoutToTheWidget() throws Exception {
        HomeTestSupport.firstRun();
        int id = addWidget(WidgetProvider.class);
        // Width of the plain preset's drawing, compared at the end against the theme's layout.
        int plainWidth = shown(id).getWidth();
        // a widget that a theme placed, with the layout the theme gives it
        ContentValues values = new ContentValues();
        // A favorites row linking the widget id to the provider and to its layout in uri; the
        // other columns place it at the top left of screen 1, spanning 4 by 2.
        values.put("_id", 9001);
        values.put("container", -100);
        values.put("screen", 1);
        values.put("cellX", 0);
        values.put("cellY", 0);
        values.put("spanX", 4);
        values.put("spanY", 2);
        values.put("itemType", 4);
        values.put("appWidgetId", id);
        values.put("appWidgetProvider", new ComponentName(app, WidgetProvider.class).flattenToString());
        values.put("uri", "assets:widget/default_2");
        // Inserted before the home starts, so the home finds this row when it loads and hands its
        // uri to the widget.
        app.getContentResolver().insert(LauncherContract.Favorites.favoritesUri, values);
        HomeTestSupport.startHome();
        // The home stored the layout for the widget id and asked the service to relayout it; the
        // test runs that command.
        assertEquals("assets:widget/default_2", WidgetDiyPrefs.getWidgetLayout(app, id));
        Intent relayout = HomeTestSupport.nextStartedService(DiyWidgetService.class);
        assertEquals("app.selravio.launcher.widgetdiy.WIDGET_RELAYOUT", relayout.getAction());
        Robolectric.buildService(DiyWidgetService.class, relayout).create().startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // the analog clock is drawn in place of the wider plain preset
        assertTrue(shown(id).getWidth() < plainWidth);
    }

    @Test
    public void configScreenDownloadsAWidgetOfTheServer() throws Exception {
        // Storage is mounted and the stub server started only here, as this is the one test of the
        // class that talks to the server.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer server = StoreTests.startServer(app);
        // try and finally stop the server even when an assertion fails, since this class has no
        // tearDown.
        try {
            Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                    .setClass(app, WidgetActivity.class).putExtra("appWidgetId", 6);
            final WidgetActivity config = Robolectric.buildActivity(WidgetActivity.class, configure).setup().get();
            // Tab 1 must list two widgets from the server; row 1 is the one downloaded.
            final RecyclerView list = DiyThemesTest.rows(DiyThemesTest.tab(config, 1), 2);
            final ImageView preview = (ImageView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_test);
            // The preview loads asynchronously, so the tap waits until the image has a drawable.
            DiyThemesTest.waitUntil("preview shown", new Callable<Boolean>() {
                public Boolean call() {
                    return preview.getDrawable() != null;
                }
            });
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            // it closes once the widget is downloaded
            DiyThemesTest.finished(config);
            // A downloaded widget is stored by name without the assets: prefix and unpacked to
            // widget.xml under the internal theme root.
            assertEquals("default_forecast", WidgetDiyPrefs.getWidgetLayout(app, 6));
            assertTrue(new File(FileCacheUtils.getInternalThemeRoot(), "default_forecast/widget.xml").exists());
            // its package and picture are kept for the theme editor
            assertTrue(new File(FileCacheUtils.getDiyWidgetDir(), "default_forecast.zip").exists());
            assertTrue(new File(FileCacheUtils.getDiyWidgetDir(), "default_forecast.png").exists());
        } finally {
            server.stop();
        }
    }
}
