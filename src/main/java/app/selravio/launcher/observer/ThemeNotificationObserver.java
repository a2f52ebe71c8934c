/*
 * Keeps track of theme packages through one receiver per process, created lazily by getInstance
 * with the application context. The constructor registers it for package added and removed
 * broadcasts and for two custom actions. onReceive keeps the new-theme set in CommonPrefs current:
 * an added package that answers the theme apk action joins it, and a removed or opened package
 * leaves it. The featured action only sets an in-memory flag, which isLocked reads. getThemes
 * merges installed apk themes and plugin themes without duplicates, and getFavorites is that list
 * less the new-theme set.
 */
package app.selravio.launcher.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.selravio.launcher.theme.LauncherThemeConstants;
import app.selravio.launcher.theme.ThemeFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.CommonPrefs;
import unnamed.Logger;

/**
 * Watches the launcher's themes for the remote service: the installed theme packages, the ones
 * installed since they were last opened (kept in CommonPrefs), and whether a new-featured-themes
 * notice came since the process started. Registers itself on first use.
 */
public class ThemeNotificationObserver extends BroadcastReceiver {
    private static final String TAG = "ThemeNotificationObserver";

    private static final String ACTION_FEATURED_NEW = "app.selravio.launcher.action.theme.featured.NEW";
    private static final String ACTION_THEME_OPENED = "app.selravio.launcher.theme.apk_action.OPENED";

    private static ThemeNotificationObserver instance;

    private final Context context;
    /**
     * volatile so that a read on another thread sees the write made in onReceive. Nothing resets
     * it, so once set it stays true for the life of the process.
     */
    private volatile boolean featuredNotified = false;

    public static synchronized ThemeNotificationObserver getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, and the constructor registers the receivers
            // here, so they are registered once per process.
            instance = new ThemeNotificationObserver(context.getApplicationContext());
        }
        return instance;
    }

    private ThemeNotificationObserver(Context context) {
        this.context = context;
        IntentFilter packages = new IntentFilter();
        packages.addAction(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts match only with the package scheme. The custom actions get their own
        // filter because a filter with a data scheme does not match intents that carry no data.
        packages.addDataScheme("package");
        context.registerReceiver(this, packages);
        IntentFilter notices = new IntentFilter();
        notices.addAction(ACTION_FEATURED_NEW);
        notices.addAction(ACTION_THEME_OPENED);
        context.registerReceiver(this, notices);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        // Package broadcasts carry the package name as the scheme-specific part of the data URI;
        // intents without data may carry it in the pkg extra instead.
        String pkg = data != null ? data.getSchemeSpecificPart() : intent.getStringExtra("pkg");
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        Logger.logTagged(TAG, action + " " + pkg);
        // Checked before the null and replacing guard, so the flag is set even when no package is
        // given.
        if (ACTION_FEATURED_NEW.equals(action)) {
            featuredNotified = true;
        } else if (pkg == null || replacing) {
            return;
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (isApkTheme(pkg)) {
                CommonPrefs.addNewThemePkg(this.context, pkg);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) || ACTION_THEME_OPENED.equals(action)) {
            CommonPrefs.removeNewThemePkg(this.context, pkg);
        }
    }

    private boolean isApkTheme(String pkg) {
        Intent intent = new Intent(LauncherThemeConstants.LAUNCHER_THEME_APK_ACTION);
        intent.setPackage(pkg);
        // A package counts as a theme only if it has an activity that answers
        // LAUNCHER_THEME_APK_ACTION.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * The installed apk themes, then the plugin themes of the theme folder.
     */
    public List<String> getThemes() {
        List<String> themes = new ArrayList<String>();
        for (ResolveInfo info : ThemeFactory.searchInstalledApkThemes(context)) {
            String pkg = info.activityInfo.packageName;
            // One package can have several matching activities, so it is added only once.
            if (!themes.contains(pkg)) {
                themes.add(pkg);
            }
        }
        List<String> plugins = ThemeFactory.loadPluginThemes(context);
        // A null result counts as no plugins. Names already in the list are skipped, so apk themes
        // keep their places at the front.
        if (plugins != null) {
            for (String pkg : plugins) {
                if (!themes.contains(pkg)) {
                    themes.add(pkg);
                }
            }
        }
        return themes;
    }

    /**
     * Installed themes not yet opened since they were installed.
     */
    public Set<String> getRecentApps() {
        return CommonPrefs.getNewThemePkgs(context);
    }

    /**
     * The other themes.
     */
    public List<String> getFavorites() {
        List<String> themes = getThemes();
        // removeAll drops every entry found in the new-theme set and keeps the rest in getThemes
        // order.
        themes.removeAll(getRecentApps());
        return themes;
    }

    /**
     * Whether new featured themes were announced since the process started.
     */
    public boolean isLocked() {
        return featuredNotified;
    }
}
