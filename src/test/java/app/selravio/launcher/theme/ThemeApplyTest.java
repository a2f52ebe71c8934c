/*
 * Robolectric tests that apply themes the way the home screen does and then check what the theme
 * gives back. Most tests build theme files with ThemeTestFiles, either as folders under the
 * internal theme directory or as APKs that are installed or copied in as plugins. They then store
 * a theme id or icon-pack package in LauncherPrefs and drive ThemeManager through
 * handleChangeThemeRequest and initCurrentTheme. After that they read ITheme getters, rendered
 * icons, the home screen layout or the system wallpaper. The ThemeManager, plugin and icon
 * singletons are cleared before every test, and again mid-test when a new plugin file must be
 * picked up by a fresh manager. Native graphics mode makes bitmap pixels real, so colours can be
 * compared exactly.
 */
package app.selravio.launcher.theme;

import static app.selravio.launcher.theme.ThemeTestFiles.apk;
import static app.selravio.launcher.theme.ThemeTestFiles.install;
import static app.selravio.launcher.theme.ThemeTestFiles.png;
import static app.selravio.launcher.theme.ThemeTestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import app.selravio.launcher.HomeTestSupport;
import app.selravio.launcher.Launcher;
import app.selravio.launcher.LauncherRemoteService;
import app.selravio.launcher.screen.CellLayout;
import app.selravio.launcher.theme.wallpaper.WallPaperService;
import app.selravio.launcher.theme.zip.ZipDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import unnamed.FileCacheUtils;
import unnamed.FolderInfo;
import unnamed.IconCache;
import unnamed.ItemInfo;
import unnamed.IconRenderer;
import unnamed.LauncherPrefs;
import unnamed.RemoteLauncher;

/**
 * Applying themes as the home screen does (theme id / icon pack in the prefs, then
 * ThemeManager.handleChangeThemeRequest), with theme files the tests make.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeApplyTest {
    /**
     * Namespace declaration placed on the favorites root element so the launcher-prefixed
     * attributes (screen, x, y, intent, title) are read under one namespace.
     */
    private static final String NS = "xmlns:launcher=\"http://schemas.android.com/apk/res-auto\"";
    /**
     * Opaque blue as an ARGB int (alpha FF, blue FF); Bitmap.getPixel returns ARGB, so the alpha
     * byte must be part of the expected value.
     */
    private static final int BLUE = 0xFF0000FF;

    /**
     * Per-test scratch folder where APKs and zip archives are built; JUnit deletes it after each
     * test, so an APK installed from it is usable only within that test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Must run before the first getIns of a test; otherwise a manager or icon loader cached by
        // an earlier test would still hold that test's theme.
        ThemeTestFiles.resetSingletons();
        context = RuntimeEnvironment.getApplication();
    }

    /** What Launcher.onResume does after a theme was chosen. */
    private ITheme apply(String themeId) {
        // The id goes into the prefs before handleChangeThemeRequest, which is expected to see it
        // there; both asserts make the helper fail at once when no change is reported, instead of
        // returning the previous theme.
        ThemeManager manager = ThemeManager.getIns(context);
        LauncherPrefs.setCurrentThemeId(context, themeId);
        assertTrue(manager.handleChangeThemeRequest());
        assertTrue(manager.isThemeChanged());
        // Loading happens only after the change is confirmed; getCurrentTheme then returns the
        // theme built for the new id.
        manager.initCurrentTheme();
        return manager.getCurrentTheme();
    }

    /**
     * Internal folder that holds a folder theme's files; tests write theme_config.xml,
     * theme_favorites.xml and images here to create a theme of that id.
     */
    private File themeDir(String id) {
        return new File(FileCacheUtils.getInternalThemeDirFor(id));
    }

    /**
     * Converts a value in the given unit to whole pixels using the test's display metrics,
     * rounding to nearest; for example, at density 2, 8dp gives round(16.0) = 16. Expected sizes
     * therefore follow whatever metrics Robolectric sets.
     */
    private static int px(int unit, float value) {
        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(unit, value, dm));
    }

    /**
     * Checks which IThemeParser loadCurrentThemeParser picks for an id: a plugin file in the theme
     * dir, installed APKs, folder-theme ids, asset and diy ids, and an installed icon pack. Ids
     * with no matching file or package give null.
     */
    @Test
    public void parserIsChosenByThemeId() throws Exception {
        // Both packages are installed empty, so the different parsers asserted for them below
        // cannot come from their contents.
        install(context, apk(tmp.getRoot(), "app.theme.blue", ""));
        install(context, apk(tmp.getRoot(), "com.example.pack", ""));
        // a plugin is an APK file in <sdcard>/theme named after its package
        File plugin = apk(tmp.newFolder(), "app.theme.plug", "");
        File pluginFile = new File(FileCacheUtils.getThemeDir(), "app.theme.plug.apk");
        java.nio.file.Files.copy(plugin.toPath(), pluginFile.toPath());
        // a file whose package is not its name is no plugin of that name
        java.nio.file.Files.copy(plugin.toPath(),
                new File(FileCacheUtils.getThemeDir(), "app.theme.other.apk").toPath());

        assertEquals(PluginThemeParser.class, parserClass("app.theme.plug"));
        // The copy named app.theme.other.apk holds package app.theme.plug, and no package
        // app.theme.other is installed, so no parser of any kind is found.
        assertNull(parserClass("app.theme.other"));
        assertEquals(ApkThemeParser.class, parserClass("app.theme.blue"));
        // The launcher's own package resolves to ApkThemeParser with no install call, unlike
        // app.theme.notinstalled below.
        assertEquals(ApkThemeParser.class, parserClass("app.selravio.launcher"));
        assertNull(parserClass("app.theme.notinstalled"));
        // Each of these ids maps to ZipThemeParser; the id is passed as the assert message so a
        // failure names it.
        for (String id : new String[]{"layout_1", "layout2_1", "revoke_theme_1", "my_theme"}) {
            assertEquals(id, ZipThemeParser.class, parserClass(id));
        }
        assertEquals(AssertThemeParser.class, parserClass("asset_theme_1"));
        assertEquals(DiyThemeParser.class, parserClass("diy_1"));
        assertEquals(IconPackParser.class, parserClass("com.example.pack"));
        assertNull(parserClass("com.example.notinstalled"));
    }

    /**
     * Returns the parser's class or null, so found and not-found cases are checked with the same
     * assertEquals form.
     */
    private Class<?> parserClass(String id) {
        IThemeParser parser = ThemeImpl.loadCurrentThemeParser(context, id);
        return parser == null ? null : parser.getClass();
    }

    /**
     * Checks how theme_config.xml entries in Android resource syntax become values: sp and dp turn
     * into pixels, fractions into floats (80% gives 0.8), and colours into ARGB ints. Keys left
     * out get their defaults, and a bad entry stops the parse.
     */
    @Test
    public void themeConfigValueRules() throws Exception {
        write(new File(themeDir("layout_cfg"), "theme_config.xml"), "<resources>"
                + "<integer name=\"spanX\">5</integer>"
                + "<dimen name=\"font_size\">14sp</dimen>"
                + "<dimen name=\"paddingLeft\">8dp</dimen>"
                + "<fraction name=\"icon_scale\">80%</fraction>"
                + "<color name=\"font_color\">#FF00FF00</color>"
                + "<bool name=\"dock_show\">true</bool>"
                + "<string name=\"icon_pack\">diy_pack</string>"
                + "</resources>");
        ITheme theme = apply("layout_cfg");
        assertEquals(5, theme.getSpanX());
        assertEquals(px(TypedValue.COMPLEX_UNIT_SP, 14), theme.getFontSize());
        assertEquals(px(TypedValue.COMPLEX_UNIT_DIP, 8), theme.getPaddingLeft());
        // 80% parsed as 0.8f; a small tolerance absorbs float rounding.
        assertEquals(0.8f, theme.getIconScale(), 0.001f);
        assertEquals(0xFF00FF00, theme.getFontColor());
        assertTrue(theme.isDockShow());
        // The icon_pack string is reported as written; no package of that name needs to be
        // installed for getIconPack to return it.
        assertEquals("diy_pack", theme.getIconPack());
        // left out: shortcut scale 1, folder style tilt_line, no typeface
        assertEquals(1f, theme.getShortcutScale(), 0f);
        assertEquals("tilt_line", theme.getFolderStyle());
        assertEquals("", theme.getFontTypeface());

        // a bad value ends the parse: what came before stays, the rest keeps its default,
        // icon_scale included (0: the file must set it)
        write(new File(themeDir("layout_bad"), "theme_config.xml"), "<resources>"
                + "<integer name=\"spanX\">4</integer>"
                + "<integer name=\"dock_num\">four</integer>"
                + "<integer name=\"spanY\">7</integer>"
                + "<fraction name=\"icon_scale\">90%</fraction>"
                + "</resources>");
        // Trace: spanX 4 is stored, then "four" stops the parse, so spanY never gets 7 and
        // icon_scale never gets 0.9.
        theme = apply("layout_bad");
        assertEquals(4, theme.getSpanX());
        // The failing entry itself gets no partial value: dock_num reads back as 0.
        assertEquals(0, theme.getDockNum());
        assertEquals(0, theme.getSpanY());
        assertEquals(0f, theme.getIconScale(), 0f);
    }

    /**
     * A diy_ folder theme with config, favorites (one icon, one category holding an icon, one
     * widget), folder style, wallpaper and icon back, all read back through ITheme and the icon
     * renderer.
     */
    @Test
    public void zipThemeFolderIsApplied() throws Exception {
        File dir = themeDir("diy_sea");
        write(new File(dir, "theme_config.xml"), "<resources>"
                + "<integer name=\"spanX\">5</integer><integer name=\"spanY\">6</integer>"
                + "<integer name=\"dock_num\">4</integer><bool name=\"dock_show\">true</bool>"
                + "<fraction name=\"icon_scale\">50%</fraction>"
                + "<string name=\"folder_style\">custom</string></resources>");
        // Only the top-level favorite counts as an icon item; the one inside the category is
        // listed under getCategoryItems, which is why getIconItems has size 1 below.
        write(new File(dir, "theme_favorites.xml"), "<favorites " + NS + ">"
                + "<favorite launcher:screen=\"0\" launcher:x=\"1\" launcher:y=\"2\" launcher:intent=\"a\"/>"
                + "<category launcher:screen=\"1\" launcher:x=\"0\" launcher:y=\"0\" launcher:title=\"Tools\">"
                + "<favorite launcher:screen=\"1\" launcher:x=\"0\" launcher:y=\"0\" launcher:intent=\"b\"/>"
                + "</category>"
                + "<appwidget launcher:packageName=\"p\" launcher:className=\"c\" launcher:screen=\"0\""
                + " launcher:x=\"0\" launcher:y=\"3\" launcher:spanX=\"4\"/>"
                + "</favorites>");
        write(new File(dir, "folder_style.xml"), "<folder xmlns:folder=\"http://schemas.android.com/apk/res-auto\">"
                + "<icon folder:iconX=\"0.1\" folder:iconY=\"0.2\" folder:iconScale=\"0.5\" folder:alpha=\"200\"/>"
                + "</folder>");
        // 20x10 red, a size different from the 48x48 icon back, so the width check below shows
        // this file was the one loaded.
        png(new File(dir, "wallpaper.png"), Color.RED, 20, 10);
        png(new File(dir, "iconback.png"), BLUE, 48, 48);
        // the theme brings no icon pack: its own icon back is used
        LauncherPrefs.setCurrentIconRes(context, "");

        ITheme theme = apply("diy_sea");
        // The folder is handled by DiyThemeParser, matching the diy_ prefix rule checked in
        // parserIsChosenByThemeId.
        assertEquals(DiyThemeParser.class, ((ThemeImpl) theme).getThemeParser(context, "diy_sea").getClass());
        assertEquals(5, theme.getSpanX());
        assertEquals(6, theme.getSpanY());
        assertEquals(4, theme.getDockNum());
        assertEquals(1, theme.getIconItems().size());
        assertEquals(2, theme.getIconItems().get(0).y);
        assertEquals("b", theme.getCategoryItems().get(0).items.get(0).intent);
        assertEquals(4, theme.getWidgetItems().get(0).spanX);
        assertEquals(0.5f, theme.getFolderItems().get(0).iconScale, 0f);
        // loadWallpaper yields a stream of the folder's wallpaper.png; a decoded width of 20 shows
        // the theme's file was used.
        Bitmap wallpaper = BitmapFactory.decodeStream(theme.loadWallpaper());
        assertEquals(20, wallpaper.getWidth());

        // an app icon is drawn at half size on the theme's icon back
        Bitmap appIcon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        appIcon.eraseColor(Color.GREEN);
        Bitmap icon = IconRenderer.renderIcon(new BitmapDrawable(context.getResources(), appIcon),
                context, false);
        // With icon_scale at 50%, the app icon covers only the middle of the output, so pixel
        // (1,1) shows the blue back while the centre shows green.
        assertEquals(BLUE, icon.getPixel(1, 1));
        assertEquals(Color.GREEN, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
    }

    /**
     * The second favorite lacks x and the second folder icon lacks iconX; each stops its own
     * file's parse, so favorite "c", though valid, is dropped as well.
     */
    @Test
    public void aMissingOrBadPositionEndsTheLayoutParse() throws Exception {
        File dir = themeDir("layout_pos");
        write(new File(dir, "theme_config.xml"),
                "<resources><string name=\"folder_style\">custom</string></resources>");
        write(new File(dir, "theme_favorites.xml"), "<favorites " + NS + ">"
                + "<favorite launcher:screen=\"0\" launcher:x=\"1\" launcher:y=\"2\" launcher:intent=\"a\"/>"
                + "<favorite launcher:screen=\"0\" launcher:y=\"3\" launcher:intent=\"b\"/>"
                + "<favorite launcher:screen=\"0\" launcher:x=\"2\" launcher:y=\"3\" launcher:intent=\"c\"/>"
                + "</favorites>");
        write(new File(dir, "folder_style.xml"), "<folder xmlns:folder=\"http://schemas.android.com/apk/res-auto\">"
                + "<icon folder:iconX=\"0.1\" folder:iconY=\"0.2\" folder:iconScale=\"0.5\" folder:alpha=\"200\"/>"
                + "<icon folder:iconY=\"0.2\" folder:iconScale=\"0.5\" folder:alpha=\"200\"/>"
                + "</folder>");
        // what came before the bad entry stays, the rest is left out
        ITheme theme = apply("layout_pos");
        assertEquals(1, theme.getIconItems().size());
        assertEquals("a", theme.getIconItems().get(0).intent);
        // The first folder icon entry is kept; the entry without iconX ends the parse, leaving one
        // item.
        assertEquals(1, theme.getFolderItems().size());

        // The same rule holds in an APK theme: x="two" is not a number, so its only favorite is
        // dropped and the list comes back empty, not null.
        install(context, apk(tmp.getRoot(), "app.theme.pos", "",
                "res/values/v.xml", THEME_VALUES,
                "res/xml/theme_favorites.xml", "<favorites xmlns:launcher=\"http://example.org/l\">"
                        + "<favorite launcher:screen=\"0\" launcher:x=\"two\" launcher:y=\"1\""
                        + " launcher:component=\"com.example.app/.Main\"/></favorites>"));
        assertTrue(apply("app.theme.pos").getIconItems().isEmpty());
    }

    /**
     * Builds a favorite element whose intent is the MAIN/LAUNCHER intent for cn, serialized with
     * Intent.toUri(0); the tag parameter lets the same text be built under another element name.
     */
    private static String favorite(String tag, ComponentName cn, int x, int y) {
        String intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(cn).toUri(0);
        return "<" + tag + " launcher:screen=\"0\" launcher:x=\"" + x + "\" launcher:y=\"" + y
                + "\" launcher:intent=\"" + intent + "\"/>";
    }

    /**
     * Runs the real home screen: after a first run has laid out the default desktop, the theme id
     * is stored and a pause/resume lets the launcher apply the theme's favorites to the workspace.
     */
    @Test
    public void zipThemeFavoritesLayTheHomeScreenOut() throws Exception {
        HomeTestSupport.firstRun();
        ActivityController<Launcher> home = HomeTestSupport.startHome();
        File dir = themeDir("my_layout");
        write(new File(dir, "theme_config.xml"), "<resources>"
                + "<integer name=\"spanX\">4</integer><integer name=\"spanY\">5</integer>"
                + "<fraction name=\"icon_scale\">100%</fraction></resources>");
        write(new File(dir, "theme_favorites.xml"), "<favorites " + NS + ">"
                + favorite("favorite", HomeTestSupport.CAMERA, 2, 3)
                + "<category launcher:screen=\"0\" launcher:x=\"0\" launcher:y=\"1\" launcher:title=\"Tools\">"
                + favorite("favorite", HomeTestSupport.CALCULATOR, 0, 0)
                + favorite("favorite", HomeTestSupport.CLOCK, 1, 0)
                + "</category></favorites>");
        LauncherPrefs.setCurrentThemeId(context, "my_layout");
        // Pausing then resuming is what triggers the theme change here; no ThemeManager method is
        // called directly.
        home.pause().resume();
        // Lets queued work, the layout rebuild included, finish before the workspace is read.
        HomeTestSupport.idle();

        Launcher launcher = home.get();
        CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
        // getChildAt(2, 3) is the cell at the favorite's launcher:x = 2, y = 3, so positions carry
        // over unchanged into the 4x5 grid.
        assertEquals(HomeTestSupport.CAMERA, ((ItemInfo) page.getChildAt(2, 3).getTag()).componentName);
        // The category at (0, 1) becomes a folder titled Tools whose contents keep the order of
        // its favorites.
        FolderInfo folder = (FolderInfo) page.getChildAt(0, 1).getTag();
        assertEquals("Tools", folder.title);
        assertEquals(HomeTestSupport.CALCULATOR, folder.contents.get(0).componentName);
        assertEquals(HomeTestSupport.CLOCK, folder.contents.get(1).componentName);
        // the theme's layout takes the old desktop's place
        assertNull(HomeTestSupport.findItemView(launcher.getWorkspace(), HomeTestSupport.SETTINGS));
    }

    /**
     * Theme values for APK themes, compiled by aapt under res/values with the same names used in
     * theme_config.xml. The plugin test replaces ">3<" with ">6<", which changes only spanX, the
     * one value written as exactly 3.
     */
    private static final String THEME_VALUES = "<resources>"
            + "<integer name=\"spanX\">3</integer><integer name=\"spanY\">4</integer>"
            + "<integer name=\"dock_num\">4</integer><integer name=\"dock_allapp_pos\">2</integer>"
            + "<dimen name=\"font_size\">12sp</dimen><color name=\"font_color\">#FF112233</color>"
            + "<bool name=\"dock_show\">false</bool><fraction name=\"icon_scale\">90%</fraction>"
            + "</resources>";

    @Test
    public void apkAndPluginThemesAreApplied() throws Exception {
        // The PNG entries become 16x16 images of the given colour; assets/info.json supplies the
        // name that getThemeName returns.
        install(context, apk(tmp.getRoot(), "app.theme.blue", "",
                "res/values/v.xml", THEME_VALUES,
                "res/xml/theme_favorites.xml", "<favorites xmlns:launcher=\"http://example.org/l\">"
                        + "<favorite launcher:screen=\"0\" launcher:x=\"2\" launcher:y=\"1\""
                        + " launcher:component=\"com.example.app/.Main\"/></favorites>",
                "res/drawable/wallpaper.png", "#FF0000",
                "res/drawable/preview.png", "#00FF00",
                "res/drawable/iconback.png", "#0000FF",
                "assets/info.json", "{\"name\":\"Blue\",\"author\":\"a\",\"size\":\"1M\",\"version\":\"2\"}"));

        ITheme theme = apply("app.theme.blue");
        assertEquals(3, theme.getSpanX());
        assertEquals(4, theme.getSpanY());
        assertEquals(0xFF112233, theme.getFontColor());
        assertEquals(px(TypedValue.COMPLEX_UNIT_SP, 12), theme.getFontSize());
        assertFalse(theme.isDockShow());
        assertEquals(0.9f, theme.getIconScale(), 0.001f);
        assertEquals("com.example.app/.Main", theme.getIconItems().get(0).intent);
        assertEquals("Blue", theme.getThemeName());
        // Preview paths are package:type/name resource references inside the theme package, not
        // file paths.
        assertEquals(Arrays.asList("app.theme.blue:drawable/preview"), theme.getPreviewPaths());
        assertNotNull(BitmapFactory.decodeStream(theme.loadWallpaper()));
        assertNotNull(theme.loadItemDrawable("iconback", true));

        // the same theme as a plugin file, not installed: found when the theme manager starts
        File plugin = apk(tmp.newFolder(), "app.theme.plug", "",
                "res/values/v.xml", THEME_VALUES.replace(">3<", ">6<"),
                "assets/info.json", "{\"name\":\"Plug\",\"author\":\"a\",\"size\":\"1M\",\"version\":\"1\"}");
        java.nio.file.Files.copy(plugin.toPath(),
                new File(FileCacheUtils.getThemeDir(), "app.theme.plug.apk").toPath());
        // Resetting again makes the next getIns build a new manager, which finds the plugin file
        // copied just above.
        ThemeTestFiles.resetSingletons();
        theme = apply("app.theme.plug");
        assertEquals(6, theme.getSpanX());
        // The font colour is unchanged at 0xFF112233, since the replace altered only spanX.
        assertEquals(0xFF112233, theme.getFontColor());
        assertEquals("Plug", theme.getThemeName());
    }

    @Test
    public void apkAndPluginThemeWallpapersAreSetOnApply() throws Exception {
        install(context, apk(tmp.getRoot(), "app.theme.sea", "", "res/drawable/wallpaper.png", "#2255AA"));
        File plugin = apk(tmp.newFolder(), "app.theme.plug", "", "res/drawable/wallpaper.png", "#AA5522");
        java.nio.file.Files.copy(plugin.toPath(),
                new File(FileCacheUtils.getThemeDir(), "app.theme.plug.apk").toPath());
        // Creates the remote service in-process and wraps its binder with the stub, so it is
        // called exactly as an outside client would call it.
        RemoteLauncher remote = RemoteLauncher.Stub.asInterface(Robolectric.buildService(
                LauncherRemoteService.class).create().get().onBind(new Intent()));
        WallpaperManager wm = WallpaperManager.getInstance(context);
        // the store's Apply: the remote service has the wallpaper service read the theme's
        // wallpaper (a stream of its resources)
        for (String[] theme : new String[][]{{"app.theme.sea", "#2255AA"}, {"app.theme.plug", "#AA5522"}}) {
            remote.launchApp(theme[0]);
            // The remote call's visible effect is a started WallPaperService intent; the test
            // takes it and checks that it carries the theme id.
            Intent wall = HomeTestSupport.nextStartedService(WallPaperService.class);
            assertEquals(theme[0], wall.getStringExtra(WallPaperService.THEME_NAME));
            // Robolectric does not run started services by itself, so the intent service is built
            // and handleIntent is called to do the wallpaper work synchronously.
            Robolectric.buildIntentService(WallPaperService.class, wall).create().handleIntent();
            Bitmap set = shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM);
            assertNotNull(theme[0], set);
            // The centre pixel of the set wallpaper must equal the theme's own colour, which shows
            // each theme's drawable was used.
            assertEquals(theme[0], Color.parseColor(theme[1]), set.getPixel(set.getWidth() / 2, set.getHeight() / 2));
        }
    }

    @Test
    public void iconPackIsApplied() throws Exception {
        PackageManager pm = context.getPackageManager();
        // appfilter.xml lists two icon backs, a mask, scale 0.5 and one item mapping
        // com.example.app/.Main to its own drawable; com.example.other has no item.
        install(context, apk(tmp.getRoot(), "com.example.iconpack",
                "<activity android:name=\".Main\"/>",
                "res/xml/appfilter.xml", "<resources>"
                        + "<iconback img1=\"iconback1\" img2=\"iconback2\"/>"
                        + "<iconmask img1=\"mask\"/>"
                        + "<scale factor=\"0.5\"/>"
                        + "<item component=\"ComponentInfo{com.example.app/com.example.app.Main}\" drawable=\"app_icon\"/>"
                        + "</resources>",
                "res/drawable/iconback1.png", "#0000FF",
                "res/drawable/iconback2.png", "#0000FF",
                "res/drawable/app_icon.png", "#FF00FF",
                "res/drawable/mask.png", "#000000"));
        ComponentName matched = new ComponentName("com.example.app", "com.example.app.Main");
        ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
        // Both components get a MAIN/LAUNCHER filter, so the package manager resolves them as
        // launchable activities for IconCache.
        for (ComponentName cn : new ComponentName[]{matched, other}) {
            shadowOf(pm).addActivityIfNotPresent(cn);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(cn, filter);
        }

        // what choosing an icon pack does, then the home screen's reaction
        ThemeManager manager = ThemeManager.getIns(context);
        LauncherPrefs.setCurrentIconRes(context, "com.example.iconpack");
        assertTrue(manager.handleChangeThemeRequest());
        assertTrue(manager.isIconChanged());
        // A one-cell array lets the anonymous handler set the flag; only a message whose what is 3
        // sets it to true.
        final boolean[] loaded = new boolean[1];
        manager.loadIcon(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                loaded[0] = msg.what == 3;
            }
        });
        // Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each time so that
        // messages posted to the handler are delivered.
        for (int i = 0; i < 100 && !loaded[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(loaded[0]);
        // every image of <iconback img1.. imgN>
        assertEquals(new HashSet<String>(Arrays.asList("iconback1", "iconback2")),
                LauncherPrefs.getIconBack(context));
        // The pack's scale factor is stored in the prefs as 0.5.
        assertEquals(0.5f, LauncherPrefs.getIconScale(context), 0f);

        IconCache cache = new IconCache(context);
        Bitmap themed = cache.getIconBitmap(matched, resolve(matched), null);
        Bitmap plain = cache.getIconBitmap(other, resolve(other), null);
        int mid = themed.getWidth() / 2;
        // the pack's own icon for the matched app; the other app's icon cut away by the pack's
        // (opaque) mask, over the pack's icon back
        assertEquals(0xFFFF00FF, themed.getPixel(mid, mid));
        // For the matched app, the pack's own drawable fills the icon to its edges, so even the
        // corner pixel is magenta.
        assertEquals(0xFFFF00FF, themed.getPixel(1, 1));
        assertEquals(BLUE, plain.getPixel(mid, mid));
        assertEquals(BLUE, plain.getPixel(1, 1));
    }

    /**
     * An explicit-component intent, so resolveActivity returns the activity registered for cn
     * above.
     */
    private ResolveInfo resolve(ComponentName cn) {
        return context.getPackageManager().resolveActivity(new Intent().setComponent(cn), 0);
    }

    @Test
    public void themeZipWhoseContentsFailToUnpackIsReportedAsFailed() throws Exception {
        // The entry is STORED, not deflated, so its bytes sit verbatim in the archive and can be
        // found by text. STORED entries need size and CRC set before putNextEntry.
        byte[] data = "<resources/>".getBytes("UTF-8");
        CRC32 crc = new CRC32();
        crc.update(data);
        ZipEntry entry = new ZipEntry("theme_config.xml");
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        entry.setCrc(crc.getValue());
        File zip = tmp.newFile("theme.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(entry);
            out.write(data);
        }
        // one stored byte changed: the listing reads fine, the contents fail their CRC
        byte[] bytes = Files.readAllBytes(zip.toPath());
        // ISO-8859-1 maps each byte to exactly one char, so indexOf gives the byte offset of the
        // stored data.
        bytes[new String(bytes, "ISO-8859-1").indexOf("<resources/>")] = 'X';
        Files.write(zip.toPath(), bytes);

        // -1 means no callback has arrived yet; either listener method replaces it.
        final int[] outcome = {-1};
        ZipDownloader downloader = new ZipDownloader();
        downloader.setDownloadListener(new ZipDownloader.DownloadListener() {
            public void onDownloadDone() {
                outcome[0] = ZipDownloader.ERROR_OK;
            }

            public void onDownloadFail(int err) {
                outcome[0] = err;
            }
        });
        // the archive is already there, so only the unzip runs
        downloader.requestZip("http://unused/theme.zip", zip.getPath(), tmp.newFolder("unzipped").getPath() + "/");
        ThemeTestFiles.idleUntil(() -> outcome[0] != -1);
        // The unpack failure arrives through onDownloadFail as ERROR_SDCARD rather than as
        // ERROR_OK from onDownloadDone.
        assertEquals(ZipDownloader.ERROR_SDCARD, outcome[0]);
    }
}
