/*
 * Bound service whose RemoteLauncher stub is returned to every client by onBind. launchApp applies
 * a theme by id: the id's prefix picks where the wallpaper and icon pack come from, and the result
 * is saved in LauncherPrefs as the current icon resource and theme id. The other calls read or
 * write LauncherPrefs, the DesignConfig store and the ThemeNotificationObserver, the latter two
 * obtained in onCreate. A client that registers a callback is watched, and its death starts a
 * lock-screen service in another package.
 */
package app.selravio.launcher;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import app.selravio.launcher.observer.ThemeNotificationObserver;
import app.selravio.launcher.theme.AssertThemeParser;
import app.selravio.launcher.theme.DiyThemeParser;
import app.selravio.launcher.theme.ZipThemeParser;
import app.selravio.launcher.theme.wallpaper.WallpaperHelper;

import java.util.ArrayList;
import java.util.List;

import unnamed.DesignConfig;
import unnamed.FileCacheUtils;
import unnamed.FileUtils;
import unnamed.IconPackDrawables;
import unnamed.LauncherPrefs;
import unnamed.Logger;
import unnamed.PackageUtils;
import unnamed.PluginManager;
import unnamed.RemoteLauncher;
import unnamed.WallpaperUtils;

public class LauncherRemoteService extends Service {

    /**
     * Both are fetched in onCreate, which runs before onBind hands out the stub, so they are set
     * by the time any call arrives.
     */
    private DesignConfig settingsStore;
    private ThemeNotificationObserver themeObserver;
    private IBinder clientBinder = null;

    /**
     * Calls from other processes run on binder threads, so these methods may run concurrently with
     * each other.
     */
    RemoteLauncher.Stub serviceStub = new RemoteLauncher.Stub() {

        @Override
        public void launchApp(String resId) {
            // wallPath stays null for package themes, so only the other branches start the
            // wallpaper-file service. The empty icon pack value clears the icon resource unless a
            // branch fills it.
            String wallPath = null;
            String iconPackValue = "";

            if (resId.startsWith("app.selravio.launcher")
                || resId.startsWith("app.theme")
                || resId.startsWith("theme.cobo.launcher")
                ) {
                // The package's resources come from its loaded plugin, which is then unloaded, or
                // from the installed app. getIdentifier returns 0 when no icon_pack string exists,
                // which leaves the value empty.
                try {
                    PluginManager pluginManager = PluginManager.getInstance(LauncherApp.getInstance());
                    Resources remoteRes;
                    if (pluginManager.isPluginLoaded(resId)) {
                        remoteRes = pluginManager.getPlugin(resId).resources;
                        pluginManager.unloadPlugin(resId);
                    } else {
                        PackageManager pm = LauncherApp.getCachedPackageManager();
                        remoteRes = pm.getResourcesForApplication(resId);
                    }
                    int id = remoteRes.getIdentifier("icon_pack", "string", resId);
                    if (id > 0) {
                        iconPackValue = remoteRes.getString(id);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                WallpaperUtils.startThemeService(LauncherRemoteService.this, resId);
                FileCacheUtils.deleteLockScreenImage();
            } else if (resId.startsWith("diy_")) {
                DiyThemeParser parser =
                        new DiyThemeParser(LauncherRemoteService.this, resId, false);
                iconPackValue = parser.getIconPack();

                wallPath = FileCacheUtils.getInternalThemeDirFor(resId) + "wallpaper";
            } else if (resId.startsWith("revoke_theme_")) {
                ZipThemeParser zipTheme = new ZipThemeParser(LauncherRemoteService.this, resId);
                iconPackValue = zipTheme.getIconPack();

                wallPath = FileCacheUtils.getInternalThemeDirFor(resId) + "wallpaper";
            } else if (resId.startsWith("asset_theme")) {
                AssertThemeParser assertTheme = new AssertThemeParser(LauncherRemoteService.this, resId);
                iconPackValue = assertTheme.getIconPack();

                wallPath = "theme/" + resId + "/wallpaper";
            } else {
                wallPath = FileCacheUtils.getInternalThemeDirFor(resId) + "wallpaper";
            }
            if (wallPath != null) {
                String wallpaper = FileUtils.findFileByPattern(wallPath + ".{png|jpg|jpeg|webp}");
                Logger.logTagged("LauncherRemoteService", "  wallpaper == " + wallpaper);
                WallpaperUtils.startWallFileService(LauncherRemoteService.this, wallpaper);
                FileCacheUtils.deleteLockScreenImage();
            }
            // Set ICON
            if (!TextUtils.isEmpty(iconPackValue)
                && (iconPackValue.equals(resId)
                    || PackageUtils.isPackageInstalled(iconPackValue)
                    || IconPackDrawables.isValidIconPackName(iconPackValue))) {
                LauncherPrefs.setCurrentIconRes(LauncherRemoteService.this, iconPackValue);
            } else {
                Logger.logTagged("LauncherRemoteService", "  seticon iconPack ");
                LauncherPrefs.setCurrentIconRes(LauncherRemoteService.this, "");
            }
            // Stored last, whichever branch ran and even if a lookup above failed.
            LauncherPrefs.setCurrentThemeId(LauncherRemoteService.this, resId);
        }

        @Override
        public String getSessionId() {
            return LauncherPrefs.getCurrentThemeId(LauncherRemoteService.this);
        }

        @Override
        public void updateEntry(String sessionId, String version) {
            // With no current theme, the launcher's own package becomes the theme id. The version
            // is then stored as the icon resource, which getVersion reads back.
            String currentThemeId = LauncherPrefs.getCurrentThemeId(LauncherRemoteService.this);
            if (TextUtils.isEmpty(currentThemeId)) {
                LauncherPrefs.setCurrentThemeId(LauncherRemoteService.this, "app.selravio.launcher");
            }
            LauncherPrefs.setCurrentIconRes(LauncherRemoteService.this, version);
        }

        @Override
        public String getVersion() {
            return LauncherPrefs.getCurrentIconRes(LauncherRemoteService.this);
        }

        @Override
        public List<String> getRecentApps() {
            List<String> recentList = new ArrayList<String>();
            // Copies the observer's list into a new ArrayList, while getFavorites returns the
            // observer's list as it is.
            recentList.addAll(themeObserver.getRecentApps());
            return recentList;
        }

        @Override
        public List<String> getFavorites() {
            return themeObserver.getFavorites();
        }

        @Override
        public void reload() {
            String sessionId = LauncherPrefs.getCurrentThemeId(LauncherRemoteService.this);
            WallpaperUtils.startThemeService(LauncherRemoteService.this, sessionId);
        }

        @Override
        public boolean isLocked() {
            return themeObserver.isLocked();
        }

        @Override
        public void registerCallback(IBinder callback) {
            // Only the latest callback is kept, but each registration links its own DeathWatcher;
            // linkToDeath throws RemoteException when the binder is already dead.
            clientBinder = callback;
            try {
                clientBinder.linkToDeath(new DeathWatcher(), 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // These calls map onto DesignConfig values under other names: the screen count and
        // setScreen use the font color, setOrientation and getCurrentScreen use the alpha color,
        // and removeItem stores the wallpaper path.
        @Override
        public int getScreenCount() {
            return settingsStore.getFontColor();
        }

        @Override
        public void setScreen(int index) {
            settingsStore.setFontColor(index);
        }

        @Override
        public void setOrientation(int orientation) {
            settingsStore.setAlphaColor(orientation);
        }

        @Override
        public String getWallpaperPath() {
            return settingsStore.getWallpaperPath();
        }

        @Override
        public int getCurrentScreen() {
            return settingsStore.getAlphaColor(0);
        }

        @Override
        public void removeItem(String id) {
            settingsStore.setWallpaperPath(id);
        }

        @Override
        public void sync() {
            WallpaperHelper helper = WallpaperHelper.getInstanse();
            helper.goThirdSetWallpaper();
            helper.saveLastWallPaper();
        }

        @Override
        public String getStatus() {
            // Always returns the launcher package name.
            return "app.selravio.launcher";
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        themeObserver = ThemeNotificationObserver.getInstance(getApplicationContext());
        settingsStore = DesignConfig.getInstance(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return serviceStub;
    }

    /**
     * An inner class, so binderDied can call the service's startLockScreenService.
     */
    class DeathWatcher implements IBinder.DeathRecipient {

        private DeathWatcher() {
        }

        @Override
        public void binderDied() {
            Logger.logTagged("LauncherRemoteService", "client has died");
            startLockScreenService();
        }
    }

    private void startLockScreenService() {
        // An explicit component in another package, started with ACTION_MAIN whenever a registered
        // client's binder dies.
        ComponentName component = new ComponentName("com.cleanlocker",
                                                    "com.cleanlocker.LockScreenService");
        Intent intent = new Intent();
        intent.setComponent(component);
        intent.setAction(Intent.ACTION_MAIN);
        startService(intent);
    }

}
