/*
 * Runs the layout editor end to end from the home menu. It opens LayoutEditActivity with the
 * intent the launcher started, moves the grid and icon-size sliders, taps an empty cell and
 * applies, then checks that the resumed home uses the new grid. The editor's first page is a
 * CellLayout whose icons are FakeTextView children, which firstFake finds and the size check
 * measures. The last asserts fix the order in which the desktop's items fill the slots of the
 * theme.
 */
package app.selravio.launcher.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.selravio.launcher.HomeTestSupport;
import app.selravio.launcher.Launcher;
import app.selravio.launcher.R;
import app.selravio.launcher.screen.CellLayout;
import app.selravio.launcher.screen.DragLayer;
import app.selravio.launcher.view.FakeTextView;
import unnamed.FolderInfo;
import unnamed.ItemInfo;
import unnamed.LauncherPrefs;

/** The layout editor changes grid and icon size, places icons and applies a theme. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LayoutEditTest {

    /**
     * Walks the shortcut container, not the cell grid, and returns the first FakeTextView, or null
     * when there is none.
     */
    private static FakeTextView firstFake(CellLayout cell) {
        for (int i = 0; i < cell.getShortcutsAndWidgets().getChildCount(); i++) {
            View v = cell.getShortcutsAndWidgets().getChildAt(i);
            if (v instanceof FakeTextView) {
                return (FakeTextView) v;
            }
        }
        return null;
    }

    @Test
    public void gridAndIconSizeChangeIconsArePlacedAndApplyMakesTheHomeUseIt() throws Exception {
        HomeTestSupport.firstRun();
        ActivityController<Launcher> home = HomeTestSupport.startHome();
        Launcher launcher = home.get();
        launcher.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        launcher.findViewById(R.id.menu_layout_tv).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();

        LayoutEditActivity edit = Robolectric.buildActivity(LayoutEditActivity.class, intent).setup().get();
        // Four seconds of main-looper time let the delayed work queued during setup finish before
        // the workspace is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        CellLayout cell = (CellLayout) ((app.selravio.launcher.screen.Workspace) edit.findViewById(R.id.workspace)).getChildAt(0);
        int columns = cell.getCountX();
        int rows = cell.getCountY();
        FakeTextView fake = firstFake(cell);
        assertTrue(fake != null);

        // A different grid from the slider.
        SeekBar grid = (SeekBar) edit.findViewById(R.id.grid_scale_seekbar).findViewById(R.id.progress_seekbar);
        // Ten steps up, capped at 100. After the delay, the column count or the row count must
        // differ from before.
        grid.setProgress(Math.min(100, grid.getProgress() + 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(cell.getCountX() != columns || cell.getCountY() != rows);
        // Only the new column count is kept, because the home is checked against it after apply.
        columns = cell.getCountX();

        // Smaller icons.
        int before = fake.getCompoundDrawables()[1].getBounds().width();
        SeekBar size = (SeekBar) edit.findViewById(R.id.shortcut_scale_SeekBar).findViewById(R.id.progress_seekbar);
        size.setProgress(0);
        // Index 1 of the compound drawables is the top one, the icon above the label. Setting the
        // size bar to 0 must shrink its width.
        Drawable icon = fake.getCompoundDrawables()[1];
        assertTrue(icon.getBounds().width() < before);

        // A tap on an empty cell places an icon there.
        int[] free = new int[2];
        // findCellForSpan writes the column and row of a free 1x1 cell into free and returns false
        // if there is none.
        assertTrue(cell.findCellForSpan(free, 1, 1));
        DragLayer dragLayer = (DragLayer) edit.findViewById(R.id.drag_layer);
        int[] at = HomeTestSupport.cellCenter(dragLayer, cell, free[0], free[1]);
        // A down and an up 50 ms apart at the cell centre make a tap, and idle then runs what the
        // tap posted.
        long t = SystemClock.uptimeMillis();
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cell.getChildAt(free[0], free[1]) instanceof FakeTextView);

        edit.findViewById(R.id.apply).performClick();
        assertTrue(edit.isFinishing());
        // Apply stores a theme id with the layout_ prefix, and the home reads this id.
        assertTrue(LauncherPrefs.getCurrentThemeId(edit).startsWith("layout_"));

        // Pausing and resuming the home makes it take up the applied theme before its pages are
        // read.
        home.pause().resume();
        HomeTestSupport.idle();
        CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
        assertEquals(columns, page.getCountX());
        assertNotEquals(0, launcher.getWorkspace().getPageCount());
        // The desktop's items, page by page and row by row, stand in the theme's slots in that
        // order: the folder keeps its slot and its apps, the next page's Gallery takes the new one.
        assertEquals(HomeTestSupport.CAMERA, ((ItemInfo) page.getChildAt(1, 0).getTag()).componentName);
        FolderInfo folder = (FolderInfo) page.getChildAt(3, 0).getTag();
        assertEquals(HomeTestSupport.CALCULATOR, folder.contents.get(0).componentName);
        assertEquals(HomeTestSupport.CLOCK, folder.contents.get(1).componentName);
        // free still holds the cell tapped in the editor, so the slot added there is the one
        // Gallery must fill.
        assertEquals(HomeTestSupport.GALLERY, ((ItemInfo) page.getChildAt(free[0], free[1]).getTag()).componentName);
    }
}
