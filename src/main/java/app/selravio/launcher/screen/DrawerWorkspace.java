package app.selravio.launcher.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.selravio.launcher.Launcher;

import java.util.List;

import unnamed.AppCore;
import unnamed.AppInfo2;
import unnamed.DeviceProfile;
import unnamed.DragController;

/**
 * The paged drawer: the drawer's apps on pages of the drawer grid, each at the screen and cell the
 * drawers table gives it. A long press drags an app out; it goes to the desk as a copy (its icon
 * stays here) or to a drop target such as uninstall.
 */
public class DrawerWorkspace extends Workspace implements View.OnLongClickListener {

    public DrawerWorkspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setup(DragController controller) {
        super.setup(controller);
        setOnLongClickListener(this);
    }

    @Override
    public CellLayout addScreen(long screenId) {
        CellLayout page = super.addScreen(screenId);
        DeviceProfile profile = AppCore.getInstance().getDeviceProfile();
        if (profile != null) {
            page.setGridSize(profile.appsColumns, profile.appsRows);
        }
        return page;
    }

    /**
     * Shows the apps on their pages, the pages in screen order; the current page is kept.
     */
    public void bindApps(Launcher launcher, List<AppInfo2> apps) {
        int page = getCurrentPage();
        removeAllScreens();
        long maxScreen = -1;
        for (AppInfo2 app : apps) {
            maxScreen = Math.max(maxScreen, app.screenId);
        }
        for (long screen = 0; screen <= maxScreen; screen++) {
            addScreen(screen);
        }
        for (AppInfo2 app : apps) {
            if (app.screenId < 0) {
                continue;
            }
            addInScreen(launcher.createShortcut(app), app.container, app.screenId, app.cellX, app.cellY, 1, 1);
        }
        setCurrentPage(Math.max(0, Math.min(page, getPageCount() - 1)));
        requestLayout();
    }

    @Override
    public boolean onLongClick(View v) {
        if (v instanceof CellLayout || v.getParent() == null
                || !(v.getParent().getParent() instanceof CellLayout)) {
            return false;
        }
        CellLayout.CellInfo cellInfo = (CellLayout.CellInfo) ((View) v.getParent().getParent()).getTag();
        if (cellInfo != null && cellInfo.cell != null && allowLongPress()) {
            startDrag(cellInfo);
        }
        return true;
    }

    /**
     * A drop on the desk took a copy, so the icon shows here again; other targets act as on the
     * desk (an uninstall keeps the icon hidden until onUninstallDone).
     */
    @Override
    public void onDropCompleted(View target, DragObject d, boolean isFlingToDelete, boolean success) {
        super.onDropCompleted(target, d, isFlingToDelete, success && !(target instanceof Workspace));
    }
}
