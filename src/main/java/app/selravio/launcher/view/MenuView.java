/*
 * The two menu items and the menu itself share one click listener, set after inflation, so every
 * tap first hides the menu and then acts by view id. The hidden-apps item starts HidenAppsActivity
 * for a result. The layout item flips the stored drawer type between 0 and 1 and passes the new
 * type to the enclosing AllAppsView.
 */
package app.selravio.launcher.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import app.selravio.launcher.Launcher;
import app.selravio.launcher.R;
import app.selravio.launcher.drawer.AllAppsView;
import app.selravio.launcher.drawer.HidenAppsActivity;

import unnamed.LauncherPrefs;

/**
 * The drawer's menu over the drawer: hidden apps, and the switch between the vertical and the
 * paged drawer. An item closes the menu, a tap beside the items too.
 */
public class MenuView extends FrameLayout implements View.OnClickListener {

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must be in the inflated layout, or findViewById returns null and this throws.
        findViewById(R.id.menu_hide_apps_tv).setOnClickListener(this);
        findViewById(R.id.menu_drawer_layout_tv).setOnClickListener(this);
        setOnClickListener(this);
    }

    public void toggleVisibility() {
        // INVISIBLE and GONE both count as hidden, so either one shows the menu.
        if (getVisibility() == VISIBLE) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        setVisibility(VISIBLE);
    }

    public void hideMenu() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        hideMenu();
        int id = v.getId();
        if (id == R.id.menu_hide_apps_tv) {
            // The launcher applies the result (the apps whose hidden state changed).
            Intent intent = new Intent(getContext(), HidenAppsActivity.class);
            ((Activity) getContext()).startActivityForResult(intent, Launcher.REQUEST_HIDE_APPS);
        } else if (id == R.id.menu_drawer_layout_tv) {
            // A stored 0 becomes 1, and any other value becomes 0.
            int type = LauncherPrefs.getDrawerLayoutType(getContext()) == 0 ? 1 : 0;
            LauncherPrefs.setDrawerLayoutType(getContext(), type);
            AllAppsView allApps = findAllAppsView();
            // The preference is saved even when no AllAppsView encloses the menu; only the live
            // drawer update is then skipped.
            if (allApps != null) {
                allApps.setDrawerType(type);
                allApps.refreshState();
            }
        }
    }

    private AllAppsView findAllAppsView() {
        ViewParent parent = getParent();
        // Walks up to the nearest AllAppsView ancestor and ends with null at the root.
        while (parent != null && !(parent instanceof AllAppsView)) {
            parent = parent.getParent();
        }
        return (AllAppsView) parent;
    }
}
