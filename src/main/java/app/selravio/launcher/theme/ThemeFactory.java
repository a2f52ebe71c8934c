/*
 * Finds theme sources on the device and builds theme objects for them. Installed theme apps are
 * found by querying activities for the theme action. searchExternalApkTheme then opens each app's
 * preference file, named from the last segment of its package, and picks the most recent "time"
 * value, provided it is under ten minutes old. loadPluginThemes lists the APK files in the theme
 * directory, collects their package names and loads any plugin that is not yet loaded.
 */
package app.selravio.launcher.theme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import app.selravio.launcher.LauncherApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileCacheUtils;
import unnamed.Logger;
import unnamed.PluginManager;

public class ThemeFactory {

    private Context mContext;
    private static final String TAG = "ThemeFactory";
    private boolean debugEnabled = false;

    /**
     * Builds a new ThemeImpl on every call; nothing is cached here.
     */
    public static ITheme getCurrentTheme(Context context, String packageName) {
        return new ThemeImpl(context, packageName);
    }

    /**
     * 是否存在自定义的apk主题
     * 可能会存在多个apk主题， 取使用时间最新的主题
     */
    public static String searchExternalApkTheme(Context context) {
        Intent intent = new Intent();
        intent.setAction(LauncherThemeConstants.LAUNCHER_THEME_APK_ACTION);

        PackageManager packageManager = context.getPackageManager();
        // Both search methods use the same intent action, so the set of theme apps they see is the
        // same.
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, 0);
        int size = resInfos.size();
        long[] apkThemeLastUseTimeKeys = new long[size];
        String lastUsedPkgName = null;
        long maxUsedTime = -1;
        for (int i = 0; i < size; i++) {
            apkThemeLastUseTimeKeys[i] = -1;
            String pkgName = resInfos.get(i).activityInfo.packageName;
            try {
                // For "com.example.theme" the preference file is
                // "launcher_theme_theme_preferences", read from inside that theme's own Context.
                String fileName = getLastPartOfPackage(pkgName);
                Context mainContext = context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
                SharedPreferences themePre = mainContext.getSharedPreferences(LauncherThemeConstants.LAUNCHER_THEME_PREF_FILE_PREFIX + fileName + LauncherThemeConstants.LAUNCHER_THEME_PREF_FILE_SUFFIX, Context.MODE_PRIVATE);
                if (themePre != null) {
                    long usedTime = themePre.getLong("time", -1);
                    // A missing "time" key gives -1 and is skipped; on equal times the first
                    // package found is kept.
                    if (usedTime != -1 && maxUsedTime < usedTime) {
                        lastUsedPkgName = pkgName;
                        maxUsedTime = usedTime;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package that was uninstalled since the query is skipped, and the search goes
                // on.
                continue;
            }
        }
        // With LAST_APPLY_EXPIRE of 600000 ms, a time stored 5 minutes ago returns the package,
        // and one from 11 minutes ago returns null.
        if (lastUsedPkgName != null && System.currentTimeMillis() - maxUsedTime < LauncherThemeConstants.LAST_APPLY_EXPIRE) {
            return lastUsedPkgName;
        }
        return null;
    }

    /**
     * 搜索已安装的主题apk包
     */
    public static List<ResolveInfo> searchInstalledApkThemes(Context context) {
        Intent intent = new Intent();
        intent.setAction(LauncherThemeConstants.LAUNCHER_THEME_APK_ACTION);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> apkThemeInfos = packageManager.queryIntentActivities(intent, 0);
        return apkThemeInfos;
    }

    /**
     * split drops trailing empty strings, so "a.b." gives "b"; a name with no dot comes back
     * whole.
     */
    public static String getLastPartOfPackage(String packageName) {
        String[] split = packageName.split("\\.");
        if (split != null && split.length > 0) {
            return split[split.length - 1];
        }
        return "";
    }

    /**
     * 读取已安装的插件主题列表
     */
    public static ArrayList<String> loadPluginThemes(Context context) {
        String pluginDir = FileCacheUtils.getThemeDir();
        File themeFolder = new File(pluginDir);
        File[] files = themeFolder.listFiles();
        Logger.logTagged(TAG, "list files theme:" + files);
        // Returns null, not an empty list, when the theme folder is missing or can't be listed.
        if (files == null)
            return null;

        ArrayList<String> plugins = new ArrayList<String>();
        PluginManager dlPluginManager = PluginManager.getInstance(LauncherApp.getInstance());
        for (File f : files) {
            // Only names that end in ".apk" are checked; a file whose archive info can't be read
            // is skipped.
            if (f.getName().endsWith(".apk")) {
                Logger.logTagged(TAG, "plugin theme:" + f.getName());
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageArchiveInfo(
                        f.getPath(), PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    plugins.add(packageInfo.packageName);
                    // Each package name is added to the list even if its plugin was already
                    // loaded; loading happens only once per package.
                    if (!dlPluginManager.isPluginLoaded(packageInfo.packageName)) {
                        dlPluginManager.loadPlugin(f.getAbsolutePath());
                    }
                }
            }
        }

        return plugins;
    }

}
