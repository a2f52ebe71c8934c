/*
 * Robolectric tests for adding widgets to the home workspace, with placements read back from the
 * favorites content provider. The first test registers a fake resizable provider and walks the
 * home menu into WidgetAdder. It plays the system picker's part by binding the id and returning
 * it, then passes the adder's result to the launcher. It then checks the placement, widens the
 * widget through the resize frame's right edge and deletes it by dropping it on the delete target.
 * The second test writes a DIY widget row before the launcher starts and expects it to load as a
 * DiyWidgetHostView on page 1.
 */
package app.selravio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.selravio.launcher.datamode.LauncherModel;
import app.selravio.launcher.screen.AppWidgetResizeFrame;
import app.selravio.launcher.screen.CellLayout;
import app.selravio.launcher.screen.DragLayer;
import app.selravio.launcher.view.DiyWidgetHostView;
import unnamed.AppWidgetInfo;
import unnamed.DiyWidgetInfo;
import unnamed.LauncherContract;

/** An app widget picked, bound, shown and resized; a DIY widget hosted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetAdderTest {

    /**
     * Returns itemType, spanX and spanY for one favorites row, in that order; the row with that id
     * must exist.
     */
    private static int[] spans(long id) {
        Cursor c = HomeTestSupport.app().getContentResolver().query(LauncherContract.Favorites.favoritesUri,
                new String[]{"itemType", "spanX", "spanY"}, "_id=?", new String[]{String.valueOf(id)}, null);
        c.moveToFirst();
        int[] r = {c.getInt(0), c.getInt(1), c.getInt(2)};
        c.close();
        return r;
    }

    @Test
    public void pickedWidgetIsBoundShownAndResizable() throws Exception {
        HomeTestSupport.firstRun();
        AppWidgetManager manager = AppWidgetManager.getInstance(HomeTestSupport.app());
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName("com.example.clockwidget", "com.example.clockwidget.Provider");
        // minWidth 100 and minHeight 60 with RESIZE_BOTH give a provider whose widget the resize
        // frame is allowed to widen.
        provider.minWidth = 100;
        provider.minHeight = 60;
        provider.resizeMode = AppWidgetProviderInfo.RESIZE_BOTH;
        shadowOf(manager).addInstalledProvider(provider);
        Launcher launcher = HomeTestSupport.startHome().get();
        HomeTestSupport.dismissTip(launcher);
        launcher.getWorkspace().setCurrentPage(1);

        // Home menu, Add, the widget choice.
        launcher.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        launcher.findViewById(R.id.menu_add_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        Intent adderIntent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(WidgetAdder.class.getName(), adderIntent.getComponent().getClassName());
        WidgetAdder adder = Robolectric.buildActivity(WidgetAdder.class, adderIntent).setup().get();
        Intent pick = shadowOf(adder).getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
        // The picker intent carries the widget id the adder allocated; the test reuses it for the
        // bind and for the returned result.
        int id = pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // The system picker, allowed to bind, binds the chosen provider to the id it was given.
        shadowOf(manager).setAllowedToBindAppWidgets(true);
        assertTrue(manager.bindAppWidgetIdIfAllowed(id, provider.provider));
        shadowOf(adder).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // After a successful pick the adder finishes at once with RESULT_OK. Its result intent is
        // passed on next as the launcher's reply to adderIntent.
        assertTrue(adder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(adder).getResultCode());

        shadowOf(launcher).receiveResult(adderIntent, Activity.RESULT_OK, shadowOf(adder).getResultIntent());
        // 800 ms of main-looper time lets the launcher's posted placement work run before the
        // model is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        AppWidgetInfo widget = null;
        // Scans every app widget in the model for the bound id. The last match wins, and no match
        // leaves widget null, which fails the assertion.
        for (AppWidgetInfo w : unnamed.AppCore.getModel().getAppWidgets()) {
            if (w.appWidgetId == id) {
                widget = w;
            }
        }
        assertNotNull(widget);
        AppWidgetHostView view = widget.hostView;
        // A CellLayout as the host view's grandparent shows that the widget sits on a workspace
        // page.
        assertTrue(view.getParent().getParent() instanceof CellLayout);
        // Index 0 of spans() is itemType, and 4 is the value expected for an app widget row.
        assertEquals(4, spans(widget.id)[0]);
        int spanX = widget.spanX;

        // Dropped again after a long press, the widget gets a resize frame; its right edge pulled
        // one cell wider widens it.
        DragLayer dragLayer = launcher.getDragLayer();
        CellLayout layout = (CellLayout) view.getParent().getParent();
        HomeTestSupport.longPressAndDrag(dragLayer, view, HomeTestSupport.viewCenter(dragLayer, view));
        AppWidgetResizeFrame frame = dragLayer.getResizeFrame();
        assertNotNull(frame);
        // The touch point is 2 px inside the frame's right edge at mid height, taken in drag layer
        // coordinates from the frame's translation, so the down event lands on the right handle.
        float x = frame.getTranslationX() + frame.getWidth() - 2;
        float y = frame.getTranslationY() + frame.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving exactly one cell width to the right asks for one more column; the up event uses
        // the same point.
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + layout.getCellWidth(), y, 0));
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + layout.getCellWidth(), y, 0));
        // Both the in-memory item and the stored spanX (spans index 1) must have grown by one.
        assertEquals(spanX + 1, widget.spanX);
        assertEquals(spanX + 1, spans(widget.id)[1]);

        // Dropped on Delete, it leaves the desk and the db.
        HomeTestSupport.longPressAndDrag(dragLayer, view, launcher.findViewById(R.id.delete_target_text));
        // After the drop the view has no parent, and the query by id must find no row.
        assertNull(view.getParent());
        Cursor c = HomeTestSupport.app().getContentResolver().query(LauncherContract.Favorites.favoritesUri,
                null, "_id=?", new String[]{String.valueOf(widget.id)}, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void diyWidgetIsHostedOnTheDesk() throws Exception {
        HomeTestSupport.firstRun();
        DiyWidgetInfo diy = new DiyWidgetInfo("app.selravio.launcher.widgetdiy.provider.WidgetProvider");
        diy.spanX = 2;
        // The row is written before startHome, so the widget must come from the database load;
        // with the arguments -100, 1, 0, 2 the test expects it on workspace page 1.
        LauncherModel.addItemToDatabase(HomeTestSupport.app(), diy, -100, 1, 0, 2);
        Launcher launcher = HomeTestSupport.startHome().get();
        View host = null;
        // DIY widgets are looked up in the model's other-widget list rather than getAppWidgets,
        // matched by the id the insert assigned.
        for (unnamed.ItemInfo item : unnamed.AppCore.getModel().getOtherWidgets()) {
            if (item.id == diy.id) {
                host = item.getView();
            }
        }
        assertTrue(host instanceof DiyWidgetHostView);
        // The host's tag must be the ItemInfo with the inserted id.
        assertEquals(((unnamed.ItemInfo) host.getTag()).id, diy.id);
        assertEquals(launcher.getWorkspace().getChildAt(1), host.getParent().getParent());
    }
}
