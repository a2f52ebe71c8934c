/*
 * Drop target that never takes a drop: when the dropped item carries an app component, it opens
 * that app's details screen and then declines. onDragStart decides for each drag whether the
 * target shows, hiding its whole container for drags from the drawer views unless a folder comes
 * from DrawerWorkspace. While a drag hovers, a cross-fading TransitionDrawable and a hover text
 * color mark it, and leaving restores the normal look saved at inflation.
 */
package app.selravio.launcher.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.selravio.launcher.R;
import app.selravio.launcher.drawer.AppsCustomizePagedView;
import app.selravio.launcher.drawer.DrawerAppsView;
import app.selravio.launcher.screen.DrawerWorkspace;

import unnamed.AppCore;
import unnamed.AppInfo2;
import unnamed.ComponentItemInfo;
import unnamed.DragSource;
import unnamed.DropTargetListener.DragObject;
import unnamed.FolderInfo;

public class InfoDropTarget extends ButtonDropTarget {

    private ColorStateList textColors;
    private TransitionDrawable transitionDrawable;

    public InfoDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Get the hover color
        textColors = getTextColors();
        hoverColor = getResources().getColor(R.color.info_target_hover_tint);
        // The cast needs the current drawable to be a TransitionDrawable; with no drawable, hover
        // feedback falls to the text color alone.
        transitionDrawable = (TransitionDrawable) getCurrentDrawable();
        if(transitionDrawable != null) {
            transitionDrawable.setCrossFadeEnabled(true);
        }
        // In landscape on a screen that is not large the label is cleared, leaving only the
        // drawable.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !AppCore.getInstance().isLargeScreen()) {
            setText("");
        }
    }

    private boolean isDrawerSource(final DragSource dragFrom) {
        return dragFrom instanceof DrawerAppsView || dragFrom instanceof DrawerWorkspace
                || dragFrom instanceof AppsCustomizePagedView;
    }

    /**
     * Example: a FolderInfo dragged from DrawerWorkspace matches, so the target shows; an AppInfo2
     * dragged from DrawerAppsView is a drawer source that does not match, so the target and its
     * container are hidden.
     */
    private boolean isWorkspaceItem(final DragSource dragFrom, final Object dragInfo) {
        return dragFrom instanceof DrawerWorkspace && dragInfo instanceof FolderInfo;
    }

    @Override
    public boolean willAcceptDrop(DragObject d) {
        ComponentName componentName = null;

        if (d.dragInfo instanceof AppInfo2) {
            AppInfo2 appInfo2 = (AppInfo2) d.dragInfo;
            componentName = appInfo2.intent.getComponent();
        } else if (d.dragInfo instanceof ComponentItemInfo) {
            ComponentItemInfo cinfo = (ComponentItemInfo) d.dragInfo;
            componentName = cinfo.component;
        }

        // Showing details is a side effect of this check; any other dragInfo type shows nothing.
        if (componentName != null)
            launcher.showAppDetails(componentName);

        d.deferDragViewCleanup = false;
        // Returning false in every case means the drop is never accepted, and the drag view's
        // cleanup is not deferred.
        return false;
    }

    @Override
    public void onDragStart(DragSource dragSource, Object dragInfo, int dndType) {
        boolean isVisible = true;

        // If we are dragging from the drawer, then we disable the info target
        if (isDrawerSource(dragSource) && !isWorkspaceItem(dragSource, dragInfo)) {
            isVisible = false;
        }

        acceptsDrop = isVisible;

        // Each drag starts from the normal look, even if the previous one ended while hovering.
        if(transitionDrawable != null){
            transitionDrawable.resetTransition();
        }
        setTextColor(textColors);
        if(isVisible){
            ((ViewGroup) getParent()).setVisibility(View.VISIBLE);
        }else{
            //if InfoDropTarget not visible, set container visibility to gone.
            ((ViewGroup) getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDragEnd() {
        super.onDragEnd();
        // Cleared after the base class's cleanup, so the next onDragStart must set it again.
        acceptsDrop = false;
    }

    @Override
    public void onDragEnter(DragObject d) {
        super.onDragEnter(d);
        if(transitionDrawable != null) {
            transitionDrawable.startTransition(transitionDuration);
        }
        setTextColor(hoverColor);
    }

    @Override
    public void onDragExit(DragObject d) {
        super.onDragExit(d);
        // A drag that completes over the target keeps the hover look; only leaving without a drop
        // restores it.
        if(!d.dragComplete) {
            if(transitionDrawable != null) {
                transitionDrawable.resetTransition();
            }
            setTextColor(textColors);
        }
    }
}
