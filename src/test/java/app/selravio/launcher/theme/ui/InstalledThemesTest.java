/*
 * Robolectric tests that install one theme APK and one icon-pack APK, bind the launcher's remote
 * service, then drive the installed themes screen and the theme apply screen through their views.
 * setUp resets the shared singletons and registers both packages before each test. open() builds
 * the activity and idles until the loader has a preview bitmap for every theme package. rows() and
 * cell() then find a page's adapter and a single cell, and each click is checked through
 * LauncherPrefs, the started intents and whether the activity finishes.
 */
package app.selravio.launcher.theme.ui;

import static app.selravio.launcher.theme.ThemeTestFiles.apk;
import static app.selravio.launcher.theme.ThemeTestFiles.declare;
import static app.selravio.launcher.theme.ThemeTestFiles.idleUntil;
import static app.selravio.launcher.theme.ThemeTestFiles.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.LauncherThemeConstants;
import app.selravio.launcher.theme.ThemeTestFiles;
import app.selravio.launcher.theme.service.ApkThemeLoader;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.LauncherPrefs;

/**
 * The installed themes screen (themes and icon packs) and the theme apply screen it opens, with
 * the launcher's remote service bound as the app binds it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstalledThemesTest {
    /**
     * Package of the theme APK; its index in the loader's package list picks the cell in both
     * tests.
     */
    private static final String THEME = "app.theme.blue";
    /**
     * Package of the icon pack, which the icon pack page is expected to show as its first cell.
     */
    private static final String PACK = "com.example.iconpack";

    /**
     * A fresh root for the built APK files in each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before anything is installed, so loader and preference state from an earlier test
        // is not reused.
        ThemeTestFiles.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // The theme carries exactly two preview drawables, preview and preview01, which is why the
        // apply screen test expects two preview views.
        install(app, apk(tmp.getRoot(), THEME, "<activity android:name=\".Main\"/>",
                "res/drawable/preview.png", "#00FF00",
                "res/drawable/preview01.png", "#00FF00"));
        // Declared with the launcher theme action and no category, which is how the themes page
        // finds it as a theme.
        declare(app, THEME, LauncherThemeConstants.LAUNCHER_THEME_APK_ACTION, null);
        install(app, apk(tmp.getRoot(), PACK, "<activity android:name=\".Main\"/>"));
        // Declared as a MAIN activity with the icon-pack category string, which is how the icon
        // pack page finds it.
        declare(app, PACK, Intent.ACTION_MAIN, "com.anddoes.launcher.THEME");
        ThemeTestFiles.serveRemoteLauncher(app);
    }

    private InstalledThemeActivity open() throws Exception {
        // setup() takes the activity through create, start and resume before the idle wait below.
        final InstalledThemeActivity activity = Robolectric.buildActivity(InstalledThemeActivity.class,
                new Intent().putExtra("from", "launcher")).setup().get();
        // the themes page fills once the remote service answered and the previews are loaded
        idleUntil(() -> themeRows(activity) != null && themeRows(activity).getCount() > 0
                && ApkThemeLoader.getIns(app).getThemeBitmapList().size()
                == ApkThemeLoader.getIns(app).getAllThemePkgList().size());
        return activity;
    }

    /**
     * Pages are matched by adapter type rather than by child index: page 0 wants an
     * InstalledThemeAdapter, any other page number takes the first list whose adapter is not one.
     * Returns null while no matching list exists yet, and open()'s idle condition relies on that
     * null.
     */
    private static ListAdapter rows(InstalledThemeActivity activity, int page) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.listview);
            // The cast assumes every page's ListView wraps its adapter in a HeaderViewListAdapter,
            // as ListView does once headers or footers are added.
            ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // The comparison of two booleans is true for page 0 with an InstalledThemeAdapter, or
            // for a non-zero page with any other adapter.
            if (adapter != null && (page == 0) == (adapter instanceof app.selravio.launcher.theme.apk.InstalledThemeAdapter)) {
                return adapter;
            }
        }
        return null;
    }

    private static ListAdapter themeRows(InstalledThemeActivity activity) {
        return rows(activity, 0);
    }

    /** The cell of the index-th element, the rows holding bucketSize cells each. */
    private static View cell(ListAdapter rows, int index, int bucketSize) {
        // For index 4 with bucketSize 3 this asks for row 4 / 3 = 1 and takes its child 4 % 3 = 1.
        // The new LinearLayout is only a parent for inflation.
        LinearLayout row = (LinearLayout) rows.getView(index / bucketSize, null,
                new LinearLayout(RuntimeEnvironment.getApplication()));
        return row.getChildAt(index % bucketSize);
    }

    @Test
    public void installedThemesAndIconPacksAreListedAndApplied() throws Exception {
        InstalledThemeActivity activity = open();
        List<String> themes = ApkThemeLoader.getIns(app).getAllThemePkgList();
        // The launcher's own package is expected in the theme list beside the installed theme APK.
        assertTrue(themes.contains("app.selravio.launcher"));
        int index = themes.indexOf(THEME);
        View themeCell = cell(themeRows(activity), index, 3);
        ImageView preview = (ImageView) themeCell.findViewById(R.id.preview_img);
        assertTrue(preview.getDrawable() instanceof BitmapDrawable);

        // the icon pack page lists the installed pack; apply chooses it for the launcher
        View packCell = cell(rows(activity, 1), 0, 2);
        packCell.findViewById(R.id.btn_apply).performClick();
        // The apply goes through the remote service, so the test idles until the preference
        // changes instead of asserting at once.
        idleUntil(() -> PACK.equals(LauncherPrefs.getCurrentIconRes(app)));
        assertTrue(activity.isFinishing());

        // apply on a theme sends it to the launcher, which goes home
        activity = open();
        cell(themeRows(activity), index, 3).findViewById(R.id.operate_btn).performClick();
        idleUntil(() -> THEME.equals(LauncherPrefs.getCurrentThemeId(app)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void themeApplyScreenPreviewsAndAppliesAnInstalledTheme() throws Exception {
        InstalledThemeActivity installed = open();
        int index = ApkThemeLoader.getIns(app).getAllThemePkgList().indexOf(THEME);
        // Tapping a preview opens the apply screen; getNextStartedActivity consumes that intent so
        // it can be reused to build the activity below.
        cell(themeRows(installed), index, 3).findViewById(R.id.preview_img).performClick();
        Intent started = shadowOf(installed).getNextStartedActivity();
        assertEquals(ThemeApplyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(THEME, started.getStringExtra("themeName"));

        ThemeApplyActivity activity = Robolectric.buildActivity(ThemeApplyActivity.class, started)
                .setup().get();
        // Idles the main looper so work the apply screen posted has run before its list is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.lv_recommend);
        // Position 0 of lv_recommend is the header that holds the previews and the apply button.
        View head = list.getAdapter().getView(0, null, list);
        // preview and preview01 (the theme has no preview02)
        assertEquals(2, ((ViewGroup) head.findViewById(R.id.lyt_previews)).getChildCount());

        head.findViewById(R.id.download_btn).performClick();
        // Asserted right after the click with no idling, so this apply is expected to update the
        // preference synchronously.
        assertEquals(THEME, LauncherPrefs.getCurrentThemeId(app));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals("app.selravio.launcher.action.MAIN", home.getAction());
    }
}
