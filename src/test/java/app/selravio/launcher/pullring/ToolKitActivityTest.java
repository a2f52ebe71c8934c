/*
 * Tests the pull-ring toolkit. The launcher's floating button opens ToolKitActivity, whose ring
 * fills with albums from a stub server and whose grid of cells starts themes, a game page and
 * installed apps. An add cell opens a picker whose choice is saved in CommonPrefs and shapes the
 * grid the next time the activity opens. The DIY screen saves a chosen server icon, and a
 * destroyed toolkit leaves no listener on the PullRingDataManager. setUp gives each test a server,
 * which tearDown stops again, and a launcher entry for the com.android.camera package.
 */
package app.selravio.launcher.pullring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ViewAnimator;

import app.selravio.launcher.HomeTestSupport;
import app.selravio.launcher.Launcher;
import app.selravio.launcher.R;
import app.selravio.launcher.WebActivity;
import app.selravio.launcher.pullring.view.PointImageView;
import app.selravio.launcher.pullring.view.PullRingView;
import app.selravio.launcher.theme.StoreTests;
import app.selravio.launcher.widgetdiy.ThemesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import stubserver.StubServer;
import unnamed.CommonPrefs;
import unnamed.FloatingToolkitButton;
import unnamed.PullRingDataManager;
import unnamed.PullRingTests;

/** The pull-ring toolkit, from the launcher's floating button. */
@RunWith(RobolectricTestRunner.class)
public class ToolKitActivityTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PullRingTests.resetSingletons();
        // The camera package installed here is what the fourth cell launches in
        // launcherButtonOpensToolkit.
        PullRingTests.installLauncherApp(app, "com.android.camera");
        server = StoreTests.startServer(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherButtonOpensToolkit() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertTrue("the launcher attaches the button", FloatingToolkitButton.getInstance().isShowing());
        // The button is the overlay window whose root holds a PointImageView as its first child;
        // with no break, the last such view is kept.
        View button = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(launcher.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof ViewGroup && ((ViewGroup) v).getChildAt(0) instanceof PointImageView) {
                button = v;
            }
        }
        assertNotNull(button);
        button.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ToolKitActivity.class.getName(), open.getComponent().getClassName());

        final ToolKitActivity kit = Robolectric.buildActivity(ToolKitActivity.class, open).setup().get();
        final PullRingView ring = (PullRingView) kit.findViewById(R.id.pull_ring_view);
        // Albums load asynchronously and the ring turns visible once they have come, so the wait
        // polls for that.
        PullRingTests.waitUntil("albums from the server", () -> ring.getVisibility() == View.VISIBLE);
        assertEquals("the server's two albums", 2, ring.getAdapter().getCount());

        // ten cells: the launcher's themes screen, game, RAM boost, camera, add; the rest stay empty
        GridView grid = (GridView) kit.findViewById(R.id.grd_content);
        ListAdapter cells = grid.getAdapter();
        assertEquals(10, cells.getCount());
        // Cell 5 lies past the five filled cells, so it is built invisible.
        assertEquals(View.INVISIBLE, cells.getView(5, null, grid).getVisibility());
        // Each getView call with no view to reuse inflates a new cell, whose click handler is
        // tested directly.
        cells.getView(0, null, grid).performClick();
        assertEquals(ThemesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        cells.getView(1, null, grid).performClick();
        Intent game = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("http://games.portals.example/", game.getDataString());
        cells.getView(3, null, grid).performClick();
        assertEquals("com.android.camera", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    /** The add cell opens the picker of the drawer's apps; its choice replaces the cells and is saved. */
    @Test
    public void pickerChoiceIsSaved() throws Exception {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        HomeTestSupport.installApp(notes, "Notes");
        HomeTestSupport.startHome();
        ToolKitActivity kit = Robolectric.buildActivity(ToolKitActivity.class).setup().get();
        // untick the RAM boost entry, tick the notes app, then OK
        String ram = app.getString(R.string.ram_boost);
        // The RAM boost row starts ticked, so tapping it unticks it, while tapping Notes ticks the
        // new app.
        pick(kit, ram, "Notes");
        Set<String> saved = CommonPrefs.getToolKitActionIconList(app);
        assertFalse(saved.contains(app.getString(R.string.ram_boost)));
        // Apps are saved as the URI of their launch intent with the main action, launcher category
        // and these flags, while built-in entries are saved by their label.
        assertTrue(saved.contains(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(notes)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).toUri(0)));
        assertTrue(saved.contains(app.getString(R.string.game_label)));
        assertTrue(saved.contains(app.getString(R.string.toolkit_action_icon_add)));

        // RAM boost ticked again; the toolkit opens anew with the saved entries in their order
        pick(kit, ram);
        kit = Robolectric.buildActivity(ToolKitActivity.class).setup().get();
        // Only the first four labels are compared, though the grid has more cells.
        assertEquals(Arrays.asList(app.getString(R.string.game_label), ram, "Notes",
                app.getString(R.string.toolkit_action_icon_add)), cellLabels(kit).subList(0, 4));
    }

    /**
     * Returns the label of each cell in adapter order, reading txt_ramboost when that view is
     * visible and txt_app otherwise, since one cell shows its label in the RAM boost view.
     */
    private static List<String> cellLabels(ToolKitActivity kit) {
        GridView grid = (GridView) kit.findViewById(R.id.grd_content);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            View ram = cell.findViewById(R.id.txt_ramboost);
            View text = ram.getVisibility() == View.VISIBLE ? ram : cell.findViewById(R.id.txt_app);
            labels.add(((android.widget.TextView) text).getText().toString());
        }
        return labels;
    }

    /** Opens the picker from the add cell, taps the rows of the given labels and confirms. */
    private void pick(ToolKitActivity kit, String... labels) {
        GridView grid = (GridView) kit.findViewById(R.id.grd_content);
        // Finds the add cell by its label, so the picker opens wherever that cell currently sits.
        grid.getAdapter().getView(cellLabels(kit).indexOf(app.getString(R.string.toolkit_action_icon_add)), null, grid).performClick();
        ViewAnimator switcher = (ViewAnimator) kit.findViewById(R.id.lyt_content);
        // The add cell switches lyt_content to child 1, the app picker.
        assertEquals(1, switcher.getDisplayedChild());
        GridView apps = (GridView) kit.findViewById(R.id.grid_apps);
        ListAdapter rows = apps.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, apps);
            View icon = row.findViewById(R.id.folder_add_icon);
            // Each row's folder_add_icon view is a TextView holding the row's label; a click on it
            // toggles the row.
            if (Arrays.asList(labels).contains(String.valueOf(((android.widget.TextView) icon).getText()))) {
                icon.performClick();
            }
        }
        // OK is called directly with a null view and must return the switcher to the grid at child
        // 0.
        kit.onClickOk(null);
        assertEquals(0, switcher.getDisplayedChild());
    }

    /** The DIY screen lists the server's icons; OK saves the choice for the button. */
    @Test
    public void diyIconIsSaved() throws Exception {
        Robolectric.buildActivity(Launcher.class).setup();
        DiyPointImageActivity diy = Robolectric.buildActivity(DiyPointImageActivity.class).setup().get();
        final GridView icons = (GridView) diy.findViewById(R.id.grd_icon);
        // The icon list loads from the server; the wait ends when all four icons have arrived.
        PullRingTests.waitUntil("icons from the server", () -> icons.getAdapter().getCount() == 4);
        String chosen = (String) icons.getAdapter().getItem(2);
        // Selects the third icon by position and id 2; OK then stores its path in CommonPrefs and
        // finishes the screen.
        icons.performItemClick(icons.getAdapter().getView(2, null, icons), 2, 2);
        diy.findViewById(R.id.img_ok).performClick();
        assertEquals(chosen, CommonPrefs.getToolKitImagePath(app));
        assertTrue(diy.isFinishing());
    }

    /** A closed toolkit leaves no view with the shared ring data. */
    @Test
    public void closedToolkitIsLetGo() throws Exception {
        HomeTestSupport.startHome();
        // Runs the full lifecycle through destroy, after which the data manager's private
        // listeners list must be empty.
        Robolectric.buildActivity(ToolKitActivity.class).setup().pause().stop().destroy();
        List<?> listeners = ReflectionHelpers.getField(PullRingDataManager.getInstance(app), "listeners");
        assertTrue(listeners.isEmpty());
    }
}
