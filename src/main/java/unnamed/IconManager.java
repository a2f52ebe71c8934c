package unnamed;

import app.selravio.launcher.LauncherApp;

/**
 * Hands the DIY theme editor the app's icon pack loader and icon cache, so its pages and hotseat
 * draw icons with the pack being edited.
 */
public class IconManager {

    private static IconManager instance;

    public static synchronized IconManager getInstance() {
        if (instance == null) {
            instance = new IconManager();
        }
        return instance;
    }

    public IconPackageLoader getIconPackLoader() {
        return IconPackageLoader.getInstance(LauncherApp.getInstance());
    }

    public IconCache getIconCache() {
        return AppCore.getInstance().getIconCache();
    }
}
