/*
 * Hosts the hidden-apps screens in one container. A password fragment is shown when a hidden-apps
 * password is stored, otherwise the main list, and showAddFragment pushes an add screen on the
 * back stack. hiddenApps is the working set shown by the main fragment, and pendingApps collects
 * every app whose hidden flag may change. Nothing is written back until back is pressed outside
 * edit mode. applyChanges then sets each pending app's flag from membership in hiddenApps and
 * hands the pending list to ItemListHolder with RESULT_OK.
 */
package app.selravio.launcher.drawer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import app.selravio.launcher.R;

import java.util.ArrayList;

import unnamed.AppInfo2;
import unnamed.CommonPrefs;
import unnamed.HiddenAppsFragment;
import unnamed.HidenAppsMainFragment;
import unnamed.HidenPasswordFragment;
import unnamed.ItemListHolder;
import unnamed.InfoListHelper;

public class HidenAppsActivity extends FragmentActivity {

    /**
     * Working set of hidden apps, replaced as a whole by loadApps and onClickOk.
     */
    private ArrayList<AppInfo2> hiddenApps = new ArrayList<AppInfo2>();
    /**
     * Apps touched in this session, kept free of duplicates by equals-based contains checks.
     */
    private ArrayList<AppInfo2> pendingApps = new ArrayList<AppInfo2>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hiden_apps);

        View contentView = findViewById(android.R.id.content);
        if (contentView == null) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Zero animation resources for all four transitions, so fragment changes appear without
        // animation.
        ft.setCustomAnimations(0, 0, 0, 0);

        if (savedInstanceState != null) {
            // Restored fragments come back by themselves; the main one reads getHiddenApps() once
            // its views exist.
            hiddenApps = InfoListHelper.getHiddenItems();
        } else if (hasPassword()) {
            // With a password set, the list is not loaded here. showMainFragment later replaces
            // this fragment and loads it.
            ft.add(R.id.hiden_apps_container, new HidenPasswordFragment(), TAG_FRAG_PASSWORD);
            ft.commit();
        } else {
            ft.add(R.id.hiden_apps_container, new HidenAppsMainFragment(), TAG_FRAG_MAIN);
            ft.commit();
            loadApps();
        }
    }

    private boolean hasPassword() {
        String password = CommonPrefs.getHiddenPassword(this);
        return !TextUtils.isEmpty(password);
    }

    private void loadApps() {
        hiddenApps = InfoListHelper.getHiddenItems();
        refreshMainFragment();
    }

    public void showMainFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so the password fragment is removed. loadApps then runs right
        // after the commit.
        ft.replace(R.id.hiden_apps_container, new HidenAppsMainFragment(), TAG_FRAG_MAIN);
        ft.commit();
        loadApps();
    }

    public void showAddFragment(String password) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Placed on the back stack so that a later super.onBackPressed pops back to the main
        // fragment.
        ft.replace(R.id.hiden_apps_container, HiddenAppsFragment.newInstance(password), TAG_FRAG_ADD);
        ft.addToBackStack((String)null);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the main fragment's edit mode if it is in one. Only a back press that
        // exits nothing applies the changes and moves on.
        boolean exited = false;
        HidenAppsMainFragment frag = (HidenAppsMainFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_MAIN);
        if (frag != null) {
            exited = frag.exitEditMode();
        }
        if (exited) {
            return;
        }

        applyChanges();
        super.onBackPressed();
    }

    private void refreshMainFragment() {
        if (isFinishing()) {
            return;
        }
        HidenAppsMainFragment frag = (HidenAppsMainFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_MAIN);
        if (frag == null) {
            return;
        }
        if (hiddenApps != null) {
            frag.updateApps(hiddenApps);
        }
    }

    public void onClickCancel(View v) {
        // Skips this class's onBackPressed, so no pending changes are applied and the add screen's
        // selection is dropped.
        super.onBackPressed();
    }

    public void onClickBack(View v) {
        onBackPressed();
    }

    public void onClickOk(View v) {
        HiddenAppsFragment frag = (HiddenAppsFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAG_ADD);
        if (frag == null) {
            return;
        }

        // The add screen's selection becomes the whole hidden set. Its pending items are merged
        // into pendingApps without duplicates before the screen pops back to the main list.
        hiddenApps = frag.getSelectedApps();

        ArrayList<AppInfo2> items = frag.getPendingSelection();
        if (pendingApps == null) {
            pendingApps = new ArrayList<AppInfo2>();
        }
        for (AppInfo2 item : items) {
            if (!pendingApps.contains(item)) {
                pendingApps.add(item);
            }
        }
        refreshMainFragment();
        super.onBackPressed();
    }

    public void toggleApp(AppInfo2 app) {
        if (pendingApps == null) {
            pendingApps = new ArrayList<AppInfo2>();
        }
        // Called by the delete badge, which then removes the app from hiddenApps, so each call
        // unhides it. The flag is cleared at once and the app stays pending; applyChanges later
        // sets it from membership in hiddenApps.
        app.hidden = false;
        if (!pendingApps.contains(app)) {
            pendingApps.add(app);
        }
    }

    /**
     * Pending apps found in hiddenApps become hidden, and all others become visible. The result is
     * set only when at least one app is pending, so a session with no changes leaves the default
     * result.
     */
    private void applyChanges() {
        if (pendingApps != null) {
            for (AppInfo2 app : pendingApps) {
                if (hiddenApps.contains(app)) {
                    app.hidden = true;
                } else {
                    app.hidden = false;
                }
            }
        }
        if (pendingApps != null && pendingApps.size() > 0) {
            ItemListHolder.getInstance().setItems(pendingApps);
            setResult(RESULT_OK);
        }
    }

    public static final String TAG_FRAG_MAIN = "FragTagMain";
    public static final String TAG_FRAG_ADD = "FragTagAdd";
    private static final String TAG_FRAG_PASSWORD = "FragTagPassword";

    public synchronized ArrayList<AppInfo2> getHiddenApps() {
        return hiddenApps;
    }

}
