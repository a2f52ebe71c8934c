/*
 * Keeps one process-wide record of the current theme id and icon resource version, and compares it
 * with what the remote theme service reports. initTheme loads the stored values and must run
 * before checkThemeChanged, because a detected change goes through setTheme, which uses the
 * ThemeManager that initTheme sets. When either value differs, render caches are cleared, the new
 * values are stored, and the theme and desktop items are reloaded.
 */
package app.selravio.launcher.theme.service;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.theme.ThemeManager;
import app.selravio.launcher.theme.zip.DesktopInfoLoader;

import unnamed.RemoteLauncher;
import unnamed.IconPackDrawables;
import unnamed.LauncherPrefs;
import unnamed.IconRenderer;

public class ThemeControler {

    private static final boolean DEG = false;

    private static final String TAG = "ThemeControler";

    private static ThemeControler sSelf = null;

    private Context mCt;

    public ThemeManager mThemeLauncher;

    private String mCurrThemeID = null;
    
    private String mCurrIconRes = null;

    /**
     * The first caller's context is kept for every later call; any context passed afterwards is
     * ignored.
     */
    public static ThemeControler getIns(Context context) {
        if (sSelf == null) {
            sSelf = new ThemeControler(context);
        }
        return sSelf;
    }

    private ThemeControler(Context context) {
        mCt = context;
    }

    /**
     * Returns true only when a change was found and applied; a missing service or a
     * RemoteException gives false.
     */
    public boolean checkThemeChanged() {
        boolean checked = false;
        RemoteLauncher thm = ServiceConnector.getIns(mCt).getService();
        if (thm == null) {
            return checked;
        }
        try {
            String iconVersion = thm.getVersion();
            String id = thm.getSessionId();
            // the launcher's own package stands for the default theme
            if (id == null || "app.selravio.launcher".equals(id)) {
                id = "";
            }
            // The stored id is normalised the same way so that null and the launcher package
            // compare equal: a stored null against a remote "app.selravio.launcher" gives ""
            // versus "", so there is no theme change.
            if (mCurrThemeID == null || "app.selravio.launcher".equals(mCurrThemeID)) {
                mCurrThemeID = "";
            }
            boolean themeChanged = !mCurrThemeID.equals(id);
            // A null version never counts as an icon change, so a service without a version can
            // only trigger theme changes.
            boolean iconChanged = iconVersion != null && !iconVersion.equals(mCurrIconRes);
            if (themeChanged || iconChanged) {
                IconRenderer.reset();
                if (iconChanged) {
                    IconPackDrawables.clearCache();
                }
                setTheme(id, iconVersion);
                checked = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return checked;
    }

    public void initTheme() {
        mThemeLauncher = ThemeManager.getIns(LauncherApp.getInstance());
        mThemeLauncher.initCurrentTheme();
        mCurrThemeID = LauncherPrefs.getCurrentThemeId(mCt);
        mCurrIconRes = LauncherPrefs.getCurrentIconRes(mCt);
    }

    private void setTheme(String id, String iconVersion) {
        mCurrThemeID = id;
        mCurrIconRes = iconVersion;
        // Only the theme id is persisted here; the icon version lives only in the field.
        LauncherPrefs.setCurrentThemeId(mCt, mCurrThemeID);
        mThemeLauncher.initCurrentTheme();
        DesktopInfoLoader.getIns(mCt).getLoadedDesktopItems(true);
    }

}
