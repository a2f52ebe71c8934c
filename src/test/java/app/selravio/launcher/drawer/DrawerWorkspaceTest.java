package app.selravio.launcher.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.selravio.launcher.HomeTestSupport;
import app.selravio.launcher.Launcher;
import app.selravio.launcher.R;
import app.selravio.launcher.screen.CellLayout;
import app.selravio.launcher.screen.DragLayer;
import app.selravio.launcher.screen.DrawerWorkspace;
import app.selravio.launcher.screen.Workspace;
import app.selravio.launcher.view.DeskDropTargetBar;

/** An app dragged from the drawer's workspace goes to the desk after the hover delay. */
@RunWith(RobolectricTestRunner.class)
public class DrawerWorkspaceTest {

    private static void touch(DragLayer layer, long down, int action, int[] at) {
        MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        layer.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void hoverOverMoveToDeskOpensTheDeskAndTheDropCopiesTheApp() throws Exception {
        Launcher launcher = DrawerTest.startHome(1);
        launcher.onClickAllAppsButton(null);
        HomeTestSupport.idle();
        DragLayer layer = launcher.getDragLayer();
        DrawerWorkspace pages = (DrawerWorkspace) launcher.findViewById(R.id.drawer_workspace);
        View clock = DrawerTest.viewsWithText(pages, "Clock").get(0);
        Workspace desk = launcher.getDeskController();
        int onDeskBefore = DrawerTest.viewsWithText(desk, "Clock").size();

        // press on the app; the long press starts the drag and the "move to desk" bar comes up
        HomeTestSupport.enterTouchMode(clock);
        long down = SystemClock.uptimeMillis();
        touch(layer, down, MotionEvent.ACTION_DOWN, HomeTestSupport.viewCenter(layer, clock));
        clock.performLongClick();
        DeskDropTargetBar bar = (DeskDropTargetBar) launcher.findViewById(R.id.desk_target_bar);
        assertTrue(bar.isActive());

        // hover over "Move to desk": after 600 ms the drawer gives way to the desk
        touch(layer, down, MotionEvent.ACTION_MOVE,
                HomeTestSupport.viewCenter(layer, bar.findViewById(R.id.desk_target_text)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(launcher.isAllAppsVisible());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(launcher.isAllAppsVisible());

        // dropped on an empty cell of the desk: a copy lands there and the drawer keeps its icon
        CellLayout page = (CellLayout) desk.getPageAt(desk.getCurrentPage());
        int[] to = HomeTestSupport.cellCenter(layer, page, 0, 1);
        touch(layer, down, MotionEvent.ACTION_MOVE, to);
        touch(layer, down, MotionEvent.ACTION_UP, to);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(bar.isActive());
        assertEquals(onDeskBefore + 1, DrawerTest.viewsWithText(desk, "Clock").size());
        assertEquals(View.VISIBLE, clock.getVisibility());
    }
}
