package app.selravio.launcher.drawer;

import android.content.Context;
import android.util.AttributeSet;

import app.selravio.launcher.page.PagedViewWithDraggableItems;

/**
 * The paged all-apps view of the draggable-items pager, with the two drawer switches the hotseat
 * and the delete target read. In this launcher the paged drawer that is shown is the
 * DrawerWorkspace; both switches stay off.
 */
public class AppsCustomizePagedView extends PagedViewWithDraggableItems {

    /** No drawer: the hotseat keeps no slot for the all-apps button. */
    public static boolean allAppsDisabled = false;

    /** Every app lives on the workspace: dropping an app on delete removes it, never uninstalls. */
    public static boolean allAppsOnWorkspace = false;

    public AppsCustomizePagedView(Context context) {
        super(context);
    }

    public AppsCustomizePagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppsCustomizePagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
