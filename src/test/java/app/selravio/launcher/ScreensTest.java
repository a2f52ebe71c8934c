/*
 * Starts the launcher's smaller activities with the intents their callers build and checks what
 * each one shows and starts. Setup clears the ServiceConnector and CategoryManager singletons and
 * binds the remote service through LauncherRemoteServiceTest.bind, so screens that talk to it find
 * a bound service. The tests cover the guide, the web screen and its script bridge, the fragment
 * wrapper, the test screen with its dialogs and category query, and DialogUtils in its
 * widget-settings and pushed-message modes.
 */
package app.selravio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import app.selravio.launcher.theme.service.ServiceConnector;
import app.selravio.launcher.utils.DialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import unnamed.CategoryManager;
import unnamed.CustomDialog;
import unnamed.LauncherPrefs;

/** The small screens, each started with the intent its callers send. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both singletons are reset so that they are rebuilt for this test's application.
        ReflectionHelpers.setStaticField(ServiceConnector.class, "sSelf", null);
        ReflectionHelpers.setStaticField(CategoryManager.class, "instance", null);
        // The returned proxy is not kept, because only the binding has to exist.
        LauncherRemoteServiceTest.bind(app);
    }

    @Test
    public void guideBindsTheServiceAndLaunchesTheLauncherTheme() {
        // diy_old is set first, so the check below shows that the start button replaced it with
        // the launcher's own package.
        LauncherPrefs.setCurrentThemeId(app, "diy_old");
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Runs the guide's queued startup work before the button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.btn_start).performClick();
        assertEquals("app.selravio.launcher", LauncherPrefs.getCurrentThemeId(app));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void webScreenLoadsItsPageAndAppliesThemesFromThePage() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        // With no data in the intent, the web screen loads its built-in start page.
        WebView view = web.findViewById(R.id.web_content);
        assertEquals("http://theme.do/v1/index.html", shadowOf(view).getLastLoadedUrl());

        // A data URI in the intent replaces the start page.
        Intent page = new Intent(app, WebActivity.class).setData(Uri.parse("http://theme.example/list.html"));
        web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        view = web.findViewById(R.id.web_content);
        assertEquals("http://theme.example/list.html", shadowOf(view).getLastLoadedUrl());

        // The bridge registered under the name kuba is the object that page scripts call.
        WebActivity.JavascriptInterface kuba = (WebActivity.JavascriptInterface) shadowOf(view).getJavascriptInterface("kuba");
        // applyInstalledTheme refuses a theme package that is not installed, and succeeds once the
        // shadow package manager has it.
        assertFalse(kuba.applyInstalledTheme("app.theme.rain"));
        PackageInfo theme = new PackageInfo();
        theme.packageName = "app.theme.rain";
        shadowOf(app.getPackageManager()).installPackage(theme);
        assertTrue(kuba.isAppInstalled("app.theme.rain"));
        assertTrue(kuba.applyInstalledTheme("app.theme.rain"));
        assertEquals("app.theme.rain", LauncherPrefs.getCurrentThemeId(app));
        // Applying a theme stores it as current and sends the user home through the launcher's
        // MAIN action.
        assertEquals("app.selravio.launcher.action.MAIN", shadowOf(web).getNextStartedActivity().getAction());
    }

    /**
     * A minimal fragment whose arguments the wrapper test reads back.
     */
    public static class ProbeFragment extends Fragment {
        public static ProbeFragment newInstance(Bundle args) {
            ProbeFragment fragment = new ProbeFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Test
    public void fragmentWrapperShowsTheFragmentItIsGiven() {
        Bundle args = new Bundle();
        args.putString("k", "v");
        // The wrapper takes the fragment class, its argument bundle and an optional title from the
        // extras.
        Intent intent = new Intent(app, FragmentWrapperActivity.class).putExtra("title", "Probe")
                .putExtra("class", ProbeFragment.class).putExtra("bundle", args);
        FragmentWrapperActivity wrapper = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
        Fragment shown = wrapper.getSupportFragmentManager().findFragmentById(R.id.lyt_content);
        assertEquals("v", shown.getArguments().getString("k"));
        assertEquals(View.VISIBLE, wrapper.titleLayout.getVisibility());
        assertEquals("Probe", ((TextView) wrapper.findViewById(R.id.txt_title)).getText().toString());

        // A copy of the same intent without the title, delivered as a new intent, hides the title
        // bar.
        Intent untitled = new Intent(intent);
        untitled.removeExtra("title");
        wrapper.onNewIntent(untitled);
        assertEquals(View.GONE, wrapper.titleLayout.getVisibility());
    }

    @Test
    public void testScreenShowsItsDialogsAndCategories() throws Exception {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Button 1 shows a CustomDialog with the fixed send question as its title.
        test.findViewById(R.id.button1).performClick();
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Wanna send this Style to Lumen Studio?",
                ((TextView) dialog.findViewById(R.id.txt_dialog_title)).getText().toString());

        test.findViewById(R.id.button2).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Both a real 300 ms sleep and 300 ms of looper time pass, so the progress text has been
        // filled at least once; the pattern accepts any digit counts.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        String text = ((TextView) progress.findViewById(R.id.txt_message)).getText().toString();
        assertTrue(text, text.matches("共100KB，已上传\\d+KB，\\d+%"));

        // the category database names the launcher's own package; it is kept if already there
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(app.getFilesDir(), "category.db"), null);
        db.execSQL("CREATE TABLE apk (pkg TEXT, cate INTEGER)");
        db.execSQL("INSERT INTO apk VALUES (?, ?)", new Object[] { app.getPackageName(), 5 });
        db.execSQL("INSERT INTO apk VALUES (?, ?)", new Object[] { "com.absent", 2 });
        db.close();
        test.findViewById(R.id.button3).performClick();
        // Only the installed package is listed, so the result names category 5 with the launcher,
        // and com.absent's category 2 does not appear.
        assertEquals("(type:5 pkgs:[app.selravio.launcher]) \n",
                ((TextView) test.findViewById(R.id.test_result_tv)).getText().toString());
    }

    @Test
    public void widgetSettingsDialogOpensTheChosenSettings() {
        // dlgId 1 selects the widget-settings dialog, and hasCalendar and hasWeather decide which
        // entries it lists.
        Intent intent = new Intent(app, DialogUtils.class).putExtra("dlgId", 1)
                .putExtra("hasCalendar", true).putExtra("hasWeather", true);
        DialogUtils activity = Robolectric.buildActivity(DialogUtils.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The list is the first child of the dialog's custom layout.
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(R.id.lyt_dialog_custom)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        // With both entries present, position 1 is weather, which opens the weather settings with
        // theme 3.
        list.performItemClick(null, 1, 1);
        Intent weather = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.selravio.launcher.theme.weather.SettingsActivity.class.getName(),
                weather.getComponent().getClassName());
        assertEquals(3, weather.getIntExtra("theme", 0));
        // The activity finishes after the choice once the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // the first entry is the time settings only when the widget has a calendar
        intent.putExtra("hasCalendar", false);
        activity = Robolectric.buildActivity(DialogUtils.class, intent).setup().get();
        list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lyt_dialog_custom)).getChildAt(0);
        // Without a calendar only the weather entry remains, at position 0.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(weather.getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());
        intent.putExtra("hasCalendar", true).putExtra("hasWeather", false);
        activity = Robolectric.buildActivity(DialogUtils.class, intent).setup().get();
        list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lyt_dialog_custom)).getChildAt(0);
        // Without weather, position 0 is the time entry, which opens the system date settings.
        list.performItemClick(null, 0, 0);
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void pushedMessageDialogOpensTheButtonsLink() {
        // The pushed message is JSON with a title, a message, a positive button carrying text and
        // a link, and a negative button, with no neutral button.
        String json = "{\"title\":\"Hello\",\"message\":\"News\",\"positive\":{\"text\":\"Open\","
                + "\"intent\":\"http://news.example/a\"},\"negative\":{\"text\":\"Later\"}}";
        Intent intent = new Intent(app, DialogUtils.class).putExtra("dlgId", 2).putExtra("umengCustomMessage", json);
        DialogUtils activity = Robolectric.buildActivity(DialogUtils.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Hello", ((TextView) dialog.findViewById(R.id.txt_dialog_title)).getText().toString());
        // The neutral button is hidden because the JSON has no neutral entry.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_dialog_neutral).getVisibility());
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The positive button opens its link as a browsable VIEW intent.
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // broken JSON: no dialog, the screen stays without one
        intent.putExtra("umengCustomMessage", "{oops");
        // The latest dialog is noted first; after a start with unparsable JSON it is still the
        // same object, so no dialog was built.
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(DialogUtils.class, intent).setup();
        assertEquals(before, ShadowDialog.getLatestDialog());
    }
}
